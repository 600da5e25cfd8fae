/*
 * Puts plain text on the system clipboard, using the same text as the clip's label and as its
 * content.
 */
package com.jalbevex.tarot;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {

    private final Context context;

    public ClipboardHelper(Context context) {
        this.context = context;
    }

    public void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
