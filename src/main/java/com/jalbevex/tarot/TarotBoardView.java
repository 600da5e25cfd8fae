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

public class TarotBoardView extends SurfaceView
        implements SurfaceHolder.Callback   {

    // 카드별 정수 값 묶음
    class CardMarks {
        public int openedCardValue;
        public int heldCardValue;
    }

    public boolean running = true;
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
    TouchArea mainTouchArea;
    TouchArea subTouchArea;
    CardMarks cardMarks;
    int selectedIndex;
    public SpriteUtil.SpriteContainer pickedCard;
    public SpriteUtil.SpriteContainer openedCard;
    public SpriteUtil.SpriteContainer targetCard;
    public SpriteUtil.SpriteContainer heldCard;
    public boolean english;
    public boolean touchLocked;
    public boolean isShuffling;
    public boolean isSpreading;
    public boolean isReady;
    public boolean isDealing;
    public boolean moving;
    public boolean allowUpsideDown;
    int spreadIndex;
    String spreadName;
    String title;
    CardReading reading;
    TarotUtils.Chance chance;
    int[] cardOrder;

    // 카드 개수와 카드 상태 비트 값
    private final int cardCount;
    private final int flagFaceUp;
    private final int flagPicked;
    /**
     * maskNotPicked is -3, the two's complement of flagPicked (2). ANDing with it clears only bit
     * 2 and keeps every other state bit.
     */
    private final int maskNotPicked;
    private final int flagMoved;
    private final int flagRotated;
    private final int flagHidden;
    /**
     * maskNotHidden is -17, the complement of flagHidden (16). loadCardBitmap uses it to clear
     * only that bit.
     */
    private final int maskNotHidden;

    private SurfaceHolder holder;
    AppContext host;
    int viewWidth;                            // 화면의 너비
    int viewHeight;                           // 화면의 높이
    MainActivity context;

    TarotUtils.CardList frontCursor;
    TarotUtils.CardList backCursor;

    // 화면에 그려지는 스프라이트 목록과 레이어
    TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> sprites;
    TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> spriteLayers;

    ViewFactory viewFactory;
    TarotUtils.BitmapCache imageLoader;

    // 카드 사이즈와 테이블 사이즈
    int cardWidth;
    int cardHeight;
    int tableWidth;
    int tableHeight;
    public SpriteUtil.SpriteContainer backgroundCard;

    SoundEffect pileAnimator;
    SoundEffect bottomAnimation;
    SoundEffect leftAnimation;
    SoundEffect discardAnimator;

    public TarotBoardView(final Context context, MainActivity mainActivity) throws Exception
    {
        super(context);
        cardCount = 78;
        flagFaceUp = 1;
        flagPicked = 2;
        maskNotPicked = -3;
        flagMoved = 4;
        flagRotated = 8;
        flagHidden = 16;
        maskNotHidden = -17;
        // Any exception here goes to handleError and is not rethrown, so fields after the failing
        // step stay unset.
        try
        {
            // surface 가 생성됨을 확인할 수 있도록 호출된 콜백을 받는다.
            holder = getHolder();    // SurfaceHolder 객체
            holder.addCallback(this);
            host = AppContext.getInstance();
            host.resources = context.getResources();

            // 화면의 너비와 높이 얻기
            Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point size = new Point();
            dis.getSize(size);
            viewWidth = size.x;
            host.viewWidth = size.x;
            viewHeight = size.y;
            host.viewHeight = size.y;
            host.ready = true;
            this.context = mainActivity;

            frontCursor = new TarotUtils.CardList();
            backCursor = new TarotUtils.CardList();
            sprites = new TarotUtils.ArgBundle<>();
            spriteLayers = new TarotUtils.ArgBundle<>();

            viewFactory = new ViewFactory();
            imageLoader = new TarotUtils.BitmapCache();

            pileAnimator = new SoundEffect();
            pileAnimator.load(R.raw.shuffle, false, false);

            bottomAnimation = new SoundEffect();
            bottomAnimation.load(R.raw.throw_card, false, false);

            leftAnimation = new SoundEffect();
            leftAnimation.load(R.raw.open_card, false, false);

            discardAnimator = new SoundEffect();
            discardAnimator.load(R.raw.pick_card, false, false);

            // 카드 사이즈 : 화면 비율로 계산
            cardWidth = percentOf(viewWidth, 20);
            cardHeight = percentOf(viewHeight, 15);
            // 테이블 사이즈 : 너비와 높이
            tableWidth = viewWidth;
            tableHeight = percentOf(viewHeight, 85);
            // This must run before the title text below, which picks its language from english.
            loadLanguage();
            backgroundCard = new SpriteUtil.SpriteContainer(R.drawable.bg, viewWidth, viewHeight);
            backgroundCard.setLayerLists(sprites, spriteLayers);
            backgroundCard.layer = 10;

            backgroundCard.initPaint(4.0F, Color.WHITE);
            if(english) backgroundCard.textLines = new TarotUtils.TextLabel(("Tarot Cards"));
            else backgroundCard.textLines = new TarotUtils.TextLabel(("타로 카드"));
            backgroundCard.textLines.setLine(1, ("ver1.11"));
            backgroundCard.textX = percentOf(viewWidth, 54);
            backgroundCard.textY = percentOf(viewHeight, 13);
            sprites.add(backgroundCard);
        }
        catch(Exception ex) { handleError(ex); }
    }

    // 저장된 언어 설정값 가져오기 : 2 이면 영어
    void loadLanguage() {
        try {
            // English stays off unless lang.dat exists and reads exactly 2. A missing file or a
            // read error leaves Korean.
            english = false;
            if(TarotUtils.fileExists(host.dataDir + "lang.dat")) {
                int lang = TarotUtils.readInt(host.dataDir + "lang.dat", 0);
                if(lang == 2) { english = true; }
            }
            // context is assigned in the constructor before this call, so the activity's flag is
            // updated as well.
            if(context != null) context.useEnglish = english;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 예외 처리 함수
    void handleError(Exception ex) {
        if(ex != null) {
            try {
                String s = ex.getMessage();
                // An exception without a message falls back to showError(9999). A null exception
                // is ignored.
                if(s != null) host.showMessage(s);
                else host.showError(9999);
                ex.printStackTrace();
            }
            catch (Exception ex2) { ex2.printStackTrace(); }
        }
    }

    // 기존 객체를 해제하고 새로 생성
    DialogHelper resetPile(DialogHelper machine) {
        try {
            // A failure while releasing the old helper is only logged, and a new helper is always
            // returned.
            if(machine != null) machine.release();
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return new DialogHelper(context);
    }

    // 개수 0개인 문자열 리스트 예외처리 함수
    boolean isEmpty(String[] list) {
        try {
            // Both null and zero-length arrays count as empty, and an exception also returns true.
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
    boolean startsWithLetter(String s) {
        boolean yes = false;
        // Returns false for null or empty strings and when the check throws.
        try { if(TarotUtils.isNotEmpty(s)) if(TarotUtils.isLetter(s.charAt(0))) yes = true; }
        catch (Exception ex) { ex.printStackTrace(); }
        return yes;
    }

    // 리소스로 포함된 카드 이미지 ID 배열을 생성하는 메소드
    int[] loadCardImageIds() {
        int max = cardCount;
        int[] ids = null;
        try {
            // Entry i holds drawable c(i+1), so index 0 is c1 and index 77 is c78. The method
            // returns null if allocation fails.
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
    void updateCardSize(SpriteUtil.SpriteContainer front) {
        try {
            if(front == null) return;
            Bitmap bitmap = front.bitmap;
            if(bitmap == null) return;
            front.targetWidth = bitmap.getWidth();
            front.targetHeight = bitmap.getHeight();
            // The position is read before initFrameInfo and set again after it, so the card keeps
            // its place while its frame adopts the new bitmap size.
            int px = front.getX();
            int py = front.getY();
            front.initFrameInfo();
            front.setPosition(px, py);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    // 카드 비트맵 로딩
    void loadCardBitmap(SpriteUtil.SpriteContainer frontCard) {
        try {
            if(frontCard == null) return;
            // Here sortIndex is read as the card's set of state bits.
            int state = frontCard.sortIndex;
            // This runs only while flagHidden is set, and it clears the bit on success, which
            // reverses what mirrorCard does. If scaling returns null, the bit stays set and a
            // later call tries again.
            if(!TarotUtils.hasBit(state, flagHidden)) return;
            Bitmap bitmap;
            if(TarotUtils.hasBit(state, flagFaceUp)) bitmap = imageLoader.getScaled(frontCard.kind, cardWidth, cardHeight);
            else bitmap = imageLoader.getScaled(R.drawable.card_back, cardWidth, cardHeight);
            if(bitmap == null) return;
            frontCard.setBitmapNonNull(bitmap);
            updateCardSize(frontCard);
            frontCard.sortIndex = bitAnd(frontCard.sortIndex, maskNotHidden);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    // 카드 이미지 90도 회전
    void mirrorCard(SpriteUtil.SpriteContainer frontCard) {
        try {
            if(frontCard == null) return;
            int state = frontCard.sortIndex;
            // This turns only a card whose flagHidden is clear and then sets the bit, so repeated
            // calls never stack quarter turns.
            if(TarotUtils.hasBit(state, flagHidden)) return;
            if(frontCard.bitmap == null) return;
            Bitmap flipped = mirrorBitmap(frontCard.bitmap);
            if(flipped == null) return;
            frontCard.setBitmapNonNull(flipped);
            updateCardSize(frontCard);
            frontCard.sortIndex = bitOr(frontCard.sortIndex, flagHidden);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    // 카드 이미지 준비 : 90도 회전, 확률에 따라 180도 회전, 소리
    void prepareCardImage(SpriteUtil.SpriteContainer front) {
        try {
            if(front == null) return;
            int state = front.sortIndex;
            // A card that is already face up is left alone, so loading, the random turn and the
            // sound happen only while flagFaceUp is clear.
            if(TarotUtils.hasBit(state, flagFaceUp)) return;

            int width = cardWidth;
            int height = cardHeight;
            // kind is passed directly as the drawable id of the face image.
            Bitmap bitmap = imageLoader.getScaled(front.kind, width, height);
            if(TarotUtils.hasBit(state, flagHidden)) {
                bitmap = mirrorBitmap(bitmap);
                front.setBitmapNonNull(bitmap);
            }
            if(!allowUpsideDown) {
                // Created once on first use and reused for every later card.
                if(chance == null) chance = new TarotUtils.Chance();
                // The upside-down turn is tried only when allowUpsideDown is false and roll(20)
                // returns true. When flagHidden was set, it turns the bitmap that was already
                // turned 90 degrees. flagRotated is set only if the rotation actually produced a
                // bitmap.
                if(chance.roll(20)) {
                    Bitmap rotated = rotateBitmap(bitmap, 180.0F);   // 회전 : 거꾸로 돌리기
                    if (rotated != null) {
                        front.sortIndex = bitOr(front.sortIndex, flagRotated);
                        bitmap = rotated;
                    }
                }
            }
            // With a null bitmap, flagFaceUp stays clear and no sound plays.
            if(bitmap != null) {
                front.setBitmapNonNull(bitmap);
                front.sortIndex = bitOr(front.sortIndex, flagFaceUp);
                if(leftAnimation != null) {
                    leftAnimation.play(false);
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    // 이미지 90도 회전 : 너비와 높이가 바뀐다
    Bitmap mirrorBitmap(Bitmap loadBitmap) {
        Bitmap result = null;
        try {
            if(loadBitmap == null) return null;
            int width = loadBitmap.getWidth();
            int height = loadBitmap.getHeight();

            // 너비와 높이를 바꾼 빈 Bitmap 객체 생성
            Bitmap blank = TarotUtils.createBlank(height, width);
            if(blank == null) return null;
            int startX = 0;
            int Lx = 0;
            int Ly = 0;
            // Source column i, read right to left, becomes destination row Lx, and source row j
            // becomes the destination column. For a 3x2 image the result is 2x3, and source pixel
            // (2,1) lands at (1,0). This is a 90-degree counterclockwise turn done with one
            // getPixel and one setPixel per pixel.
            for (int i = width - 1; i >= startX; i--) {
                Ly = 0;
                for (int j = 0; j < height; j++) {
                    blank.setPixel(Ly, Lx, loadBitmap.getPixel(i, j));
                    Ly++;
                }
                Lx++;
            }
            result = blank;
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }

    // 이미지 회전
    Bitmap rotateBitmap(Bitmap loadBitmap, float angle) {
        Bitmap result = null;
        try {
            if(loadBitmap == null) return null;
            int width = loadBitmap.getWidth();
            int height = loadBitmap.getHeight();

            // 이미지 중심을 기준으로 회전
            Matrix m = new Matrix();
            // The pivot uses integer halves, so an odd width such as 101 pivots at 50.
            m.postRotate(angle, width / 2, height / 2);
            int x, y;
            x = 0;
            y = 0;
            // 이미지 회전 후 생성 :
            result = Bitmap.createBitmap(loadBitmap, x, y, width, height, m, true);
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }


}
