/*
 * Shows a QR code for the text passed in the "id_qr" intent extra, then saves it as a PNG and
 * opens it in an image viewer. onCreate encodes the text into a 384 × 384 ZXing bit matrix and
 * paints it pixel by pixel into a bitmap shown in resultImage. Only then does it call
 * saveAndShareImage, which reads the bitmap back from that ImageView, writes it under the app data
 * directory, opens it through a FileProvider URI and leaves the screen.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.printer.BluetoothPrinter;

import com.lorradex.tiemposajonline.R;

import com.google.zxing.qrcode.QRCodeWriter;

import com.google.zxing.BarcodeFormat;

import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;

public class ID_QR extends AppCompatActivity {
    /**
     * Stays "" when the extra is missing; ZXing rejects empty contents, and that exception is only
     * logged.
     */
    String qrContent="";
    ImageView resultImage;

    public ID_QR() {
        new BluetoothPrinter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_id_qr);
        resultImage = this.findViewById(R.id.img_resultado);

        RelativeLayout principal = this.findViewById(R.id.CL_principal);


        Bundle parametros = this.getIntent().getExtras();
            // Without any extras nothing is drawn, saved or shared.
            if (parametros != null) {
                if (parametros.getString("id_qr") != null){
                    qrContent = parametros.getString("id_qr");
                }

                QRCodeWriter writer = new QRCodeWriter();
                try{
                    BitMatrix bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE,384,384);
                    int width = bitMatrix.getWidth();
                    int height  = bitMatrix.getHeight();
                    // RGB_565 suffices because only black, for set matrix bits, and white are
                    // painted.
                    Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);

                    for(int x=0;x<width;x++){
                        for(int y=0;y<height;y++){
                            bmp.setPixel(x,y,bitMatrix.get(x,y)?Color.BLACK:Color.WHITE);
                        }
                    }
                    resultImage.setImageBitmap(bmp);
                    // Must follow setImageBitmap, since the save step takes its bitmap from the
                    // ImageView's drawable.
                    saveAndShareImage();
                }catch(WriterException error_qr){
                    error_qr.printStackTrace();
                }catch(Exception error_qr){
                    error_qr.printStackTrace();
                }
            }
    }


    private void saveAndShareImage(){
        // The file is always dataDir/Reportes/mi_id.png, so each run overwrites the previous
        // image; mkdir creates only this last directory level.
        String rootPath = this.getApplicationInfo().dataDir + "/Reportes";
        String fileName = "mi_id.png";

        File directorio = new File(rootPath);
        File archivo = new File(rootPath+ "/" + fileName);

        if(!directorio.exists()) {
            boolean exito_dir = false;
            try{
                exito_dir =directorio.mkdir();
            }catch(SecurityException ex){
                Toast.makeText(getApplicationContext(),"Error al crear el directorio",Toast.LENGTH_LONG).show();
            }
            if (exito_dir){
                Toast.makeText(getApplicationContext(),"Se creó el directorio " + rootPath + " para guardar los reportes" ,Toast.LENGTH_LONG).show();
            }
        }

        try
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) this.resultImage.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();

            try (FileOutputStream outStream = new FileOutputStream(archivo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            }

        }catch(Exception ex){
            Toast.makeText(getApplicationContext(),"Error al crear imagen: " + ex.getMessage(),Toast.LENGTH_LONG).show();
            return;
        }

      // A failed write above shows a toast and returns, so the viewer only opens the file just
      // written. The authority string and the Reportes directory must match a
      // FileProvider declared in the manifest, otherwise getUriForFile throws.
      Uri share_url = FileProvider.getUriForFile(this.getApplicationContext(),
                 "com.lorradex.tiemposajonline", archivo);

        Intent intento = new Intent();
        intento.setAction(Intent.ACTION_VIEW);
        intento.setDataAndType(share_url, "image/*");
        intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intento);
       // Leaves this screen right after launching the viewer.
       this.onBackPressed();

    }
}
