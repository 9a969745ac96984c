/*
 * Drives AlarmReceiver's static Register and Unregister against Robolectric's AlarmManager,
 * NotificationManager and the "Notification" shared preferences, checking the scheduled alarm and
 * its intent, the posted notification and the saved entry for each id. fire delivers an alarm's
 * broadcast by hand, a BOOT_COMPLETED broadcast checks rescheduling from saved entries, and
 * BleachNotification is checked directly for how it shifts a past trigger time.
 */
package com.prileto.tankwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** Local notifications, scheduled by the game and delivered by Android. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * One day in milliseconds, 86,400,000, which is the interval expected for repeating alarms.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Entries are keyed by the id as text: "<id>" holds 1 while enabled and -1 once disabled, with
     * "<id>content", "<id>triggerTime" and "<id>repeat" beside it.
     */
    private final SharedPreferences saved = app.getSharedPreferences("Notification", Context.MODE_PRIVATE);

    @Before
    public void startUnity() {
        // Each test starts with SchemeActivity created and running, as when the game is open; the
        // boot test clears UnityPlayer.currentActivity afterwards.
        Robolectric.buildActivity(SchemeActivity.class).setup();
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /** Sends the alarm's broadcast, as AlarmManager does when it is due. */
    private void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Idling the main looper delivers the broadcast to the receiver, so its notification and
        // saved state exist before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerSchedulesAndSaves() {
        // now is read before Register, so the trigger times are checked with a 1000 ms tolerance;
        // the delay is in seconds, so 60 gives now + 60000 ms.
        long now = System.currentTimeMillis();
        AlarmReceiver.Register(2, "daily", "Tank", "Come back", 60, true);
        AlarmReceiver.Register(3, "once", "Tank", "Ready", 90, false);
        ScheduledAlarm daily = scheduled().get(0), once = scheduled().get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, daily.getType());
        assertEquals(DAY, daily.getIntervalMs());
        assertEquals(now + 60000, daily.getTriggerAtMs(), 1000);
        assertEquals(0, once.getIntervalMs());
        assertEquals(now + 90000, once.getTriggerAtMs(), 1000);
        Intent sent = shadowOf(once.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("Ready", sent.getStringExtra("content"));
        assertEquals(1, saved.getInt("3", -1));
        assertEquals("Ready", saved.getString("3content", null));
        assertEquals(once.getTriggerAtMs(), saved.getLong("3triggerTime", 0));
        assertTrue(saved.getBoolean("2repeat", false));
    }

    @Test
    public void unregisterCancelsClearsAndDisables() throws Exception {
        // A delay of 0 makes the alarm due at once, so fire can post the notification before
        // Unregister removes it.
        AlarmReceiver.Register(4, "daily", "Tank", "Ready", 0, true);
        fire(scheduled().get(0));
        assertEquals(1, shadowOf(notifications).size());
        AlarmReceiver.Unregister(4);
        assertTrue(scheduled().isEmpty());
        assertNull(shadowOf(notifications).getNotification(4));
        // The default of 1 makes a missing key fail as well: Unregister has to write -1, not just
        // drop the entry.
        assertEquals(-1, saved.getInt("4", 1));
    }

    @Test
    public void dueAlarmPostsTheNotification() throws Exception {
        AlarmReceiver.Register(5, "once", "Tank", "Ready", 0, false);
        AlarmReceiver.Register(6, "daily", "Daily", "Gift", 0, true);
        fire(scheduled().get(0));
        fire(scheduled().get(1));
        // The notification is posted under the id given to Register, with its title, its content
        // and the app's icon.
        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("Tank", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SchemeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Gift", shadowOf(notifications).getNotification(6).extras.getString(Notification.EXTRA_TEXT));
        // The one-shot entry is spent; the daily one stays.
        assertEquals(-1, saved.getInt("5", 1));
        assertEquals(1, saved.getInt("6", -1));
    }

    @Test
    public void bootReschedulesEnabledEntriesWithoutUnity() {
        AlarmReceiver.Register(0, "once", "Tank", "Ready", 300, false);
        AlarmReceiver.Register(1, "off", "Tank", "Off", 300, false);
        AlarmReceiver.Register(10, "late", "Tank", "Late", 300, false);
        AlarmReceiver.Unregister(1);
        // Cancelling every alarm leaves the boot broadcast as the only source of the alarm counted
        // below.
        for (ScheduledAlarm alarm : scheduled())
            alarms.cancel(alarm.operation);
        // After a restart no Unity activity exists.
        UnityPlayer.currentActivity = null;
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Of ids 0, 1 and 10, only id 0 is expected back: 1 was disabled, and 10 is not
        // rescheduled though still enabled.
        assertEquals(1, scheduled().size());
        Intent sent = shadowOf(scheduled().get(0).operation).getSavedIntent();
        assertEquals(0, sent.getIntExtra("id", -1));
        assertEquals(saved.getLong("0triggerTime", 0), scheduled().get(0).getTriggerAtMs());
    }

    @Test
    public void repeatingTimeMovesToItsNextOccurrence() {
        long now = System.currentTimeMillis();
        long thirtyHoursAgo = now - 30 * 3600 * 1000L;
        // A past repeating time moves forward by whole days until it lies ahead: 30 hours ago plus
        // 2 days is now plus 18 hours. A future time, or a past one that does not repeat, stays as
        // given.
        assertEquals(thirtyHoursAgo + 2 * DAY, new AlarmReceiver.BleachNotification(0, "", "", "", thirtyHoursAgo, true).TriggerMillis);
        assertEquals(now + 5000, new AlarmReceiver.BleachNotification(0, "", "", "", now + 5000, true).TriggerMillis);
        assertEquals(thirtyHoursAgo, new AlarmReceiver.BleachNotification(0, "", "", "", thirtyHoursAgo, false).TriggerMillis);
    }
}
