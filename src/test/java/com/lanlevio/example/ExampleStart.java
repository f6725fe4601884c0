/*
 * Runs the example end to end as one Robolectric test that main can also launch through JUnitCore.
 * It starts a local SDK server, points the config endpoint and verify URL at it, builds the game
 * activity and polls until the platform records an event. It then taps the game's first button and
 * paints the game window with the newest dialog over it into a PNG. Nothing is asserted; the
 * printed event list is the report.
 */
package com.lanlevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevio.platfrom.core.YZXSDK;
import com.veldanix.server.SdkServer;
import com.veldanix.yx.model.config.AppConfig;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example's start (README): Robolectric hosts the example game Activity on the YZX stand-in,
 * against the SDK server stand-in; it waits for init, asks for login, prints what the platform saw
 * and writes a screenshot of the game with the login dialog over it to target/example-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {
    public static final String SCREENSHOT = "target/example-screen.png";

    /**
     * Prints each failure's trace, then exits with 0 only when every test passed, so a script can
     * check the run.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer("example-app-key");
        String url = server.start();
        AppConfig.getInstance().setEndpoint(url);
        YZXSDK.getInstance().setVerifyUrl(url + "ctoken");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so posted work
        // runs; with no event by then, the run simply carries on.
        for (int i = 0; i < 500 && YZXSDK.getInstance().events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("init result: " + YZXSDK.getInstance().events);
        // the game's first button is its login
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        // Idling runs whatever the click posted, so the login dialog exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("login dialog showing: " + (dialog != null && dialog.isShowing()));
        System.out.println("platform results: " + YZXSDK.getInstance().events);
        View screen = game.getWindow().getDecorView();
        // The decor view paints only the activity's window; the dialog has its own window, so it
        // is drawn onto the same canvas afterwards.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View dialogView = dialog.getWindow().getDecorView();
        // Shifts the canvas by half the size difference to centre the dialog; for example, a
        // 480x800 screen and a 400x300 dialog give an offset of (40, 250).
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + SCREENSHOT);
        server.stop();
    }
}
