/*
 * Runs the app by hand against a BackendServer started once for the class. startServer must run
 * before any activity is built, because it publishes the server's base URL in the
 * "asking.base_url" system property. run swipes WelActivity to its last page, waits, starts
 * MainActivity from the Intent that WelActivity launched, and lets it load. It then prints the
 * visible texts and saves a PNG of the screen. idle sleeps a tenth of each period in real time and
 * advances the main looper by the full period, so replies arriving on other threads get real time
 * to land.
 */
package com.telrazo.asking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.asking.activity.MainActivity;
import com.telrazo.asking.activity.WelActivity;
import com.telrazo.asking.server.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the backend stand-in on a local port (-Dport, 0 = any free one) and
 * launches the app in its host, Robolectric, from WelActivity through to MainActivity. It prints
 * the texts on screen and writes a screenshot to target/home.png. Not a test: surefire runs it
 * only when named (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // Integer.getInteger yields 0 when the property is unset or not a number.
        server = BackendServer.start(Integer.getInteger("port", 0));
        System.setProperty("asking.base_url", server.baseUrl());
        System.out.println("Backend stand-in: " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws IOException {
        WelActivity wel = Robolectric.buildActivity(WelActivity.class).setup().get();
        ((ViewPager) wel.findViewById(R.id.wel_viewpager)).setCurrentItem(2);
        idle(2000);
        // MainActivity is built from the Intent that WelActivity started, so it gets the same
        // extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(wel).getNextStartedActivity()).setup().get();
        // Thirty steps give 3 s of looper time and 300 ms of real time for the home lists to load.
        for (int i = 0; i < 30; i++) {
            idle(100);
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("On screen:");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, which follows from the configured
        // 360×640 dp screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the write fails if target/ does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void idle(long millis) {
        try {
            // For example, idle(2000) sleeps 200 ms of real time.
            Thread.sleep(millis / 10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs the main looper's tasks that fall due within the full period.
        shadowOf(main()).idleFor(Duration.ofMillis(millis));
    }

    private static android.os.Looper main() {
        return android.os.Looper.getMainLooper();
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
