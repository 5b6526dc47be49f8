/*
 * Assigns one amount limit to any set of numbers from 0 to 99 for a draw. The draw text comes from
 * the "sorteo" extra, and its part before the first "-" is the key. On save, every row of each
 * checked number is deleted and replaced by one row that holds only montopermitido. Any percentage
 * or block flag on those numbers is lost. The activity then starts resta with the same draw text.
 */
package com.lorradex.numberpos;

import app.db.SalesDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorradex.tiemposajonline.R;

import java.util.ArrayList;

public class restringidos_masivo_monto extends AppCompatActivity {
    String sorteo = "";
    ListView numberList;
    TextView sorteoLabel;
    Button saveButton;
    EditText montoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restring_masi_monto);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        numberList = findViewById(R.id.listv_restring);
        sorteoLabel = findViewById(R.id.txt_sorteo_restring);
        saveButton = findViewById(R.id.btn_guardar_restring);
        // This input is the amount field, even though its view id suggests a percentage.
        montoInput= findViewById(R.id.txt_porc_restring);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if(bundle != null)
        {
            sorteo = bundle.getString("sorteo");
            sorteoLabel.setText(sorteo);
        }

        loadNumbers();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejects only a blank entry or exactly "0", so entries such as "00" or "0.0" pass
                // the check.
                if(montoInput.getText().toString().trim().equals("") || montoInput.getText().toString().trim().equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"El monto no puede ser nulo ni 0",Toast.LENGTH_SHORT).show();
                }else {

                    String[] tiposorteoid = sorteoLabel.getText().toString().split("-");
                    // get(i) is false for positions never checked, so unchecked numbers are not
                    // touched.
                    SparseBooleanArray checked = numberList.getCheckedItemPositions();

                    //aqui debo guardar en la base de datos
                    SalesDatabase helper = null;
                    helper = SalesDatabase.getInstance(getApplicationContext());

                    // All 100 positions are scanned, and the text at position i is the number i.
                    int len = numberList.getCount();

                    for (int i=0;i<len;i++)
                    {
                        if (checked.get(i)) {
                            // Delete-then-insert leaves exactly one row per checked number,
                            // whatever rows existed before. Checking no numbers still shows the
                            // saved toast and changes nothing.
                            helper.getWritableDatabase().execSQL("delete from numsrestring where sorteo=? and numero=?", new Object[]{tiposorteoid[0], numberList.getAdapter().getItem(i).toString()});
                            // The amount is stored as typed, without the trim used in the check
                            // above.
                            helper.getWritableDatabase().execSQL("insert into numsrestring(sorteo,numero,montopermitido) values(?,?,?)", new Object[]{tiposorteoid[0], numberList.getAdapter().getItem(i).toString(), montoInput.getText().toString()});
                        }

                    }

                    Toast.makeText(getApplicationContext(),"Se Guardaron los Cambios",Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(restringidos_masivo_monto.this, resta.class);
                    intent.putExtra("sorteo",sorteoLabel.getText().toString());
                    // With resta already in the stack, CLEAR_TOP finishes the screens above it and
                    // starts it again with the new extra, so its list reloads with the new
                    // amounts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadNumbers()
    {
        String[] tiposorteoid = sorteoLabel.getText().toString().split("-");

        //Lenar ListView Con Numeros
        ArrayList<String> numeros = new ArrayList<String>();
        for (int i = 0; i <= 99; i++) {
            numeros.add(String.valueOf(i));
        }

        // This layout shows a checkbox on each row, so the user can see which numbers are
        // selected.
        ArrayAdapter<String> myarrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,numeros);
        numberList.setAdapter(myarrayAdapter);
        numberList.setTextFilterEnabled(true);
        numberList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aplica_masi_restring, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Checks all 100 rows so the next save applies the amount to every number.
        if (id == R.id.R_selec_todos) {
            int len = numberList.getCount();

            if(len>0)
            {
                for(int i=0;i<len;i++)
                {
                    numberList.setItemChecked(i,true);
                }
            }
        }


        return super.onOptionsItemSelected(item);
    }

}
