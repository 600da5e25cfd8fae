/*
 * Base class for Robolectric tests. start or startAccepted runs MainActivity through its
 * lifecycle. The helpers then drive the app only through its outer surfaces: touch events sent to
 * the board view, clicks on views found by their text in the latest dialog, and results passed to
 * onActivityResult. Every step ends by idling the paused main looper for a set time, so that
 * posted work, delays and timers run before the test checks state. Private board fields are read
 * by reflection. Tests that reach closeApp call guardExit first, and the @After hook removes that
 * guard again.
 */
package com.jalbevex.tarot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevex.tarot.TableEditorPanel.SpriteContainer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts MainActivity, taps the board's sprites and the dialogs'
 * buttons, and hands picked files back through onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Driver {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @After
    public void stopExitGuard() {
        // Runs after each test, so a guard set by one test does not refuse exits in the next.
        System.setSecurityManager(null);
    }

    /** closeApp ends the process; in a test the exit is refused so the test can see the rest. */
    static void guardExit() {
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, so only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exception comes out of System.exit inside the app, so the test can catch it
                // and go on checking.
                throw new SecurityException("exit " + status);
            }
        });
    }

    MainActivity start() {
        // setup runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(50);
        return activity;
    }

    /** Starts, accepts the terms and, with lang 2, switches to English first. */
    MainActivity startAccepted(int lang) {
        // Written before start, so the byte is already in the files folder when the activity
        // launches.
        if (lang != 0) TarotUtils.writeByte((byte) lang, filesDir(), "lang.dat", 0);
        start();
        // dialog() returns the most recently shown dialog, which here is the first one shown at
        // launch; its positive button accepts.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        return activity;
    }

    static String filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    TarotBoardView board() {
        return activity.readingView;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    AlertDialog dialog() {
        idle(50);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void tap(SpriteContainer card) throws Exception {
        // A down and an up event 2 px inside the card's top-left corner make a tap. Both go
        // straight to the board's onTouchEvent, not through view dispatch.
        touch(MotionEvent.ACTION_DOWN, card.getX() + 2, card.getY() + 2);
        touch(MotionEvent.ACTION_UP, card.getX() + 2, card.getY() + 2);
    }

    void touch(int action, int x, int y) {
        board().onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(50);
    }

    /** Shuffles and waits out the ad dialog: the table is dealt. */
    void shuffle() throws Exception {
        tap(board().startButton);
        idle(2100);
    }

    /** The dealt cards still in the deck, the one on top first. */
    List<SpriteContainer> deck() throws Exception {
        List<SpriteContainer> list = new ArrayList<>();
        // Keeps the array's order and skips its empty entries.
        for (SpriteContainer c : (SpriteContainer[]) field(board().deck, "cards")) if (c != null) list.add(c);
        return list;
    }

    /** The slots of the set spread. */
    TarotBoardView.CardSlot[] slots() throws Exception {
        return (TarotBoardView.CardSlot[]) field(board().activeSpread, "slots");
    }

    /** Raises the top deck card and places it: it moves to the next free slot. */
    SpriteContainer place() throws Exception {
        SpriteContainer card = deck().get(0);
        tap(card);
        tap(card);
        // 3000 ms lets the card's move to its slot finish before the card is returned.
        idle(3000);
        return card;
    }

    /**
     * Walks depth first with each root before its children, so find and first return the earliest
     * match in that order.
     */
    static List<View> views(View root, List<View> out) {
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /** All the text a dialog shows, its title and message included. */
    static String text(Dialog d) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<>())) {
            // Only visible TextViews are counted, so hidden title or button views add no text.
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        }
        return sb.toString();
    }

    static View find(Dialog d, String label) {
        return find(d.getWindow().getDecorView(), label);
    }

    static View find(View root, String label) {
        for (View v : views(root, new ArrayList<>())) {
            // Matches the whole text exactly, case included.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        }
        return null;
    }

    /** The first view of that type in the latest dialog that shows something. */
    <T extends View> T first(Class<T> type) {
        for (View v : views(dialog().getWindow().getDecorView(), new ArrayList<>())) {
            // ImageViews without a drawable are skipped, so an empty image slot is not returned.
            if (type.isInstance(v) && (!(v instanceof ImageView) || ((ImageView) v).getDrawable() != null)) return type.cast(v);
        }
        return null;
    }

    /** Taps the view labelled so in the latest dialog and lets what it posts run. */
    void click(String label) {
        View v = find(dialog(), label);
        // The failure message lists the dialog's text, so a failing test shows which labels were
        // there.
        assertNotNull(label + " in " + text(dialog()), v);
        v.performClick();
        idle(50);
    }

    /** The n-th tappable image of the latest dialog. */
    ImageView image(int n) {
        for (View v : views(dialog().getWindow().getDecorView(), new ArrayList<>())) {
            // n counts down at each clickable ImageView, so image(0) is the first one and image(1)
            // the second.
            if (v instanceof ImageView && v.hasOnClickListeners() && n-- == 0) return (ImageView) v;
        }
        return null;
    }

    void press(int which) {
        dialog().getButton(which).performClick();
        idle(50);
    }

    /** Hands the activity the file picked in the picker it opened last, as the device would of that name and content, as the file picker would. */
    void pick(final String name, byte[] content) {
        Uri uri = Uri.parse("content://picker/" + name);
        // The cursor answers every column and row query with the name, so any display-name lookup
        // on this uri yields it.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return name;
            }

            @Override
            public void close() {
            }
        });
        // Makes opening this uri through the content resolver return the given bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // The request code is taken from the intent the activity started for a result, so the
        // result reaches the handler that is waiting for it.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent().setData(uri));
        idle(50);
    }
}
