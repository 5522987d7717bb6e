/*
 * An abstract ViewGroup that only forwards context and attrs; it serves as a common type that
 * other code can recognise.
 */
package com.selrelix.library.view.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base type of horizontal adapter-backed lists. Their rows are recycled views, so
 * UIUtils.fixViewDimensions leaves such a view and its children alone.
 */
public abstract class AdapterView extends ViewGroup {

  public AdapterView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
