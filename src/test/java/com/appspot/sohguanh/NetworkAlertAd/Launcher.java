/*
 * Opens the app through its launch intent and prints the monitor status text. It then draws the
 * window into an ARGB bitmap twice, one second of looper time apart, and writes the second frame
 * as a PNG to target/screenshot.png.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import static com.appspot.sohguanh.NetworkAlertAd.AndroidHost.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as Android's launcher does and saves its window: mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Activity activity = launchApp().get();
        System.out.println(((TextView) activity.findViewById(R.id.txtMonStatus)).getText());
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from setup(); createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap)); // the first frame starts the slide-in animations
        // One second passes on the looper clock, so the second draw shows the views after the
        // animations have run for that long.
        runFor(1000);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
