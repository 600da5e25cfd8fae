/*
 * Drives spreads from the menu and checks them against the board and the USP/ folder. It covers
 * applying each built-in spread, refusing while cards lie on the table, and saving a user spread
 * as a .usp file. It also covers applying and deleting that spread, and backing USP/ up into a zip
 * and restoring it. saveSpread and restore are the shared steps: saveSpread lays two cards in
 * creating mode and saves them under a name, and restore feeds a chosen file to the restore picker
 * and returns the answer shown. spreadId is 1 to 6 for the built-ins in list order, 7 for a user
 * spread and 0 for none.
 */
package com.jalbevex.tarot;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalbevex.tarot.TableEditorPanel.SpriteContainer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Set, create, save, apply and delete spreads; back them up and restore them. */
public class SpreadTest extends Driver {

    /**
     * Back from a dealt table opens the main menu, from which the spread list is opened.
     */
    private void spreadList() throws Exception {
        activity.onBackPressed();
        click("스프레드 설정");
    }

    /**
     * Closing the table and shuffling makes a fresh deal, so the test sees only what outlives the
     * table.
     */
    private void closeAndDealAgain() throws Exception {
        activity.onBackPressed();
        click("테이블 닫기");
        shuffle();
    }

    /** Creates a spread of two cards, the second laid on its side, and saves it under name; gives their x, y. */
    private int[][] saveSpread(String name) throws Exception {
        spreadList();
        click("스프레드 만들기");
        // The creating mode opens with its first instruction line in the dialog.
        assertTrue(text(dialog()).contains("1. 카드를 두 번 눌러서 테이블 위로 보냅니다."));
        SpriteContainer first = place();
        SpriteContainer second = place();
        // In creating mode a tap on a placed card opens its menu, from which the second card is
        // laid on its side.
        tap(second);
        click("카드 옆으로 눕히기");
        activity.onBackPressed();
        click("* 현재 스프레드 저장");
        first(EditText.class).setText(name);
        // The negative button is the one that saves in the name dialog.
        press(AlertDialog.BUTTON_NEGATIVE);
        // The positions are read after the save and are view coordinates; the file stores y minus
        // the table's top (see createAndSaveSpreads).
        return new int[][]{{first.getX(), first.getY()}, {second.getX(), second.getY()}};
    }

    @Test
    public void eachSpreadIsLaidAndKeptAfterClosingTheTable() throws Exception {
        startAccepted(0);
        shuffle();
        String[] names = {"5카드 스프레드", "양자택일 스프레드", "릴레이션쉽 스프레드", "매직세븐 스프레드", "미니 켈틱 크로스 스프레드", "켈틱 크로스 스프레드"};
        int[] sizes = {5, 5, 7, 7, 6, 10};
        // Image k of the list is the built-in spread with id k + 1, and sizes[k] is its card
        // count.
        for (int k = 0; k < 6; k++) {
            spreadList();
            image(k).performClick();
            idle(50);
            assertTrue(text(dialog()).contains("성공: 스프레드 적용"));
            assertEquals(k + 1, board().spreadId);
            // The spread id outlives closing the table, and the next deal builds exactly as many
            // slots as the spread has cards.
            closeAndDealAgain();
            assertEquals(k + 1, board().spreadId);
            assertEquals(names[k], board().getSpreadName());
            assertEquals(sizes[k], board().activeSpread.capacity);
            assertEquals(sizes[k], slots().length);
        }
        activity.onBackPressed();
        // The menu names the current spread after a line break.
        assertTrue(text(dialog()).contains("현재 스프레드:\n켈틱 크로스 스프레드"));
        click("스프레드 설정");
        click("스프레드 없음");
        assertEquals(0, board().spreadId);
        assertNull(board().activeSpread);
    }

    @Test
    public void setSpreadIsRefusedWithCardsOnTheTable() throws Exception {
        startAccepted(2);
        shuffle();
        place();
        activity.onBackPressed();
        click("set spread");
        assertTrue(text(dialog()).contains("Spread setting is possible only when there are no cards on the table"));
    }

    @Test
    public void createAndSaveSpreads() throws Exception {
        startAccepted(0);
        shuffle();
        int[][] cards = saveSpread("my spread");
        assertTrue(text(dialog()).contains("성공: 저장했습니다"));
        String usp = new String(Files.readAllBytes(new File(filesDir() + "USP/my spread.usp").toPath()), "UTF-8");
        int top = board().board.getY();
        // The file is the tbl element, then one card line per card joined by \n with no trailing
        // newline; y is stored relative to the table, so a card at y 500 over a table at y 120 is
        // saved as 380.
        assertEquals("<tbl>0</tbl>\n<card><lie>0</lie><x>" + cards[0][0] + "</x><y>" + (cards[0][1] - top) + "</y></card>"
                + "\n<card><lie>1</lie><x>" + cards[1][0] + "</x><y>" + (cards[1][1] - top) + "</y></card>", usp);

        activity.onBackPressed();
        click("* 현재 스프레드 저장");
        // Saving with no name entered still writes a file, whose name starts with noname_ and
        // comes second in the listing.
        press(AlertDialog.BUTTON_NEGATIVE);
        String[] saved = TarotUtils.listFiles(filesDir() + "USP/", "usp", true);
        assertEquals(2, saved.length);
        assertTrue(saved[1], saved[1].startsWith("noname_"));

        activity.onBackPressed();
        click("* 현재 스프레드 저장");
        // A slash in the name is refused with a message and no file is written, so the count stays
        // 2.
        first(EditText.class).setText("a/b");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(text(dialog()).contains("스프레드 이름에 특수문자는 포함될 수 없습니다"));
        assertEquals(2, TarotUtils.listFiles(filesDir() + "USP/", "usp", true).length);
    }

