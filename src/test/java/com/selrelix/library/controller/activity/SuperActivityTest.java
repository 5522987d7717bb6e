/*
 * Exercises SuperActivity through TestScreen and Form: progress dialogs, toasts, alerts, result
 * listeners and the app-wide finish broadcast. It also covers keyboard detection with automatic
 * lifting of the root. Form fakes the soft keyboard by shrinking the visible frame its root
 * reports by keyboardHeight. layout() sets that height, requests a layout and idles the main
 * looper long enough for delayed work to settle. Each onKeyboardChanged call is logged as
 * "show:height" before the superclass handles it.
 */
package com.selrelix.library.controller.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.selrelix.library.TestScreen;
import com.selrelix.library.controller.KeyboardManager;
import com.selrelix.library.controller.OnActivityResultListener;
import com.selrelix.library.model.Config;
import com.selrelix.library.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SuperActivityTest {

    /** A form with a field at the bottom that lifts itself above the keyboard. */
    public static class Form extends SuperActivity {
        final List<String> keyboard = new ArrayList<>();
        int keyboardHeight;
        FrameLayout frame;
        EditText field;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Enables the lift, so a keyboard covering the focused field moves the root up.
            setAutoLiftRootOnKeyboardFix(true);
            frame = new FrameLayout(this) {
                @Override // the window's visible frame shrinks by the soft keyboard, as on a device
                public void getWindowVisibleDisplayFrame(Rect out) {
                    out.set(0, 0, getWidth(), getHeight() - keyboardHeight);
                }
            };
            field = new EditText(this);
            field.setId(android.R.id.edit);
            // -1 is MATCH_PARENT: a full-width, 60 px field pinned to the bottom, so a keyboard of
            // any real height covers it.
            frame.addView(field, new FrameLayout.LayoutParams(-1, 60, Gravity.BOTTOM));
            setContentView(frame);
            // Names the frame as the root, the view the lift moves.
            setRoot(frame);
        }

        @Override
        protected void onKeyboardChanged(boolean show, int height) {
            keyboard.add(show + ":" + height);
            super.onKeyboardChanged(show, height);
        }
    }

    private static void layout(Form form, int keyboardHeight) {
        form.keyboardHeight = keyboardHeight;
        form.frame.requestLayout();
        // 600 ms gives posted keyboard checks and any lift animation time to finish before the
        // test reads positions.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void screenShowsProgressToastsAlertsAndForwardsResults() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();

        screen.setProgress(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        screen.setProgress(false);
        assertFalse(progress.isShowing());

        screen.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        screen.showAlert("Are you sure?");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(alert).getMessage());

        List<String> results = new ArrayList<>();
        OnActivityResultListener listener = (code, result, data) -> results.add(code + ":" + result + ":" + data.getAction());
        screen.addOnActivityResultListener(listener);
        screen.addOnActivityResultListener(listener);
        Intent pick = new Intent("pick");
        screen.startActivityForResult(pick, 7);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent("picked"));
        // One entry despite two additions, so the listener is held once; RESULT_OK is -1, hence
        // "7:-1:picked".
        assertEquals(List.of("7:-1:picked"), results);
        screen.removeOnActivityResultListener(listener);
        screen.startActivityForResult(pick, 8);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent("again"));
        // After removal the second result reaches no listener.
        assertEquals(1, results.size());
    }

    @Test
    public void finishAllClosesEveryOpenScreenAndOtherBroadcastsDoNot() {
        ActivityController<TestScreen> first = Robolectric.buildActivity(TestScreen.class).setup();
        ActivityController<TestScreen> second = Robolectric.buildActivity(TestScreen.class).setup();

        // A broadcast on the same action carrying an "other" extra must leave screens open; only
        // the one finishAll sends closes them.
        Config.getContext().sendBroadcast(new Intent(SuperActivity.SUPER_ACTIVITY_BROADCAST).putExtra("other", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.get().isFinishing());

        Config.finishAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());

        // other apps can't send it
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (receiver.intentFilter.hasAction(SuperActivity.SUPER_ACTIVITY_BROADCAST))
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void keyboardIsDetectedAndTheFocusedFieldLiftedAboveIt() {
        ActivityController<Form> controller = Robolectric.buildActivity(Form.class).setup();
        Form form = controller.get();
        form.field.requestFocus();
        // Sets the shadow's current focus so getCurrentFocus returns the field the lift looks for.
        shadowOf(form).setCurrentFocus(form.field);
        layout(form, 0);
        // Root position with no keyboard, compared again once the keyboard closes.
        float restingY = form.frame.getY();

        layout(form, 60); // up to 70 dp is no keyboard
        assertTrue(form.keyboard.isEmpty());

        layout(form, 200);
        assertEquals(List.of("true:200"), form.keyboard);
        assertTrue(KeyboardManager.isKeyboardShown());
        // Lifted so the field's bottom sits at or above the screen height minus the 200 px
        // keyboard.
        assertTrue(UIUtils.getViewLocationOnScreen(form.field).bottom <= Config.getScreenDimens().getHeight() - 200);

        layout(form, 0);
        assertEquals(List.of("true:200", "false:0"), form.keyboard);
        assertEquals(restingY, form.frame.getY(), 0.5f);

        // leaving the screen with the keyboard open closes it
        layout(form, 200);
        controller.pause();
        // Pausing reports the keyboard as hidden at once, before the looper runs; the root is back
        // at rest only after idling.
        assertEquals(List.of("true:200", "false:0", "true:200", "false:0"), form.keyboard);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(restingY, form.frame.getY(), 0.5f);
    }

    @Test
    public void keyboardManagerOpensAndClosesTheSoftKeyboard() {
        ShadowInputMethodManager ime = shadowOf(Config.getContext().getSystemService(InputMethodManager.class));
        KeyboardManager.showKeyboard();
        assertTrue(ime.isSoftInputVisible());
        KeyboardManager.hideKeyboard();
        assertFalse(ime.isSoftInputVisible());

        KeyboardManager.setKeyboardShown(true); // each new screen starts with it closed
        Robolectric.buildActivity(TestScreen.class).setup();
        assertFalse(KeyboardManager.isKeyboardShown());
    }
}
