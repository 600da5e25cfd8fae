package com.jalbevex.tarot;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {

    public SpriteUtil.SpriteContainer heldCard;
    public DrawThread drawThread;
    public boolean running = true;
    public SpriteUtil.SpriteContainer backgroundCard;
    private SurfaceHolder surfaceHolder;
    MainActivity context;
    TarotUtils.CardList frontCursor;
    TarotUtils.CardList backCursor;
    TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> drawQueue;
    TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> backCards;
    ViewFactory viewFactory;
    int[] cardResIds;
    DialogHelper cardBack;
    SoundEffect pileAnimator;
    SoundEffect bottomAnimation;
    SoundEffect leftAnimation;
    SoundEffect discardAnimator;
    AnimationLoop animator;
    ImageHolder imageHolder;
    DialogHelper popup;
    DialogHelper overlay;
    DialogHelper adScreen;

    /**
     * Each field is nulled after release, so a second call skips it. One exception stops the
     * remaining releases.
     */
    public void release() {
        try {
            cardResIds = null;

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

            if (discardAnimator != null) {
                discardAnimator.release();
                discardAnimator = null;
            }

            if (leftAnimation != null) {
                leftAnimation.release();
                leftAnimation = null;
            }

            if (pileAnimator != null) {
                pileAnimator.release();
                pileAnimator = null;
            }

            if (bottomAnimation != null) {
                bottomAnimation.release();
                bottomAnimation = null;
            }

            if (animator != null) {
                animator.release();
                animator = null;
            }

            if (cardBack != null) {
                cardBack.release();
                cardBack = null;
            }

            if (backgroundCard != null) {
                backgroundCard.release();
                backgroundCard = null;
            }

            if (drawQueue != null) {
                drawQueue.clear();
                drawQueue = null;
            }

            if (backCards != null) {
                backCards.clear();
                backCards = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Coordinates are truncated to whole pixels before hit testing.
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            // Same lock the draw thread holds while drawing, so touches never change sprites
            // mid-frame. If surfaceHolder is still null this throws, and the outer catch swallows
            // it.
            synchronized (surfaceHolder) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (backCards != null) {
                            // backCursor is shared, so it is rewound before every scan; otherwise
                            // the scan would resume where the last one stopped.
                            backCursor.index = 0;
                            SpriteUtil.SpriteContainer card;
                            while ((card = backCards.next(backCursor)) != null) {
                                // The first card in list order that contains the point wins. After
                                // reorderBackLayers, that is the lowest layer that contains it.
                                if (card.containsPoint(touchX, touchY)) {
                                    if (card.tween != null) {
                                        card.tween.invoke();
                                    }
                                    return true;
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Cleared before the hit test so the card stops following the finger even
                        // when the release lands on nothing.
                        if (heldCard != null) heldCard = null;

                        if (backCards != null) {
                            backCursor.index = 0;
                            SpriteUtil.SpriteContainer card;
                            while ((card = backCards.next(backCursor)) != null) {
                                if (card.containsPoint(touchX, touchY)) {
                                    if (card.action != null) {
                                        card.action.invoke();
                                    }
                                    return true;
                                }
                            }
                        }
                    }

                    // Only a move event repositions the held card; down and up never do.
                    if (heldCard != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                        heldCard.setPosition(touchX, touchY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always consumed. Android only sends the later move and up events of a gesture to a view
        // that consumed the down.
        return true;
    }

    // Rebuilds the draw queue so sprites come out in ascending index order.
    public void reorderFrontLayers() {
        try {
            TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> snapshot = drawQueue.snapshot();

            // A null snapshot leaves the queue untouched, since it is checked before anything is
            // cleared.
            if (snapshot == null) return;

            TarotUtils.CardList cursor;

            int maxLayer = 0;
            cursor = new TarotUtils.CardList();
            SpriteUtil.SpriteContainer sprite;
            // Uses a fresh cursor so the draw thread's frontCursor is not moved.
            while ((sprite = drawQueue.next(cursor)) != null) {
                if (maxLayer < sprite.index) {
                    maxLayer = sprite.index;
                }
            }

            drawQueue.clear();
            // Stable bucket pass, costing (maxLayer + 1) scans of the snapshot. Indices 2,0,2,1
            // come back as 0,1,2,2, and the two 2s keep their relative order. A sprite with a
            // negative index matches no pass and is dropped.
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
    public void reorderBackLayers() {
        try {
            TarotUtils.CardList cursor;

            int maxLayer = 0;
            cursor = new TarotUtils.CardList();

            SpriteUtil.SpriteContainer sprite;
            while ((sprite = backCards.next(cursor)) != null) {
                if (maxLayer < sprite.layer) {
                    maxLayer = sprite.layer;
                }
            }

            // The maximum is taken before the snapshot. If the snapshot is null, backCards keeps
            // its old order.
            TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> list2 = backCards.snapshot();

            if (list2 != null) {
                backCards.clear();
                // Same stable bucket pass as reorderFrontLayers, keyed on layer. Sprites with a
                // negative layer are dropped.
                for (int layer = 0; layer < maxLayer + 1; layer++) {
                    cursor = new TarotUtils.CardList();
                    while ((sprite = list2.next(cursor)) != null) {
                        if (sprite.layer == layer) {
                            backCards.add(sprite);
                        }
                    }
                }

                list2.clear();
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
            // Only starts a thread that startRendering already built. Starting a thread twice
            // throws IllegalThreadStateException, which the catch absorbs.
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
                // Interrupts are ignored and the join is retried. The callback must not return
                // while the thread can still lock the canvas of a surface that is going away.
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

    public int percentOf(int value, int percent) {
        // Multiplies before dividing to keep precision, then truncates. For example,
        // percentOf(250, 30) = 75 and percentOf(7, 50) = 3. value * percent must fit in an int.
        return value * percent / 100;
    }

    int bitAnd(int a, int b) {
        return a & b;
    }

    int bitOr(int a, int b) {
        return a | b;
    }

    public void stopRendering() {
        try {
            if (drawThread == null) {
                return;
            }

            // Must be cleared before the join, or run() never leaves its loop.
            running = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A finished Thread cannot be restarted, so startRendering has to build a new one.
            drawThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRendering() {
        try {
            // Set before the thread exists so the new loop does not exit on its first check.
            running = true;
            if (drawThread == null) {
                drawThread = new DrawThread(surfaceHolder);
                // Without a valid surface, the thread is left unstarted and surfaceCreated starts
                // it later.
                if (surfaceHolder.getSurface().isValid()) {
                    drawThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CardSlot {
        public boolean visible;
        SpriteUtil.SpriteContainer card;
        TarotUtils.Vec2 position;
        TarotUtils.ArgBundle<SpriteUtil.SpriteContainer> cardList;

        public CardSlot(float x, float y) throws Exception {
            position = new TarotUtils.Vec2();
            position.x = x;
            position.y = y;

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

    class DrawThread extends Thread {
        boolean paused = false;

        // Stores the holder on the enclosing view, which the thread then draws through.
        public DrawThread(SurfaceHolder holder) {
            // This replaces the view's holder, which is also the lock onTouchEvent uses.
            surfaceHolder = holder;
        }

        @Override
        public void run() {
            Canvas canvas = null;
            while (running) {
                try {
                    // Locked outside the monitor. It may return null, which drawCards ignores.
                    canvas = surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        if (running) {
                            if (!paused) {
                                drawCards(canvas);
                            }
                        } else {
                            // The finally block still posts the canvas locked in this pass.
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
                    // A paused thread still posts one empty frame, then waits. It resumes only
                    // when something calls notify on this thread object.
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
                    SpriteUtil.SpriteContainer card;
                    frontCursor.index = 0;
                    while ((card = drawQueue.next(frontCursor)) != null) {
                        // Cards with recycled bitmaps are dropped from the queue instead of drawn.
                        if (card.isBitmapRecycled()) {
                            drawQueue.remove(card);
                        } else if (card.isMoving) {
                            // Moving cards advance one step per frame and are drawn without their
                            // text.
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

    class SpreadData {
        int count;
        CardData[] slots;
    }

    class CardData {
        int posX;
        int posY;
        boolean reversed;
    }

    class ClickableImage {
        public ImageView view;
        public TarotUtils.ActionHolder clickHandler;

        public ClickableImage(ImageView imageView) throws Exception {
            view = imageView;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Read at click time, so the handler can be set or replaced after
                        // construction.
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

    class CheckBoxItem {
        public CheckBox checkBox;
        public TarotUtils.ActionHolder changeHandler;

        public CheckBoxItem(String label, boolean addListener) {
            try {
                // If creation throws, checkBox stays null, which every accessor below tolerates.
                checkBox = viewFactory.createCheckBox(label);

                // changeHandler exists only when a listener was requested.
                if (addListener) {
                    changeHandler = new TarotUtils.ActionHolder();
                    changeHandler.arguments = new TarotUtils.ArgBundle<>();

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (changeHandler != null) {
                                    // Recreated if it was cleared, so slot 0 always carries the
                                    // new state when invoke runs.
                                    if (changeHandler.arguments == null) {
                                        changeHandler.arguments = new TarotUtils.ArgBundle<>();
                                    }

                                    if (changeHandler.arguments != null) {
                                        changeHandler.arguments.putBoolean(0, isChecked);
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
                    // Posted to the UI thread so callers on other threads, such as the draw
                    // thread, can use it. The change listener fires there.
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
}
