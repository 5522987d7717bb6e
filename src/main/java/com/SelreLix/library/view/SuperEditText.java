package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.selrelix.library.model.Config;

/**
 * Default EditText.
 */
public class SuperEditText extends EditText {

    public SuperEditText(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public SuperEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SuperEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Sets the text size in pixels.
     */
    @Override
    public void setTextSize(final float size) {
        // Treats the one-argument size as pixels, not scaled units, so callers must pass pixel
        // values.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Uses the Density object to set the appropriated size.
     *
     * @param dimenRes defines the size of the text in dp.
     */
    public void setTextSizeRes(final int dimenRes) {
        // The pixel size of the dimension is scaled by the density difference ratio and then
        // applied as pixels.
        setTextSize(this.getResources().getDimensionPixelSize(dimenRes) * Config.getDensity().getDifferenceRatio());
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // Falls back to one line of plain text when no attributes are given or reading maxLines fails.
        int maxLines = 1, inputType = InputType.TYPE_CLASS_TEXT;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines,android.R.attr.inputType});
            try {
                // Index 0 is maxLines, the first attribute requested.
                maxLines = a.getInt(0, 1);
                inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
            } catch (final Exception ex) {
                ex.printStackTrace();
                maxLines = 1;
            }
            a.recycle();
        }

        setMaxLines(maxLines);
        // Runs after the super constructor and keeps the inputType set in XML.
        setInputType(inputType);
    }
}
