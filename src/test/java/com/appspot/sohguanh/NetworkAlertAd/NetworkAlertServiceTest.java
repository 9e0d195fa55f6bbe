/*
 * Runs NetworkAlertService as the system would. Settings go into the store, the service starts
 * with its CUSTOM_ACTION intent, and connectivity broadcasts go through ServiceRun.broadcast, so
 * any start the receiver makes reaches the same service. The tests read the posted notification,
 * whose content intent carries the text in the display extra, and the scheduled alarm that opens
 * the alert. They also check that boot starts the service and that a stored setting makes it hold
 * a wifi lock.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import static com.appspot.sohguanh.NetworkAlertAd.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAlertServiceTest {

    /**
     * Monitor is on, and notification and popup are set to 1 for on or 0 for off before the start,
     * so the service sees them when it starts.
     */
    private static ServiceRun monitor(int notification, int popup) {
        store().putMonitor(1);
        store().putNotification(notification);
        store().putPopup(popup);
        return ServiceRun.start(new Intent(NetworkAlertService.CUSTOM_ACTION, null, app(), NetworkAlertService.class));
    }

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the service's TAG and id 0; the result is null when none
        // was posted.
        return shadowOf(manager).getNotification(NetworkAlertService.TAG, 0);
    }

    private static String display(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("display");
    }

    private static Intent noConnectivity() {
        // This is the broadcast Android sends when no network is left.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
    }

    private static Intent connected(String action, String extra, int type) {
        // A CONNECTED NetworkInfo of the given type, with subtype 0, marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Connectivity broadcasts use ConnectivityManager's EXTRA_NETWORK_INFO, and wifi
        // broadcasts use WifiManager's.
        return new Intent(action).putExtra(extra, info);
    }

    @Test
    public void lostConnectionPostsNotificationThatOpensTheAlert() throws Exception {
        ServiceRun run = monitor(1, 0);
        run.broadcast(noConnectivity());
        Notification notification = posted();
        assertEquals(R.layout.custom_notification_layout, notification.contentView.getLayoutId());
        assertEquals(app().getString(R.string.noConnection), display(notification));

        notification.contentIntent.send();
        // Sending the pending intent queues an activity start; launching it shows the alert with
        // the no-connection text.
        Activity alert = launch(shadowOf(app()).getNextStartedActivity()).get();
        assertEquals(app().getString(R.string.noConnection), ((TextView) alert.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void eachNetworkBroadcastIsReportedOnlyWhenMonitoredAndNotFailover() throws Exception {
        ServiceRun run = monitor(1, 0);
        String newConnection = app().getString(R.string.newConnection);
        run.broadcast(connected(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.EXTRA_NETWORK_INFO, ConnectivityManager.TYPE_MOBILE));
        assertTrue(display(posted()).startsWith(newConnection));
        // Only the start and the end of the text are checked: newConnection first, "connected"
        // last.
        assertTrue(display(posted()).endsWith("connected"));

        // The no-connection broadcast replaces the notification first, so the check below passes
        // only if the wifi broadcast posts a new one.
        run.broadcast(noConnectivity());
        run.broadcast(connected(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, ConnectivityManager.TYPE_WIFI));
        assertTrue(display(posted()).startsWith(newConnection));

        run.broadcast(noConnectivity());
        // A failover connection is not reported, so the notification keeps the no-connection text
        // from the broadcast before it.
        run.broadcast(connected(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.EXTRA_NETWORK_INFO, ConnectivityManager.TYPE_MOBILE)
                .putExtra(ConnectivityManager.EXTRA_IS_FAILOVER, true));
        assertEquals(app().getString(R.string.noConnection), display(posted()));

        store().putMonitor(0);
        // The new start command makes the service read the stored monitor value of 0; after that a
        // wifi connection posts nothing.
        run.command(new Intent(NetworkAlertService.CUSTOM_ACTION, null, app(), NetworkAlertService.class));
        run.broadcast(connected(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, ConnectivityManager.TYPE_WIFI));
        assertEquals(app().getString(R.string.noConnection), display(posted()));
    }

    @Test
    public void popupAlarmOpensAlertWithStoredRingtone() throws Exception {
        store().putRingtone(1);
        store().putRingtoneUri("content://media/internal/audio/media/7");
        // Ringtone on with a stored URI, notification off and popup on.
        ServiceRun run = monitor(0, 1);
        run.broadcast(noConnectivity());
        // With notification off nothing is posted; the popup comes through a scheduled alarm
        // instead.
        assertNull(posted());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // Firing the alarm sends its pending intent, which starts the alert with the text and the
        // stored ringtone URI as extras.
        alarms.fireAlarm(alarm);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(NetworkAlertReceiver.class.getName(), opened.getComponent().getClassName());
        assertEquals(app().getString(R.string.noConnection), opened.getStringExtra("display"));
        assertEquals("content://media/internal/audio/media/7", opened.getStringExtra("ringtone"));
    }

    @Test
    public void bootStartsServiceThatReadsStoredSettings() {
        store().putWifiLock(1);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the boot receiver run before the test looks for the service start.
        runFor(0);
        Intent started = nextStartedService();
        assertEquals(NetworkAlertService.CUSTOM_ACTION, started.getAction());
        ServiceRun run = ServiceRun.start(started);
        // The stored wifi-lock value of 1 gives one held lock once the service starts.
        assertEquals(1, run.wifi().getActiveLockCount());
    }
}
