/*
 * Checks the start of the app: the terms dialog and agreed.dat, the main screen's texts and deck
 * toggle in cdck.dat, back with and without a table, pause and resume of the draw thread, and the
 * permission notices and their request codes. Each test calls start() or startAccepted first; the
 * board exists only once the terms are accepted.
 */
package com.jalbevex.tarot;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen, back, pause and the permission notice. */
public class StartTest extends Driver {

    @Test
    public void termsAcceptedOnceThenSkipped() {
        start();
        assertTrue(text(dialog()).contains("이용약관"));
        // The board is built only after the terms are accepted, so it is still null here.
        assertNull(board());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting writes agreed.dat, and a later start that finds it skips the terms.
        assertTrue(TarotUtils.fileExists(filesDir() + "agreed.dat"));
        assertNotNull(board());

        start();
        assertNotNull("the next start goes straight to the main screen", board());
    }

    @Test
    public void termsDeclinedClosesTheApp() {
        guardExit();
        start();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Declining finishes the activity and writes nothing, so the terms come back on the next
        // start.
        assertFalse(TarotUtils.fileExists(filesDir() + "agreed.dat"));
    }

    @Test
    public void mainScreenShowsTitleButtonAndDeckToggle() throws Exception {
        startAccepted(0);
        assertEquals("타로 카드", board().backgroundCard.textLines.getLine(0));
        assertEquals("ver1.11", board().backgroundCard.textLines.getLine(1));
        assertEquals("카드 섞기", board().startButton.textLines.getText());
        // The expected centre is half the screen height plus 27 percent of the view height, the
        // percentage taken through percentOf.
        assertEquals("the start button's centre lies 27% below the screen's", AppContext.getInstance().screenHeight / 2 + board().percentOf(board().viewHeight, 27),
                board().startButton.getY() + board().startButton.getHeight() / 2);
        assertEquals("전체 카드(78장)", board().deckCard.textLines.getText());
        // Tapping the deck card toggles between the full and the major deck, and the choice is
        // written as byte 1 to cdck.dat.
        tap(board().deckCard);
        assertEquals("메이저 카드(22장)", board().deckCard.textLines.getText());
        assertEquals(1, TarotUtils.readByte(filesDir() + "cdck.dat", 0));

        start();
        assertEquals("the deck choice is kept", "메이저 카드(22장)", board().deckCard.textLines.getText());
    }

    @Test
    public void mainScreenInEnglish() {
        startAccepted(2);
        assertEquals("Tarot Cards", board().backgroundCard.textLines.getLine(0));
        assertEquals("Shuffle cards", board().startButton.textLines.getText());
        assertEquals("All Card(78)", board().deckCard.textLines.getText());
    }

    @Test
    public void backWithoutTableAsksToQuit() {
        guardExit();
        startAccepted(2);
        activity.onBackPressed();
        assertTrue(text(dialog()).contains("Are you sure you want to quit the app?"));
        // The quit dialog pauses the board, and cancelling it resumes it.
        assertTrue(board().paused);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse("cancel resumes", board().paused);

        activity.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming quit finishes the activity and drops readingView.
        assertNull(activity.readingView);
    }

    @Test
    public void backWithTableOpensMainMenu() throws Exception {
        startAccepted(0);
        shuffle();
        activity.onBackPressed();
        assertTrue(text(dialog()).contains("테이블 닫기"));
        // find gives null when no view carries the text: the save entry shows only in
        // spread-creating mode.
        assertNull("saving is only for spread-creating mode", find(dialog(), "* 현재 스프레드 저장"));
    }

    @Test
    public void pauseStopsAndResumeStartsRendering() throws Exception {
        startAccepted(0);
        controller.pause();
        // Pause drops the draw thread and clears running; resume makes a new thread and sets
        // running again.
        assertNull(board().drawThread);
        assertFalse(board().running);
        controller.resume();
        assertNotNull(board().drawThread);
        assertTrue(board().running);

        // surfaceDestroyed is called from another thread while the draw thread runs, and it must
        // return within 2 seconds.
        board().drawThread.start();
        Thread surfaceGone = new Thread(() -> board().surfaceDestroyed(null));
        surfaceGone.start();
        surfaceGone.join(2000);
        assertFalse("a destroyed surface ends the drawing", surfaceGone.isAlive());
        // After that, a pause and resume cycle must still leave the board running.
        controller.pause();
        controller.resume();
        assertTrue(board().running);
    }

    @Test
    public void permissionNotices() {
        start();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A notice comes before the system request, and its positive button asks for exactly the
        // permissions passed in.
        activity.requestStoragePermissions(perms);
        assertTrue(text(dialog()).contains("접근 권한 고지서"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(perms[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A grant under request code 1 goes on to build the main screen.
        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull("request code 1 builds the main screen", board());

        // A denial under request code 3 offers a dialog whose positive button opens the app's
        // detail settings.
        activity.onRequestPermissionsResult(3, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(text(dialog()).contains("권한 설정"));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
