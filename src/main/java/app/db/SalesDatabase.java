/*
 * Owns the app's SQLite database "NumberPos" through one shared SQLiteOpenHelper. onCreate builds
 * every table and seeds configuracion, webservices and one tipossorteo row; the header and detail
 * table pairs for sales, reprints and pending sales are filled by insert methods that map a bean
 * to ContentValues through a matching private helper and call insertOrThrow. updateConfiguration,
 * execute, queryValue and query give other code direct access, each fetching a handle into the
 * database field before use, so calls may come in any order once getInstance has built the helper.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SalesDatabase extends SQLiteOpenHelper {
	/**
	 * Handle from the most recent getWritableDatabase or getReadableDatabase call; each public
	 * method reassigns it first, so none depends on another having run.
	 */
	private SQLiteDatabase database;
	/**
	 * Null until the first getInstance call, then reused for the life of the process.
	 */
	private static SalesDatabase instance = null;

	/**
	 * Lazily creates the one helper; passing getApplicationContext means the helper does not keep
	 * a reference to the Activity or Service given as ctx.
	 */
	public static SalesDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new SalesDatabase(ctx.getApplicationContext());
		}
		return instance;
	}

	/*
	 * componemos la clase
	 */

	private SalesDatabase(Context context) {
		// Version 1 is fixed: onCreate runs only when the file does not yet exist and onUpgrade
		// only when this number rises, so edits to onCreate reach installed databases only through
		// a higher version with upgrade code.
		super(context, "NumberPos", null, 1);

	}

	/**
	 * Maps a SaleHeader to ventatiemposenc columns; pagada is not put, so new rows take its
	 * default 'no', and tstamp comes from the clock, not the bean.
	 */
	private ContentValues saleHeaderValues(SaleHeader ventatiemposenc) {
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		valores.put("id", ventatiemposenc.getSaleId());
		valores.put("tiposorteo", ventatiemposenc.getDrawTypeId());
		valores.put("cliente", ventatiemposenc.getClient());
		valores.put("estado", ventatiemposenc.getState());
		valores.put("fechadesorteo", String.valueOf(ventatiemposenc.getDrawDate()));
		
		//fecha y hora actual
    	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a",Locale.US);
    	Date date = new Date();
    	// Current local time at mapping, written as day-month-year with a 12-hour clock and AM/PM
    	// marker; Locale.US keeps the marker in English whatever the device language.
    	valores.put("tstamp", dateFormat.format(date));

		valores.put("usuario", ventatiemposenc.getUser());
		valores.put("monto", ventatiemposenc.getAmount());
		valores.put("condicion", ventatiemposenc.getCondition());


		return valores;

	}

	/**
	 * Maps all four SaleDetail fields; because montoreven is always put, its column default 0 is
	 * not used on this path.
	 */
	private ContentValues saleDetailValues(SaleDetail ventatiemposdet) {
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		valores.put("id", ventatiemposdet.getSaleDetailId());
		valores.put("numero", ventatiemposdet.getNumber());
		valores.put("monto", ventatiemposdet.getAmount());
		valores.put("montoreven", ventatiemposdet.getRevenAmount());

		return valores;

	}

	//reprint
	private ContentValues reprintHeaderValues(InvoiceHeader ventatiemposenc) {
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		// Same columns as saleHeaderValues but read from an InvoiceHeader for
		// ventatiemposenc_reimpre; tstamp records when the reprint row was built, not when the
		// sale was.
		valores.put("id", ventatiemposenc.getSaleId());
		valores.put("tiposorteo", ventatiemposenc.getDrawTypeId());
		valores.put("cliente", ventatiemposenc.getClient());
		valores.put("estado", ventatiemposenc.getState());
		valores.put("fechadesorteo", String.valueOf(ventatiemposenc.getDrawDate()));
		
		//fecha y hora actual
    	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a",Locale.US);
    	Date date = new Date();
    	valores.put("tstamp", dateFormat.format(date));

		valores.put("usuario", ventatiemposenc.getUser());
		valores.put("monto", ventatiemposenc.getAmount());
		valores.put("condicion", ventatiemposenc.getCondition());


		return valores;

	}

	/**
	 * The three detail mappers put the same four columns; a column change needs all three mappers
	 * and the three detail CREATE TABLE statements kept in step.
	 */
	private ContentValues reprintDetailValues(ReprintSaleDetail ventatiemposdet) {
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		valores.put("id", ventatiemposdet.getSaleDetailId());
		valores.put("numero", ventatiemposdet.getNumber());
		valores.put("monto", ventatiemposdet.getAmount());
		valores.put("montoreven", ventatiemposdet.getRevenAmount());

		return valores;

	}

	//reprint

	//pending
	private ContentValues pendingHeaderValues(PendingSaleHeader ventatiemposenc) {
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		// Header mapper for ventatiemposenc_Pend, matching the other two column for column,
		// including the clock-based tstamp and no pagada value.
		valores.put("id", ventatiemposenc.getSaleId());
		valores.put("tiposorteo", ventatiemposenc.getDrawTypeId());
		valores.put("cliente", ventatiemposenc.getClient());
		valores.put("estado", ventatiemposenc.getState());
		valores.put("fechadesorteo", String.valueOf(ventatiemposenc.getDrawDate()));
		
		//fecha y hora actual
    	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a",Locale.US);
    	Date date = new Date();
    	valores.put("tstamp", dateFormat.format(date));

		valores.put("usuario", ventatiemposenc.getUser());
		valores.put("monto", ventatiemposenc.getAmount());
		valores.put("condicion", ventatiemposenc.getCondition());


		return valores;

	}

	private ContentValues pendingDetailValues(PendingSaleDetail ventatiemposdet) {
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		valores.put("id", ventatiemposdet.getSaleDetailId());
		valores.put("numero", ventatiemposdet.getNumber());
		valores.put("monto", ventatiemposdet.getAmount());
		valores.put("montoreven", ventatiemposdet.getRevenAmount());

		return valores;

	}

	//pending

	

	/*
	 * insertar la enc de la boleta de venta
	 */

	public boolean insertSaleHeader(SaleHeader ventatiemposenc) {
		// Inserts one header row; insertOrThrow raises SQLException on a constraint failure, such
		// as a repeated id or a null cliente, and that becomes false with the exception dropped.
		// Each insert commits alone, so the header stays if a later detail insert fails.
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.insertOrThrow("ventatiemposenc", null,
					saleHeaderValues(ventatiemposenc));
			exito = true;

		} catch (SQLException e) {
			exito = false;
		}

		return exito;
	}

	/*
	 * insertar el detalle de la boleta de venta
	 */

	public boolean insertSaleDetail(SaleDetail ventatiemposdet) {
		// ventatiemposdet is keyed on (id, numero): for example inserting number 25 twice for id 7
		// makes the second call return false rather than adding the amounts.
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.insertOrThrow("ventatiemposdet", null,
					saleDetailValues(ventatiemposdet));
			exito = true;

		} catch (SQLException e) {
			exito = false;
		}

		return exito;
	}

	//reprint
	public boolean insertReprintHeader(InvoiceHeader ventatiemposenc) {
		// Copies a header into ventatiemposenc_reimpre, keyed on id, so the same sale id can be
		// stored there once; a second insert returns false.
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.insertOrThrow("ventatiemposenc_reimpre", null,
					reprintHeaderValues(ventatiemposenc));
			exito = true;

		} catch (SQLException e) {
			exito = false;
		}

		return exito;
	}

	/**
	 * Detail counterpart for ventatiemposdet_reimpre, with the same (id, numero) uniqueness rule
	 * as insertSaleDetail.
	 */
	public boolean insertReprintDetail(ReprintSaleDetail ventatiemposdet) {
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.insertOrThrow("ventatiemposdet_reimpre", null,
					reprintDetailValues(ventatiemposdet));
			exito = true;

		} catch (SQLException e) {
			exito = false;
		}

		return exito;
	}
	//reprint

	//pending
	public boolean insertPendingHeader(PendingSaleHeader ventatiemposenc) {
		// Stores a pending header in ventatiemposenc_Pend; the rules match insertSaleHeader,
		// including false on a repeated id.
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.insertOrThrow("ventatiemposenc_Pend", null,
					pendingHeaderValues(ventatiemposenc));
			exito = true;

		} catch (SQLException e) {
			exito = false;
		}

		return exito;
	}

	/**
	 * Adds one pending line to ventatiemposdet_Pend; a repeated (id, numero) pair returns false.
	 */
	public boolean insertPendingDetail(PendingSaleDetail ventatiemposdet) {
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.insertOrThrow("ventatiemposdet_Pend", null,
					pendingDetailValues(ventatiemposdet));
			exito = true;

		} catch (SQLException e) {
			exito = false;
		}

		return exito;
	}
	//pending

	/*
	 * actualizar un determinado elemento de la configuracion
	 */

	public boolean updateConfiguration(Configuration configuracion) {
		// Overwrites descripcion and parametros of the row with the bean's id; for example
		// configId 2 with parameters "80mm" replaces the seeded "58mm" of tipo_impresora. The
		// affected-row count is not checked, so an id with no row still returns true; only an
		// exception, such as a null description hitting NOT NULL, gives false.
		database = this.getWritableDatabase();
		boolean exito = true;
		// Create a new map of values, where column names are the keys
		ContentValues valores = new ContentValues();

		valores.put("descripcion", configuracion.getDescription());
		valores.put("parametros", configuracion.getParameters());

		// Which row to update, based on the ID
		try {
			// The int id is appended to the WHERE text, giving a clause like id=2 with no bound
			// arguments.
			database.update("configuracion", valores,
					"id=" + configuracion.getConfigId(), null);
		} catch (Exception e) {
			exito = false;
		}
		return exito;
	}

	/*
	 * insertar/actualizar diferentes elementos de la base de datos
	 */

	public boolean execute(String query) {
		// Runs one non-SELECT statement with execSQL; any SQLException, from syntax to constraint
		// errors, becomes false. No rows come back, so reads go through query or queryValue.
		database = this.getWritableDatabase();
		boolean exito;
		try {
			database.execSQL(query);
			exito = true;
		} catch (SQLException e) {
			exito = false;
		}
		return exito;

	}

	/**
	 * Returns column 0 of the first row as a String, or "error" if rawQuery gives no cursor; for
	 * example select parametros from configuracion where id=23 yields "75" on a fresh database. A
	 * result with no rows leaves the cursor unpositioned, so getString throws, and that and every
	 * other failure is logged with the query and rethrown as RuntimeException; finally closes the
	 * cursor either way.
	 */
	public String queryValue(String query) {
		Cursor elcursor = null;
		try {
			database = this.getReadableDatabase();
			String valor;
			elcursor = database.rawQuery(query, null);
			if (elcursor != null) {
				elcursor.moveToFirst();
				valor = elcursor.getString(0);
			} else {
				valor = "error";
			}
			return valor;
		} catch (Exception e) {
			Log.e("DB.traevalor", "Error encontrado en dbtiempos.traevalor: "
					+ query, e);
			throw new RuntimeException(e);
		} finally {
			if (elcursor != null) elcursor.close();
		}

	}

	/*
	 * sentencia SQL Query para obtener los datos de la base de datos
	 */

	public Cursor query(String query) {
		// Returns the live cursor without closing it; the caller owns it and must close it.
		database = this.getReadableDatabase();

		// recuperando datos
		return database.rawQuery(query, null);
	}

	/**
	 * Runs once on a new database file inside the helper's transaction, so a failing statement
	 * rolls back all tables and seed rows together.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creando todas las tablas de la base de datos

		// tabla de tipossorteo
		db.execSQL("CREATE TABLE tipossorteo ("
				+ "   id int(11) NOT NULL ,"
				+ "   descripcion varchar(100) NOT NULL,"
				+ "   retorno int(11) NOT NULL,"
				+ "   retornoreven int(11) NOT NULL default 200,"
				+ "   retornosegundo int(11) NOT NULL,"
				+ "   retornotercero int(11) NOT NULL,"
				+ "   retornocuarto int(11) NOT NULL,"
				+ "   retornobolaextra int(11) NOT NULL,"
				+ "   comision DECIMAL(10,2),"
				+ "   comisiondos DECIMAL(10,2),"
				+ "   usuario_modifica varchar(45),"
				+ "   hora_bloqueo varchar(10),"
				+ "   tstamp timestamp NULL DEFAULT CURRENT_TIMESTAMP,"
				+ "   estado_sorteo varchar(1) DEFAULT 'A',"
				+ "   es_reventado varchar(1) DEFAULT 'N',"
				+ "   juega_triplex varchar(1) DEFAULT 'N',"
				+ "   sorteo_base int(11) DEFAULT 1,"
				+ "   PRIMARY KEY (id) "
				+ ")");
		// tabla de la encabezado de venta
		db.execSQL("CREATE TABLE ventatiemposenc  ("
				+ "    id  int(11) NOT NULL,"

				+ "    tiposorteo  int(11) NOT NULL,"
				+ "    cliente  varchar(200) NOT NULL DEFAULT 'Contado',"
				+ "    estado  varchar(1) NOT NULL DEFAULT 'G',"
				+ "    fechadesorteo  date NOT NULL,"
				+ "    tstamp  timestamp,"
				+ "    usuario  varchar(45) NOT NULL DEFAULT 'vendedor',"
				+ "    monto  int(11) NOT NULL,"
				+ "    pagada  varchar(20) default 'no',"
				+ "    condicion  varchar(20) default 'contado',"
				+ "   PRIMARY KEY ( id ) "
				+ "   FOREIGN KEY ( tiposorteo ) REFERENCES  tipossorteo( id ) "
				+ ")");

		// tabla de la venta detalle
		db.execSQL("CREATE TABLE ventatiemposdet "
				+ "("
				+ "   id int(11) NOT NULL,"
				+ "   numero int(11) NOT NULL,"
				+ "   monto int(11) NOT NULL,"
				+ "   montoreven int(11) not null default 0,"
				+ "   PRIMARY KEY (id,numero) "
				+ ")");

		//reprint
		// tabla de la encabezado de venta
		db.execSQL("CREATE TABLE ventatiemposenc_reimpre  ("
				+ "    id  int(11) NOT NULL,"

				+ "    tiposorteo  int(11) NOT NULL,"
				+ "    cliente  varchar(200) NOT NULL DEFAULT 'Contado',"
				+ "    estado  varchar(1) NOT NULL DEFAULT 'G',"
				+ "    fechadesorteo  date NOT NULL,"
				+ "    tstamp  timestamp,"
				+ "    usuario  varchar(45) NOT NULL DEFAULT 'vendedor',"
				+ "    monto  int(11) NOT NULL,"
				+ "    pagada  varchar(20) default 'no',"
				+ "    condicion  varchar(20) default 'contado',"
				+ "   PRIMARY KEY ( id ) "
				+ "   FOREIGN KEY ( tiposorteo ) REFERENCES  tipossorteo( id ) "
				+ ")");

		// tabla de la venta detalle
		db.execSQL("CREATE TABLE ventatiemposdet_reimpre "
				+ "("
				+ "   id int(11) NOT NULL,"
				+ "   numero int(11) NOT NULL,"
				+ "   monto int(11) NOT NULL,"
				+ "   montoreven int(11) not null default 0,"
				+ "   PRIMARY KEY (id,numero) "
				+ ")");
		//reprint

		//pending suspend

		// tabla de la encabezado de venta
		db.execSQL("CREATE TABLE ventatiemposenc_Pend  ("
				+ "    id  int(11) NOT NULL,"

				+ "    tiposorteo  int(11) NOT NULL,"
				+ "    cliente  varchar(200) NOT NULL DEFAULT 'Contado',"
				+ "    estado  varchar(1) NOT NULL DEFAULT 'G',"
				+ "    fechadesorteo  date NOT NULL,"
				+ "    tstamp  timestamp,"
				+ "    usuario  varchar(45) NOT NULL DEFAULT 'vendedor',"
				+ "    monto  int(11) NOT NULL,"
				+ "    pagada  varchar(20) default 'no',"
				+ "    condicion  varchar(20) default 'contado',"
				+ "   PRIMARY KEY ( id ) "
				+ "   FOREIGN KEY ( tiposorteo ) REFERENCES  tipossorteo( id ) "
				+ ")");

		// tabla de la venta detalle
		db.execSQL("CREATE TABLE ventatiemposdet_Pend "
				+ "("
				+ "   id int(11) NOT NULL,"
				+ "   numero int(11) NOT NULL,"
				+ "   monto int(11) NOT NULL,"
				+ "   montoreven int(11) not null default 0,"
				+ "   PRIMARY KEY (id,numero) "
				+ ")");

		//pending suspend

		// tabla de la configuracion
		db.execSQL("CREATE TABLE configuracion ("
				+ "   id int(11) NOT NULL ,"
				+ "   descripcion varchar(100) NOT NULL,"
				+ "   parametros varchar(200) NOT NULL,"
				+ "   PRIMARY KEY (id) "
				+ ")" );

		// tabla de numeros restringidos
				db.execSQL("CREATE TABLE numsrestring ("
						+ "   sorteo int(11) NOT NULL ,"
						+ "   numero varchar(100) NOT NULL,"
						+ "   porcentaje int(11),"
						+ "   bloquear TEXT NOT NULL DEFAULT 'S',"
						+ "   montopermitido int(11),"
						+ "   hora_bloqueo varchar(10),"
						+ "   tstamp timestamp NULL DEFAULT CURRENT_TIMESTAMP,"
						+ "   PRIMARY KEY (sorteo,numero) "
						+ "   FOREIGN KEY ( sorteo ) REFERENCES  tipossorteo( id ) "
						+ ")" );

		//tabla de numeros ganadores
		db.execSQL("CREATE TABLE numeros_ganadores ("
						+ "   fecha  date NOT NULL,"
						+ "   sorteo  int(11) NOT NULL,"
						+ "   numero int(11) NOT NULL,"
						+ "   numerodos int(11),"
						+ "   numerotres int(11) "
						+ ")" );
		
		//tabla webservices
		db.execSQL("CREATE TABLE webservices ("
				+ "   id int(11) NOT NULL ,"
				+ "   descripcion varchar(100) NOT NULL,"
				+ "   PRIMARY KEY (id) "
				+ ")" );
				

		// Seeds webservices row 1; configuracion row 3 stores the same address separately, so
		// updating one leaves the other unchanged.
		db.execSQL("insert into webservices values(1,'https://www.sales-service.example')");

		//configuracion por defecto
		db.execSQL("insert into configuracion values(0,'consecutivo','1')");
		// Seed rows are read and updated by numeric id, and the ids run 0 to 12 and 14 to 42; id
		// 13 has no row, so queryValue on it throws.
		db.execSQL("insert into configuracion values(1,'impresora','IMPRETIEMPOS')");
		db.execSQL("insert into configuracion values(2,'tipo_impresora','58mm')");
		db.execSQL("insert into configuracion values(3,'webservices','https://www.sales-service.example')");
		db.execSQL("insert into configuracion values(4,'negocio','Tiempos SU NOMBRE')");
		db.execSQL("insert into configuracion values(5,'telefono','')");
		db.execSQL("insert into configuracion values(6,'unaodosfacturas','uno')");
		db.execSQL("insert into configuracion values(7,'sumarmontos','si')");
		db.execSQL("insert into configuracion values(8,'nuevalinea','nueva')");
		db.execSQL("insert into configuracion values(9,'encoding','GB18030')");
		db.execSQL("insert into configuracion values(10,'estilo','movil')");
		db.execSQL("insert into configuracion values(11,'fecha_ingreso','30/11/88')");
		db.execSQL("insert into configuracion values(12,'imagen_perfil','No Configurado')");
		// Numeric settings are stored as text in parametros; queryValue on id 15 returns the
		// String "60", which callers must parse.
		db.execSQL("insert into configuracion values(14,'tamanio_impre_letras','14')");
		db.execSQL("insert into configuracion values(15,'tamanio_impre_nums','60')");
		db.execSQL("insert into configuracion values(16,'comodin','0')");
		db.execSQL("insert into configuracion values(17,'usa_impre','no')");
		db.execSQL("insert into configuracion values(18,'msj_impre','Es responsabilidad del cliente  revisar que fecha,sorteo y nu   meros sean los correctos')");
		db.execSQL("insert into configuracion values(19,'usuarioftp','usuarioftp')");
		db.execSQL("insert into configuracion values(20,'passftp','passftp')");
		db.execSQL("insert into configuracion values(21,'urlftp','urlftp')");
		db.execSQL("insert into configuracion values(22,'redonventas','si')");
		db.execSQL("insert into configuracion values(23,'monto_banquero','75')");
		db.execSQL("insert into configuracion values(24,'agrupa_nums','si')");
		db.execSQL("insert into configuracion values(25,'nom_cliente','contado')");
		db.execSQL("insert into configuracion values(26,'vende_pri_nums','no')");
		db.execSQL("insert into configuracion values(27,'valida_grupo','no')");
		db.execSQL("insert into configuracion values(28,'imprimeqr','no')");
		db.execSQL("insert into configuracion values(29,'estado','activo')");
		db.execSQL("insert into configuracion values(30,'opcionesventa','si')");
		db.execSQL("insert into configuracion values(31,'mi_id','0000')");
		db.execSQL("insert into configuracion values(32,'mm_reven','no')");
		db.execSQL("insert into configuracion values(33,'valida_lic','no')");
		db.execSQL("insert into configuracion values(34,'en_linea','si')");
		db.execSQL("insert into configuracion values(35,'contrasenia','xxx')");
		db.execSQL("insert into configuracion values(36,'idclientenp','xxx')");
		db.execSQL("insert into configuracion values(37,'idusuarionp','xxx')");
		db.execSQL("insert into configuracion values(38,'idbancanp','xxx')");
		db.execSQL("insert into configuracion values(39,'idpuestonp','xxx')");
		db.execSQL("insert into configuracion values(40,'fecha_rest','xxx')");
				
		//sorteos por defecto
		db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,retornocuarto,retornobolaextra,estado_sorteo,hora_bloqueo,es_reventado) values(1,'Tica Dia',80,0,0,0,0,'A','23:59','S')");
		
		// Rows added here reach only freshly created databases: an existing version-1 file does
		// not rerun onCreate and onUpgrade is empty.
		db.execSQL("insert into configuracion values(41,'ords_nombre','apinumberpos')");
		db.execSQL("insert into configuracion values(42,'permite_offline','no')");

	}

	/**
	 * Called only when the constructor's version exceeds the stored one; with the version fixed at
	 * 1 it is not reached, and the empty body changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
