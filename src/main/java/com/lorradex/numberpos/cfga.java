/*
 * Lets the user view and edit the app's stored settings (printer, ticket layout, sales switches,
 * FTP credentials and client ids) and download a license file. onCreate binds the views, then
 * loadSettings reads each value from the configuracion table through SalesDatabase by its
 * descripcion and fills text fields, switches and spinners, putting the stored choice first in
 * each spinner list. The save button writes every control back as a Configuration row with a fixed
 * id and description, then opens CrearPapelito. Two AsyncTasks work off the UI thread: one prints
 * a test page on the paired Bluetooth printer, the other fetches a license file named after the
 * device id and marks the license valid; both share the progressDialog field.
 */
package com.lorradex.numberpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorradex.tiemposajonline.R;

import app.db.Configuration;
import app.db.SalesDatabase;

import app.printer.BluetoothPrinter;

import reports.PasswordCipher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every value shown comes from loadSettings and is persisted only when btnGuardar is pressed, so
 * leaving the screen without saving discards the edits.
 */
public class cfga extends AppCompatActivity {
	
	Button btnGuardar, btnRecibir;
	
	Spinner spinnerPrinter, spinnerPrinterType,spinnerWebService,spinnerEncoding,spinnerLetterSize,spinnerNumberSize;
	
	EditText txtNegocio, txtTelefono,txtIdCel,txtMontoBanquero,txtUrlFtp;
	
	EditText txtPassFtp,txtUsuFtp,txtMiId,txtIdUsuarioNp,txtIdClienteNp,txtOrds;

	ImageButton btnIdQr;
	
	Switch swUnaImpresion,swSumaMontos, swUsaImpre, swRedonVentas, swAgrupaNums, swVendePriNums,swValidaGrupo,swPermiteOffline,swImprimeQr,swSoloVenta,swMmReven,swEnLinea;
	
	EditText txtNomCliente, txtMsjImpre;
	
	/**
	 * Switched between "no" and "si" by the change listeners of swSoloVenta and swMmReven set up
	 * in onCreate, and reset to "no" at the start of each onCreate.
	 */
	String soloVentaFlag = "no";
	String mmRevenFlag = "no";
	
	TextView lblEncoding;
	
	BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Used only by EncodingTestTask, which picks the paired printer, connects, prints the test
	 * page and disconnects.
	 */
	BluetoothPrinter printerTester = new BluetoothPrinter();
	
	/**
	 * Encrypts the FTP password before the passftp row is saved and decrypts it when the form is
	 * filled, so the row is written with the encrypt output rather than the typed text.
	 */
	PasswordCipher passwordCipher = new PasswordCipher();
	
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog and each onPostExecute
	 * dismisses it, so a task dismisses whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before findViewById, and every lookup below must finish before
		// loadSettings, which writes into these views.
		setContentView(R.layout.configuracionlayout);
		
		soloVentaFlag = "no";
		mmRevenFlag = "no";
		
		spinnerPrinter = findViewById(R.id.spnr_impresora_CF);
		spinnerPrinterType = findViewById(R.id.spnr_Tipo_impre_CF);

		spinnerWebService = findViewById(R.id.spnr_WS_CF);
		
		spinnerEncoding = findViewById(R.id.spnr_encoding_CF);
		spinnerLetterSize = findViewById(R.id.spnr_Tamanio_letras_CF);
		spinnerNumberSize = findViewById(R.id.spnr_Tamanio_nums_CF);
		txtNomCliente = findViewById(R.id.txt_nom_cliente_CF);
		txtMsjImpre = findViewById(R.id.txt_msj_impre_CF);
		
		btnGuardar = findViewById(R.id.btnguardar_CF);
		btnRecibir = findViewById(R.id.btnrecibir_CF);
		
		txtNegocio = findViewById(R.id.txtnegocio_CF);
		txtTelefono = findViewById(R.id.txttelefono_CF);
		
		swUnaImpresion = findViewById(R.id.swtchUnaImpresion);
		swSumaMontos = findViewById(R.id.swtchsumamontos_CF);
		swUsaImpre = findViewById(R.id.swtchUsaImpre_CF);
		swRedonVentas = findViewById(R.id.swtchRedonVentas_CF);
		swAgrupaNums = findViewById(R.id.swtchAgrupaNums_CF);
		swVendePriNums = findViewById(R.id.swtchVendePriNums_CF);
		swValidaGrupo = findViewById(R.id.swtchValidaGrupo_CF);
		swPermiteOffline = findViewById(R.id.swtch_permite_offline_CF);
		swImprimeQr = findViewById(R.id.swtchimprime_QR_CF);
		swSoloVenta = findViewById(R.id.swtchsoloventa_CF);
		swMmReven = findViewById(R.id.swtchmm_reven_CF);
		swEnLinea = findViewById(R.id.swtchenlinea_CF);
		
		lblEncoding = findViewById(R.id.lbl_encoding);
		
		txtIdCel = findViewById(R.id.txt_id_cel_CF);
		
