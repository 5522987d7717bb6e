/*
 * Base fragment that stores its position in its arguments bundle, passes back presses to an
 * optional listener, and runs a two-stage hook after the view is first laid out. Subclasses set
 * fragmentRoot; onViewCreated then waits for a pre-draw while isOK holds, optionally resizes the
 * views, and calls onFirstLayout on the next pre-draw. onDestroyView unbinds and drops the root.
 * The helper methods pass progress and toast calls to the hosting SuperActivity.
 */
package com.selrelix.library.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.UIUtils;

public abstract class SuperFragment extends Fragment implements View.OnClickListener {

    private int position;
    public static final String ARGS_POSITION = "ARGS_POSITION";
    protected View fragmentRoot;
    private boolean fixLayoutDP = false;

    public boolean isBackListener() {
        return isBackListener;
    }

    public void setBackListener(boolean backListener) {
        isBackListener = backListener;
    }

    public boolean isBackListener = false ;

    protected OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public SuperFragment() {
        // An empty bundle is made here, so onCreate and setPosition can call getArguments without
        // a null check.
        if (getArguments() == null) setArguments(new Bundle());
    }

    /**
     * Does nothing unless a listener has been set.
     */
    public void onbackPressed(){

        if (onBackPressedListener != null){

            onBackPressedListener.doBack();
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void onFirstLayout() {

    }

    public int getPosition() {
        return position;
    }

    public SuperActivity getSuperActivity() {
        return (SuperActivity) getActivity();
    }

    public boolean isOK() {
        // True only while the root view exists, the fragment is visible and the host activity
        // reports that it is running.
        return fragmentRoot != null && isVisible() && getSuperActivity().isRunning();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value setPosition stored; Bundle.getInt gives 0 when none was set.
        position = getArguments().getInt(ARGS_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIUtils.unbind(fragmentRoot);
        fragmentRoot = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass must assign fragmentRoot before this runs, because the listener is attached
        // to it.
        fragmentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Until isOK holds, the listener stays registered and returning false cancels each
                // draw pass.
                if (isOK() && fragmentRoot.getViewTreeObserver().isAlive()) {
                    fragmentRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (fixLayoutDP) {
                        UIUtils.fixViewDimensions(fragmentRoot);
                    }

                    // onFirstLayout waits for a second pre-draw, so it sees the dimensions after
                    // any fix has been laid out.
                    fragmentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (isOK() && fragmentRoot.getViewTreeObserver().isAlive()) {
                                fragmentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                                onFirstLayout();
                            }
                            // Returning false skips this frame once more; the next pass draws
                            // normally once both listeners are gone.
                            return false;
                        }
                    });

                }
                return false;
            }
        });
    }

    public void setFixLayoutDP(boolean fixLayoutDP) {
        this.fixLayoutDP = fixLayoutDP;
    }

    public void setPosition(int position) {
        // Writes only to the arguments bundle; getPosition changes only after onCreate reads the
        // value back.
        getArguments().putInt(ARGS_POSITION, position);
    }

    protected void setProgress(boolean show) {
        getSuperActivity().setProgress(show);
    }

    protected void showToast(int toastResID) {
        getSuperActivity().showToast(toastResID);
    }

    protected void showToast(String toast) {
        if (getSuperActivity() == null)
            return;
        getSuperActivity().showToast(toast);
    }

    public interface OnBackPressedListener{

        public void doBack();
    }
}
