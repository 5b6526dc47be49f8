/*
 * Builds a QR code from the ticket numbers passed in the launching intent and shows it beside the
 * business, raffle, date, return and total texts. It then renders the whole screen to a PNG in the
 * app's data directory and hands that file to an image viewer. All of this happens once in
 * onCreate: the extras fill the fields and views, the QR bitmap is drawn, and only after the
 * screen image is saved is the viewer started and this activity closed. Any failure shows a toast
 * and stops before the viewer opens.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorradex.tiemposajonline.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CrearQRBelisario extends AppCompatActivity {

ConstraintLayout rootLayout;

ImageView qrImageView;
TextView businessView, raffleView, dateView, returnView, totalView;
String businessName, raffleName, dateText, returnValue;
/**
 * Stays null unless the "total" extra is nonzero.
 */
Double total;
/**
 * Replaced by the "numeros" extra when present; its strings become the QR content.
 */
ArrayList<String> numbers = new ArrayList<>();

    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_qrbelisario);

        this.businessView = findViewById(R.id.txt_negocio);
        this.raffleView = findViewById(R.id.txt_sorteo);
        this.dateView = findViewById(R.id.txt_fecha);
        this.returnView = findViewById(R.id.txt_retorno);
        this.qrImageView = findViewById(R.id.img_QR);
        this.totalView = findViewById(R.id.txt_total);
        this.rootLayout = findViewById(R.id.principal);

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
        if (bundle != null) {
        if (bundle.getString("negocio") != null) {
            this.businessName = bundle.getString("negocio");
            this.businessView.setText(businessName);
        }
        if (bundle.getString("sorteo") != null) {
            this.raffleName = bundle.getString("sorteo");
            this.raffleView.setText(raffleName);
        }
        if (bundle.getString("fecha") != null) {
            this.dateText = bundle.getString("fecha");
            this.dateView.setText(dateText);
        }
        if (bundle.getString("retorno") != null) {
            this.returnValue = bundle.getString("retorno");
            this.returnView.setText(returnValue);
        }
        // getDouble returns 0.0 for a missing key, so a zero total and an absent one both leave
        // the total view untouched.
        if (bundle.getDouble("total") != 0.0) {
            this.total = bundle.getDouble("total");
            // The amount is truncated to an int before grouping, e.g. 12345.7 becomes 12345 and
            // shows as "Total: 12,345".
            this.totalView.setText("Total: " + formatAmount(String.valueOf((int) this.total.doubleValue())));
        }
    // The numbers are joined with no separator, e.g. "12", "07" gives "1207"; with no "numeros"
    // extra the QR encodes an empty string.
    String contenido = "";
        if (bundle.getStringArrayList("numeros") != null) {
        this.numbers = bundle.getStringArrayList("numeros");
        if (this.numbers != null) {
            for (String cada_num : this.numbers) {
                        contenido = contenido + cada_num;
                    }
            }
        }
    QRCodeWriter writer = new QRCodeWriter();
        try {
    // Requests a 384x384 matrix; the bitmap below is sized from the matrix's own width and height
    // rather than from these constants.
    BitMatrix matriz = writer.encode(contenido, BarcodeFormat.QR_CODE, 384, 384);
    int width = matriz.getWidth();
    int height = matriz.getHeight();
    Bitmap bitmapQR = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each set module becomes a black pixel and each unset module a white one.
                    bitmapQR.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            this.qrImageView.setImageBitmap(bitmapQR);
    String directory_path = getApplicationInfo().dataDir + "/Reportes";
    // Null fields concatenate as the text "null", so missing extras still yield a file name.
    String archivo = this.businessName + this.raffleName + "-" + this.dateText + ".png";
    File directorio = new File(directory_path);
    File location = new File(directory_path + "/" + archivo);
            // mkdir creates only this one level, which is enough because the data directory
            // already exists.
            if (!directorio.exists()) {
    boolean result = false;
                try {
                    result = directorio.mkdir();
                } catch (SecurityException securityException) {
                    Toast.makeText(this, "Error al crear el directorio", Toast.LENGTH_LONG).show();
                }
                if (result) {
                    Toast.makeText(this, "Se cre\u00f3 el directorio " + directory_path + " para guardar los reportes", Toast.LENGTH_LONG).show();
                }
            }
            // Render the whole layout to a bitmap and save it as a PNG
            try {
                this.rootLayout.setDrawingCacheEnabled(true);
                // UNSPECIFIED specs let the layout measure at its full content size rather than
                // the window size, so the capture holds every view.
                this.rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                this.rootLayout.layout(0, 0, this.rootLayout.getMeasuredWidth(), this.rootLayout.getMeasuredHeight());
                this.rootLayout.buildDrawingCache(true);
    // The capture is taken while the drawing cache is still enabled, before the next line turns it
    // off.
    Bitmap captura = Bitmap.createBitmap(this.rootLayout.getDrawingCache(), 0, 0, this.rootLayout.getMeasuredWidth(),
            this.rootLayout.getMeasuredHeight());
                this.rootLayout.setDrawingCacheEnabled(false);
    try (FileOutputStream fos = new FileOutputStream(location)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                captura.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
    }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error al crear imagen: " + e.getMessage(), Toast.LENGTH_LONG).show();
                // Returning here keeps the viewer from being asked to open a file that was not
                // written.
                return;
            }
    // Wraps the saved file in a content URI under the given authority so another app can read it.
    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lorradex.tiemposajonline", location);
    Intent intento = new Intent();
            intento.setAction(Intent.ACTION_VIEW);
            intento.setDataAndType(contentUri, "image/*");
            // The read grant lets the viewer open the content URI without holding storage
            // permissions.
            intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intento);
            // Leaves this screen once the viewer has been launched.
            onBackPressed();
        } catch (WriterException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error al crear el QR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error al crear el QR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

/**
 * Formats a whole-number string with comma thousands separators, e.g. "1500000" gives "1,500,000";
 * a non-integer string makes parseInt throw NumberFormatException.
 */
private String formatAmount(String monto) {
    DecimalFormatSymbols simbolo = new DecimalFormatSymbols(Locale.ENGLISH);
    DecimalFormat formateador = new DecimalFormat("###,###", simbolo);
    return formateador.format(Integer.parseInt(monto));
}
}
