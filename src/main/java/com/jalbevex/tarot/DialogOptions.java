/*
 * Bundles a plain callback and a callback that takes arguments. fire runs whichever of them is
 * set, the plain one first. destroy drops all three references, so later fires do nothing.
 */
package com.jalbevex.tarot;

/**
 * The click actions of a ConfirmDialog button; a sprite also fires one when its animation loops
 * run out.
 */
public class DialogOptions {

    public interface ClickAction {
        void onEvent();
    }

    public interface ArgClickAction {
        void onEvent(TarotUtils.ArgBundle<Object> args);
    }

    public ClickAction action;
    public ArgClickAction argAction;
    public TarotUtils.ArgBundle<Object> args;

    public void fire() {
        if (action != null) action.onEvent();
        if (argAction != null) argAction.onEvent(args);
    }

    public void destroy() {
        action = null;
        argAction = null;
        args = null;
    }
}
