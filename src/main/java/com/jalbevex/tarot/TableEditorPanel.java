/*
 * Draws, animates and moves bitmap sprites on an Android Canvas, and keeps them in ArgBundle lists
 * that can be destroyed, merged or reordered by layer. BaseSprite holds a bitmap, a FrameInfo with
 * source and destination rectangles, optional text lines with a Paint, and per-tick movement
 * toward a target point. NamedSprite adds a tag, kind, layer and index. SpriteContainer turns
 * sprites into a tree whose children move with the parent and share its draw and update lists, and
 * it uses MoveTween to move over time on Timers before running a queued task. Each constructor
 * ends in resetState, which builds the FrameInfo that positioning and drawing rely on, and every
 * list walk passes a new CardList cursor to next() until it returns null.
 */
package com.jalbevex.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalbevex.tarot.TarotBoardView.CardSlot;
import com.jalbevex.tarot.TarotUtils.ActionHolder;
import com.jalbevex.tarot.TarotUtils.ActionListener;
import com.jalbevex.tarot.TarotUtils.ArgBundle;
import com.jalbevex.tarot.TarotUtils.BitmapCache;
import com.jalbevex.tarot.TarotUtils.CardList;
import com.jalbevex.tarot.TarotUtils.FrameInfo;
import com.jalbevex.tarot.TarotUtils.IntPoint;
import com.jalbevex.tarot.TarotUtils.MyReturnException;
import com.jalbevex.tarot.TarotUtils.TextLabel;
import com.jalbevex.tarot.TarotUtils.Timer;

/**
 * Sprite classes and list helpers for drawing, animating and moving bitmaps.
 */
public class TableEditorPanel
{

  /**
   * Chooses the decoder in initFromResource: true uses TarotUtils.decodeBitmap, false loads
   * through BitmapCache and then scales with createScaledBitmap. Being static, it affects every
   * sprite built from a resource after it is changed.
   */
  public static boolean useNativeDecoder = true;
  /**
   * Pixels added per axis on each updateMove tick when a sprite's speedMultiplier is 0. Example:
   * direction.x of -1 moves the sprite 40 px left per tick.
   */
  public static int defaultSpeed = 40;

  /**
   * Destroys every sprite in c and then empties c. A null list does nothing, and an exception
   * thrown by one sprite's destroy stops the loop before clear runs.
   */
  public static void destroyAll(ArgBundle<NamedSprite> c)throws Exception
  {
      if(c!=null)
      {
          // A new CardList is the cursor for next(), so the walk starts at the first item; next()
          // returning null ends the loop.
          CardList holder=new CardList();
          NamedSprite s;
          while((s=c.next(holder))!=null)
          {
              s.destroy();
          }
          // Clearing happens only after every sprite has been destroyed, so the loop walks an
          // unchanged list.
          c.clear();
          }
    }
	
	
    /**
     * Adds each item of c2 to c through add, in the order c2 yields them. c2 is not cleared, so
     * the same sprite objects then sit in both lists. If either list is null, nothing happens.
     */
    public static void appendAllSprites(ArgBundle<NamedSprite> c,ArgBundle<NamedSprite> c2)throws Exception
        {
            if(c==null || c2==null) return;
        CardList holder=new CardList();
        NamedSprite s;
        while((s=c2.next(holder)) != null)
            {
                 c.add(s);
            }
        }
    

