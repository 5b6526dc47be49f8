/*
 * Database maintenance screen: from a list, the user can copy the local NumberPos SQLite file to
 * external storage, overwrite it from a fixed-name file there, upload a dated copy to an FTP
 * server, or open the Depurar screen. The local backup and restore copy the file with FileChannel
 * on the UI thread. FTP work runs in BackupTask, which shows the activity's shared progress dialog
 * and reports the outcome with a vibration and a toast. The FTP host, user, encrypted password and
 * business name come from the configuracion table.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapters.OptionsAdapter;

import com.lorradex.tiemposajonline.R;

import app.db.SalesDatabase;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;

import reports.PasswordCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class rdba extends AppCompatActivity {
    ListView optionsList;
    OptionsAdapter optionsAdapter;
    /**
     * Captured once at creation, so every backup name made while this screen is open uses the same
     * instant; a second backup in the same session writes the same file and replaces the first.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Parallel to optionIcons, so the two arrays must keep the same length; entry 0 is blank with
     * icon 0, and the click switch ignores position 0.
     */
    String[] optionNames = {"", "Respaldar", "Restaurar", "Enviar BD", "Eliminar Datos Antiguos"};
    int[] optionIcons = {0, R.drawable.db_backup, R.drawable.db_restore, R.drawable.ftp_icon, R.drawable.depurar};
    /**
     * Created in each BackupTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.respaldodblayout);
        this.optionsList = findViewById(R.id.listview_opciones);
        this.optionsAdapter = new OptionsAdapter(this, optionNames, optionIcons);
        optionsList.setAdapter(optionsAdapter);
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 1:
                        // respaldar
                        handleOption("respaldar");
                        break;
                    case 2:
                        handleOption("restaurar");
                        break;
                    case 3:
                        sendDatabase();
                        break;
                    case 4:
                        Intent intent = new Intent(rdba.this, Depurar.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void sendDatabase() {
        // Only "enviar" selects the upload path; any other first argument makes doInBackground
        // take the download path.
        new BackupTask().execute("enviar", "", "");
    }
    private void handleOption(String opcion) {
        // Path and name are computed for both options, but only the backup branch uses them;
        // restoreDatabase builds its own.
        File sd = Environment.getExternalStorageDirectory();
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
        String Fecha = formato.format(this.calendar.getTime());

        String currentDBPath = getDatabasePath("NumberPos").getPath();
        // The date pattern is appended with no separator, so the file name holds a space and a
        // colon between bkp_tiempos and .sqlite.
        String backupDBPath = "bkp_tiempos" + Fecha + ".sqlite";
        File currentDB = new File(currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        if (opcion.equals("respaldar")) {
            try {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies the whole file in one call from position 0; FileOutputStream has already
                // created or truncated the destination.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(this, "Se Export\u00f3 la Base de Datos", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, "Error en la Exportaci\u00f3n" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        if (opcion.equals("restaurar")) {
            // The restore asks for confirmation first and cannot be dismissed with back; Cancelar
            // has no listener, so it only closes the dialog.
            new AlertDialog.Builder(this).setTitle("Advertencia").setMessage("" +
                    "Este proceso reemplazar\u00e1 la base de datos actual por el archivo seleccionado! \n".toUpperCase() +
                    "1)El archivo debe de nombrarse \"respaldo_tiempos.sqlite\" antes de ejecutar la restauraci\u00f3n. \n" +
                    "2)Asegurese de copiar el archivo a la ra\u00edz de su tel\u00e9fono.").setCancelable(false)
                    .setPositiveButton("Proceder", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            restoreDatabase();
                        }
                    }).setNegativeButton("Cancelar", null).show();
        }
    }
    private void restoreDatabase() {
        File sd = Environment.getExternalStorageDirectory();
        String currentDBPath = getDatabasePath("NumberPos").getPath();
        // A fixed name, which must match the file name given to the user in the warning dialog.
        String backupDBPath = "respaldo_tiempos.sqlite";
        File currentDB = new File(currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        try {
            FileChannel src = new FileInputStream(backupDB).getChannel();
            // Opening the live database path with FileOutputStream truncates it before the backup
            // bytes are copied in.
            FileChannel dst = new FileOutputStream(currentDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            // Renaming the source to "ya usado-respaldo_tiempos.sqlite" keeps the same file from
            // being restored again by accident; the success toast appears only if the rename
            // works, even though the copy has already replaced the database.
            boolean renombrar = backupDB.renameTo(new File(sd, "ya usado-" + backupDBPath));
            if (renombrar) {
                Toast.makeText(this, "Respaldo Realizado Exitosamente", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, "Error al Respaldar Base de Datos" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    public void showFtpError(String msj) {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Both status helpers vibrate for 500 ms before their toast so the outcome is felt as well
        // as shown.
        v.vibrate(500);
        Toast.makeText(getApplicationContext(), "Error: no se pudo conectar a ftp " + msj, Toast.LENGTH_SHORT).show();
    }
    public void showFtpSuccess() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(500);
        Toast.makeText(getApplicationContext(), "conectado exitosamente al servidor", Toast.LENGTH_SHORT).show();
    }
    // Copies the database to a dated file and uploads it to the configured FTP server
    private String backupAndUploadToFtp() {
        FTPClient client = new FTPClient();
        File sd = Environment.getExternalStorageDirectory();
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
        String Fecha = formato.format(this.calendar.getTime());
        String currentDBPath = getDatabasePath("NumberPos").getPath();
        final SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'").trim();
        String url_ftp = helper.queryValue("Select  parametros  from configuracion where descripcion='urlftp'").trim();
        String usuftp = helper.queryValue("Select  parametros  from configuracion where descripcion='usuarioftp'").trim();
        // Stays null if reading or decrypting the stored password throws, and the login below is
        // then tried with that null.
        String passftp = null;
        try {
            passftp = new PasswordCipher().decrypt(helper.queryValue("Select  parametros  from configuracion where descripcion='passftp'").trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: negocio "Central" gives "bkp_tiempos Central-" followed by the formatted date
        // and ".sqlite", written to the external storage root before upload.
        String backupDBPath = "bkp_tiempos " + negocio + "-" + Fecha + ".sqlite";
        File currentDB = new File(currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        try {
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

            // Always port 21; each failing step returns its exception message, which may be null,
            // instead of "exito".
            client.connect(url_ftp, 21);
            client.login(usuftp, passftp);
            client.upload(backupDB);
            client.disconnect(true);
            // "exito" is the only success value; BackupTask compares against it.
            return "exito";

        } catch (FTPIllegalReplyException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (FTPException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (FTPDataTransferException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (FTPAbortedException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }
    // Downloads the remote backup into "respaldo_tiempos.sqlite"
    private String downloadBackupFromFtp() {
        FTPClient client = new FTPClient();
        PasswordCipher pcipher = new PasswordCipher();
        final SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        String url_ftp = helper.queryValue("Select  parametros  from configuracion where descripcion='urlftp'").trim();
        String usuftp = helper.queryValue("Select  parametros  from configuracion where descripcion='usuarioftp'").trim();
        String passftp_cifrado;
        String passftp = null;
        try {
            passftp_cifrado = helper.queryValue("Select  parametros  from configuracion where descripcion='passftp'").trim();
            passftp = pcipher.decrypt(passftp_cifrado);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            client.connect(url_ftp, 21);
            client.login(usuftp, passftp);
            // Fetches respaldo_tiemposftp.sqlite from the server into a relative path, which is
            // resolved against the process working directory, not the external storage root that
            // restoreDatabase reads.
            client.download("respaldo_tiemposftp.sqlite", new File("respaldo_tiempos.sqlite"));
            client.disconnect(true);
            return "exito";
        } catch (FTPIllegalReplyException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (FTPException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (FTPDataTransferException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (FTPAbortedException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }
    class BackupTask extends AsyncTask<String, String, String> {
        String action;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(rdba.this);
            progressDialog.setTitle("conectando");
            progressDialog.setMessage("Autenticando....");
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The first execute argument picks the operation; the other two are not read.
            action = params[0];
            if (action.equals("enviar")) {
                // A failed attempt is followed by a second full attempt, which in the upload case
                // makes a new copy and connects again, and that second result is returned
                // unchanged.
                if (backupAndUploadToFtp().equals("exito")) {
                    return "ok";
                } else {
                    return backupAndUploadToFtp();
                }
            } else {
                if (downloadBackupFromFtp().equals("exito")) {
                    return "ok";
                } else {
                    return downloadBackupFromFtp();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            // Only "ok" counts as success; any other text is shown after the FTP connection error
            // prefix.
            if (result.equals("ok")) {
                showFtpSuccess();
            } else {
                showFtpError(result);
            }
        }
    }
}
