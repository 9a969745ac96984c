/*
 * Creates a SchemeActivity as the host, gets the plug-in from MyPluginClass.GetIns, calls one
 * plug-in method per test and, through runStarted, runs the activity it asked Android to start
 * with that same intent. Results are read back from the lines UnityPlayer.UnitySendMessage logs,
 * via gameMessages, and from Robolectric shadows of the clipboard, toasts, Wi-Fi and started
 * activities. Resetting the static state before each test keeps the tests independent of their
 * order.
 */
package com.prileto.tankwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.prileto.tankwallet.Alipay.PayDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The game's calls on MyPluginClass, each activity it starts run as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class MyPluginClassTest {
    private Activity unity;
    private MyPluginClass plugin;

    /** What the game received through the Unity stand-in. */
    static List<String> gameMessages() {
        // Only lines with the message prefix count, so other lines logged under "Unity", such as
        // the Alipay amount or a failed photo save, are left out; each kept entry reads
        // "Object.Method: message".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith("UnitySendMessage "))
                messages.add(item.msg.substring("UnitySendMessage ".length()));
        return messages;
    }

    @Before
    public void attach() throws Exception {
        // Each test is a new game: the plug-in's statics start empty, as in a new process.
        Field ins = MyPluginClass.class.getDeclaredField("Ins");
        // Ins is private, so reflection sets it to null, and GetIns then has to build a new
        // instance.
        ins.setAccessible(true);
        ins.set(null, null);
        MyPluginClass.clipboard = null;
        // Created first, since getInsAttachesOneFragment expects the plug-in attached to this
        // activity.
        unity = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        plugin = MyPluginClass.GetIns("Main Camera");
        // Idling runs the pending main-thread work, so the fragment is attached before a test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T runStarted(Class<T> type) {
        // getNextStartedActivity consumes the request, so each call takes the next one in order;
        // the activity is built from that intent so its extras reach onCreate.
        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void getInsAttachesOneFragment() {
        // A second GetIns, even with another name, returns the first instance.
        assertSame(plugin, MyPluginClass.GetIns("Other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(plugin, unity.getFragmentManager().findFragmentByTag("MyPlugin"));
        assertSame(unity, plugin.getActivity());
    }

    @Test
    public void wxPaySendsTheRequestOrTheJsonError() {
        plugin.WX_Pay("{\"appid\":\"wx1\",\"mch_id\":\"m\",\"sign\":\"s\",\"prepay_id\":\"p\","
                + "\"nonce_str\":\"n\",\"timestamp\":\"1\"}");
        assertTrue(runStarted(PayActivity.class).isFinishing());
        plugin.WX_Pay("{\"appid\":\"wx1\"}");
        assertTrue(runStarted(PayActivity.class).isFinishing());
        // The valid order gives "WX Pay"; the one lacking mch_id gives the JSON parser's message,
        // and PayActivity finishes in both cases.
        assertEquals(List.of("Main Camera.PluginCallBack: WX Pay",
                "Main Camera.PluginCallBack: No value for mch_id"), gameMessages());
    }

    @Test
    public void alipayPaysThroughTheSdk() throws Exception {
        // The SDK refuses a call within 3 s of the last; the clock starts near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        plugin.Alipay_Pay(9.5f, "app_id=1&biz_content=order&sign=s");
        PayDemoActivity pay = runStarted(PayDemoActivity.class);
        // payV2 runs on its own thread, so the loop waits in real time, up to 60 s, and idles the
        // main looper every 50 ms to run the callback that runOnUiThread posted.
        for (long end = System.currentTimeMillis() + 60000; !pay.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pay.isFinishing());
        // Offline and with no Alipay app the payment ends unpaid: "4000".
        assertEquals(List.of("Main Camera.PluginCallBack: Hello Alipay", "Main Camera.PluginCallBack: 4000"),
                gameMessages());
    }

    private static void assertSavedPicture(String message) {
        File file = new File(message.substring("Main Camera.PluginCallBack: ".length()));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The path is the message with its prefix removed; a width of 4 shows the file holds the
        // 4×3 test picture.
        assertEquals(4, saved.getWidth());
    }

    @Test
    public void photoFromCameraOrGalleryIsSavedForTheGame() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        plugin.PhotoControl(0);
        PhotoClass camera = runStarted(PhotoClass.class);
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The camera's result carries the Bitmap itself in the "data" extra.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(camera.isFinishing());
        assertSavedPicture(gameMessages().get(0));

        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The gallery's result is only a content Uri, so the PNG bytes are registered for that
        // Uri, where openInputStream will read them.
        shadowOf(unity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        plugin.PhotoControl(1);
        PhotoClass gallery = runStarted(PhotoClass.class);
        request = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        shadowOf(gallery).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(gallery.isFinishing());
        assertSavedPicture(gameMessages().get(1));
    }

    @Test
    public void cancelledPhotoSendsNothing() {
        plugin.PhotoControl(1);
        PhotoClass gallery = runStarted(PhotoClass.class);
        // A cancelled result with null data still has to finish the activity and send nothing.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
        assertEquals(List.of(), gameMessages());
    }

    @Test
    public void clipboardKeepsTheCopiedAddress() throws Exception {
        // Nothing is on the clipboard yet, so the read gives null.
        assertNull(plugin.GetTextFormClipboard());
        // Text that another app copied is read before the plug-in has copied anything.
        ((ClipboardManager) unity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("other", "0xdef456"));
        assertEquals("0xdef456", plugin.GetTextFormClipboard());
        plugin.copyTextToClipboard("0xabc123");
        // Copying shows a toast with this fixed text.
        assertEquals("钱包地址复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0xabc123", plugin.GetTextFormClipboard());
    }

    @Test
    public void getMacTellsTheWifiAddress() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        // Connection info is set on the application context's WifiManager, the one GetMac reads.
        WifiManager wifi = (WifiManager) unity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        plugin.GetMac();
        assertTrue(runStarted(GetMac.class).isFinishing());
        assertEquals(List.of("Main Camera.PluginCallBack: aa:bb:cc:dd:ee:ff"), gameMessages());
    }
}
