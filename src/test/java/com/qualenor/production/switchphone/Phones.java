package com.qualenor.production.switchphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.client.android.Intents;
import com.qualenor.production.switchphone.activities.RecieverActivity;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.activities.updateactivities.QRReader;
import com.qualenor.production.switchphone.datatransfer.FileReceiver;
import com.qualenor.production.switchphone.stubs.LoopbackNsdManager;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Two phones in one test: their content providers, and the receiver, sender and selection screens
 * once connected on loopback. The test stands in for the camera's scan and the Wi-Fi join.
 */
public class Phones {
    public final FakeProvider media = FakeProvider.register("media");
    public final FakeProvider contacts = FakeProvider.register("com.android.contacts");
    public final FakeProvider calendar = FakeProvider.register("com.android.calendar");
    public final Context context = RuntimeEnvironment.getApplication();
    public final List<ActivityController<?>> screens = new ArrayList<>();
    public ActivityController<RecieverActivity> receiver;
    public ActivityController<QRReader> qrReader;
    public ActivityController<SelectionActivity> selection;

    public Phones() {
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /**
     * Runs the main looper until the value is there (not null, not false), for up to 30 s.
     */
    public static <T> T waitFor(String what, Supplier<T> value) {
        long end = System.currentTimeMillis() + 30_000;
        T result;
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    public static Intent nextStarted(Activity activity) {
        return waitFor("a screen started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).getNextStartedActivity());
    }

    public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller;
    }

    public static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * The receiver shows its QR code; the sender scans it, joins the hotspot, registers the
     * service and, after the handshake, opens the selection screen, whose MessageSender the
     * receiver then joins. Returns the QR code's content.
     */
    public String connect() throws Exception {
        receiver = open(RecieverActivity.class, null);
        ImageView qrCode = receiver.get().findViewById(R.id.qr_code);
        waitFor("the QR code", () -> qrCode.getDrawable());
        String qr = decodeQr(qrCode);

        qrReader = open(QRReader.class, null);
        Intent scan = shadowOf(qrReader.get()).getNextStartedActivityForResult().intent;
        shadowOf(qrReader.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        waitFor("the Wi-Fi network request", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !shadowOf(connectivity).getNetworkCallbacks().isEmpty();
        });
        WifiManager wifi = context.getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(qr.split(",")[0].getBytes()).setNetworkId(1).build());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ReflectionHelpers.callConstructor(Network.class, ReflectionHelpers.ClassParameter.from(int.class, 1)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the service is registered 1.5 s after the join
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        selection = open(SelectionActivity.class, nextStarted(qrReader.get()));
        waitFor("the receiver on the message link", () -> MessageSender.getInstance().getRecieverName());
        return qr;
    }

    /**
     * Ends every screen and what they leave open, since sockets, singletons and statics outlive a
     * test.
     */
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        MessageSender.getInstance().close();
        ReflectionHelpers.setStaticField(FileReceiver.class, "instance", null);
        LoopbackNsdManager.reset();
    }
}
