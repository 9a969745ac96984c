/*
 * Runs the whole game flow in one test: a sign-in link creates SchemeActivity as the host, then
 * the plug-in copies to the clipboard, pays by WeChat and Alipay, takes a camera photo and reads
 * the MAC, with runStarted running each activity it starts. Last it registers notifications, fires
 * the one alarm still scheduled, and prints everything logged under "Unity" and every posted
 * notification.
 */
package com.prileto.tankwallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/**
 * The start: does the game's part on Robolectric's Android, as no Unity runs here, and prints what
 * the game receives and each notification posted. It asserts nothing.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity unity;

    /** Runs the activity that the plug-in last asked for, as Android would. */
    private Activity runStarted() throws Exception {
        // The class is resolved from the intent's component name, so one helper serves every
        // activity the plug-in starts.
        Intent started = shadowOf(unity).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void run() throws Exception {
        Uri link = Uri.parse("tankwallet://login?accessToken=token-8f3a&openId=open-51c2");
        unity = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();

        MyPluginClass plugin = MyPluginClass.GetIns("Main Camera");
        // Idling runs pending main-thread work before the first plug-in call.
        shadowOf(Looper.getMainLooper()).idle();
        plugin.copyTextToClipboard("0x52908400098527886E0F7030069857D2E4169EE7");
        System.out.println("clipboard: " + plugin.GetTextFormClipboard());

        plugin.WX_Pay("{\"appid\":\"wx8888888888888888\",\"mch_id\":\"1900000109\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\","
                + "\"prepay_id\":\"wx201410272009395522657a690389285100\",\"nonce_str\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\"}");
        runStarted();

        // The clock is advanced so the SDK does not see this payment as coming too soon after a
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        plugin.Alipay_Pay(6.0f, "app_id=2021000000000000&biz_content=%7B%22total_amount%22%3A%226.00%22%7D&sign=abc");
        Activity alipay = runStarted();
        // Waits up to 1200 × 50 ms = 60 s for the payment thread, idling the main looper so its
        // callback can finish the activity.
        for (int i = 0; i < 1200 && !alipay.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        plugin.PhotoControl(0);
        Activity photo = runStarted();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The camera result carries a 64×48 Bitmap in "data", which PhotoClass saves and reports
        // to the game.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("3c:5a:b4:01:02:03");
        // Set on the application context's WifiManager, which GetMac reads.
        shadowOf((WifiManager) unity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        plugin.GetMac();
        runStarted();

        AlarmReceiver.Register(1, "daily", "Tank Wallet", "Your daily reward is waiting", 3600, true);
        AlarmReceiver.Register(2, "transfer", "Tank Wallet", "Your transfer is confirmed", 5, false);
        // With id 1 unregistered, the next alarm is the transfer's, due 5 s after it was
        // registered.
        AlarmReceiver.Unregister(1);
        // The transfer's alarm is due: Android sends its broadcast.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) unity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling delivers the broadcast, so its notification is posted before the printing below.
        shadowOf(Looper.getMainLooper()).idle();

        // This prints every line under the tag, the game's messages and other log lines alike.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity log: " + item.msg);
        NotificationManager notifications = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
    }
}
