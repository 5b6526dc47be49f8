/*
 * Renders a receipt-style layout from intent extras into a PNG and saves it in a Reportes folder
 * under the app's data directory. It then hands the image to a viewer and leaves. Everything
 * happens in onCreate, in order: fill the text views, make sure the folder exists, measure and
 * draw the layout off-screen into a bitmap, write the file, and share it through a FileProvider
 * content URI with read permission.
 */
package com.lorradex.numberpos;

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

public class cia extends AppCompatActivity {

    // Components for layout
    TextView headerText, numbers1Text,numbers2Text, numbers3Text, detailText;
    RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crearimagenrvlayout);

        // Connect components
        headerText  = findViewById(R.id.txtencabezado_IR);
        numbers1Text = findViewById(R.id.txtnumeros_uno_IR);
        numbers2Text = findViewById(R.id.txtnumeros_dos_IR);
        numbers3Text = findViewById(R.id.txtnumeros_tres_IR);

        detailText = findViewById(R.id.txtdetalle_IR);
        // These defaults only apply when there are no extras. If extras exist but a key is
        // missing, Bundle.getString returns null, and the file name becomes for example
        // "null-null.png".
        String tipo_sorteo = "no definido todavia";
        String fecha_sorteo = "no definida todavia";

        mainLayout = findViewById(R.id.principal);

        // get parameters of call
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            // Write into components text and attributes
            headerText.setText( bundle.getString("encabezado"));
            numbers1Text.setText(bundle.getString("nums1"));
            numbers2Text.setText(bundle.getString("nums2"));
            numbers3Text.setText(bundle.getString("nums3"));
            detailText.setText( bundle.getString("detalle"));
            tipo_sorteo=bundle.getString("tipo_sorteo");
            fecha_sorteo=bundle.getString("fecha_sorteo");
        }

        // destination file
        String carpeta=getApplicationInfo().dataDir+"/Reportes";
        // The name is type, dash, date: type "T" and date "F" give "T-F.png". The same pair
        // overwrites the earlier file, because FileOutputStream truncates an existing file.
        String archivo=tipo_sorteo+"-"+fecha_sorteo+".png" ;
        File directorio= new File(carpeta);
        File destino = new File(carpeta+"/"+archivo);

        // Check and create folder for save image if not exists
        boolean result=false;
        // mkdir creates only the last folder, relying on the app's data directory already
        // existing. If the folder is already there, nothing happens and no toast appears.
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
            // Build drawing cache of the layout and capture bitmap
            mainLayout.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the layout take its full natural size instead of being clipped to
            // the screen. layout() must follow so every view has bounds before it is drawn.
            mainLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
            mainLayout.buildDrawingCache(true);

            // Copies the measured region out of the drawing cache into a separate bitmap.
            Bitmap bmp = Bitmap.createBitmap(mainLayout.getDrawingCache(), 0, 0,
                    mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
            // Turning the cache off right after copying releases it.
            mainLayout.setDrawingCacheEnabled(false);

            // Save the image in folder
            try (FileOutputStream out = new FileOutputStream(destino)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Error al crear imagen: " + e.getMessage(), Toast.LENGTH_LONG).show();
            // Returning here means no viewer is launched for an image that was not written.
            return;
        }

        // Use a content provider to open the image file
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.lorradex.tiemposajonline", destino);
        Intent intento= new Intent();
        intento.setAction(Intent.ACTION_VIEW);
        intento.setDataAndType(uri,"image/*");
        // The grant lets the viewer read only this URI. getUriForFile throws
        // IllegalArgumentException if no provider exists for that authority or the file lies
        // outside its configured paths.
        intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intento);
        // Closes this activity right after starting the viewer, so Back from the viewer returns to
        // the caller.
        onBackPressed();
    }
}
