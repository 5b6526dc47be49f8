/*
 * Builds a ticket image from intent extras: it fills the header, numbers and detail views,
 * measures and draws the layout off-screen, and writes it as a PNG into a Reportes folder under
 * the app's data directory. The file is then opened in an image viewer through a FileProvider URI,
 * and the activity closes.
 */
package com.lorradex.numberpos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lorradex.tiemposajonline.R;

import java.io.File;
import java.io.FileOutputStream;

public class crea_papelito_img extends AppCompatActivity {

    TextView headerText, numbersText, detailText;
    RelativeLayout mainLayout;

    /**
     * Silences the lint thread check raised by drawing and compressing the bitmap inside onCreate,
     * which runs on the main thread.
     */
    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crearimagenfactura);

        headerText  = findViewById(R.id.txtencabezado_IR);
        numbersText = findViewById(R.id.txtnumeros_uno_IR);

        detailText = findViewById(R.id.txtdetalle_IR);
        // These defaults apply only without extras. A missing key in existing extras yields null,
        // which appears as "null" in the file name.
        String tipo_sorteo = "no definido todavia";
        String cliente_sorteo = "no definido todavia";
        String fecha_sorteo = "no definida todavia";
        mainLayout = findViewById(R.id.principal);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            // Imprime los parametros para el papelito
            headerText.setText( bundle.getString("encabezado"));
            numbersText.setText(bundle.getString("nums1"));
            detailText.setText( bundle.getString("detalle"));
            tipo_sorteo=bundle.getString("tipo_sorteo");
            cliente_sorteo=bundle.getString("cliente_sorteo");
            fecha_sorteo=bundle.getString("fecha_sorteo");
        }

        String carpeta=getApplicationInfo().dataDir+"/Reportes";
        // Client, type and date are joined with a dash only before the date. Client "A", type "T"
        // and date "F" give "AT-F.png".
        String archivo=cliente_sorteo+tipo_sorteo+"-"+fecha_sorteo+".png" ;
        File directorio= new File(carpeta);
        File destino = new File(carpeta+"/"+archivo);

        boolean result=false;
        // mkdir creates only the last folder. When the folder already exists, this block is
        // skipped silently.
        if (!directorio.exists()) {
            try {
                result= directorio.mkdir();
            } catch (SecurityException se) {
                Toast.makeText(this, "Error al crear el directorio", Toast.LENGTH_LONG).show();
            }
            if(result) {
                Toast.makeText(this, "Se creó el directorio " + carpeta + " para guardar los reportes", Toast.LENGTH_LONG).show();
            }

        }

        try {
            mainLayout.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the layout grow to its full content size. The layout() call then
            // gives every view bounds before the cache is drawn.
            mainLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
            mainLayout.buildDrawingCache(true);

            Bitmap bmp = Bitmap.createBitmap(mainLayout.getDrawingCache(), 0, 0,
                    mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
            mainLayout.setDrawingCacheEnabled(false);

            // Opening the stream truncates any earlier image with the same name.
            FileOutputStream out = new FileOutputStream(destino);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            // A failure only shows this toast; execution continues to the viewer below.
            Toast.makeText(this, "Error al crear imagen: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // getUriForFile throws IllegalArgumentException when the authority has no provider or the
        // file is outside its configured paths. The read grant covers only this URI.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.lorradex.tiemposajonline", destino);
        Intent intento= new Intent();
        intento.setAction(Intent.ACTION_VIEW);
        intento.setDataAndType(uri,"image/*");
        intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intento);
        // Leaves as soon as the viewer starts, so returning from it goes back to the caller.
        onBackPressed();

    }
}
