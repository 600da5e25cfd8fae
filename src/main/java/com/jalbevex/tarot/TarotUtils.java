/*
 * Groups the app's static helpers and the small shared classes. The file helpers read and write at
 * byte offsets through RandomAccessFile; they report failure as null or as an error string instead
 * of throwing. The int helpers store four bytes high byte first, so writeInt and readInt
 * round-trip. The text helpers treat null like empty, and they cut out tagged sections of a
 * string. The holder classes pass an ArgBundle to their listeners. The timing classes post onto
 * the main looper, so their callbacks always run on the UI thread.
 */
package com.jalbevex.tarot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Static helpers of the app: the small files under the data folder, text and tag parsing for the
 * .usp spread text, bitmaps, numbers and the network state, and the small classes every part
 * shares.
 */
public class TarotUtils {

    // ---------- files ----------

    public static boolean fileExists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Reads length bytes from offset, or up to the end of the file when length is 0. Returns null
     * when the file cannot be read.
     */
    public static byte[] readFile(String path, long offset, int length) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            // An offset past the end makes left negative and gives null. An offset exactly at the
            // end gives an empty array.
            long left = raf.length() - offset;
            if (left < 0) return null;
            // Example: for a 10-byte file with offset 4, length 8 reads min(8, 6) = 6 bytes, and
            // length 0 also reads those 6 bytes.
            byte[] b = new byte[(int) (length > 0 ? Math.min(length, left) : left)];
            raf.seek(offset);
            // If fewer bytes arrive than the array holds, readFully throws; the catch turns that
            // into a null result.
            raf.readFully(b);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte readByte(String path, int offset) throws Exception {
        // A null or empty result from readFile makes the indexing throw, and that exception
        // reaches the caller through this method's throws clause.
        return readFile(path, offset, 1)[0];
    }

    /**
     * Reads up to four bytes from offset, high byte first, so a one-byte file gives that byte.
     */
    public static int readInt(String path, int offset) throws Exception {
        int value = 0;
        // Each byte is masked to 0..255 before the shift, so a byte such as 0xFF adds 255 instead
        // of spreading sign bits. Bytes 00 00 01 2C give 300. Two remaining bytes 01 2C also give
        // 300.
        for (byte b : readFile(path, offset, 4)) value = (value << 8) | (b & 0xFF);
        return value;
    }

