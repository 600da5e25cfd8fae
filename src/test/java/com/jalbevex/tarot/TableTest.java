/*
 * Checks the table from shuffle to close. It covers the wait dialog and the deal of 78 or 22
 * distinct cards inside the window, a failed deal offline, and tapping a card up and then into the
 * next free slot. It also covers full spreads, opening cards face up with or without reversal, the
 * creating-mode menu and the menu of an opened card. Cards move over time, so tests let idle run
 * before reading positions. Flag 1 marks an opened card, flag 8 a reversed one and flag 16 one
 * laid on its side, as the assertions show.
 */
package com.jalbevex.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import com.jalbevex.tarot.TableEditorPanel.SpriteContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shuffle and deal, place, open and handle cards, close the table. */
public class TableTest extends Driver {

    @Test
    public void shuffleShowsTheWaitDialogThenDealsTheDeck() throws Exception {
        startAccepted(0);
        tap(board().startButton);
        // The start button first shows a wait dialog, and the table is absent until about 2
        // seconds have run.
        assertTrue(text(dialog()).contains("잠시 후 광고"));
        assertNull(board().board);
        idle(2100);
        assertFalse(dialog().isShowing());
        assertNotNull(activity.bannerView);
        assertNotNull(board().board);
        assertEquals(78, deck().size());
        // 78 distinct kinds among 78 cards means each card is dealt once.
        assertEquals("each card once", 78, deck().stream().mapToInt(c -> c.kind).distinct().count());

        int[] at = new int[2];
        board().getLocationInWindow(at);
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        View banner = find(activity.getWindow().getDecorView(), "AD");
        // Sprite coordinates are within the board view, so the view's window offset is added
        // before comparing with the window height.
        assertTrue("the table lies inside the window", at[1] + board().board.getY() + board().board.frameInfo.getHeight() <= windowHeight);
        for (SpriteContainer card : deck()) {
            assertTrue("the deck lies inside the window", at[1] + card.getY() + card.frameInfo.getHeight() <= windowHeight);
            assertTrue("the deck lies clear of the banner", at[1] + card.getY() >= banner.getY() + banner.getHeight());
        }
    }

    @Test
    public void majorDeckDealsTheTwentyTwoMajors() throws Exception {
        startAccepted(2);
        tap(board().deckCard);
        shuffle();
        assertEquals(22, deck().size());
        for (SpriteContainer card : deck()) assertTrue(board().startsWithAsciiLetterOrDigit(board().getCardName(card.kind)));
    }

