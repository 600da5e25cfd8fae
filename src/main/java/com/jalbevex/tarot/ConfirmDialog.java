/*
 * Builds and shows an AlertDialog with a title, a message, an optional icon and one or two
 * buttons. A tap on a button runs the DialogOptions held in the public fields. The click listeners
 * read options and negative only when a button is tapped, so setting those fields after show still
 * takes effect. setFont must come before show, because the typeface is applied once, right after
 * the dialog appears.
 */
package com.jalbevex.tarot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A yes/no dialog: options fires on the first button, negative on the second.
 */
public class ConfirmDialog {

    public DialogOptions options;
    public DialogOptions negative;
    private final Context context;
    private Typeface typeface;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * Uses the font file of that name in the app's assets for the dialog text.
     */
    public void setFont(String name) {
        typeface = Typeface.createFromAsset(context.getAssets(), name);
    }

    public void show(boolean mandatory, int iconId, String title, String text, String yes) {
        show(mandatory, iconId, title, text, yes, null);
    }

    public void show(boolean mandatory, int iconId, String title, String text, String yes, String no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An iconId of 0 means the dialog has no icon.
        if (iconId != 0) builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(text);
        // A mandatory dialog ignores back and outside taps, so only its buttons can close it.
        builder.setCancelable(!mandatory);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options != null) options.fire();
            }
        });
        // A null, empty or whitespace-only label for no leaves the dialog with the single positive
        // button.
        if (TarotUtils.hasText(no)) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negative != null) negative.fire();
                }
            });
        }
        AlertDialog dialog = builder.show();
        // The message view exists only after the dialog is shown, so the font is set after
        // builder.show.
        if (typeface != null) ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(typeface);
    }
}