    /**
     * Writes data at offset of dir + name, creating the folder. With truncate the file ends after
     * the data. Returns null on success, else the error text.
     */
    public static String writeFile(boolean truncate, byte[] data, String dir, String name, long offset) {
        try {
            new File(dir).mkdirs();
            try (RandomAccessFile raf = new RandomAccessFile(dir + name, "rw")) {
                // setLength(offset) cuts away everything from offset onward before the write, so a
                // shorter new value leaves no old tail behind. Without truncate, bytes past the
                // new data stay in the file.
                if (truncate) raf.setLength(offset);
                raf.seek(offset);
                raf.write(data);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // The "" + keeps the result non-null even when the exception has no message, so
            // isError still sees the failure.
            return "" + e.getMessage();
        }
    }

    public static boolean isError(String result) {
        // The counterpart of writeFile's result: null means success and any string means failure.
        return result != null;
    }

    public static void writeByte(byte value, String dir, String name, int offset) {
        // With truncate set, a write at offset 0 leaves a one-byte file, which readInt then reads
        // back as that byte.
        writeFile(true, new byte[]{value}, dir, name, offset);
    }

    public static void writeInt(int value, String dir, String name, int offset) {
        // Emits the high byte first to match readInt: 300 becomes 00 00 01 2C.
        writeFile(true, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, dir, name, offset);
    }

    /**
     * Names of the files in dir that end in "." + ext, sorted, with the extension cut off when
     * stripExtension is set. Null when there are none.
     */
    public static String[] listFiles(String dir, String ext, boolean stripExtension) {
        String[] names = new File(dir).list();
        // File.list returns null when dir is missing or is not a folder.
        if (names == null) return null;
        ArrayList<String> out = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith("." + ext)) continue;
            // Cuts the extension and its dot: "a.usp" with ext "usp" gives "a".
            out.add(stripExtension ? n.substring(0, n.length() - ext.length() - 1) : n);
        }
        // An empty match also gives null, so callers need to check only for null.
        if (out.isEmpty()) return null;
        String[] list = out.toArray(new String[0]);
        Arrays.sort(list);
        return list;
    }

    public static String getExtension(String fileName) {
        if (fileName == null) return null;
        // With no dot, lastIndexOf is -1 and the whole name comes back lowercased, so "README"
        // gives "readme". "Card.PNG" gives "png".
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
    }

    // ---------- text ----------

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Trimming makes a whitespace-only string blank, although isEmpty treats it as not empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * 0 for a missing or malformed number.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A spread name must not be blank nor hold / : * ? \ < > | ".
     */
    public static boolean isValidName(String name) {
        if (isBlank(name)) return false;
        for (char c : "/:*?\\<>|\"".toCharArray()) {
            if (name.indexOf(c) >= 0) return false;
        }
        return true;
    }

    public static boolean matchesQuery(String name, String query) {
        // name must not be null. The query is trimmed and both strings are lowercased, so "Tower "
        // matches "16 탑 the tower".
        return name.toLowerCase().contains(query.trim().toLowerCase());
    }

    /**
     * True for an ASCII letter or digit, so a major card's name ("16 탑 the tower") starts with
     * one and a minor's Hangul name does not.
     */
    public static boolean isAsciiLetterOrDigit(char c) {
        // Character.isLetterOrDigit accepts letters of every script, so the c < 128 test is what
        // keeps Hangul out.
        return c < 128 && Character.isLetterOrDigit(c);
    }

    public static String randomSuffix() {
        // Joins the last six digits of the clock in milliseconds with a number from 0 to 99. A
        // clock ending in 123456 with a roll of 7 gives "1234567".
        return Long.toString(System.currentTimeMillis() % 1000000L) + new Random().nextInt(100);
    }

    /**
     * The text between the first open tag at or after from and the close tag after it, or null.
     */
    public static String extractTagged(String s, int from, String open, String close) {
        if (s == null) return null;
        int start = s.indexOf(open, from);
        if (start < 0) return null;
        // The result starts right after the open tag. In "<a>x</a><a>y</a>", from 0 with "<a>" and
        // "</a>" gives "x".
        start += open.length();
        int end = s.indexOf(close, start);
        return end < 0 ? null : s.substring(start, end);
    }

    public static String[] extractTaggedList(String s, int from, String open, String close) {
        ArrayList<String> out = new ArrayList<>();
        String item;
        while ((item = extractTagged(s, from, open, close)) != null) {
            out.add(item);
            // Moves from just past the close tag of the item it just read. For "<a>x</a><a>y</a>",
            // from becomes 0 + 3 + 1 + 4 = 8, so the next pass finds "y". The loop stops at the
            // first open tag that has no close tag after it.
            from = s.indexOf(open, from) + open.length() + item.length() + close.length();
        }
        // No match gives null, not an empty array.
        return out.isEmpty() ? null : out.toArray(new String[0]);
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---------- bitmaps ----------

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // A null bitmap or a size of zero or less gives null instead of an exception.
        if (bitmap == null || width <= 0 || height <= 0) return null;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A drawable resource scaled to width x height.
     */
    public static Bitmap decodeBitmap(int resId, int width, int height, int topLeft, int decodeFactor) {
        // Decodes the full resource on every call and then scales it. A failed decode or a zero
        // size comes back as null through scaleBitmap.
        return scaleBitmap(new BitmapCache().load(AppContext.getInstance().resources, resId), width, height);
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Saves the bitmap as dir + name + ".png".
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name, int quality) throws Exception {
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(dir + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        }
    }

    // ---------- numbers ----------

    public static int percentOf(int value, int percent) {
        // Multiplies before dividing in integers: 25 percent of 1080 is 270, and 33 percent of 10
        // is 330 / 100 = 3.
        return value * percent / 100;
    }

    public static float percentOfFloat(int value, float percent) {
        return value * percent / 100f;
    }

    /**
     * A text size in sp that is the given percent of value pixels.
     */
    public static float scaleFont(int value, float percent) {
        // Needs AppContext.init to have run so that resources is set. Example: 5 percent of 1080
        // px is 54 px, which gives 18 at density 3.
        return percentOfFloat(value, percent) / AppContext.getInstance().resources.getDisplayMetrics().density;
    }

    public static boolean hasFlag(int value, int flag) {
        // True when any bit of flag is set in value.
        return (value & flag) != 0;
    }

    /**
     * ids taken in the given order: entry i is ids[order[i]].
     */
    public static int[] sample(int[] order, int[] ids) {
        if (order == null || ids == null) return null;
        int[] out = new int[order.length];
        // Order {2, 0} with ids {10, 20, 30} gives {30, 10}. An order entry outside ids throws.
        for (int i = 0; i < order.length; i++) out[i] = ids[order[i]];
        return out;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------- shared classes ----------

    /**
     * A list of numbered slots: put(i, v) sets slot i, add(v) fills the first empty slot, and
     * next(cursor) walks the filled ones.
     */
    public static class ArgBundle<T> {
        /**
         * Every method locks the bundle, so a listener on another thread sees each change whole.
         */
        private final ArrayList<T> items = new ArrayList<>();

        public synchronized T get(int i) {
            return i >= 0 && i < items.size() ? items.get(i) : null;
        }

        /**
         * Pads with null slots up to i: put(3, v) on an empty bundle gives [null, null, null, v]
         * of size 4.
         */
        public synchronized void put(int i, T value) {
            while (items.size() <= i) items.add(null);
            items.set(i, value);
        }

        public synchronized void add(T value) {
            // After that put, add(w) fills the hole at slot 0. It appends only when no slot is
            // null.
            int i = items.indexOf(null);
            if (i < 0) items.add(value);
            else items.set(i, value);
        }

        public synchronized void insert(T value) {
            // Shifts every slot up by one, so indexes that callers used with get or put now point
            // one slot lower.
            items.add(0, value);
        }

        public synchronized void remove(T value) {
            // Removes the first slot equal to value and closes the gap, so later slots shift down.
            items.remove(value);
        }

        public synchronized int size() {
            return items.size();
        }

        public synchronized T next(CardList cursor) {
            // Skips null slots and leaves the cursor just past the value returned. Repeated calls
            // with one CardList visit each filled slot once. A fresh cursor starts at 0.
            while (cursor.index < items.size()) {
                T value = items.get(cursor.index++);
                if (value != null) return value;
            }
            return null;
        }

        public synchronized ArgBundle<T> snapshot() {
            ArgBundle<T> copy = new ArgBundle<>();
            // Copies the list of slots, not the objects in them.
            copy.items.addAll(items);
            return copy;
        }

        public synchronized void clear() {
            items.clear();
        }
    }

    /**
     * A cursor for ArgBundle.next.
     */
    public static class CardList {
        /**
         * The next slot ArgBundle.next will look at; it starts at 0.
         */
        public int index;
    }

    public interface ActionListener {
        void onTouchEvent(ArgBundle<Object> args);
    }

    public static class ActionHolder {
        public ActionListener listener;
        public ArgBundle<Object> args;

        public void invoke() {
            // A null listener does nothing, and args may be null when passed on.
            if (listener != null) listener.onTouchEvent(args);
        }

        public void release() {
            // Clears the bundle itself, so any other holder sharing the same args also sees it
            // empty.
            if (args != null) args.clear();
            args = null;
            listener = null;
        }
    }

    /**
     * A Button whose tap fires its holder.
     */
    public static class ActionDialog {
        public Button view;
        public ActionHolder holder;
        private final Context context;
        private final String label;

        public ActionDialog(Context context, String label) {
            this.context = context;
            this.label = label;
        }

        /**
         * view stays null until build runs. holder is read when the button is tapped, so it can be
         * set later.
         */
        public void build() {
            view = new Button(context);
            view.setText(label);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder != null) holder.invoke();
                }
            });
        }
    }

    /**
     * An EditText whose change handler gets the text in slot 0.
     */
    public static class TextInputItem {
        public EditText view;
        public ActionHolder changeHandler;

        public TextInputItem(Context context, String hint) {
            view = new EditText(context);
            view.setHint(hint);
        }

        /**
         * Edits made before build never reach the handler, because the watcher is attached here.
         */
        public void build() {
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (changeHandler == null) return;
                    // Creates the bundle on first use and overwrites slot 0 on every edit, so the
                    // listener always sees the full current text.
                    if (changeHandler.args == null) changeHandler.args = new ArgBundle<>();
                    changeHandler.args.put(0, s.toString());
                    changeHandler.invoke();
                }
            });
        }
    }

    /**
     * Runs its callback on the main thread once the current work is done.
     */
    public static class BackgroundTask {
        public ActionHolder callback;

        public void run() {
            // Posts even when called on the main thread, so the callback runs after the current
            // message. callback is read when the post runs, not when it is made.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.invoke();
                }
            });
        }
    }

    public interface TaskListener {
        void onDone(ArgBundle<Object> args);
    }

    /**
     * Calls its listener with its args on the main thread after a delay.
     */
    public static class DelayedTask {
        public ArgBundle<Object> args;
        public TaskListener listener;

        public void run(long ms) {
            // listener and args are read when the delay ends, so setting them after run still
            // takes effect.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDone(args);
                }
            }, ms);
        }
    }

    /**
     * Fires its task every interval milliseconds on the main thread until cancelled.
     */
    public static class Timer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Runnable tick;

        public void schedule(final long interval, final ActionHolder task) {
            tick = new Runnable() {
                @Override
                public void run() {
                    task.invoke();
                    // Reposts only while this runnable is still the current tick. cancel sets tick
                    // to null and a new schedule replaces it, so either way the old chain stops
                    // after its current run.
                    if (tick == this) handler.postDelayed(this, interval);
                }
            };
            // The first run comes after one interval, not at once.
            handler.postDelayed(tick, interval);
        }

        public void cancel() {
            handler.removeCallbacks(tick);
            tick = null;
        }

        public void release() {
            cancel();
        }
    }

    public static class BitmapCache {
        public Bitmap load(Resources resources, int resId) {
            return BitmapFactory.decodeResource(resources, resId);
        }

        public Bitmap loadBitmap(int resId, int width, int height) {
            return decodeBitmap(resId, width, height, 0, 0);
        }
    }

    public static class Chance {
        private final Random random = new Random();

        public int nextInt(int bound) {
            // bound must be positive; Random.nextInt throws otherwise.
            return random.nextInt(bound);
        }

        /**
         * True with the given percent chance.
         */
        public boolean roll(int percent) {
            // nextInt(100) gives 0 to 99, so roll(0) is never true, roll(100) is always true, and
            // roll(30) is true for 30 of the 100 values.
            return random.nextInt(100) < percent;
        }
    }

    public static class IndexList {
        private int[] items;
        private int count;

        public IndexList(int capacity) {
            items = new int[capacity];
        }

        public void add(int index) {
            // Grows to 2n + 1 when full, so even a capacity of 0 grows: 0, 1, 3, 7.
            if (count == items.length) items = Arrays.copyOf(items, count * 2 + 1);
            items[count++] = index;
        }

        public int[] toArray() {
            // Copies only the count filled entries, not the spare capacity.
            return Arrays.copyOf(items, count);
        }
    }

    /**
     * Lines of text drawn beside a sprite.
     */
    public static class TextLabel {
        private final ArrayList<String> lines = new ArrayList<>();

        public TextLabel() {
        }

        public TextLabel(String text) {
            lines.add(text);
        }

        public TextLabel(int count) {
            // Makes count empty lines, so setLine and getLine work by index without padding first.
            for (int i = 0; i < count; i++) lines.add(null);
        }

        /**
         * Pads with null lines up to i, as ArgBundle.put does.
         */
        public void setLine(int i, String text) {
            while (lines.size() <= i) lines.add(null);
            lines.set(i, text);
        }

        public String getLine(int i) {
            // An index past the last line gives null.
            return i < lines.size() ? lines.get(i) : null;
        }

        public String getText() {
            return getLine(0);
        }

        public int size() {
            return lines.size();
        }

        public void release() {
            lines.clear();
        }
    }

    /**
     * The part of a sprite's bitmap that is drawn (source: one frame of a strip laid side by side)
     * and where it is drawn (bounds). type is a free mark that also picks the frame.
     */
    public static class FrameInfo implements Cloneable {
        public Rect source;
        public Rect bounds;
        public int frameTotal = 1;
        public int frameSpan = 1;
        public int columns = 1;
        public int type;
        /**
         * Fixed at construction, so the frame arithmetic always uses the full strip size even
         * after bounds change.
         */
        private final int bitmapWidth;
        private final int bitmapHeight;

        public FrameInfo(Bitmap bitmap) {
            this(bitmap, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        }

        public FrameInfo(Bitmap bitmap, int width, int height) {
            // With a null bitmap, the given width and height stand in for the strip size, so
            // source and bounds start out equal.
            bitmapWidth = bitmap == null ? width : bitmap.getWidth();
            bitmapHeight = bitmap == null ? height : bitmap.getHeight();
            source = new Rect(0, 0, bitmapWidth, bitmapHeight);
            bounds = new Rect(0, 0, width, height);
        }

        public void setType(int type) {
            this.type = type;
            // type doubles as the frame index.
            setFrameIndex(type);
        }

        public void setFrameIndex(int index) {
            // A 400 px strip with frameTotal 4 has 100 px frames, so index 2 gives source x 200 to
            // 300. A frameTotal of 0 or less counts as 1.
            int frameWidth = bitmapWidth / Math.max(1, frameTotal);
            source.set(frameWidth * index, 0, frameWidth * (index + 1), bitmapHeight);
            // With several frames, bounds narrows to one frame's width from its left edge. A
            // single-frame sprite keeps its own drawn width.
            if (frameTotal > 1) bounds.right = bounds.left + frameWidth;
        }

        public void setFrameCycle(int count, int index) {
            // The index wraps by count: count 3 with index 7 gives frame 1.
            setFrameIndex(index % Math.max(1, count));
        }

        public boolean setPosition(int x, int y) {
            // Moves the top-left corner and keeps the size. It always returns true.
            bounds.offsetTo(x, y);
            return true;
        }

        public void setPosition(IntPoint p) {
            setPosition(p.x, p.y);
        }

        public int getWidth() {
            return bounds.width();
        }

        public int getHeight() {
            return bounds.height();
        }

        public int getRight() {
            return bounds.right;
        }

        public int getBottom() {
            return bounds.bottom;
        }

        public boolean contains(int x, int y) {
            return bounds.contains(x, y);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone copies fields shallowly, so both rects are replaced with new ones.
            // Without that, moving the clone would also move the original.
            FrameInfo copy = (FrameInfo) super.clone();
            copy.source = new Rect(source);
            copy.bounds = new Rect(bounds);
            return copy;
        }

        public void destroy() {
            // Any later call that touches source or bounds throws, so this must be the last call.
            source = null;
            bounds = null;
        }
    }

    public static class IntPoint {
        public int x;
        public int y;
    }

    public static class Vec2 {
        public float posX;
        public float posY;
    }

    /**
     * Tells a sprite's creator whether its bitmap loaded, and what stopped it.
     */
    public static class MyReturnException extends Exception {
        public boolean loaded;
        public Throwable error;
    }

    /**
     * A file picked by the user: its display name, the name's extension, and
     * an open stream.
     */
    public static class PickedFile {
        public String name;
        public String extension;
        public InputStream stream;
    }
}
