/*
 * Uses MainActivityTest.open to get an activity that already has rows, gives the main looper more
 * time, then draws the decor view into a bitmap of the view's own size.
 */
package com.zentetec.docbao24h;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app on the proxy setting's server and writes its screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        View screen = MainActivityTest.open().getWindow().getDecorView();
        // Forty rounds of 100 ms virtual time plus a 50 ms real sleep, about 2 s of real time, let
        // other threads post their results before drawing.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ must already exist, or FileOutputStream throws.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }
}
