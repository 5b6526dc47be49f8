/*
 * Reads a QR code from an image shared to this activity, turns its contents into a list of
 * amount-and-number entries plus a draw value, and passes them to CrearPapelito. onCreate does all
 * the work. It reads the stored entry date from the configuracion table, takes the image URI and
 * MIME type from the launching intent, decodes the bitmap and runs a QR-only detector on it. It
 * then parses the first code found, which may be either a fixed-width hexadecimal string or plain
 * text lines. Finally it starts CrearPapelito with the extras numeros, cliente and sorteo and
 * finishes itself.
 */
package com.lorradex.numberpos;

import app.db.SalesDatabase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lorradex.tiemposajonline.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity with no fields; all state lives in local variables of onCreate, so each launch works
 * only on the intent that started it.
 */
public class RecibirNums extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recibir_nums);
        TextView tv = findViewById(R.id.txt_msj);

        SalesDatabase db = SalesDatabase.getInstance(getApplicationContext());
        //verificar fecha de caducidad
        String fecha_ingreso   = db.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='fecha_ingreso'");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // The stored fecha_ingreso text must be in dd/MM/yyyy form; if parsing fails the exception
        // is only printed and fec_caducidad stays null.
        Date fec_caducidad = null;
        try
        {
            fec_caducidad = sdf.parse(fecha_ingreso);
        }
        catch(Exception s)
        {
            s.printStackTrace();
        }

        //dar cuatro dias de prueba

        //Obtiene fecha del sistema y se carga en el objeto
        Calendar cal_fecha_sys = Calendar.getInstance();
        //cargar la fecha de ingreso
        cal_fecha_sys.setTime(fec_caducidad);

        //Objeto calendar que se usa para sacar la fecha del sistema
        Calendar fec_actual = Calendar.getInstance();
        //Le sumo 4 días a la fecha de ingreso
        cal_fecha_sys.add(Calendar.DATE, 4);
        //capturar intent
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        //si es imagen
        Uri qrImgUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // Only shares that carry a stream URI and an image MIME type are processed; any other
        // intent just leaves the layout on screen.
        if (qrImgUri != null && type.startsWith("image/")) {
            Bitmap myQRCode = null;
            try {
                // The whole stream is decoded into a Bitmap before it is closed; an IOException
                // shows "error 8" and stops processing.
                InputStream inputStream = this.getContentResolver().openInputStream(qrImgUri);
                myQRCode = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

            } catch (IOException e) {
                Toast.makeText(this, "error 8: " + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            // The detector is limited to QR codes, so other barcode formats in the image are not
            // reported.
            BarcodeDetector detector = new BarcodeDetector.Builder(this)
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
            Frame myFrame = new Frame.Builder().setBitmap(myQRCode).build();
            SparseArray<Barcode> QRcodes = detector.detect(myFrame);

            // Only the first detected code (valueAt(0)) is parsed; when none is found a toast says
            // the image was not detected.
            if (QRcodes.size() != 0) {
                ArrayList<String> numeros = new ArrayList();
                String Contents_cliente = "";
                String Contents_sorteo = "";

                try {
                    //almacenar el texto hexadecimal del qr
                    String Contents_qr_hex = QRcodes.valueAt(0).rawValue;
                    // The text-line layout is used only when the content contains both a hyphen
                    // and an X; any other content is treated as the fixed-width hex layout.
                    if (!Contents_qr_hex.contains("-") || !Contents_qr_hex.contains("X")) {

                        String numeros_printer = "";
                        String cliente_printer = "";
                        String hora_printer = "";
                        String contents_temp = "";

                        //convertir a numeros enteros
                        numeros_printer = Contents_qr_hex.substring(0, 600);
                        // Fixed layout by character offset: 0-599 amounts, 600-607 client, 608-611
                        // time, 612-613 draw, 614-621 date. Content shorter than 622 characters
                        // throws and ends in the outer catch as "error 6.5". Only the amounts and
                        // the draw are used later, and cliente stays empty in this layout.
                        cliente_printer = Contents_qr_hex.substring(600, 608);
                        hora_printer = Contents_qr_hex.substring(608, 612);
                        String sorteo_printer = Contents_qr_hex.substring(612, 614);
                        String fecha_printer = Contents_qr_hex.substring(614, 622);

                        int cant_pares = 600;
                        int monto = 0;

                        // The 600 characters hold 100 six-digit hex amounts, one per number 0 to
                        // 99, indexed by n / 6. For example, at n = 12 the slice "0001F4" gives
                        // 500 and produces the entry "500X2". Zero amounts are skipped, so only
                        // played numbers reach the list.
                        for (int n = 0; n < cant_pares; n += 6) {
                            contents_temp = "";
                            String monto_hex = numeros_printer.substring(n, n + 6);
                            // A non-hex character makes parseInt throw, which aborts the whole
                            // parse through the outer catch.
                            monto = Integer.parseInt(monto_hex, 16);
                            if (monto != 0) {
                                contents_temp = String.valueOf(monto) + "X" + String.valueOf(n / 6);
                                numeros.add(contents_temp);
                            }

                        }
                        // The draw is two hex digits, so "0A" becomes "10"; the possible range is
                        // 0 to 255.
                        int sorteo = Integer.parseInt(sorteo_printer, 16);
                        Contents_sorteo = String.valueOf(sorteo);

                    } else {
                        // Text layout: the first line is the client, the second the draw, and
                        // every later line an entry of the form amountXnumber.
                        BufferedReader br = new BufferedReader(new StringReader(Contents_qr_hex));

                        try {
                            String line;
                            int contl = 0;

                            while ((line = br.readLine()) != null) {

                                if (contl == 0) {
                                    Contents_cliente = line;
                                } else if (contl == 1) {
                                    Contents_sorteo = line;
                                } else {
                                    try {
                                        //si es un numero
                                        String[] parts = line.split("X");
                                        // Both sides of the X must parse as ints. A non-numeric
                                        // side or a line without X throws, is reported as "error
                                        // 6", and the loop moves on to the next line.
                                        int num = Integer.parseInt(parts[0]);
                                        num = Integer.parseInt(parts[1]);
                                        try {
                                            // Entries whose amount text is exactly "0" are
                                            // dropped; accepted lines are stored unchanged, e.g.
                                            // "500X27".
                                            if (!parts[0].equals("0")) {
                                                numeros.add(line);
                                            }

                                        } catch (Exception e) {
                                            Toast.makeText(this, "error 6: " + e.getMessage(), Toast.LENGTH_LONG).show();

                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(this, "error 6: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }


                                }

                                contl++;
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "error 6: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // In the shown code either value of vende_pri_nums leads to the same
                    // CrearPapelito launch with the same extras.
                    String tipo_factura = db.queryValue("Select  ifnull(parametros,'no')  from configuracion where descripcion='vende_pri_nums'");
                    if (tipo_factura.equals("no")) {
                        Intent detalle_Factura = new Intent(this, CrearPapelito.class);
                        // If a CrearPapelito instance already exists in the task,
                        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above it, so it is not
                        // stacked again.
                        detalle_Factura.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        detalle_Factura.putStringArrayListExtra("numeros", numeros);
                        detalle_Factura.putExtra("cliente", Contents_cliente);
                        detalle_Factura.putExtra("sorteo", Contents_sorteo);
                        startActivity(detalle_Factura);
                    } else {
                        Intent detalle_Factura = new Intent(this, CrearPapelito.class);
                        detalle_Factura.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        detalle_Factura.putStringArrayListExtra("numeros", numeros);
                        detalle_Factura.putExtra("cliente", Contents_cliente);
                        detalle_Factura.putExtra("sorteo", Contents_sorteo);

                        startActivity(detalle_Factura);
                    }
                    // Finishing after the launch removes this activity from the back stack, so
                    // going back does not re-run the QR parse.
                    this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or launch failure not handled earlier is caught here and shown
                    // with its message, and the activity then stays open.
                    Toast.makeText(this, "error 6.5: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }

            } else
                Toast.makeText(this, "la imagen no se detectó", Toast.LENGTH_LONG).show();
        }
        }
}
