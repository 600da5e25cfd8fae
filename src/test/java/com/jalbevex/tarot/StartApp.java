/*
 * Renders the starting screen instead of asserting anything. It builds MainActivity under
 * Robolectric on a fixed 360x780 dp xhdpi screen with native graphics, runs the main looper, and
 * draws the window into a bitmap. The board's cards are drawn by handing drawThread.drawCards a
 * canvas moved to the view's place in the window. If a dialog is showing, the screen is dimmed and
 * the dialog is drawn centred on top. The picture is saved as a PNG at target/start.png, so a
 * target folder must exist in the working directory or the FileOutputStream throws.
 */
package com.jalbevex.tarot;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts MainActivity as a device would and saves a picture of the screen, with
 * the open dialog drawn over the window, to target/start.png. The board's SurfaceView gets no
 * surface here, so its draw thread code is handed a canvas over the picture instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the posted work first lays out the window and opens the first dialog; a window
        // still 0 wide would make createBitmap throw.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        window.draw(canvas);
        // readingView can be null, for example while only the terms are showing, and drawThread is
        // null while the board is paused.
        if (activity.readingView != null && activity.readingView.drawThread != null) {
            int[] at = new int[2];
            activity.readingView.getLocationInWindow(at);
            // save and restore keep this shift from carrying into the dialog's drawing below.
            canvas.save();
            canvas.translate(at[0], at[1]);
            activity.readingView.drawThread.drawCards(canvas);
            canvas.restore();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // A half-transparent black wash over the whole picture dims the screen behind the
            // dialog.
            canvas.drawColor(0x99000000);
            // The dialog is centred: a 720 px wide picture and a 600 px wide dialog give a shift
            // of 60 px.
            canvas.translate((picture.getWidth() - top.getWidth()) / 2f, (picture.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
