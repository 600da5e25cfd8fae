package com.jalbevex.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp-xhdpi")
public class Explore {
    void shot(MainActivity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        window.draw(canvas);
        int[] at = new int[2];
        activity.readingView.getLocationInWindow(at);
        canvas.save(); canvas.translate(at[0], at[1]);
        activity.readingView.drawThread.drawCards(canvas);
        canvas.restore();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((picture.getWidth() - top.getWidth()) / 2f, (picture.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    void idle(long ms) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    void tap(MainActivity a, int x, int y) {
        a.readingView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.readingView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }
    @Test
    public void explore() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        shot(a, "main");
        TableEditorPanel.SpriteContainer start = a.readingView.lastCard;
        tap(a, start.getX() + 5, start.getY() + 5);
        shot(a, "wait");
        idle(2500);
        shot(a, "table");
        System.out.println("board " + a.readingView.board + " deck " + a.readingView.animator);
    }
}
