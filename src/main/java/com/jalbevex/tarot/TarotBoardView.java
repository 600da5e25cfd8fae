/*
 * Runs an interactive tarot table on a SurfaceView. A background DrawThread repeatedly paints the
 * sprites in drawQueue, while onTouchEvent matches each touch against spriteLayers and fires the
 * hit sprite's tween on press or its action on release. The constructor measures the screen and
 * loads sounds and the backdrop, and initLayout adds the start button and deck sprite. A start tap
 * with no board yet calls loadTable, which builds the board, the slots of the chosen spread and a
 * shuffled deck held in a CardPile. Cards carry bit flags for face up, picked, placed, rotated and
 * lying, which the per-card touch handlers test in order to raise, place, open or show a menu.
 * Spreads are either built-in layouts picked by spreadId or user layouts saved as small tagged
 * text files, which can be zipped for backup and restored; menu buttons receive their inputs
 * through numbered ArgBundle slots.
 */
package com.jalbevex.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.View;
import android.widget.ImageView;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.CheckBox;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import android.widget.TextView;
import android.content.ActivityNotFoundException;
import android.widget.Button;
import android.widget.EditText;
import com.jalbevex.tarot.TarotUtils.ActionListener;
import com.jalbevex.tarot.TarotUtils.ArgBundle;
import com.jalbevex.tarot.TarotUtils.DelayedTask;
import com.jalbevex.tarot.TarotUtils.TaskListener;
import com.jalbevex.tarot.TarotUtils.TextLabel;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import com.jalbevex.tarot.TableEditorPanel.SpriteContainer;

/**
 * The view is also its own SurfaceHolder.Callback. The constructor registers it, so surfaceCreated
 * starts drawThread and surfaceDestroyed stops it. Most methods below catch their own exceptions
 * and print or report them instead of throwing, so a failed step usually leaves state as it was
 * rather than ending the caller.
 */
