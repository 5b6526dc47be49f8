/*
 * Turns sale details passed as intent extras into a 384 by 384 QR code image, shows it, saves it
 * as a PNG under the app's data directory, and opens it in a viewer before leaving. onCreate
 * copies extras into fields, builds the encoded text in contenido, renders the matrix into a
 * bitmap and optionally stamps a header line on it. saveQrImage then reads the bitmap back from
 * the ImageView, so it must run after setImageBitmap. The file name is built from sorteo, fecha
 * and the encriptar flag.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.printer.BluetoothPrinter;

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

public class ResultadoimagenQR extends AppCompatActivity {

    ImageView imgResultado;
    TextView txtId;
    ArrayList<String> numeros = new ArrayList<>();
    /**
     * Encoded text: optional client line, draw line, then the plays.
     */
    String contenido = "";
    String fecha = "";
    String sorteo = "";
    String cliente = "";
    /**
     * "no" normalises each play onto its own line; "si" appends plays as given and stamps a header
     * on the image; any other value appends plays as given with no header.
     */
    String formatoAlterno = "no";
    String negocio = "";
    /**
     * "si" adds the "_enc" suffix to the saved file name.
     */
    String encriptar;
    Double totalMontoAlterno = 0.0;

    public ResultadoimagenQR() {
        new BluetoothPrinter();
        encriptar = "no";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultadoimagen);
        imgResultado = findViewById(R.id.img_resultado);
        txtId = findViewById(R.id.txt_id);

        //Obtener datos
        Intent intent = getIntent();

        //Si contiene datos
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.getString("cliente") != null) {
                // A line break is added so the client name stands on its own line in the code.
                cliente = bundle.getString("cliente") + "\r\n";
            }
            if (bundle.getString("formato_alterno") != null) {
                formatoAlterno = bundle.getString("formato_alterno");
            }
            if (bundle.getString("totalmonto") != null) {
                txtId.setText(bundle.getString("totalmonto"));
            }
            // getDouble returns 0.0 for a missing key, so an absent or zero total leaves the
            // default.
            if (bundle.getDouble("totalmontoalterno") != 0.0) {
                totalMontoAlterno = bundle.getDouble("totalmontoalterno");
            }
            if (bundle.getString("sorteo") != null) {
                sorteo = bundle.getString("sorteo");
            }
            if (bundle.getString("fecha") != null) {
                fecha = bundle.getString("fecha");
            }
            if (bundle.getString("encriptar") != null) {
                encriptar = bundle.getString("encriptar");
            }
            if (bundle.getString("negocio") != null) {
                negocio = bundle.getString("negocio");
            }
            // sorteo ends with "\r\n" too, so each number line stands on its own line.
            contenido = contenido + cliente + sorteo + "\r\n";

            if (bundle.getStringArrayList("numeros") != null) {
                numeros = bundle.getStringArrayList("numeros");
                if (numeros != null) {
                    if (formatoAlterno.equals("no")) {
                        for (String jugada : numeros) {
                            // Each play is "amountXnumber"; "1,000X7" becomes "1000X07", with
                            // commas dropped and one-digit numbers padded to two digits.
                            String[] registro = jugada.split("X");
                            String monto = registro[0];
                            String numero = registro[1];
                            if (numero.length() == 1) {
                                numero = "0" + numero;
                            }
                            contenido = contenido + monto.replace(",", "") + "X" + numero + "\r\n";
                        }
                    } else {
                        for (String jugada : numeros) {
                            // No separator is added here, so each play must carry its own line
                            // break.
                            contenido = contenido + jugada.replace(",", "");
                        }
                    }
                }
            }
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // The bitmap size is taken from the returned matrix rather than assumed.
                BitMatrix bitMatrix = writer.encode(contenido, BarcodeFormat.QR_CODE, 384, 384);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha, which is enough for black modules on white.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                if (formatoAlterno.equals("si")) {
                    Canvas canvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(10);

                    // The total is truncated by intValue before formatting, e.g. 1500.7 prints as
                    // "1,500"; the text is drawn over the top-left of the code.
                    canvas.drawText(negocio + " --> " + sorteo + " " + fecha + " Total: " + formatAmount(String.valueOf(totalMontoAlterno.intValue())), 15, 15, paint);
                }

                imgResultado.setImageBitmap(bmp);
                // Must follow setImageBitmap because saving reads the bitmap from the ImageView.
                saveQrImage();

            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * English symbols make the grouping separator a comma in any locale; the input must parse as
     * an int.
     */
    private String formatAmount(String monto) {
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat formateador = new DecimalFormat("###,###", simbolos);
        double cantidad = Integer.parseInt(monto);
        return formateador.format(cantidad);
    }

    private void saveQrImage() {
        String carpeta = getApplicationInfo().dataDir + "/Reportes";
        String archivo = "";
        // The same draw and date give the same name, so a later save overwrites the earlier file.
        if (encriptar.equals("si")) {
            archivo = sorteo + "-" + fecha + "_enc.png";
        } else {
            archivo = sorteo + "-" + fecha + ".png";
        }

        final File directorio = new File(carpeta);
        final File destino = new File(carpeta + "/" + archivo);

        if (!directorio.exists()) {
            boolean seCreo = false;
            try {
                seCreo = directorio.mkdir();
            } catch (SecurityException se) {
                Toast.makeText(getApplicationContext(), "Error al crear el directorio", Toast.LENGTH_LONG).show();
            }

            if (seCreo == true) {
                Toast.makeText(getApplicationContext(), "Se creó el directorio " + carpeta + " para guardar los reportes", Toast.LENGTH_LONG).show();
            }
        }
        try {
            // setImageBitmap wraps the bitmap in a BitmapDrawable, which makes this cast hold.
            BitmapDrawable drawable = (BitmapDrawable) imgResultado.getDrawable();
            Bitmap bitmap = drawable.getBitmap();

            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(destino)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                fileOutputStream.flush();
            }
        } catch (Exception e) {
            // After a failed write, the viewer is not launched.
            Toast.makeText(getApplicationContext(), "Error al crear imagen!: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // A content Uri from the app's FileProvider authority, with the read grant below, lets a
        // viewer open the private file.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                "com.lorradex.tiemposajonline", destino);

        Intent intento = new Intent();
        intento.setAction(Intent.ACTION_VIEW);
        intento.setDataAndType(uri, "image/*");
        intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intento);

        // Leaves this screen right after starting the viewer, so returning from the viewer lands
        // on the previous activity.
        onBackPressed();
    }
}
