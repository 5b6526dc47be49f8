/*
 * Tests the web-service addresses screen against a freshly seeded database. add opens the add
 * dialog, types an address, confirms it and idles the looper. One test checks that a saved address
 * gets the next id and shows in the list once the screen restarts itself. The other checks that
 * blank input is refused with a toast and that nothing is stored.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposajonline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.SalesDatabase;
import start.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    @Before
    public void seededDatabase() throws Exception {
        Start.freshDatabase();
    }

    /**
     * Returns the dialog so a caller can still inspect it after confirming; the idle runs whatever
     * the positive handler posted.
     */
    static AlertDialog add(WebServices screen, String address) {
        screen.findViewById(R.id.btn_agrega).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_desWS)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void addsAnAddressAndListsIt() {
        WebServices screen = Robolectric.buildActivity(WebServices.class).setup().get();
        add(screen, "http://127.0.0.1:8080");
        // The seed holds one address, so the new one is stored with id 2.
        assertEquals("http://127.0.0.1:8080", SalesDatabase.getInstance(screen).queryValue("select descripcion from webservices where id=2"));

        // After saving, the screen starts a new instance of itself; building from that intent
        // reproduces the reopened list.
        WebServices reopened = Robolectric.buildActivity(WebServices.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = reopened.findViewById(R.id.RV_webservices);
        // A layout is needed before getChildAt can return row views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("http://127.0.0.1:8080", ((TextView) list.getChildAt(1).findViewById(R.id.lbl_descripcion)).getText().toString());
    }

    @Test
    public void refusesABlankAddress() {
        WebServices screen = Robolectric.buildActivity(WebServices.class).setup().get();
        // A string of only spaces counts as blank. The count stays at 1, the seeded row.
        add(screen, "   ");
        assertEquals("La Dirección NO Puede Estar en Blanco", ShadowToast.getTextOfLatestToast());
        assertEquals("1", SalesDatabase.getInstance(screen).queryValue("select count(*) from webservices"));
    }
}
