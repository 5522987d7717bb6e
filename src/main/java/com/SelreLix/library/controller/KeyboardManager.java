package com.selrelix.library.controller;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.selrelix.library.model.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manage the state of the onscreen keyboard, display and hide.
 *
 */
public enum KeyboardManager {
    INSTANCE;

    /**
     * Holds only what setKeyboardShown reports; showKeyboard and hideKeyboard never update it.
     */
    private final AtomicBoolean keyboardShown = new AtomicBoolean();

    /**
     * hide keyboard
     */
    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) Config.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles rather than forces, so calling this while the keyboard is hidden
        // can show it.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * @return whether the keyboard is open or not
     */
    public static boolean isKeyboardShown() {
        return INSTANCE.keyboardShown.get();
    }

    /**
     * Set keyboard shown state
     *
     * @param keyboardShown is it open or not
     */
    public static void setKeyboardShown(final boolean keyboardShown) {
        INSTANCE.keyboardShown.set(keyboardShown);
    }

    /**
     * show keyboard
     */
    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) Config.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also a toggle: if the keyboard is already open this can hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