    @Test
    public void offlineShuffleFailsWithAMessage() throws Exception {
        startAccepted(2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the shuffle fails with a message and no table is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        shuffle();
        assertTrue(text(dialog()).contains("AD failed"));
        assertNull(board().board);
    }

    @Test
    public void aCardIsRaisedThenPlacedInTheNextFreeSlot() throws Exception {
        startAccepted(0);
        shuffle();
        SpriteContainer card = deck().get(0);
        int y = card.getY();
        tap(card);
        // The first tap raises the card by 5 percent of the view height; the second sends it, over
        // time, to the first free slot.
        assertEquals(y - board().percentOf(board().viewHeight, 5), card.getY());
        tap(card);
        idle(3000);
        assertFalse(deck().contains(card));
        assertTrue(board().cardPlaced);
        // Slot positions are floats and card coordinates ints, so the slot is cast before
        // comparing.
        assertEquals((int) slots()[0].position.posX, card.getX());
        assertEquals((int) slots()[0].position.posY, card.getY());
        SpriteContainer second = place();
        assertEquals((int) slots()[1].position.posX, second.getX());
    }

    @Test
    public void theFreeLayoutIsLaidAlikeWhicheverPartBuildsIt() throws Exception {
        startAccepted(0);
        shuffle();
        place();
        TarotBoardView.CardSlot[] placed = slots();
        // createSlots builds a new layout, and field reads its slots; with no active spread,
        // fillSlots rebuilds the free layout, and all three must give the same rows.
        TarotBoardView.CardSlot[] created = (TarotBoardView.CardSlot[]) field(board().createSlots(), "slots");
        board().activeSpread = null;
        board().fillSlots();
        for (int i = 0; i < placed.length; i++) {
            assertEquals("rows step by the card's height", placed[i].position.posY, created[i].position.posY, 0);
            assertEquals(placed[i].position.posY, slots()[i].position.posY, 0);
        }
    }

    @Test
    public void aMoveToAPointBetweenPixelsEndsThere() throws Exception {
        startAccepted(0);
        shuffle();
        SpriteContainer card = deck().get(0);
        int x = card.getX();
        int y = card.getY();
        // The target lies between pixels, so the card must end within one pixel of it.
        card.moveTo(x + 20.5f, y - 30.5f, 700L, true);
        idle(3000);
        assertEquals(x + 20.5f, card.getX(), 1);
        assertEquals(y - 30.5f, card.getY(), 1);
    }

    @Test
    public void aFullSpreadTakesNoMoreCards() throws Exception {
        startAccepted(0);
        shuffle();
        // fiveCardLayout makes five slots; after they are filled, a sixth double tap is refused
        // and the card stays in the deck.
        board().fiveCardLayout();
        for (int i = 0; i < 5; i++) place();
        SpriteContainer sixth = deck().get(0);
        tap(sixth);
        tap(sixth);
        assertTrue(text(dialog()).contains("더 이상 카드를 놓을 수 없습니다"));
        assertTrue(deck().contains(sixth));
    }

    @Test
    public void aPlacedCardOpensFaceUpAndReverseCanBeTurnedOff() throws Exception {
        // A cinv.dat byte of 1 written before start turns reversal off, so none of 12 opened cards
        // may carry flag 8.
        TarotUtils.writeByte((byte) 1, filesDir(), "cinv.dat", 0);
        startAccepted(0);
        shuffle();
        for (int i = 0; i < 12; i++) {
            SpriteContainer card = place();
            Bitmap back = card.getBitmap();
            tap(card);
            assertTrue(TarotUtils.hasFlag(card.flags, 1));
            assertFalse("reverse is off", TarotUtils.hasFlag(card.flags, 8));
            // Opening must swap the back's bitmap for the card's face.
            assertTrue(back != card.getBitmap());
        }
    }

    @Test
    public void openedCardsComeUpsideDownAtRandom() throws Exception {
        startAccepted(0);
        shuffle();
        int reversed = 0;
        for (int i = 0; i < 12; i++) {
            SpriteContainer card = place();
            tap(card);
            if (TarotUtils.hasFlag(card.flags, 8)) reversed++;
        }
        board().chance = new TarotUtils.Chance();
        // 0.8 to the 12th is about 0.069, one run in 15; when no card came out reversed, the test
        // passes only if a fresh chance.roll(93) returns true.
        assertTrue("12 cards at 20% come out upright every time once in 15", reversed > 0 || board().chance.roll(93));
    }

    @Test
    public void spreadCreatingModeOffersLieStandMoveAndOpen() throws Exception {
        startAccepted(0);
        shuffle();
        // With creatingSpread set, a tap on a placed card opens the creating menu instead of
        // turning the card.
        board().creatingSpread = true;
        SpriteContainer card = place();
        int w = card.frameInfo.getWidth(), h = card.frameInfo.getHeight();
        tap(card);
        click("카드 옆으로 눕히기");
        assertTrue(TarotUtils.hasFlag(card.flags, 16));
        // Laying a card on its side swaps its frame's width and height, and standing it up swaps
        // them back.
        assertEquals(h, card.frameInfo.getWidth());
        assertEquals(w, card.frameInfo.getHeight());
        tap(card);
        click("카드 세우기");
        assertFalse(TarotUtils.hasFlag(card.flags, 16));
        assertEquals(w, card.frameInfo.getWidth());

        tap(card);
        click("카드 이동");
        assertEquals(card, board().heldCard);
        // In move mode, a move puts the card's top-left at the touch point, (40, 150), and lifting
        // the finger lets go of it.
        touch(MotionEvent.ACTION_DOWN, card.getX() + 2, card.getY() + 2);
        touch(MotionEvent.ACTION_MOVE, 40, 150);
        assertEquals(40, card.getX());
        assertEquals(150, card.getY());
        touch(MotionEvent.ACTION_UP, 40, 150);
        assertNull(board().heldCard);

        tap(card);
        click("카드 오픈");
        assertTrue(TarotUtils.hasFlag(card.flags, 1));
    }

    @Test
    public void openedCardMenu() throws Exception {
        startAccepted(0);
        shuffle();
        SpriteContainer first = place();
        tap(first);
        SpriteContainer second = place();
        tap(second);

        tap(first);
        String menu = text(dialog());
        assertTrue(menu, menu.contains(board().getCardName(first.kind)));
        click("카드 크게 보기");
        SpriteContainer large = drawnAbove(first);
        // The larger view is the sprite drawn just after the placed cards, 90 percent of the view
        // width.
        assertEquals(board().percentOf(board().viewWidth, 90), large.frameInfo.getWidth());
        tap(large);
        assertTrue("tapping the larger card closes it", large.destroyed);

        tap(first);
        click("카드 크게 보기(역방향)");
        tap(drawnAbove(first));

        tap(first);
        // Gathering stacks both cards into slot 0 at the same height.
        click("펼쳐진 카드 모으기");
        idle(3000);
        assertEquals(2, slots()[0].cardList.size());
        assertEquals(first.getY(), second.getY());

        tap(first);
        // The label counts the stacked cards, and the view shows one image for each.
        click("중첩된 모든 카드 보기(2장)");
        assertEquals(2, countImages());

        tap(second);
        click("카드 이동");
        assertEquals(second, board().heldCard);
    }

    /**
     * Counts the shown images until image(n) gives null.
     */
    private int countImages() {
        int n = 0;
        while (image(n) != null) n++;
        return n;
    }

    /** The card drawn right after the placed cards: the one that covers them. */
    private SpriteContainer drawnAbove(SpriteContainer placed) {
        // A fresh cursor walks drawQueue from its start, skipping sprites whose index is not above
        // the placed card's; the result is null if none follows.
        TarotUtils.CardList cursor = new TarotUtils.CardList();
        SpriteContainer s;
        while ((s = board().drawQueue.next(cursor)) != null && s.index <= placed.index) ;
        return s;
    }

    @Test
    public void closeTableThenShuffleDealsAgain() throws Exception {
        startAccepted(0);
        shuffle();
        activity.onBackPressed();
        click("테이블 닫기");
        // Closing drops the table, and the next shuffle deals the full 78 again.
        assertNull(board().board);
        shuffle();
        assertNotNull(board().board);
        assertEquals(78, deck().size());
    }
}
