/*
 * A RadioButton with no drawn radio circle that spans its text, reacts to presses through a
 * wrapped background and greys that background out while disabled. Each constructor runs init,
 * which clears the button drawable, reads the custom pressed and font attributes, wraps any
 * existing background and replays the current text. Checked state stays with RadioButton.
 * background holds the wrapper shared by setEnabled and the setPressed methods, and setEnabled is
 * final, so subclasses cannot override the grey-out.
 */
package com.selrelix.library.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.selrelix.library.R;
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
public class SuperRadioButton extends RadioButton implements SuperButtonInterface {
    /**
     * Null until a background is wrapped; while it is null, setEnabled does nothing beyond the
     * framework call.
     */
    private StateListDrawable background;
    private boolean autoSpan = true;
    private int maxlines = Integer.MAX_VALUE;
    private boolean autoGrayout = true;

	public SuperRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SuperRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SuperRadioButton(final Context context) {
        super(context);
        init(context, null, 0);
    }

    @Override
    public void init(final Context context, final AttributeSet attrs, final int defStyle) {
        setMinimumHeight(1);
        setMinimumWidth(1);
        setMinHeight(1);
        setMinWidth(1);
        
        // An empty state list replaces the radio circle, so the control draws only its background
        // and text.
        setButtonDrawable(new StateListDrawable());
        
        // Edit mode returns here, before any resource lookup.
        if (isInEditMode()) return;
        
        int pressed = 0, font = 0;
        if (attrs != null) {
			TypedArray a = getResources().obtainAttributes(attrs,
					R.styleable.SuperButton);
			pressed = a.getResourceId(R.styleable.SuperButton_pressed, 0);
			font = a.getResourceId(R.styleable.SuperButton_font, 0);
			a.recycle();
        }
        // A pressed attribute selects an explicit pressed drawable; otherwise presses show a
        // dimmed copy of the background.
        if (getBackground() != null) {
        	if (pressed != 0) setPressedCustomBackground(getBackground(), getResources().getDrawable(pressed));
        	else setPressedDimmedBackground(getBackground());
        }
        if (font != 0) setTypeface(AndroidUtils.getTypfaceFromRes(font));
        // Text from XML was set before autoSpan became true, so it is run through the span pass
        // here.
        if (getText() != null && getText().length() > 0) onTextChanged(getText(), 0, 0, getText().length());
    }

    @Override
	public int maxLines() {
		return maxlines;
	}

    /***** Overridden Methods *****/
    
    @Override
    public void setBackground(final Drawable d) {
        // setBackground exists only from API 16; earlier versions use setBackgroundDrawable.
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
    public final void setEnabled(final boolean b) {
        super.setEnabled(b);

        if (!autoGrayout || background == null) return;

        // Disabling swaps in a greyed drawable built from the wrapper, and enabling puts the
        // wrapper back.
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
		// Both ids must be non-zero; otherwise the background stays as it is.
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
        // The size is taken as pixels, not sp.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        if (autoSpan) {
            final CharSequence spanned = UIUtils.setSpanAutoTokens(text);

            // Only differing characters trigger setText, which re-enters here; equal text ends the
            // chain.
            if (!StringUtils.equals(text, spanned))
                setText(spanned);
        }
    }
}