		txtMontoBanquero = findViewById(R.id.txt_monto_banquero_CF);
		txtUrlFtp = findViewById(R.id.txturl_CF);
		
		txtPassFtp = findViewById(R.id.txtpassftp_CF);
		txtUsuFtp = findViewById(R.id.txtusuftp_CF);
		
		txtMiId = findViewById(R.id.txt_mi_id_CF);
		txtIdClienteNp = findViewById(R.id.txt_idcliente_np);
		txtOrds = findViewById(R.id.txt_ords);
		txtIdUsuarioNp = findViewById(R.id.txt_idusuario_np);
		
		btnIdQr = findViewById(R.id.btn_id_qr);
		
		// Fills all controls from the database. It runs before the listeners below are attached,
		// so the setChecked calls it makes do not flip soloVentaFlag or mmRevenFlag.
		loadSettings(this);
		
		// Keeps the keyboard closed when the screen opens even though editable fields are present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		swSoloVenta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag flips on every change event without looking at isChecked, so it follows
				// the count of changes since onCreate: after one toggle it is "si", after two it
				// is "no" again.
				if (soloVentaFlag.equals("no")){
					soloVentaFlag = "si";
				} else {
					soloVentaFlag = "no";
				}
			}
		});
		
		swMmReven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same parity toggle as soloVentaFlag, driven by swMmReven.
				if (mmRevenFlag.equals("no")){
					mmRevenFlag = "si";
				} else {
					mmRevenFlag = "no";
				}
			}
		});
		
		lblEncoding.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The first argument "0" selects printCharsets in EncodingTestTask, so a long
				// press prints the charset page; the other two arguments are not read.
				new EncodingTestTask().execute( "0", "0", "0");
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		
		btnIdQr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same device id shown in txtIdCel (IMEI without colons plus
				// ANDROID_ID) to ID_QR; the flags clear any activities above an existing instance
				// and skip the transition animation.
				Intent intent = new Intent(cfga.this, ID_QR.class);
				intent.putExtra("id_qr",txtIdCel.getText().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity( intent );
			}
		});
		
		btnRecibir.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks for confirmation first because the download replaces any existing license
				// file and rewrites the license state rows.
				new AlertDialog.Builder(cfga.this).setMessage("Está Seguro que desea descargar el archivo de licencia?").setCancelable(false)
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								// LicenseDownloadTask ignores these arguments.
								new LicenseDownloadTask().execute("", "", "");
							}
						}).setNegativeButton("NO", null).show();
			}
		});
		
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each setting is written as its own Configuration row with a fixed id and a
				// description; loadSettings finds rows by description, so both must stay in step
				// with the queries there. Ids 29 and 33 are written by LicenseDownloadTask, not
				// here.
				SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
				Configuration configuracion_impresora = new Configuration();
				configuracion_impresora.setConfigId(1);
				configuracion_impresora.setDescription("impresora");
				// Stores whatever text the spinner shows, which can be one of the placeholder
				// entries built by loadSettings when no printer was listed.
				configuracion_impresora.setParameters(spinnerPrinter.getSelectedItem().toString());
				helper.updateConfiguration(configuracion_impresora);
				
				Configuration configuracion_tipo_impre = new Configuration();
				configuracion_tipo_impre.setConfigId(2);
				configuracion_tipo_impre.setParameters(spinnerPrinterType.getSelectedItem().toString());
				configuracion_tipo_impre.setDescription("tipo_impresora");
				helper.updateConfiguration(configuracion_tipo_impre);
				
				Configuration configuracion_ws = new Configuration();
				configuracion_ws.setConfigId(3);
				configuracion_ws.setParameters(spinnerWebService.getSelectedItem().toString());
				configuracion_ws.setDescription("webservices");
				helper.updateConfiguration(configuracion_ws);
				
				Configuration configuracion_negocio = new Configuration();
				configuracion_negocio.setConfigId(4);
				configuracion_negocio.setParameters(txtNegocio.getText().toString().trim());
				configuracion_negocio.setDescription("negocio");
				helper.updateConfiguration(configuracion_negocio);
				
				Configuration configuracion_tel = new Configuration();
				configuracion_tel.setConfigId(5);
				configuracion_tel.setParameters(txtTelefono.getText().toString().trim());
				configuracion_tel.setDescription("telefono");
				helper.updateConfiguration(configuracion_tel);
				
				Configuration configuracion_Cant_impre = new Configuration();
				configuracion_Cant_impre.setConfigId(6);
				// Switch on means a single printed copy and stores "uno"; off stores "dos", the
				// only value loadSettings treats as off.
				if(swUnaImpresion.isChecked()){
					configuracion_Cant_impre.setParameters("uno");
				}else{
					configuracion_Cant_impre.setParameters("dos");
				}
				configuracion_Cant_impre.setDescription("unaodosfacturas");
				helper.updateConfiguration(configuracion_Cant_impre);
				
				Configuration configuracion_SUM_Montos = new Configuration();
				configuracion_SUM_Montos.setConfigId(7);
				if (swSumaMontos.isChecked()) {
					configuracion_SUM_Montos.setParameters("si");
				} else {
					configuracion_SUM_Montos.setParameters("no");
				}
				configuracion_SUM_Montos.setDescription("sumarmontos");
				helper.updateConfiguration(configuracion_SUM_Montos);
				
				Configuration configuracion_encoding = new Configuration();
				configuracion_encoding.setConfigId(9);
				configuracion_encoding.setParameters(spinnerEncoding.getSelectedItem().toString());
				configuracion_encoding.setDescription("encoding");
				helper.updateConfiguration(configuracion_encoding);
				
				String Tamanio_letras = "";
				// The size label is turned into a stored number: Grande gives "60", Mediano "30",
				// Pequeño "14"; any other label leaves an empty string. loadSettings reverses this
				// mapping to order the spinner.
				if (spinnerLetterSize.getSelectedItem().toString().equals("Grande")) {
					Tamanio_letras = "60";
				}
				if (spinnerLetterSize.getSelectedItem().toString().equals("Mediano")) {
					Tamanio_letras = "30";
				}
				if (spinnerLetterSize.getSelectedItem().toString().equals("Pequeño")) {
					Tamanio_letras = "14";
				}
				Configuration configuracion_tamanio_letras = new Configuration();
				configuracion_tamanio_letras.setConfigId(14);
				configuracion_tamanio_letras.setParameters(Tamanio_letras);
				configuracion_tamanio_letras.setDescription("tamanio_impre_letras");
				helper.updateConfiguration(configuracion_tamanio_letras);
				
				String Tamanio_nums = "";
				// Same label-to-size mapping as for letters, stored under id 15.
				if (spinnerNumberSize.getSelectedItem().toString().equals("Grande")) {
					Tamanio_nums = "60";
				}
				if (spinnerNumberSize.getSelectedItem().toString().equals("Mediano")) {
					Tamanio_nums = "30";
				}
				if (spinnerNumberSize.getSelectedItem().toString().equals("Pequeño")) {
					Tamanio_nums = "14";
				}
				Configuration configuracion_tamanio_nums = new Configuration();
				configuracion_tamanio_nums.setConfigId(15);
				configuracion_tamanio_nums.setParameters(Tamanio_nums);
				configuracion_tamanio_nums.setDescription("tamanio_impre_nums");
				helper.updateConfiguration(configuracion_tamanio_nums);
				
				Configuration configuracion_usa_impre = new Configuration();
				configuracion_usa_impre.setConfigId(17);
				if( swUsaImpre.isChecked() == true ){
					configuracion_usa_impre.setParameters("si");
				}else{
					configuracion_usa_impre.setParameters("no");
				}
				configuracion_usa_impre.setDescription("usa_impre");
				helper.updateConfiguration(configuracion_usa_impre);
				
				Configuration configuracion_msj_impre = new Configuration();
				configuracion_msj_impre.setConfigId(18);
				configuracion_msj_impre.setParameters(txtMsjImpre.getText().toString().trim());
				configuracion_msj_impre.setDescription("msj_impre");
				helper.updateConfiguration(configuracion_msj_impre);

				Configuration configuracion_usuftp = new Configuration();
				configuracion_usuftp.setConfigId(19);
				configuracion_usuftp.setParameters(txtUsuFtp.getText().toString().trim());
				configuracion_usuftp.setDescription("usuarioftp");
				helper.updateConfiguration(configuracion_usuftp);
				
				Configuration configuracion_passftp = new Configuration();
				configuracion_passftp.setConfigId(20);
				// If encrypt throws, the exception is swallowed and setParameters is skipped, but
				// the row is still passed to updateConfiguration below.
				try {
					configuracion_passftp.setParameters(passwordCipher.encrypt(txtPassFtp.getText().toString().trim()));
				}catch (Exception ex){}
				configuracion_passftp.setDescription("passftp");
				helper.updateConfiguration(configuracion_passftp);
				
				Configuration configuracion_urlftp = new Configuration();
				configuracion_urlftp.setConfigId(21);
				configuracion_urlftp.setParameters(txtUrlFtp.getText().toString().trim());
				configuracion_urlftp.setDescription("urlftp");
				helper.updateConfiguration(configuracion_urlftp);
				
				Configuration configuracion_redondea_ventas = new Configuration();
				configuracion_redondea_ventas.setConfigId(22);
				if( swRedonVentas.isChecked() == true ){
					configuracion_redondea_ventas.setParameters("si");
				}else{
					configuracion_redondea_ventas.setParameters("no");
				}
				configuracion_redondea_ventas.setDescription("redonventas");
				helper.updateConfiguration(configuracion_redondea_ventas);
				
				Configuration configuracion_monto_banquero = new Configuration();
				configuracion_monto_banquero.setConfigId(23);
				// Stored as typed text; loadSettings reads it back through sum() with '75' as the
				// fallback when no non-null value is found.
				configuracion_monto_banquero.setParameters(txtMontoBanquero.getText().toString().trim());
				configuracion_monto_banquero.setDescription("monto_banquero");
				helper.updateConfiguration(configuracion_monto_banquero);
				
				Configuration configuracion_agrupa_nums = new Configuration();
				configuracion_agrupa_nums.setConfigId(24);
				if( swAgrupaNums.isChecked() == true ){
					configuracion_agrupa_nums.setParameters("si");
				}else{
					configuracion_agrupa_nums.setParameters("no");
				}
				configuracion_agrupa_nums.setDescription("agrupa_nums");
				helper.updateConfiguration(configuracion_agrupa_nums);
				
				Configuration configuracion_nombre_cliente = new Configuration();
				configuracion_nombre_cliente.setConfigId(25);
				configuracion_nombre_cliente.setParameters(txtNomCliente.getText().toString().trim());
				configuracion_nombre_cliente.setDescription("nom_cliente");
				helper.updateConfiguration(configuracion_nombre_cliente);
				
				Configuration configuracion_vende_pri_nums = new Configuration();
				configuracion_vende_pri_nums.setConfigId(26);
				if( swVendePriNums.isChecked() == true ){
					configuracion_vende_pri_nums.setParameters("si");
				}else{
					configuracion_vende_pri_nums.setParameters("no");
				}
				configuracion_vende_pri_nums.setDescription("vende_pri_nums");
				helper.updateConfiguration(configuracion_vende_pri_nums);
				
				Configuration configuracion_valida_grupo = new Configuration();
				configuracion_valida_grupo.setConfigId(27);
				if( swValidaGrupo.isChecked() == true ){
					configuracion_valida_grupo.setParameters("si");
				}else{
					configuracion_valida_grupo.setParameters("no");
				}
				configuracion_valida_grupo.setDescription("valida_grupo");
				helper.updateConfiguration(configuracion_valida_grupo);
				
				Configuration configuracion_imprime_QR = new Configuration();
				configuracion_imprime_QR.setConfigId(28);
				if( swImprimeQr.isChecked() == true ){
					configuracion_imprime_QR.setParameters("si");
				}else{
					configuracion_imprime_QR.setParameters("no");
				}
				configuracion_imprime_QR.setDescription("imprimeqr");
				helper.updateConfiguration(configuracion_imprime_QR);
				
				Configuration configuracion_opcionesventa = new Configuration();
				configuracion_opcionesventa.setConfigId(30);
				// The value comes from isChecked, not from soloVentaFlag.
				if( swSoloVenta.isChecked() == true ){
					configuracion_opcionesventa.setParameters("si");
				}else{
					configuracion_opcionesventa.setParameters("no");
				}
				configuracion_opcionesventa.setDescription("opcionesventa");
				helper.updateConfiguration(configuracion_opcionesventa);
				
				Configuration configuracion_mi_id = new Configuration();
				configuracion_mi_id.setConfigId(31);
				configuracion_mi_id.setParameters(txtMiId.getText().toString().trim());
				configuracion_mi_id.setDescription("mi_id");
				helper.updateConfiguration(configuracion_mi_id);
				
				Configuration configuracion_mmreven = new Configuration();
				configuracion_mmreven.setConfigId(32);
				// The value comes from isChecked, not from mmRevenFlag.
				if( swMmReven.isChecked() == true ){
					configuracion_mmreven.setParameters("si");
				}else{
					configuracion_mmreven.setParameters("no");
				}
				configuracion_mmreven.setDescription("mm_reven");
				helper.updateConfiguration(configuracion_mmreven);
				
				Configuration configuracion_enlinea = new Configuration();
				configuracion_enlinea.setConfigId(34);
				if( swEnLinea.isChecked() == true ){
					configuracion_enlinea.setParameters("si");
				}else{
					configuracion_enlinea.setParameters("no");
				}
				configuracion_enlinea.setDescription("en_linea");
				helper.updateConfiguration(configuracion_enlinea);

				Configuration configuracion_idclientenp = new Configuration();
				configuracion_idclientenp.setConfigId(36);
				configuracion_idclientenp.setParameters(txtIdClienteNp.getText().toString().trim());
				configuracion_idclientenp.setDescription("idclientenp");
				helper.updateConfiguration(configuracion_idclientenp);

				Configuration configuracion_idusuarionp = new Configuration();
				configuracion_idusuarionp.setConfigId(37);
				configuracion_idusuarionp.setParameters(txtIdUsuarioNp.getText().toString().trim());
				configuracion_idusuarionp.setDescription("idusuarionp");
				helper.updateConfiguration(configuracion_idusuarionp);

				Configuration configuracion_ords = new Configuration();
				configuracion_ords.setConfigId(41);
				configuracion_ords.setParameters(txtOrds.getText().toString().trim());
				configuracion_ords.setDescription("ords_nombre");
				helper.updateConfiguration(configuracion_ords);


		    	Configuration configuracion_permite_offline = new Configuration();
			    configuracion_permite_offline.setConfigId(42);
			    if( swPermiteOffline.isChecked() == true ){
			    	configuracion_permite_offline.setParameters("si");
			    }else{
				    configuracion_permite_offline.setParameters("no");
			    }
			    configuracion_permite_offline.setDescription("permite_offline");
			    helper.updateConfiguration(configuracion_permite_offline);

				
				// Shown only after every row was written; CrearPapelito is then started on top of
				// this screen.
				Toast.makeText(getApplicationContext(), "Datos Actualizados", Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(cfga.this,CrearPapelito.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns the telephony device id, or a fixed fallback string when the call throws (for
	 * example a SecurityException when the phone-state permission is missing) or yields null, so
	 * callers never receive null.
	 */
	public String getImei() {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			
			imei = telephonyManager.getDeviceId();
			
		} catch (Exception e) {
			e.printStackTrace();
			imei =  "123456789012345";
		}
		
		if (imei != null) {
			return imei;
		} else {
			return "123456789012345";
		}
	}
	
	/**
	 * Reads every setting with queryValue on a single-value SQL query over configuracion, each
	 * wrapped in ifnull so a null value becomes a known string, then fills the views. Spinners are
	 * built with the stored value as the first item so it shows as selected without a setSelection
	 * call.
	 */
	public void loadSettings(Activity actividad) {
		
		SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
		
		String impresora_predet = "";
		String tipo_impre_predet = "";
		String negocio_predet = "";
		String telefono_predet = "";
		String webservices_predet = "";
		String usa_impre = "si";
		String redondea_ventas = "no";
		String agrupa_nums = "no";
		String imprimeqr = "no";
		String permite_offline = "no";
		String valida_grupo = "no";
		String nom_cliente = "no";
		String vende_pri_nums = "no";
		String ords_nombre="no";
		
		
		// Device id: getImei with ':' removed, then ANDROID_ID appended. LicenseDownloadTask
		// builds the same string for the license file name, so this is the id shown to the user
		// and sent to ID_QR.
		String id_celular = Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		txtIdCel.setText(getImei().replace(":", "") + id_celular);
		
		impresora_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='impresora'");
		tipo_impre_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='tipo_impresora'");
		helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='nuevalinea'");
		negocio_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='negocio'");
		// Falls back to '14' when no non-null value exists; the returned string decides the order
		// of the letter-size spinner further down.
		String tipo_tamanio_letra = helper.queryValue("select ifnull(sum(parametros),'14') valor from configuracion where descripcion='tamanio_impre_letras'");
		// The fallback here is '30', so the number-size spinner starts on Mediano when nothing is
		// stored.
		String tipo_tamanio_nums = helper.queryValue("select ifnull(sum(parametros),'30') valor from configuracion where descripcion='tamanio_impre_nums'");
		String mensaje_impresion = helper.queryValue("select ifnull(parametros,'No configurado') valor from configuracion where descripcion='msj_impre'");
		
		telefono_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='telefono'");
		webservices_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='webservices'");
		String cantidadImpresiones = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='unaodosfacturas'");		
		String suma_montos = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='sumarmontos'");
		String tipoencoding = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='encoding'");		
		String mi_id = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='mi_id'");
		ords_nombre = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");

		String idclientenp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
		String idusuarionp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idusuarionp'");
		
		// Unlike most switches, usa_impre, redonventas and en_linea fall back to 'si' when the
		// stored value is null, so their switches start on.
		usa_impre = helper.queryValue("Select  ifnull(parametros,'si')  from configuracion where descripcion='usa_impre'");		
		redondea_ventas = helper.queryValue("Select  ifnull(parametros,'si')  from configuracion where descripcion='redonventas'");
		String monto_banquero = helper.queryValue("select ifnull(sum(parametros),'75') valor from configuracion where descripcion='monto_banquero'");
		agrupa_nums = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='agrupa_nums'");
		
		imprimeqr = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='imprimeqr'");
		nom_cliente = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='nom_cliente'");
		vende_pri_nums = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='vende_pri_nums'");
		valida_grupo = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='valida_grupo'");
		permite_offline = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='permite_offline'");
		String opcionesventa = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='opcionesventa'");
		String mm_reven = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='mm_reven'");
		
		String en_linea = helper.queryValue("select ifnull(parametros,'si') valor from configuracion where descripcion='en_linea'");
		
		String url_ftp = helper.queryValue("Select  ifnull(parametros,'no configurado')  from configuracion where descripcion='urlftp'");
		String usu_ftp = helper.queryValue("Select  ifnull(parametros,'no configurado')  from configuracion where descripcion='usuarioftp'");
		// Stays null when decrypt throws; txtPassFtp is then given null, which a TextView shows as
		// an empty field.
		String pass_ftp = null;
		try{
			pass_ftp = passwordCipher.decrypt(helper.queryValue("Select  ifnull(parametros,'no configurado')  from configuracion where descripcion='passftp'"));
		}catch( Exception ex ){
		}
		
		txtUrlFtp.setText(url_ftp);
		txtMontoBanquero.setText(monto_banquero);
		txtUsuFtp.setText(usu_ftp);
		
		// The stored web service comes first, then every description in webservices ordered by id,
		// so the stored one appears a second time if it is also in that table. The cursor is
		// closed once its rows are copied into the list.
		Cursor tiposWS_bundle = helper.query("select descripcion from webservices order by id");
		ArrayList<String> arraytiposWS_bundle = new ArrayList<String>();
		arraytiposWS_bundle.add(webservices_predet);
		if (tiposWS_bundle.moveToFirst()) {           
			do {
				arraytiposWS_bundle.add(tiposWS_bundle.getString(0));
			} while(tiposWS_bundle.moveToNext());
		}
		tiposWS_bundle.close();
		ArrayAdapter<String> adapterws = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraytiposWS_bundle);
		adapterws.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWebService.setAdapter(adapterws);
		
		txtPassFtp.setText(pass_ftp);
		
		txtNegocio.setText(negocio_predet);
		txtNomCliente.setText(nom_cliente);
		txtMsjImpre.setText(mensaje_impresion);
		txtTelefono.setText(telefono_predet);
		txtMiId.setText(mi_id);
		txtIdClienteNp.setText(idclientenp);
		txtIdUsuarioNp.setText(idusuarionp);
		txtOrds.setText(ords_nombre);

		// Only "dos" turns the one-copy switch off; any other value, including the 'No
		// Configurado' fallback, leaves it on.
		if (cantidadImpresiones.equals("dos")) {
			swUnaImpresion.setChecked(false);
		} else {
			swUnaImpresion.setChecked(true);
		}
		
		// For this and the remaining switches only the exact text "no" means off; anything else,
		// such as the 'No Configurado' fallback of sumarmontos, turns the switch on.
		if (usa_impre.equals("no")){
			swUsaImpre.setChecked(false);
		} else {
			swUsaImpre.setChecked(true);
		}
		
		if (redondea_ventas.equals("no")){
			swRedonVentas.setChecked(false);
		} else {
			swRedonVentas.setChecked(true);
		}
		
		if (suma_montos.equals("no")) {
			swSumaMontos.setChecked(false);
		} else {
			swSumaMontos.setChecked(true);
		}
		
		if (agrupa_nums.equals("no")) {
			swAgrupaNums.setChecked(false);
		} else {
			swAgrupaNums.setChecked(true);
		}
		
		if (vende_pri_nums.equals("no")) {
			swVendePriNums.setChecked(false);
		} else {
			swVendePriNums.setChecked(true);
		}
		
		if (valida_grupo.equals("no")) {
			swValidaGrupo.setChecked(false);
		} else {
			swValidaGrupo.setChecked(true);
		}
		
		if (permite_offline.equals("no")) {
			swPermiteOffline.setChecked(false);
		} else {
			swPermiteOffline.setChecked(true);
		}
		
		if (imprimeqr.equals("no")) {
			swImprimeQr.setChecked(false);
		} else {
			swImprimeQr.setChecked(true);
		}
		
		if(opcionesventa.equals("no")) {
			swSoloVenta.setChecked(false);
		} else {
			swSoloVenta.setChecked(true);
		}
		
		if(mm_reven.equals("no")) {
			swMmReven.setChecked(false);
		} else {
			swMmReven.setChecked(true);
		}
		
		if(en_linea.equals("no")) {
			swEnLinea.setChecked(false);
		} else {
			swEnLinea.setChecked(true);
		}
		
		// The stored encoding is placed first, followed by every charset name
		// Charset.availableCharsets reports in its sorted order, so the stored one shows as
		// selected and may appear again later in the list.
		ArrayList<String> arraytipoencoding = new ArrayList<String>();
		arraytipoencoding.add(tipoencoding);
		
		Map charSets = Charset.availableCharsets();  
		Iterator it = charSets.keySet().iterator();  
		while (it.hasNext()){  
			String tipo = (String) it.next();  
			arraytipoencoding.add(tipo);
		} 
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraytipoencoding);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEncoding.setAdapter(adapter);
		
		ArrayList<String> array_BT = new ArrayList<String>();
		
		// Any failure in this block, such as getDefaultAdapter returning null on a device without
		// Bluetooth, lands in the catch and leaves the printer list with the single entry 'sin
		// Configurar'.
		try {
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If Bluetooth is off the user is asked to turn it on, but the code does not wait for
			// the answer; getBondedDevices is called right away.
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				actividad.startActivityForResult(enableBluetooth, 0);
			}
			
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			
			if (pairedDevices.size() > 0) {
				
				// The stored printer name goes first even if it is no longer paired; paired
				// devices with that same name are skipped below so it appears once.
				array_BT.add(impresora_predet);
				
				for (BluetoothDevice device : pairedDevices) {
					
					// Only devices whose major class maps to IMAGING, UNCATEGORIZED or MISC are
					// listed; phones, computers, audio devices and the other classes are left out.
					if (bluetoothClassName(device.getBluetoothClass().getMajorDeviceClass()).equals("IMAGING")) {
						if (!device.getName().equals(impresora_predet)) {
							array_BT.add(device.getName());
						}
					} else if (bluetoothClassName(device.getBluetoothClass().getMajorDeviceClass()).equals("UNCATEGORIZED")) {
						if (!device.getName().equals(impresora_predet)) {
							array_BT.add(device.getName());
						}
					} else if (bluetoothClassName(device.getBluetoothClass().getMajorDeviceClass()).equals("MISC")) {
						if (!device.getName().equals(impresora_predet)) {
							array_BT.add(device.getName());
						}
					} 
					
				}
				
			} else {
				// With no paired devices the stored printer is not offered, and this message
				// becomes the selected item that the save button would store.
				array_BT.add("no hay impresoras instaladas");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			array_BT.add("sin Configurar");
		}
		
		ArrayAdapter<String> adapter_impresoras = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_BT);
		adapter_impresoras.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPrinter.setAdapter(adapter_impresoras);
		
		ArrayList<String> array_tipo_impresoras = new ArrayList<String>();
		// Only two widths exist; the stored one goes first, and anything other than "58mm",
		// including the fallback text, puts 72mm first.
		if (tipo_impre_predet.equals("58mm")) {
			array_tipo_impresoras.add("58mm");
			array_tipo_impresoras.add("72mm");
		} else {
			array_tipo_impresoras.add("72mm");
			array_tipo_impresoras.add("58mm");
		}
		ArrayAdapter<String> adapter_tipo_impresora = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_tipo_impresoras);
		adapter_tipo_impresora.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPrinterType.setAdapter(adapter_tipo_impresora);
		
		ArrayList<String> array_tamanio_letras = new ArrayList<String>();
		// The stored size picks the order so that it becomes the first item: for example "30"
		// gives Mediano, Pequeño, Grande. A value other than 60, 30 or 14 leaves the list empty.
		if (tipo_tamanio_letra.equals("60")) {
			array_tamanio_letras.add("Grande");
			array_tamanio_letras.add("Mediano");
			array_tamanio_letras.add("Pequeño");
		} else if (tipo_tamanio_letra.equals("30")) {
			array_tamanio_letras.add("Mediano");
			array_tamanio_letras.add("Pequeño");
			array_tamanio_letras.add("Grande");
		} else if (tipo_tamanio_letra.equals("14")) {
			array_tamanio_letras.add("Pequeño");
			array_tamanio_letras.add("Grande");
			array_tamanio_letras.add("Mediano");
		}
		ArrayAdapter<String> adaptor_tamanio_letras = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_tamanio_letras);
		adaptor_tamanio_letras.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLetterSize.setAdapter(adaptor_tamanio_letras);
		
		ArrayList<String> array_tamanio_nums = new ArrayList<String>();
		// Same ordering rule for the number size, fed by the value read with the '30' fallback.
		if (tipo_tamanio_nums.equals("60")) {
			array_tamanio_nums.add("Grande");
			array_tamanio_nums.add("Mediano");
			array_tamanio_nums.add("Pequeño");
		} else if (tipo_tamanio_nums.equals("30")) {
			array_tamanio_nums.add("Mediano");
			array_tamanio_nums.add("Pequeño");
			array_tamanio_nums.add("Grande");
		} else if (tipo_tamanio_nums.equals("14")) {
			array_tamanio_nums.add("Pequeño");
			array_tamanio_nums.add("Grande");
			array_tamanio_nums.add("Mediano");
		}
		ArrayAdapter<String> adaptor_tamanio_Nums = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_tamanio_nums);
		adaptor_tamanio_Nums.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNumberSize.setAdapter(adaptor_tamanio_Nums);
		
	}
	
	/**
	 * Turns a BluetoothClass major device constant into a label that loadSettings compares
	 * against; constants not listed give 'unknown!', which matches none of the labels it accepts.
	 */
	private String bluetoothClassName(int major){
		
		String bluetoothClassName = "";
		switch (major) {
		case BluetoothClass.Device.Major.MISC:
			bluetoothClassName = "MISC";
			break;
		case BluetoothClass.Device.Major.COMPUTER:
			bluetoothClassName = "COMPUTER";
			break;
		case BluetoothClass.Device.Major.PHONE:
			bluetoothClassName = "PHONE";
			break;
		case BluetoothClass.Device.Major.NETWORKING:
			bluetoothClassName = "NETWORKING";
			break;
		case BluetoothClass.Device.Major.AUDIO_VIDEO:
			bluetoothClassName = "AUDIO_VIDEO";
			break;
		case BluetoothClass.Device.Major.PERIPHERAL:
			bluetoothClassName = "PERIPHERAL";
			break;
		case BluetoothClass.Device.Major.IMAGING:
			bluetoothClassName = "IMAGING";
			break;
		case BluetoothClass.Device.Major.WEARABLE:
			bluetoothClassName = "AUDIO_VIDEO";
			break;
		case BluetoothClass.Device.Major.TOY:
			bluetoothClassName = "TOY";
			break;
		case BluetoothClass.Device.Major.HEALTH:
			bluetoothClassName = "HEALTH";
			break;
		case BluetoothClass.Device.Major.UNCATEGORIZED:
			bluetoothClassName = "UNCATEGORIZED";
			break;
		default:
			bluetoothClassName = "unknown!";
			break;
		}
		
		return bluetoothClassName;
		
	}
	
	/**
	 * Prints a test page on the paired Bluetooth printer off the UI thread and reports the outcome
	 * as a short code that onPostExecute turns into a toast.
	 */
	class EncodingTestTask extends AsyncTask<String, String, String> {
		
		/**
		 * Taken from the first execute argument: "0" prints charsets, "1" prints styles, and any
		 * other value prints nothing yet still ends as "ok".
		 */
		String encodingToTest;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(cfga.this);
			progressDialog.setTitle("Probando Encoding");
			progressDialog.setMessage("Favor Espere....");
			progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultado;
			
			encodingToTest = params[0];
			
			// A failed selectPairedDevice gives "error_ba", a failed connect gives "error_ei", and
			// an IOException while printing gives a message carrying its text.
			if (printerTester.selectPairedDevice(cfga.this)) {
				if (printerTester.connect(cfga.this)) {
					try {
						if (encodingToTest.equals("0")) {
							printerTester.printCharsets(cfga.this);
						}
						if (encodingToTest.equals("1")) {
							printerTester.printStyles(cfga.this);
						}
						
						resultado = "ok";
						printerTester.disconnect();
						
					} catch (IOException e) {
						resultado = "Error al Probar Encoding:" + e.getMessage();
					}
				} else {
					resultado = "error_ei";
				}
			} else {
				resultado = "error_ba";
			}
			
			// Runs on every path, so disconnect is attempted whatever happened above; on success
			// this is the second call, after the one inside the try.
			try {
				printerTester.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return resultado;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			Log.e("onPostExecute=", "" + result);
			// Known codes get fixed messages; anything else is the error text from doInBackground,
			// shown as is.
			switch(result) {
				case "ok":
					Toast.makeText(cfga.this, "Finalizo Prueba de Encoding.", Toast.LENGTH_SHORT).show();
					break;
				
				case "error_ei":
					Toast.makeText(getApplicationContext(),"No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
					break;
				
				case "error_ba":
					Toast.makeText(getApplicationContext(),"Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
					break;
				
				default:
					Toast.makeText(cfga.this, result, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Downloads the license file into the app's databases folder and, only after the whole file is
	 * written, marks the license valid and the state active.
	 */
	class LicenseDownloadTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(cfga.this);
			progressDialog.setTitle("Descargando");
			progressDialog.setMessage("Recibiendo Licencia....");
			progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				
				// The databases directory under the app data dir is created if absent so that the
				// FileOutputStream below has a parent folder.
				String carpeta = getApplicationInfo().dataDir + "/databases";
				
				File directorio = new File(carpeta);
				
				boolean isDirectoryCreated = directorio.exists();
				
				if (!isDirectoryCreated) {
					try {
						directorio.mkdir();
					} catch (SecurityException se) {
					}
				}
				
				// Same device id as shown in txtIdCel; it names the remote file, so a different
				// IMEI or ANDROID_ID fetches a different file.
				String id_celular = getImei().replace(":", "") + Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				
				String file_url =  "https://licencias.example/BD/t_" + id_celular + ".encrypted";
				
				URL url = new URL(file_url);
				
				// This first connection only supplies the content length; the body is read through
				// a separate stream opened by url.openStream.
				URLConnection conection = url.openConnection();
				conection.connect();
				// Can be -1 when the server sends no length, which makes the percentages below
				// negative.
				int lenghtOfFile = conection.getContentLength();
				
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				
				File archivo_lic = new File(carpeta + "/lic_noborrar.encrypted");

				// Any earlier license file is removed before the new one is written.
				if (archivo_lic.exists()) {
					archivo_lic.delete();
				}
				
				OutputStream output = new FileOutputStream(directorio + "/lic_noborrar.encrypted");
				
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				
				// Copies in 1024-byte chunks and publishes the percent read, for example 512 of
				// 2048 bytes gives 25. A content length of 0 makes this long division throw
				// ArithmeticException, which ends in the catch and reports an error.
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();
				
				// Reached only when the copy finished without an exception; on any failure rows 33
				// and 29 keep their earlier values.
				SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
				Configuration configuracion_valida_lic = new Configuration();
				configuracion_valida_lic.setConfigId(33);
				configuracion_valida_lic.setDescription("valida_lic");
				configuracion_valida_lic.setParameters("si");
				helper.updateConfiguration(configuracion_valida_lic);
				
				Configuration configuracion_estado = new Configuration();
				configuracion_estado.setConfigId(29);
				configuracion_estado.setDescription("estado");
				configuracion_estado.setParameters("activo");
				helper.updateConfiguration(configuracion_estado);
				
				return "Archivo de Licencia Recibido";
				
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				return "Error al descargar: " + e.getMessage();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The result, success or error text, is shown in a non-cancelable dialog whose only
			// button just closes it.
			progressDialog.dismiss();
			Log.e("onPostExecute=", "" + result);
			new AlertDialog.Builder(cfga.this).setMessage(result).setCancelable(false)
					.setPositiveButton("Listo", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						}
					}).show();
			
		}
	}
	
}
