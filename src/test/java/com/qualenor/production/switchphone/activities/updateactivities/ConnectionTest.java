package com.qualenor.production.switchphone.activities.updateactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.utils.CommonVars;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final Phones phones = new Phones();

    @After
    public void close() {
        phones.close();
    }

    @Test
    public void theScannedQrCodeConnectsTheSenderToTheReceiver() throws Exception {
        String qr = phones.connect();
        String[] hotspot = qr.split(",");
        assertEquals(3, hotspot.length);
        assertTrue(hotspot[0].startsWith("AndroidShare_"));
        assertTrue(hotspot[1].length() >= 8);
        assertTrue(phones.selection.get() instanceof SelectionActivity);
        assertEquals(CommonVars.deviceName, MessageSender.getInstance().getRecieverName());
    }

    private String enterManually(QRReader reader, String ssid, String password) {
        reader.findViewById(R.id.enter_manually).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ssid_text)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.pass_text)).setText(password);
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void manualEntryRefusesAnEmptySsidOrPasswordAndShortPasswords() throws Exception {
        QRReader reader = phones.open(QRReader.class, null).get();
        View progress = reader.findViewById(R.id.connecting_wifi_progress);
        assertEquals("1 Can't connect with empty ssid or password", enterManually(reader, "", "longenough"));
        assertEquals("2 Can't connect with empty ssid or password", enterManually(reader, "Home", ""));
        assertEquals("2 Can't connect with empty ssid or password", enterManually(reader, "Home", "short"));
        assertEquals(View.GONE, progress.getVisibility());

        assertEquals("0 null", enterManually(reader, "Home", "longenough"));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
