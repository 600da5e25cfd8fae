package com.jalbevex.tarot;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {
    public SpriteUtil.SpriteContainer board;
    public boolean english;
    AnimationLoop busyIndicator;
    public boolean adShowing;
    int activeSpreadOffset;
    String activeSpreadName;
    public SpriteUtil.SpriteContainer heldCard;
    String label;
    AppUtils.Chance chance;
    AppContext host;
    MainActivity context;
    int cardWidth;
    int cardHeight;

    // Deals face-down copies of the source card in shuffled deck order and wires their touch handling
    SpriteUtil.SpriteContainer[] dealCards2(final SpriteUtil.SpriteContainer source, final AnimationLoop spread){
        SpriteUtil.SpriteContainer[] tarots = null;
        if(source == null) return null;
        try{
            int[] deckIds = getSecondDeckIds();
            // Created once and reused, so later deals draw from the same generator.
            if(chance == null) chance = new AppUtils.Chance();
            int[] order = AppUtils.applyOrder(shuffledOrder(chance, deckIds.length), deckIds);
            if(hasAnyIndices(order)){
                int imageCount = order.length;
                tarots = new SpriteUtil.SpriteContainer[imageCount];
                for(int i = 0; i < imageCount; i++){
                    tarots[i] = source.createCentered(R.drawable.card_back, cardWidth, cardHeight);
                    // store the card id taken from the shuffled deck
                    tarots[i].kind = order[i];
                    tarots[i].index++;
                    tarots[i].layer--;
                    board.alignBottomLeft(tarots[i]);
                }
                // attach touch handlers, last card first
                for(int i = imageCount - 1; i >= 0; i--){
                    tarots[i].animateWithSelf(new AppUtils.ActionListener() {
                        @Override public void onTouchEvent(AppUtils.ArgBundle<Object> args) {
                            try{ SpriteUtil.SpriteContainer pick = (SpriteUtil.SpriteContainer) getArg(args, 0);
                                AnimationLoop src = (AnimationLoop) getArg(args, 1);
                                if(pick != null && src != null){
                                    // Flags are checked in priority order: 1 opens the card menu,
                                    // then 4, then 2; a card with none of them is raised within
                                    // its spread.
                                    if(AppUtils.hasFlag(pick.sortIndex, 1)) showCardMenu(pick);
                                    else if(AppUtils.hasFlag(pick.sortIndex, 4)){
                                        // While a card is held, taps on other flag-4 cards do
                                        // nothing.
                                        if(heldCard == null){
                                            if(adShowing){
                                                final DialogHelper popup = new DialogHelper(context);
                                                // Slot 0 is stand up or lie down, depending on flag
                                                // 16; slot 1 is move and slot 2 is open.
                                                View[] views = new View[3];
                                                if(AppUtils.hasFlag(pick.sortIndex, 16)){
                                                    // label is shared scratch space for each button's
                                                    // text.
                                                    if(english) label = "stand up Card";
                                                    else label = "카드 세우기";
                                                    AppUtils.ActionDialog dialog = new AppUtils.ActionDialog(context, label);
                                                    dialog.setup();
                                                    dialog.holder = new AppUtils.ActionHolder();
                                                    dialog.holder.args = new AppUtils.ArgBundle<>();
                                                    dialog.holder.args.put(0, pick);
                                                    dialog.holder.args.put(1, popup);
                                                    dialog.holder.listener = new AppUtils.ActionListener() {
                                                        @Override public void onTouchEvent(AppUtils.ArgBundle<Object> args) {
                                                            try{ SpriteUtil.SpriteContainer picked = (SpriteUtil.SpriteContainer) getArg(args, 0);
                                                                DialogHelper popup = (DialogHelper) getArg(args, 1);
                                                                // The popup is released before acting on the card,
                                                                // so it is closed by the time the card changes.
                                                                if(popup != null) popup.release();
                                                                loadCardBitmap(picked);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }}};
                                                    views[0] = dialog.view;
                                                } else {
                                                    if(english) label = "lie card";
                                                    else label = "카드 옆으로 눕히기";
                                                    AppUtils.ActionDialog dialog = new AppUtils.ActionDialog(context, label);
                                                    dialog.setup();
                                                    dialog.holder = new AppUtils.ActionHolder();
                                                    dialog.holder.args = new AppUtils.ArgBundle<>();
                                                    dialog.holder.args.put(0, pick);
                                                    dialog.holder.args.put(1, popup);
                                                    dialog.holder.listener = new AppUtils.ActionListener() {
                                                        @Override public void onTouchEvent(AppUtils.ArgBundle<Object> args) {
                                                            try{ SpriteUtil.SpriteContainer specitem = (SpriteUtil.SpriteContainer) getArg(args, 0);
                                                                DialogHelper popup = (DialogHelper) getArg(args, 1);
                                                                if(popup != null) popup.release();
                                                                if(specitem != null) mirrorCard(specitem);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }}};
                                                    views[0] = dialog.view;
                                                }
                                                if(english) label = "move card";
                                                else label = "카드 이동";
                                                AppUtils.ActionDialog dialog = new AppUtils.ActionDialog(context, label);
                                                dialog.setup();
                                                dialog.holder = new AppUtils.ActionHolder();
                                                dialog.holder.args = new AppUtils.ArgBundle<>();
                                                // The argument order here (popup, then card) is the
                                                // reverse of the stand and lie buttons; each
                                                // listener reads back the same order it was stored
                                                // in.
                                                dialog.holder.args.put(0, popup);
                                                dialog.holder.args.put(1, pick);
                                                dialog.holder.listener = new AppUtils.ActionListener() {
                                                    @Override public void onTouchEvent(AppUtils.ArgBundle<Object> args) {
                                                        try{ DialogHelper popup = (DialogHelper) getArg(args, 0);
                                                            if(popup != null) popup.release();
                                                            // From here until heldCard is cleared, the flag-4
                                                            // menu stays closed.
                                                            heldCard = (SpriteUtil.SpriteContainer) getArg(args, 1);
                                                            if(english) host.showMessage("Grab the card and move it");
                                                            else host.showMessage("카드를 잡고 이동시키세요");
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }}};
                                                views[1] = dialog.view;
                                                if(english) label = "open card";
                                                else label = "카드 오픈";
                                                // The dialog variable is reused, since the view of
                                                // the move button is already stored in views[1].
                                                dialog = new AppUtils.ActionDialog(context, label);
                                                dialog.setup();
                                                dialog.holder = new AppUtils.ActionHolder();
                                                dialog.holder.args = new AppUtils.ArgBundle<>();
                                                dialog.holder.args.put(0, popup);
                                                dialog.holder.args.put(1, pick);
                                                dialog.holder.listener = new AppUtils.ActionListener() {
                                                    @Override public void onTouchEvent(AppUtils.ArgBundle<Object> args) {
                                                        try{ DialogHelper popup = (DialogHelper) getArg(args, 0);
                                                            if(popup != null) popup.release();
                                                            SpriteUtil.SpriteContainer pick = (SpriteUtil.SpriteContainer) getArg(args, 1);
                                                            prepareCardImage(pick);
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }}};
                                                views[2] = dialog.view;
                                                popup.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
                                            }else prepareCardImage(pick);
                                        }
                                    }else if(AppUtils.hasFlag(pick.sortIndex, 2)){
                                        // lazily build a grid of slots, four per row
                                        if(busyIndicator == null){
                                            busyIndicator = new AnimationLoop(78, 12);
                                            busyIndicator.reversed = true;
                                            int gapX = percentOf(board.getWidth(), 4);
                                            int gapY = percentOf(board.getHeight(), 5);
                                            int slotLeft = board.getX() + gapX;
                                            int slotTop = board.getY() + gapY;
                                            int x = slotLeft;
                                            for(int slotIndex = 0; slotIndex < busyIndicator.slots.length; slotIndex++){
                                                // Every fourth slot starts a new row: x goes back to
                                                // the left edge and the row moves down by one frame
                                                // height plus gapY, so slots 0-3 form the first row
                                                // and slot 4 opens the second.
                                                if(slotIndex > 0 && slotIndex % 4 == 0){
                                                    slotTop += pick.frameInfo.getFrameHeight() + gapY;
                                                    x = slotLeft;
                                                }
                                                busyIndicator.slots[slotIndex] = new CardSlot(x, slotTop);
                                                x += pick.frameInfo.getFrameWidth() + gapX;
                                            }
                                        }
                                        src.placeCard(pick, busyIndicator);
                                    }else if(src != null){
                                        src.raiseCard(pick);
                                    }
                                }
                            }catch (Exception error){
                                error.printStackTrace();
                            }}});
                    // The handler reads slot 1 back as src and ignores the tap when it is null.
                    tarots[i].tween.args.put(1, spread);
                }
            }
        }catch (Exception e){
            // An exception after tarots is allocated returns the array with the unfilled entries
            // still null.
            e.printStackTrace();
        }
        return tarots;
    }

    // Returns a random permutation of 0..count-1, or null on failure
    public int[] shuffledOrder(AppUtils.Chance random, int count){
        // A negative count throws on array creation and also ends in null through the catch below.
        if(count == 0) return null;
        try{
            if(random == null) random = new AppUtils.Chance();
            int[] order = new int[count];
            int[] work = new int[count];
            for(int i = 0; i < count; i++){
                order[i] = -1;
                work[i] = i;
            }
            for(int i = 0; i < count; i++){
                int remaining = 0;
                for(int j = 0; j < count; j++){
                    if(work[j] != -1) remaining++;
                }
                // Remaining is at least count - i here, so it is never zero inside the loop. For
                // count 3, a first target of 1 gives order[0] = 1 and work = [0, -1, 2].
                int target = random.nextInt(remaining);
                int picked = 0;
                for(int j = 0; j < count; j++){
                    // Marks a taken index; -1 cannot clash because indices run from 0 up. If
                    // target is not below remaining, nothing matches and order[i] keeps its -1,
                    // which is why order is pre-filled.
                    if(work[j] == -1) continue;
                    if(picked == target){
                        order[i] = work[j];
                        work[j] = -1;
                        break;
                    }
                    picked++;
                }
            }
            return order;
        }catch (Exception error){
            error.printStackTrace();
            return null;
        }
    }

    void buildMagicSevenSpread() throws Exception{
        // The previous layout is released before it is replaced.
        if(busyIndicator != null) busyIndicator.release();
        busyIndicator = new AnimationLoop(7);
        busyIndicator.reversed = true;
        int gap = percentOf(board.getWidth(), 4);
        int top = percentOf(board.getHeight(), 2);
        // startX centres one card horizontally on the board; board, cardWidth and cardHeight must
        // already be set.
        int startX = board.getCenterX() - cardWidth / 2;
        int startY = board.getY() + top;
        busyIndicator.slots[0] = new CardSlot(startX, startY);
        // Side columns sit one card width plus gap from the centre. With startY 20, cardHeight 200
        // and top 20, slot 0 is at y 20, slots 4/5 at 120, slot 6 at 240, slots 1/2 at 360 and
        // slot 3 at 460.
        busyIndicator.slots[1] = new CardSlot(startX + cardWidth + gap, startY + cardHeight + top + cardHeight / 2 + top);
        busyIndicator.slots[2] = new CardSlot(startX - cardWidth - gap, startY + cardHeight + top + cardHeight / 2 + top);
        busyIndicator.slots[3] = new CardSlot(startX, startY + cardHeight + top + cardHeight + top);
        int middle = startY + cardHeight / 2;
        busyIndicator.slots[4] = new CardSlot(startX - cardWidth - gap, middle);
        busyIndicator.slots[5] = new CardSlot(startX + cardWidth + gap, middle);
        busyIndicator.slots[6] = new CardSlot(startX, startY + cardHeight + top);
        activeSpreadName = english ? "Magic Seven Spread" : "매직세븐 스프레드";
        activeSpreadOffset = 4;
    }
}