    @Test
    public void userSpreadIsListedAppliedAndDeleted() throws Exception {
        startAccepted(0);
        shuffle();
        int[][] cards = saveSpread("my spread");
        closeAndDealAgain();
        spreadList();
        assertTrue(text(dialog()).contains("↑ 유저 생성 스프레드: my spread"));
        image(0).performClick();
        click("스프레드 적용");
        // Applying a user spread sets id 7 and keeps its name, which the next deal uses to find
        // the file again.
        assertEquals(7, board().spreadId);
        assertEquals("my spread", board().activeSpreadName);
        assertEquals(2, board().activeSpread.capacity);
        // Slot positions come back as they were at save time: the stored y has the table's top
        // added back.
        assertEquals(cards[1][1], (int) slots()[1].position.posY);
        assertTrue(slots()[1].lying);

        closeAndDealAgain();
        assertEquals("the user spread is laid again by name", 2, board().activeSpread.capacity);
        assertEquals(cards[1][0], (int) slots()[1].position.posX);

        spreadList();
        image(0).performClick();
        click("스프레드 삭제");
        ((CheckBox) find(dialog(), "삭제 결정")).setChecked(true);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(TarotUtils.fileExists(filesDir() + "USP/my spread.usp"));
        assertTrue("the list is built again", text(dialog()).contains("5카드 스프레드"));
        assertFalse(text(dialog()).contains("my spread"));
    }

    @Test
    public void backupThenRestore() throws Exception {
        startAccepted(0);
        shuffle();
        saveSpread("my spread");
        byte[] saved = Files.readAllBytes(new File(filesDir() + "USP/my spread.usp").toPath());
        closeAndDealAgain();
        spreadList();
        click("유저 스프레드 백업");
        click("백업 시작");
        // The backup writes usp.dat into the files folder; the copy step then puts
        // tarot_user_spread.zip in public Downloads.
        assertTrue(TarotUtils.fileExists(filesDir() + "usp.dat"));
        assertTrue(text(dialog()).contains("성공"));
        click("백업 zip 파일 외부 저장소로 복사");
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tarot_user_spread.zip");
        byte[] zip = Files.readAllBytes(copy.toPath());

        // The .usp is deleted first, so a file found after the restore can only have come out of
        // the zip.
        TarotUtils.deleteFile(filesDir() + "USP/my spread.usp");
        dialog().dismiss();
        String message = restore("tarot_user_spread.zip", zip);
        // The restored file must match the saved one byte for byte.
        assertArrayEquals(saved, Files.readAllBytes(new File(filesDir() + "USP/my spread.usp").toPath()));
        assertTrue(message.contains("복원이 완료되었습니다"));
    }

    @Test
    public void backupWithoutUserSpreadsSaysSo() throws Exception {
        startAccepted(0);
        shuffle();
        saveSpread("gone");
        closeAndDealAgain();
        spreadList();
        TarotUtils.deleteFile(filesDir() + "USP/gone.usp");
        click("유저 스프레드 백업");
        click("백업 시작");
        assertTrue(text(dialog()).contains("사용자가 만든 스프레드가 없습니다"));
        // With no .usp left, the backup stops at a message and writes no zip into the files
        // folder.
        assertFalse(TarotUtils.fileExists(filesDir() + "tarot_user_spread.zip"));
    }

    /**
     * Builds a zip with one entry holding one byte, so in the restore tests only the file name and
     * the entry name decide the answer.
     */
    private byte[] zipOf(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(1);
        }
        return bytes.toByteArray();
    }

    /** Picks the file in the restore dialog of the spread list; gives what the app then shows. */
    private String restore(String name, byte[] content) throws Exception {
        spreadList();
        click("유저 스프레드 복원");
        // This button's label carries the expected backup name and the action on two lines.
        click("tarot_user_spread.zip\n백업 파일 불러오기");
        pick(name, content);
        return text(dialog());
    }

    @Test
    public void restoreRefusesOtherFiles() throws Exception {
        startAccepted(0);
        shuffle();
        // Three refusals in turn: a file that is not a zip, a zip under another name, and an entry
        // whose path climbs out of the target folder.
        assertTrue(restore("notes.txt", new byte[]{1}).contains("zip 파일만 선택할 수 있습니다"));
        assertTrue(restore("other.zip", zipOf("usp.dat")).contains("tarot_user_spread.zip 백업 파일만 선택할 수 있습니다"));
        assertTrue(restore("tarot_user_spread.zip", zipOf("../escape.dat")).contains("Invalid zip entry: ../escape.dat"));
        // The climbing entry must not be written anywhere, even beside the files folder.
        assertFalse(new File(filesDir() + "../escape.dat").exists());
    }
}
