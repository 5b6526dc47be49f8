/*
 * Drives the rdba screen through Robolectric by clicking entries of its option list and checking
 * the effects on disk, in the database, on a local FTP server and in toasts. Every test starts
 * from a freshly seeded SalesDatabase holding one sale row. AsyncTasks run inline, so each effect
 * is complete once pick returns. As the assertions show, options 1 to 4 are backup, restore, FTP
 * upload and opening Depurar.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import app.db.SalesDatabase;
import start.Start;

import com.lorradex.tiemposajonline.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import reports.PasswordCipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class rdbaTest {
    /**
     * A new empty folder per test serves as the FTP user's home, so a test sees only the files its
     * own upload produced.
     */
    @Rule
    public TemporaryFolder ftpHome = new TemporaryFolder();
    rdba activity;
    SalesDatabase db;
    /**
     * Robolectric's external storage root; backups are written here and restore copies are read
     * from here.
     */
    File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        // Drops the database singleton kept from earlier tests, so getInstance below opens a newly
        // seeded database.
        Start.freshDatabase();
        // Runs every AsyncTask body synchronously on the calling thread, so backups, restores and
        // uploads have finished when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(rdba.class).setup().get();
        db = SalesDatabase.getInstance(activity);
        // The one sale row that restore must bring back and that gives the backup some content.
        db.execute("insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto) values(1,1,'05-03-2024',500)");
    }

    /**
     * Clicks the list entry at position option, passing the same value as row id and no row view.
     */
    void pick(int option) {
        ((ListView) activity.findViewById(R.id.listview_opciones)).performItemClick(null, option, option);
        // Runs tasks posted to the main looper, such as toasts and dialogs, before any assertion
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void respaldarCopiesTheDatabaseToADatedFile() throws Exception {
        pick(1);
        // Exactly one file with this prefix must appear; the rest of its name varies, so only the
        // prefix is checked.
        File[] backups = root.listFiles((dir, name) -> name.startsWith("bkp_tiempos"));
        assertEquals(1, backups.length);
        // The backup must be byte-for-byte the live database file.
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("NumberPos").toPath()), Files.readAllBytes(backups[0].toPath()));
        assertEquals("Se Export\u00f3 la Base de Datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restaurarBringsBackTheSalesOfTheCopy() throws Exception {
        // The copy is taken before the delete below, so it still holds the seeded row; copying
        // afterwards would make the count check meaningless.
        Files.copy(activity.getDatabasePath("NumberPos").toPath(), new File(root, "respaldo_tiempos.sqlite").toPath());
        db.execute("delete from ventatiemposenc");
        pick(2);
        // Restore waits for confirmation in a dialog, and the positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", db.queryValue("select count(*) from ventatiemposenc"));
        // After use, the copy stays on storage under a prefixed name instead of its original one.
        assertTrue(new File(root, "ya usado-respaldo_tiempos.sqlite").exists());
        assertEquals("Respaldo Realizado Exitosamente", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts an FTP server on a free local port with one user who has write rights, then points
     * the app's settings at it. The password argument is only what the app stores, so any value
     * other than the user's own makes the login fail.
     */
    FtpServer ftpServer(String password) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the FTP
        // listener can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Publishes the chosen port under the property ftp.port.
        System.setProperty("ftp.port", String.valueOf(port));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("vendedor");
        user.setPassword("clave");
        user.setHomeDirectory(ftpHome.getRoot().getPath());
        // Write permission lets the upload create files in the home folder.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        db.execute("update configuracion set parametros='127.0.0.1' where descripcion='urlftp'");
        db.execute("update configuracion set parametros='vendedor' where descripcion='usuarioftp'");
        // The password is stored encrypted with PasswordCipher, the form the passftp setting
        // holds.
        Start.setting("passftp", new PasswordCipher().encrypt(password));
        return server;
    }

    @Test
    public void enviarBdUploadsADatedCopy() throws Exception {
        FtpServer server = ftpServer("clave");
        pick(3);
        // The upload ran inline during pick, so stopping the server here cuts nothing short.
        server.stop();
        assertEquals("conectado exitosamente al servidor", ShadowToast.getTextOfLatestToast());
        File[] sent = ftpHome.getRoot().listFiles();
        assertTrue(sent[0].getName().startsWith("bkp_tiempos Tiempos SU NOMBRE-"));
        // The uploaded file has the same length as the live database file, so the whole file was
        // sent.
        assertEquals(activity.getDatabasePath("NumberPos").length(), sent[0].length());
    }

    @Test
    public void enviarBdShowsTheRefusedLogin() throws Exception {
        FtpServer server = ftpServer("otra");
        pick(3);
        server.stop();
        // 530 is the FTP reply code for a refused login; the toast carries it after the fixed
        // prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: no se pudo conectar a ftp 530"));
        // Nothing may have been uploaded after the failed login.
        assertEquals(0, ftpHome.getRoot().list().length);
    }

    @Test
    public void eliminarDatosAntiguosOpensDepurar() {
        // Option 4 only starts Depurar; the assertion reads the intent Robolectric recorded.
        pick(4);
        assertEquals(Depurar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
