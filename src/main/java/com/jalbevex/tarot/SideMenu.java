/*
 * Adds a vertical panel with two buttons to the given layout and counts itself open from then on.
 * Each button looks up openAction or closeAction only when it is tapped, so both holders can be
 * set after construction. hide and close only make the panel GONE; the panel stays in the layout.
 * isOpen tracks that visibility for tryClose.
 */
package com.jalbevex.tarot;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A panel over the main layout with a resume button (openAction) and a quit button
 * (closeAction). Closing it through tryClose fires dismissAction.
 */
public class SideMenu {

    public TarotUtils.ActionHolder openAction;
    public TarotUtils.ActionHolder closeAction;
    public TarotUtils.ActionHolder dismissAction;
    public boolean isOpen;
    private final LinearLayout panel;

    public SideMenu(MainActivity activity, RelativeLayout layout) {
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(button(activity, "계속(resume)", true));
        panel.addView(button(activity, "종료(quit)", false));
        layout.addView(panel);
        isOpen = true;
    }

    private Button button(MainActivity activity, String label, final boolean open) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag captured when the button was built decides which holder this button
                // fires.
                TarotUtils.ActionHolder action = open ? openAction : closeAction;
                if (action != null) action.invoke();
            }
        });
        return button;
    }

    public void hide() {
        panel.setVisibility(View.GONE);
        isOpen = false;
    }

    public void close() {
        hide();
    }

    /**
     * Closes an open menu and fires dismissAction; false when it was not open.
     */
    public boolean tryClose(boolean english) {
        // Calling this twice fires dismissAction only once, because the first call clears isOpen
        // through hide.
        if (!isOpen) return false;
        close();
        if (dismissAction != null) dismissAction.invoke();
        return true;
    }
}
