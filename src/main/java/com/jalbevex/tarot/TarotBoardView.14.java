package com.jalbevex.tarot;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalbevex.tarot.SpriteEngine.SpriteContainer;
import com.jalbevex.tarot.TarotUtils.ActionListener;
import com.jalbevex.tarot.TarotUtils.ArgBundle;
import com.jalbevex.tarot.TarotUtils.DelayedTask;
import com.jalbevex.tarot.TarotUtils.TaskListener;
import com.jalbevex.tarot.TarotUtils.TextLabel;

/**
 * SurfaceView that builds the start button, the deck selector and the table, and persists settings
 * as small files under host.dataDir.
 */
public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder surfaceHolder;
    public RenderThread renderThread;
    AnimationLoop animator;
    MainActivity context;
    AppContext host;
    ViewFactory viewFactory;

    public boolean adShowing;
    public boolean cardPlaced;
    public boolean paused;
    public boolean firstRun;
    public boolean english;
    public boolean soundEnabled;
    int viewWidth;
    int viewHeight;
    int tableWidth;
    int tableHeight;
    public SpriteContainer bottomCard;
    public SpriteContainer lastCard;
    public SpriteContainer backgroundCard;
    public SpriteContainer board;
    int mode;
    String spreadName;
    int currentTableIndex;
    Offset gridOffset;
    DialogHelper adScreen;
    String label;
    AnimationLoop busyIndicator;

    class Offset
    {
        public int offsetY;
        public int column;
    }

    // Lays out the spread selected by mode; mode 7 loads a spread by name.
    void applyPendingAction()
    {
        try {
            switch(mode) {
                case 1:
                    fiveCardLayout();
                    break;
                case 2:
                    threeCardLayout();
                    break;
                case 3:
                    relationshipLayout();
                    break;
                case 4:
                    celticCrossLayout();
                    break;
                case 5:
                    miniCelticCrossLayout();
                    break;
                case 6:
                    singleCardLayout();
                    break;
                case 7:
                    if (TarotUtils.isNotEmpty(spreadName))
                        busyIndicator = loadSpread(spreadName);
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the table image from the index stored in tbl.dat. It then lays out the spread and
     * rebuilds the animator.
     */
    void loadTable() throws Exception
    {
        int tableDrawableId;
        if(TarotUtils.fileExists(host.dataDir + "tbl.dat")) {
            byte index = TarotUtils.readByte(host.dataDir + "tbl.dat", 0);

            // Java bytes are signed, so a stored value of 0, or one above 127 (which reads as
            // negative), keeps the base table. currentTableIndex then keeps its previous value.
            if(index > 0) {
                int[] drawables = getTableDrawables();

                // Both checks must pass before indexing drawables, or an out-of-range stored index
                // would throw. Any failure falls back to table_base.
                if(hasAnyIndices(drawables) && index < drawables.length){
                    tableDrawableId = drawables[index];
                    currentTableIndex = index;
                } else {
                    tableDrawableId = R.drawable.table_base;
                }
            } else {
                tableDrawableId = R.drawable.table_base;
            }
        } else {
            tableDrawableId = R.drawable.table_base;
        }

        board = lastCard.createCentered(tableDrawableId, tableWidth, tableHeight);
        board.setPosition(0, percentOf(viewHeight, 13));

        if(TarotUtils.fileExists(host.dataDir + "usrtbl.png")) {
            Bitmap userTableBitmap = TarotUtils.loadBitmap(host.dataDir + "usrtbl.png");

            // A readable usrtbl.png replaces the drawable image. A null bitmap keeps the drawable.
            if(userTableBitmap != null)
                board.setBitmapNonNull(userTableBitmap);
        }

        // The old indicator is released before applyPendingAction, because mode 7 may assign a new
        // one. Other modes leave it null.
        if(busyIndicator != null) {
            busyIndicator.release();
            busyIndicator = null;
        }
        applyPendingAction();
        cardPlaced = false;

        // Releases the previous loop so each table load keeps only one animator.
        if(animator != null) animator.release();
        // Deck type 1 is the one labelled "Major Card(22)" in updateDeckLabel.
        if(bottomCard.frameInfo.type == 1)
            animator = new AnimationLoop(board, true) ;
        else
            animator = new AnimationLoop(board, false);

        // The cards are spread before the layers are reordered.
        animator.spreadCards(false);
        reorderFrontLayers();
        reorderBackLayers();
    }

    void onStartClicked() throws Exception
    {
        adShowing = false;
        // Acts only while no board exists, so taps after a table is loaded do nothing until
        // recycleTable clears it.
        if(board == null) {
            if (TarotUtils.isOnline(context)) {
                if (soundEnabled) {
                    adScreen = resetPile(adScreen);
                    View[] members = new View[1];
                    if (english)
                        label = "Shuffle cards.\nPlease wait...\n";
                    else
                        label = "카드를 섞는 중입니다.\n잠시 기다려 주십시오...\n";
                    members[0] = viewFactory.createTextView(label);

                    if (english)
                        adScreen.showViewDialog(false, 0, "AD after a while", null, null, null, members);
                    else
                        adScreen.showViewDialog(false, 0, "잠시 후 광고", null, null, null, members);

                    if(context.bannerView == null)
                        context.initBannerAd();

                    // Table loading is deferred until this task fires after the 2000 delay, so the
                    // dialog stays up in the meantime.
                    DelayedTask task = new DelayedTask();
                    task.listener = new TaskListener() {
                        @Override
                        public void onDone(ArgBundle<Object> args) {
                            try {
                                if (adScreen != null) {
                                    adScreen.release();
                                    adScreen = null;
                                }
                                if (context != null) {
                                    // bannerView is checked again here because initBannerAd above
                                    // may not have set it.
                                    if (context.bannerView == null) {
                                        context.bannerView =
                                            new BannerAdView(
                                                    context,
                                                    context.mainLayout,
                                                    !context.adEnabled);
                                        context.bannerView.load();
                                        context.bannerView.setAlpha(0);
                                    }
                                    if (context.bannerView != null)
                                        context.bannerView.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Kept in its own try so a banner failure does not stop the table from
                            // loading.
                            try {
                                loadTable();
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }
                    };
                    task.run(2000L);
                } else {
                    // With soundEnabled off, the table loads at once with no dialog or banner.
                    loadTable();
                }
            } else {
                // When offline, only a message is shown and no table is loaded.
                if (english)
                    host.showMessage("AD failed\nPlease connect to the internet and try again.");
                else
                    host.showMessage("광고 송출 실패\n인터넷 연결 후 다시 시도해 주십시오");
            }
        }
    }

    void updateDeckLabel()
    {
        try {
            if(bottomCard != null && bottomCard.frameInfo != null) {

                // The label is built once and reused on later toggles.
                if (bottomCard.textLines == null) {
                    bottomCard.textLines = new TextLabel(2);
                    bottomCard.initPaint(3.5f, Color.WHITE);
                    bottomCard.placeTextBottomLeft();
                }

                if(bottomCard.frameInfo.type == 1) { //Major Card

                    if (english) {
                        bottomCard.textLines.setLine(0, "Major Card(22)");
                    } else {
                        bottomCard.textLines.setLine(0, "메이저 카드(22장)");
                    }
                } else {
                    if(english) {
                        bottomCard.textLines.setLine(0, "All Card(78)");
                    } else {
                        bottomCard.textLines.setLine(0, "전체 카드(78장)");
                    }
                }

                // Persists the deck type so initLayout restores it from cdck.dat.
                TarotUtils.writeByte((byte)bottomCard.frameInfo.type, host.dataDir, "cdck.dat", 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseGame()
    {
        paused = true;

        try{
             // Positions are saved only while gridOffset is null. Nothing here clears it, so every
             // resume restores the first saved positions. The column field holds bottomCard's Y.
             if(gridOffset == null) {
                 gridOffset = new Offset();
                 if(lastCard != null)
                     gridOffset.offsetY = lastCard.getY();
                 if(bottomCard != null)
                     gridOffset.column = bottomCard.getY();
             }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Each sprite is moved in its own try so a failure on one still moves the other.
        try{
            if(lastCard != null) {
                lastCard.setY(percentOf(viewHeight, 40));
                offsetStartButton();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try{
            if(bottomCard != null) {
                bottomCard.setY(percentOf(viewHeight, 40));
                bottomCard.placeTextBottomLeft();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeGame()
    {
        try {
            paused = false;
            if (gridOffset != null) {

                try{
                    if (lastCard != null) {
                        lastCard.setY(gridOffset.offsetY);
                        offsetStartButton();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                try{
                    if (bottomCard != null) {
                        bottomCard.setY(gridOffset.column);
                        bottomCard.placeTextBottomLeft();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    void ensureConfigFile() throws Exception
    {
        if(TarotUtils.fileExists(host.dataDir + "cav.dat")) {
            int version = TarotUtils.readInt(host.dataDir + "cav.dat", 0);

            // Raises a stored value below 109 to 109. Higher values are left unchanged.
            if(version < 109) {
                TarotUtils.writeInt(109, host.dataDir, "cav.dat", 0);
            }
        } else {
            TarotUtils.writeInt(109, host.dataDir, "cav.dat", 0);
        }
    }

    /**
     * Must be called after every move of lastCard so its text follows the button.
     */
    void offsetStartButton() {
        try{
            if(lastCard != null) {
                lastCard.centerTextInBox();
                lastCard.textX += percentOf(viewWidth, 3);
                lastCard.textY += percentOf(viewHeight, 3);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void initLayout()
    {
        try {
            // lastCard must be created before bottomCard, which takes its Y position.
            lastCard = backgroundCard.createCentered(R.drawable.btn_start, percentOf(viewWidth, 30), percentOf(viewHeight, 16));
            lastCard.centerOnScreen();
            lastCard.translate(0, percentOf(viewHeight, 27));
            lastCard.initPaint(3.5f, Color.BLACK);

            if (english)
                label = "Shuffle cards";
            else
                label = "카드 섞기";

            lastCard.textLines = new TextLabel(label);
            offsetStartButton();

            lastCard.animate(new ActionListener() {
                @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                    try {
                        onStartClicked();
                    }catch(Exception e) {
                        handleError(e);
                    }
                }
            });

            bottomCard = backgroundCard.createCentered(R.drawable.card_deck, percentOf(viewWidth, 39), percentOf(viewHeight, 14), 2);

            if( TarotUtils.fileExists(host.dataDir + "cdck.dat")){
                // Only a stored 1 selects type 1. Any other byte, or a missing file, gives type 0.
                if(TarotUtils.readByte(host.dataDir + "cdck.dat", 0) == 1)
                    bottomCard.frameInfo.setType(1);
                else
                    bottomCard.frameInfo.setType(0);
            } else {
                bottomCard.frameInfo.setType(0);
            }

            bottomCard.setPosition(percentOf(viewWidth, 5), lastCard.getY());
            updateDeckLabel();

            bottomCard.animate(new ActionListener() {
                @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                    try {
                        if(bottomCard != null && bottomCard.frameInfo != null) {
                            if (bottomCard.frameInfo.type == 0)
                                bottomCard.frameInfo.setType(1);
                            else
                                bottomCard.frameInfo.setType(0);

                            // Rewrites the label and saves the new type, so the toggle survives a
                            // restart.
                            updateDeckLabel();
                        }
                    }catch(Exception e) {
                        handleError(e);
                    }
                }
            });

            // A failure here is only logged, so layout continues.
            try {
                loadInventoryFlag();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // The marker file is written at once, so firstRun is set only when no file existed.
            if( !TarotUtils.fileExists(host.dataDir + "firstrun.dat" )) {
                firstRun = true;
                TarotUtils.writeByte((byte)1, host.dataDir, "firstrun.dat", 0);
            }

            ensureConfigFile();
            reorderFrontLayers();
            reorderBackLayers();
            // Created last, after every sprite the thread draws exists.
            renderThread = new RenderThread(surfaceHolder);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Setting board to null lets onStartClicked load a table again.
     */
    public void recycleTable()
    {
        try {
            if(board != null) {
                board.destroy();
                board = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
