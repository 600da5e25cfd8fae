/*
 * Drives the main menu and checks that each choice changes the board and the setting file it
 * writes. The choices covered are reverse-off in cinv.dat, language in lang.dat, and the table in
 * tbl.dat or usrtbl.png, along with card search, the major, minor and court lists, the all-cards
 * view with its flip, and the help and license dialogs. Each test starts past the terms with
 * startAccepted, then calls menu() to deal and open the menu. An argument of 0 gives the Korean
 * labels the test then clicks, and 2 gives the English ones.
 */
package com.jalbevex.tarot;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The main menu, card search and lists, all cards, the table image. */
public class MenuTest extends Driver {

    /**
     * A deal has to come first, because back with no table out asks to quit instead of opening
     * this menu.
     */
    private void menu() throws Exception {
        shuffle();
        activity.onBackPressed();
    }

    @Test
    public void reverseOffIsKeptInCinv() throws Exception {
        startAccepted(0);
        menu();
        CheckBox box = (CheckBox) find(dialog(), "역방향 카드 off");
        box.performClick();
        assertTrue(board().reverseCardsOff);
        // The choice is written at once as byte 1 at offset 0 of cinv.dat, before the menu closes.
        assertEquals(1, TarotUtils.readByte(filesDir() + "cinv.dat", 0));
        dialog().dismiss();
        // Back builds the menu anew, so the box can only show as checked if the choice was kept on
        // the board.
        activity.onBackPressed();
        assertTrue("the menu shows the kept choice", ((CheckBox) find(dialog(), "역방향 카드 off")).isChecked());
    }

    @Test
    public void qaShowsLicenseContactAndCopiesTheAddress() throws Exception {
        startAccepted(2);
        menu();
        click("QA and Error Reporting");
        assertTrue(text(dialog()).contains("help@cardapp.example"));
        // The copy button must put exactly the address the dialog shows into the clipboard's first
        // item, with nothing added.
        click("↑ copy email address");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("help@cardapp.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        click("License");
        assertTrue(text(dialog()).contains("PhotoView"));
    }

    @Test
    public void languageSwitchIsKeptInLang() throws Exception {
        startAccepted(0);
        menu();
        click("Language");
        click("English");
        assertTrue(board().english);
        // lang.dat holds an int at offset 0: 2 after choosing English, 1 after choosing Korean.
        assertEquals(2, TarotUtils.readInt(filesDir() + "lang.dat", 0));
        assertTrue("the menu is rebuilt in English", text(dialog()).contains("Close Table"));
        click("Language");
        click("한국어");
        assertFalse(board().english);
        assertEquals(1, TarotUtils.readInt(filesDir() + "lang.dat", 0));
    }

    @Test
    public void searchShowsCountAndResults() throws Exception {
        startAccepted(2);
        menu();
        click("search card");
        EditText input = first(EditText.class);
        Button results = (Button) find(dialog(), "View search results");
        input.setText("tower");
        // The result button's label is refreshed on each text change, with the match count after a
        // line break; "tower" matches one card, giving "…\n1".
        assertEquals("View search results\n1", results.getText().toString());
        results.performClick();
        idle(50);
        assertTrue(text(dialog()).contains("16 탑 the tower"));
        assertTrue(text(dialog()).contains("count 1"));

        dialog().dismiss();
        // The input stays live after the result dialog is gone; a query with no match hides the
        // button rather than showing a count of 0.
        input.setText("nothing like it");
        assertEquals(View.INVISIBLE, results.getVisibility());
    }

    @Test
    public void majorMinorAndCourtLists() throws Exception {
        startAccepted(0);
        menu();
        click("카드 검색");
        // The search dialog is kept so its other list buttons can still be pressed while a list
        // dialog lies on top; dialog() gives only the newest.
        AlertDialog search = dialog();
        click("메이저 카드 목록");
        assertTrue(text(dialog()).contains("22장"));
        assertTrue(text(dialog()).contains("0 바보 the fool"));
        find(search, "마이너 카드 목록").performClick();
        assertTrue(text(dialog()).contains("56장"));
        // The minor list of 56 holds none of the 22 majors, so the fool is absent.
        assertFalse(text(dialog()).contains("the fool"));
        find(search, "궁정 카드 목록").performClick();
        assertTrue(text(dialog()).contains("16장"));
        assertTrue(text(dialog()).contains("킹 컵 king of cups"));
    }

    @Test
    public void allCardsAndTheSymmetryView() throws Exception {
        startAccepted(0);
        menu();
        click("모든 카드 보기");
        assertTrue(text(dialog()).contains("78장"));
        assertTrue(text(dialog()).contains("7 전차 the Chariot"));
        // Tapping the first image opens that card alone; the flip button then toggles
        // symmetryFlipped and swaps the shown bitmap.
        image(0).performClick();
        idle(50);
        ImageView picture = first(ImageView.class);
        Bitmap upright = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        click("상하 대칭");
        assertTrue(board().symmetryFlipped);
        // assertNotSame checks identity, so the flip must install a different Bitmap object rather
        // than draw into the old one.
        assertNotSame(upright, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        click("상하 대칭");
        assertFalse(board().symmetryFlipped);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeTableToADrawableAndToAPickedImage() throws Exception {
        startAccepted(0);
        menu();
        click("테이블 변경");
        idle(50);
        image(3).performClick();
        idle(50);
        assertTrue(text(dialog()).contains("이 테이블로 변경하시겠습니까?"));
        // In this dialog BUTTON_NEGATIVE is the accepting button: once it is pressed, tbl.dat and
        // the board both hold table 3.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, TarotUtils.readByte(filesDir() + "tbl.dat", 0));
        assertEquals(3, board().currentTableIndex);

        activity.onBackPressed();
        click("테이블 변경");
        click("사용자 이미지 설정");
        click("이미지 불러오기");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A solid 40x30 magenta image means every pixel of the table must be magenta once it is
        // scaled, whatever the scale.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick("photo.png", png.toByteArray());
        assertTrue(text(dialog()).contains("이 이미지를 테이블 이미지로 사용하시겠습니까?"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TarotUtils.fileExists(filesDir() + "usrtbl.png"));
        // The picked image is rescaled to the table width, not kept at its 40 pixels.
        assertEquals(board().tableWidth, board().board.getBitmap().getWidth());

        // After a restart the table must be loaded again from usrtbl.png for the deal, so pixel
        // (1, 1) comes out magenta.
        start();
        shuffle();
        assertEquals("the next start deals on the picked image", Color.MAGENTA, board().board.getBitmap().getPixel(1, 1));
    }
}
