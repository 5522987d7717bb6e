/*
 * Provides a base activity that tracks whether the screen is live, detects the soft keyboard from
 * layout height changes, can lift the content above it, and relays activity and permission results
 * to registered listeners. onCreate registers a receiver for a broadcast that can finish every
 * live instance. onResume and onSupportContentChanged attach the global layout listener, and the
 * first layout pass then runs init to pick the root view and record its height. Later passes
 * compare the visible window height with that record and report changes through onKeyboardChanged.
 * A progress dialog can be shown and hidden from any thread.
 */
package com.selrelix.library.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.selrelix.library.R;
import com.selrelix.library.controller.KeyboardManager;
import com.selrelix.library.controller.OnActivityResultListener;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.Density;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.DialogFactory;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SuperActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    /**
     * Both names are built from Config.getContext() when the class loads, so Config must already
     * hold a context before any subclass is first used.
     */
    public static final String SUPER_ACTIVITY_BROADCAST = Config.getContext().getPackageName()
            + ".SUPER_ACTIVITY_BROADCAST";
    public static final String SUPER_ACTIVITY_BROADCAST_FINISH_ALL = Config.getContext().getPackageName()
            + ".SUPER_ACTIVITY_BROADCAST_FINISH_ALL";

    /**
     * Written by setProgress on any thread and read by showProgress on the UI thread; null means
     * no dialog has been built since the last hide.
     */
    private volatile Dialog progress = null;

    protected ViewGroup rootAndroidContent = null;

    protected ViewGroup root = null;
    protected final Handler handler = new Handler();

    /**
     * True from onCreate or onResume until onPause; isRunning additionally requires that the
     * activity is neither finishing nor changing configuration.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    private boolean fixLayoutDP = false;
    private boolean autoLiftRootOnKeyboardFix = false;
    /**
     * The content view's height at init; 0 means it is not measured yet, which makes the next
     * layout pass run init.
     */
    private int initialRootAndroidContentHeight = 0;
    private float rootAndroidContentInitialY = 0f;
    /**
     * Reused for every visible-frame query so that layout passes do not allocate.
     */
    private final Rect rTemp = new Rect();
    /**
     * Font resource id for init to apply; 0 means no font.
     */
    private int applyCustomFontToAllTextViews = 0;

    private final ArrayList<OnActivityResultListener> onActivityResultListeners = new ArrayList<>();

    /**
     * A listener already in the list, by equals, is ignored; listeners stay until removed or until
     * onDestroy clears the list.
     */
    public void addOnActivityResultListener(final OnActivityResultListener listener) {
        if (onActivityResultListeners.contains(listener)) return;
        onActivityResultListeners.add(listener);
    }

    public void showAlert(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isChangingConfigurationsCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return false;
        return isChangingConfigurations();
    }

    public boolean isFixLayoutDP() {
        return fixLayoutDP;
    }

    public boolean isRunning() {
        return running.get() && !isChangingConfigurationsCompat() && !isFinishing();
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes while paused, finishing or reconfiguring are ignored, so the keyboard
        // state does not change during them.
        if (!isRunning()) return;
        if (initialRootAndroidContentHeight == 0 || root == null) {
            init();
        }
        checkIfKeyboardShown();
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Each content change fetches the android.R.id.content view again and re-registers this
        // activity on its tree observer.
        rootAndroidContent = (ViewGroup) findViewById(android.R.id.content);
        AndroidUtils.compatRemoveOnGlobalLayoutListener(rootAndroidContent, this);
        rootAndroidContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * One view takes both roles; if init runs afterwards, it replaces root with that view's first
     * ViewGroup child.
     */
    public void setRoot(ViewGroup root) {
        rootAndroidContent = root;
        this.root = root;
    }
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void removeOnActivityResultListener(final OnActivityResultListener listener) {
        onActivityResultListeners.remove(listener);
    }

    /**
     * Showing is posted to the UI thread and skipped when not running. Hiding dismisses at once
     * and drops the dialog, so the next show builds a new one. Errors are printed, not thrown.
     */
    public synchronized void setProgress(final boolean show) {
        try {
            if (show) {
                if (isRunning()) runOnUiThread(showProgress);
            } else {
                if (progress != null && progress.isShowing()) progress.dismiss();
                progress = null;
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    public void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SuperActivity.this, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(SuperActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This only stores the id and init applies it, so it must be called before the first layout
     * pass after content is set.
     */
    protected void applyCustomFontToAllTextViews(final int fontAssetId) {
        applyCustomFontToAllTextViews = fontAssetId;
    }

    /**
     * Returns the initial content height minus the visible frame height; for example, 1794 at init
     * and a 1000 px frame with the keyboard open give 794. It returns 0 when not running or not
     * yet measured.
     */
    protected synchronized int getKeyboardHeightDifference() {
        int heightDiff = 0;
        if (!isRunning() || initialRootAndroidContentHeight == 0) return heightDiff;
        rootAndroidContent.getWindowVisibleDisplayFrame(rTemp);
        heightDiff = initialRootAndroidContentHeight - rTemp.height();
        return heightDiff;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultListeners != null) {
            // Iterating a copy lets a listener remove itself during its callback without a
            // ConcurrentModificationException; null entries are skipped.
            for (final OnActivityResultListener listener : new ArrayList<>(onActivityResultListeners)) {
                if (listener == null) continue;
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only listeners that also implement the permission callback interface receive permission
        // results.
        for (final OnActivityResultListener listener : new ArrayList<>(onActivityResultListeners)) {
            if (listener instanceof ActivityCompat.OnRequestPermissionsResultCallback)
                ((ActivityCompat.OnRequestPermissionsResultCallback) listener).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onBroadcastReceived(final Intent intent) {
        // A broadcast carrying this extra as true finishes every instance registered in onCreate
        // and not yet destroyed. A subclass that overrides this method without calling super loses
        // that behaviour.
        if (intent.getBooleanExtra(SUPER_ACTIVITY_BROADCAST_FINISH_ALL, false)) {
            finish();
            overridePendingTransition(R.anim.task_out_enter, R.anim.task_out_exit);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate, and the shared keyboard flag is reset,
        // so a new screen starts with the keyboard counted as closed.
        setSoftResize();
        KeyboardManager.setKeyboardShown(false);
        super.onCreate(savedInstanceState);
        // This is paired with unregisterReceiver in onDestroy. Unregistering without a
        // registration throws IllegalArgumentException. From API 33 other apps can't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(broadcastReceiver, new IntentFilter(SUPER_ACTIVITY_BROADCAST), RECEIVER_NOT_EXPORTED);
        else registerReceiver(broadcastReceiver, new IntentFilter(SUPER_ACTIVITY_BROADCAST));
        running.set(true);
    }

    @Override
    protected void onDestroy() {
        // Any progress dialog is dismissed before the activity tears down.
        setProgress(false);
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        onActivityResultListeners.clear();
        // Pending runnables on both handlers are dropped so that none runs after destruction; root
        // is cleared last because unbind still uses it.
        handler.removeCallbacksAndMessages(null);
        if (root != null && root.getHandler() != null) root.getHandler().removeCallbacksAndMessages(null);
        UIUtils.unbind(root);
        Config.cleanMemoryCache();
        root = null;
    }

    /**
     * This hook reports keyboard changes, and an override must call super to keep lifting. Lifting
     * also needs auto-lift enabled, a root and content view present, and a window that is not
     * fullscreen.
     */
    protected void onKeyboardChanged(final boolean show, final int newKeyboardHeight) {
        if (!isRunning()) return;
        if (!autoLiftRootOnKeyboardFix || root == null || rootAndroidContent == null
                || UIUtils.isFullscreen(getWindow())) return;
        liftContent(show, newKeyboardHeight);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // After this, getIntent returns the newest intent, but code that reads extras only in
        // onCreate does not see it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Once the listener is removed, no layout pass will report the keyboard closing, hence the
        // explicit notification, made while still running so the content drops back. running is
        // then cleared so layout callbacks during the pause are ignored.
        if (KeyboardManager.isKeyboardShown()) {
            KeyboardManager.hideKeyboard();
            onKeyboardChanged(false, 0);
        }
        running.set(false);
        super.onPause();
        AndroidUtils.compatRemoveOnGlobalLayoutListener(rootAndroidContent, this);
    }

    @Override
    protected void onResume() {
        // running is set before super.onResume, and the layout listener is re-added because
        // onPause removed it.
        running.set(true);
        super.onResume();
        if (rootAndroidContent != null) {
            AndroidUtils.compatRemoveOnGlobalLayoutListener(rootAndroidContent, this); // for safety
            rootAndroidContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Runs once per init, posted after the root's first pre-draw while the activity is running.
     */
    protected void onFirstGlobalLayout() {
    }

    protected void setAutoFixRootDP(final boolean autoFix) {
        fixLayoutDP = autoFix;
    }

    /**
     * Enabling auto-lift pairs it with adjustResize and disabling it pairs it with adjustPan, and
     * both keep the keyboard hidden on entry. It must be set before init, which reads it to pin
     * the view heights.
     */
    protected void setAutoLiftRootOnKeyboardFix(final boolean autoLift) {
        autoLiftRootOnKeyboardFix = autoLift;
        if (autoLift) setSoftResize();
        else setSoftPan();
    }

    protected void setSoftPan() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected void setSoftResize() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    private synchronized void checkIfKeyboardShown() {
        final int heightDiff = getKeyboardHeightDifference();
        // The shared flag changes only on a real transition, so subclasses get one call per open
        // or close. For example, with a threshold of 210, a difference of 794 reports shown with
        // height 794, and a later 0 reports hidden.
        if (heightDiff > Density.dp(70) && !KeyboardManager.isKeyboardShown()) {
            KeyboardManager.setKeyboardShown(true);
            onKeyboardChanged(true, heightDiff);
        } else if (heightDiff <= Density.dp(70) && KeyboardManager.isKeyboardShown()) {
            KeyboardManager.setKeyboardShown(false);
            onKeyboardChanged(false, 0);
        }
    }

    private void init() {
        // Root is the content view's first child when that child is a ViewGroup; otherwise it is
        // the content view itself.
        if (rootAndroidContent.getChildAt(0) != null && rootAndroidContent.getChildAt(0) instanceof ViewGroup) root = (ViewGroup) rootAndroidContent.getChildAt(0);
        else root = rootAndroidContent;

        initialRootAndroidContentHeight = rootAndroidContent.getHeight();
        if (fixLayoutDP) UIUtils.fixViewDimensions(root);

        if (applyCustomFontToAllTextViews != 0) {
            UIUtils.applyCustomFont(root, AndroidUtils.getTypfaceFromRes(applyCustomFontToAllTextViews));
        }

        if (autoLiftRootOnKeyboardFix) {
            rootAndroidContentInitialY = ViewHelper.getY(rootAndroidContent);
            // Pinning the root and content views to their current pixel heights keeps adjustResize
            // from shrinking them when the keyboard opens; liftContent moves the content instead.
            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            rootParams.height = root.getHeight();
            root.setLayoutParams(rootParams);

            ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) rootAndroidContent.getLayoutParams();
            if (contentParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) contentParams).gravity = Gravity.START;
            }
            contentParams.height = rootAndroidContent.getHeight();
            rootAndroidContent.setLayoutParams(contentParams);
            rootAndroidContent.requestLayout();
            root.requestLayout();
        }

        // Returning false cancels each draw until the activity is running; then the listener
        // removes itself and posts onFirstGlobalLayout.
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (root == null) return false;
                if (root.getViewTreeObserver() != null && root.getViewTreeObserver().isAlive() && isRunning()) {
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            onFirstGlobalLayout();
                        }
                    });
                }
                return false;
            }
        });
    }

    private void liftContent(final boolean show, final int newKeyboardHeight) {
        if (show) {
            final View currentFocus = getCurrentFocus();
            try {
                currentFocus.getResources().getResourceName(currentFocus.getId());
            } catch (final Exception e) {
                e.printStackTrace();
            }

            if (currentFocus == null) return;
            // The lift is how far the keyboard, counted from the root's top, reaches above the
            // focused view's bottom plus a Density.dp(20) margin. For example, with screen 1920,
            // root top 0, keyboard 800 and focus bottom 1500 including the margin, the lift is 800
            // − (1920 − 1500) = 380. The content then rises 380 px after 300 ms over 200 ms, and a
            // result of 0 or less moves nothing.
            final int currentFocusBottom = (int) UIUtils.getViewLocationOnScreen(currentFocus).bottom + Density.dp(20);
            final int rootBottomReal = (int) UIUtils.getViewLocationOnScreen(root).top + newKeyboardHeight;

            final int targetLift = rootBottomReal
                    - (Config.getScreenDimens().getHeight() - currentFocusBottom);

            if (targetLift > 0) {
                ViewPropertyAnimator.animate(rootAndroidContent).y(rootAndroidContentInitialY - targetLift)
                        .setStartDelay(300).setDuration(200);
            }
        } else {
            // When the keyboard hides, the content returns to the Y recorded in init.
            ViewPropertyAnimator.animate(rootAndroidContent).y(rootAndroidContentInitialY)
                    .setStartDelay(300).setDuration(200);
        }
    }
    @Override
    public void onClick(View view) {

    }

    private final Runnable showProgress = new Runnable() {

        @Override
        public void run() {
            try {
                if (!isRunning()) return;
                // The first show builds the dialog through DialogFactory, and later shows reuse it
                // until a hide clears it.
                if (progress == null) {
                    progress = DialogFactory.showProgress(SuperActivity.this);
                } else if (!progress.isShowing())
                    progress.show();
            } catch (final Throwable t) {
                t.printStackTrace();
            }
        }
    };
}