        /**
         * Reorders containers so their layer values rise from start to end. The first pass only
         * finds the layer range, and the refill pass below does the reordering. Any exception is
         * printed and not rethrown.
         */
        public static void sortByLayer(ArgBundle<SpriteContainer> containers)throws Exception 
        {
            if(containers==null) return;

            try {
                CardList holder = new CardList();
                SpriteContainer s;
                // Both bounds start at 0, so an empty list leaves the range at 0..0 and the refill
                // below runs a single empty pass.
                int maxLayer = 0;
                int minLayer = 0;
                int i = 0;

                while ((s = containers.next(holder)) != null) {
                    //recording the maximum and minimum layer
                    if (maxLayer < s.layer) {
                        maxLayer = s.layer;
                    }
                    if (minLayer > s.layer) {
                        minLayer = s.layer;
                    }
                }

                // The copy is taken before close, so it still holds every container while the
                // original is refilled layer by layer. The result runs from minLayer (0, or the
                // lowest negative layer) up to maxLayer, and items on one layer keep their
                // previous order. Cost is one pass over all items per layer.
                ArgBundle<SpriteContainer> c2 = containers.snapshot();
                if (c2 != null) {
                    containers.clear();
                    // Each value of i walks the whole copy. Example: layers -1, 0 and 2 give four
                    // passes (-1, 0, 1, 2); the pass for 1 adds nothing, and items on layer 2 go
                    // in last.
                    for (i = minLayer; i < maxLayer + 1; i++) {
                        // A new cursor for each layer restarts the walk of c2 from its first item.
                        // Reusing the old holder would leave it at the end after the first pass.
                        holder = new CardList();
                        while ((s = c2.next(holder)) != null) {
                            if (s.layer == i) {
                                containers.add(s);
                            }
                        }
                    }
                    // Only the copy is emptied. The refilled containers list keeps the items.
                    c2.clear();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does for SpriteContainer lists what appendAllSprites does for NamedSprite lists: every
         * item of c2 is added to c, and c2 keeps its own items.
         */
        public static void appendAllNodes(ArgBundle<SpriteContainer> c,ArgBundle<SpriteContainer> c2)throws Exception
        {
            if(c==null || c2==null) return;
            CardList holder=new CardList();
            SpriteContainer s;
            while((s=c2.next(holder)) != null)
            {
                c.add(s);
            }
        }

        /**
         * Destroys each container and then empties the list. SpriteContainer.destroy also destroys
         * its children and removes them from the shared draw and update lists, so whole subtrees
         * go.
         */
        public static void destroyAllNodes(ArgBundle<SpriteContainer> c)throws Exception
        {
            if(c!=null)
            {
                CardList holder=new CardList();
                SpriteContainer s;
                while((s=c.next(holder))!=null)
                {
                    s.destroy();
                }
                c.clear();
            }
        }

        /**
         * Holds one bitmap, a FrameInfo that gives the source rectangle and on-screen bounds,
         * optional text drawn beside the bitmap, a frame counter, and a point-to-point move driven
         * by updateMove. Frame and move updates share lastFrameTime, so each does at most one step
         * per distinct millisecond, and when both run in the same millisecond only the first acts.
         */
        public static class BaseSprite implements Cloneable {

        //sprite speed
        public int speedMultiplier;

        //tags
        //view
        public boolean hidden;
        //destroy
        public boolean destroyed;
        //for frame flag
        public boolean isPlaying;

        //帧总数
        protected int frameCount;
        /**
         * Set only by the constructor that takes a scale flag. When both are above 0,
         * initFrameInfo passes them to FrameInfo together with the bitmap; otherwise FrameInfo is
         * built from the bitmap alone.
         */
        public int targetWidth, targetHeight;

        //curent frame
        private int currentFrame;

        //frame loop count
        private int loopsRemaining;

        //text x,y offset
        public int textX, textY, textOffset;
        //bitmap frames
        protected Bitmap bitmap;
        protected Paint paint;
        /**
         * textLines holds the lines drawTime paints at textX, textY; createText replaces it and
         * destroy releases it.
         */
        TextLabel textLines;
        /**
         * Supplies the source rectangle and the destination bounds used by drawBitmap,
         * setPosition, getX, getY and containsPoint. resetState rebuilds it.
         */
        FrameInfo frameInfo;
        /**
         * Created anew by startAnimation(int) and fired by updateFrame when the loop count runs
         * out.
         */
        DialogOptions frameTimer;


        //for animation
        //for play completion
        public boolean isMoving;
        //for loop interval
        private long lastFrameTime;

        /**
         * Loads the resource through initFromResource with a decode factor of 64.
         */
        public BaseSprite(int resID, int x, int y, int frameCount,int topLeft, MyReturnException br)throws Exception
        {
            initFromResource(resID, x, y, frameCount, topLeft, br,64);
        }

        public BaseSprite(Bitmap bitmap, int width,int height,int frameCount)throws Exception
        {
            initFromBitmap(bitmap, width, height, frameCount);
        }

        public BaseSprite(Bitmap bitmap, int width,int height)throws Exception
        {
            initFromBitmap(bitmap, width, height);
        }
        /**
         * Keeps the given bitmap without scaling and takes frameCount as passed. targetWidth and
         * targetHeight stay 0, so FrameInfo is built from the bitmap alone.
         */
        public BaseSprite(Bitmap bitmap, int frameCount)throws Exception
        {
            this.bitmap=bitmap;
            this.frameCount=frameCount;
            resetState();
        }
        /**
         * Here x and y are a size, not a position. Both are stored as targetWidth and targetHeight
         * for initFrameInfo. With the flag set, the bitmap is replaced by a scaled copy of that
         * size; otherwise it is kept as given. A null bitmap leaves this.bitmap null.
         */
        public BaseSprite(Bitmap bitmap, int x, int y, int frameCount, boolean scaleSourceBitmap)throws Exception
        {
            targetWidth=x;
            targetHeight=y;
            if(bitmap != null)//src check
            {
                if(scaleSourceBitmap)
                {
                   this.bitmap=Bitmap.createScaledBitmap(bitmap,x, y,false);
                }
                else
                {
                    this.bitmap=bitmap;
                }
            }
            this.frameCount=frameCount;
            resetState();
        }

        public BaseSprite(int resID, int x, int y, int frameCount,int topLeft, MyReturnException br,int decodeFactor)throws Exception
            {
                initFromResource(resID, x, y, frameCount, topLeft, br,decodeFactor);
            }
                    /**
                     * Always one frame. A non-null source is replaced by a scaled copy of width by
                     * height; a null source leaves bitmap null, and resetState still runs.
                     */
                    private void initFromBitmap(Bitmap s,int width,int height)throws Exception
            {
                this.frameCount=1;
                if(s!=null)
                {
                    this.bitmap=Bitmap.createScaledBitmap(s, width, height,false);
                }
                resetState();
            }
            
            /**
             * Like the one-frame form, but keeps the given frameCount, so FrameInfo is told the
             * scaled bitmap holds that many frames.
             */
            private void initFromBitmap(Bitmap s,int width,int height,int frameCount)throws Exception
            {
                this.frameCount=frameCount;
                if(s!=null)
                {
                    this.bitmap=Bitmap.createScaledBitmap(s, width, height,false);
                }
                resetState();
            }
                    /**
                     * Decodes resID into this.bitmap by the path useNativeDecoder selects and
                     * reports the outcome through br, which may be null. An OutOfMemoryError is
                     * printed and stored in br.error, not thrown. A resID of 0 skips decoding, so
                     * bitmap stays null and br.loaded stays false.
                     */
                    private void initFromResource(int resID, int width, int height, int frameCount,int topLeft, MyReturnException br,int decodeFactor)throws Exception
            {

                Bitmap bitmap2;
                
                // loaded is cleared first, so a holder reused from an earlier successful load
                // cannot still read true after this one fails.
                if (br != null) {//exception check
                    br.loaded = false;
                }
                this.frameCount=frameCount;

                if(useNativeDecoder)
                {
                    if(resID!=0)
                    {
                        try
                        {
                            this.bitmap= TarotUtils.decodeBitmap(resID,width,height, topLeft,decodeFactor);
                        }catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                            if (br != null) {
                                br.error=e1;
                            }
                        }
                    }
                }
                else
                {
                    if (resID != 0) {

                        try {
                            // On this path a NullPointerException raised while loading or scaling
                            // is printed and swallowed, and bitmap keeps the value it had before.
                            bitmap2=new BitmapCache().load(AppContext.getInstance().resources, resID);//load bitmap
                            //scale bitmap
                            this.bitmap = Bitmap.createScaledBitmap(bitmap2, width, height, false);

                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                            if (br != null) {
                                br.error=e1;
                            }
                        } catch (NullPointerException e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // loaded turns true only when a bitmap is now held, whichever path ran. An
                // OutOfMemoryError therefore leaves loaded false with error set.
                if (br != null) {
                if (this.bitmap != null) {//exception check
                    br.loaded = true;
                }
                }
                // Runs even when decoding failed, so frameInfo is rebuilt from whatever bitmap is
                // held at this point, which may be null.
                resetState();
            }
            
            
            public int getFrameCount()
            {
                return this.frameCount;
            }
            
            /**
             * Stops play, hides the sprite, and releases or nulls its frame data, text, move
             * points and frameTimer, then sets destroyed last. The bitmap reference is dropped
             * without calling recycle, so a Bitmap shared with other sprites stays usable by them.
             */
            public void destroy()throws Exception
            {
                isPlaying=false;
                hidden=true;
                if(bitmap!=null)
                {
                    bitmap=null;
                }
                if(frameInfo!=null)
                {
                    frameInfo.destroy();
                    frameInfo=null;
                }
                if(textLines!=null)
                {
                    textLines.release();
                    textLines=null;
                }
                target=null;
                direction=null;
                position=null;
                if(frameTimer!=null)
                {
                    frameTimer.destroy();
                    frameTimer=null;
                }
                
                destroyed=true;
            }

        /**
         * Returns the sprite to frame 0, shown and not playing, with new zeroed IntPoints for
         * position, target and direction, cleared reach flags and moveEndTime, and a rebuilt
         * FrameInfo. isMoving, loopsRemaining, speedMultiplier and the text fields are left as
         * they were.
         */
        public  void resetState() throws Exception
        {
            lastFrameTime = 0;
            currentFrame = 0;
            hidden=false;
            isPlaying=false;
            position=new IntPoint();
            target = new IntPoint();
            direction = new IntPoint();
            reachedY = false;
            reachedX = false;
            moveEndTime = 0;
            initFrameInfo();
            
        }

            /**
             * Builds FrameInfo with the target size when one was set, otherwise from the bitmap
             * alone. Both frameTotal and frameSpan are then set to frameCount.
             */
            public void initFrameInfo()throws Exception
            {
                if(targetWidth > 0 && targetHeight > 0)
                {
                    frameInfo = new FrameInfo(this.bitmap, targetWidth, targetHeight);
                }
                else
                {
                    frameInfo=new FrameInfo(bitmap);
                }
                
                if(frameInfo!=null) frameInfo.frameTotal=frameInfo.frameSpan=this.frameCount;
            }

            /**
             * Keeps FrameInfo's two frame totals equal to the new count. currentFrame is not
             * reset, so an index from the old count is shown once more before updateFrame wraps it
             * to 0.
             */
            public void setFrameCount(int count)throws Exception
            {
                this.frameCount=count;
                if(frameInfo!=null)
                {
                    frameInfo.frameSpan=this.frameCount;
                    frameInfo.frameTotal=this.frameCount;
                    
                }
                
            }

            /**
             * Moves the frame bounds and returns FrameInfo's result, or false when there is no
             * FrameInfo. Text is anchored to the right of the frame: textX = bounds.left +
             * frameInfo.getWidth() + textOffset, and textY = bounds.top. Example: left 100, width
             * 50 and textOffset 8 give textX 158.
             */
            public boolean setPosition(int x,int y)throws Exception
            {
                if(frameInfo==null) return false;
                boolean result=false;
                try{
                    result=frameInfo.setPosition(x,y);
                    textX=frameInfo.bounds.left+frameInfo.getWidth();
                    if(textOffset!=0) textX+=textOffset;
                    textY=frameInfo.bounds.top;
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                }

                return result;
            }
            
            /**
             * Point form of setPosition with the same text anchoring. It returns nothing and
             * leaves the text fields unchanged when FrameInfo has no bounds after the move.
             */
            public void setPosition(IntPoint p)throws Exception
            {
                if(frameInfo==null) return;
                frameInfo.setPosition(p);
                if(frameInfo.bounds==null) return;
                try{
                textX=frameInfo.bounds.left+frameInfo.getWidth();
                if(textOffset!=0) textX+=textOffset;
                textY=frameInfo.bounds.top;}catch(NullPointerException e)
                    {
                        e.printStackTrace();
                    }
            }
            
            /**
             * Reports the left edge of the bounds, or 0 when FrameInfo or its bounds are missing,
             * so a 0 may also mean that there is no frame.
             */
            public int getX()throws Exception
            {
                return frameInfo!=null && frameInfo.bounds!=null?frameInfo.bounds.left:0;
            }
            
            public int getY()throws Exception
            {
                return frameInfo!=null && frameInfo.bounds!=null?frameInfo.bounds.top:0;
            }

            /**
             * Object.clone makes a shallow copy, and only FrameInfo is cloned again, so moving the
             * copy does not move the original. Bitmap, paint, textLines, the position, target and
             * direction points, and frameTimer stay shared with the original. A failure is printed
             * and null is returned.
             */
            @Override
            public Object clone() {
                Object copy=null;

                try {
                    copy = super.clone();
                    BaseSprite o = (BaseSprite)copy;
                    if(o.frameInfo!=null)
                    {
                        o.frameInfo=(FrameInfo)o.frameInfo.clone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    
                        return copy;
            }


            /**
             * Applies currentFrame to FrameInfo, then advances it, at most once per millisecond.
             * Sheets with more than one column use setFrameIndex; single-column ones use
             * setFrameCycle. Each wrap to 0 uses up one loop when a limit is set. Example:
             * startAnimation(2) with 3 frames shows 0,1,2 (one loop left), then 0,1,2 again, and
             * then the sprite is disposed. A loopsRemaining of 0 loops forever.
             */
            public void updateFrame()throws Exception
            {
                long frameTime=System.currentTimeMillis();
                // A call in the same millisecond as the last frame or move step does nothing. This
                // is why drawIfPlaying followed by drawBitmap advances only one frame.
                if(frameTime > lastFrameTime) {
                    lastFrameTime = frameTime;//cache current time
                    if (frameInfo != null) {
                        if (frameInfo.columns>1) {
                            frameInfo.setFrameIndex(this.currentFrame);
                        } else {
                            frameInfo.setFrameCycle(frameCount, currentFrame);
                        }
                    }
                    currentFrame++;
                    if (currentFrame >= frameCount) {// reached the last frame
                        //loop once
                        currentFrame = 0; //reset from the start
                        if (loopsRemaining > 0) {//loop limit check
                            loopsRemaining--;//compute loop remaining
                            if(loopsRemaining==0)//reach the loop limit
                            {
                                // dispose runs before fire, so the sprite is already hidden and
                                // stopped when the completion fires.
                                dispose();//dispose sprite
                                frameTimer.fire();//fire completion event
                            }
                        }
                    }
                }
            }

            /**
             * position is where a move currently stands, target is where it ends, and direction
             * holds one sign per axis (-1, 0 or 1) as set by updateDirection.
             */
            IntPoint position,direction,target;
            /**
             * Holds the listener given to animate, animateWithSelf or animateWithFrameStep.
             */
            ActionHolder tween;
            public boolean reachedX,reachedY;
            /**
             * Time in milliseconds at which the last move reached its target; 0 after resetState.
             */
            public long moveEndTime;
            /**
             * One move step: each axis not yet reached advances by direction times speed, the
             * sprite is placed, and an axis counts as reached once it meets or passes the target
             * in its direction. When both are reached, the sprite snaps to the target and stops.
             * Example: x 0 toward 100 at speed 40 goes 40, 80, 120, then snaps to 100. Set target,
             * call updateDirection, then set isMoving, because direction is only read here.
             */
            public void updateMove()throws Exception
            {
                if(!isMoving) return;
                //compute frame time
                long frameTime=System.currentTimeMillis();
                if(frameTime > lastFrameTime) {
                    lastFrameTime=frameTime;//cache frame time
                    //update sprite position
                    if(!reachedX)
                    {
                        if(speedMultiplier==0)
                        {
                            position.x+=(direction.x * defaultSpeed);
                        }
                        else
                            position.x += (direction.x * speedMultiplier);//add units
                    }
                    if(!reachedY)
                    {
                        if(speedMultiplier==0)
                            position.y+=(direction.y * defaultSpeed);
                        else
                            position.y += (direction.y * speedMultiplier);//add units
                                    }

                    // Overshoot is placed first, for example x 120; once both axes are done, the
                    // snap below replaces it with the target in the same call.
                    setPosition(position.x, position.y);//set position

                    //check x axis

                    if(direction.x==-1)
                        {
                            if(position.x <= target.x)
                            {
                                reachedX=true;
                                }
                        }
                            else
                        {
                            if(direction.x==1)
                            {
                                if(position.x >= target.x)
                                {
                                    reachedX=true;
                                }
                            }
                            else
                            {
                                // A direction of 0 means this axis has nothing to travel, so it
                                // counts as reached on the first tick.
                                reachedX=true;
                                    }
                        }

                    //y axis
                    if(direction.y==-1)
                    {
                        if(position.y <= target.y)
                        {
                            reachedY=true;
                            }
                    }
                        else
                    {
                        if(direction.y==1)
                        {
                            if(position.y >= target.y)
                            {
                                reachedY=true;
                    }
                }
                        else
                        {
                            reachedY=true;
                }
            }
                    //check flags
                    if(reachedX && reachedY)
            {
                        isMoving=false;
                        reachedX=reachedY=false;
                        moveEndTime=frameTime;
                        setPosition(target.x, target.y);//set end position

                    }
                }
                
            }
            /**
             * Sign of target.x minus position.x. Example: position 50 and target 20 give -1, a
             * move to the left.
             */
            public int computeDirectionX()throws Exception
            {
                if(position.x > target.x)
                {
                    return -1;
                }
                else if(position.x < target.x)
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
			}
			
			/**
			 * Same sign rule as computeDirectionX, applied to the y coordinates.
			 */
			public int computeDirectionY()throws Exception
            {
                if(position.y > target.y)
                {
                    return -1;
                }
                else if(position.y < target.y)
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }

            /**
             * Must run after target is set and before isMoving is raised. Otherwise updateMove
             * uses the old direction, and the zero direction left by resetState makes both axes
             * count as reached at once.
             */
            public void updateDirection()throws Exception
            {
                direction.x=computeDirectionX();
                direction.y=computeDirectionY();
            }

            /**
             * Starts frames and shows the sprite without touching loopsRemaining. That value is 0
             * unless startAnimation(int) set it, and 0 means endless looping.
             */
            public void startAnimation()
            {
                isPlaying=true;
                hidden=false;
            }


            /**
             * loops is the number of full passes through the frames before updateFrame disposes
             * the sprite and fires the new frameTimer. A value of 0 or less never counts down, so
             * play goes on forever.
             */
            public void startAnimation(int loops)throws Exception
            {
                frameTimer=new DialogOptions();
                loopsRemaining=loops;
                //start frame
                startAnimation();
            }


            /**
             * Advances and draws only while playing. drawBitmap calls updateFrame again, but in
             * the same millisecond that second call does nothing.
             */
            public void drawIfPlaying(Canvas g)throws Exception
            {
                if(isPlaying)
                {
                    updateFrame();
                    drawBitmap(g);
                }
            }

            /**
             * The text is drawn even when play is stopped, because drawText checks only hidden.
             */
            public void drawAll(Canvas g)throws Exception
            {
                drawIfPlaying(g);
                drawText(g);
            }

            /**
             * Copies the current source rectangle of the bitmap into the frame bounds. Nothing is
             * drawn when the sprite is hidden, the bitmap is null or recycled, or FrameInfo or its
             * bounds are missing. Exceptions are printed and not passed to the caller.
             */
            public void drawBitmap(Canvas g)
            {
               try {
                    if(!hidden)//draw check
                    {
                        if (isPlaying) {
                            updateFrame();
                        }
                        if (bitmap != null) {//draw frame
                            if (frameInfo != null && frameInfo.bounds != null) {
                                if(!bitmap.isRecycled())
                                {
                                    g.drawBitmap(bitmap, frameInfo.source, frameInfo.bounds, null);
                                }
                            }
                        }
                    }
                }catch(RuntimeException e) {
                    e.printStackTrace();
               }
               catch(Exception e)
               {
                   e.printStackTrace();
               }
            }

            /**
             * Draws each line at textX with its baseline textSize times the line index below
             * textY. Example: textY 200 and size 30 put three lines at 200, 230 and 260. Null
             * lines are skipped but still take up their row.
             */
            public void drawText(Canvas g)throws Exception
            {
                if(textLines==null) return;
                if(textLines.size()==0) return;
                if(!hidden)
                {
                    if(paint!=null)//paint check
                    {

                        try {
                            int lines = textLines.size();
                            for (int i = 0; i < lines; i++) {
                                // textLines is checked again for each line, so a label set to null
                                // while drawing ends the loop instead of throwing.
                                if(textLines==null) return;
                                String s=textLines.getLine(i);
                                if(s==null) continue;
                                //draw one line below the previous
                                g.drawText(s, textX, textY + paint.getTextSize() * i, this.paint);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            public void drawBitmapAndText(Canvas g)throws Exception
            {
                drawBitmap(g);
                drawText(g);
            }


            /**
             * Replaces only the reference. FrameInfo is not rebuilt, so the new bitmap is drawn
             * with the existing source rectangle and bounds.
             */
            public void setBitmap(Bitmap s)
            {
                this.bitmap=s;
            }

            /**
             * Same effect as setBitmap: the reference is swapped and the frame data is left
             * untouched.
             */
            public void setBitmapRaw(Bitmap s)
            {
                this.bitmap=s;
            }

            Bitmap getBitmap(){return this.bitmap;}
            public boolean isBitmapRecycled()throws Exception
            {
                if(bitmap!=null)
                {
                    return bitmap.isRecycled();
                }

                return false;
            }

            /**
             * A null argument is ignored, so this cannot clear the bitmap.
             */
            public void setBitmapNonNull(Bitmap s)
            {
                if(s==null) return;
                this.bitmap=s;
            }

            /**
             * True when drawBitmap would have nothing to draw: no bitmap, a recycled one, or no
             * FrameInfo or bounds. Hidden state is not considered.
             */
            public boolean isEmpty()throws Exception
            {
                if(bitmap==null) return true;
                if(bitmap.isRecycled()) return true;
                if(frameInfo==null) return true;
                if(frameInfo.bounds==null) return true;
                return false;
        }

            public void setTextColor(int t)throws Exception
            {
                if(paint==null) return;
                paint.setColor(t);
        }

            /**
             * Releases any old label and starts an empty one. The Paint is made only if none
             * exists yet, so size, colour and bold are ignored on later calls.
             */
            public void createText(int size,int screenRes,int textColor,boolean special)throws Exception
            {
                if(textLines!=null)
                {
                    textLines.release();
                }
                
                textLines=new TextLabel();
                initPaint(size, screenRes, textColor,special);
        }

            /**
             * Does nothing when a Paint already exists. Otherwise it builds a filled Paint, bold
             * when onTop is set, with its size from TarotUtils.percentOf(size, screenRes).
             */
            public void initPaint(int size, int screenRes,int textColor,boolean onTop)throws Exception
            {
                if(paint==null)
                {
                    // create text paint
                    paint = new Paint();
                    if(onTop) paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    paint.setColor(textColor);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(TarotUtils.percentOf(size, screenRes));
                }
            }
            
            /**
             * Only when no Paint exists: builds a bold, filled Paint with a black shadow of radius
             * 1 and no offset, sizes it from the screen width and scale, then anchors the text at
             * the top-left.
             */
            public void initPaint(float scale, int textColor)throws Exception
            {
                if(paint==null)
                {
                    paint=new Paint();
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    paint.setColor(textColor);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(TarotUtils.percentOfFloat(AppContext.getInstance().screenWidth,scale));
        paint.setShadowLayer(1,0,0,Color.BLACK);
        placeTextAtTopLeft();
            }
            }

            /**
             * Puts the text anchor at the frame's top-left. It runs only when a Paint exists,
             * although it never reads the Paint.
             */
            public void placeTextAtOrigin()throws Exception
            {
                if(paint!=null)
                {
                    this.textX=getX();
                    this.textY=getY();
                }
        }

            /**
             * Canvas draws text from its baseline, so one font spacing below the top keeps the
             * first line inside the sprite. Example: top 100 and spacing 24 give textY 124.
             */
            public void placeTextAtTopLeft()throws Exception
            {
                if(paint!=null)
                    {
                        this.textX=getX();
                        this.textY=getY() + (int)(paint.getFontSpacing());
            }
        }
            /**
             * Starts the text at the frame's right edge, with the same baseline as
             * placeTextAtTopLeft.
             */
            public void placeTextAtRightEdge()throws Exception
            {
                if(paint!=null)
                {
                    this.textX = frameInfo.getRight();
                    this.textY = getY() + (int)(paint.getFontSpacing());
                }
        }
            /**
             * With text present, puts the first baseline near the frame's vertical middle: top
             * plus spacing, plus half the height, minus spacing/1.5. Example: top 100, height 80
             * and spacing 24 give 124 + 40 - 16 = 148. textX is always set to the frame's right
             * edge plus a gap from screen width, even with no text.
             */
            public void placeTextRightCentered()throws Exception {
                if (paint == null) return;
                TextLabel t = this.textLines;
                if (t == null) return;
                if(t.getText()!=null)
                {
                    this.placeTextAtTopLeft();

                    if(frameInfo!=null)
                    {
                        textY+=(frameInfo.getHeight()/2);
                    }
                    else
                    {
                        textY+=(getHeight()/2);
                    }

                    textY=(int) (textY - ((paint.getFontSpacing()/1.5f)));
                }

                AppContext c=AppContext.getInstance();

                textX = frameInfo.getRight() + c.percentOf(c.screenWidth,1);
            }

            /**
             * Centres the text in the frame: x = left + width/2 - measured text width/2, and y
             * follows the same vertical formula as placeTextRightCentered. Example: left 0, width
             * 200 and text 60 px wide give textX 70. It returns early without a Paint, label or
             * text.
             */
            public void centerTextInBox()throws Exception
            {
                if(paint==null) return;
                TextLabel t=this.textLines;
                if(t==null) return;
                String s=t.getText();
                if(s==null) return;
                this.placeTextAtTopLeft();


                if(frameInfo!=null)
                {
                    textX += (frameInfo.getWidth()/2);
                    textY += (frameInfo.getHeight()/2);
                }
                else
                {
                    textX += (getWidth()/2);
                    textY += (getHeight()/2);
                }
                
                textX=(int) (textX - ((paint.measureText(s)/2)));
                textY=(int) (textY - ((paint.getFontSpacing()/1.5f)));
            }

        /**
         * Puts the first baseline one font spacing below the frame's bottom edge, at the sprite's
         * left x.
         */
        public void placeTextBottomLeft()throws Exception
        {
            if(paint!=null)
            {
                this.textX=getX();
                this.textY=frameInfo.getBottom() + (int)(paint.getFontSpacing());
            }
        }

            /**
             * Resizes an existing Paint from a size and a screen resolution; without a Paint it
             * does nothing.
             */
            public void setTextSize(int size,int screenRes)throws Exception
            {
                if(paint==null) return;
                paint.setTextSize(TarotUtils.percentOf(size, screenRes));
            }

                    /**
                     * Passes the screen width first and size second, the reverse of the
                     * two-argument form.
                     */
                    public void setTextSize(int size)throws Exception
            {
                if(paint==null) return;
                paint.setTextSize(TarotUtils.percentOf(AppContext.getInstance().screenWidth, size));
            }

            public void setPaint(Paint p)
            {
                this.paint=p;
            }

            public Paint getPaint()
            {
                return paint;
            }

            public float getTextSize()throws Exception
            {
                return paint!=null?paint.getTextSize():0;
            }

            /**
             * Gives 0 when there is no Paint or the text is blank, and the Paint's measured width
             * otherwise.
             */
            public float measureText(String s)throws Exception
            {
                if(paint==null) return 0;
                if(TarotUtils.isBlank(s)) return 0;
                return paint.measureText(s);
            }

            public boolean isDisposed;
            /**
             * Hides and stops the sprite but keeps its bitmap and frame data, unlike destroy.
             * containsPoint then ignores it, and revive shows it again.
             */
            public void dispose()
            {
                isDisposed=true;
                hidden=true;
                isPlaying=false;
            }

            /**
             * isPlaying stays false, so frames stay still until startAnimation is called.
             */
            public void revive()
            {
                isDisposed=false;
                hidden=false;
            }

            public boolean isVisible()
            {
                return !hidden;
            }


            /**
             * Returns false for every sprite.
             */
            public boolean overlaps(BaseSprite other)
            {
                return false;
            }
            

            /**
             * Returns a new sprite with its own pixel copy of the bitmap and the same frame count.
             * Its FrameInfo is built fresh, so position, text and target size are not carried
             * over.
             */
            public BaseSprite copy()throws Exception
            {
                int w,h;
                w = h = 0;
                if(!bitmap.isRecycled())
                {
                        w=bitmap.getWidth();
                        h=bitmap.getHeight();
                }
                return new BaseSprite(Bitmap.createBitmap(bitmap,0,0,w,h),frameCount);
            }

            /**
             * Width of the whole bitmap, not of a frame rectangle; 0 when the bitmap is missing or
             * recycled.
             */
            public int getWidth()throws Exception
            {
                if(bitmap!=null)
                {
                    return !bitmap.isRecycled()?bitmap.getWidth():0;
                }
                return 0;
            }

            public int getHeight()throws Exception
            {
                if(bitmap!=null)
                {
                return !bitmap.isRecycled()?bitmap.getHeight():0;
            }
                return 0;
            }

            /**
             * Hit test against the frame bounds. Disposed sprites never match, but hidden ones
             * that are not disposed still do.
             */
            public boolean containsPoint(int x,int y)throws Exception
            {
                if(isDisposed) return false;
                if(frameInfo==null) return false;
                return this.frameInfo.contains(x,y);
        }
            /**
             * Created on the first setFont call with a non-null Context and text. Later calls
             * reuse it, even when they pass another Context.
             */
            ConfirmDialog fontLoader;
            public void setFont(Context c,String s)throws Exception {
                if (s == null) {
                    return;
                }
                if (c == null) {
                    return;
                }

                if(fontLoader==null) fontLoader=new ConfirmDialog(c);
                fontLoader.setFont(s);
            }
    }


    /**
     * Moves a SpriteContainer to a target over a given time on Timers. Either each axis steps one
     * pixel per tick on its own Timer, or one Timer makes fixed steps every 100 ms and then snaps.
     * When the move is done, nextTask is invoked with the sprite at args index 0. A new moveTo
     * cancels the timers of the one before.
     */
    public static class MoveTween {
		
        public ActionHolder nextTask;
        private SpriteContainer sprite;
        private float targetX,targetY;
        private float stepX,stepY;
        /**
         * Fixed time between smooth steps, in milliseconds.
         */
        private final long stepInterval=100;
        /**
         * stepCount counts smooth-timer ticks; totalSteps is ms / stepInterval. Example: 1000 ms
         * gives 10.
         */
        private long stepCount,totalSteps;
		private Timer stepTimerX,stepTimerY;
		
		/**
		 * Cancels and releases both timers, drops the sprite, and empties and detaches nextTask
		 * without calling its own release. Exceptions are printed.
		 */
		public void release(){
            try{


        if (stepTimerX != null) {
			stepTimerX.cancel();
			stepTimerX.release();
			}
			
			if (stepTimerY != null) {
			stepTimerY.cancel();
			stepTimerY.release();
			}
			
			stepTimerY=null;
			stepTimerX=null;
            sprite=null;

			
			if(nextTask!=null)
			{
				if(nextTask.args!=null)
				{
					nextTask.args.clear();
					nextTask.args=null;
				}
				
				nextTask.listener=null;
				nextTask=null;
			}
            }catch(Exception e){
                e.printStackTrace();
            }
			
		}
		
		/**
		 * Picks the mode from the per-pixel intervals. If act_instantly is set, it steps pixel by
		 * pixel with intervals of at least 1 ms. Otherwise an interval below 1 ms on either axis
		 * hands the move to moveSmooth, and if there is none it steps pixel by pixel. Example: 200
		 * ms over 400 px gives 0.5, truncated to 0, so moveSmooth runs.
		 */
		public void moveTo(SpriteContainer obj, float targetX, float targetY,long ms,
						   boolean act_instantly)
		{
			if(obj==null) return;
			
        try {
            this.sprite = obj;
            // Sprites stand on whole pixels, so the target is cut to one, as finishMove does; a
            // fractional target would never be reached.
            this.targetX = targetX = (int) targetX;
            this.targetY = targetY = (int) targetY;
            boolean negativeX,negativeY;
            negativeX = negativeY = false;
            float moveX, moveY;
            moveX = moveY = 0;
            float objX = obj.getX();
            float objY = sprite.getY();

			// moveX holds the distance without sign, and negativeX records that the target lies to
			// the left; equal values leave both at 0 and false.
			if (targetX > objX){
				moveX = targetX - objX;
			}
			else if (targetX < objX) {
				moveX = objX - targetX;
				negativeX=true;
				}
				
			if (targetY > objY) {
				moveY = targetY - objY;
			}
			else if (targetY < objY) {
				moveY = objY - targetY;
				negativeY=true;
				}
				
				
			// Timers from an earlier move are stopped first, so two moves never step the same
			// sprite at once.
			if(stepTimerX!=null)
			{
				stepTimerX.cancel();
				stepTimerX.release();
				stepTimerX=null;
			}
			
		 	if(stepTimerY!=null)
			{
				stepTimerY.cancel();
				stepTimerY.release();
				stepTimerY=null;
			}
			
			// Each axis gets its own timer whose interval is ms divided by the pixel distance, and
			// each tick moves one pixel. Example: 1000 ms over 250 px gives a tick every 4 ms. A
			// zero-distance axis ticks once after 1 ms, finds its target and stops.
			long intervalX=moveX == 0 ? 1 : (long) (ms / moveX);
			long intervalY=moveY == 0 ? 1 : (long) (ms/ moveY);
				
				
				// The 1 ms floor turns a very fast move into one pixel per millisecond. Example:
				// 400 px asked for in 200 ms gets 400 ticks of at least 1 ms each.
				if(act_instantly)
				{
					if(intervalX < 1){
						intervalX = 1;
				}
				if(intervalY < 1) {
					intervalY=1;
				}
			}
				else if(intervalX < 1 || intervalY < 1){//use smooth moving animation
					moveSmooth(obj,targetX,targetY,ms);
					return;
				}
				
				stepTimerX=new Timer();

			// args carries the direction at index 0 and the holder itself at index 1, so the
			// listener can release its own holder when the axis is done.
			ActionHolder t=new ActionHolder();
			t.args=new ArgBundle<Object>();
			t.args.put(0,negativeX);
			t.args.put(1,t);
			    t.listener = new ActionListener() {
                    @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                    try{
                        // Locks this listener object, which serialises the ticks of the x axis
                        // only.
                        synchronized (this) {
                            try {
                                boolean isNegX = false;

                                isNegX = (boolean) args.get(0);//get direction

                                float currX = sprite.getX();

                                // Both values are whole numbers, since getX returns an int and the
                                // target was truncated, so one-pixel steps land exactly on the
                                // target.
                                if (currX != MoveTween.this.targetX) {
                                    if (isNegX) {
                                        sprite.translate(-1, 0);
                                    } else {
                                        sprite.translate(1, 0);
                                    }
                                }

                                // The test uses the x read before this tick's move, so the timer
                                // stops on the tick after the sprite lands. Example: 98 to 100
                                // moves on two ticks and stops on the third.
                                if (currX == MoveTween.this.targetX && stepTimerX != null) {
                                    stepTimerX.cancel();
                                    stepTimerX.release();
                                    stepTimerX = null;
                                    ActionHolder holder = (ActionHolder) args.get(1);//get holder
                                    if (holder != null) {
                                        holder.release();//release resource
                                    }

                                    // nextTask runs only if the y timer has already ended, so
                                    // whichever axis finishes second triggers it. The sprite is
                                    // passed at args index 0.
                                    if (stepTimerY == null && nextTask != null) {
                                        //lastly
                                        if (nextTask.args == null) {
                                            nextTask.args = new ArgBundle<Object>();
                                        }
                                        nextTask.args.put(0, sprite);
                                        nextTask.invoke();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                };
                stepTimerX.schedule(intervalX, t);
				
				// Mirrors the x axis: its own Timer, a one-pixel step per tick, and its own holder
				// with the direction at 0 and itself at 1.
				stepTimerY=new Timer();
				t=new ActionHolder();
				t.args=new ArgBundle<Object>();
			    t.args.put(0,negativeY);
				t.args.put(1,t);
			    t.listener = new ActionListener() {
                    @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                try{
                    synchronized (this) {
                        try {
                            boolean isNegY = false;

                            isNegY = (boolean) args.get(0);//get direction

                            float currY = sprite.getY();


                            if (currY != MoveTween.this.targetY) {
                                if (isNegY) {
                                    sprite.translate(0, -1);
                                } else {
                                    sprite.translate(0, 1);
                                }
                            }

                            // As on x, the test uses the y read before this tick's move, so this
                            // timer ends one tick after landing.
                            if (currY == MoveTween.this.targetY && stepTimerY != null) {
                                stepTimerY.cancel();
                                stepTimerY.release();
                                stepTimerY = null;
                                ActionHolder holder = (ActionHolder) args.get(1);//get holder
                                if (holder != null) {
                                    holder.release();//release resource
                                }

                                // Runs nextTask only if the x timer is already gone, so the axis
                                // that ends second starts it.
                                if (stepTimerX == null && nextTask != null) {
                                    //check
                                    if (nextTask.args == null) {
                                        nextTask.args = new ArgBundle<Object>();
                                    }
                                    nextTask.args.put(0, sprite);
                                    nextTask.invoke();//run queue
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
                };
                stepTimerY.schedule(intervalY, t);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
		
		/**
		 * Moves in totalSteps steps of stepInterval each. Each step moves by the distance divided
		 * by totalSteps, truncated to an int, and finishMove then snaps to the exact target.
		 * Example: 1000 ms over 255 px gives 10 steps of 25 px, and the snap covers the last 5.
		 * Only stepTimerX is used; it drives both axes.
		 */
		private void moveSmooth(SpriteContainer obj,float targetX,float targetY,long ms)
		{
          if (obj == null) {
                return;
        }
			try {
                this.sprite = obj;
                this.targetX = targetX;
                this.targetY = targetY;
				boolean negativeX,negativeY;
				negativeX=negativeY=false;
				float moveX,moveY;
				moveX=moveY=0;
				float objX=obj.getX();
				float objY=obj.getY();

				if(targetX > objX){
					moveX=targetX-objX;
				}
				else if(targetX < objX){
					moveX = objX - targetX;
					negativeX=true;
				}

				if (targetY > objY) {
					moveY = targetY - objY;
				} else if (targetY < objY) {
					moveY = objY - targetY;
					negativeY = true;
				}
				
				totalSteps=ms / stepInterval;
				stepX=moveX / totalSteps;
				stepY=moveY / totalSteps;
				
				//reset the counter
				stepCount=0;
				
				// A time shorter than one step jumps straight to the target and runs nextTask
				// without any timer.
				if(stepInterval > ms){
					finishMove();//run last part;
				}
				else{
					stepTimerX=new Timer();
                    ActionHolder holder=new ActionHolder();
                    holder.args=new ArgBundle<Object>();
                    holder.args.put(0,negativeX);
                    holder.args.put(1,negativeY);
                    holder.args.put(2,holder);
                    holder.listener=new ActionListener() {
                        @Override
                        public void onTouchEvent(ArgBundle<Object> args) {
                            try{
                                // Ticks 0 to totalSteps-1 each move, and the next tick finishes.
                                // Example: 1000 ms gives 10 moves, then the snap on the 11th tick.
                                if(stepCount >= totalSteps)//reached final step
                                {
                                    ((ActionHolder)args.get(2)).release();//release resource
                                    finishMove();//finish move
                                }
                                else
                                {
                                    boolean isNegX,isNegY;
                                    isNegX=isNegY=false;

                                    isNegX =(boolean) args.get(0);//get direction
                                    isNegY =(boolean) args.get(1);//get direction

                                    //convert boolean to int
                                    int x = isNegX ? -1 : 1;
                                    int y = isNegY ? -1 : 1;
                                    //move object with step-counter
                                    sprite.translate((int)stepX * x, (int)stepY * y);
                                }
                                //step forward
                                stepCount+=1;
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };

                    stepTimerX.schedule(stepInterval,holder);
                }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Cancels the smooth timer, places the sprite at the truncated target, then invokes
		 * nextTask with the sprite at args index 0. stepTimerY is not touched here. Exceptions,
		 * including a missing sprite after release, are printed.
		 */
		void finishMove(){
			try{
			if(stepTimerX!=null)
			{
				stepTimerX.cancel();
				stepTimerX.release();
				stepTimerX=null;
			}
			
			sprite.setPosition((int)targetX,(int)targetY);
			if(nextTask!=null)
			{
				if(nextTask.args==null) nextTask.args=new ArgBundle<Object>();
				nextTask.args.put(0,sprite);
				nextTask.invoke();
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * A sprite node with children that move with it and share its draw and update lists. It can be
	 * linked to a CardSlot, can move through its own MoveTween, and can carry an action and tween
	 * listener.
	 */
	public static class SpriteContainer extends NamedSprite implements Cloneable
	{
        public int flags;
        MoveTween moveTween;
        public CardSlot slot;
        private ArgBundle<SpriteContainer> children;
        
        /**
         * Counts the slot's cards, so the result depends on that list and not on this node's
         * children.
         */
        public boolean isStacked()
        {
			try
			{
            	// True only when the slot holds two or more cards; an exception counts as
            	// false.
            	return slot!=null && slot.cardList!=null && slot.cardList.size() >= 2;
			}
			catch(Exception e)
			{
					e.printStackTrace();
			}
				
			return false;
		}
        
		/**
		 * When set, isInteractable gives false and isBitmapRecycled reports false.
		 */
		boolean disabled;
		
		public SpriteContainer(int resID, int x, int y, int frameCount, int topLeft, MyReturnException br)throws Exception
		{
			super(resID, x,y,frameCount, topLeft, br);
		}
		
        /**
         * Builds from a resource as a single frame with topLeft 1 and no result holder, so load
         * failures are only printed.
         */
        public SpriteContainer(int resId,int width,int height)throws Exception
		{
			super(resId,width,height,1,1,null);
		}
		
        public SpriteContainer(Bitmap bitmap, int frameCount)throws Exception
		{
			super(bitmap,frameCount);
		}

        public SpriteContainer(Bitmap bitmap, int width, int height)throws Exception
		{
			super(bitmap,width,height);
		}
		public SpriteContainer(Bitmap bitmap, int width, int height, int frameCount)throws Exception
		{
			super(bitmap,width,height,frameCount);
		}

		public SpriteContainer(Bitmap bitmap, int width,int height,int frameCount, boolean scaleSourceBitmap)throws Exception
		{
			super(bitmap,width,height,frameCount,scaleSourceBitmap);
		}
		
		/**
		 * Tears the subtree down bottom-up. Each child is removed from the shared draw and update
		 * lists and destroyed before the children list is dropped. This node then leaves both
		 * lists before its own references to them are cleared, so the shared lists no longer hold
		 * it. The action and MoveTween are released, and base destroy runs last.
		 */
		@Override
		public void destroy()throws Exception
        {
			if(this.children!=null)
            {
                CardList holder=new CardList();
                SpriteContainer b;
                while((b=this.children.next(holder))!=null)
                {
                    if(drawList!=null) drawList.remove(b);
                    if(updateList!=null) updateList.remove(b);
                    b.destroy();
                }
                children.clear();
                children=null;
            }
            if(drawList!=null)
            {
                drawList.remove(this);
            }
            if(updateList!=null) updateList.remove(this);
            updateList=null;
            drawList=null;
            if(action!=null)
            {
                if(action.args!=null)
                {
                    action.args.clear();
                    action.args=null;
                }
                action.listener=null;
                action=null;
            }
            if(moveTween!=null)
            {
                moveTween.release();
                moveTween=null;
            }
			super.destroy();
		}
        
        /**
         * super.clone leaves sc.children pointing at this node's list, so cloneChildren clones
         * those children in turn, and the copy gets its own child tree. Draw and update lists,
         * moveTween, action and slot stay shared with the original.
         */
        @Override
        public Object clone() 
        {
            Object copy=null;

            try {
                copy = super.clone();
                SpriteContainer sc = (SpriteContainer)copy;
                if(sc.children != null)
                {
                    sc.children=sc.cloneChildren(sc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return copy;
		}
		/**
		 * Stored on the node without being read by any method here.
		 */
		Object userData;
        ActionHolder action;
		/**
		 * Sets the lists on this node only. Children added later inherit them, but children
		 * already attached keep theirs.
		 */
		public void setLayerLists(ArgBundle<SpriteContainer> drawList, ArgBundle<SpriteContainer> updateList)
		{
		    this.drawList=drawList;
		    this.updateList=updateList;
		}

        ArgBundle<SpriteContainer> drawList,updateList;
        /**
         * Clones each child, and so each child's own children through clone. Returns null when the
         * node has no children.
         */
        private ArgBundle<SpriteContainer> cloneChildren(SpriteContainer c)throws Exception
        {
            if(c==null) return null;
            ArgBundle<SpriteContainer> c2=null;

            if(c.children==null) return null;

            CardList holder=new CardList();
            SpriteContainer s;
            holder.index=0;

            c2=new ArgBundle<SpriteContainer>();
            while((s=c.children.next(holder))!=null)
            {
                if(s!=null)
                {
                    c2.add((SpriteContainer)s.clone());
                }
            }

            return c2;

        }

        public ArgBundle<SpriteContainer> getChildren()
        {
            return this.children;
        }
        
		/**
		 * True only for an enabled node that has both a bitmap and a FrameInfo.
		 */
		public boolean isInteractable()
		{
				return disabled?false:(bitmap==null?false:frameInfo!=null);
		}
			
		/**
		 * A disabled node always reports false; otherwise the answer comes from the base class.
		 */
		@Override
		public boolean isBitmapRecycled()throws Exception
				{
				return disabled?false:super.isBitmapRecycled();
		}
        
        /**
         * Attaches s on the same index and layer as this node and hands it this node's lists. The
         * child's position is not changed, and it is not put into drawList. Null and this node
         * itself are ignored.
         */
        public void addChild(SpriteContainer s)throws Exception
        {
          if(s==null) return;
          if(s==this) return;
          if(this.children==null)
          {
            this.children=new ArgBundle<SpriteContainer>();
          }
          if(this.children!=null)
          {
              s.index=this.index;
              s.layer=this.layer;
              s.drawList=drawList;
              s.updateList=this.updateList;

              this.children.add(s);
          }
        }

        /**
         * The child gets index+1 and layer-1, so sortByLayer places it before this node. It goes
         * to the children list through insert rather than add.
         */
        public void addChildAtFront(SpriteContainer s)throws Exception
        {
            if(s==null) return;

            if(s==this) return;

            if(this.children==null) this.children=new ArgBundle<SpriteContainer>();
            if(this.children!=null)
            {
                s.index=this.index+1;
                s.layer=this.layer-1;
                s.drawList=this.drawList;
                s.updateList=this.updateList;
                
                this.children.insert(s);
            }
        }

        /**
         * Same index and layer rule as addChildAtFront, but the child is added to the children
         * list with add.
         */
        public void addChildWithOffset(SpriteContainer s)throws Exception
        {
            if(s==null) return;

            if(s==this) return;

            if(this.children==null) this.children=new ArgBundle<SpriteContainer>();
            if(this.children!=null)
            {
                s.index=this.index+1;
                s.layer=this.layer-1;
                s.drawList=this.drawList;
                s.updateList=this.updateList;

                this.children.add(s);
            }
        }

        /**
         * Loads the resource into a child on this node's layer. It is neither positioned nor put
         * into drawList.
         */
        public SpriteContainer createChild(int resourceId,int width,int height,int images)throws Exception
        {
           SpriteContainer s=new SpriteContainer(resourceId,width,height,images,1,null);
            this.addChild(s);
            return s;
        }

        /**
         * Like createChild, but the child is one layer lower through addChildWithOffset.
         */
        public SpriteContainer createChildAtBack(int resourceId,int width,int height,int images)throws Exception
        {
           SpriteContainer s=new SpriteContainer(resourceId,width,height,images,1,null);
            this.addChildWithOffset(s);
            return s;
        }

        /**
         * Default child size is a tenth of this node's bitmap. Example: 400 by 300 gives 40 by 30.
         */
        public SpriteContainer createCentered(int resourceId)throws Exception
        {
            return createCentered(resourceId, getWidth()/10, getHeight()/10);
        }

        public SpriteContainer createCentered(int resourceId,int images)throws Exception
        {
            return createCentered(resourceId, getWidth()/10, getHeight()/10,images);
        }

        public SpriteContainer createCentered(int resourceId,int width,int height)throws Exception
        {
            return createCentered(resourceId,width,height,1);
        }

        /**
         * Loads the child one layer lower, shows frame 0 for multi-frame images, and places it
         * from the two sizes alone, without this node's x or y. Example: parent 400 by 300 and
         * child 40 by 30 give (180, 135). The child then goes into drawList through insert.
         */
        public SpriteContainer createCentered(int resourceId,int width,int height,int images)throws Exception
        {
           SpriteContainer s=new SpriteContainer(resourceId,width,height,images,1,null);
            this.addChildWithOffset(s);

            if(images > 1)
            {
                s.frameInfo.setFrameIndex(0);
            }
            s.setPosition(this.getWidth() / 2 - s.getWidth() / 2,this.getHeight() / 2 - s.getHeight() / 2);
            if(this.drawList!=null) this.drawList.insert(s);
            return s;
        }

        /**
         * As createCentered, but builds the child from a bitmap scaled to width by height.
         */
        public SpriteContainer createCenteredFromBitmap(Bitmap s,int width,int height,int images)throws Exception
        {
            SpriteContainer sc=new SpriteContainer(s,width,height,images);
            this.addChildWithOffset(sc);

            if(images > 1)
            {
                sc.frameInfo.setFrameIndex(0);
            }
            sc.setPosition(this.getWidth() / 2 - sc.getWidth() / 2,this.getHeight() / 2 - sc.getHeight() / 2);
            if(this.drawList!=null) this.drawList.insert(sc);
            return sc;
        }

        /**
         * As createCentered, but keeps the bitmap at its own size.
         */
        public SpriteContainer createCenteredFromBitmap(Bitmap s,int images)throws Exception
        {
            SpriteContainer sc=new SpriteContainer(s,images);
            this.addChildWithOffset(sc);

            if(images > 1)
            {
                sc.frameInfo.setFrameIndex(0);
            }
            sc.setPosition(this.getWidth() / 2 - sc.getWidth() / 2,this.getHeight() / 2 - sc.getHeight() / 2);
            if(this.drawList!=null) this.drawList.insert(sc);
            return sc;
        }

        /**
         * The bitmap is kept unscaled, x and y give the frame size, and centring uses x and y
         * rather than the bitmap's size.
         */
        public SpriteContainer createCenteredFromBitmapNoScale(Bitmap s,int x,int y,int images)throws Exception
        {
            SpriteContainer sc=new SpriteContainer(s,x,y,images,false);
            this.addChildWithOffset(sc);

            if(images > 1)
            {
                sc.frameInfo.setFrameIndex(0);
            }
            sc.setPosition(this.getWidth() / 2 - x / 2,this.getHeight() / 2 - y / 2);
            if(this.drawList!=null) this.drawList.insert(sc);
            return sc;
        }


        /**
         * Centres sc horizontally on this node and keeps sc's y. Frame width is used when there is
         * more than one frame, bitmap width otherwise. Example: this at x 100 with width 80, and
         * sc 20 wide, put sc at x 130.
         */
        public void overlapsCenter(SpriteContainer sc)throws Exception
        {
            if(sc==null) return;

            int ox=0;
            AppContext.getInstance();
            if(getFrameCount() > 1)
            {
                ox= frameInfo.getWidth();
            } else
            {
                ox=getWidth();
                    }

            int x=0;
            if(sc.getFrameCount() > 1)
               {
                x=sc.frameInfo.getWidth();
               } else {
                   x = sc.getWidth();
        }

            int halfOX= ox/ 2;
            sc.setPosition(this.getX()+halfOX -(x/2), sc.getY());
		}
		
        /**
         * Centres sc horizontally on this frame, with sc's bottom TarotUtils.percentOf(h, 10)
         * above this frame's bottom. Errors are printed.
         */
        public void alignAboveCenter(SpriteContainer sc)
        {
           if(sc==null) return;
            try {
                int h = frameInfo.getHeight();
                sc.setPosition((this.getX() + frameInfo.getWidth() / 2) -
                                (sc.frameInfo.getWidth() / 2),
                        (this.getY() + h) - sc.frameInfo.getHeight() -
                                TarotUtils.percentOf(h, 10));
            }catch(Exception e){e.printStackTrace();}
        }

        /**
         * Puts sc inside this frame's bottom-left corner, inset by TarotUtils.percentOf of width
         * and height with 2. Errors are printed.
         */
        public void alignBottomLeft(SpriteContainer sc)
        {
            if(sc==null) return;
            try{
                int h=frameInfo.getHeight();
                sc.setPosition( this.getX() + TarotUtils.percentOf(frameInfo.getWidth(),2),
                        (this.getY() + h) - sc.frameInfo.getHeight() - TarotUtils.percentOf(h,2));
            }catch(Exception e){e.printStackTrace();}
        }

        /**
         * Puts sc inside this frame's bottom-right corner, inset by TarotUtils.percentOf with 5 on
         * both axes. Errors are printed.
         */
        public void alignBottomRight(SpriteContainer sc)
        {
            if(sc==null) return;
            try{
                int h=frameInfo.getHeight();
                sc.setPosition(frameInfo.getRight()-sc.frameInfo.getWidth() - TarotUtils.percentOf(frameInfo.getWidth(),5),
                        (getY() + h) - sc.frameInfo.getHeight() - TarotUtils.percentOf(h,5));
            }catch(Exception e){e.printStackTrace();}
        }

        /**
         * sc's bottom meets this node's top, and both have the same x. The bitmap height is used.
         */
        public void placeAbove(SpriteContainer sc)throws Exception
        {
          if(sc==null) return;
          sc.setPosition(getX(),getY()-sc.getHeight());
       }

		/**
		 * sc's left edge goes at this frame's right edge, plus a gap from screen width when offset
		 * is set, with the top edges level.
		 */
		public void placeRight(SpriteContainer sc,boolean offset)throws Exception
        {
          if(sc==null) return;

            AppContext ctx=AppContext.getInstance();
            int x=0;
            if(offset)
            {
				x=ctx.percentOf(ctx.screenWidth,5);
            }

		    sc.setPosition(frameInfo.getRight() + x,getY());
		}
        
        /**
         * A negative offset counts as 0, so sc never overlaps this frame from the right.
         */
        public void placeRight(SpriteContainer sc,int offset)throws Exception
        {
          if(sc==null) return;

		    sc.setPosition(frameInfo.getRight() + (offset < 0 ? 0 : offset),getY());
		}
		
        public void placeRight(SpriteContainer sc)throws Exception
        {
          placeRight(sc,true);
			}

        public void placeLeft(SpriteContainer sc)throws Exception
        {
          placeLeft(sc, true);
        }

        /**
         * sc's right edge meets this node's left, with an extra gap from screen width when offset
         * is set, and the tops level.
         */
        public void placeLeft(SpriteContainer sc,boolean offset)throws Exception
        {
            if(sc==null) return;

            AppContext ctx=AppContext.getInstance();
            if(offset)
            {
                sc.setPosition(getX() - sc.frameInfo.getWidth() - ctx.percentOf(ctx.screenWidth, 5), getY());
        }
        else
        {
                sc.setPosition(getX() - sc.frameInfo.getWidth(), getY());
        }
        }

        /**
         * Places sc down and to the right of this node's top-left, by amounts taken from screen
         * width and screen height.
         */
        public void offsetBy(SpriteContainer sc)throws Exception
        {
            if(sc==null) return;

            AppContext ctx=AppContext.getInstance();
            sc.setPosition(getX()+ctx.percentOf(ctx.screenWidth,3),getY()+ctx.percentOf(ctx.screenHeight        ,2));
        }

        /**
         * Puts sc under this frame's bottom, with a gap from screen height when the flag is set.
         */
        public void placeBelow(SpriteContainer sc, boolean useScreenHeight)throws Exception
        {
            if(sc==null) return;
            int px=0;
            AppContext ctx=AppContext.getInstance();
            if(useScreenHeight) px=ctx.percentOf(ctx.screenHeight,3);
            sc.setPosition(getX(), frameInfo.getBottom() + px);
        }

        public void placeBelow(SpriteContainer sc)throws Exception
        {
            placeBelow(sc,true);
        }

        /**
         * Relative move through the overridden setPosition, so children move by the same amount.
         */
        public void translate(int x,int y)throws Exception
        {
            this.setPosition(this.getX()+x,this.getY()+y);
        }

        /**
         * Centres by bitmap size. Example: a 1080 by 1920 screen and a 200 by 100 sprite give
         * (440, 910).
         */
        public void centerOnScreen()throws Exception
        {
            AppContext ctx=AppContext.getInstance();
            setPosition((ctx.screenWidth / 2) -
                    (getWidth() / 2),
                    (ctx.screenHeight / 2) -
                            (getHeight() / 2) );
		}


        /**
         * Changes x only; children move by the same amount through setPosition.
         */
        public void setX(int n)throws Exception
        {
          this.setPosition(n, getY());
        }

        /**
         * Changes y only; children move by the same amount through setPosition.
         */
        public void setY(int n)throws Exception
        {
          this.setPosition(getX(), n);
        }

        /**
         * Centres horizontally by bitmap width and keeps y.
         */
        public void centerHorizontally()throws Exception
        {
            setX((AppContext.getInstance().screenWidth / 2) -
                 (getWidth() / 2));
		}
		                 
		/**
		 * Stores the listener in a new tween and puts this node into updateList through insert,
		 * when there is one.
		 */
		public void animate(ActionListener listener)throws Exception
        {
			tween=new ActionHolder();
			tween.listener=listener;
            if(updateList!=null) this.updateList.insert(this);
		}
		
        
        /**
         * Like animate, but the tween's args carry this node at index 0.
         */
        public void animateWithSelf(ActionListener listener)throws Exception
        {
			tween=new ActionHolder();
            tween.args=new ArgBundle<>();
            tween.args.put(0, this);
			tween.listener=listener;
            if(updateList!=null) this.updateList.insert(this);
		}

        /**
         * Replaces the action listener without touching updateList.
         */
        public void setAction(ActionListener listener)throws Exception
        {
            this.action=new ActionHolder();
            this.action.listener=listener;
		}

        /**
         * The tween gets a listener that sets frame index 1 each time it is invoked, while the
         * caller's listener goes into action. The node is then put into updateList.
         */
        public void animateWithFrameStep(ActionListener listener)throws Exception
        {
            tween=new ActionHolder();
            tween.listener=new ActionListener() {
                @Override
                public void onTouchEvent(ArgBundle<Object> args) {
                    try {
                        frameInfo.setFrameIndex(1);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            this.action=new ActionHolder();
            this.action.listener=listener;
                    if(updateList!=null) this.updateList.insert(this);
        }
        
		/**
		 * Checks this node, then its direct children only, and returns the first match. Deeper
		 * descendants are not searched, unlike collectByTag.
		 */
		public SpriteContainer findByTag(String tagName)throws Exception
        {
            if(tagName==null) return null;
            if(this.tag!=null)
            {
                if(TarotUtils.isEqual(tag, tagName)) return this;
				}

                    if(children!=null)
            {
                CardList holder=new CardList();
                SpriteContainer s;
                while((s=this.children.next(holder))!=null)
				{
                   if(TarotUtils.isEqual(s.tag, tagName)) return s;
				}
			}

            return null;
		}

        /**
         * Depth-first, each node before its children, adding every match to c2, which is created
         * when null. A null tag returns null, not an empty list.
         */
        public ArgBundle<SpriteContainer> collectByTag(String tagName,ArgBundle<SpriteContainer> c2)throws Exception
        {
            if(tagName==null) return null;

            if(c2==null) c2=new ArgBundle<SpriteContainer>();
            if(this.tag!=null)
            {
                if(TarotUtils.isEqual(tag,tagName)) c2.add(this);
            }

            if(this.children!=null)
            {
                CardList holder=new CardList();
                SpriteContainer s;
                while((s=this.children.next(holder))!=null)
                {
                   c2=s.collectByTag(tagName,c2);
                }
            }

            return c2;
        }
        
        /**
         * Null when the node has no children list.
         */
        public SpriteContainer getLastChild()throws Exception
        {
			return this.children==null?null:children.get(children.size() - 1);
		}

        /**
         * The offset is taken before the move, then every child moves by it. Because each child's
         * setPosition is this override, the whole subtree moves. Example: a parent going from
         * (10,10) to (30,5) takes a child at (50,50) to (70,45). Gives true on success whatever
         * the base result, and false only on a NullPointerException.
         */
        @Override
        public boolean setPosition(int x,int y)throws Exception
        {
            try {
                int offsetX = x - this.getX();
                int offsetY = y - this.getY();
                super.setPosition(x, y);
                //applies parent's position to all
                if (this.children != null) {
                    SpriteContainer b;
                    CardList holder=new CardList();
                    while ((b = this.children.next(holder)) != null) {
                        if (b != null) b.setPosition(b.getX() + offsetX, b.getY() + offsetY);
                    }
                }
                return true;
            }
            catch(NullPointerException e)
            {
                e.printStackTrace();
            }
            return false;
        }
        
        /**
         * The MoveTween is made once and reused, so a nextTask set through resetMoveQueue stays
         * for later moves.
         */
        public void moveTo(float targetX,float targetY,long ms,boolean act_instantly)
        {
            try {
                if (this.moveTween == null) {
                    moveTween = new MoveTween();
                }
                moveTween.moveTo(this, targetX, targetY, ms, act_instantly);
            }
            catch(Exception e)
            {
				e.printStackTrace();
			}
		}

        /**
         * Releases any queued task and puts in a new empty ActionHolder. Its listener must still
         * be set, because invoke is called on it when a move ends.
         */
        public void resetMoveQueue()
        {
            try
            {
                if(moveTween==null) moveTween=new MoveTween();
                if(moveTween.nextTask!=null) moveTween.nextTask.release();
                moveTween.nextTask=new ActionHolder();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Adds this node, then each child's subtree in order.
         */
        public void collectAll(ArgBundle<NamedSprite> c)throws Exception
        {
            if(c==null) return;
            c.add(this);
            if(this.children!=null)
            {
                CardList holder=new CardList();
                SpriteContainer s;
                while((s=this.children.next(holder)) != null)
                {
                    s.collectAll(c);
                }
            }
        }

        /**
         * Each level gets index+1 and layer-1 from its parent, so depth lowers the layer. Example:
         * parent layer 5 gives children layer 4 and grandchildren layer 3.
         */
        public void raiseLayerRecursive()throws Exception
        {
            if(this.children!=null)
            {
                CardList holder=new CardList();
                SpriteContainer s;
                while((s=this.children.next(holder)) != null)
                {
                    s.index=this.index+1;
                    s.layer=this.layer-1;
                    s.raiseLayerRecursive();
                }
            }
        }

        /**
         * Puts every child at this node's top-left. The child's own setPosition first shifts its
         * children, and the recursive call then moves them to the same point, so all descendants
         * end at this node's top-left.
         */
        public void syncChildPositions()throws Exception
        {
            if(this.children!=null)
            {
                CardList holder=new CardList();
                SpriteContainer s;
                while((s=this.children.next(holder)) != null)
                {
                    s.setPosition(getX(),getY());
                    s.syncChildPositions();
                }
            }
        }
        
    }
    
	/**
	 * Adds tag, kind, layer and index to BaseSprite. sortByLayer orders by layer, the addChild
	 * methods set index and layer, and the tag searches match tag.
	 */
	public static class NamedSprite extends BaseSprite
	{
        public NamedSprite(Bitmap bitmap, int frameCount)throws Exception
        {
		super(bitmap, frameCount);
		}

        public NamedSprite(Bitmap bitmap, int width, int height)throws Exception
        {
		super(bitmap, width, height);
		}

        public NamedSprite(Bitmap bitmap, int width, int height, int frameCount)throws Exception
		{
			super(bitmap, width, height, frameCount);
		}

        public NamedSprite(Bitmap bitmap, int width,int height,int frameCount, boolean scaleSourceBitmap)throws Exception
		{
			super(bitmap,width,height,frameCount,scaleSourceBitmap);
		}

        public NamedSprite(int resID, int x, int y, int frameCount,int topLeft, MyReturnException br)throws Exception
		{
			super(resID, x,y,frameCount, topLeft, br);
            // Only the resource constructor records kind, as the resource id; the bitmap
            // constructors leave it at 0.
            this.kind=resID;
		}
		
		
		String tag;
		int kind,layer,index;
        /**
         * Centre from the frame's left edge plus half the whole bitmap width.
         */
        int getCenterX()throws Exception
        {
			return this.getX()+(this.getWidth() / 2);
		}
		
        /**
         * Centre from the frame's top edge plus half the whole bitmap height.
         */
        int getCenterY()throws Exception
        {
			return this.getY()+(this.getHeight() / 2);
		}
		
		
	}

}
