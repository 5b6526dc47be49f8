/*
 * Opens ID_QR with an id in its intent and checks three things: it writes the QR image under
 * Reportes, hands the image to a viewer through the app's content provider, and then finishes
 * itself.
 */
package com.lorradex.numberpos;

import android.content.Intent;

import start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ID_QRTest {

    @Test
    public void savesTheDeviceIdQrAndOpensIt() throws Exception {
        Start.freshFileProvider();
        ID_QR screen = Robolectric.buildActivity(ID_QR.class, new Intent().putExtra("id_qr", "123456789012345abc")).setup().get();
        assertTrue(new File(screen.getApplicationInfo().dataDir + "/Reportes/mi_id.png").length() > 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file at dataDir/Reportes is served under the reportes segment of the provider's
        // content address.
        assertEquals("content://com.lorradex.tiemposajonline/reportes/mi_id.png", view.getDataString());
        assertTrue(screen.isFinishing());
    }
}
