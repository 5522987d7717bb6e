package com.selrelix.library.view.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Common behaviour of buttons that automatically apply span tokens to their text and grey out
 * when they are not enabled.
 */
public interface SuperButtonInterface {
    /**
     * Implementations call this from every constructor, after the superclass constructor.
     */
    public void init(final Context context, final AttributeSet attrs, final int defStyle);
    
    public boolean isChecked();

    /**
     * Returns the last value passed to setMaxLines, or Integer.MAX_VALUE if none was.
     */
    public int maxLines();

    public void setAutoSpan(final boolean b);

    /**
     * Implementations use setBackgroundDrawable below API 16.
     */
    public void setBackground(final Drawable d);

    public void setChecked(final boolean b);

    public void setEnabled(final boolean b);

    public void setGrayoutOnDisabled(final boolean enabled);

	public void setPressedCustomBackground(final int unpressed, final int pressed);

    public void setPressedCustomBackground(final Drawable unpressed, final Drawable pressed);

	public void setPressedDimmedBackground(final int resource);

	public void setPressedDimmedBackground(final Drawable d);
	
	public boolean isEnabled();
}
