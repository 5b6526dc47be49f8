/*
 * Exercises the resta screen for the draw passed as the extra sorteo, where list position n shows
 * number n and its restriction. Context menu options are fed in directly as a menu item carrying
 * the option id and the clicked position. Any amount is typed into the dialog that follows. The
 * options menu is checked for bulk blocking and deleting and for opening the two bulk screens.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class restaTest {
    /**
     * The database singleton outlives single tests, so setUp clears numsrestring itself.
     */
    SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
    resta screen;

    @Before
    public void setUp() {
        // Turns off Android's CloseGuard reporting for resources left open during these runs.
        dalvik.system.CloseGuard.setEnabled(false);
        db.execute("delete from numsrestring");
        screen = Robolectric.buildActivity(resta.class, new Intent().putExtra("sorteo", "1-Tica Dia")).setup().get();
    }

    Object item(int n) {
        return ((ListView) screen.findViewById(R.id.listv_restring)).getItemAtPosition(n);
    }

    /**
     * Position n is passed both as position and as id. When valor is null, no dialog is expected
     * and nothing is typed.
     */
    void ctx(int n, int opcion, String valor) {
        screen.onContextItemSelected(new RoboMenuItem(opcion) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, n, n);
            }
        });
        if (valor != null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(valor);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void contextMenuChangesRestrictions() {
        // As the assertions show, option 0 sets an amount, option 1 a percentage, option 2 blocks
        // and option 3 removes the restriction.
        ctx(25, 0, "500");
        ctx(7, 1, "20");
        assertEquals("25-monto:500(Bloqueado)", item(25));
        assertEquals("7-porcentaje:20(Bloqueado)", item(7));
        // Unblocks every row directly in the table, so the next step shows whether the list is
        // reloaded from it.
        db.execute("update numsrestring set bloquear='N'");
        ctx(25, 2, null);
        assertEquals("S", db.queryValue("select bloquear from numsrestring where numero='25'"));
        assertEquals("7-porcentaje:20", item(7));
        ctx(25, 3, null);
        assertEquals("25", item(25));
        // Only number 7's row remains after removing 25.
        assertEquals("1", db.queryValue("select count(*) from numsrestring"));
    }

    @Test
    public void optionsMenu() {
        ctx(3, 0, "100");
        db.execute("update numsrestring set bloquear='N'");
        // Blocking all must reach the row saved above despite the manual unblock.
        shadowOf(screen).clickMenuItem(R.id.R_bloquear_todos);
        assertEquals("3-monto:100(Bloqueado)", item(3));
        shadowOf(screen).clickMenuItem(R.id.R_eliminar_todos);
        assertEquals("3", item(3));
        shadowOf(screen).clickMenuItem(R.id.R_procentaje_masivo);
        // getNextStartedActivity returns intents in start order and removes them, so each check
        // reads the intent of its own click.
        assertEquals(restringidos_masivo_porcent.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.R_monto_masivo);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(restringidos_masivo_monto.class.getName(), intent.getComponent().getClassName());
        // The bulk amount screen receives the same draw extra this screen got.
        assertEquals("1-Tica Dia", intent.getStringExtra("sorteo"));
    }
}
