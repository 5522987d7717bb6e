/*
 * Tests the library's custom views on a bare screen: text views built from attribute sets, button
 * backgrounds across checked and enabled states, the star rating bar, the clipped progress bar and
 * the height animation evaluator. Views are constructed directly with Robolectric attribute sets,
 * so the attribute reading in each constructor runs without a layout file.
 */
package com.selrelix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrelix.library.view.HorizontalProgressBar;
import com.selrelix.library.view.SuperEditText;
import com.selrelix.library.view.SuperRatingBar;
import com.selrelix.library.view.SuperTextView;
import com.selrelix.library.view.animation.HeightEvaluator;
import com.selrelix.library.view.button.SuperButton;
import com.selrelix.library.view.button.SuperRadioButton;
import com.selrelix.library.view.drawable.GreyedOutDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's custom views and drawables. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Lib.Screen screen;

    @Before
    public void setUp() {
        screen = Lib.screen();
    }

    @Test
    public void textViewFromXmlTakesFontAndSpanTokens() {
        // #B# pairs mark bold and #I# pairs mark italic. The markers are dropped from the text,
        // giving "a bold it" with one style span over each marked word.
        final SuperTextView text = new SuperTextView(screen, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "a #B#bold#B# #I#it#I#")
                .addAttribute(R.attr.font, "@raw/oronlightmf").build());
        final Spanned spanned = (Spanned) text.getText();
        assertEquals("a bold it", spanned.toString());
        final StyleSpan[] spans = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("bold", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        assertEquals("it", spanned.subSequence(spanned.getSpanStart(spans[1]), spanned.getSpanEnd(spans[1])).toString());
        assertTrue(text.getTypeface() != null && text.getTypeface() != Typeface.DEFAULT);
        text.setTextSize(30);
        assertEquals(30f, text.getTextSize(), 0f);

        final SuperEditText edit = new SuperEditText(screen, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "3").addAttribute(android.R.attr.inputType, "number").build());
        assertEquals(3, edit.getMaxLines());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
    }

    @Test
    public void buttonDimsWhenCheckedAndGreysOutWhenDisabledLeavingItsDrawableAsItWas() {
        final SuperButton button = new SuperButton(screen);
        final ColorDrawable red = new ColorDrawable(Color.RED);
        // The button's background becomes a drawable wrapping red. It is kept as list so the test
        // can check that each state change returns to that same object.
        button.setPressedDimmedBackground(red);
        final Drawable list = button.getBackground();
        button.setChecked(true);
        // Checked shows a lighting colour filter, which dims the picture.
        assertTrue(button.getBackground().getColorFilter() instanceof LightingColorFilter);
        button.setChecked(false);
        assertSame(list, button.getBackground());
        button.setEnabled(false);
        // Disabled swaps in a greyed drawable: a colour matrix filter on the shown layer and alpha
        // 128, half of 255, on the whole.
        assertTrue(button.getBackground().getCurrent().getColorFilter() instanceof ColorMatrixColorFilter);
        assertEquals(128, button.getBackground().getAlpha());
        button.setEnabled(true);
        assertSame(list, button.getBackground());
        // The red drawable passed in keeps no filter and full alpha 255, so greying works on
        // separate drawables rather than changing the one given.
        assertNull(red.getColorFilter());
        assertEquals(255, red.getAlpha());
        // A null source gives null, not an empty drawable.
        assertNull(GreyedOutDrawable.newGreyedOutDrawable(null));

        // With a @null background from attributes, a colour set later must come through a disable
        // and enable cycle unchanged.
        final SuperRadioButton radio = new SuperRadioButton(screen, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@null").build());
        radio.setBackgroundColor(Color.RED);
        radio.setEnabled(false);
        radio.setEnabled(true);
        assertEquals(Color.RED, ((ColorDrawable) radio.getBackground()).getColor());
    }

    private static int shownStar(final View star) {
        // Reads the resource id of the image the star's state list is showing now, so on and off
        // stars can be told apart.
        return shadowOf(((StateListDrawable) star.getBackground()).getCurrent()).getCreatedFromResId();
    }

    @Test
    public void ratingBarChecksStarsUpToTheRatingAndFollowsTouches() {
        final SuperRatingBar bar = new SuperRatingBar(screen);
        bar.rate(3);
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 3 ? android.R.drawable.star_on : android.R.drawable.star_off, shownStar(bar.getChildAt(i)));
        }
        // A touch on the second star, at index 1, sets the rating to 2 and switches the third star
        // off.
        bar.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(2, bar.getRating());
        assertEquals(android.R.drawable.star_off, shownStar(bar.getChildAt(2)));
        // A rating above the maximum reads as the maximum: 9 gives 5 with the default five stars.
        // Raising the maximum to 7 makes seven stars and reads 7.
        bar.rate(9);
        assertEquals(5, bar.getRating());
        bar.setMax(7);
        assertEquals(7, bar.getChildCount());
        assertEquals(7, bar.getRating());
    }

    @Test
    public void progressBarClipsItsImageAndHeightEvaluatorSetsTheHeight() {
        final HorizontalProgressBar bar = new HorizontalProgressBar(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressImage, "@android:drawable/star_on").addAttribute(R.attr.max, "200").build());
        assertEquals(0, bar.getDrawable().getLevel());
        bar.setProgress(50);
        // Drawable levels run from 0 to 10000, so progress 50 of a max of 200 is a quarter, which
        // is level 2500.
        assertEquals(2500, bar.getDrawable().getLevel());

        final View view = new View(screen);
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        // At fraction 0.25 between 0 and 200 the height is 50, and evaluate() also writes that
        // height into the view's layout params.
        assertEquals(50, (int) new HeightEvaluator(view).evaluate(0.25f, 0, 200));
        assertEquals(50, view.getLayoutParams().height);
    }
}
