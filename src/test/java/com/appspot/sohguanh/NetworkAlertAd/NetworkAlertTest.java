/*
 * Tests the main settings screen, NetworkAlert, opened through the launch intent. Clicks on
 * checkboxes and buttons are checked against the values in NetworkAlertStore, the status text, the
 * service starts and stops they cause, and the dialogs they open. The service is run through
 * ServiceRun to confirm that its wifi lock and connectivity receiver follow the stored settings.
 * Other tests cover the ringtone picker result, the encrypted password file, the info and help
 * panels, and the options menu.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import static com.appspot.sohguanh.NetworkAlertAd.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkAlertTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return app().getString(id);
    }

    @Test
    public void mainScreenShowsStoredStatusAndKeepsUnsavedChecksOnRecreate() throws Exception {
        // Only notification is stored as on and monitor is not set, so the status reads stopped
        // and popup starts unchecked.
        store().putNotification(1);
        ActivityController<NetworkAlert> controller = launchApp();
        NetworkAlert activity = controller.get();
        assertEquals(string(R.string.monStopped), text(activity, R.id.txtMonStatus));
        assertTrue(((CheckBox) activity.findViewById(R.id.chkNotification)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.chkPopup)).isChecked());

        store().putMonitor(1);
        // Monitoring is set in the store directly, and popup is clicked but not saved.
        activity.findViewById(R.id.chkPopup).performClick();
        // After recreation the status is read again as started and the popup check is kept, but
        // the stored popup stays 0 because Save was not pressed.
        activity = controller.recreate().get();
        assertEquals(string(R.string.monStarted), text(activity, R.id.txtMonStatus));
        assertTrue(((CheckBox) activity.findViewById(R.id.chkPopup)).isChecked());
        assertEquals(0, store().getPopup());
    }

    @Test
    public void startAndStopMonitoring() throws Exception {
        store().putWifiLock(1);
        NetworkAlert activity = launchApp().get();
        // Start stores monitor 1, shows started, and starts the service with CUSTOM_ACTION.
        activity.findViewById(R.id.btnStartMon).performClick();
        assertEquals(1, store().getMonitor());
        assertEquals(string(R.string.monStarted), text(activity, R.id.txtMonStatus));
        Intent started = nextStartedService();
        assertEquals(NetworkAlertService.CUSTOM_ACTION, started.getAction());
        ServiceRun run = ServiceRun.start(started);
        // A stored wifi lock of 1 gives one held lock, and the service registers a receiver for
        // connectivity broadcasts.
        assertEquals(1, run.wifi().getActiveLockCount());
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(app()).hasReceiverForIntent(connectivity));

        activity.findViewById(R.id.btnStopMon).performClick();
        assertEquals(0, store().getMonitor());
        assertEquals(string(R.string.monStopped), text(activity, R.id.txtMonStatus));
        // Stop stores 0 and records a service stop; the running controller is destroyed by hand
        // below.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(NetworkAlertService.class.getName(), stopped.getComponent().getClassName());
        // Monitor is set back to 1 first, so reading 0 after destroy shows that the service's own
        // teardown writes it.
        store().putMonitor(1);
        run.controller.destroy();
        assertEquals(0, store().getMonitor());
        assertFalse(shadowOf(app()).hasReceiverForIntent(connectivity));
        // Destroy also unregisters the connectivity receiver and releases the wifi lock.
        assertEquals(0, run.wifi().getActiveLockCount());
    }

    @Test
    public void saveStoresSettingsAndServiceSetsWifiLock() throws Exception {
        NetworkAlert activity = launchApp().get();
        activity.findViewById(R.id.chkNotification).performClick();
        activity.findViewById(R.id.chkWifiLock).performClick();
        // From a fresh store, one click each turns notification and wifi lock on. Save stores 1, 0
        // and 1, shows saveSuccess and starts the service.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(1, store().getNotification());
        assertEquals(0, store().getPopup());
        assertEquals(1, store().getWifiLock());
        assertEquals(string(R.string.saveSuccess), latestDialogMessage());
        ServiceRun run = ServiceRun.start(nextStartedService());
        assertEquals(1, run.wifi().getActiveLockCount());

        activity.findViewById(R.id.chkWifiLock).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(0, store().getWifiLock());
        // The second Save starts the service again; handing that intent to the running service
        // makes it drop its lock, so the count is 0.
        run.command(nextStartedService());
        assertEquals(0, run.wifi().getActiveLockCount());
    }

    @Test
    public void ringtoneOpensPickerAndStoresPickedUri() throws Exception {
        NetworkAlert activity = launchApp().get();
        // Checking the box stores 1 at once and opens the system ringtone picker for a result.
        activity.findViewById(R.id.chkRingtone).performClick();
        assertEquals(1, store().getRingtone());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

        Uri uri = Uri.parse("content://media/internal/audio/media/7");
        Intent answer = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
        // A RESULT_OK answer with the picked URI makes the activity store that URI as a string.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        assertEquals(uri.toString(), store().getRingtoneUri());

        // Unchecking stores 0 and opens no picker.
        activity.findViewById(R.id.chkRingtone).performClick();
        assertEquals(0, store().getRingtone());
    }

    @Test
    public void passwordDialogStoresEncryptedPasswordOrShowsEmptyError() throws Exception {
        NetworkAlert activity = launchApp().get();
        activity.findViewById(R.id.chkPassword).performClick();
        // A non-empty answer stores check 1 and writes the encrypted password to the app's private
        // file; it decrypts back to the typed text.
        answerPasswordDialog("secret");
        assertEquals(1, store().getChkPassword());
        assertEquals("secret", new String(PasswordUtil.decrypt(NetworkAlertStore.getPassword(activity))));
        assertTrue(activity.getFileStreamPath(NetworkAlertStore.PASSWORD_FILENAME).exists());

        // Unchecking clears the setting without asking.
        activity.findViewById(R.id.chkPassword).performClick();
        assertEquals(0, store().getChkPassword());

        store().putChkPassword(1);
        // The store says 1 but the box is unchecked, so this click checks it and opens the dialog.
        // The empty answer then stores 0 and shows error_1.
        activity.findViewById(R.id.chkPassword).performClick();
        answerPasswordDialog("");
        assertEquals(0, store().getChkPassword());
        assertEquals(string(R.string.error_1), latestDialogMessage());
    }

    @Test
    public void infoAndHelpPanelsOpenInPlaceOfMainAndClose() throws Exception {
        NetworkAlert activity = launchApp().get();
        View main = activity.findViewById(R.id.llMain);
        // Each row lists the icon to click, the panel, its text view, and a string that the text
        // must contain.
        int[][] panels = {{R.id.imgInfo, R.id.llInfo, R.id.txtInfo, R.string.info_1},
                          {R.id.imgHelp, R.id.llHelp, R.id.txtHelp, R.string.help_1}};
        for (int[] p : panels) {
            View panel = activity.findViewById(p[1]);
            activity.findViewById(p[0]).performClick();
            assertEquals(View.GONE, main.getVisibility());
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertTrue(text(activity, p[2]).contains(string(p[3])));
            panel.findViewById(R.id.btnClose).performClick();
            assertEquals(View.VISIBLE, main.getVisibility());
            // Close makes the panel INVISIBLE, not GONE, and shows the main layout again.
            assertEquals(View.INVISIBLE, panel.getVisibility());
        }
    }

    @Test
    public void menuShowsAboutAndExitsAsTheExitButtonDoes() throws Exception {
        NetworkAlert activity = launchApp().get();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by the activity; item 0 is About and item 1 is Exit.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(string(R.string.aboutMsg), latestDialogMessage());
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(menu.getItem(1));
        assertTrue(activity.isFinishing());

        // A second launch checks that the Exit button also finishes the screen.
        NetworkAlert second = launchApp().get();
        second.findViewById(R.id.btnExit).performClick();
        assertTrue(second.isFinishing());
    }
}
