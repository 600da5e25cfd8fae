package com.jalbevex.tarot;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevex.tarot.TableEditorPanel.Card;

public class TarotBoardView
        extends SurfaceView
        implements SurfaceHolder.Callback
{

    class CardPile {
        public boolean reversed;
        public TarotUtils.ActionHolder tweenEffect;
        private Card[] cards;
        private CardSlot[] slots;
        public int capacity;

        /**
         * Slots are never assigned here, so a pile built this way cannot be full and moveToSlot
         * always returns false. A failure while dealing leaves cards null.
         */
        public CardPile(Card card, boolean fromLeft) {
            try {
                if (pileAnimator != null) {
                    pileAnimator.setActive(false);
                }
                if (fromLeft) {
                    cards = dealCards2(card, this);
                } else {
                    cards = dealCards(card, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * capacity may differ from the array length, since isFull compares against maxSlots. A
         * cardCount of 0 or less leaves both arrays null, so addCard always fails.
         */
        public CardPile(int cardCount, int maxSlots) {
            try {
                if (cardCount > 0) {
                    cards = new Card[cardCount];
                    slots = new CardSlot[cardCount];
                }
                capacity = maxSlots;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Here capacity equals the array length. A value of 0 or less leaves both arrays null.
         */
        public CardPile(int capacity) {
            try {
                if (capacity > 0) {
                    cards = new Card[capacity];
                    slots = new CardSlot[capacity];
                }
                this.capacity = capacity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Destroys every card and releases every slot and the tween effect, then drops the
         * references. Afterwards the pile acts empty, and calling this again does nothing more.
         */
        public void release() {
            try {
                if (cards != null) {
                    for (int i = 0; i < cards.length; i++) {
                        if (cards[i] != null) {
                            cards[i].destroy();
                            cards[i] = null;
                        }
                    }
                    cards = null;
                }
                if (slots != null) {
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i] != null) {
                            slots[i].release();
                            slots[i] = null;
                        }
                    }
                    slots = null;
                }
                if (tweenEffect != null) {
                    tweenEffect.release();
                    tweenEffect = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compares by identity, not equals. Returns the first match, or -1 for a null card, no
         * array or no match.
         */
        public int indexOfCard(Card card) {
            try {
                if (card != null
                        && cards != null) {
                    for (int i = 0; i < cards.length; i++) {
                        if (cards[i] != null
                                && cards[i] == card) {
                            return i;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * The card's index in cards is also taken as the slot it currently sits in, so this relies
         * on card i living in slot i. slotIdx has no upper bound check: an index past
         * slots.length, or a null slot, throws, the catch prints it and false is returned.
         */
        public boolean moveToSlot(Card card, int slotIdx) {
            try {
                int index = indexOfCard(card);
                if (index >= 0
                        && slotIdx >= 0
                        && slots != null) {
                    slots[index].cardList.remove(card);
                    slots[slotIdx].cardList.insert(card);
                    card.moveTo(
                            slots[slotIdx].position.posX,
                            slots[slotIdx].position.posY,
                            1000L, true);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Fills the first free entry. It does not check for duplicates, so the same card can be
         * added twice. Returns false when no entry is free.
         */
        public boolean addCard(Card card) {
            try {
                if (card != null && cards != null) {
                    for (int i = 0; i < cards.length; i++) {
                        if (cards[i] == null) {
                            cards[i] = card;
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * True once the count of slots holding at least one card reaches capacity. For example,
         * with capacity 3 and slots 0, 2 and 4 occupied, this returns true at slot 4. A capacity
         * of 0 still needs one occupied slot, and null slots never count.
         */
        public boolean isFull() {
            try {
                if (slots != null) {
                    int count = 0;
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i] != null
                                && slots[i].cardList != null
                                && slots[i].cardList.size() >= 1) {
                            count++;
                            if (count >= capacity) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Moves a card owned by this pile (matched by identity) into the target pile. The target's
         * fullness is checked first. A full target lowers a raised card, shows a message and
         * returns false. A card not found in this pile also gives false.
         */
        public boolean placeCard(Card card, CardPile pile) {
            if (card != null && pile != null) {
                try {
                    if (pile.isFull()) {
                        adjustCard(card);
                        if(english){
                            host.showMessage("No more cards can be placed");
                        }else{
                            host.showMessage("더 이상 카드를 놓을 수 없습니다");
                        }
                        return false;
                    }
                    if (cards != null) {
                        for (int i = 0; i < cards.length; i++) {
                            if (cards[i] != null
                                    && cards[i] == card) {
                                if (pile.addCard(card)) {
                                    cards[i] = null;
                                    if (pile.slots != null) {
                                        for (int n = 0; n < pile.slots.length; n++) {
                                            if (pile.slots[n] != null
                                                    && pile.slots[n].cardList != null
                                                    && pile.slots[n].cardList.size() == 0
                                                    && pile.slots[n].position != null) {
                                                pile.slots[n].cardList.addChild(card);
                                                card.frameSet = pile.slots[n];
                                                if (card.moveTween == null) {
                                                    card.moveTween = new TableEditorPanel.CardState();
                                                }
                                                // Any earlier follow-up task on this card is
                                                // released before being replaced.
                                                if (card.moveTween.nextTask != null) {
                                                    card.moveTween.nextTask.release();
                                                }
                                                // Key 1 carries the target pile and key 2 the slot's
                                                // visibility, both read back by the listener.
                                                card.moveTween.nextTask = new TarotUtils.ActionHolder();
                                                card.moveTween.nextTask.args = new TarotUtils.ArgBundle<>();
                                                card.moveTween.nextTask.args.put(1, pile);
                                                card.moveTween.nextTask.args.put(2,pile.slots[n].visible);
                                                card.moveTween.nextTask.listener = new TarotUtils.ActionListener() {
                                                    @Override
                                                    public void onTouchEvent(TarotUtils.ArgBundle<Object> bundle) {
                                                        try {
                                                            // Key 0 is not set when the task is built; the
                                                            // listener reads it as the placed card. A missing
                                                            // key 2 makes the Boolean unboxing throw, and the
                                                            // catch then skips the layer reordering below.
                                                            Card current = (Card) getArg(bundle, 0);
                                                            CardPile ownerPile = (CardPile) getArg(bundle, 1);
                                                            boolean nftc = (Boolean) getArg(bundle, 2);
                                                            if (ownerPile != null) {
                                                                // On a reversed pile the card's index drops by one
                                                                // and its layer rises by one. It is mirrored only
                                                                // when the slot was visible at placement time.
                                                                if (ownerPile.reversed) {
                                                                    current.index--;
                                                                    current.layer++;
                                                                    if (nftc){
                                                                        mirrorCard(current);
                                                                    }
                                                                }
                                                                if (ownerPile.tweenEffect != null) {
                                                                    if (ownerPile.tweenEffect.args == null) {
                                                                        ownerPile.tweenEffect.args = new TarotUtils.ArgBundle<>();
                                                                    }
                                                                    ownerPile.tweenEffect.args.put(0, current);
                                                                    ownerPile.tweenEffect.fire();
                                                                }
                                                            }
                                                            // Both layer sets are reordered after every
                                                            // placement, whether or not an owner pile came
                                                            // through.
                                                            reorderFrontLayers();
                                                            reorderBackLayers();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                if(bottomAnimation != null){
                                                    bottomAnimation.setActive(false);
                                                }
                                                card.moveTo(pile.slots[n].position.posX,
                                                        pile.slots[n].position.posY,
                                                        700L,
                                                        true);
                                                // Set by every successful slot placement and never
                                                // cleared in this class.
                                                cardPlaced = true;
                                                if (pile.reversed) {
                                                    // Bit 0x04 is set right away at placement, while the
                                                    // index and layer changes wait for the follow-up
                                                    // task.
                                                    card.sortIndex = bitOr(card.sortIndex, 0x04);
                                                }
                                                // Only the first empty slot takes the card.
                                                break;
                                            }
                                        }
                                    }
                                    // True once the card has left this pile for the target, even
                                    // when no empty slot with a position was found. The card is
                                    // then in the target's cards array but in no slot and not
                                    // moving.
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * The first card stays put and each later card shifts by a growing multiple of xOffset.
         * With xOffset 10 the shifts are 0, 10, 20, 30, negated when leftAligned. An xOffset of 0
         * keeps offset at 0, so every card is skipped.
         */
        public void spreadCardsFrom(TarotUtils.ArgBundle<Card> deck, boolean leftAligned, int xOffset) {
            if (deck != null) {
                try {
                    TarotUtils.CardList list = new TarotUtils.CardList();
                    int offset = 0;
                    Card tmp;
                    while ((tmp = deck.next(list)) != null) {
                        if (offset == 0) {
                            offset = xOffset;
                            continue;
                        }
                        if (leftAligned) {
                            tmp.translate(-offset, 0);
                        } else {
                            tmp.translate(offset, 0);
                        }
                        offset += xOffset;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same spreading as spreadCardsFrom, with the step taken from percentOf(viewWidth, 1).
         * Null entries use no step. A step of 0 leaves every card in place.
         */
        public void spreadCards(boolean leftAligned) {
            try {
                if (cards != null) {
                    int offset = 0;
                    int xOffset = percentOf(viewWidth, 1);
                    for (int i = 0; i < cards.length; i++) {
                        if (cards[i] != null) {
                            if (offset == 0) {
                                offset = xOffset;
                                continue;
                            }
                            if (leftAligned) {
                                cards[i].translate(-offset, 0);
                            } else {
                                cards[i].translate(offset, 0);
                            }
                            offset += xOffset;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Undoes raiseCard's lift by the same height and clears bit 0x02. The flag check keeps
         * repeated calls from moving the card twice.
         */
        void adjustCard(Card card) {
            try {
                if (card != null) {
                    if(TarotUtils.hasFlag(card.sortIndex, 2)){
                        card.translate(0, percentOf(viewHeight, 5));
                        card.sortIndex = bitAnd(card.sortIndex, ~0x02);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Leaves at most one card raised. The target rises by percentOf(viewHeight, 5) unless bit
         * 0x02 already marks it raised, and any other raised card is lowered. A card not in this
         * pile raises nothing but still lowers the others.
         */
        public void raiseCard(Card card) {
            try {
                if (card != null && cards != null) {
                    int yOffset = percentOf(viewHeight, 5);
                    for (int i = 0; i < cards.length; i++) {
                        if (cards[i] != null) {
                            if (cards[i] == card) {
                                if(!TarotUtils.hasFlag(card.sortIndex, 2)){
                                    card.translate(0, -yOffset);
                                    card.sortIndex = bitOr(card.sortIndex, 0x02);
                                    if(discardAnimator != null){
                                        discardAnimator.setActive(false);
                                    }
                                }
                            }else{
                                if(TarotUtils.hasFlag(cards[i].sortIndex, 2)) {
                                    cards[i].translate(0, yOffset);
                                    cards[i].sortIndex = bitAnd(cards[i].sortIndex, ~0x02);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//CardPile

    class Offset{
        public int column;
        public int offsetY;
    }

    class WidgetFactory{
        public TextView createTextView(String title) throws Exception{
            TextView tView = new TextView(context);
            if(TarotUtils.hasText(title)){
                tView.setText(title);
            }
            return tView;
        }
        /**
         * The flag only makes the text selectable, not editable.
         */
        public TextView createTextView(String title, boolean editable) throws Exception{
            TextView tView = new TextView(context);
            if(TarotUtils.hasText(title)){
                tView.setText(title);
            }
            if(editable){
                tView.setTextIsSelectable(true);
            }
            return tView;
        }
        /**
         * defaultText becomes the hint, not the initial text.
         */
        public EditText createEditText(String defaultText) throws Exception{
            EditText eText = new EditText(context);
            if(TarotUtils.hasText(defaultText)){
                eText.setHint(defaultText);
            }
            return eText;
        }
        public CheckBox createCheckBox(String title) throws Exception{
            CheckBox checkbox = new CheckBox(context);
            if(TarotUtils.hasText(title)){
                checkbox.setText(title);
            }
            return checkbox;
        }
        public ImageView createImageView(Bitmap image) throws Exception{
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(image);
            return imageView;
        }
    }

    AppContext host;
    int viewWidth;
    int viewHeight;
    MainActivity context;
    SoundEffect pileAnimator;
    SoundEffect bottomAnimation;
    SoundEffect discardAnimator;
    public boolean cardPlaced;
    public boolean english;
}
