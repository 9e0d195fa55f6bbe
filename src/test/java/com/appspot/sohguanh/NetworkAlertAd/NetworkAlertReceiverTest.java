/*
 * Starts the alert screen, NetworkAlertReceiver, with explicit intents that carry the display text
 * and ringtone extras. The tests check the shown message and time, the ringtone looping until
 * Close, and the stored-password gate on closing. A shared helper checks that the ad banners swap
 * on a timer on both this screen and the main NetworkAlert screen.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import static com.appspot.sohguanh.NetworkAlertAd.AndroidHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NetworkAlertReceiverTest {
    /**
     * The test only needs this URI to match the one registered with ShadowMediaPlayer.
     */
    private static final String RINGTONE = "content://media/internal/audio/media/7";

    private static Intent alert(String ringtone) {
        return new Intent(app(), NetworkAlertReceiver.class).putExtra("display", "No network").putExtra("ringtone", ringtone);
    }

    @Test
    public void alertShowsMessageAndTimeAndLoopsRingtoneUntilClosed() throws Exception {
        // Registers media info for the URI (duration 1000 ms, preparation delay 0) so the player
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The one-element array lets the lambda pass out the player that the activity creates.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Activity activity = launch(alert(RINGTONE)).get();
        assertEquals("No network", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());
        // The time must look like 09:05 PM, a 12-hour clock with two digits each side.
        assertTrue(((TextView) activity.findViewById(R.id.txtTime)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

        // 2500 ms is more than twice the 1000 ms length, so a true isPlaying shows that the
        // ringtone loops rather than stopping after one pass.
        runFor(2500);
        assertTrue(player[0].isPlaying());
        activity.findViewById(R.id.btnClose).performClick();
        assertFalse(player[0].isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAsksForStoredPassword() throws Exception {
        store().putChkPassword(1);
        NetworkAlertStore.putPassword(app(), PasswordUtil.encrypt("secret".getBytes()));
        Activity activity = launch(alert(null)).get();
        // The answers are tried in turn: empty gives error_1 and wrong gives error_2, and both
        // keep the alert open; only the third one closes it.
        String[] typed = {"", "wrong", "secret"};
        int[] errors = {R.string.error_1, R.string.error_2};
        for (int i = 0; i < typed.length; i++) {
            activity.findViewById(R.id.btnClose).performClick();
            answerPasswordDialog(typed[i]);
            if (i < errors.length) {
                assertEquals(app().getString(errors[i]), latestDialogMessage());
                assertFalse(activity.isFinishing());
            }
        }
        assertTrue(activity.isFinishing());
    }

    /** Top and bottom hold a layout banner and an added one; each pair swaps every period until the activity ends. */
    private static void assertBannersSwap(ActivityController<? extends Activity> controller, long period) {
        Activity activity = controller.get();
        // Indexes 0 and 1 are the top pair and 2 and 3 the bottom pair; the added banner is child
        // 1 of each container.
        View[] banners = {activity.findViewById(R.id.adView), ((ViewGroup) activity.findViewById(R.id.rlTop)).getChildAt(1),
                          activity.findViewById(R.id.adView2), ((ViewGroup) activity.findViewById(R.id.rlBottom)).getChildAt(1)};
        for (int swaps = 0; swaps < 3; swaps++) {
            for (int i = 0; i < banners.length; i++) {
                // A banner is visible when i + swaps is even. At swaps 0, adView and adView2 show
                // and the added ones are gone; each period flips this.
                assertEquals((i + swaps) % 2 == 0 ? View.VISIBLE : View.GONE, banners[i].getVisibility());
            }
            runFor(period);
        }
        // After three periods adView is gone. One more period would show it again if the timer
        // survived destroy.
        controller.pause().stop().destroy();
        runFor(period);
        assertEquals(View.GONE, banners[0].getVisibility());
    }

    @Test
    public void bannersSwapOnTheirTimerOnBothScreensAndInterstitialIsRequested() throws Exception {
        // loadAdCnt is static, so it is reset here; exactly one interstitial request is expected
        // from the main screen.
        NetworkAlert.loadAdCnt = 0;
        assertBannersSwap(launchApp(), 15000);
        assertEquals(1, NetworkAlert.loadAdCnt);
        // The alert screen swaps every 10 s, the main screen every 15 s.
        assertBannersSwap(launch(alert(null)), 10000);
    }
}
