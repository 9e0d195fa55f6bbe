/*
 * Acts as the Android system around the app for Robolectric tests. app() and store() reach the
 * test application and its preferences file. launch and launchApp build an activity from an intent
 * and start it fully. runFor advances the main looper's clock so that posted tasks and timers
 * fire. ServiceRun keeps one service controller and hands it each later start intent with a rising
 * start id; broadcast() passes on any service start that a receiver makes. The dialog helpers read
 * and answer the latest AlertDialog.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

/** Does in tests what Android itself does for the app: starting what an intent names, running the clock. */
class AndroidHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static NetworkAlertStore store() {
        // Each call builds a new store over the private preferences file named
        // NetworkAlertStore.TAG, so nothing is cached here between calls.
        return new NetworkAlertStore(app().getSharedPreferences(NetworkAlertStore.TAG, Context.MODE_PRIVATE));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so the intent must be explicit. The
        // cast is unchecked, so a wrong T fails only where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and makes the activity visible, so views are laid out
        // before tests touch them.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ActivityController<NetworkAlert> launchApp() throws ClassNotFoundException {
        // Goes through the package manager's launch intent, as the home screen would, rather than
        // naming NetworkAlert directly.
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    static Intent nextStartedService() {
        // Each call removes one queued startService intent; it gives null once none are left.
        return shadowOf(app()).getNextStartedService();
    }

    static void runFor(long millis) {
        // runFor(0) runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static CharSequence latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** Types into the latest password dialog and presses its OK button. */
    static void answerPasswordDialog(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted, such as a follow-up error dialog, before the caller
        // checks.
        runFor(0);
    }

    /** The one running service, handed each intent that the app starts it with. */
    static class ServiceRun {
        final ServiceController<NetworkAlertService> controller;
        /**
         * Numbering starts at 1 and rises by one for each command.
         */
        private int startId = 1;

        private ServiceRun(Intent intent) {
            controller = Robolectric.buildService(NetworkAlertService.class, intent).create().startCommand(0, startId);
        }

        static ServiceRun start(Intent intent) {
            // Fails at once if the intent is for some component other than NetworkAlertService.
            if (!NetworkAlertService.class.getName().equals(intent.getComponent().getClassName())) {
                throw new AssertionError("not an intent for the service: " + intent);
            }
            return new ServiceRun(intent);
        }

        void command(Intent intent) {
            // withIntent swaps in the new intent, which is then delivered with start id 2, 3, and
            // so on.
            controller.withIntent(intent).startCommand(0, ++startId);
        }

        /** Sends a system broadcast and hands the service the intent its receiver starts, if any. */
        void broadcast(Intent intent) {
            app().sendBroadcast(intent);
            runFor(0);
            Intent next = nextStartedService();
            // A broadcast that starts no service leaves nothing to pass on.
            if (next != null) command(next);
        }

        ShadowWifiManager wifi() {
            return shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE));
        }
    }
}
