/*
 * Builds a full-screen crop screen in code: a black RelativeLayout holding a CropImageView that
 * fills it, with a row of four image buttons pinned to the bottom edge over it. The constructor
 * creates every child, so the getters return non-null views right after construction. Callers
 * fetch the crop view and buttons through the getters to attach listeners and images.
 */
package com.selrelix.library.controller.activity.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrelix.library.controller.activity.crop.lib.CropImageView;
import com.selrelix.library.model.Density;
import com.selrelix.library.utils.ImageUtils;

public final class LayoutCrop extends RelativeLayout {

    /**
     * Kept for the helper methods, which create child views after the constructor has stored it.
     */
    private final Context context;

    private ImageButton saveBtn;
    private ImageButton discradBtn;
    private ImageButton leftBtn;
    private ImageButton rightBtn;

    private CropImageView cropImageView;

    public LayoutCrop(final Context context) {
        super(context);
        this.context = context;

        // The crop view is added before the button row; a RelativeLayout draws later children on
        // top, so this order keeps the buttons visible above the image.
        this.init(context);
        this.initCropView();
        this.initButtons();
    }

    public CropImageView getCropImageView() {
        return cropImageView;
    }

    public ImageButton getDiscradBtn() {
        return discradBtn;
    }

    public ImageButton getLeftBtn() {
        return leftBtn;
    }

    public ImageButton getRightBtn() {
        return rightBtn;
    }

    public ImageButton getSaveBtn() {
        return saveBtn;
    }

    private void init(final Context context) {
        // The parameters are set on this view itself, so it fills whatever parent it is added to.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }

    private void initButtons() {
        final LinearLayout layout = new LinearLayout(context);
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both rules place the bar at the bottom; with a MATCH_PARENT width the horizontal
        // centering has no visible effect.
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.addRule(CENTER_HORIZONTAL, TRUE);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final int padding = Density.dp(10);
        // Padding is applied only on the left and bottom, using the same value for both; top and
        // right stay zero.
        layout.setPadding(padding, 0, 0, padding);
        layout.setLayoutParams(params);
        addView(layout);

        // The call order fixes the buttons from left to right: save, discard, rotate left, rotate
        // right.
        setSaveBtn(layout);
        setDiscradBtn(layout);
        setRotateLeftBtn(layout);
        serRotateRightBtn(layout);
    }

    private void initCropView() {
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cropImageView = new CropImageView(context, params);
        cropImageView.setLayoutParams(params);
        addView(cropImageView);
    }

    private void serRotateRightBtn(final LinearLayout layout) {
        rightBtn = new ImageButton(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        getRightBtn().setLayoutParams(params);
        getRightBtn().setImageResource(android.R.drawable.ic_menu_rotate);
        layout.addView(rightBtn);
    }

    private void setDiscradBtn(final LinearLayout layout) {
        discradBtn = new ImageButton(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        discradBtn.setLayoutParams(params);
        discradBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        layout.addView(discradBtn);
    }

    private void setRotateLeftBtn(final LinearLayout layout) {
        leftBtn = new ImageButton(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        getLeftBtn().setLayoutParams(params);

        // The left button reuses the system rotate icon mirrored by PNGJflipHorizontally; the
        // decoded source is recycled right after, so this relies on the flip returning a separate
        // bitmap rather than the source itself.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_rotate);
        final Bitmap bitmapFlip = ImageUtils.PNGJflipHorizontally(bitmap);
        bitmap.recycle();
        getLeftBtn().setImageBitmap(bitmapFlip);
        layout.addView(leftBtn);
    }

    private void setSaveBtn(final LinearLayout layout) {
        saveBtn = new ImageButton(context);
        // Every button gets weight 1 with a wrap width, so the row's spare width is split equally
        // among the four buttons.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        saveBtn.setLayoutParams(params);
        saveBtn.setImageResource(android.R.drawable.ic_menu_save);
        layout.addView(saveBtn);
    }

}
