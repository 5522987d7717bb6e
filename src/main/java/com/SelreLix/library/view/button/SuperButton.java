/*
 * A Button that runs its text through a span-token pass on every change, wraps its background in a
 * drawable that reacts to presses, and swaps in a greyed copy of that drawable while disabled.
 * Each constructor runs init, which reads the custom pressed and font attributes, wraps any
 * existing background and replays the current text through onTextChanged. The wrapper is kept in
 * background and shared by the checked, enabled and pressed-background methods, which rebuild or
 * reapply it. Checked state is held in a plain field rather than by the framework.
 */
package com.selrelix.library.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.drawable.DimStateDrawable;
import com.selrelix.library.view.drawable.GreyedOutDrawable;
import com.selrelix.library.view.drawable.SimpleStateDrawable;

import org.apache.commons.lang3.StringUtils;

/**
 * This class automatically applies span tokens to its text and greys out when it is not
 * enabled.
 */
public class SuperButton extends Button implements SuperButtonInterface {
    // this is used for checkability
    private boolean checked;
    /**
     * State-aware wrapper of the real background. It stays null until init finds a background or a
     * setPressed method runs, and setEnabled and setChecked both read it.
     */
    private StateListDrawable background;
    private boolean autoSpan = true;
    /**
     * Mirrors the value last passed to setMaxLines so maxLines() can report it; it is
     * Integer.MAX_VALUE until then.
     */
    private int maxlines = Integer.MAX_VALUE;
    private boolean autoGrayout = true;

    public SuperButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SuperButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SuperButton(final Context context) {
        super(context);
        init(context, null, 0);
    }

    @Override
    public void init(final Context context, final AttributeSet attrs, final int defStyle) {
        setMinimumHeight(1);
        setMinimumWidth(1);
        setMinHeight(1);
        setMinWidth(1);
        
        // The layout preview stops here, after the minimum sizes are set, so edit mode never looks
        // up resources or builds custom drawables.
        if (isInEditMode()) return;
        
        int pressed = 0, font = 0;
        if (attrs != null) {
        	TypedArray a = getResources().obtainAttributes(attrs, R.styleable.SuperButton);
        	pressed = a.getResourceId(R.styleable.SuperButton_pressed, 0);
        	font = a.getResourceId(R.styleable.SuperButton_font, 0);
        	a.recycle();
        }
        // Only a background from XML or the style gets wrapped; without one, background stays null
        // and the disabled grey-out is skipped. A pressed attribute supplies an explicit pressed
        // drawable; otherwise the pressed state is a dimmed copy.
        if (getBackground() != null) {
        	if (pressed != 0) setPressedCustomBackground(getBackground(), getResources().getDrawable(pressed));
        	else setPressedDimmedBackground(getBackground());
        }
        if (font != 0) setTypeface(AndroidUtils.getTypfaceFromRes(font));
        // Field initializers such as autoSpan = true run only after the Button constructor
        // returns. Text set from XML therefore went through onTextChanged while autoSpan was still
        // false, and replaying it here applies the span tokens.
        if (getText() != null && getText().length() > 0) onTextChanged(getText(), 0, 0, getText().length());
    }
    
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
	public int maxLines() {
		return maxlines;
	}

    /***** Overridden Methods *****/
    
    @Override
    public final void setBackground(final Drawable d) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            super.setBackgroundDrawable(d);
        else
            super.setBackground(d);
    }

    @Override
    public void setAutoSpan(final boolean b) {
        autoSpan = b;
    }
    
    @Override
    public void setChecked(final boolean b) {
        checked = b;

        // Needs background to be set first. Checked shows the single drawable the state list picks
        // for state_checked; unchecked clears the state and puts back the whole list, so presses
        // react again.
        if (b) {
            background.setState(new int[]{android.R.attr.state_checked});
            setBackground(background.getCurrent());
        } else {
            background.setState(new int[]{});
            setBackground(background);
        }
    }
    
    @Override
    public void setEnabled(final boolean b) {
        super.setEnabled(b);

        // Disabling shows a greyed drawable built from the stored wrapper, and enabling restores
        // the wrapper itself. Nothing changes when grey-out is off or there is no wrapper.
        if (!autoGrayout || background == null) return;

        if (!b)
            setBackground(GreyedOutDrawable.newGreyedOutDrawable(background));
        else
            setBackground(background);
    }
    
    @Override
    public void setGrayoutOnDisabled(final boolean enabled) {
        autoGrayout = enabled;
    }

    @Override
	public void setMaxLines(final int maxlines) {
		super.setMaxLines(maxlines);
		this.maxlines = maxlines;
	}
    
    @Override
    public void setPressedCustomBackground(final Drawable unpressed, final Drawable pressed) {
        background = new SimpleStateDrawable(unpressed, pressed);
        setBackground(background);
    }

    @Override
	public void setPressedCustomBackground(final int unpressed, final int pressed) {
		// A resource id of 0 means none; both ids are required, otherwise the current background
		// is kept.
		if (unpressed == 0 || pressed == 0)
			return;
		background = new SimpleStateDrawable(getResources().getDrawable(unpressed),
				getResources().getDrawable(pressed));
		setBackground(background);
	}

    @Override
	public void setPressedDimmedBackground(final Drawable d) {
		background = new DimStateDrawable(d);

		setBackground(background);
	}

    @Override
	public void setPressedDimmedBackground(final int resource) {
		if (resource == 0)
			return;

		background = new DimStateDrawable(getResources().getDrawable(resource));

		setBackground(background);
	}

    /***** Forwarded Methods *****/
    
    @Override
    public void setTextSize(final float size) {
        // Sizes are taken as raw pixels, not sp, so setTextSize(24) gives 24 px on every screen.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    public void setTextSizeRes(int res) {
        // Scales the dimension's pixel size by the density's true multiplier over its bucket
        // multiplier. For example, 48 px with a true multiplier of 2.0 and a bucket multiplier of
        // 1.5 becomes 48 × 2.0 / 1.5 = 64 px.
        this.setTextSize(this.getResources().getDimensionPixelSize(res)*(Config.getDensity().getTrueMultiplier()/Config.getDensity().getBucket().getMultiplier()));
    }
    
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        if (autoSpan) {
            final CharSequence spanned = UIUtils.setSpanAutoTokens(text);

            // setText re-enters this method with the new text. It is called only when the pass
            // returns different characters, so a pass that leaves the text unchanged ends the
            // recursion.
            if (!StringUtils.equals(text, spanned))
                setText(spanned);
        }
    }
}