public class TarotBoardView extends SurfaceView
        implements SurfaceHolder.Callback   {

    // 카드별 정수 값 묶음
    class CardMarks {
        public int openedCardValue;
        public int heldCardValue;
    }

    /**
     * Loop condition of DrawThread.run. stopRendering and surfaceDestroyed clear it before joining
     * the thread, and startRendering sets it again before creating a new thread; a thread that
     * sees it false returns from its loop.
     */
    public boolean running = true;
    /**
     * Created by initLayout and startRendering; surfaceCreated or startRendering starts it.
     * stopRendering sets it to null after the join, because a Java Thread object cannot be started
     * a second time, so the next startRendering builds a fresh one.
     */
    public DrawThread drawThread;

    /*
        멤버변수 선언
     */
    DialogHelper menuDialog;
    DialogHelper helpDialog;
    DialogHelper resultDialog;
    DialogHelper spreadDialog;
    DialogHelper spreadDialog2;
    DialogHelper selectionDialog;
    DialogHelper exitDialog;
    ClickableImage mainTouchArea;
    ClickableImage subTouchArea;
    CardMarks cardMarks;
    int selectedIndex;
    public SpriteContainer pickedCard;
    public SpriteContainer openedCard;
    public SpriteContainer targetCard;
    // "카드 이동"으로 잡은 카드입니다. 잡은 카드가 있는 동안에는 카드 메뉴가 열리지 않습니다.
    public SpriteContainer heldCard;
    /**
     * Chooses English over Korean for every label built in this view. loadLanguage reads it from
     * lang.dat at construction; the language dialog changes it, writes lang.dat and rebuilds the
     * main menu, so dialogs already open keep their old language.
     */
    public boolean english;
    public boolean touchLocked;
    public boolean isShuffling;
    public boolean isSpreading;
    public boolean isReady;
    public boolean isDealing;
    public boolean moving;
    /**
     * When true, prepareCardImage skips the upside-down roll, so every opened card shows upright.
     * loadReverseSetting and buildMainMenu read it from cinv.dat, where a stored 1 means true, and
     * the menu checkbox writes it back as 1 or 0.
     */
    public boolean reverseCardsOff;
    // 현재 스프레드
    int spreadId;
    /**
     * Name shown for the active spread, next to spreadId, which selects the layout: 1 five card, 2
     * two options, 3 relationship, 4 magic seven, 5 mini Celtic cross, 6 Celtic cross, 7 a user
     * spread, 0 none. For 7 this name is also the .usp file name that applySpreadLayout reloads on
     * the next table load.
     */
    String activeSpreadName;
    String title;
    /**
     * Slot layout that placed cards move into. Each built-in layout method releases the previous
     * pile before replacing it; fillSlots and the picked-card handlers build a 12-capacity grid
     * only while this is null, so an existing layout is kept.
     */
    CardPile activeSpread;
    /**
     * Random source shared by the shuffle and the reverse roll. It is created on first use by
     * whichever of dealCards, dealMajorCards or prepareCardImage runs first, and is then reused.
     */
    TarotUtils.Chance chance;
    /**
     * Declared as an order array; the shuffles in this view keep their orders in local variables.
     */
    int[] cardOrder;

    // 카드 개수와 카드 상태 비트 값
    private final int cardCount;
    /**
     * Card state bits kept in each sprite's flags, alongside cardCount, the full deck size of 78:
     * flagFaceUp 1, flagPicked 2 (raised within the deck), flagPlaced 4 (sitting on a spread),
     * flagRotated 8 (upside down), flagLying 16 (turned sideways). maskNotPicked, -3, is the
     * complement of flagPicked, so bitAnd with it clears that bit and keeps the others.
     */
    private final int flagFaceUp;
    private final int flagPicked;
    private final int maskNotPicked;
    private final int flagPlaced;
    private final int flagRotated;
    private final int flagLying;
    /**
     * maskNotLying is -17, the complement of flagLying (16). standCardUp uses it to clear
     * only that bit.
     */
    private final int maskNotLying;

    /**
     * Holder of this SurfaceView. DrawThread locks its canvas through it, and both drawCards and
     * onTouchEvent synchronize on this object, so touch handling and the drawing of one frame
     * never run at the same time.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Shared application object from AppContext.getInstance(). This view reads its dataDir for
     * every saved file and uses it to show messages, errors and toasts; the constructor also
     * stores the screen size and resources in it.
     */
    AppContext host;
    /**
     * Screen width in pixels read from the display at construction; almost every size and position
     * in this view is a percentage of it or of viewHeight.
     */
    int viewWidth;                            // 화면의 너비
    int viewHeight;                           // 화면의 높이
    /**
     * The activity passed to the constructor. Dialogs, widgets, the file and image pickers and the
     * keyboard calls all go through it; the separate Context argument of the constructor only
     * supplies resources and the window service.
     */
    MainActivity context;

    /**
     * Cursor owned by DrawThread.drawCards, which rewinds it at the start of each frame. Sorting
     * and touch scans use their own cursors so they never move this one while a frame is being
     * drawn.
     */
    TarotUtils.CardList drawCursor;
    /**
     * Cursor onTouchEvent uses to walk spriteLayers; it is reset to index 0 before each scan.
     */
    TarotUtils.CardList layerCursor;

    // 화면에 그려지는 스프라이트 목록과 레이어
    TarotUtils.ArgBundle<SpriteContainer> drawQueue;
    /**
     * drawQueue lists sprites in paint order: after sortDrawQueue they are in ascending index, and
     * drawCards paints them in list order so later entries cover earlier ones. spriteLayers lists
     * touchable sprites in ascending layer after sortSpriteLayers, and onTouchEvent gives each
     * touch to the first entry that contains the point.
     */
    TarotUtils.ArgBundle<SpriteContainer> spriteLayers;

    WidgetFactory viewFactory;
    /**
     * Card, table, thumbnail and preview bitmaps are requested from this cache by resource id and
     * a target width and height.
     */
    TarotUtils.BitmapCache imageLoader;

    // 카드 사이즈와 테이블 사이즈
    int cardWidth;
    /**
     * Card size, with cardWidth, is fixed at construction as 20% of the view width by 15% of its
     * height, so every layout scales with the screen. For a 1080x1920 display a card is 216x288
     * pixels, and these two values are what the layout methods add between slots.
     */
    int cardHeight;
    /**
     * The table image fills the full view width and 85% of its height; on a 1080x1920 display that
     * is 1080x1632. These sizes are used when the board is created and whenever another table
     * image is loaded.
     */
    int tableWidth;
    int tableHeight;
    /**
     * Full-screen backdrop sprite that also carries the title text. initLayout creates the start
     * button and deck sprite from it with createCentered, and release() destroys it.
     */
    public SpriteContainer backgroundCard;

    /**
     * Four sound effects loaded once in the constructor. release() nulls them, which is why every
     * play call checks for null first.
     */
    SoundEffect shuffleSound;
    SoundEffect throwCardSound;
    SoundEffect openCardSound;
    SoundEffect pickCardSound;

    /**
     * Setup runs in a fixed order: register the surface callback, read the screen size, create
     * cursors, lists and helpers, load the sounds, derive card and table sizes, load the language,
     * then build the backdrop whose title depends on that language. Any failure goes to
     * handleError, so the object is still returned with whatever was set up before the failure.
     */
    public TarotBoardView(final Context context, MainActivity mainActivity) throws Exception
    {
        super(context);
        // The final deck size and flag constants are assigned before the try, so they hold their
        // values even when a later setup step fails.
        cardCount = 78;
        flagFaceUp = 1;
        flagPicked = 2;
        maskNotPicked = -3;
        flagPlaced = 4;
        flagRotated = 8;
        flagLying = 16;
        maskNotLying = -17;
        try
        {
            // surface 가 생성됨을 확인할 수 있도록 호출된 콜백을 받는다.
            surfaceHolder = getHolder();    // SurfaceHolder 객체
            surfaceHolder.addCallback(this);
            host = AppContext.getInstance();
            host.resources = context.getResources();

            // 화면의 너비와 높이 얻기
            Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point size = new Point();
            // getSize writes the display size in pixels into the Point; it is copied both into
            // this view and into host so other code reading host sees the same size.
            dis.getSize(size);
            viewWidth = size.x;
            host.screenWidth = size.x;
            viewHeight = size.y;
            host.screenHeight = size.y;
            // Marks host as ready once the screen size is stored.
            host.ready = true;
            // Assigned before loadLanguage runs below, because loadLanguage copies the language
            // choice into this activity only when it is non-null.
            this.context = mainActivity;

            drawCursor = new TarotUtils.CardList();
            layerCursor = new TarotUtils.CardList();
            drawQueue = new TarotUtils.ArgBundle<>();
            spriteLayers = new TarotUtils.ArgBundle<>();

            viewFactory = new WidgetFactory();
            imageLoader = new TarotUtils.BitmapCache();

            shuffleSound = new SoundEffect();
            // Each effect is loaded from its raw resource with the same two flags; the open, pick,
            // throw and shuffle effects are played from prepareCardImage, raiseCard, placeCard and
            // the deck CardPile constructor.
            shuffleSound.load(R.raw.shuffle, false, false);

            throwCardSound = new SoundEffect();
            throwCardSound.load(R.raw.throw_card, false, false);

            openCardSound = new SoundEffect();
            openCardSound.load(R.raw.open_card, false, false);

            pickCardSound = new SoundEffect();
            pickCardSound.load(R.raw.pick_card, false, false);

            // 카드 사이즈 : 화면 비율로 계산
            cardWidth = percentOf(viewWidth, 20);
            cardHeight = percentOf(viewHeight, 15);
            // 테이블 사이즈 : 너비와 높이
            tableWidth = viewWidth;
            tableHeight = percentOf(viewHeight, 85);
            // Must run before the backdrop text is chosen, since the title below switches on
            // english.
            loadLanguage();
            backgroundCard = new SpriteContainer(R.drawable.bg, viewWidth, viewHeight);
            // setLayerLists hands the backdrop both sprite lists; the backdrop itself is added to
            // drawQueue directly at the end of the constructor.
            backgroundCard.setLayerLists(drawQueue, spriteLayers);
            // After sortSpriteLayers, a sprite with a lower layer comes earlier in spriteLayers,
            // so a lower-layer sprite overlapping the same point receives the touch before this
            // backdrop.
            backgroundCard.layer = 10;

            // Sets up the text paint for the title lines drawn over the backdrop.
            backgroundCard.initPaint(4.0F, Color.WHITE);
            if(english) backgroundCard.textLines = new TarotUtils.TextLabel("Tarot Cards");
            else backgroundCard.textLines = new TarotUtils.TextLabel("타로 카드");
            backgroundCard.textLines.setLine(1, ("ver1.11"));
            // The title sits at 54% of the width and 13% of the height; 13% is also the height at
            // which loadTable places the top of the board.
            backgroundCard.textX = percentOf(viewWidth, 54);
            backgroundCard.textY = percentOf(viewHeight, 13);
            drawQueue.add(backgroundCard);
        }
        catch(Exception ex) { handleError(ex); }
    }

    // 저장된 언어 설정값 가져오기 : 2 이면 영어
    void loadLanguage() {
        // english is cleared before anything is read, so a missing lang.dat, a read failure or any
        // stored value other than 2 leaves Korean. The language dialog writes 1 for Korean and 2
        // for English into the same file.
        try {
            english = false;
            if(TarotUtils.fileExists(host.dataDir + "lang.dat")) {
                int lang = TarotUtils.readInt(host.dataDir + "lang.dat", 0);
                if(lang == 2) { english = true; }
            }
            if(context != null) context.useEnglish = english;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 예외 처리 함수
    void handleError(Exception ex) {
        // Shows the exception's message when it has one and the generic error 9999 otherwise, then
        // prints the stack trace. A null exception is ignored, and a failure while reporting is
        // only printed, so calling this from a catch block does not throw again.
        if(ex != null) {
            try {
                String s = ex.getMessage();
                if(s != null) host.showMessage(s);
                else host.showError(9999);
                ex.printStackTrace();
            }
            catch (Exception ex2) { ex2.printStackTrace(); }
        }
    }

    // 기존 객체를 해제하고 새로 생성
    DialogHelper resetDialog(DialogHelper dialog) {
        // Releases the given dialog if any and returns a new one bound to the activity. Callers
        // assign the result back to the same field, as in popup = resetDialog(popup), so each such
        // field holds at most one live dialog.
        try {
            if(dialog != null) dialog.release();
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return new DialogHelper(context);
    }

    // 개수 0개인 문자열 리스트 예외처리 함수
    boolean isEmpty(String[] list) {
        // True for null or a zero-length array. hasAnyStrings and hasAnyIndices below are its
        // negations, and they are the checks the rest of this view uses before indexing an array.
        try {
            if(list == null) return true;
            if(list.length < 1) return true;
        }
        catch (Exception ex) { handleError(ex); return true; }
        return false;
    }

    // 개수 0개인 인덱스 리스트 예외처리 함수
    boolean isEmpty(int[] indices) {
        try {
            if(indices == null) return true;
            if(indices.length < 1) return true;
        }
        catch (Exception ex) { handleError(ex); return true; }
        return false;
    }

    // 개수 0개 아닌 문자열 리스트 예외처리 함수
    boolean hasAnyStrings(String[] list) {
        return !isEmpty(list);
    }

    // 개수 0개 아닌 인덱스 리스트 예외처리 함수
    boolean hasAnyIndices(int[] indices) {
        return !isEmpty(indices);
    }

    // 문자열이 비지 않았고 문자로 시작하는지 체크 함수
    boolean startsWithAsciiLetterOrDigit(String s) {
        // False for null or empty text. In the name table the numbered entries start with a digit
        // and the others start with Hangul, so showCardMenu and getMinorCardIds use this test on
        // names from getCardName to tell major cards from minor ones.
        boolean yes = false;
        try { if(TarotUtils.isNotEmpty(s)) if(TarotUtils.isAsciiLetterOrDigit(s.charAt(0))) yes = true; }
        catch (Exception ex) { ex.printStackTrace(); }
        return yes;
    }

    // 리소스로 포함된 카드 이미지 ID 배열을 생성하는 메소드
    int[] loadCardImageIds() {
        // Builds the 78 card resource ids in a fixed order and returns a new array on each call.
        // Position i holds the id whose name is entry i of getCardNames and whose name getCardName
        // returns, which is what lets findCardIndices results index straight into this array.
        int max = cardCount;
        int[] ids = null;
        try {
            ids = new int[max];// 78개
            ids[0] = R.drawable.c1;
            ids[1] = R.drawable.c2;
            ids[2] = R.drawable.c3;
            ids[3] = R.drawable.c4;
            ids[4] = R.drawable.c5;
            ids[5] = R.drawable.c6;
            ids[6] = R.drawable.c7;
            ids[7] = R.drawable.c8;
            ids[8] = R.drawable.c9;
            ids[9] = R.drawable.c10;
            ids[10] = R.drawable.c11;
            ids[11] = R.drawable.c12;
            ids[12] = R.drawable.c13;
            ids[13] = R.drawable.c14;
            ids[14] = R.drawable.c15;
            ids[15] = R.drawable.c16;
            ids[16] = R.drawable.c17;
            ids[17] = R.drawable.c18;
            ids[18] = R.drawable.c19;
            ids[19] = R.drawable.c20;
            ids[20] = R.drawable.c21;
            ids[21] = R.drawable.c22;
            ids[22] = R.drawable.c23;
            ids[23] = R.drawable.c24;
            ids[24] = R.drawable.c25;
            ids[25] = R.drawable.c26;
            ids[26] = R.drawable.c27;
            ids[27] = R.drawable.c28;
            ids[28] = R.drawable.c29;
            ids[29] = R.drawable.c30;
            ids[30] = R.drawable.c31;
            ids[31] = R.drawable.c32;
            ids[32] = R.drawable.c33;
            ids[33] = R.drawable.c34;
            ids[34] = R.drawable.c35;
            ids[35] = R.drawable.c36;
            ids[36] = R.drawable.c37;
            ids[37] = R.drawable.c38;
            ids[38] = R.drawable.c39;
            ids[39] = R.drawable.c40;
            ids[40] = R.drawable.c41;
            ids[41] = R.drawable.c42;
            ids[42] = R.drawable.c43;
            ids[43] = R.drawable.c44;
            ids[44] = R.drawable.c45;
            ids[45] = R.drawable.c46;
            ids[46] = R.drawable.c47;
            ids[47] = R.drawable.c48;
            ids[48] = R.drawable.c49;
            ids[49] = R.drawable.c50;
            ids[50] = R.drawable.c51;
            ids[51] = R.drawable.c52;
            ids[52] = R.drawable.c53;
            ids[53] = R.drawable.c54;
            ids[54] = R.drawable.c55;
            ids[55] = R.drawable.c56;
            ids[56] = R.drawable.c57;
            ids[57] = R.drawable.c58;
            ids[58] = R.drawable.c59;
            ids[59] = R.drawable.c60;
            ids[60] = R.drawable.c61;
            ids[61] = R.drawable.c62;
            ids[62] = R.drawable.c63;
            ids[63] = R.drawable.c64;
            ids[64] = R.drawable.c65;
            ids[65] = R.drawable.c66;
            ids[66] = R.drawable.c67;
            ids[67] = R.drawable.c68;
            ids[68] = R.drawable.c69;
            ids[69] = R.drawable.c70;
            ids[70] = R.drawable.c71;
            ids[71] = R.drawable.c72;
            ids[72] = R.drawable.c73;
            ids[73] = R.drawable.c74;
            ids[74] = R.drawable.c75;
            ids[75] = R.drawable.c76;
            ids[76] = R.drawable.c77;
            ids[77] = R.drawable.c78;
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return ids;
    }

    // 카드 크기 변경
    void updateCardSize(SpriteContainer front) {
        // Resizes the sprite's frame to its current bitmap while keeping it where it was: the
        // position is read before initFrameInfo and written back after it. It is called after each
        // bitmap swap that changes width or height, such as turning a card sideways or standing it
        // up.
        try {
            if(front == null) return;
            Bitmap bitmap = front.bitmap;
            if(bitmap == null) return;
            front.targetWidth = bitmap.getWidth();
            front.targetHeight = bitmap.getHeight();
            int px = front.getX();
            int py = front.getY();
            front.initFrameInfo();
            front.setPosition(px, py);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    // 카드 비트맵 로딩
    void standCardUp(SpriteContainer frontCard) {
        try {
            if(frontCard == null) return;
            // Here flags is read as the card's set of state bits.
            int state = frontCard.flags;
            // This runs only while flagLying is set, and it clears the bit on success, which
            // reverses what turnCardSideways does. If scaling returns null, the bit stays set and a
            // later call tries again.
            if(!TarotUtils.hasFlag(state, flagLying)) return;
            Bitmap bitmap;
            // A face-up card reloads its own face and a face-down card reloads the back, both at
            // the standard card size, so the upright image replaces the sideways one rather than
            // being produced by another rotation.
            if(TarotUtils.hasFlag(state, flagFaceUp)) bitmap = imageLoader.loadBitmap(frontCard.kind, cardWidth, cardHeight);
            else bitmap = imageLoader.loadBitmap(R.drawable.card_back, cardWidth, cardHeight);
            if(bitmap == null) return;
            frontCard.setBitmapNonNull(bitmap);
            // The reloaded image has the upright width and height, so the frame is resized to
            // match before the lying bit is cleared.
            updateCardSize(frontCard);
            frontCard.flags = bitAnd(frontCard.flags, maskNotLying);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    // 카드 이미지 90도 회전
    void turnCardSideways(SpriteContainer frontCard) {
        try {
            if(frontCard == null) return;
            int state = frontCard.flags;
            // This turns only a card whose flagLying is clear and then sets the bit, so repeated
            // calls never stack quarter turns.
            if(TarotUtils.hasFlag(state, flagLying)) return;
            if(frontCard.bitmap == null) return;
            // turnBitmapSideways swaps width and height, so the following updateCardSize turns a
            // 216x288 frame into a 288x216 one.
            Bitmap flipped = turnBitmapSideways(frontCard.bitmap);
            if(flipped == null) return;
            frontCard.setBitmapNonNull(flipped);
            updateCardSize(frontCard);
            frontCard.flags = bitOr(frontCard.flags, flagLying);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    // 카드 이미지 준비 : 90도 회전, 확률에 따라 180도 회전, 소리
    void prepareCardImage(SpriteContainer front) {
        // Turns a face-down card face up. It loads the card's face at card size, turns it sideways
        // when the card is lying, may turn it upside down, then swaps it in, sets flagFaceUp and
        // plays the open sound.
        try {
            if(front == null) return;
            int state = front.flags;
            // An already face-up card returns here, so opening it again neither reloads the image
            // nor rolls the reverse again.
            if(TarotUtils.hasFlag(state, flagFaceUp)) return;

            int width = cardWidth;
            int height = cardHeight;
            // front.kind holds the face resource id set when the deck was dealt; the face is
            // always loaded upright first.
            Bitmap bitmap = imageLoader.loadBitmap(front.kind, width, height);
            // A card laid sideways while still face down must show its face sideways too, so the
            // freshly loaded face is turned to match before anything else.
            if(TarotUtils.hasFlag(state, flagLying)) {
                bitmap = turnBitmapSideways(bitmap);
                front.setBitmapNonNull(bitmap);
            }
            if(!reverseCardsOff) {
                if(chance == null) chance = new TarotUtils.Chance();
                // The upside-down turn is tried only when reverseCardsOff is false and roll(20)
                // returns true. When flagLying was set, it turns the bitmap that was already
                // turned 90 degrees. flagRotated is set only if the rotation actually produced a
                // bitmap.
                if(chance.roll(20)) {
                    Bitmap rotated = rotateBitmap(bitmap, 180.0F);   // 회전 : 거꾸로 돌리기
                    if (rotated != null) {
                        front.flags = bitOr(front.flags, flagRotated);
                        bitmap = rotated;
                    }
                }
            }
            // flagFaceUp is set only after a bitmap exists, so a failed load leaves the card
            // closed and a later tap can try to open it again.
            if(bitmap != null) {
                front.setBitmapNonNull(bitmap);
                front.flags = bitOr(front.flags, flagFaceUp);
                if(openCardSound != null) {
                    openCardSound.play(false);
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    // 이미지 90도 회전 : 너비와 높이가 바뀐다
    Bitmap turnBitmapSideways(Bitmap source) {
        // Returns null for a null source, a failed allocation or any exception, and every caller
        // checks for null before swapping bitmaps.
        Bitmap result = null;
        try {
            if(source == null) return null;
            int width = source.getWidth();
            int height = source.getHeight();

            // 너비와 높이를 바꾼 빈 Bitmap 객체 생성
            Bitmap blank = TarotUtils.createBitmap(height, width);
            if(blank == null) return null;
            int row = 0;
            int column = 0;
            // Source column i, read right to left, becomes destination row `row`, and source row j
            // becomes the destination column. For a 3x2 image the result is 2x3, and source pixel
            // (2,1) lands at (1,0). This is a 90-degree counterclockwise turn done with one
            // getPixel and one setPixel per pixel.
            for (int i = width - 1; i >= 0; i--) {
                column = 0;
                for (int j = 0; j < height; j++) {
                    blank.setPixel(column, row, source.getPixel(i, j));
                    column++;
                }
                row++;
            }
            result = blank;
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }

    // 이미지 회전
    Bitmap rotateBitmap(Bitmap source, float angle) {
        // Rotates about the integer center (width / 2, height / 2) with a Matrix, and
        // Bitmap.createBitmap renders a new bitmap with filtering turned on. Every call in this
        // view passes 180 degrees, for which the output keeps the source width and height. Null
        // input or any exception gives null.
        Bitmap result = null;
        try {
            if(source == null) return null;
            int width = source.getWidth();
            int height = source.getHeight();

            // 이미지 중심을 기준으로 회전
            Matrix m = new Matrix();
            m.postRotate(angle, width / 2, height / 2);
            // 이미지 회전 후 생성 :
            result = Bitmap.createBitmap(source, 0, 0, width, height, m, true);
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }




	/**
	 * ImageView holder of the symmetry dialog; showSymmetry releases the previous holder before
	 * storing a new one, and release() clears it.
	 */
	ImageHolder imageHolder;

	/**
	 * True while the symmetry dialog shows the upside-down image. showSymmetry resets it to false
	 * each time it opens a new dialog, because the dialog always starts upright.
	 */
	public boolean symmetryFlipped;
	/**
	 * Scratch text shared by the menu builders, which overwrite it right before passing it to a
	 * widget; its value between calls carries no meaning.
	 */
	String label;

    /**
     * Returns the positions in cardNames whose name matches the query, in ascending order, or null
     * for a blank query, an empty name list or no match. A null cardNames falls back to
     * getCardNames(). Since that list lines up with loadCardImageIds(), the search result dialog
     * uses these positions directly as indices into the id array.
     */
    int[] findCardIndices(String query, String[] cardNames) {
        try {
            if (!TarotUtils.hasText(query)) return null;
            if (cardNames == null) cardNames = getCardNames();
            if (!hasAnyStrings(cardNames)) return null;

            TarotUtils.IndexList indexList = null;
            for (int i = 0; i < cardNames.length; i++) {
                String name = cardNames[i];
                if (name == null) continue;
                if (!TarotUtils.matchesQuery(name, query)) continue;
                // Created only on the first match, so no match leaves it null and the method
                // returns null. cardCount is the size of the built-in deck.
                if (indexList == null) indexList = new TarotUtils.IndexList(cardCount);
                if (indexList != null) indexList.add(i);
            }

            if (indexList != null) return indexList.toArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Display names in the order of loadCardImageIds, each holding the Korean and the English name
     * so the search query can be compared against either language. A new array is returned on each
     * call.
     */
    String[] getCardNames() {
        try {
            return new String[] {
                    "나인 컵 nine of cups",
                    "나인 펜타클 nine of pentacles",
                    "나인 소드 nine of swords",
                    "나인 완즈 nine of wands",
                    "16 탑 the tower",
                    "17 별 the star",
                    "18 달 the moon",
                    "19 태양 the sun",
                    "파이브 컵 five of cups",
                    "파이브 펜타클 five of pentacles",
                    "파이브 소드 five of swords",
                    "파이브 완즈 five of wands",
                    "텐 소드 ten of swords",
                    "텐 펜타클 ten of pentacles",
                    "텐 컵 ten of cups",
                    "텐 완즈 ten of wands",
                    "20 심판 judgement",
                    "21 세계 the world",
                    "식스 컵 six of cups",
                    "식스 펜타클 six of pentacles",
                    "식스 완즈 six of wands",
                    "식스 소드 six of swords",
                    "쓰리 소드 three of swords",
                    "쓰리 완즈 three of wands",
                    "쓰리 펜타클 three of pentacles",
                    "쓰리 컵 three of cups",
                    "세븐 펜타클 seven of pentacles",
                    "세븐 소드 seven of swords",
                    "세븐 컵 seven of cups",
                    "세븐 완즈 seven of wands",
                    "퀸 컵 queen of cups",
                    "퀸 펜타클 queen of pentacles",
                    "퀸 완즈 queen of wands",
                    "퀸 소드 queen of swords",
                    "포 컵 four of cups",
                    "포 완즈 four of wands",
                    "포 펜타클 four of pentacles",
                    "포 소드 four of swords",
                    "에이트 컵 eight of cups",
                    "에이트 펜타클 eight of pentacles",
                    "에이트 소드 eight of swords",
                    "에이트 완즈 eight of wands",
                    "킹 소드 king of swords",
                    "킹 완즈 king of wands",
                    "킹 펜타클 king of pentacles",
                    "킹 컵 king of cups",
                    "에이스 완즈 ace of wands",
                    "에이스 소드 ace of swords",
                    "에이스 컵 ace of cups",
                    "에이스 펜타클 ace of pentacles",
                    "투 컵 two of cups",
                    "투 펜타클 two of pentacles",
                    "투 소드 two of swords",
                    "투 완즈 two of wands",
                    "페이지 컵 page of cups",
                    "페이지 펜타클 page of pentacles",
                    "페이지 소드 page of swords",
                    "페이지 완즈 page of wands",
                    "8 힘 strength",
                    "9 은둔자 the hermit",
                    "10 운명의 수레바퀴 wheel of fortune",
                    "11 정의 justice",
                    "0 바보 the fool",
                    "1 마법사 the magician",
                    "2 여사제 the high priestess",
                    "3 여왕 the Empress",
                    "나이트 완즈 knight of wands",
                    "나이트 컵 knight of cups",
                    "나이트 소드 knight of swords",
                    "나이트 펜타클 knight of pentacles",
                    "12 매달린 남자 the hanged man",
                    "13 죽음 death",
                    "14 절제 temperance",
                    "15 악마 the devil",
                    "4 황제 the Emperor",
                    "5 교황 the hierophant",
                    "6 연인들 the Lovers",
                    "7 전차 the Chariot"
            };
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a card resource id to its display name, the same text getCardNames has at that id's
     * position in loadCardImageIds. Any other id, including 0, returns null, which callers treat
     * as a card without a caption.
     */
    String getCardName(int imageResId) {
        if (imageResId == R.drawable.c1) return "나인 컵 nine of cups";
        if (imageResId == R.drawable.c2) return "나인 펜타클 nine of pentacles";
        if (imageResId == R.drawable.c3) return "나인 소드 nine of swords";
        if (imageResId == R.drawable.c4) return "나인 완즈 nine of wands";
        if (imageResId == R.drawable.c5) return "16 탑 the tower";
        if (imageResId == R.drawable.c6) return "17 별 the star";
        if (imageResId == R.drawable.c7) return "18 달 the moon";
        if (imageResId == R.drawable.c8) return "19 태양 the sun";
        if (imageResId == R.drawable.c9) return "파이브 컵 five of cups";
        if (imageResId == R.drawable.c10) return "파이브 펜타클 five of pentacles";
        if (imageResId == R.drawable.c11) return "파이브 소드 five of swords";
        if (imageResId == R.drawable.c12) return "파이브 완즈 five of wands";
        if (imageResId == R.drawable.c13) return "텐 소드 ten of swords";
        if (imageResId == R.drawable.c14) return "텐 펜타클 ten of pentacles";
        if (imageResId == R.drawable.c15) return "텐 컵 ten of cups";
        if (imageResId == R.drawable.c16) return "텐 완즈 ten of wands";
        if (imageResId == R.drawable.c17) return "20 심판 judgement";
        if (imageResId == R.drawable.c18) return "21 세계 the world";
        if (imageResId == R.drawable.c19) return "식스 컵 six of cups";
        if (imageResId == R.drawable.c20) return "식스 펜타클 six of pentacles";
        if (imageResId == R.drawable.c21) return "식스 완즈 six of wands";
        if (imageResId == R.drawable.c22) return "식스 소드 six of swords";
        if (imageResId == R.drawable.c23) return "쓰리 소드 three of swords";
        if (imageResId == R.drawable.c24) return "쓰리 완즈 three of wands";
        if (imageResId == R.drawable.c25) return "쓰리 펜타클 three of pentacles";
        if (imageResId == R.drawable.c26) return "쓰리 컵 three of cups";
        if (imageResId == R.drawable.c27) return "세븐 펜타클 seven of pentacles";
        if (imageResId == R.drawable.c28) return "세븐 소드 seven of swords";
        if (imageResId == R.drawable.c29) return "세븐 컵 seven of cups";
        if (imageResId == R.drawable.c30) return "세븐 완즈 seven of wands";
        if (imageResId == R.drawable.c31) return "퀸 컵 queen of cups";
        if (imageResId == R.drawable.c32) return "퀸 펜타클 queen of pentacles";
        if (imageResId == R.drawable.c33) return "퀸 완즈 queen of wands";
        if (imageResId == R.drawable.c34) return "퀸 소드 queen of swords";
        if (imageResId == R.drawable.c35) return "포 컵 four of cups";
        if (imageResId == R.drawable.c36) return "포 완즈 four of wands";
        if (imageResId == R.drawable.c37) return "포 펜타클 four of pentacles";
        if (imageResId == R.drawable.c38) return "포 소드 four of swords";
        if (imageResId == R.drawable.c39) return "에이트 컵 eight of cups";
        if (imageResId == R.drawable.c40) return "에이트 펜타클 eight of pentacles";
        if (imageResId == R.drawable.c41) return "에이트 소드 eight of swords";
        if (imageResId == R.drawable.c42) return "에이트 완즈 eight of wands";
        if (imageResId == R.drawable.c43) return "킹 소드 king of swords";
        if (imageResId == R.drawable.c44) return "킹 완즈 king of wands";
        if (imageResId == R.drawable.c45) return "킹 펜타클 king of pentacles";
        if (imageResId == R.drawable.c46) return "킹 컵 king of cups";
        if (imageResId == R.drawable.c47) return "에이스 완즈 ace of wands";
        if (imageResId == R.drawable.c48) return "에이스 소드 ace of swords";
        if (imageResId == R.drawable.c49) return "에이스 컵 ace of cups";
        if (imageResId == R.drawable.c50) return "에이스 펜타클 ace of pentacles";
        if (imageResId == R.drawable.c51) return "투 컵 two of cups";
        if (imageResId == R.drawable.c52) return "투 펜타클 two of pentacles";
        if (imageResId == R.drawable.c53) return "투 소드 two of swords";
        if (imageResId == R.drawable.c54) return "투 완즈 two of wands";
        if (imageResId == R.drawable.c55) return "페이지 컵 page of cups";
        if (imageResId == R.drawable.c56) return "페이지 펜타클 page of pentacles";
        if (imageResId == R.drawable.c57) return "페이지 소드 page of swords";
        if (imageResId == R.drawable.c58) return "페이지 완즈 page of wands";
        if (imageResId == R.drawable.c59) return "8 힘 strength";
        if (imageResId == R.drawable.c60) return "9 은둔자 the hermit";
        if (imageResId == R.drawable.c61) return "10 운명의 수레바퀴 wheel of fortune";
        if (imageResId == R.drawable.c62) return "11 정의 justice";
        if (imageResId == R.drawable.c63) return "0 바보 the fool";
        if (imageResId == R.drawable.c64) return "1 마법사 the magician";
        if (imageResId == R.drawable.c65) return "2 여사제 the high priestess";
        if (imageResId == R.drawable.c66) return "3 여왕 the Empress";
        if (imageResId == R.drawable.c67) return "나이트 완즈 knight of wands";
        if (imageResId == R.drawable.c68) return "나이트 컵 knight of cups";
        if (imageResId == R.drawable.c69) return "나이트 소드 knight of swords";
        if (imageResId == R.drawable.c70) return "나이트 펜타클 knight of pentacles";
        if (imageResId == R.drawable.c71) return "12 매달린 남자 the hanged man";
        if (imageResId == R.drawable.c72) return "13 죽음 death";
        if (imageResId == R.drawable.c73) return "14 절제 temperance";
        if (imageResId == R.drawable.c74) return "15 악마 the devil";
        if (imageResId == R.drawable.c75) return "4 황제 the Emperor";
        if (imageResId == R.drawable.c76) return "5 교황 the hierophant";
        if (imageResId == R.drawable.c77) return "6 연인들 the Lovers";
        if (imageResId == R.drawable.c78) return "7 전차 the Chariot";
        return null;
    }

	// 이미지 상하대칭 기능
    void showSymmetry(int imageResId) {
		// Opens a dialog with the card image at 90% of the view width by 70% of its height and a
		// button that flips it upside down and back. It is reached from the stacked-card list, the
		// major, minor and court lists, the search results and the all-cards view.
		try {
			// The listener loads with the same width and height arguments, so the
			// flipped image keeps the size of the first one.
			Bitmap upBit = imageLoader.loadBitmap(imageResId, percentOf(viewWidth, 90), percentOf(viewHeight, 70));
			if (upBit != null) {
				DialogHelper helper = new DialogHelper(context);
				final ImageView image = viewFactory.createImageView(upBit);
				// Only one symmetry image is kept: the previous holder is released before the new
				// view is stored.
				imageHolder = ImageHolder.release(imageHolder);
				imageHolder = new ImageHolder(image);
                if (english) {
                    label = "Vertical symmetry";
                } else {
                    label = "상하 대칭";
                }
				TarotUtils.ActionDialog actionDialog = new TarotUtils.ActionDialog(context, label);
				actionDialog.build();
                actionDialog.holder = new TarotUtils.ActionHolder();
                actionDialog.holder.args = new TarotUtils.ArgBundle<>();
                actionDialog.holder.args.put(0, imageResId);
                actionDialog.holder.args.put(1, image);
				actionDialog.holder.listener = new TarotUtils.ActionListener() {
					@Override
					public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
						try {
							// Each tap reloads the upright image at the same size rather than
							// rotating what is on screen, so taps alternate between exactly two
							// images: plain and turned 180 degrees.
							int imageResId = (Integer) getArg(args, 0);
							ImageView image = (ImageView) getArg(args, 1);
							Bitmap up = imageLoader.loadBitmap(imageResId, percentOf(viewWidth, 90), percentOf(viewHeight, 70));
							// A true symmetryFlipped means the image on screen is the rotated one.
							if (symmetryFlipped) {
								symmetryFlipped = false;
                            } else {
                                symmetryFlipped = true;
                                up = rotateBitmap(up, 180.0F);
							}
							// If loading fails, the old bitmap stays on screen even though
							// symmetryFlipped has already toggled.
							if (up != null) image.setImageBitmap(up);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

                // Cleared because the dialog opens on the upright image; a true value left from an
                // earlier dialog would make the first tap show the upright image again.
                symmetryFlipped = false;
				String titleStr = null;
				String closeStr = getCloseLabel();
				String yesStr = null;
				String noStr = null;
                View[] viewArray = {
                        image,
                        actionDialog.view
				};
				// Only the close label is passed; title, positive and negative labels are null, so
				// the dialog has a single close button under the image and the flip button.
				helper.showViewDialog(false, 0, titleStr, closeStr, yesStr, noStr, viewArray);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}


	

   
	    
	     /**
	      * Builds the popup for a face-up card: preview, major or minor caption, move, a
	      * nested-card view when its slot holds two or more cards, collect, large view and large
	      * reversed view. It returns at once while a card is held for moving, so a drag in
	      * progress never opens a menu.
	      */
	     void showCardMenu(final SpriteContainer card){
	    	try {
				if(heldCard!=null) return;
				if(card!=null){	
						DialogHelper cardPopup = new DialogHelper(context);
						// Sized for the most entries one menu can hold: image, caption, move,
						// nested, collect, large view and reversed view, which is seven.
						View[] views = new View[7];
						int count = 0;
						// When card.flags has flagRotated, the preview is rotated 180 degrees and the
						// dialog title reads Reverse instead of Forward.
						boolean reverseFrame = TarotUtils.hasFlag(card.flags, flagRotated);
						// bm is the upright face at half the view width and 30% of its height; img
						// is the same image turned 180 degrees when the card was opened reversed,
						// so the preview matches the table.
						final Bitmap bm = imageLoader.loadBitmap(card.kind, percentOf(viewWidth, 50), percentOf(viewHeight, 30));
						Bitmap img = reverseFrame?rotateBitmap(bm, 180.0F):bm;
						if(img!=null){
							views[count++] = viewFactory.createImageView(img);
						}
						// card.kind is the face resource id, so the caption shows that card's
						// Korean and English name.
						String name = getCardName(card.kind);
						if(TarotUtils.hasText(name)){
							// Names that pass startsWithAsciiLetterOrDigit get the Major label; every other
							// non-blank name gets Minor.
							if(startsWithAsciiLetterOrDigit(name)){								
								views[count++] = viewFactory.createTextView((english?"Major Card":"메이저 카드") + "\n" +name);
							}
							else{
								views[count++] = viewFactory.createTextView((english?"Minor Card":"마이너 카드") + "\n" +name);
							}
						}
						if(english){
							label = "move card";							
						}
						else{
							label = "카드 이동";
						}
						TarotUtils.ActionDialog moveLink = new TarotUtils.ActionDialog(context, label); 
						moveLink.build(); 
						moveLink.holder = new TarotUtils.ActionHolder();
						moveLink.holder.args = new TarotUtils.ArgBundle<>();
						moveLink.holder.args.put(0, cardPopup);
						moveLink.holder.args.put(1, card);
						// Setting heldCard lets the following ACTION_MOVE events in onTouchEvent
						// drag this card to the finger; the next ACTION_UP clears it again.
						moveLink.holder.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   DialogHelper cardPopup = (DialogHelper)getArg(argBundle, 0);
									   if(cardPopup!=null){
										   cardPopup.release();
									   }
									   heldCard = (SpriteContainer)getArg(argBundle, 1);
									   if(english){
										   host.showMessage("Grab the card and move it");
									   }
									   else{
										   host.showMessage("카드를 잡고 이동시키세요");	
									   }
								   } 
								   catch (Exception e) {
									   e.printStackTrace();
								   }					   	    
								}	 		
						}; 				
						views[count++] = moveLink.view;
						// card.slot is the slot the card was placed in. Its cardList lists every
						// card stacked there, and the nested button appears only when that list
						// has two or more entries.
						if(card.slot!=null){
							CardSlot stack = card.slot;
							if(stack.cardList!=null){
								final int childCount = stack.cardList.size();
								if(childCount >= 2){
									if(english){
										label = "View all nested "+childCount+" cards";							
									}
									else{
										label = "중첩된 모든 카드 보기("+childCount+"장)";							
									}
									TarotUtils.ActionDialog nestedLink = new TarotUtils.ActionDialog(context, label); 
									nestedLink.build(); 
									nestedLink.holder = new TarotUtils.ActionHolder();
									nestedLink.holder.args = new TarotUtils.ArgBundle<>();
									nestedLink.holder.args.put(0, stack.cardList);
									nestedLink.holder.listener = new TarotUtils.ActionListener(){
											@Override
										    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
											   try {
												   TarotUtils.ArgBundle list = (TarotUtils.ArgBundle)getArg(argBundle, 0);												
												   int length = list.size(); 
												   DialogHelper cardPopup = new DialogHelper(context); 
												   // Room for one image per card plus one spacer
												   // between neighbours: for 3 stacked cards that is 3
												   // images and 2 spacers, 5 views.
												   View[] views = new View[length*2-1];
												   int count = 0;
												   for(int i = 0; i < length; i++){
													   SpriteContainer card = (SpriteContainer)list.get(i);
													   if((card!=null)&&(card.bitmap!=null)){
														   // An empty text view goes before every image except
														   // the first, separating neighbouring cards.
														   if(i > 0){
															   views[count++] = viewFactory.createTextView(null);
														   }
														   ImageView image = viewFactory.createImageView(card.bitmap);
														   ClickableImage clkButton = new ClickableImage(image);
														   clkButton.clickHandler = new TarotUtils.ActionHolder();
														   clkButton.clickHandler.args = new TarotUtils.ArgBundle<>();
														   // Each image carries its card's face id, so tapping
														   // it opens showSymmetry for that face.
														   clkButton.clickHandler.args.put(0, card.kind);								   
														   clkButton.clickHandler.listener = new TarotUtils.ActionListener(){
																@Override
															    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle){
																   try {
																	   int idx = ((Integer)getArg(argBundle, 0)).intValue();								
																	   showSymmetry(idx);
																   } 
																   catch (Exception e) {
																	   e.printStackTrace();
																   }					   	    
																}	 		
														   };
														   views[count++] = image;
													   }
												   }	
												  
												   cardPopup.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
											   } 
											   catch (Exception e) {
												   e.printStackTrace();
											   }					   	    
											}	 		
									}; 
									views[count++] = nestedLink.view;
								}
							}
						}
						if(english){
							label = "Collect open cards";							
						}
						else{
							label = "펼쳐진 카드 모으기";							
						}
						TarotUtils.ActionDialog collectLink = new TarotUtils.ActionDialog(context, label); 
						collectLink.build(); 
						collectLink.holder = new TarotUtils.ActionHolder();
						collectLink.holder.args = new TarotUtils.ArgBundle<>();
						collectLink.holder.args.put(0, card);
						collectLink.holder.args.put(1, cardPopup);
						// Collects the other open top cards of activeSpread into the tapped card's
						// slot. Each moves there over one second, and the card chosen as target
						// gets a follow-up task that fans the stack out once its move ends. Moved
						// cards are removed from activeSpread.cards, so the source stays the
						// pile's only entry for that stack.
						collectLink.holder.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   final SpriteContainer card = (SpriteContainer)getArg(argBundle, 0);	
									   final DialogHelper cardPopup = (DialogHelper)getArg(argBundle, 1);
									   // Without the card or a pile that still has cards, the tap
									   // does nothing and the popup stays open.
									   if((card!=null)&&(activeSpread!=null)&&(activeSpread.cards!=null)){	
										   int i, j;
										   SpriteContainer source = card;
										   int slotIndex = activeSpread.indexOfCard(source);
										   // When the card itself is not in the pile, the card
										   // that owns its slot stands in as the source.
										   if((slotIndex==-1)&&(source.slot!=null)&&(source.slot.card!=null)){
											   source = source.slot.card;
											   slotIndex = activeSpread.indexOfCard(source);
										   }
										   if(slotIndex >= 0){
											   // the topmost single card collects the others
											   SpriteContainer target = null;									   
											   // Scanning from the end finds the last entry of
											   // activeSpread.cards that is neither null, the
											   // source, nor reported stacked by isStacked; that
											   // card's move end starts the fan-out.
											   for(j = activeSpread.cards.length-1; j >= 0; j--){
												   if((activeSpread.cards[j]!=null)&&(activeSpread.cards[j]!=source)&&(!activeSpread.cards[j].isStacked())){
													   target = activeSpread.cards[j];
													   break;
												   }
											   }	
											   boolean b = false;
											   if(target!=null){
												   target.resetMoveQueue();
											   	   // The follow-up listener reads the destination slot
											   	   // index from argument 1 and the card from argument
											   	   // 0, which is not filled here.
											   	   target.moveTween.nextTask.args = new TarotUtils.ArgBundle<>();						            		      
											   	   target.moveTween.nextTask.args.put(1, slotIndex);									  
											   	   target.moveTween.nextTask.listener = new TarotUtils.ActionListener(){
									   					@Override
													    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
										   					try {
																SpriteContainer card = (SpriteContainer)getArg(argBundle, 0);
																Integer p = (Integer)getArg(argBundle, 1);
																p.intValue(); // fails early when the slot index is missing
																// The task detaches itself from the card, so a later
																// move of the same card does not fan the stack
																// again.
																if((card!=null)&&(card.moveTween!=null)&&(card.moveTween.nextTask!=null)){
																	card.moveTween.nextTask.release();	
																	card.moveTween.nextTask = null;
																}
																// After 300 ms every card in the destination slot
																// after the first is shifted right by a growing step
																// of 1% of the view width: on a 1080-pixel view the
																// first card stays, the second moves 10 px and the
																// third 20 px.
																TarotUtils.DelayedTask delay = new TarotUtils.DelayedTask();
																delay.args = new TarotUtils.ArgBundle<>();            		      
																delay.args.put(0, p);
																delay.listener = new TarotUtils.TaskListener(){
																	@Override
																	public void onDone(TarotUtils.ArgBundle<Object> args) {
																		try {
																			int index = ((Integer)getArg(args, 0)).intValue();	
																			activeSpread.spreadCardsFrom(activeSpread.slots[index].cardList, false, percentOf(viewWidth, 1));
																		} 
																		catch (Exception e) {
																	    	   e.printStackTrace();
																	    }
																	}							    	
																};
																delay.run(300L);
															} 
															catch (Exception e) {
														    	   e.printStackTrace();
														    }  								
													    }
												   };
											   }
											   // Every other non-null, unstacked card except the
											   // source loses any pending follow-up task, unless it
											   // is the target, and is then sent to the source's
											   // slot.
											   for(i = 0; i < activeSpread.cards.length; i++){
												   if((activeSpread.cards[i]!=null)&&(activeSpread.cards[i]!=source)&&(!activeSpread.cards[i].isStacked())){
													   if(activeSpread.cards[i]!=target){
														   if((activeSpread.cards[i].moveTween!=null)&&(activeSpread.cards[i].moveTween.nextTask!=null)){
															   activeSpread.cards[i].moveTween.nextTask.release();
															   activeSpread.cards[i].moveTween.nextTask = null;
														   }
													   }
													   // moveToSlot takes the card out of the slot at its
													   // own position in the cards array and returns false
													   // when the card is not in the pile, in which case
													   // the card is left as it is.
													   if(activeSpread.moveToSlot(activeSpread.cards[i], slotIndex)){
														   // Every collected card shares the source's slot,
														   // so they all belong to one stack.
														   activeSpread.cards[i].slot = source.slot;
														   activeSpread.cards[i] = null;
														   b = true;
													   }
												   }
											   }
											   // b is true when at least one card moved; only then
											   // is the popup closed and the slot's recorded card
											   // updated.
											   if(b){
												   if(cardPopup!=null){
													   cardPopup.release();
												   }
												   // The source becomes the slot's recorded card; when
												   // a stacked card that is no longer in
												   // activeSpread.cards is tapped, the collect handler
												   // uses this record to find the source again.
												   if(source.slot!=null){
													   source.slot.card = source;
												   }
											   }
										   }
									   }
							   		} 
							   		catch (Exception e) {
							   			e.printStackTrace();
							   		}					   	    
								}	 		
						}; 
						views[count++] = collectLink.view;
						if(english){
							label = "View larger card";							
						}
						else{
							label = "카드 크게 보기"; 
						}
						TarotUtils.ActionDialog largerLink = new TarotUtils.ActionDialog(context, label); 
						largerLink.build(); 
						largerLink.holder = new TarotUtils.ActionHolder();
						largerLink.holder.args = new TarotUtils.ArgBundle<>();
						largerLink.holder.args.put(0, card);
						largerLink.holder.args.put(1, cardPopup);
						largerLink.holder.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   SpriteContainer card = (SpriteContainer)getArg(argBundle, 0);
									   DialogHelper cardPopup = (DialogHelper)getArg(argBundle, 1);
									   if(card!=null){
										   if(cardPopup!=null){
											   cardPopup.release();
										   }
										   int i = card.kind;
										   // The large copy is created from the card at 90% of the
										   // view width by 70% of its height and placed 5% from
										   // the left and 10% from the top; its own touch handler
										   // destroys it, so one tap dismisses it.
										   SpriteContainer temp = card.createCentered(i, percentOf(viewWidth, 90), percentOf(viewHeight, 70));
										   temp .setPosition(percentOf(viewWidth, 5), percentOf(viewHeight, 10)); 
										   temp.animateWithSelf(new TarotUtils.ActionListener(){
											@Override
										    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
											   try {
												   SpriteContainer card = (SpriteContainer)getArg(argBundle, 0);
												   if(card!=null){
													   card.destroy();
												   }											   
											   } 
											   catch (Exception e) {
												   e.printStackTrace();
											   }					   	    
											}	 		
										   });
										   // The copy is a new sprite, so both lists are re-sorted
										   // to give it its place in draw and touch order.
										   sortDrawQueue();
										   sortSpriteLayers();
									   }
								   } 
								   catch (Exception e) {
									   e.printStackTrace();
								   }					   	    
								}	 		
						}; 				
						views[count++] = largerLink.view;
						if(english){
							label = "View larger cards(Reverse)";							
						}
						else{
							label = "카드 크게 보기(역방향)"; 
						}
						TarotUtils.ActionDialog reversedLink = new TarotUtils.ActionDialog(context, label); 
						reversedLink.build(); 
						reversedLink.holder = new TarotUtils.ActionHolder();
						reversedLink.holder.args = new TarotUtils.ArgBundle<>();
						reversedLink.holder.args.put(0, card);
						reversedLink.holder.args.put(1, cardPopup);
						reversedLink.holder.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   SpriteContainer card = (SpriteContainer)getArg(argBundle, 0);
									   DialogHelper cardPopup = (DialogHelper)getArg(argBundle, 1);
									   if(card!=null){
										   if(cardPopup!=null){
											   cardPopup.release();
										   }
										   Bitmap bitmap = imageLoader.loadBitmap(card.kind, percentOf(viewWidth, 90), percentOf(viewHeight, 70));
										   // This always rotates the image 180 degrees, whatever
										   // flagRotated says.
										   SpriteContainer temp = card.createCenteredFromBitmap(rotateBitmap(bitmap, 180.0F),1);
										   temp .setPosition(percentOf(viewWidth, 5), percentOf(viewHeight, 10)); 
										   temp.animateWithSelf(new TarotUtils.ActionListener(){
											@Override
										    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
											   try {
												   SpriteContainer card = (SpriteContainer)getArg(argBundle, 0);
												   if(card!=null){
													   card.destroy();
												   }											   
											   } 
											   catch (Exception e) {
												   e.printStackTrace();
											   }					   	    
											}	 		
										   });
										   sortDrawQueue();
										   sortSpriteLayers();
									   }
								   } 
								   catch (Exception e) {
									   e.printStackTrace();
								   }					   	    
								}	 		
						}; 				
						views[count++] = reversedLink.view;
						// The title reads Reverse or Forward according to flagRotated, and the
						// close label is the only button.
						cardPopup.showViewDialog(false, 0, (reverseFrame?(english?"Reverse":"역방향"):(english?"Forward":"정방향")), getCloseLabel(), null, null, views); 					
				}
			}
	   		catch (Exception e) {
	   			e.printStackTrace();
	   		}
		}



	

	


	// 슬롯 배치의 기준이 되고, 새로 만든 카드들이 정렬되는 판입니다.
	public SpriteContainer board;

	/**
	 * True while the user builds a custom spread on the board sprite that slots are laid out
	 * against. Placed face-down cards then show a stand or lie, move and open menu instead of
	 * opening at once, and the main menu offers to save. The create spread button sets it, and
	 * onStartClicked clears it before a new table.
	 */
	public boolean creatingSpread;




	/**
	 * 카드 뒷면 카드들을 섞인 순서대로 만들고 터치 동작을 연결합니다.
	 * 
	 * @return 만들어진 카드들입니다. 실패하면 null입니다.
	 */
	SpriteContainer[] dealCards(SpriteContainer parent,
			CardPile deckPile) {
		// Deals the full deck for a table load: the 78 ids are shuffled, one card-back sprite per
		// id is created from parent at card size, and each card's touch handler is wired to this
		// pile. Returns null when parent is null and the sprites built so far on an exception.
		SpriteContainer[] newCards = null;
		if (parent == null)
			return null;
		try {
			int[] originOrder;
			int[] shuffledOrder;
			int cardCount;

			// originOrder holds the 78 face ids; shuffledOrder receives a random permutation of
			// their positions, and that permutation and the ids are passed to TarotUtils.sample,
			// whose result becomes the order stored in each card's kind.
			originOrder = loadCardImageIds();
			if (chance == null)
				chance = new TarotUtils.Chance();
			shuffledOrder = shuffledOrder(chance, originOrder.length);
			shuffledOrder = TarotUtils.sample(shuffledOrder, originOrder);

			if (hasAnyIndices(shuffledOrder)) {
				cardCount = shuffledOrder.length;
				newCards = new SpriteContainer[cardCount];
				for (int i = 0; i < cardCount; ++i) {
					// Each card starts as a card-back sprite at card size, receives its face id in
					// kind and is placed at the board's bottom-left corner, so board must already
					// exist; loadTable creates it before building the deck.
					newCards[i] = parent.createCentered(R.drawable.card_back,
							cardWidth, cardHeight);
					newCards[i].kind = shuffledOrder[i];
					// index goes up by one and layer down by one; after sorting, a higher index is
					// painted later and a lower layer is offered touches first.
					newCards[i].index++;
					newCards[i].layer--;
					board.alignBottomLeft(newCards[i]);
				}
				// Handlers are attached from the last card to the first, and each reads its card
				// and deck back from argument slots 0 and 1 of the card's tween.
				for (int i = (cardCount - 1); i >= 0; --i) {
					newCards[i]
							.animateWithSelf(new TarotUtils.ActionListener() {
								@Override
								public void onTouchEvent(
										TarotUtils.ArgBundle<Object> args) {
									try {
										SpriteContainer selected;
										CardPile deckPile;

										// The card is read from argument 0 and the deck pile from
										// argument 1; without argument 1 the handler returns at
										// once.
										selected = (SpriteContainer) getArg(
												args, 0);
										deckPile = (CardPile) getArg(args, 1);
										if (selected == null || deckPile == null)
											return;

										// Flags are tested in the order flagFaceUp, flagPlaced, flagPicked,
										// and only the first match runs, so a face-up placed card always
										// gets showCardMenu.
										if (TarotUtils.hasFlag(
												selected.flags, flagFaceUp)) {
											showCardMenu(selected);
										} else if (TarotUtils.hasFlag(
												selected.flags, flagPlaced)) {

											/**
											 * 잡고 있는 카드가 없을 때만 동작합니다. 메뉴를 띄우거나, 메뉴 없이 바로 카드를 엽니다.
											 */
											if (heldCard == null) {
												// With creatingSpread false, the card opens straight away
												// with no menu.
												if (creatingSpread) {
													DialogHelper viewPopup;
													View[] views;

													viewPopup = new DialogHelper(
															context);
													// Three entries: stand up or lie down first, then
													// move, then open.
													views = new View[3];

													// flagLying only chooses the first menu entry: stand
													// up when set, lie sideways when not. Views 1 and 2
													// are always move and open.
													if (TarotUtils.hasFlag(
															selected.flags,
															flagLying)) {
														if (english)
															label = "stand up Card";
														else
															label = "카드 세우기";
														TarotUtils.ActionDialog menu = new TarotUtils.ActionDialog(
																context, label);
														menu.build();
														menu.holder = new TarotUtils.ActionHolder();
														menu.holder.args = new TarotUtils.ArgBundle<>();
														menu.holder.args.put(0,
																selected);
														menu.holder.args.put(1,
																viewPopup);
														menu.holder.listener = new TarotUtils.ActionListener() {
															@Override
															public void onTouchEvent(
																	TarotUtils.ArgBundle<Object> args) {
																try {
																	SpriteContainer selected;
																	DialogHelper popup;

																	selected = (SpriteContainer) getArg(
																			args,
																			0);
																	popup = (DialogHelper) getArg(
																			args,
																			1);

																	if (popup != null)
																		popup.release();
																	standCardUp(selected);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														views[0] = menu.view;
													} else {
														TarotUtils.ActionDialog menu;
														if (english)
															label = "lie card";
														else
															label = "카드 옆으로 눕히기";
														menu = new TarotUtils.ActionDialog(
																context, label);
														menu.build();
														menu.holder = new TarotUtils.ActionHolder();
														menu.holder.args = new TarotUtils.ArgBundle<>();
														menu.holder.args.put(0,
																selected);
														menu.holder.args.put(1,
																viewPopup);
														menu.holder.listener = new TarotUtils.ActionListener() {
															@Override
															public void onTouchEvent(
																	TarotUtils.ArgBundle<Object> args) {
																try {
																	SpriteContainer selected;
																	DialogHelper popup;

																	selected = (SpriteContainer) getArg(
																			args,
																			0);
																	popup = (DialogHelper) getArg(
																			args,
																			1);

																	if (popup != null)
																		popup.release();
																	if (selected != null)
																		turnCardSideways(selected);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														views[0] = menu.view;
													}

													TarotUtils.ActionDialog menu;
													if (english)
														label = "move card";
													else
														label = "카드 이동";
													menu = new TarotUtils.ActionDialog(
															context, label);
													menu.build();
													menu.holder = new TarotUtils.ActionHolder();
													menu.holder.args = new TarotUtils.ArgBundle<>();
													menu.holder.args.put(0,
															viewPopup);
													menu.holder.args.put(1,
															selected);
													menu.holder.listener = new TarotUtils.ActionListener() {
														@Override
														public void onTouchEvent(
																TarotUtils.ArgBundle<Object> args) {
															try {
																DialogHelper popup = (DialogHelper) getArg(
																		args, 0);
																if (popup != null)
																	popup.release();
																// While heldCard is set, placed cards show no menu
																// and do not open.
																heldCard = (SpriteContainer) getArg(
																		args, 1);
																if (english)
																	host.showMessage("Grab the card and move it");
																else
																	host.showMessage("카드를 잡고 이동시키세요");
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													views[1] = menu.view;

													if (english)
														label = "open card";
													else
														label = "카드 오픈";
													menu = new TarotUtils.ActionDialog(
															context, label);
													menu.build();
													menu.holder = new TarotUtils.ActionHolder();
													menu.holder.args = new TarotUtils.ArgBundle<>();
													menu.holder.args.put(0,
															viewPopup);
													menu.holder.args.put(1,
															selected);
													menu.holder.listener = new TarotUtils.ActionListener() {
														@Override
														public void onTouchEvent(
																TarotUtils.ArgBundle<Object> args) {
															try {
																DialogHelper popup = (DialogHelper) getArg(
																		args, 0);
																if (popup != null)
																	popup.release();
																SpriteContainer selected = (SpriteContainer) getArg(
																		args, 1);
																prepareCardImage(selected);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													views[2] = menu.view;

													viewPopup
															.showViewDialog(
																	false,
																	0,
																	null,
																	getCloseLabel(),
																	null, null,
																	views);
												} else {
													prepareCardImage(selected);
												}
											}
										} else if (TarotUtils.hasFlag(
												selected.flags, flagPicked)) {

											// The slots are built once and then reused. Whichever
											// of this path or fillSlots runs first builds them.
											// This path steps by the selected card's frame size;
											// fillSlots by cardWidth and cardHeight.
											if (activeSpread == null) {
												// Capacity 12 is passed while the slot array is
												// sized by the deck's 78 cards, so isFull reports
												// the grid full once 12 slots hold a card.
												activeSpread = new CardPile(
														cardCount, 12);
												activeSpread.isSpread = true;

												int horizontalPadding;
												int verticalPadding;
												int slotOriginX;
												int x;
												int y;

												horizontalPadding = percentOf(
														TarotBoardView.this.board
																.getWidth(), 4);
												verticalPadding = percentOf(
														TarotBoardView.this.board
																.getHeight(), 5);
												x = slotOriginX = TarotBoardView.this.board
														.getX()
														+ horizontalPadding;
												y = TarotBoardView.this.board
														.getY()
														+ verticalPadding;
												// Row breaks fall at slots 4, 8, 12 and so on, so
												// the 78 slots form 20 rows, the last holding two.
												for (int i = 0; i < activeSpread.slots.length; ++i) {
													if ((i > 0) && ((i % 4) == 0)) {
														x = slotOriginX;
														y += selected.frameInfo
																.getHeight()
																+ verticalPadding;
													}
													activeSpread.slots[i] = new CardSlot(
															x, y);
													x += selected.frameInfo
															.getWidth()
															+ horizontalPadding;
												}
											}
											// placeCard moves the picked card from this deck into
											// the first empty slot of activeSpread, or lowers it
											// back and shows a message when the spread is full.
											deckPile.placeCard(selected,
													activeSpread);
										} else {
											// A card with none of the three flags is raised;
											// raiseCard also lowers any other raised card, so the
											// first tap lifts a card and the second places it.
											if (deckPile != null)
												deckPile.raiseCard(selected);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							});
					// The pile set here is what the touch handler reads back as argument 1.
					newCards[i].tween.args.put(1, deckPile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newCards;
	}

	/**
	 * 판 위치를 기준으로 한 줄에 4칸씩 놓이는 새 슬롯 묶음을 만듭니다.
	 * 
	 * @return 만들어진 슬롯 묶음입니다. 실패하면 null입니다.
	 */
	CardPile createSlots() {
		// Unlike fillSlots, this always builds a new 12-capacity grid and leaves activeSpread
		// alone; loadSpread then overwrites the positions of the saved slots. Returns the grid, or
		// null when construction fails.
		CardPile spread = null;
		try {
			// Unlike fillSlots, this always builds a new spread and leaves activeSpread as it is.
			spread = new CardPile(cardCount, 12);
			spread.isSpread = true;

			int horizontalPadding;
			int verticalPadding;
			int slotOriginX;
			int x;
			int y;

			horizontalPadding = percentOf(TarotBoardView.this.board.getWidth(),
					4);
			verticalPadding = percentOf(TarotBoardView.this.board.getHeight(), 5);
			x = slotOriginX = TarotBoardView.this.board.getX()
					+ horizontalPadding;
			y = TarotBoardView.this.board.getY()
					+ verticalPadding;
			// Four slots per row, stepping by card size plus padding. On a 1080x1632 board with
			// 216x288 cards the padding is 43 and 81, so slot 0 is at board x + 43, y + 81, slot 1
			// at x + 302, and slot 4 starts the second row at x + 43, y + 450.
			for (int i = 0; i < spread.slots.length; ++i) {
				if ((i > 0) && ((i % 4) == 0)) {
					x = slotOriginX;
					y += cardHeight + verticalPadding;
				}
				spread.slots[i] = new CardSlot(x, y);
				x += cardWidth + horizontalPadding;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spread;
	}

	/**
	 * 슬롯 묶음이 아직 없으면 판 위치를 기준으로 만듭니다.
	 */
	void fillSlots() {
		// Builds the 12-capacity grid only when activeSpread is null, so an existing layout is
		// kept; the apply handler for user spreads calls it before copying saved positions into
		// the slots.
		try {
			if (activeSpread == null) {
				activeSpread = new CardPile(cardCount, 12);
				activeSpread.isSpread = true;

				int horizontalPadding;
				int verticalPadding;
				int slotOriginX;
				int x;
				int y;

				horizontalPadding = percentOf(TarotBoardView.this.board.getWidth(), 4);
				verticalPadding = percentOf(TarotBoardView.this.board.getHeight(), 5);
				x = slotOriginX = TarotBoardView.this.board.getX() + horizontalPadding;
				y = TarotBoardView.this.board.getY() + verticalPadding;
				for (int i = 0; i < activeSpread.slots.length; ++i) {
					if ((i > 0) && ((i % 4) == 0)) {
						x = slotOriginX;
						y += cardHeight + verticalPadding;
					}
					activeSpread.slots[i] = new CardSlot(x, y);
					x += cardWidth + horizontalPadding;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



    // Deals face-down copies of the source card in shuffled deck order and wires their touch handling
    SpriteContainer[] dealMajorCards(final SpriteContainer source, final CardPile deckPile){
        // Same procedure as dealCards but over the 22 ids from getMajorCardIds; the deck CardPile
        // constructor calls it when the deck type is 1. Returns null when source is null.
        SpriteContainer[] tarots = null;
        if(source == null) return null;
        try{
            int[] deckIds = getMajorCardIds();
            if(chance == null) chance = new TarotUtils.Chance();
            // A random permutation of 0..21 and the major ids are passed to TarotUtils.sample, and
            // its result gives the order of the card faces.
            int[] order = TarotUtils.sample(shuffledOrder(chance, deckIds.length), deckIds);
            if(hasAnyIndices(order)){
                int imageCount = order.length;
                tarots = new SpriteContainer[imageCount];
                for(int i = 0; i < imageCount; i++){
                    tarots[i] = source.createCentered(R.drawable.card_back, cardWidth, cardHeight);
                    // store the card id taken from the shuffled deck
                    tarots[i].kind = order[i];
                    tarots[i].index++;
                    tarots[i].layer--;
                    // Like dealCards, this needs board to exist.
                    board.alignBottomLeft(tarots[i]);
                }
                // attach touch handlers, last card first
                for(int i = imageCount - 1; i >= 0; i--){
                    tarots[i].animateWithSelf(new TarotUtils.ActionListener() {
                        @Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                            try{ SpriteContainer pick = (SpriteContainer) getArg(args, 0);
                                CardPile deckPile = (CardPile) getArg(args, 1);
                                if(pick != null && deckPile != null){
                                    // Flags are checked in priority order: flagFaceUp opens the card menu,
                                    // then flagPlaced, then flagPicked; a card with none of them is raised within
                                    // its pile.
                                    if(TarotUtils.hasFlag(pick.flags, flagFaceUp)) showCardMenu(pick);
                                    else if(TarotUtils.hasFlag(pick.flags, flagPlaced)){
                                        // While a card is held, taps on other placed cards do
                                        // nothing.
                                        if(heldCard == null){
                                            if(creatingSpread){
                                                final DialogHelper popup = new DialogHelper(context);
                                                View[] views = new View[3];
                                                // Lying cards are offered stand up and others lie
                                                // down; move and open follow in slots 1 and 2.
                                                if(TarotUtils.hasFlag(pick.flags, flagLying)){
                                                    if(english) label = "stand up Card";
                                                    else label = "카드 세우기";
                                                    TarotUtils.ActionDialog dialog = new TarotUtils.ActionDialog(context, label);
                                                    dialog.build();
                                                    dialog.holder = new TarotUtils.ActionHolder();
                                                    dialog.holder.args = new TarotUtils.ArgBundle<>();
                                                    dialog.holder.args.put(0, pick);
                                                    dialog.holder.args.put(1, popup);
                                                    dialog.holder.listener = new TarotUtils.ActionListener() {
                                                        @Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                                            try{ SpriteContainer picked = (SpriteContainer) getArg(args, 0);
                                                                DialogHelper popup = (DialogHelper) getArg(args, 1);
                                                                if(popup != null) popup.release();
                                                                standCardUp(picked);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }}};
                                                    views[0] = dialog.view;
                                                } else {
                                                    if(english) label = "lie card";
                                                    else label = "카드 옆으로 눕히기";
                                                    TarotUtils.ActionDialog dialog = new TarotUtils.ActionDialog(context, label);
                                                    dialog.build();
                                                    dialog.holder = new TarotUtils.ActionHolder();
                                                    dialog.holder.args = new TarotUtils.ArgBundle<>();
                                                    dialog.holder.args.put(0, pick);
                                                    dialog.holder.args.put(1, popup);
                                                    dialog.holder.listener = new TarotUtils.ActionListener() {
                                                        @Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                                            try{ SpriteContainer picked = (SpriteContainer) getArg(args, 0);
                                                                DialogHelper popup = (DialogHelper) getArg(args, 1);
                                                                if(popup != null) popup.release();
                                                                if(picked != null) turnCardSideways(picked);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }}};
                                                    views[0] = dialog.view;
                                                }
                                                if(english) label = "move card";
                                                else label = "카드 이동";
                                                TarotUtils.ActionDialog dialog = new TarotUtils.ActionDialog(context, label);
                                                dialog.build();
                                                dialog.holder = new TarotUtils.ActionHolder();
                                                dialog.holder.args = new TarotUtils.ArgBundle<>();
                                                dialog.holder.args.put(0, popup);
                                                dialog.holder.args.put(1, pick);
                                                dialog.holder.listener = new TarotUtils.ActionListener() {
                                                    @Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                                        try{ DialogHelper popup = (DialogHelper) getArg(args, 0);
                                                            if(popup != null) popup.release();
                                                            // From here until heldCard is cleared, the placed-card
                                                            // menu stays closed.
                                                            heldCard = (SpriteContainer) getArg(args, 1);
                                                            if(english) host.showMessage("Grab the card and move it");
                                                            else host.showMessage("카드를 잡고 이동시키세요");
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }}};
                                                views[1] = dialog.view;
                                                if(english) label = "open card";
                                                else label = "카드 오픈";
                                                dialog = new TarotUtils.ActionDialog(context, label);
                                                dialog.build();
                                                dialog.holder = new TarotUtils.ActionHolder();
                                                dialog.holder.args = new TarotUtils.ArgBundle<>();
                                                dialog.holder.args.put(0, popup);
                                                dialog.holder.args.put(1, pick);
                                                dialog.holder.listener = new TarotUtils.ActionListener() {
                                                    @Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                                        try{ DialogHelper popup = (DialogHelper) getArg(args, 0);
                                                            if(popup != null) popup.release();
                                                            SpriteContainer pick = (SpriteContainer) getArg(args, 1);
                                                            prepareCardImage(pick);
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }}};
                                                views[2] = dialog.view;
                                                popup.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
                                            }else prepareCardImage(pick);
                                        }
                                    }else if(TarotUtils.hasFlag(pick.flags, flagPicked)){
                                        // lazily build a grid of slots, four per row
                                        if(activeSpread == null){
                                            // Builds the same 12-capacity grid as the dealCards
                                            // handler, stepping by the picked card's frame size,
                                            // when no spread exists yet.
                                            activeSpread = new CardPile(cardCount, 12);
                                            activeSpread.isSpread = true;
                                            int gapX = percentOf(board.getWidth(), 4);
                                            int gapY = percentOf(board.getHeight(), 5);
                                            int slotLeft = board.getX() + gapX;
                                            int slotTop = board.getY() + gapY;
                                            int x = slotLeft;
                                            for(int slotIndex = 0; slotIndex < activeSpread.slots.length; slotIndex++){
                                                if(slotIndex > 0 && slotIndex % 4 == 0){
                                                    slotTop += pick.frameInfo.getHeight() + gapY;
                                                    x = slotLeft;
                                                }
                                                activeSpread.slots[slotIndex] = new CardSlot(x, slotTop);
                                                x += pick.frameInfo.getWidth() + gapX;
                                            }
                                        }
                                        // Moves the picked card into the first empty slot of
                                        // activeSpread, or lowers it back when the spread is full.
                                        deckPile.placeCard(pick, activeSpread);
                                    }else if(deckPile != null){
                                        deckPile.raiseCard(pick);
                                    }
                                }
                            }catch (Exception error){
                                error.printStackTrace();
                            }}});
                    // The handler reads slot 1 back as deckPile and ignores the tap when it is null.
                    tarots[i].tween.args.put(1, deckPile);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tarots;
    }

    // Returns a random permutation of 0..count-1, or null on failure
    public int[] shuffledOrder(TarotUtils.Chance random, int count){
        // Zero returns null at once; a negative count fails when the arrays are created and also
        // yields null.
        if(count == 0) return null;
        try{
            if(random == null) random = new TarotUtils.Chance();
            int[] order = new int[count];
            int[] work = new int[count];
            for(int i = 0; i < count; i++){
                order[i] = -1;
                work[i] = i;
            }
            // Each round counts the values still in work, draws target from
            // random.nextInt(remaining) and takes the target-th remaining value, marking it -1.
            // For count 3 with draws 1, 1, 0 the rounds take 1, then 2, then 0, giving [1, 2, 0].
            // Both inner scans run over the whole array every round, so the cost grows with the
            // square of count.
            for(int i = 0; i < count; i++){
                int remaining = 0;
                for(int j = 0; j < count; j++){
                    if(work[j] != -1) remaining++;
                }
                int target = random.nextInt(remaining);
                int picked = 0;
                for(int j = 0; j < count; j++){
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

    /**
     * Seven slots around the board's horizontal center: 0 at the top, 4 and 5 beside it half a
     * card lower, 6 under 0, 1 and 2 further down on the sides, 3 at the bottom. With 216x288
     * cards on a 1632-high board the gaps are 43 and 32, so slots 4 and 5 sit 144 px below slot 0,
     * slot 6 at 320, slots 1 and 2 at 496, slot 3 at 640, and the side columns 259 px off center.
     */
    void magicSevenLayout() throws Exception{
        if(activeSpread != null) activeSpread.release();
        activeSpread = new CardPile(7);
        activeSpread.isSpread = true;
        int gap = percentOf(board.getWidth(), 4);
        int top = percentOf(board.getHeight(), 2);
        // Subtracting half a card width from the board's center x centers the middle column.
        int startX = board.getCenterX() - cardWidth / 2;
        int startY = board.getY() + top;
        activeSpread.slots[0] = new CardSlot(startX, startY);
        activeSpread.slots[1] = new CardSlot(startX + cardWidth + gap, startY + cardHeight + top + cardHeight / 2 + top);
        activeSpread.slots[2] = new CardSlot(startX - cardWidth - gap, startY + cardHeight + top + cardHeight / 2 + top);
        activeSpread.slots[3] = new CardSlot(startX, startY + cardHeight + top + cardHeight + top);
        int middle = startY + cardHeight / 2;
        activeSpread.slots[4] = new CardSlot(startX - cardWidth - gap, middle);
        activeSpread.slots[5] = new CardSlot(startX + cardWidth + gap, middle);
        activeSpread.slots[6] = new CardSlot(startX, startY + cardHeight + top);
        // Sets the same name getSpreadName returns for spreadId 4.
        activeSpreadName = english ? "Magic Seven Spread" : "매직세븐 스프레드";
        spreadId = 4;
    }



	/**
	 * One slot read from a saved spread: position and whether the card lies sideways. posY is
	 * relative to the top of the board, because showSaveSpreadDialog subtracts board.getY() on
	 * save and the loaders add it back.
	 */
	class CardData {
		int posX;
		int posY;
		boolean lying;
	}

	/**
	 * A parsed user spread: the table image index from <tbl> and one CardData per non-blank <card>
	 * block, in file order.
	 */
	class SpreadData {
		int tableIndex;
		CardData slots[];
	}






	/**
	 * Ten slots: a cross of six left of center and a column of four at the board's right edge.
	 * Slot 1 is marked lying, so placeCard turns cards placed there sideways.
	 */
	void celticCrossLayout() throws Exception {

		if (activeSpread != null) {
			activeSpread.release();
		}

		activeSpread = new CardPile(10);
		activeSpread.isSpread = true;

		int offsetHorizontal = percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 2);

		int startLeftX = board.getCenterX() - cardWidth;
		int startLeftY = board.getY() + offsetVertical + cardHeight
				+ offsetVertical;

		activeSpread.slots[0] = new CardSlot(startLeftX, startLeftY);
		// Shifting left by half of cardHeight minus cardWidth centers a sideways card in the
		// column of slot 0: its width becomes cardHeight, so for 216x288 cards the shift is 36 px.
		int crossX = startLeftX - (cardHeight - cardWidth) / 2;
		int crossY = cardHeight + startLeftY - offsetVertical * 3;
		activeSpread.slots[1] = new CardSlot(crossX, crossY);
		activeSpread.slots[1].lying = true;

		int belowY = crossY + cardWidth + offsetVertical;
		activeSpread.slots[2] = new CardSlot(startLeftX, belowY);

		int leftX = startLeftX - cardWidth - offsetHorizontal * 2;
		activeSpread.slots[3] = new CardSlot(leftX, startLeftY);

		int aboveY = startLeftY - cardHeight - offsetVertical;
		activeSpread.slots[4] = new CardSlot(startLeftX, aboveY);

		int rightX = startLeftX + cardWidth + offsetHorizontal * 2;
		activeSpread.slots[5] = new CardSlot(rightX, startLeftY);

		// The column is measured from the board frame's width and height rather than its position,
		// so it sits at the right edge. Each next slot rises by a card height plus the vertical
		// offset; for a 1632-high frame with 288-high cards the values are 992, 672, 352 and 32,
		// so slot 6 is lowest and slot 9 highest.
		int startGridX = board.frameInfo.getWidth() - cardWidth;
		int startGridY = board.frameInfo.getHeight() - (cardHeight * 2)
				- offsetVertical * 2;

		activeSpread.slots[6] = new CardSlot(startGridX, startGridY);
		startGridY = startGridY - (cardHeight + offsetVertical);

		activeSpread.slots[7] = new CardSlot(startGridX, startGridY);
		startGridY = startGridY - (cardHeight + offsetVertical);

		activeSpread.slots[8] = new CardSlot(startGridX, startGridY);
		startGridY = startGridY - (cardHeight + offsetVertical);

		activeSpread.slots[9] = new CardSlot(startGridX, startGridY);

		if (english) {
			activeSpreadName = "Celtic Cross Spread";
		} else {
			activeSpreadName = "켈틱 크로스 스프레드";
		}

		spreadId = 6;
	}

	/**
	 * The same six-slot cross as celticCrossLayout without the column. The start x subtracts only
	 * half a card width from the center, so the cross is centered on the board rather than shifted
	 * left.
	 */
	void miniCelticCrossLayout() throws Exception {

		if (activeSpread != null) {
			activeSpread.release();
		}

		activeSpread = new CardPile(6);
		activeSpread.isSpread = true;

		int offsetHorizontal = percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 2);

		int startLeftX = board.getCenterX() - cardWidth / 2;
		int startLeftY = board.getY() + offsetVertical + cardHeight
				+ offsetVertical;

		activeSpread.slots[0] = new CardSlot(startLeftX, startLeftY);
		int crossX = startLeftX - (cardHeight - cardWidth) / 2;
		int crossY = cardHeight + startLeftY - offsetVertical * 3;
		activeSpread.slots[1] = new CardSlot(crossX, crossY);
		activeSpread.slots[1].lying = true;

		int belowY = crossY + cardWidth + offsetVertical;
		activeSpread.slots[2] = new CardSlot(startLeftX, belowY);

		int leftX = startLeftX - cardWidth - offsetHorizontal * 2;
		activeSpread.slots[3] = new CardSlot(leftX, startLeftY);

		int aboveY = startLeftY - cardHeight - offsetVertical;
		activeSpread.slots[4] = new CardSlot(startLeftX, aboveY);

		int rightX = startLeftX + cardWidth + offsetHorizontal * 2;
		activeSpread.slots[5] = new CardSlot(rightX, startLeftY);

		if (english) {
			activeSpreadName = "Mini-Celtic Cross Spread";
		} else {
			activeSpreadName = "미니 켈틱 크로스 스프레드";
		}

		spreadId = 5;
	}

	/**
	 * Seven slots built upward from slot 0 at the bottom center: 1 and 2 in a row above it, 3 and
	 * 4 further out and half a card higher than that row, and 5 and 6 at the top above 1 and 2.
	 */
	void relationshipLayout() throws Exception {

		if (activeSpread != null) {
			activeSpread.release();
		}
		activeSpread = new CardPile(7);

		activeSpread.isSpread = true;

		int offsetHorizontal = percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 2);

		int centerX = board.getCenterX() - cardWidth / 2;
		int centerY = board.frameInfo.getHeight() - (cardHeight * 2)
				- offsetVertical * 2;

		activeSpread.slots[0] = new CardSlot(centerX, centerY);

		int leftX = centerX - (cardWidth / 2 + offsetHorizontal);
		int rowY = centerY - (cardHeight + offsetVertical);
		activeSpread.slots[1] = new CardSlot(leftX, rowY);

		int rightX = centerX + cardWidth / 2 + offsetHorizontal;
		activeSpread.slots[2] = new CardSlot(rightX, rowY);

		int outerLeftX = leftX - cardWidth - offsetHorizontal;
		int outerY = rowY - cardHeight / 2;
		activeSpread.slots[3] = new CardSlot(outerLeftX, outerY);

		int outerRightX = rightX + cardWidth + offsetHorizontal;
		activeSpread.slots[4] = new CardSlot(outerRightX, outerY);

		int topY = rowY - cardHeight - offsetVertical;
		activeSpread.slots[5] = new CardSlot(leftX, topY);

		activeSpread.slots[6] = new CardSlot(rightX, topY);

		if (english) {
			activeSpreadName = "RelationShip Spread";
		} else {
			activeSpreadName = "릴레이션쉽 스프레드";
		}

		spreadId = 3;
	}

	/**
	 * Five slots in a V: slot 0 at the bottom center, 1 and 2 stepping up and to the right one
	 * whole card at a time, 3 and 4 stepping up and to the left. No gap is added, so neighbouring
	 * cards touch corner to corner.
	 */
	void twoOptionsLayout() throws Exception {

		if (activeSpread != null) {
			activeSpread.release();
		}
		activeSpread = new CardPile(5);

		activeSpread.isSpread = true;

		int offsetVertical = percentOf(board.getHeight(), 5);
		int startLeftX = board.getCenterX() - cardWidth / 2;
		int startLeftY = board.frameInfo.getHeight() - cardHeight * 2
				- offsetVertical;
		activeSpread.slots[0] = new CardSlot(startLeftX, startLeftY);

		// tower right
		startLeftX = startLeftX + cardWidth;
		startLeftY = startLeftY - cardHeight;
		activeSpread.slots[1] = new CardSlot(startLeftX, startLeftY);

		startLeftX = startLeftX + cardWidth;
		startLeftY = startLeftY - cardHeight;
		activeSpread.slots[2] = new CardSlot(startLeftX, startLeftY);

		// tower left
		startLeftX = startLeftX - cardWidth * 3;
		startLeftY = startLeftY + cardHeight;
		activeSpread.slots[3] = new CardSlot(startLeftX, startLeftY);

		startLeftX = startLeftX - cardWidth;
		startLeftY = startLeftY - cardHeight;
		activeSpread.slots[4] = new CardSlot(startLeftX, startLeftY);

		if (english) {
			activeSpreadName = "two options spread";
		} else {
			activeSpreadName = "양자택일 스프레드";
		}

		spreadId = 2;
	}

	/**
	 * A plus shape: slot 0 in the middle, 1 and 2 one and a half card widths to its left and
	 * right, 3 below and 4 above, each separated from slot 0 by 5% of the board height.
	 */
	void fiveCardLayout() throws Exception {

		if (activeSpread != null) {
			activeSpread.release();
		}
		activeSpread = new CardPile(5);

		activeSpread.isSpread = true;

		int offsetVertical = percentOf(board.getHeight(), 5);
		int startLeftX = board.getCenterX() - cardWidth / 2;
		int startLeftY = board.getY() + offsetVertical * 2 + cardHeight;

		activeSpread.slots[0] = new CardSlot(startLeftX, startLeftY);

		activeSpread.slots[1] = new CardSlot(startLeftX - (cardWidth
				+ cardWidth / 2), startLeftY);
		activeSpread.slots[2] = new CardSlot(startLeftX + cardWidth
				+ cardWidth / 2, startLeftY);
		activeSpread.slots[3] = new CardSlot(startLeftX, cardHeight
				+ startLeftY + offsetVertical);
		activeSpread.slots[4] = new CardSlot(startLeftX, startLeftY - cardHeight
				- offsetVertical);
		if (english) {
			activeSpreadName = "five card spread";
		} else {
			activeSpreadName = "5카드 스프레드";
		}

		spreadId = 1;
	}

	/**
	 * Returns null for any id without a branch, including 0.
	 */
	String getSpreadName() {
		// Returns the same names the layout methods store in activeSpreadName. spreadId 7 has no
		// branch, so buildMainMenu shows no current-spread line for a user spread.
		try {
			if (spreadId == 1) {
				if (english) {
					return "five card spread";
				}
				return "5카드 스프레드";
			} else if (spreadId == 2) {
				if (english) {
					return "two options spread";
				}
				return "양자택일 스프레드";
			} else if (spreadId == 3) {
				if (english) {
					return "RelationShip Spread";
				}
				return "릴레이션쉽 스프레드";
			} else if (spreadId == 4) {
				if (english) {
					return "Magic Seven Spread";
				}
				return "매직세븐 스프레드";
			} else if (spreadId == 5) {
				if (english) {
					return "Mini-Celtic Cross Spread";
				}
				return "미니 켈틱 크로스 스프레드";
			} else if (spreadId == 6) {
				if (english) {
					return "Celtic Cross Spread";
				}
				return "켈틱 크로스 스프레드";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Table images in the order of their stored index: tbl.dat and the <tbl> tag of saved spreads
	 * both hold a position in this array, and position 0 is the base table.
	 */
	int[] getTableDrawables() {

		try {
			int table[] = { R.drawable.table_base, R.drawable.table_black,
					R.drawable.table_rose, R.drawable.table_purple,
					R.drawable.table_sky, R.drawable.table_yellow,
					R.drawable.table_xmas, R.drawable.table_candle };
			return table;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads USP/<name>.usp, parses it and copies each saved slot into a fresh grid from
	 * createSlots. Returns null when the name is rejected, the file is missing or unreadable, or
	 * it does not parse. Saved y values are relative to the board, so board.getY() is added back.
	 */
	CardPile loadSpread(String spreadName) {

		CardPile spread = null;
		try {

			if (!TarotUtils.isValidName(spreadName)) {
				return spread;
			}
			String filePath = host.dataDir + "USP/" + spreadName + ".usp";
			if (!TarotUtils.fileExists(filePath)) {
				return spread;
			}
			byte[] bytes = TarotUtils.readFile(filePath, 0, 0);
			if (bytes == null) {
				return spread;
			}
			String spreadBuffer = TarotUtils.bytesToString(bytes);
			SpreadData spreadData = parseSpread(spreadBuffer);
			if (spreadData == null || spreadData.slots == null) {
				return spread;
			}
			CardData[] cards = spreadData.slots;
			spread = createSlots();
			if (spread == null || spread.slots == null) {
				return spread;
			}

			for (int i = 0; i < cards.length; i++) {

				CardData card = cards[i];
				if (card == null) {
					continue;
				}
				// Slot i receives saved card i; a null entry keeps the grid position createSlots
				// gave it.
				spread.slots[i].lying = card.lying;
				spread.slots[i].position.posX = card.posX;
				spread.slots[i].position.posY = card.posY + board.getY();
			}
			// Capacity becomes the number of parsed entries, so isFull stops placement once that
			// many slots hold a card.
			spread.capacity = cards.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spread;
	}






	/**
	 * Small popup for one user spread with delete and apply buttons. Callers pass the menu that
	 * opened the list as menuPopup and the spread list as listPopup, so a successful action can
	 * close the whole chain.
	 */
	void showSpreadOptions(String spreadName, SpreadData spreadData, DialogHelper menuPopup, DialogHelper listPopup){
		try{
			final DialogHelper spreadPopup = new DialogHelper(context);
			TarotUtils.ActionDialog deleteDialog = null;

			if(english) {
				label = "delete spread";
			}
			else {
				label = "스프레드 삭제";
			}

			deleteDialog = new TarotUtils.ActionDialog(context, label);
			deleteDialog.build();
			deleteDialog.holder = new TarotUtils.ActionHolder();
			deleteDialog.holder.args = new TarotUtils.ArgBundle<>();
			deleteDialog.holder.args.put(0, spreadName);
			deleteDialog.holder.args.put(1, spreadPopup);
			deleteDialog.holder.args.put(2, listPopup);
			deleteDialog.holder.args.put(3, menuPopup);
			deleteDialog.holder.listener = new TarotUtils.ActionListener(){
				@Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args){
					try{
						String name = (String) getArg(args, 0);
						DialogHelper spreadPopup = (DialogHelper) getArg(args, 1);
						DialogHelper listPopup = (DialogHelper) getArg(args, 2);
						DialogHelper menuPopup = (DialogHelper) getArg(args, 3);
						DialogHelper msgPopup = new DialogHelper(context);
						View[] options = new View[2];
						if(english) {
							options[0] = viewFactory.createTextView("* Selected spread\n\n" + name + "\n\n" + "* Are you sure you want to delete this spread?\n");
						}
						else{
							options[0] = viewFactory.createTextView("* 선택한 스프레드\n\n" + name + "\n\n" + "* 이 스프레드를 정말로 삭제하시겠습니까?\n");
						}

						if(english) {
							label = "Confirm Delete";
						}
						else {
							label = "삭제 결정";
						}

						// The delete handler deletes only when this checkbox is ticked. It reads
						// argument 0 as the checkbox, which is not set here; arguments 1 to 4
						// carry the name and the three dialogs.
						options[1] = viewFactory.createCheckBox(label);
						msgPopup.negativeCallback = new TarotUtils.ActionHolder();
						msgPopup.negativeCallback.args = new TarotUtils.ArgBundle<>();
						msgPopup.negativeCallback.args.put(1, name);
						msgPopup.negativeCallback.args.put(2, spreadPopup);
						msgPopup.negativeCallback.args.put(3, listPopup);
						msgPopup.negativeCallback.args.put(4, menuPopup);
						msgPopup.negativeCallback.listener = new TarotUtils.ActionListener(){
							@Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args){
								try{
									CheckBox checkBox = (CheckBox) getArg(args, 0);
									String selectedSpreadName = (String) getArg(args, 1);
									DialogHelper spreadPopup = (DialogHelper) getArg(args, 2);
									DialogHelper listPopup = (DialogHelper) getArg(args, 3);
									DialogHelper menuPopup = (DialogHelper) getArg(args, 4);
									if(checkBox == null);
									else if(checkBox.isChecked()){
										String filePath = host.dataDir + "USP/" + selectedSpreadName + ".usp";
										if(TarotUtils.fileExists(filePath)){
											// A .webp file with the same base name is removed
											// along with it; only the result of deleting the .usp
											// file decides whether success is reported.
											String imgPath = host.dataDir + "USP/" + selectedSpreadName + ".webp";
											if(TarotUtils.fileExists(imgPath))
												TarotUtils.deleteFile(imgPath);
											boolean ok = TarotUtils.deleteFile(filePath);
											if(ok){
												if(spreadPopup != null)
													spreadPopup.release();
												if(listPopup != null)
													listPopup.release();
												if(english) {
													host.toast("Delete Successful !!");
												}
												else {
													host.toast("삭제 성공 !!");
												}

												// After a delete the spread list is rebuilt over the
												// menu popup, so the removed entry disappears from
												// it.
												buildSpreadList(menuPopup);
											}
											else {
												if(english) {
													host.showError(2933, "Delete failed");
												}
												else {
													host.showError(2933, "삭제 실패");
												}
											}
										}
										else {
											if(english) {
												host.toast("Deletion failed: spread file you are trying to delete does not exist");
											}
											else {
												host.toast("삭제 실패: 삭제하려는 스프레드 파일이 존재하지 않습니다");
											}
										}
									}
									else {
										if(english) {
											host.toast("Cancel Delete: Hold Delete Confirmation");
										}
										else {
											host.toast("삭제 취소: 삭제 결정 보류");
										}
									}
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
						};

						if(english) {
							msgPopup.showViewDialog(false, 0, null, "cancel", "delete", null, options);
						}
						else {
							msgPopup.showViewDialog(false, 0, null, "[ 취 소 ]", "[ 삭 제 ]", null, options);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			};

			View[] options = new View[2];
			options[0] = deleteDialog.view;

			if(english) {
				label = "apply spread";
			}
			else {
				label = "스프레드 적용";
			}

			TarotUtils.ActionDialog applyDialog = new TarotUtils.ActionDialog(context, label);
			applyDialog.build();
			applyDialog.holder = new TarotUtils.ActionHolder();
			applyDialog.holder.args = new TarotUtils.ArgBundle<>();
			applyDialog.holder.args.put(0, spreadName);
			applyDialog.holder.args.put(1, spreadData);
			applyDialog.holder.args.put(2, menuPopup);
			applyDialog.holder.args.put(3, spreadPopup);
			applyDialog.holder.args.put(4, listPopup);
			applyDialog.holder.listener = new TarotUtils.ActionListener(){
				@Override public void onTouchEvent(TarotUtils.ArgBundle<Object> args){
					try{
						String selectedSpreadName = (String) getArg(args, 0);
						SpreadData selectedSpread = (SpreadData) getArg(args, 1);
						DialogHelper menuPopup = (DialogHelper) getArg(args, 2);
						DialogHelper spreadPopup = (DialogHelper) getArg(args, 3);
						DialogHelper listPopup = (DialogHelper) getArg(args, 4);
						// When the list held no parsed data for this spread, the file is read and
						// parsed again here; a missing or blank file shows the same no-information
						// message as a parse failure.
						if(selectedSpread == null){
							String filePath = host.dataDir + "USP/" + selectedSpreadName + ".usp";
							byte[] rawData = TarotUtils.readFile(filePath, 0, 0);
							if(rawData == null){
								if(english) {
									host.showMessage("Spread information does not exist");
								}
								else {
									host.showMessage("스프레드 정보가 존재하지 않습니다");
								}
							}
							else{
								String data = TarotUtils.bytesToString(rawData);
								if(TarotUtils.isBlank(data)){
									if(english) {
										host.showMessage("Spread information does not exist");
									}
									else {
										host.showMessage("스프레드 정보가 존재하지 않습니다");
									}
								}
								else
									selectedSpread = parseSpread(data);
							}
						}

						if(selectedSpread == null) {
							if (english) {
								host.showMessage("Spread information does not exist");
							}
							else {
								host.showMessage("스프레드 정보가 존재하지 않습니다");
							}
						}
						else{
							CardData[] cards = selectedSpread.slots;
							if(cards == null) {
								if (english) {
									host.showMessage("Spread information does not exist");
								}
								else {
									host.showMessage("스프레드 정보가 존재하지 않습니다");
								}
							}
							else{
								// fillSlots builds a 12-capacity grid only when no pile exists;
								// otherwise the current activeSpread slots are overwritten in
								// place.
								if(activeSpread == null)
									fillSlots();
								if(activeSpread == null || activeSpread.slots == null);
								else{
									// Card j is written into activeSpread slot j, so
									// activeSpread.slots must hold at least cards.length entries;
									// otherwise the exception is caught after earlier slots were
									// already overwritten.
									for(int j = 0; j < cards.length; j++){
										CardData card = cards[j];
										if(card == null);
										else {
											activeSpread.slots[j].lying = card.lying;
											activeSpread.slots[j].position.posX = card.posX;
											activeSpread.slots[j].position.posY = card.posY + board.getY();
										}
									}
									// Capacity becomes the saved card count, and spreadId 7 makes
									// applySpreadLayout reload this name from its file on the next
									// table load.
									activeSpread.capacity = cards.length;
									activeSpreadName = selectedSpreadName;
									spreadId = 7;

									if(menuPopup != null)
										menuPopup.release();
									if(spreadPopup != null)
										spreadPopup.release();
									if(listPopup != null)
										listPopup.release();

									if(english) {
										host.toast("Success: Spread applied");
									}
									else {
										host.toast("성공: 스프레드 적용");
									}
								}
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			options[1] = applyDialog.view;
			spreadPopup.showViewDialog(false, 0, null, getCloseLabel(), null, null, options);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Reads a small tag format: one <tbl> with the table index, then any number of <card> blocks
	 * each holding <lie>, <x> and <y>. A table index outside getTableDrawables becomes 0. Returns
	 * null for blank text, when no <card> block is found, or on any exception.
	 */
	SpreadData parseSpread(String xml){
		try{
			int i;
			String tag, buf;

			if(TarotUtils.hasText(xml) == false);
			else{
				String tag1 = "<tbl>", tag2 = "</tbl>";
				tag = TarotUtils.extractTagged(xml, 0, tag1, tag2);
				tag = TarotUtils.trim(tag);
				int nTbl = TarotUtils.parseInt(tag);
				int[] ids = getTableDrawables();
				if(ids != null && (nTbl < 0 || nTbl >= ids.length))
					nTbl = 0;
				SpreadData spread = new SpreadData();
				spread.tableIndex = nTbl;

				tag1 = "<card>"; tag2 = "</card>";
				String[] slots = TarotUtils.extractTaggedList(xml, 0, tag1, tag2);
				if(hasAnyStrings(slots) == false);
				else{
					spread.slots = new CardData[slots.length];
					// nTbl is reused as the write position, so blank <card> blocks are skipped
					// without leaving gaps in the middle; the array keeps their count as null
					// entries at the end.
					for(i = 0, nTbl = 0; i < slots.length; i++){
						tag = slots[i];
						if(TarotUtils.hasText(tag) == false);
						else {
							CardData sl = new CardData();
							tag1 = "<lie>";
							tag2 = "</lie>";
							buf = TarotUtils.extractTagged(tag, 0, tag1, tag2);
							buf = TarotUtils.trim(buf);
							int lie = TarotUtils.parseInt(buf);
							sl.lying = false;
							// Only the value 1 marks a card as lying on its side; any other value,
							// including a missing tag, leaves it standing.
							if(lie == 1)
								sl.lying = true;
							tag1 = "<x>";
							tag2 = "</x>";
							buf = TarotUtils.extractTagged(tag, 0, tag1, tag2);
							buf = TarotUtils.trim(buf);
							// Coordinates are parsed as integers and stored as they are; y stays
							// relative to the board until a loader adds board.getY().
							sl.posX = TarotUtils.parseInt(buf);
							tag1 = "<y>";
							tag2 = "</y>";
							buf = TarotUtils.extractTagged(tag, 0, tag1, tag2);
							buf = TarotUtils.trim(buf);
							sl.posY = TarotUtils.parseInt(buf);
							spread.slots[nTbl++] = sl;
						}
					}
					return spread;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a copy of bkg with corners rounded by radius r. A solid rounded rectangle is drawn
	 * on a transparent bitmap of the same size, then the image is drawn over it with SRC_IN, which
	 * keeps image pixels only where the rectangle is. A null input returns null, and any failure
	 * returns the original bitmap.
	 */
	Bitmap roundCorners(Bitmap bkg, int r){
		if(bkg == null);
		else{
			try{
				int w = bkg.getWidth(), h = bkg.getHeight();
				Bitmap output = TarotUtils.createBitmap(w, h);
				Canvas cv = new Canvas(output);
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, w, h);	//src == dst
				RectF frame = new RectF(rect);
				float radius = r;
				paint.setAntiAlias(true);
				cv.drawARGB(0, 0, 0, 0);
				// The fill color only shapes the mask; with SRC_IN the image's own pixels replace
				// it inside the rounded area.
				paint.setColor(0xFF424242);
				cv.drawRoundRect(frame, radius, radius, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				cv.drawBitmap(bkg, rect, rect, paint);
				return output;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return bkg;
	}



    /**
     * Progress popup of showProgress; the restore task closes it in finally, and release() clears
     * it.
     */
    DialogHelper popup;


    /**
     * Steps for building a custom spread, shown by the create spread button right after it sets
     * creatingSpread.
     */
    String getHelpText() {
        if (english) {
            return "1. Press the card twice to send it onto the table.\n" +
                    "2. Press the card on the table.\n" +
                    "3. After pressing the Move Card button, place the card where you want.\n" +
                    "4. Place all the cards needed for the spread on the table.\n" +
                    "5. When you are done with the spread, press the back button on your device.\n" +
                    "6. Press the Save Current Spread button.";
        } else {
            return "1. 카드를 두 번 눌러서 테이블 위로 보냅니다.\n" +
                    "2. 테이블 위에 있는 카드를 누릅니다.\n" +
                    "3. 카드 이동 버튼을 누른 후 카드를 원하는 곳에 위치시킵니다.\n" +
                    "4. 스프레드에 필요한 모든 카드를 테이블 위에 위치시킵니다.\n" +
                    "5. 스프레드를 완성했으면 기기의 뒤로 가기 버튼을 누릅니다.\n" +
                    "6. 현재 스프레드 저장 버튼을 누릅니다.";
        }
    }

    /**
     * Reads one ArgBundle slot for the listeners in this view. A null bundle or a failing get
     * gives null, so callers either null-check or let a cast or unboxing fail inside their own
     * catch.
     */
    Object getArg(final TarotUtils.ArgBundle<Object> args, int index) {
        if (args != null) {
            try {
                return args.get(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null so a caller can write field = closeDialog(field) and drop the reference in one
     * step.
     */
    DialogHelper closeDialog(DialogHelper popup) {
        if (popup != null) popup.release();
        return null;
    }


    /**
     * Writes a small HTML page into the data directory only when it does not already exist; the
     * backup archive bundles it next to usp.dat.
     */
    void writeDownloadLinkFile() throws Exception {
        if (TarotUtils.fileExists(host.dataDir + "타로카드 앱 다운로드 링크.html")) return;
        String fileContent = "<html><head><meta charset=\"utf-8\"></head><body>타로카드 앱 다운로드<br/>" +
                "<a href=\"https://play.google.com/store/apps/details?id=com.jalbevex.tarot\">구글Play스토어</a><br/>" +
                "<a href=\"https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000754846\">원스토어</a>" +
                "</body></html>";

        TarotUtils.writeFile(true,
                TarotUtils.toBytes(fileContent),
                host.dataDir, "타로카드 앱 다운로드 링크.html", 0L);
    }

    /**
     * 유저 스프레드 백업 대화상자를 띄운다.
     */
    void showBackupDialog() throws Exception {
        // Explains the backup and offers a start button. The work happens in that button's
        // listener, and the popup is passed to it as argument 0 so it can be closed after a
        // successful backup.
        final DialogHelper popup = new DialogHelper(context);
        View[] views = new View[2];
        if (english) {
            label = "Backing up will save all user spreads you have created in the meantime and make them " +
                    "into a zip file. The backed up zip file can be copied to external storage.";
        } else {
            label = "백업을 하면 사용자가 그동안 만든 모든 유저 스프레드를 저장하여 zip 파일로 만듭니다.\n" +
                    "백업된 zip 파일은 외부 저장소로 복사할 수 있습니다.";
        }
        views[0] = viewFactory.createTextView(label);

        if (english) {
            label = "start backup";
        } else {
            label = "백업 시작";
        }
        final TarotUtils.ActionDialog startBackup = new TarotUtils.ActionDialog(context, label);
        startBackup.build();
        startBackup.holder = new TarotUtils.ActionHolder();
        startBackup.holder.args = new TarotUtils.ArgBundle<>();
        startBackup.holder.args.put(0, popup);

        startBackup.holder.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(final TarotUtils.ArgBundle<Object> args) {
                try {
                    // Backup runs in two zip passes: every .usp file in USP/ is packed into
                    // usp.dat, then usp.dat and the HTML page are packed into
                    // tarot_user_spread.zip. Each output is deleted before it is written, because
                    // success is judged only by whether the output file exists afterwards.
                    final DialogHelper popup = (DialogHelper) getArg(args, 0);
                    String files[] = TarotUtils.listFiles(host.dataDir + "USP/", "usp",
                            false);
                    if (hasAnyStrings(files)) {
                        for (int i = 0; i < files.length; ++i) {
                            if (TarotUtils.hasText(files[i])) {
                                // Each listed name is prefixed with the USP directory to form the
                                // full path given to the zip writer.
                                files[i] = host.dataDir + "USP/" + files[i];
                            }
                        }
                        ZipWriter zip = new ZipWriter();
                        if (TarotUtils.fileExists(host.dataDir + "usp.dat")) {
                            TarotUtils.deleteFile(host.dataDir + "usp.dat");
                        }
                        zip.compress(files, host.dataDir + "usp.dat");
                        if (TarotUtils.fileExists(host.dataDir + "usp.dat")) {
                            writeDownloadLinkFile(); //다운로드 링크 파일 작성
                            files = new String[2];
                            files[0] = host.dataDir + "usp.dat";
                            files[1] = host.dataDir + "타로카드 앱 다운로드 링크.html";
                            if (TarotUtils.fileExists(host.dataDir + "tarot_user_spread.zip")) {
                                TarotUtils.deleteFile(host.dataDir + "tarot_user_spread.zip");
                            }
                            zip.compress(files, host.dataDir + "tarot_user_spread.zip");

                            if (TarotUtils.fileExists(host.dataDir + "tarot_user_spread.zip")) {
                                DialogHelper resultPopup = new DialogHelper(context);
                                View[] views = new View[2];
                                if (english) {
                                    label = "created a \"tarot_user_spread.zip\" backup file where all user spreads are stored";
                                } else {
                                    label = "모든 유저 스프레드가 저장된 tarot_user_spread.zip 백업 파일을 만들었습니다";
                                }
                                views[0] = viewFactory.createTextView(label);
                                if (english) {
                                    label = "Copy backup zip file to external storage";
                                } else {
                                    label = "백업 zip 파일 외부 저장소로 복사";
                                }

                                TarotUtils.ActionDialog copyButton = new TarotUtils.ActionDialog(context, label);
                                copyButton.build();
                                copyButton.holder = new TarotUtils.ActionHolder();
                                copyButton.holder.listener = new TarotUtils.ActionListener() {
                                    @Override
                                    public void onTouchEvent(final TarotUtils.ArgBundle<Object> args) {
                                        try {
                                            // The exporter is created once and kept on host; it is
                                            // given the data directory and the archive name.
                                            if (host.zipExporter == null)
                                                host.zipExporter = new ZipExporter(context);
                                            host.zipExporter.copyToExternalStorage(host.dataDir, "tarot_user_spread.zip");
                                        } catch (Exception e) {
                                            handleError(e);
                                        }
                                    }
                                };
                                views[1] = copyButton.view;
                                if (english) {
                                    resultPopup.showViewDialog(false, 0, "Success", "close", null, null, views);
                                } else {
                                    resultPopup.showViewDialog(false, 0, "성공", "[ 닫 기 ]", null, null, views);
                                }
                                // The start dialog is closed only after a successful backup; on
                                // failure it stays open behind the error.
                                closeDialog(popup);
                            } else {
                                // Error 2935 is shown when the final archive was not produced and
                                // 2934 when usp.dat was not.
                                host.showError(2935);
                            }
                        } else {
                            host.showError(2934);
                        }
                    } else {
                        if (english) {
                            host.showMessage("There are no user-created spreads");
                        } else {
                            host.showMessage("사용자가 만든 스프레드가 없습니다");
                        }
                    }
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };
        // startBackup.view exists only after build(), which ran above.
        views[1] = startBackup.view;
        popup.showViewDialog(
                false, 0, null, getCloseLabel(), null, null, views
        );
    }

    /**
     * 작업 진행 중임을 알려주는 메시지를 띄운다.
     */
    void showProgress(String msg) throws Exception {
        // Replaces any previous progress popup and shows a single text without buttons; null or
        // blank text gets a default wait message. The caller closes it through the popup field.
        popup = resetDialog(popup);
        View[] views = new View[1];
        if (TarotUtils.hasText(msg)) {
            views[0] = viewFactory.createTextView(msg);
        } else {
            if (english) {
                label = "Working on it. Please wait...\n";
            } else {
                label = "작업 중입니다.\n잠시 기다려 주십시오...\n";
            }
            views[0] = viewFactory.createTextView(label);
        }
        popup.showViewDialog(
                false, 0, null,
                null, null, null, views
        );
    }


    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes; a null stream gives
     * null. The stream is left open for the caller.
     */
    byte[] readAllBytes(InputStream is) throws Exception {
        byte[] b = null;
        if (is != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int count = is.read(buf);
                if (count > -1) {
                    out.write(buf, 0, count);
                } else {
                    break;
                }
            }
            out.flush();
            b = out.toByteArray();
        }
        return b;
    }



	
	
	/**
	 * Dialogs kept in fields so later callbacks can close a whole chain: the table-image confirm
	 * closes parentMenuDialog along with the table choices and user-image dialogs, and a finished
	 * restore rebuilds the spread list over restoreDialog.
	 */
	DialogHelper parentMenuDialog;
	DialogHelper restoreDialog;
	DialogHelper userImageDialog;
	
	
	
//	一一一一一一一一一一一一一一一一一 backup 一一一一一一一一一一一一一一一一
	void restoreFromBackup(final TarotUtils.PickedFile file)
	{
		// Shows a progress popup, then in a background task copies the picked file to restore.zip,
		// checks and extracts it, and checks and extracts the inner usp.dat into USP/. The
		// progress popup is closed in finally, whatever the outcome.
		try
		{
			label = english
				? "backup file is being read.\nPlease wait...\n"
				: "백업 파일을 읽고 있습니다.\n잠시 기다려 주십시오...\n";
			
			showProgress(label);		
	
			TarotUtils.BackgroundTask task = new TarotUtils.BackgroundTask();
			task.callback = new TarotUtils.ActionHolder();
			task.callback.args = new TarotUtils.ArgBundle<Object>();
			task.callback.args.put(0, file);
			task.callback.listener = new TarotUtils.ActionListener()
			{
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> args)
				{
					try
					{
						TarotUtils.PickedFile file = (TarotUtils.PickedFile)getArg(args, 0);
						
						String extension = file.extension;
						String fileName = file.name;
						
						// Only a "zip" extension with exactly the backup file name gets past these
						// checks. Any other choice shows an error and writes nothing.
						if(TarotUtils.isEqual(extension,"zip"))
						{
							if(TarotUtils.isEqual(fileName,"tarot_user_spread.zip"))
							{
								byte[] bytes = readAllBytes(file.stream);
								if(bytes != null)
								{
									// The picked stream is first saved as restore.zip in the data
									// directory, since checkZipEntries and the extractor work on
									// file paths.
									final String backup = host.dataDir + "restore.zip";
									
									String err = TarotUtils.writeFile(true,bytes,host.dataDir,"restore.zip",0L);
									if(TarotUtils.isError(err)) { host.showError(err); return; }
									
									if(TarotUtils.fileExists(backup))
									{
										String userSpreadPath = host.dataDir + "usp.dat";
										
										// Every entry name is checked before extraction; an entry
										// that would land outside the data directory throws, the
										// catch below reports it, and nothing is extracted.
										checkZipEntries(backup,host.dataDir);
										
										// 기존의 데이터는 일단 지운다.
										if(TarotUtils.fileExists(userSpreadPath)) TarotUtils.deleteFile(userSpreadPath);
										ZipWriter zip = new ZipWriter();
										zip.extract(backup,host.dataDir);

										// usp.dat 압축을 풀어 USP 디렉토리의 목록 갱신
										if(TarotUtils.fileExists(userSpreadPath))
										{
											// usp.dat is checked against USP/ in the same way
											// before its files are written there.
											checkZipEntries(userSpreadPath,host.dataDir + "USP/");
											zip.extract(userSpreadPath,host.dataDir + "USP/");
											// restore.zip is deleted only when the whole restore
											// succeeds; the error paths leave it in the data
											// directory.
											TarotUtils.deleteFile(backup);
											
											// The remembered menu becomes the prior dialog of the
											// rebuilt list, and the field is cleared before the
											// rebuild.
											DialogHelper old = restoreDialog;
											
											restoreDialog = null;
											buildSpreadList(old);
											
											if(english) host.showMessage("success!\nRestoration is complete.");
											else host.showMessage("성공!\n복원이 완료되었습니다.");
										}
										else host.showError(3423);
									}
									else host.showError(3424);
								}
								else host.showError(3425);
							}
							else
								if(english)
								host.showError("Only the \"tarot_user_spread.zip\" backup file can be selected");
								else host.showError("tarot_user_spread.zip 백업 파일만 선택할 수 있습니다");
						}
						else 
							if(english)
							host.showError("You can only select zip file");
							else host.showError("zip 파일만 선택할 수 있습니다");
					}
					catch(Exception e) { handleError(e); }
					finally
					{
						if(popup != null) { popup.release(); popup = null; }
					}
				}
			};
			task.run();
		}
		catch(Exception e) { handleError(e); }
	}
	
	
	/**
	 * Rejects archives whose entries resolve outside baseDir. Each name is joined to the canonical
	 * base and canonicalized, so .. parts and symbolic links are resolved before the prefix test,
	 * and the separator-terminated prefix stops a sibling directory such as base-other from
	 * passing. The ZipFile is closed in finally.
	 */
	private static void checkZipEntries(String zipPath, String baseDir) throws IOException
	{
		String basePath = new File(baseDir).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		ZipFile zipFile = new ZipFile(zipPath);
		try
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements())
			{
				String name = entries.nextElement().getName();
				String target = new File(basePath, name).getCanonicalPath();
				// A target equal to the base itself is allowed, as is anything under the prefix;
				// every other target throws before any entry is written.
				if(!target.equals(basePath) && !target.startsWith(prefix))
					throw new IOException("Invalid zip entry: " + name);
			}
		}
		finally { zipFile.close(); }
	}
	
	
	/**
	 * Decodes the picked image, scales one copy to table size for use and one to half the view
	 * width by 30% of its height for the preview, and asks for confirmation. On confirm the table
	 * bitmap is put on the board, saved as usrtbl, and the three related dialogs are closed.
	 */
	void importTableImage(TarotUtils.PickedFile file)
	{		
		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(file.stream);		
			final Bitmap scaled = TarotUtils.scaleBitmap(bitmap,tableWidth,tableHeight);
			
			// A null scaled result ends here with an error before any dialog opens.
			if(scaled == null) { host.showError("잘못된 이미지입니다"); return; }
			
			int w,h; Bitmap byteCopy;
			
			w = percentOf(viewWidth,50);
			h = percentOf(viewHeight,30);
			
			byteCopy = TarotUtils.scaleBitmap(bitmap,w,h);
			
			DialogHelper dialog = new DialogHelper(context);
			
			View view1 = viewFactory.createImageView(byteCopy);
			
			View view2 = viewFactory.createTextView("이 이미지를 테이블 이미지로 사용하시겠습니까?");
			
			dialog.positiveCallback = new TarotUtils.ActionHolder();
			dialog.positiveCallback.listener = new TarotUtils.ActionListener()
			{
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> args)
				{
					try
					{	
						// The table-sized bitmap travels as argument 1 of the positive callback.
						Bitmap bitmap = (Bitmap)getArg(args,1);
												
						board.setBitmapNonNull(bitmap);	
												
						// loadTable applies usrtbl.png over the stored table index, so this choice
						// survives a table reload; picking a built-in table deletes the file.
						TarotUtils.saveBitmap(bitmap,host.dataDir,"usrtbl",100);					
						if(english) host.showMessage("Success: Table changed");
						else host.showMessage("성공: 테이블 변경");
						
						if(userImageDialog != null) {userImageDialog.release(); userImageDialog = null;}
						if(selectionDialog != null) {selectionDialog.release(); selectionDialog = null;}
						if(parentMenuDialog != null) { parentMenuDialog.release(); parentMenuDialog = null; }
					}
					catch(Exception e){handleError(e);}
				}
			};
			dialog.positiveCallback.args = new TarotUtils.ArgBundle<>();
			dialog.positiveCallback.args.put(1,scaled);
			
			dialog.showViewDialog(true,0,"테이블 이미지 확인","(* 적 용 )","[ 취 소 ]",null,new View[]{view1,view2});
		}
		catch(Exception e) { handleError(e); }
	}
	

//	一一一一一一一一一一一一一一一一一 on ... 一一一一一一一一一一一一一一一一

	public void onBackupSelected(TarotUtils.PickedFile files[])
	{
		// Uses only the first picked file and restores from it. An empty or null selection shows
		// the cancel message, and an exception is reported and then followed by the cancel message
		// too.
		try
		{
			if(files != null && files.length > 0 && files[0] != null)
			{ restoreFromBackup(files[0]); return; }
		}
		catch(Exception e) { e.printStackTrace(); host.showError(e.getMessage()); }
		
		if(english) host.showMessage("Canceled: no backup file selected");
		else host.showMessage("취소됨: 백업 파일이 선택되지 않았습니다");
	}
	
	
	public void onImageSelected(TarotUtils.PickedFile files[])
	{
		// Uses only the first picked image; an empty or null selection shows the cancel message,
		// and an exception is reported and then followed by the cancel message.
		try
		{
			if(files != null && files.length > 0 && files[0] != null)
			{ importTableImage(files[0]); return; }
		}
		catch(Exception e) { e.printStackTrace(); host.showError(e.getMessage()); }
		
		if(english) host.showMessage("Canceled: no image file selected");
		else host.showMessage("취소됨: 이미지 파일이 선택되지 않았습니다");
		}
	
	

//	一一一一一一一一一一一一一一一一一 dialogs 一一一一一一一一一一一一一一一一
	
	void showRestoreDialog() throws Exception
	{
		// Explains restore and offers one button that closes this dialog and opens the activity's
		// file picker through pickFiles(false).
		DialogHelper dialog = new DialogHelper(context);
		View views[] = new View[2];
		
		if(english) label = "If you previously backed up user spreads, you can restore them here";
		else label = "이전에 유저 스프레드를 백업했다면 이곳에서 복원할 수 있습니다";
		
		views[0] = viewFactory.createTextView(label);
		
		if(english) label = "tarot_user_spread.zip\nselect a backup file";
		else label = "tarot_user_spread.zip\n백업 파일 불러오기";
		
		TarotUtils.ActionDialog fileSelect = new TarotUtils.ActionDialog(context,label);
		fileSelect.build();
		fileSelect.holder = new TarotUtils.ActionHolder();
		fileSelect.holder.args = new TarotUtils.ArgBundle<>();
		fileSelect.holder.args.put(0,dialog);
		fileSelect.holder.listener = new TarotUtils.ActionListener()
		{
			@Override
			public void onTouchEvent(TarotUtils.ArgBundle<Object> args)
			{
				try
				{
					// close this dialog, then open the file picker
					DialogHelper dialog = (DialogHelper)getArg(args,0);
					closeDialog(dialog);
					context.pickFiles(false);					
				}
				catch(Exception e) { handleError(e); }				
			}
		};
		
		views[1] = fileSelect.view;
		
		if(english) dialog.showViewDialog(false,0,"restore","cancel",null,null,views);
		else dialog.showViewDialog(false,0,"복원","[ 취 소 ]",null,null,views);		
	}
		
	
	



    /**
     * The spread list dialog; buildSpreadList replaces it on each call and its buttons release it.
     */
    DialogHelper overlay;



    /**
     * Lists user spreads first, then six built-in spreads, then create and restore buttons, all in
     * one overlay dialog. Any exception that escapes the per-item handlers lands in the outer
     * catch, which reports it through handleError; no dialog is shown then.
     */
    void buildSpreadList(DialogHelper prior) { // 스프레드 선택 목록 다이얼로그를 구성해 표시
        try {
            // 유저 스프레드 파일 목록
            String[] uspFiles = TarotUtils.listFiles(host.dataDir+"USP/", "usp", true);
            // A null result means no user spread section, not an empty one.
            int projCount = uspFiles != null ? uspFiles.length : 0;

            // The old list dialog is released and the new one created before any views are built,
            // so the listeners below carry the new overlay in their arguments.
            overlay = resetDialog(overlay);

            // Each user spread adds two views (image or button, then caption). Six built-ins add
            // two each, which is 12, and create plus restore add 2 more. For example, 3 user files
            // with spreadId > 0 give 3*2+14+1+1 = 22.
            int maxViews = projCount * 2 + 14; // 유저 스프레드 2개씩 + 기본 스프레드 6쌍(12개) + 만들기/복원 버튼
            if (uspFiles != null) maxViews++; // 백업 버튼 추가
            if (spreadId > 0) maxViews++; // '스프레드 없음' 버튼 추가
            View[] views = new View[maxViews];

            int normalThumbW = percentOf(viewWidth, 60); // 썸네일 가로 = 화면 60%
            int normalThumbH = percentOf(viewHeight, 20); // 썸네일 세로 = 화면 20%

            int idx = 0;

            // 스프레드가 설정되어 있으면 해제용 '스프레드 없음' 버튼 표시
            if (spreadId > 0) {
                if (english) label = "no spread";
                else label = "스프레드 없음";
                TarotUtils.ActionDialog emptyHeader = new TarotUtils.ActionDialog(context, label);
                emptyHeader.build();
                emptyHeader.holder = new TarotUtils.ActionHolder();
                emptyHeader.holder.args = new TarotUtils.ArgBundle<Object>();
                emptyHeader.holder.args.put(0, prior);
                emptyHeader.holder.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _prior = (DialogHelper) getArg(args, 0);
                            // With spreadId 0 and no name, applySpreadLayout builds nothing on the
                            // next table load.
                            spreadId = 0;
                            activeSpreadName = null;
                            // Stop and drop the active spread so nothing keeps animating for a
                            // spread that no longer exists.
                            if (activeSpread!=null) {
                                activeSpread.release();
                                activeSpread = null;
                            }
                            if (overlay != null) {
                                overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: No Spread");
                            else
                                host.showMessage("성공: 스프레드 없음");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = emptyHeader.view;
            }


            // 1) 유저 스프레드 섹션 (있을 때만 표시)
            if (uspFiles != null) {
                if (english) label = "User spread backup";
                else label = "유저 스프레드 백업";
                TarotUtils.ActionDialog sectionHeader = new TarotUtils.ActionDialog(context, label);
                sectionHeader.build();
                sectionHeader.holder = new TarotUtils.ActionHolder();
                sectionHeader.holder.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            showBackupDialog();
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = sectionHeader.view;

                // 유저 스프레드 리스트
                int[] tableDrawables = getTableDrawables();
                // Unreadable or empty files are skipped without a view; a file that reads but does
                // not parse still gets a text button, because spread is null and no thumbnail is
                // made.
                for (int s = 0; s < uspFiles.length; s++) {
                    if (uspFiles[s] == null) continue;
                    byte[] raw = TarotUtils.readFile(host.dataDir+"USP/"+uspFiles[s]+".usp", 0, 0);
                    if (raw == null) continue;
                    String spreadText = TarotUtils.bytesToString(raw);
                    if (!TarotUtils.isNotEmpty(spreadText)) continue;

                    SpreadData spread = parseSpread(spreadText);

                    // 유저 스프레드 썸네일 생성
                    Bitmap thumb = null;
                    if (spread != null && spread.slots != null 
                            && spread.slots.length >= 1) {
                        // spread.tableIndex must be a valid index into getTableDrawables(). An
                        // out-of-range value throws, and the whole list is dropped by the outer
                        // catch.
                        thumb = imageLoader.loadBitmap(tableDrawables[spread.tableIndex], normalThumbW, normalThumbH);
                        thumb = roundCorners(thumb, 20);

                        // 유저 스프레드 썸네일에 카드 뒷면 배치
                        if (thumb != null) {
                            // Slot positions are in board pixels, so they are scaled by the
                            // thumbnail-to-board ratio. With a 1080x1632 board and a 648x384
                            // thumbnail, sx is 0.6 and sy about 0.235, so a 216x288 card becomes
                            // 129x67 and a slot at (100, 200) is drawn at (60, 47).
                            float canvasW = board.getWidth();
                            float canvasH = board.getHeight();
                            float sx = normalThumbW / canvasW;
                            float sy = normalThumbH / canvasH;

                            int cardPxW = (int)(cardWidth * sx);
                            int cardPxH = (int)(cardHeight * sy);
                            Bitmap backBmp = imageLoader.loadBitmap(R.drawable.card_back, cardPxW, cardPxH);
                            if (backBmp != null) {
                                Canvas cv = new Canvas(thumb);
                                CardData[] slots = spread.slots;
                                Bitmap backRevBmp = null;
                                for (int si = 0; si < slots.length; si++) {
                                    if (slots[si] == null) continue;
                                    float ox = slots[si].posX;
                                    float oy = slots[si].posY;
                                    float dx = ox * sx;
                                    float dy = oy * sy;
                                    // A lying slot uses a wider, shorter back. If that image
                                    // fails to load, the slot falls through and gets the upright
                                    // back instead.
                                    if (slots[si].lying) {
                                        if (backRevBmp == null) {
                                            // The lying back is 1.33 times as wide and 0.8 times
                                            // as tall as the upright one; for a 129x67 back that
                                            // gives 171x53. It is loaded once and reused for every
                                            // lying slot of this thumbnail.
                                            int revW = (int)(cardPxW * 1.33f);
                                            int revH = (int)(cardPxH * 0.8f);
                                            backRevBmp = imageLoader.loadBitmap(R.drawable.card_back, revW, revH);
                                        }
                                        if (backRevBmp != null) {
                                            cv.drawBitmap(backRevBmp, dx, dy, null);
                                            // Skips the upright draw below, so a lying slot is
                                            // never drawn twice.
                                            continue;
                                        }
                                    }
                                    cv.drawBitmap(backBmp, dx, dy, null);
                                }
                            }
                        }
                    }

                    if (thumb != null) {
                        ImageView uspImageView = viewFactory.createImageView(thumb);
                        ClickableImage thumbButton = new ClickableImage(uspImageView);
                        thumbButton.clickHandler = new TarotUtils.ActionHolder();
                        thumbButton.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                        thumbButton.clickHandler.args.put(0, uspFiles[s]); // 스프레드 이름
                        thumbButton.clickHandler.args.put(1, prior);
                        thumbButton.clickHandler.args.put(2, overlay);
                        thumbButton.clickHandler.args.put(3, spread);
                        thumbButton.clickHandler.listener = new TarotUtils.ActionListener() {
                            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                try {
                                    String proj = (String) getArg(args, 0);
                                    DialogHelper _prior = (DialogHelper) getArg(args, 1);
                                    DialogHelper _overlay = (DialogHelper) getArg(args, 2);
                                    SpreadData spread = (SpreadData) getArg(args, 3);
                                    showSpreadOptions(proj, spread, _prior, _overlay);
                                } catch (Exception e) {
                                    handleError(e);
                                }
                            }
                        };
                        // The image and its caption take the two views counted per user spread in
                        // maxViews.
                        views[idx++] = uspImageView;
                        if (english) label = "↑ User created spread: " + uspFiles[s];
                        else label = "↑ 유저 생성 스프레드: " + uspFiles[s];
                        TextView captionView = viewFactory.createTextView(label);
                        views[idx++] = captionView;
                    } else {
                        // 썸네일이 없으면 텍스트 버튼으로 표시
                        if (english) label = uspFiles[s] + "\nspread";
                        else label = uspFiles[s] + "\n스프레드";
                        TarotUtils.ActionDialog infoItem = new TarotUtils.ActionDialog(context, label);
                        infoItem.build();
                        infoItem.holder = new TarotUtils.ActionHolder();
                        infoItem.holder.args = new TarotUtils.ArgBundle<Object>();
                        infoItem.holder.args.put(0, uspFiles[s]);
                        infoItem.holder.args.put(1, prior);
                        infoItem.holder.args.put(2, overlay);
                        infoItem.holder.args.put(3, spread);
                        infoItem.holder.listener = new TarotUtils.ActionListener() {
                            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                try {
                                    String proj = (String) getArg(args, 0);
                                    DialogHelper _prior = (DialogHelper) getArg(args, 1);
                                    DialogHelper _overlay = (DialogHelper) getArg(args, 2);
                                    SpreadData spread = (SpreadData) getArg(args, 3);
                                    showSpreadOptions(proj, spread, _prior, _overlay);
                                } catch (Exception e) {
                                    handleError(e);
                                }
                            }
                        };
                        // The text button and its caption take the same two views as a thumbnail
                        // entry.
                        views[idx++] = infoItem.view;
                        if (english) label = "< no image >\n↑ User created spread: " + uspFiles[s]+"\n";
                        else label = "< 이미지 정보 없음 >\n↑ 유저 생성 스프레드: " + uspFiles[s]+"\n";
                        TextView captionView = viewFactory.createTextView(label);
                        views[idx++] = captionView;
                    }
                }
            }

            // 2) 5카드 스프레드
            Bitmap fiveBitmap = imageLoader.loadBitmap(R.drawable.spread_five, normalThumbW, normalThumbH);
            if (fiveBitmap != null) {
                ImageView fiveImageView = viewFactory.createImageView(fiveBitmap);
                ClickableImage fiveAdapter = new ClickableImage(fiveImageView);
                fiveAdapter.clickHandler = new TarotUtils.ActionHolder();
                fiveAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                fiveAdapter.clickHandler.args.put(0, overlay);
                fiveAdapter.clickHandler.args.put(1, prior);
                fiveAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // The layout is built before either dialog closes, so an exception
                            // from it leaves both open and is reported by handleError.
                            fiveCardLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = fiveAdapter.view;
                if (english) label = "         " + "five card spread";
                else label = "         " + "5카드 스프레드";
                TextView fiveLabelView = viewFactory.createTextView(label);
                views[idx++] = fiveLabelView;
            }

            // 3) 알터네티브 스프레드
            Bitmap alterBitmap = imageLoader.loadBitmap(R.drawable.spread_alter, normalThumbW, normalThumbH);
            if (alterBitmap != null) {
                ImageView alterImageView = viewFactory.createImageView(alterBitmap);
                ClickableImage alterAdapter = new ClickableImage(alterImageView);
                alterAdapter.clickHandler = new TarotUtils.ActionHolder();
                alterAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                alterAdapter.clickHandler.args.put(0, overlay);
                alterAdapter.clickHandler.args.put(1, prior);
                alterAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // Selecting this preview applies twoOptionsLayout, which sets spreadId
                            // 2.
                            twoOptionsLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = alterAdapter.view;
                if (english) label = "         " + "alternative spread";
                else label = "         " + "양자택일 스프레드";
                TextView alterLabelView = viewFactory.createTextView(label);
                views[idx++] = alterLabelView;
            }

            // 4) 릴레이션십 스프레드
            Bitmap relationshipBitmap = imageLoader.loadBitmap(R.drawable.spread_relationship, normalThumbW, normalThumbH);
            if (relationshipBitmap != null) {
                ImageView relImageView = viewFactory.createImageView(relationshipBitmap);
                ClickableImage relAdapter = new ClickableImage(relImageView);
                relAdapter.clickHandler = new TarotUtils.ActionHolder();
                relAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                relAdapter.clickHandler.args.put(0, overlay);
                relAdapter.clickHandler.args.put(1, prior);
                relAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // Selecting this preview applies relationshipLayout, which sets
                            // spreadId 3.
                            relationshipLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = relAdapter.view;
                if (english) label = "         " + "Relationship Spread";
                else label = "         " + "릴레이션쉽 스프레드";
                TextView relationshipLabelView = viewFactory.createTextView(label);
                views[idx++] = relationshipLabelView;
            }

            // 5) 매직세븐 스프레드
            Bitmap magicSevenBitmap = imageLoader.loadBitmap(R.drawable.spread_magicseven, normalThumbW, normalThumbH);
            if (magicSevenBitmap != null) {
                ImageView magicSevenImageView = viewFactory.createImageView(magicSevenBitmap);
                ClickableImage magicSevenAdapter = new ClickableImage(magicSevenImageView);
                magicSevenAdapter.clickHandler = new TarotUtils.ActionHolder();
                magicSevenAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                magicSevenAdapter.clickHandler.args.put(0, overlay);
                magicSevenAdapter.clickHandler.args.put(1, prior);
                magicSevenAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // Selecting this preview applies magicSevenLayout, which sets spreadId
                            // 4.
                            magicSevenLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = magicSevenAdapter.view;
                if (english) label = "         " + "Magic Seven Spread";
                else label = "         " + "매직세븐 스프레드";
                TextView magicSevenLabelView = viewFactory.createTextView(label);
                views[idx++] = magicSevenLabelView;
            }

            // 6) 미니 켈틱 스프레드
            Bitmap miniCelticBitmap = imageLoader.loadBitmap(R.drawable.spread_miniceltic, normalThumbW, normalThumbH);
            if (miniCelticBitmap != null) {
                ImageView mcImageView = viewFactory.createImageView(miniCelticBitmap);
                ClickableImage mcAdapter = new ClickableImage(mcImageView);
                mcAdapter.clickHandler = new TarotUtils.ActionHolder();
                mcAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                mcAdapter.clickHandler.args.put(0, overlay);
                mcAdapter.clickHandler.args.put(1, prior);
                mcAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // Selecting this preview applies miniCelticCrossLayout, which sets
                            // spreadId 5.
                            miniCelticCrossLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = mcAdapter.view;
                if (english) label = "         " + "Mini Celtic Cross Spread";
                else label = "         " + "미니 켈틱 크로스 스프레드";
                TextView miniCelticLabelView = viewFactory.createTextView(label);
                views[idx++] = miniCelticLabelView;
            }

            // 7) 켈틱 스프레드
            Bitmap celticBitmap = imageLoader.loadBitmap(R.drawable.spread_celtic, normalThumbW, normalThumbH);
            if (celticBitmap != null) {
                ImageView celticImageView = viewFactory.createImageView(celticBitmap);
                ClickableImage celticAdapter = new ClickableImage(celticImageView);
                celticAdapter.clickHandler = new TarotUtils.ActionHolder();
                celticAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                celticAdapter.clickHandler.args.put(0, overlay);
                celticAdapter.clickHandler.args.put(1, prior);
                celticAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // Selecting this preview applies celticCrossLayout, which sets
                            // spreadId 6.
                            celticCrossLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = celticAdapter.view;
                if (english) label = "         " + "Celtic Cross Spread";
                else label = "         " + "켈틱 크로스 스프레드";
                TextView celticLabelView = viewFactory.createTextView(label);
                views[idx++] = celticLabelView;
            }

            // 8) 스프레드 만들기 버튼
            if (english) label = "create spread";
            else label = "스프레드 만들기";
            // Always present. It closes both dialogs, sets creatingSpread, and then shows the help
            // text.
            TarotUtils.ActionDialog headerHolder = new TarotUtils.ActionDialog(context, label);
            headerHolder.build();
            headerHolder.holder = new TarotUtils.ActionHolder();
            headerHolder.holder.args = new TarotUtils.ArgBundle<Object>();
            headerHolder.holder.args.put(0, overlay);
            headerHolder.holder.args.put(1, prior);
            headerHolder.holder.listener = new TarotUtils.ActionListener() {
                public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                        DialogHelper _prior = (DialogHelper) getArg(args, 1);
                        if (_overlay != null) {
                            _overlay.release();
                        }
                        if (_prior != null) {
                            _prior.release();
                        }
                        // creatingSpread is set before display is called, so it is already true while
                        // the help text is shown.
                        creatingSpread = true;
                        host.showMessage(getHelpText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            views[idx++] = headerHolder.view;
            // 9) 복원 버튼
            if (english) label = "Restore user spread";
            else label = "유저 스프레드 복원";
            TarotUtils.ActionDialog restoreBtn = new TarotUtils.ActionDialog(context, label);
            restoreBtn.build();
            restoreBtn.holder = new TarotUtils.ActionHolder();
            restoreBtn.holder.args = new TarotUtils.ArgBundle<Object>();
            restoreBtn.holder.args.put(0, prior);
            restoreBtn.holder.listener = new TarotUtils.ActionListener() {
                public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        // The prior dialog is stored so restoreFromBackup can rebuild the spread
                        // list over it after a successful restore.
                        restoreDialog = (DialogHelper) getArg(args, 0);
                        showRestoreDialog();
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            };
            views[idx++] = restoreBtn.view;

            overlay.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);

        } catch (Exception e) {
            handleError(e);
        }
    }


	/**
	 * Index into getTableDrawables of the table in use. Choosing a built-in table sets it and
	 * writes it to tbl.dat, showSaveSpreadDialog writes it into the <tbl> tag, and applying a user
	 * image leaves it unchanged.
	 */
	int currentTableIndex;
	
	
	
	
	/**
	 * Serializes the first card of each occupied slot of activeSpread, asks for a name, and writes
	 * the text to USP/<name>.usp. A blank name becomes noname_ plus a random suffix, and a name
	 * that isValidName rejects shows an error and saves nothing.
	 */
	void showSaveSpreadDialog() {
		try {
			if(this.activeSpread == null || this.activeSpread.isSpread == false 
					|| this.activeSpread.slots == null) {
				return;
			}
			// Slots are written in slot order, and only those whose cardList has a first card, so
			// empty slots leave no gap in the file.
			CardSlot slots[] = this.activeSpread.slots;
			StringBuilder sb = null;
			for(int i=0;i<slots.length;i++) {
				if(slots[i] == null || slots[i].cardList == null) {
					continue;
				}
				SpriteContainer card = slots[i].cardList.get(0);
				if(card == null) {
					continue;
				}
				if(sb == null){
					sb = new StringBuilder();
					sb.append("<tbl>"+this.currentTableIndex+"</tbl>");
				}
				// For table 2 and one upright card at x 43, 81 px below the board top, the text is
				// <tbl>2</tbl>, a new line, then <card><lie>0</lie><x>43</x><y>81</y></card>.
				sb.append("\n<card>");
				// Writes 1 when TarotUtils.hasFlag reports flagLying in flags, else 0.
				sb.append("<lie>"+(TarotUtils.hasFlag(card.flags, flagLying)? 1 : 0)+"</lie>");
				sb.append("<x>"+card.getX()+"</x>");
				// x is stored as it is while y is stored relative to board.getY(); the loaders add
				// board.getY() back.
				sb.append("<y>"+(card.getY() - this.board.getY() ) +"</y>");
				sb.append("</card>");
			}
			
			DialogHelper dialog = new DialogHelper(this.context);
			View[] views = new View[1];
			if(this.english) {
				this.label = " [ enter spread name ]";
			}else {
				this.label = " [ 스프레드 이름 입력 ]";
			}
			views[0] = this.viewFactory.createEditText(this.label);
			dialog.negativeCallback = new TarotUtils.ActionHolder();
			dialog.negativeCallback.args = new TarotUtils.ArgBundle<Object>();
			// The serialized text is stored as argument 1; the listener reads argument 0 as the
			// entered name, which is not filled here.
			dialog.negativeCallback.args.put(1, sb.toString());
			dialog.negativeCallback.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
					try {						
						String name = (String)getArg(args, 0);
						String saveTarget = (String)getArg(args, 1);
						if(TarotUtils.isBlank(name)) {
							name = "noname_"+TarotUtils.randomSuffix();
						}else if(TarotUtils.isValidName(name) == false) {

							if(english) {
								host.showError("Spread name cannot contain special characters\n\n/ : * ? \\ < > | \"");
							}else {
								host.showError("스프레드 이름에 특수문자는 포함될 수 없습니다\n\n/ : * ? \\ < > | \"");
							}
							return;
						}						
						// The spread file is written under USP/ in the data directory; a returned
						// error text is shown, anything else counts as saved.
						String message = TarotUtils.writeFile(true, 
								TarotUtils.toBytes(saveTarget), host.dataDir+"USP/", (name+".usp"), 0L);
						if(!TarotUtils.isError(message)) {
							if(english) {
								host.showMessage("Success: Saved");
							}else {
								host.showMessage("성공: 저장했습니다");
							}							
						}else {
							host.showError(message);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			if(this.english) {
				dialog.showViewDialog(false, 0, null, "cancel", "save", null, views);
			}else {
				dialog.showViewDialog(false, 0, null, "[ 취 소 ]", "[ 저 장 ]", null, views);	
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The 16 ids whose names in getCardName are the queens, kings, pages and knights, four per
	 * suit.
	 */
	int[] getCourtCardIds() {
		try {
			return new int[]{
					R.drawable.c31, R.drawable.c32, R.drawable.c33, R.drawable.c34, 
					R.drawable.c43, R.drawable.c44, R.drawable.c45, R.drawable.c46, 
					R.drawable.c55, R.drawable.c56, R.drawable.c57, R.drawable.c58, 
					R.drawable.c67, R.drawable.c68, R.drawable.c69, R.drawable.c70 
			};
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The 22 ids whose names begin with the numbers 0 to 21, listed in that numeric order.
	 * dealMajorCards shuffles this array, and the major list shows it in this order.
	 */
	int[] getMajorCardIds() {
		try {
			return new int[]{
					R.drawable.c63, R.drawable.c64, R.drawable.c65, R.drawable.c66, 
					R.drawable.c75, R.drawable.c76, R.drawable.c77, R.drawable.c78, 
					R.drawable.c59, R.drawable.c60, R.drawable.c61, R.drawable.c62, 
					R.drawable.c71, R.drawable.c72, R.drawable.c73, R.drawable.c74, 
					R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8, 
					R.drawable.c17, R.drawable.c18 
			};
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * A null input falls back to loadCardImageIds(). Zero ids and ids whose name starts with an ASCII
	 * letter or digit are dropped. Returns null when no indices are given or nothing survives.
	 */
	int[] getMinorCardIds(int[] input) {
		try {			
			if(input == null) {
				input = this.loadCardImageIds();
			}
			if(this.hasAnyIndices(input)) {
				int size = 0;
				// Two passes: the first counts survivors so the result can be sized exactly, the
				// second copies them in input order. Of the 78 full ids, 22 have names starting
				// with a digit, leaving 56.
				for(int i = 0; i < input.length; i++) {
					if(input[i] != 0) {
						String name = this.getCardName(input[i]);
						if(!this.startsWithAsciiLetterOrDigit(name)) {
							size += 1;
						}
					}
				}
				if(size > 0) {
					int newIds[] = new int[size];
					for(int i = 0, k = 0; i < input.length; i++) {
						if(input[i] != 0) {
							String name = this.getCardName(input[i]);
							if(!this.startsWithAsciiLetterOrDigit(name)) {
								newIds[k++] = input[i];	
							}
						}			
					}
					return newIds;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Shows a loading message, then builds a dialog with each card image and name in a background
	 * task; tapping an image opens showSymmetry for that id. Null or empty input returns at once.
	 */
	void showCardList(int[] cardIds) {
		try {
			if(!this.hasAnyIndices(cardIds)) {
				return;
			}
			if(this.english) {
				this.host.showMessage("Loading cards list...");
			}else {
				this.host.showMessage("카드 목록을 불러오고 있습니다...");
			}
			TarotUtils.BackgroundTask task = new TarotUtils.BackgroundTask();
			task.callback = new TarotUtils.ActionHolder();
			task.callback.args = new TarotUtils.ArgBundle<Object>();
			task.callback.args.put(0, cardIds);
			task.callback.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
					try {
						int[] cardIds = (int[])getArg(args, 0);
						DialogHelper dialog = new DialogHelper(context);
						int index = 0;
						// Two views per id: image and name. Zero ids are skipped but still counted
						// in the title, which uses the array length.
						View[] views = new View[cardIds.length * 2];
						for(int i=0;i<cardIds.length;i++) {
							if(cardIds[i] == 0) {
								continue;
							}
							Bitmap bitmap = imageLoader.loadBitmap(cardIds[i], 
									cardWidth, cardHeight);
							if(bitmap != null){
								ImageView imageview = viewFactory.createImageView(bitmap);
								if(imageview != null) {
									ClickableImage overlay = new ClickableImage(imageview);
									overlay.clickHandler = new TarotUtils.ActionHolder();
									overlay.clickHandler.args = new TarotUtils.ArgBundle<Object>();
									overlay.clickHandler.args.put(0, cardIds[i]);
									overlay.clickHandler.listener = new TarotUtils.ActionListener() {
										@Override
										public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
											try {
												int cardId = (Integer)getArg(args, 0);
												showSymmetry(cardId);
											}catch(Exception e) {
												e.printStackTrace();
											}
										}
									};
									views[index++] = imageview;
									String name = getCardName(cardIds[i]);
									if(TarotUtils.hasText(name)) {
										TextView textview = viewFactory.createTextView(name+"\n");
										views[index++] = textview;
									}
								}
							}
						}

						if(english) {
							dialog.showViewDialog(false, 0, "count "+cardIds.length, "close", null, null, views);
						}else {
							dialog.showViewDialog(false, 0, cardIds.length+"장", "[ 닫 기 ]", null, null, views);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}							
			};
			task.run();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	String getCloseLabel() {
		if(this.english) {
			return "close";
		}else {
			return "[ 닫 기 ]";
		}
	}

	/**
	 * Two buttons, one per language. Each sets english, copies it to the activity, closes this
	 * dialog and the parent menu, stores 1 for Korean or 2 for English in lang.dat, and rebuilds
	 * the main menu in the new language.
	 */
	void showLanguageDialog(final DialogHelper parent) throws Exception {
		final DialogHelper dialog = new DialogHelper(context);
		View views[] = new View[2];

		TarotUtils.ActionDialog koreanDialog = new TarotUtils.ActionDialog(context, "한국어");
		koreanDialog.build();
		koreanDialog.holder = new TarotUtils.ActionHolder();
		koreanDialog.holder.args = new TarotUtils.ArgBundle<Object>();
		koreanDialog.holder.args.put(0, parent);
		koreanDialog.holder.args.put(1, dialog);
		koreanDialog.holder.listener = new TarotUtils.ActionListener() {
			@Override
			public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
				try {
					DialogHelper parent = (DialogHelper)getArg(args, 0);
					DialogHelper dialog = (DialogHelper)getArg(args, 1);
										
					english = false;
					if(context != null) {
						context.useEnglish = english;
					}
					host.showMessage("성공: 적용했습니다");
					closeDialog(dialog);
					closeDialog(parent);
					TarotUtils.writeByte((byte) 1, host.dataDir, "lang.dat", 0);
					buildMainMenu();
				}catch(Exception e) {
					handleError(e);
				}				
			}				
		};
		views[0] = koreanDialog.view;		

		TarotUtils.ActionDialog englishDialog = new TarotUtils.ActionDialog(context, "English");
		englishDialog.build();
		englishDialog.holder = new TarotUtils.ActionHolder();
		englishDialog.holder.args = new TarotUtils.ArgBundle<Object>();
		englishDialog.holder.args.put(0, parent);
		englishDialog.holder.args.put(1, dialog);
		englishDialog.holder.listener = new TarotUtils.ActionListener() {
			@Override
			public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
				try {
					DialogHelper parent = (DialogHelper)getArg(args, 0);
					DialogHelper dialog = (DialogHelper)getArg(args, 1);
										
					english = true;
					if(context != null) {
						context.useEnglish = english;
					}
					host.showMessage("Success: applied");
					closeDialog(dialog);
					closeDialog(parent);
					TarotUtils.writeByte((byte) 2, host.dataDir, "lang.dat", 0);
					buildMainMenu();
				}catch(Exception e) {
					handleError(e);
				}				
			}				
		};
		views[1] = englishDialog.view;

		dialog.showViewDialog(false, 0, "언어 선택(Select language)", 
				this.getCloseLabel(), null, null, views);		
	}
	
	void loadReverseSetting() {
		try {
			// Reset first, so a missing file, a read error or any value other than 1 leaves
			// reversed cards on; a stored 1 ("turn off reverse card") sets the flag.
			this.reverseCardsOff = false;
			if(TarotUtils.fileExists(this.host.dataDir+"cinv.dat")) {
				int result = TarotUtils.readInt(this.host.dataDir+"cinv.dat", 0);
				if(result == 1) {
					this.reverseCardsOff = true;					
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	String getVersionNotes() {
		return this.english? "* App version 1.09\n1. Spread maintenance update"
				+"\n(Even if you close and reopen the table, the previously set spread will be maintained)"
				+"\nTo reset the previously set spread, select the “set spread → no spread” menu." 
				+"\n\n2. Add reverse off option"
				+"\nTo disable the reverse card, press the back button on the device and check the “turn off reverse card” option."
				: "* 앱 버전 1.09\n1. 스프레드 유지 업데이트"
				+"\n(테이블을 닫았다가 다시 열어도 이전에 설정했던 스프레드가 유지됩니다)"
				+"\n이전에 설정했던 스프레드를 초기화하려면 \"스프레드 설정 → 스프레드 없음\" 메뉴를 선택합니다."
				+"\n\n2. 역방향 off 옵션 추가"
				+"\n역방향 카드를 나오지 않게 하려면 기기의 뒤로 가기 버튼을 누른 후 \"역방향 카드 off\" 옵션에 체크 표시합니다.";
	}







    // Attribution notice of the bundled PhotoView library.
    String getLicenseText() {
        return "* PhotoView\n\nCopyright 2018 Chris Banes\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n   http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software\ndistributed under the License is distributed on an \"AS IS\" BASIS,\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\nSee the License for the specific language governing permissions and\nlimitations under the License.";
    }

    /**
     * Keeps at most one instance in userImageDialog, releasing the previous one first; its single
     * button opens the activity's image picker.
     */
    void showUserImageDialog() throws Exception {
        if (userImageDialog != null) userImageDialog.release();
        userImageDialog = new DialogHelper(context);

        View[] lv = new View[]{
                viewFactory.createTextView("사용자가 가지고 있는 이미지를 테이블 이미지로 사용할 수 있습니다"),
                null
        };

        // Button that lets the user pick an own image
        TarotUtils.ActionDialog dlg = new TarotUtils.ActionDialog(context, "이미지 불러오기");
        dlg.build();
        dlg.holder = new TarotUtils.ActionHolder();
        dlg.holder.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                try {
                    context.pickImage();
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };

        lv[1] = dlg.view;
        userImageDialog.showViewDialog(false, 0, "사용자 이미지 테이블", "[ 닫 기 ]", null, null, lv);
    }
    /**
     * Lists the built-in tables as tappable previews after a first button for a user image.
     * Tapping a preview asks for confirmation; confirming loads that table at full table size,
     * closes the choice and menu dialogs, deletes usrtbl.png and stores the index in tbl.dat.
     */
    void showTableChoices(DialogHelper menuDialog) throws Exception {
        DialogHelper choicesDialog = new DialogHelper(context);
        int[] tableDrawables = getTableDrawables();
        View[] lv;
        if (hasAnyIndices(tableDrawables)) {
            // The button plus one preview per table plus a spacer before every preview but the
            // first adds up to exactly twice the table count.
            lv = new View[tableDrawables.length*2];
            TarotUtils.ActionDialog dlg = new TarotUtils.ActionDialog(context, "사용자 이미지 설정");
            dlg.build();
            dlg.holder = new TarotUtils.ActionHolder();
            dlg.holder.args = new TarotUtils.ArgBundle<Object>();
            dlg.holder.args.put(0, choicesDialog);
            dlg.holder.args.put(1, menuDialog);
            dlg.holder.listener = new TarotUtils.ActionListener() {
                @Override
                public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        // Both dialogs are stored in fields so the image import confirmation can
                        // close them later.
                        selectionDialog = (DialogHelper) getArg(args, 0);
                        parentMenuDialog = (DialogHelper) getArg(args, 1);
                        showUserImageDialog();
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            };
            lv[0] = dlg.view;

            int viewIndex = 1;
            for (int i = 0; i < tableDrawables.length; i++) {
                // Scaled preview of the table drawable
                Bitmap source = imageLoader.loadBitmap(tableDrawables[i], percentOf(viewWidth,50), percentOf(viewHeight,30));
                if (source != null) {
                    // Spacer between previews
                    if (i > 0) {
                        lv[viewIndex] = viewFactory.createTextView(" ");
                        ++viewIndex;
                    }

                    ImageView imageView = viewFactory.createImageView(source);
                    ClickableImage item = new ClickableImage(imageView);
                    item.clickHandler = new TarotUtils.ActionHolder();
                    item.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                    item.clickHandler.args.put(0, source);
                    item.clickHandler.args.put(1, tableDrawables[i]);
                    item.clickHandler.args.put(2, choicesDialog);
                    item.clickHandler.args.put(3, menuDialog);
                    item.clickHandler.args.put(4, i);
                    item.clickHandler.listener = new TarotUtils.ActionListener() {
                        @Override
                        public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                            try {
                                Bitmap bm = (Bitmap) getArg(args, 0);
                                Integer drawable = (Integer) getArg(args, 1);
                                // Both dialogs are only passed on as args 1 and 2 of the apply
                                // callback, which releases both.
                                DialogHelper choicesDialog = (DialogHelper) getArg(args, 2);
                                DialogHelper menuDialog = (DialogHelper) getArg(args, 3);
                                Integer tableIndex = (Integer) getArg(args, 4);

                                // Confirmation dialog for the chosen table
                                DialogHelper tableDlg = new DialogHelper(context);

                                View[] lv = new View[]{
                                        viewFactory.createImageView(bm),
                                        null
                                };

                                if (english) {
                                    label = "Do you want to change to this table?";
                                } else {
                                    label = "이 테이블로 변경하시겠습니까?";
                                }
                                lv[1] = viewFactory.createTextView(label);

                                tableDlg.negativeCallback = new TarotUtils.ActionHolder();
                                tableDlg.negativeCallback.args = new TarotUtils.ArgBundle<Object>();
                                tableDlg.negativeCallback.args.put(0, drawable);
                                tableDlg.negativeCallback.args.put(1, choicesDialog);
                                tableDlg.negativeCallback.args.put(2, menuDialog);
                                tableDlg.negativeCallback.args.put(3, tableIndex);
                                tableDlg.negativeCallback.listener = new TarotUtils.ActionListener() {
                                    @Override
                                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                        try {
                                            // Apply the chosen table
                                            if (board != null) {
                                                int tableId = (Integer) getArg(args, 0);
                                                DialogHelper choicesDialog = (DialogHelper) getArg(args, 1);
                                                DialogHelper menuDialog = (DialogHelper) getArg(args, 2);
                                                int tableIndex = (Integer)getArg(args, 3);
                                                // The chosen table is reloaded at full table size
                                                // rather than reusing the preview bitmap.
                                                Bitmap table = imageLoader.loadBitmap(tableId, tableWidth, tableHeight);
                                                if (table != null) {
                                                    board.setBitmapNonNull(table);

                                                    // Close the selection dialogs
                                                    if (choicesDialog != null) {
                                                        choicesDialog.release();
                                                    }
                                                    if (menuDialog != null) {
                                                        menuDialog.release();
                                                    }

                                                    // Remove the user's own table image
                                                    if (TarotUtils.fileExists(host.dataDir+ "usrtbl.png")) {
                                                        TarotUtils.deleteFile(host.dataDir+ "usrtbl.png");
                                                    }

                                                    if (english) {
                                                        host.showMessage("Success: Table changed");
                                                    } else {
                                                        host.showMessage("성공: 테이블 변경");
                                                    }

                                                    // Remember the chosen table
                                                    currentTableIndex = tableIndex;
                                                    // The index is stored as one byte; loadTable reads
                                                    // it back and uses it only when it is above 0 and
                                                    // inside the table array.
                                                    TarotUtils.writeByte((byte) currentTableIndex, host.dataDir, "tbl.dat", 0);
                                                }
                                            }
                                        } catch (Exception e) {
                                            handleError(e);
                                        }
                                    }
                                };

                                if (english) {
                                    tableDlg.showViewDialog(false, 0, null, "cancel", "change", null, lv);
                                } else {
                                    tableDlg.showViewDialog(false, 0, null, "[ 취 소 ]", "[ 변 경 ]", null, lv);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    lv[viewIndex] = item.view;
                    ++viewIndex;
                }
            }
        } else {
            lv = null;
        }
        choicesDialog.showViewDialog(false, 0, null, getCloseLabel(), null, null, lv);
    }


	// 로딩 안내 팝업
	DialogHelper loadingPopup;
	/**
	 * Set by placeCard when a card lands in a slot and cleared by loadTable; while it is true the
	 * set spread menu refuses to open.
	 */
	public boolean cardPlaced;
	/**
	 * Positions of the latest search matches in loadCardImageIds order; cleared each time the
	 * search menu opens and whenever a search finds nothing.
	 */
	int[] foundCardIndices; // 검색 기능

	/**
	 * Builds the main menu anew on each call: optional current-spread line, reverse-card checkbox,
	 * inquiry and license, language, save spread (only while creatingSpread), set spread, search,
	 * all cards, change table and close table. Those are at most ten entries, the size of views.
	 */
	public void buildMainMenu() {
		try {
			DialogHelper popup = new DialogHelper(context);

			TarotUtils.ActionDialog dialog;
			View[] views = new View[10];
			int vIdx = 0;
			try {
				if (spreadId > 0) {
					String curSpreadName = getSpreadName();
					if (TarotUtils.isNotEmpty(curSpreadName)) {
						String label = english ? "Current Spread:\n" + curSpreadName : "현재 스프레드:\n" + curSpreadName;
						views[vIdx++] = viewFactory.createTextView(label);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			label = english ? "turn off reverse card" : "역방향 카드 off";

			// true makes CheckBoxItem create changeHandler, whose listener is assigned below.
			CheckBoxItem cb  = new CheckBoxItem(label, true);

			// The stored setting is read again on every build, so the checkbox matches cinv.dat
			// even if reverseCardsOff changed elsewhere.
			if(TarotUtils.fileExists(host.dataDir + "cinv.dat")) {
				int onOff = TarotUtils.readInt(host.dataDir + "cinv.dat", 0);
				if(onOff == 1)
					reverseCardsOff = true;
				else
					reverseCardsOff = false;
			}
			else
				reverseCardsOff = false;

			// setChecked posts the change to the UI thread, so the tick may appear after this
			// method returns.
			if(reverseCardsOff)
				cb.setChecked(true);

			cb.changeHandler.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						// The new state arrives as argument 0, put there by CheckBoxItem's
						// listener, and is saved right away as 1 or 0 in cinv.dat.
						reverseCardsOff = (Boolean) getArg(data, 0);

						if(reverseCardsOff)
							TarotUtils.writeByte((byte)1, host.dataDir, "cinv.dat", 0);
						else
							TarotUtils.writeByte((byte)0, host.dataDir, "cinv.dat", 0);
					}
					catch(Exception e) {
						handleError(e);
					}
				}
			};

			views[vIdx++] = cb.checkBox;

			label = english ? "QA and Error Reporting" : "문의 및 오류 제보";
			dialog = new TarotUtils.ActionDialog(context, label);
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						DialogHelper childMenu = new DialogHelper(context);
						View[] views = new View[3];

						TarotUtils.ActionDialog dialog = new TarotUtils.ActionDialog(context, "License");
						dialog.build();
						dialog.holder = new TarotUtils.ActionHolder();
						dialog.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									host.showMessage(false, getLicenseText());
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						views[0] = dialog.view;

						label = english ? "Please include the name of the app when inquiring\n↓ QA and Error Reporting\nemail:\nhelp@cardapp.example" : "문의하실 때 앱 이름(타로카드)도 말씀해 주세요\n↓ 문의 사항 및 오류 제보\n이메일:\nhelp@cardapp.example";
						views[1] = viewFactory.createTextView(label, true);

						label = english ? "↑ copy email address" : "↑ 이메일 주소 복사";
						dialog = new TarotUtils.ActionDialog(context, label);
						dialog.build();
						dialog.holder = new TarotUtils.ActionHolder();
						dialog.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									ClipboardHelper clipboarder = new ClipboardHelper(context);
									clipboarder.copyText("help@cardapp.example");
									if (english)
										host.toast("success copied");
									else
										host.toast("성공: 복사했습니다");
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						views[2] = dialog.view;

						childMenu.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			views[vIdx++] = dialog.view;

			dialog = new TarotUtils.ActionDialog(context, "Language");
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.args = new TarotUtils.ArgBundle<Object>();
			dialog.holder.args.put(0, popup);
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						DialogHelper parent = (DialogHelper) getArg(data, 0);
						// The main menu is passed as the parent so a language choice closes it and
						// rebuilds it in the new language.
						showLanguageDialog(parent);
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			if (creatingSpread) {
				label = english ? "* save current spread" : "* 현재 스프레드 저장";
				dialog = new TarotUtils.ActionDialog(context, label);
				dialog.build();
				dialog.holder = new TarotUtils.ActionHolder();
				dialog.holder.listener = new TarotUtils.ActionListener() {
					@Override
					public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
						try {
							showSaveSpreadDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				views[vIdx++] = dialog.view;
			}

			label = english ? "set spread" : "스프레드 설정";
			dialog = new TarotUtils.ActionDialog(context, label);
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.args = new TarotUtils.ArgBundle<Object>();
			dialog.holder.args.put(0, popup);
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						// The spread can change only while cardPlaced is false, which is the state
						// right after loadTable and before any card is placed.
						if (cardPlaced) {
							if (english)
								host.showMessage("Spread setting is possible only when there are no cards on the table");
							else
								host.showMessage("스프레드 설정은 테이블에 올려진 카드가 없을 때만 가능합니다");
						}
						else {
							DialogHelper dialog = (DialogHelper) getArg(data, 0);
							buildSpreadList(dialog);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "search card" : "카드 검색";
			dialog = new TarotUtils.ActionDialog(context, label);
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						// Cleared so a previous search cannot feed the result button of this new
						// menu.
						foundCardIndices = null;

						DialogHelper childMenu;
						TarotUtils.ActionDialog resultButton;

						childMenu = new DialogHelper(context);
						View[] views = new View[6];

						String[] cardNames = getCardNames();
						// cardIds is captured once here and passed to the result and minor-list
						// buttons. The indices in foundCardIndices point into this array.
						int[] cardIds = loadCardImageIds();

						label = english ? "View search results" : "검색 결과 보기";
						resultButton = new TarotUtils.ActionDialog(context, label);

						// < 입력창 >
						label = english ? " [ enter card name ]" : " [ 카드 이름 입력 ]";
						TarotUtils.TextInputItem item = new TarotUtils.TextInputItem(context, label);
						EditText text = item.view;
						// </ 입력창 >

						// < 텍스트 삭제 버튼 >
						label = english ? "↓ Delete search word" : "↓ 검색어 삭제";
						TarotUtils.ActionDialog deleteBtn = new TarotUtils.ActionDialog(context, label);
						deleteBtn.build();
						deleteBtn.holder = new TarotUtils.ActionHolder();
						deleteBtn.holder.args = new TarotUtils.ArgBundle<Object>();
						deleteBtn.holder.args.put(0, text);
						deleteBtn.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									EditText text = (EditText) getArg(data, 0);
									if (text != null)
										text.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[0] = deleteBtn.view;
						// </ 텍스트 삭제 버튼 >

						// <키보드 입력시 검색해서 결과가 있으면 {결과 보기} 보이게 함>
						item.build();
						item.changeHandler = new TarotUtils.ActionHolder();
						item.changeHandler.args = new TarotUtils.ArgBundle<Object>();
						item.changeHandler.args.put(1, cardNames);
						item.changeHandler.args.put(2, resultButton);
						// Runs on each text change: argument 0 is read as the current text, and
						// the result button then shows the match count or hides itself.
						item.changeHandler.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									String query = (String) getArg(data, 0);
									String[] cardNames = (String[]) getArg(data, 1);
									TarotUtils.ActionDialog resultButton = (TarotUtils.ActionDialog) getArg(data, 2);

									boolean found = false;
									// An empty query leaves found false, which hides the result
									// button and clears foundCardIndices below.
									if (TarotUtils.isNotEmpty(query)) {
										foundCardIndices = findCardIndices(query, cardNames);
										found = hasAnyIndices(foundCardIndices);
									}

									// A null resultButton or view skips the visibility update, but
									// foundCardIndices is still set by the search above.
									Button resBtn = (resultButton != null ? resultButton.view : null);
									if (resBtn != null) {
										int vis = resBtn.getVisibility();
										if (found) {
											// 검색 결과 있음
											if (foundCardIndices != null) {
												if (english)
													resBtn.setText("View search results\n" + foundCardIndices.length);
												else
													resBtn.setText("검색 결과 보기\n" + foundCardIndices.length + "개");
											}
											if (vis == View.INVISIBLE)
												resBtn.setVisibility(View.VISIBLE);
										} else {
											// 검색 결과 없음
											if (vis == View.VISIBLE)
												resBtn.setVisibility(View.INVISIBLE);
											resBtn.setText(" ");
											foundCardIndices = null;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[1] = item.view;
						// </키보드 입력시 검색해서 결과가 있으면 {결과 보기} 보이게 함>

						// <{결과 보기} 클릭에 대한 이벤트 정의>
						resultButton.build();
						resultButton.holder = new TarotUtils.ActionHolder();
						resultButton.holder.args = new TarotUtils.ArgBundle<Object>();
						resultButton.holder.args.put(0, cardIds);
						resultButton.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									int[] ids = (int[]) getArg(data, 0);
									// foundCardIndices is read when the button is tapped and again
									// in the background task, so the shown results follow the
									// latest search.
									if (foundCardIndices != null && ids != null) {
										if (english)
											host.toast("Loading search results...");
										else
											host.toast("검색 결과를 불러오고 있습니다...");

										TarotUtils.BackgroundTask task = new TarotUtils.BackgroundTask();
										task.callback = new TarotUtils.ActionHolder();
										task.callback.args = new TarotUtils.ArgBundle<Object>();
										task.callback.args.put(0, ids);
										task.callback.listener = new TarotUtils.ActionListener() {
											@Override
											public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
												try {
													// 카드 검색 결과 보여주는 팝업
													int[] ids = (int[]) getArg(data, 0);
													DialogHelper childMenu = new DialogHelper(context);
													View[] views = new View[foundCardIndices.length * 2];
													int vIdx = 0;
													for (int i = 0; i < foundCardIndices.length; ++i) {
														int index = foundCardIndices[i];
														// Indices outside the id array are skipped.
														if (index < 0 || index >= ids.length)
															continue;
														Bitmap resBmp = imageLoader.loadBitmap(ids[index], cardWidth, cardHeight);
														if (resBmp != null) {
															ImageView iView = viewFactory.createImageView(resBmp);
															if (iView != null) {
																ClickableImage cImage = new ClickableImage(iView);
																cImage.clickHandler = new TarotUtils.ActionHolder();
																cImage.clickHandler.args = new TarotUtils.ArgBundle<Object>();
																cImage.clickHandler.args.put(0, ids[index]);
																cImage.clickHandler.listener = new TarotUtils.ActionListener() {
																	@Override
																	public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
																		try {
																			int resId = (Integer) getArg(data, 0);
																			showSymmetry(resId);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																};

																views[vIdx++] = iView;

																String cardName = getCardName(ids[index]);
																if (TarotUtils.isNotEmpty(cardName)) {
																	TextView tView = viewFactory.createTextView(cardName + "\n");
																	if (tView != null)
																		views[vIdx++] = tView;
																}
															}
														}
													}

													if (english)
														childMenu.showViewDialog(false, 0, "count " + foundCardIndices.length, "close", null, null, views);
													else
														childMenu.showViewDialog(false, 0, foundCardIndices.length + "개", "[ 닫 기 ]", null, null, views);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										task.run();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						// Hidden until a search finds something.
						resultButton.view.setVisibility(View.INVISIBLE);
						views[2] = resultButton.view;
						// </{결과 보기} 클릭에 대한 이벤트 정의>

						label = english ? "Major Cards List" : "메이저 카드 목록";
						TarotUtils.ActionDialog majorBtn = new TarotUtils.ActionDialog(context, label);
						majorBtn.build();
						majorBtn.holder = new TarotUtils.ActionHolder();
						majorBtn.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									int[] ids = getMajorCardIds();
									showCardList(ids);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[3] = majorBtn.view;

						label = english ? "Minor Cards List" : "마이너 카드 목록";
						TarotUtils.ActionDialog minorBtn = new TarotUtils.ActionDialog(context, label);
						minorBtn.build();
						minorBtn.holder = new TarotUtils.ActionHolder();
						minorBtn.holder.args = new TarotUtils.ArgBundle<Object>();
						minorBtn.holder.args.put(0, cardIds);
						minorBtn.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									int[] ids = (int[]) getArg(data, 0);
									int[] minorIds = getMinorCardIds(ids);
									showCardList(minorIds);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[4] = minorBtn.view;

						label = english ? "Court Cards List" : "궁정 카드 목록";
						TarotUtils.ActionDialog courtBtn = new TarotUtils.ActionDialog(context, label);
						courtBtn.build();
						courtBtn.holder = new TarotUtils.ActionHolder();
						courtBtn.holder.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									int[] ids = getCourtCardIds();
									showCardList(ids);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[5] = courtBtn.view;

						// 팝업이 뜨면 잠시 후 키보드를 올림
						childMenu.showCallback = new TarotUtils.ActionHolder();
						childMenu.showCallback.args = new TarotUtils.ArgBundle<Object>();
						// After the dialog shows, the keyboard is raised for the text field after
						// 300 ms; the dismiss handler hides it again.
						childMenu.showCallback.args.put(0, text);
						childMenu.showCallback.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									EditText input = (EditText) getArg(data, 0);
									TarotUtils.DelayedTask task = new TarotUtils.DelayedTask();
									task.args = new TarotUtils.ArgBundle<Object>();
									task.args.put(0, input);
									task.listener = new TarotUtils.TaskListener() {
										@Override
										public void onDone(TarotUtils.ArgBundle<Object> data) {
											try {
												EditText text = (EditText) getArg(data, 0);
												if (text != null && context != null)
													context.showKeyboard(text);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									task.run(300L);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// 팝업이 닫히면 키보드를 내림
						childMenu.onDismissHandler = new TarotUtils.ActionHolder();
						childMenu.onDismissHandler.args = new TarotUtils.ArgBundle<Object>();
						childMenu.onDismissHandler.args.put(1, text);
						childMenu.onDismissHandler.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									EditText text = (EditText) getArg(data, 1);
									if (context != null)
										context.hideKeyboard(text);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						childMenu.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "View all cards" : "모든 카드 보기";
			dialog = new TarotUtils.ActionDialog(context, label);
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						// 모든 카드 보기 버튼 클릭시
						// {카드 정보 로딩 중...
						// 잠시 기다려 주십시오...} 보여줌
						TarotUtils.BackgroundTask loadingTask = new TarotUtils.BackgroundTask();
						// Two background tasks are started: one shows a loading popup, the other
						// builds the all-cards list and closes that popup in finally.
						loadingTask.callback = new TarotUtils.ActionHolder();
						loadingTask.callback.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									loadingPopup = resetDialog(loadingPopup);
									View[] views = new View[1];
									if (english)
										views[0] = viewFactory.createTextView("Loading card info...\nPlease wait...\n");
									else
										views[0] = viewFactory.createTextView("카드 정보 로딩 중...\n잠시 기다려 주십시오...\n");
									loadingPopup.showViewDialog(false, 0, null, null, null, null, views);
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						loadingTask.run();

						TarotUtils.BackgroundTask task = new TarotUtils.BackgroundTask();
						task.callback = new TarotUtils.ActionHolder();
						task.callback.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									// Two views per card, image and name; the title shows the
									// total of 78 from the id array length.
									int[] ids = loadCardImageIds();
									if (hasAnyIndices(ids)) {
										DialogHelper childMenu = new DialogHelper(context);
										View[] views = new View[ids.length * 2];
										int vIdx = 0;
										for (int i = 0; i < ids.length; ++i) {
											if (ids[i] == 0)
												continue;

											Bitmap resBmp = imageLoader.loadBitmap(ids[i], cardWidth, cardHeight);
											if (resBmp != null) {
												// 모든 카드를 이미지버튼으로 만들어 화면에 표시함
												ImageView iView = viewFactory.createImageView(resBmp);
												if (iView != null) {
													ClickableImage cImage = new ClickableImage(iView);
													cImage.clickHandler = new TarotUtils.ActionHolder();
													cImage.clickHandler.args = new TarotUtils.ArgBundle<Object>();
													cImage.clickHandler.args.put(0, ids[i]);
													cImage.clickHandler.listener = new TarotUtils.ActionListener() {
														@Override
														public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
															try {
																int resId = (Integer) getArg(data, 0);
																showSymmetry(resId);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													views[vIdx++] = iView;

													String cardName = getCardName(ids[i]);
													if (TarotUtils.isNotEmpty(cardName)) {
														TextView tView = viewFactory.createTextView(cardName + "\n");
														views[vIdx++] = tView;
													}
												}
											}
										} // for i

										if (english)
											childMenu.showViewDialog(false, 0, "count " + ids.length, getCloseLabel(), null, null, views);
										else
											childMenu.showViewDialog(false, 0, ids.length + "장", getCloseLabel(), null, null, views);
									}
								} catch (Exception e) {
									handleError(e);
								} finally {
									loadingPopup = closeDialog(loadingPopup);
								}
							}
						};
						task.run();
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "Change Table" : "테이블 변경";
			dialog = new TarotUtils.ActionDialog(context, label);
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.args = new TarotUtils.ArgBundle<Object>();
			dialog.holder.args.put(0, popup);
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						DialogHelper parent = (DialogHelper) getArg(data, 0);

						// 테이블 변경 버튼 클릭시
						// {테이블 정보 로딩 중...
						// 잠시 기다려 주십시오...} 보여줌
						TarotUtils.BackgroundTask loadingTask = new TarotUtils.BackgroundTask();
						loadingTask.callback = new TarotUtils.ActionHolder();
						loadingTask.callback.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									loadingPopup = resetDialog(loadingPopup);
									View[] views = new View[1];
									if (english)
										views[0] = viewFactory.createTextView("Loading table info...\nPlease wait...\n");
									else
										views[0] = viewFactory.createTextView("테이블 정보 로딩 중...\n잠시 기다려 주십시오...\n");
									loadingPopup.showViewDialog(false, 0, null, null, null, null, views);
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						loadingTask.run();

						// 선택할 수 있는 테이블 버튼들 표시
						TarotUtils.BackgroundTask task = new TarotUtils.BackgroundTask();
						// The main menu is passed on so the table choices can close it after a
						// table is applied.
						task.callback = new TarotUtils.ActionHolder();
						task.callback.args = new TarotUtils.ArgBundle<Object>();
						task.callback.args.put(0, parent);
						task.callback.listener = new TarotUtils.ActionListener() {
							@Override
							public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
								try {
									DialogHelper parent = (DialogHelper) getArg(data, 0);
									showTableChoices(parent);
								} catch (Exception e) {
									handleError(e);
								} finally {
									loadingPopup = closeDialog(loadingPopup);
								}
							}
						};
						task.run();
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "Close Table" : "테이블 닫기";
			dialog = new TarotUtils.ActionDialog(context, label);
			dialog.build();
			dialog.holder = new TarotUtils.ActionHolder();
			dialog.holder.args = new TarotUtils.ArgBundle<Object>();
			dialog.holder.args.put(0, popup);
			dialog.holder.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> data) {
					try {
						DialogHelper parent = (DialogHelper) getArg(data, 0);
						if (parent != null)
							parent.release();
						// The menu closes first, then the board is destroyed, so the next start
						// tap builds a new table.
						recycleTable();
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			popup.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Face-down cards of the current table; loadTable releases the old deck before building a new
     * one, and release() drops it.
     */
    CardPile deck;

    /**
     * Set by pauseGame and cleared by resumeGame; DrawThread has its own separate paused flag.
     */
    public boolean paused;
    /**
     * True only in the session that created firstrun.dat.
     */
    public boolean firstRun;
    /**
     * Decides whether onStartClicked shows the wait dialog and banner before loading the table.
     */
    public boolean adEnabled;
    public SpriteContainer deckCard;
    public SpriteContainer startButton;
    Offset savedPositions;
    DialogHelper adScreen;

    /**
     * Y positions of the start button and deck sprite saved by pauseGame and restored by
     * resumeGame.
     */
    class Offset
    {
        public int startButtonY;
        public int deckCardY;
    }

    // Lays out the spread selected by spreadId; spreadId 7 loads a spread by name.
    void applySpreadLayout()
    {
        try {
            // Any id without a case, including 0, builds nothing, so activeSpread keeps whatever
            // it held; loadTable clears it beforehand.
            switch(spreadId) {
                case 1:
                    fiveCardLayout();
                    break;
                case 2:
                    twoOptionsLayout();
                    break;
                case 3:
                    relationshipLayout();
                    break;
                case 4:
                    magicSevenLayout();
                    break;
                case 5:
                    miniCelticCrossLayout();
                    break;
                case 6:
                    celticCrossLayout();
                    break;
                case 7:
                    if (TarotUtils.isNotEmpty(activeSpreadName))
                        activeSpread = loadSpread(activeSpreadName);
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the table image from the index stored in tbl.dat. It then lays out the spread and
     * rebuilds the deck.
     */
    void loadTable() throws Exception
    {
        // Builds a fresh table: the board sprite, an optional user image over it, the spread
        // layout and a newly dealt deck, then sorts both lists.
        int tableDrawableId;
        if(TarotUtils.fileExists(host.dataDir + "tbl.dat")) {
            // The byte is used only when it is above 0 and below the table count; 0, negatives and
            // out-of-range values fall back to the base table without changing currentTableIndex.
            byte index = TarotUtils.readByte(host.dataDir + "tbl.dat", 0);

            if(index > 0) {
                int[] drawables = getTableDrawables();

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

        // The board is created from startButton at table size and placed with its top 13% down the
        // view.
        board = startButton.createCentered(tableDrawableId, tableWidth, tableHeight);
        board.setPosition(0, percentOf(viewHeight, 13));

        // A saved user image replaces the chosen table image.
        if(TarotUtils.fileExists(host.dataDir + "usrtbl.png")) {
            Bitmap userTableBitmap = TarotUtils.loadBitmap(host.dataDir + "usrtbl.png");

            if(userTableBitmap != null)
                board.setBitmapNonNull(userTableBitmap);
        }

        // The old spread is released before applySpreadLayout, because spreadId 7 may assign a new
        // one. Other modes leave it null.
        if(activeSpread != null) {
            activeSpread.release();
            activeSpread = null;
        }
        applySpreadLayout();
        // cleared so the set spread menu opens again on this fresh table.
        cardPlaced = false;

        // Releases the previous deck so each table load keeps only one.
        if(deck != null) deck.release();
        // Deck type 1 deals the 22-card deck through dealMajorCards; any other type deals all 78
        // through dealCards.
        if(deckCard.frameInfo.type == 1)
            deck = new CardPile(board, true) ;
        else
            deck = new CardPile(board, false);

        // Fans the deck out to the right, shifting each card after the first by a further 1% of
        // the view width.
        deck.spreadCards(false);
        sortDrawQueue();
        sortSpriteLayers();
    }

    /**
     * Leaves creatingSpread off and does nothing more while a board already exists. Online with
     * ads enabled, it shows a wait dialog, prepares the banner and loads the table after 2
     * seconds; online without ads it loads at once; offline it only shows a message.
     */
    void onStartClicked() throws Exception
    {
        creatingSpread = false;
        if(board == null) {
            if (TarotUtils.isOnline(context)) {
                if (adEnabled) {
                    adScreen = resetDialog(adScreen);
                    View[] views = new View[1];
                    if (english)
                        label = "Shuffle cards.\nPlease wait...\n";
                    else
                        label = "카드를 섞는 중입니다.\n잠시 기다려 주십시오...\n";
                    views[0] = viewFactory.createTextView(label);

                    if (english)
                        adScreen.showViewDialog(false, 0, "AD after a while", null, null, null, views);
                    else
                        adScreen.showViewDialog(false, 0, "잠시 후 광고", null, null, null, views);

                    if(context.bannerView == null)
                        context.initBannerAd();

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
                                    // If initBannerAd left no banner, one is created here, loaded
                                    // and made fully transparent before show() is called.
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

                            // Runs in its own try, so a banner failure does not stop the table
                            // from loading.
                            try {
                                loadTable();
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }
                    };
                    task.run(2000L);
                } else {
                    // With adEnabled off, the table loads at once with no dialog or banner.
                    loadTable();
                }
            } else {
                if (english)
                    host.showMessage("AD failed\nPlease connect to the internet and try again.");
                else
                    host.showMessage("광고 송출 실패\n인터넷 연결 후 다시 시도해 주십시오");
            }
        }
    }

    /**
     * Creates the two-line label on first use, writes the deck name for type 1 (22 cards) or
     * otherwise all 78 cards, and saves the type to cdck.dat so initLayout restores it.
     */
    void updateDeckLabel()
    {
        try {
            if(deckCard != null && deckCard.frameInfo != null) {

                if (deckCard.textLines == null) {
                    deckCard.textLines = new TextLabel(2);
                    deckCard.initPaint(3.5f, Color.WHITE);
                    deckCard.placeTextBottomLeft();
                }

                if(deckCard.frameInfo.type == 1) { //Major Card

                    if (english) {
                        deckCard.textLines.setLine(0, "Major Card(22)");
                    } else {
                        deckCard.textLines.setLine(0, "메이저 카드(22장)");
                    }
                } else {
                    if(english) {
                        deckCard.textLines.setLine(0, "All Card(78)");
                    } else {
                        deckCard.textLines.setLine(0, "전체 카드(78장)");
                    }
                }

                TarotUtils.writeByte((byte)deckCard.frameInfo.type, host.dataDir, "cdck.dat", 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the start button and deck sprite to 40% of the view height and re-places their text;
     * each step has its own try, so one failure does not skip the others.
     */
    public void pauseGame()
    {
        paused = true;

        try{
             // Positions are saved only while savedPositions is null. Nothing here clears it, so every
             // resume restores the first saved positions.
             if(savedPositions == null) {
                 savedPositions = new Offset();
                 if(startButton != null)
                     savedPositions.startButtonY = startButton.getY();
                 if(deckCard != null)
                     savedPositions.deckCardY = deckCard.getY();
             }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try{
            if(startButton != null) {
                startButton.setY(percentOf(viewHeight, 40));
                placeStartButtonText();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try{
            if(deckCard != null) {
                deckCard.setY(percentOf(viewHeight, 40));
                deckCard.placeTextBottomLeft();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves both sprites back to the saved Y positions; with nothing saved, only paused is
     * cleared.
     */
    public void resumeGame()
    {
        try {
            paused = false;
            if (savedPositions != null) {

                try{
                    if (startButton != null) {
                        startButton.setY(savedPositions.startButtonY);
                        placeStartButtonText();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                try{
                    if (deckCard != null) {
                        deckCard.setY(savedPositions.deckCardY);
                        deckCard.placeTextBottomLeft();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 109 to cav.dat when the file is missing or holds a smaller value; a larger stored
     * value is kept.
     */
    void ensureConfigFile() throws Exception
    {
        if(TarotUtils.fileExists(host.dataDir + "cav.dat")) {
            int version = TarotUtils.readInt(host.dataDir + "cav.dat", 0);

            if(version < 109) {
                TarotUtils.writeInt(109, host.dataDir, "cav.dat", 0);
            }
        } else {
            TarotUtils.writeInt(109, host.dataDir, "cav.dat", 0);
        }
    }

    /**
     * Must be called after every move of startButton so its text follows the button.
     */
    void placeStartButtonText() {
        try{
            if(startButton != null) {
                startButton.centerTextInBox();
                // After centering, the text is nudged 3% right and 3% down: 32 and 57 pixels on a
                // 1080x1920 view.
                startButton.textX += percentOf(viewWidth, 3);
                startButton.textY += percentOf(viewHeight, 3);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the start button 27% of the view height below center, the deck sprite 5% from the
     * left on the same row, restores the deck type and reverse setting, marks the first run and
     * creates drawThread without starting it; surfaceCreated or startRendering starts it.
     */
    public void initLayout()
    {
        try {
            // startButton must be created before deckCard, which takes its Y position.
            startButton = backgroundCard.createCentered(R.drawable.btn_start, percentOf(viewWidth, 30), percentOf(viewHeight, 16));
            startButton.centerOnScreen();
            startButton.translate(0, percentOf(viewHeight, 27));
            startButton.initPaint(3.5f, Color.BLACK);

            if (english)
                label = "Shuffle cards";
            else
                label = "카드 섞기";

            startButton.textLines = new TextLabel(label);
            placeStartButtonText();

            // A tap on the start button runs onStartClicked, which builds the table when none
            // exists.
            startButton.animate(new ActionListener() {
                @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                    try {
                        onStartClicked();
                    }catch(Exception e) {
                        handleError(e);
                    }
                }
            });

            // The deck sprite's frame type is restored from cdck.dat: a stored 1 selects the major
            // deck, anything else the full deck.
            deckCard = backgroundCard.createCentered(R.drawable.card_deck, percentOf(viewWidth, 39), percentOf(viewHeight, 14), 2);

            if( TarotUtils.fileExists(host.dataDir + "cdck.dat")){
                if(TarotUtils.readByte(host.dataDir + "cdck.dat", 0) == 1)
                    deckCard.frameInfo.setType(1);
                else
                    deckCard.frameInfo.setType(0);
            } else {
                deckCard.frameInfo.setType(0);
            }

            deckCard.setPosition(percentOf(viewWidth, 5), startButton.getY());
            updateDeckLabel();

            deckCard.animate(new ActionListener() {
                @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                    try {
                        if(deckCard != null && deckCard.frameInfo != null) {
                            // Each tap toggles the type between 0 and 1, and updateDeckLabel
                            // relabels the sprite and saves the choice.
                            if (deckCard.frameInfo.type == 0)
                                deckCard.frameInfo.setType(1);
                            else
                                deckCard.frameInfo.setType(0);

                            updateDeckLabel();
                        }
                    }catch(Exception e) {
                        handleError(e);
                    }
                }
            });

            try {
                loadReverseSetting();
            } catch(Exception e) {
                e.printStackTrace();
            }

            if( !TarotUtils.fileExists(host.dataDir + "firstrun.dat" )) {
                firstRun = true;
                TarotUtils.writeByte((byte)1, host.dataDir, "firstrun.dat", 0);
            }

            ensureConfigFile();
            sortDrawQueue();
            sortSpriteLayers();
            // The thread is only created here; starting it is left to surfaceCreated.
            drawThread = new DrawThread(surfaceHolder);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Destroys the board sprite and clears the field, which lets onStartClicked build a new table
     * on the next start tap.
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




    /**
     * Drops dialogs, sounds, the deck, the backdrop and both sprite lists. drawQueue and
     * spriteLayers become null, which drawCards and onTouchEvent check before iterating.
     */
    public void release() {
        try {
            foundCardIndices = null;

            if (imageHolder != null) {
                imageHolder.release();
                imageHolder = null;
            }

            if (popup != null) {
                popup.release();
                popup = null;
            }

            overlay = closeDialog(overlay);

            if (adScreen != null) {
                adScreen.release();
                adScreen = null;
            }

            if (pickCardSound != null) {
                pickCardSound.release();
                pickCardSound = null;
            }

            if (openCardSound != null) {
                openCardSound.release();
                openCardSound = null;
            }

            if (shuffleSound != null) {
                shuffleSound.release();
                shuffleSound = null;
            }

            if (throwCardSound != null) {
                throwCardSound.release();
                throwCardSound = null;
            }

            if (deck != null) {
                deck.release();
                deck = null;
            }

            if (userImageDialog != null) {
                userImageDialog.release();
                userImageDialog = null;
            }

            if (backgroundCard != null) {
                backgroundCard.destroy();
                backgroundCard = null;
            }

            if (drawQueue != null) {
                drawQueue.clear();
                drawQueue = null;
            }

            if (spriteLayers != null) {
                spriteLayers.clear();
                spriteLayers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A press fires the tween of the first sprite under the finger and a release its action, each
     * stopping at the first hit. A move drags heldCard to the finger. It returns true in every
     * case, so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            synchronized (surfaceHolder) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (spriteLayers != null) {
                            // layerCursor is shared, so it is rewound before every scan; otherwise
                            // the scan would resume where the last one stopped.
                            layerCursor.index = 0;
                            SpriteContainer card;
                            while ((card = spriteLayers.next(layerCursor)) != null) {
                                // The first card in list order that contains the point wins. After
                                // sortSpriteLayers, that is the lowest layer that contains it.
                                if (card.containsPoint(touchX, touchY)) {
                                    if (card.tween != null) {
                                        card.tween.invoke();
                                    }
                                    return true;
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Lifting the finger ends a move started from a card menu, so a held card
                        // follows one drag only.
                        if (heldCard != null) heldCard = null;

                        if (spriteLayers != null) {
                            layerCursor.index = 0;
                            SpriteContainer card;
                            while ((card = spriteLayers.next(layerCursor)) != null) {
                                if (card.containsPoint(touchX, touchY)) {
                                    if (card.action != null) {
                                        card.action.invoke();
                                    }
                                    return true;
                                }
                            }
                        }
                    }

                    if (heldCard != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                        // The card's position is set to the touch point itself, without keeping
                        // the offset where it was grabbed.
                        heldCard.setPosition(touchX, touchY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Rebuilds the draw queue so sprites come out in ascending index order.
    public void sortDrawQueue() {
        // The snapshot is the source for the rebuild, since drawQueue itself is cleared.
        try {
            TarotUtils.ArgBundle<SpriteContainer> snapshot = drawQueue.snapshot();

            if (snapshot == null) return;

            TarotUtils.CardList cursor;

            int maxLayer = 0;
            cursor = new TarotUtils.CardList();
            SpriteContainer sprite;
            // Uses a fresh cursor so the draw thread's drawCursor is not moved.
            while ((sprite = drawQueue.next(cursor)) != null) {
                if (maxLayer < sprite.index) {
                    maxLayer = sprite.index;
                }
            }

            drawQueue.clear();
            // A bucket pass for each index from 0 to the maximum keeps the original order within
            // each index: indexes 2, 0, 2, 1 become 0, 1, 2, 2 with the two 2s in their old order.
            // Sprites with a negative index are dropped.
            for (int layer = 0; layer < maxLayer + 1; layer++) {
                cursor = new TarotUtils.CardList();
                while ((sprite = snapshot.next(cursor)) != null) {
                    if (sprite.index == layer) {
                        drawQueue.add(sprite);
                    }
                }
            }

            snapshot.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rebuilds the touchable card list sorted by ascending layer.
    public void sortSpriteLayers() {
        try {
            TarotUtils.CardList cursor;

            int maxLayer = 0;
            cursor = new TarotUtils.CardList();

            SpriteContainer sprite;
            while ((sprite = spriteLayers.next(cursor)) != null) {
                if (maxLayer < sprite.layer) {
                    maxLayer = sprite.layer;
                }
            }

            // The maximum is taken before the snapshot. If the snapshot is null, spriteLayers keeps
            // its old order.
            TarotUtils.ArgBundle<SpriteContainer> snapshot = spriteLayers.snapshot();

            if (snapshot != null) {
                spriteLayers.clear();
                // Same stable bucket pass as sortDrawQueue, keyed on layer. Sprites with a
                // negative layer are dropped.
                for (int layer = 0; layer < maxLayer + 1; layer++) {
                    cursor = new TarotUtils.CardList();
                    while ((sprite = snapshot.next(cursor)) != null) {
                        if (sprite.layer == layer) {
                            spriteLayers.add(sprite);
                        }
                    }
                }

                snapshot.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (drawThread != null) {
                drawThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (drawThread != null) {
                boolean retry = true;
                // Cleared first, or run() never leaves its loop and the join never returns.
                running = false;
                while (retry) {
                    try {
                        drawThread.join();
                        retry = false;
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer percentage with truncation: it multiplies first, then divides, so percentOf(1080, 4)
     * is 43 and percentOf(1632, 5) is 81.
     */
    public int percentOf(int value, int percent) {
        return value * percent / 100;
    }

    /**
     * Used with the mask constants to clear one flag bit and keep the rest.
     */
    int bitAnd(int a, int b) {
        return a & b;
    }

    /**
     * Used with the flag constants to set one bit without touching the others.
     */
    int bitOr(int a, int b) {
        return a | b;
    }

    /**
     * Clears running and waits for the thread, then drops it so startRendering can create a new
     * one.
     */
    public void stopRendering() {
        try {
            if (drawThread == null) {
                return;
            }

            running = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRendering() {
        try {
            // running is set before the thread is created so its loop runs; the thread starts here
            // only when the surface is already valid, and otherwise surfaceCreated starts it.
            running = true;
            if (drawThread == null) {
                drawThread = new DrawThread(surfaceHolder);
                if (surfaceHolder.getSurface().isValid()) {
                    drawThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One position on the table: cardList holds the cards stacked there, card records the stack's
     * main card after a collect, and lying makes cards placed there turn sideways.
     */
    class CardSlot {
        public boolean lying;
        SpriteContainer card;
        TarotUtils.Vec2 position;
        TarotUtils.ArgBundle<SpriteContainer> cardList;

        public CardSlot(float x, float y) throws Exception {
            position = new TarotUtils.Vec2();
            position.posX = x;
            position.posY = y;

            cardList = new TarotUtils.ArgBundle<>();
        }

        public void release() {
            try {
                if (cardList != null) {
                    cardList.clear();
                    cardList = null;
                }

                card = null;
                position = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draw loop over drawQueue. Its own paused flag makes it wait on itself after each frame;
     * clearing running ends the loop at its next check.
     */
    class DrawThread extends Thread {
        boolean paused = false;

        // Stores the holder on the enclosing view, which the thread then draws through.
        public DrawThread(SurfaceHolder holder) {
            surfaceHolder = holder;
        }

        @Override
        public void run() {
            Canvas canvas = null;
            while (running) {
                try {
                    // lockCanvas can return null while the surface is not ready; drawCards then
                    // returns at once and nothing is posted.
                    canvas = surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        // running is checked again under the lock, so a stop requested during
                        // lockCanvas ends the thread without drawing, and the finally block still
                        // posts the canvas.
                        if (running) {
                            if (!paused) {
                                drawCards(canvas);
                            }
                        } else {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                synchronized (this) {
                    if (paused) {
                        try {
                            wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public void drawCards(Canvas canvas) {
            if (canvas == null) return;

            try {
                if (drawQueue != null) {
                    SpriteContainer card;
                    // Rewound each frame so the whole queue is painted from the first sprite.
                    drawCursor.index = 0;
                    while ((card = drawQueue.next(drawCursor)) != null) {
                        // Sprites whose bitmap was recycled are removed during the pass instead of
                        // being drawn.
                        if (card.isBitmapRecycled()) {
                            drawQueue.remove(card);
                        } else if (card.isMoving) {
                            card.updateDirection();
                            card.updateMove();
                            card.drawBitmap(canvas);
                        } else {
                            card.drawBitmapAndText(canvas);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Wraps an ImageView so a click invokes clickHandler. The handler is read at click time, so it
     * can be assigned after construction, as every caller here does.
     */
    class ClickableImage {
        public ImageView view;
        public TarotUtils.ActionHolder clickHandler;

        public ClickableImage(ImageView imageView) throws Exception {
            view = imageView;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (clickHandler != null) {
                            clickHandler.invoke();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void release() {
            try {
                if (clickHandler != null) {
                    clickHandler.release();
                    clickHandler = null;
                }
                view = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checkbox whose change listener puts the new state into argument 0 of changeHandler and
     * invokes it. setChecked posts to the UI thread, so it can be called from other threads.
     */
    class CheckBoxItem {
        public CheckBox checkBox;
        public TarotUtils.ActionHolder changeHandler;

        public CheckBoxItem(String label, boolean addListener) {
            try {
                checkBox = viewFactory.createCheckBox(label);

                if (addListener) {
                    changeHandler = new TarotUtils.ActionHolder();
                    changeHandler.args = new TarotUtils.ArgBundle<>();

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (changeHandler != null) {
                                    if (changeHandler.args == null) {
                                        changeHandler.args = new TarotUtils.ArgBundle<>();
                                    }

                                    if (changeHandler.args != null) {
                                        changeHandler.args.put(0, isChecked);
                                    }

                                    changeHandler.invoke();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setLabel(String text) {
            try {
                if (checkBox != null && text != null) {
                    checkBox.setText(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getLabel() throws Exception {
            if (checkBox != null) {
                CharSequence text = checkBox.getText();
                if (text != null) {
                    return text.toString();
                }
            }

            return null;
        }

        public boolean isChecked() throws Exception {
            if (checkBox != null) {
                return checkBox.isChecked();
            }
            return false;
        }

        public void setChecked(final boolean checked) {
            try {
                if (checkBox != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                checkBox.setChecked(checked);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            try {
                checkBox = null;

                if (changeHandler != null) {
                    changeHandler.release();
                    changeHandler = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Either a deck, built by the (card, fromLeft) constructor, whose cards array holds the dealt
     * sprites and whose slots stay null, or a spread, built with a count, whose cards and slots
     * arrays start empty. capacity is the number of occupied slots at which isFull reports full.
     */
    class CardPile {
        public boolean isSpread;
        public TarotUtils.ActionHolder tweenEffect;
        private SpriteContainer[] cards;
        private CardSlot[] slots;
        public int capacity;

        /**
         * Plays the shuffle sound and deals: fromLeft true gives the 22 major cards, false the
         * full deck.
         */
        public CardPile(SpriteContainer card, boolean fromLeft) {
            try {
                if (shuffleSound != null) {
                    shuffleSound.play(false);
                }
                if (fromLeft) {
                    cards = dealMajorCards(card, this);
                } else {
                    cards = dealCards(card, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public CardPile(int cardCount, int maxSlots) {
            try {
                // cards and slots are sized by cardCount, while capacity comes from maxSlots, so a
                // grid can hold more slot objects than isFull lets be filled.
                if (cardCount > 0) {
                    cards = new SpriteContainer[cardCount];
                    slots = new CardSlot[cardCount];
                }
                capacity = maxSlots;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public CardPile(int capacity) {
            try {
                // Built-in layouts use this form: one slot per position, and capacity equal to the
                // slot count.
                if (capacity > 0) {
                    cards = new SpriteContainer[capacity];
                    slots = new CardSlot[capacity];
                }
                this.capacity = capacity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            try {
                // Destroys every card sprite and releases every slot; the arrays become null, so
                // later calls find no cards.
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

        public int indexOfCard(SpriteContainer card) {
            try {
                if (card != null
                        && cards != null) {
                    // Identity search; -1 when the card is absent or when card or cards is null.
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

        public boolean moveToSlot(SpriteContainer card, int slotIdx) {
            try {
                // The card is taken out of the slot at its own position in cards, added to slotIdx
                // and moved there over 1000 ms; false when the card is not in this pile or the
                // pile has no slots.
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

        public boolean addCard(SpriteContainer card) {
            try {
                if (card != null && cards != null) {
                    for (int i = 0; i < cards.length; i++) {
                        // The card goes into the first null entry; false when every entry is taken
                        // or the pile has no array.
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

        public boolean isFull() {
            try {
                if (slots != null) {
                    int count = 0;
                    // Counts slots holding at least one card and returns true as soon as the count
                    // reaches capacity; for capacity 5, the fifth occupied slot makes it true.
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
         * Moves a card from this deck into pile. When pile is full the card is lowered and a
         * message shown; otherwise it joins pile.cards, leaves this deck, goes into the first
         * empty slot and is animated there over 700 ms. Returns true once pile accepted the card,
         * even if no empty slot was found.
         */
        public boolean placeCard(SpriteContainer card, CardPile pile) {
            if (card != null && pile != null) {
                try {
                    if (pile.isFull()) {
                        lowerCard(card);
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
                                                pile.slots[n].cardList.add(card);
                                                card.slot = pile.slots[n];
                                                // The follow-up task runs when the move ends and
                                                // completes the placement, and it replaces any task
                                                // left from an earlier move.
                                                if (card.moveTween == null) {
                                                    card.moveTween = new TableEditorPanel.MoveTween();
                                                }
                                                if (card.moveTween.nextTask != null) {
                                                    card.moveTween.nextTask.release();
                                                }
                                                // Key 1 carries the target pile and key 2 the slot's
                                                // lying flag, both read back by the listener.
                                                card.moveTween.nextTask = new TarotUtils.ActionHolder();
                                                card.moveTween.nextTask.args = new TarotUtils.ArgBundle<>();
                                                card.moveTween.nextTask.args.put(1, pile);
                                                card.moveTween.nextTask.args.put(2,pile.slots[n].lying);
                                                card.moveTween.nextTask.listener = new TarotUtils.ActionListener() {
                                                    @Override
                                                    public void onTouchEvent(TarotUtils.ArgBundle<Object> bundle) {
                                                        try {
                                                            SpriteContainer current = (SpriteContainer) getArg(bundle, 0);
                                                            CardPile ownerPile = (CardPile) getArg(bundle, 1);
                                                            boolean lying = (Boolean) getArg(bundle, 2);
                                                            if (ownerPile != null) {
                                                                // On a spread the card's index drops by one
                                                                // and its layer rises by one. It is turned sideways only
                                                                // when the slot lies on its side.
                                                                if (ownerPile.isSpread) {
                                                                    current.index--;
                                                                    current.layer++;
                                                                    if (lying){
                                                                        turnCardSideways(current);
                                                                    }
                                                                }
                                                                if (ownerPile.tweenEffect != null) {
                                                                    if (ownerPile.tweenEffect.args == null) {
                                                                        ownerPile.tweenEffect.args = new TarotUtils.ArgBundle<>();
                                                                    }
                                                                    ownerPile.tweenEffect.args.put(0, current);
                                                                    ownerPile.tweenEffect.invoke();
                                                                }
                                                            }
                                                            // The card's index and layer may have changed, so
                                                            // both lists are re-sorted.
                                                            sortDrawQueue();
                                                            sortSpriteLayers();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                if(throwCardSound != null){
                                                    throwCardSound.play(false);
                                                }
                                                card.moveTo(pile.slots[n].position.posX,
                                                        pile.slots[n].position.posY,
                                                        700L,
                                                        true);
                                                // Marks the table as having cards, which blocks the
                                                // set spread menu until the next loadTable.
                                                cardPlaced = true;
                                                if (pile.isSpread) {
                                                    // flagPlaced is set right away at placement, while the
                                                    // index and layer changes wait for the follow-up
                                                    // task.
                                                    card.flags = bitOr(card.flags, flagPlaced);
                                                }
                                                break;
                                            }
                                        }
                                    }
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
         * Shifts every card after the first by a growing offset: xOffset for the second, twice
         * that for the third and so on, to the left when leftAligned and to the right otherwise.
         */
        public void spreadCardsFrom(TarotUtils.ArgBundle<SpriteContainer> deck, boolean leftAligned, int xOffset) {
            if (deck != null) {
                try {
                    TarotUtils.CardList list = new TarotUtils.CardList();
                    int offset = 0;
                    SpriteContainer tmp;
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

        public void spreadCards(boolean leftAligned) {
            try {
                if (cards != null) {
                    int offset = 0;
                    // The same fan-out over this pile's cards array, stepping by 1% of the view
                    // width; null entries are skipped without taking an offset.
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
         * Undoes raiseCard's lift by the same height and clears flagPicked. The flag check keeps
         * repeated calls from moving the card twice.
         */
        void lowerCard(SpriteContainer card) {
            // The flag check makes a second call a no-op; placeCard uses this to return a picked
            // card to the deck when the spread is full.
            try {
                if (card != null) {
                    if(TarotUtils.hasFlag(card.flags, flagPicked)){
                        card.translate(0, percentOf(viewHeight, 5));
                        card.flags = bitAnd(card.flags, maskNotPicked);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Leaves at most one card raised. The target rises by percentOf(viewHeight, 5) unless
         * flagPicked already marks it raised, and any other raised card is lowered. A card not in this
         * pile raises nothing but still lowers the others.
         */
        public void raiseCard(SpriteContainer card) {
            try {
                if (card != null && cards != null) {
                    // Leaves at most one card raised: the target rises by 5% of the view height,
                    // 96 px on a 1920-high view, and every other raised card drops back by the
                    // same amount.
                    int yOffset = percentOf(viewHeight, 5);
                    for (int i = 0; i < cards.length; i++) {
                        if (cards[i] != null) {
                            if (cards[i] == card) {
                                if(!TarotUtils.hasFlag(card.flags, flagPicked)){
                                    card.translate(0, -yOffset);
                                    card.flags = bitOr(card.flags, flagPicked);
                                    if(pickCardSound != null){
                                        pickCardSound.play(false);
                                    }
                                }
                            }else{
                                if(TarotUtils.hasFlag(cards[i].flags, flagPicked)) {
                                    cards[i].translate(0, yOffset);
                                    cards[i].flags = bitAnd(cards[i].flags, maskNotPicked);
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


    /**
     * Creates plain widgets bound to the activity; blank text leaves the widget's text unset.
     * createEditText uses its text as a hint, and the extra flag of createTextView only makes the
     * text selectable.
     */
    class WidgetFactory{
        public TextView createTextView(String title) throws Exception{
            TextView tView = new TextView(context);
            if(TarotUtils.hasText(title)){
                tView.setText(title);
            }
            return tView;
        }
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
            // The bitmap is set as given, with no scaling; callers load it at the size they want
            // shown.
            imageView.setImageBitmap(image);
            return imageView;
        }
    }

}
