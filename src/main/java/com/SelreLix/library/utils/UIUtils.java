package com.selrelix.library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.Density;
import com.selrelix.library.model.DimensionsRect;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * UI Utility methods
 *
 */
public final class UIUtils {

	/**
	 * Inner class holding layout attributes for fluent generation (uses
	 * position 0 in the attributes arrays!)
	 */
	public final static class LayoutAttrs {
		// Note: layout_margin can be set with setMargins
		public int id = 0, backgroundResId = 0, layoutWidth = UIUtils.WRAP_CONTENT, layoutHeight = UIUtils.WRAP_CONTENT;
	}

	/** Use this object tag when creating layout classes to disable font setting */
	public static final String IGNORE_FONT = "IGNORE_FONT";
	/** Use this object tag when creating layout classes to fix dp dimensions */
	public static final String IGNORE_DP_FIX = "IGNORE_DP_FIX";

	/** An array of attributes to get from layout xml files (To ease parsing) */
	//@formatter:off
	private static final int androidAttributes[] = new int []{
		android.R.attr.id,
		android.R.attr.background,
		android.R.attr.layout_width,
		android.R.attr.layout_height
	};
	//@formatter:on

	/** Use MATCH_PARENT instead of FILL_PARENT */
	public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	public static final String SPANTOKEN_UNDERLINE = "#U#";
	public static final String SPANTOKEN_ITALIC = "#I#";
	public static final String SPANTOKEN_BOLD = "#B#";


	/**
	 * Applies a custom font to all text views in a root view and child views.
	 * 
	 * @param root
	 *            - Root or most parent view
	 * @param customFont
	 *            - The font to use in children text views
	 */
	public static void applyCustomFont(final View root, final Typeface customFont) {
		if (root == null) {
			return;
		}

		// This compares the tag by reference, so only a tag set to the IGNORE_FONT constant itself
		// matches. When it matches, the whole subtree is skipped, children included.
		if ((root.getTag() != null) && (root.getTag() == UIUtils.IGNORE_FONT)) {
			// Ignore this view
			return;

		}
		if (root instanceof TextView) {
			((TextView) root).setTypeface(customFont);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				UIUtils.applyCustomFont(((ViewGroup) root).getChildAt(i), customFont);
			}
		}
	}


	/**
	 * Shows a non-cancelable dialog over the activity so that touches reach the dialog instead of
	 * the screen. The caller owns the returned dialog and must dismiss it to restore input.
	 */
	public static Dialog disableAllTouch(final Activity context) {
		final Dialog d = new Dialog(context, R.style.FloatingTransparent);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.getWindow().setBackgroundDrawable(null);

		d.show();
		return d;
	}

	public static void disableHAforView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// disable hardware acceleration for the view
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Fixes dimensions according to screen density
	 * @param view
	 */
	public static void fixViewDimensions(final View view) {
		// Views tagged IGNORE_DP_FIX (compared ignoring case), adapter views and views without
		// layout params are left unscaled, together with all their children.
		if (view == null || view.getLayoutParams() == null
				|| StringUtils.equalsIgnoreCase(ObjectUtils.toString(view.getTag()), UIUtils.IGNORE_DP_FIX)
				|| view instanceof AdapterView
				|| view instanceof com.selrelix.library.view.horizontallistview.AdapterView
				) {
			return;
		}

		if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
			final ViewGroup.LayoutParams layParams = view.getLayoutParams();
			final float ratio = Config.getDensity().getDifferenceRatio();
			// Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep
			// their meaning. With ratio 1.5 a width of 33 becomes 49, because the cast truncates
			// 49.5. Each call multiplies again, so a view should pass through here only once.
			if (layParams.height > 0) {
				layParams.height = (int) (layParams.height * ratio);
			}
			if (layParams.width > 0) {
				layParams.width = (int) (layParams.width * ratio);
			}
			if (layParams instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) layParams).setMargins(
						(int) (((ViewGroup.MarginLayoutParams) layParams).leftMargin * ratio),
						(int) (((ViewGroup.MarginLayoutParams) layParams).topMargin * ratio),
						(int) (((ViewGroup.MarginLayoutParams) layParams).rightMargin * ratio),
						(int) (((ViewGroup.MarginLayoutParams) layParams).bottomMargin * ratio));
			}
			view.setPadding(
					(int) (view.getPaddingLeft() * ratio),
					(int) (view.getPaddingTop() * ratio),
					(int) (view.getPaddingRight() * ratio),
					(int) (view.getPaddingBottom() * ratio));


			// A failure here is only logged, and the children below are still processed.
			try {
				view.setLayoutParams(layParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					UIUtils.fixViewDimensions(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}

	public static LayoutAttrs getLayoutAttrs(final Context c, final AttributeSet attrs) {
		final LayoutAttrs layoutAttrs = new LayoutAttrs();
		// Attribute indexes follow the order of androidAttributes, so index 0 is
		// android.R.attr.id. Only the id is read; the other fields keep their defaults. A missing
		// id yields 0.
		final TypedArray a = c.obtainStyledAttributes(attrs, UIUtils.androidAttributes);

		try {
			layoutAttrs.id = a.getResourceId(0, 0);
		} catch (final Exception e) {
		}

		a.recycle();

		return layoutAttrs;
	}

	/**
	 * Gets the view in a requested position in a list view
	 * 
	 * @param listView
	 *            - The list view
	 * @param pos
	 *            - The position of child view in the specified list view
	 * @return The child view
	 */
	public static View getViewForPosition(final ListView listView, final int pos) {
		// Returns null for a position past the adapter's count, and for a position scrolled out of
		// view, since only visible rows have child views.
		if (pos >= listView.getAdapter().getCount()) {
			// position unavailable
			return null;
		}

		final int firstPos = listView.getFirstVisiblePosition();
		final int lastPos = listView.getLastVisiblePosition();
		if ((pos < firstPos) || (pos > lastPos)) {

			return null;
		}

		// Child indexes start at the first visible row. With firstPos 10, position 12 is child 2.
		final int childIndex = pos - firstPos;
		return listView.getChildAt(childIndex);
	}

	/**
	 * Get a view's location relative to the screen
	 * 
	 * @param v
	 *            - the view
	 * @return DimensionsRect with the view x,y,width,height
	 */
	public static DimensionsRect getViewLocationOnScreen(final View v) {
		final int[] l = new int[2];
		v.getLocationOnScreen(l);
		return new DimensionsRect(new Vector2D(l[0], l[1]), v.getWidth(), v.getHeight());
	}


	/**
	 * Handy way to get a view's measures (height + width) before it is added to
	 * the view hierarchy. Note that this should <b>not be used for views
	 * residing in an activity layout</b> as can result in incorrect results
	 * 
	 * @param hiddenView
	 *            the hiddenView to measure
	 * @return An object containing the view's width and height to an easily
	 *         accessible format
	 */
	public static DimensionsRect getViewMeasures(final View hiddenView) {
		// A spec of 0 is MeasureSpec.UNSPECIFIED, so the view reports the size it wants and no
		// parent constraint applies.
		if (hiddenView.getWidth() != 0 && hiddenView.getHeight() != 0) {
			return new DimensionsRect(hiddenView.getWidth(), hiddenView.getHeight());
		} else {
			// This view has no size yet, so we measure it before sending it back.
			hiddenView.measure(0, 0);

			return new DimensionsRect(hiddenView.getMeasuredWidth(), hiddenView.getMeasuredHeight());
		}
	}
	/**
	 * Indicates that a certain action was outside of the boundary of a certain view. This is used to hide dropdowns and menu popups if
	 * you clicked or touched in other parts of the screen
	 * 
	 * @param view
	 *            - View to check if the action was outside its bounds
	 * @param event
	 *            - Action on screen
	 * @return
	 */
	public static boolean isClickedOutsideOfView(final View view, final MotionEvent event) {
		if (event == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// Always outside if outside
			return true;
		}

		// Only ACTION_DOWN is tested against the bounds; other actions such as MOVE or UP return
		// false. The hit rect is in parent coordinates, so the event must use the same space.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Click in a menu view - do not block screen behind it
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			final Rect rect = new Rect();
			view.getHitRect(rect);
			if (!rect.contains(x, y)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isFullscreen(final Window activityWindow) {
		// True only when the FLAG_FULLSCREEN bit is set in the window flags.
		return (activityWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams
				.FLAG_FULLSCREEN;
	}

	public static void reverseLayoutDirection(final LinearLayout view) {
		final ArrayList<View> views = new ArrayList<>();

		for (int i = 0; i < view.getChildCount(); i++) {
			views.add(view.getChildAt(i));
		}
		// Children have to be detached before they are re-added, because a view that still has a
		// parent cannot be added again. Each child keeps its own layout params.
		view.removeAllViews();

		Collections.reverse(views);

		for (final View v : views) {
			view.addView(v);
		}

		views.clear();

	}

	/**
	 * Set animation camera distance
	 *
	 * @param view
	 * @param biggestLength
	 */
	public static void setAnimationCameraDistance(final View view, final int biggestLength) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// The value handed to Density.dp is the length plus 1280; for example, 200 gives
			// Density.dp(1480).
			view.setCameraDistance(Density.dp(biggestLength + 1280));
		}
	}

	/**
	 * Set the dimensions of a given view
	 * 
	 * @param view
	 *            - The view to modify
	 * @param width
	 *            - The new width
	 * @param height
	 *            - The new height
	 */
	public static void setLayoutDimens(final View view, final int width, final int height) {
		if (view == null || view.getLayoutParams() == null) {
			return;
		}

		final ViewGroup.LayoutParams layParams = view.getLayoutParams();
		layParams.width = width;
		layParams.height = height;

		view.setLayoutParams(layParams);
	}

	/**
	 * Set layout margins on a given view
	 * 
	 * @param view
	 *            - The view to modify.
	 * @param left
	 *            - The left margin
	 * @param top
	 *            - The top margin
	 * @param right
	 *            - The right margin
	 * @param bottom
	 *            - The bottom margin
	 */
	public static void setMargins(final View view, final int left, final int top, final int right, final int bottom) {
		// If the params are not MarginLayoutParams, the call does nothing.
		if (view == null || view.getLayoutParams() == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}

		final ViewGroup.MarginLayoutParams layParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layParams.leftMargin = left;
		layParams.topMargin = top;
		layParams.rightMargin = right;
		layParams.bottomMargin = bottom;

		view.setLayoutParams(layParams);
	}

	/**
	 * Applies bold, then italic, then underline. Each step handles only the first pair of its
	 * token, so "#B#hi#B#" becomes "hi" in bold.
	 */
	public static CharSequence setSpanAutoTokens(final CharSequence input) {
		CharSequence tempToReturn = input;

		tempToReturn = setSpanBetweenTokens(tempToReturn, SPANTOKEN_BOLD, new StyleSpan(Typeface.BOLD));
		tempToReturn = setSpanBetweenTokens(tempToReturn, SPANTOKEN_ITALIC, new StyleSpan(Typeface.ITALIC));
		tempToReturn = setSpanBetweenTokens(tempToReturn, SPANTOKEN_UNDERLINE, new UnderlineSpan());

		return tempToReturn;
	}


	public static CharSequence setSpanBetweenTokens(final CharSequence text, final String token, final CharacterStyle... cs) {
		// If the token is absent, the end search also returns -1, and that is the check that
		// leaves the text unchanged. For "a#B#bc#B#d", start is 4 and end is 6, so the span covers
		// "bc".
		final int startSpanIndex = text.toString().indexOf(token) + token.length();
		final int endSpanIndex = text.toString().indexOf(token, startSpanIndex);

		if ((startSpanIndex > -1) && (endSpanIndex > -1)) {
			final SpannableStringBuilder finalText = new SpannableStringBuilder(text);
			for (final CharacterStyle c : cs) {
				finalText.setSpan(c, startSpanIndex, endSpanIndex, 0);
			}

			// remove closing token
			finalText.delete(endSpanIndex, endSpanIndex + token.length());
			// remove opening token
			finalText.delete(startSpanIndex - token.length(), startSpanIndex);

			return finalText;
		}
		return text;
	}

	public static void setSpanBetweenTokens(final TextView textView, final String token, final CharacterStyle... cs) {
		// A null or empty text view is left untouched.
		if ((textView == null) || textView.getText().toString().isEmpty()) {
			return;
		}
		textView.setText(UIUtils.setSpanBetweenTokens(textView.getText(), token, cs));
	}

	/**
	 * Used to format a date based on how long ago it was sent
	 * 
	 * @param date
	 *            - The time the event happened, in milliseconds
	 * @return Formatted date as string
	 */
	public static String timeAgoInWords(final long date) {
		// Integer math: a week is 7 * 3600000 * 24 = 604,800,000 ms, which still fits in an int.
		// Hours and minutes are truncated, so 2h30m (9,000,000 ms) shows "2h". The day-of-year
		// branches only compare dates within the same year, because the first branch catches any
		// other year.
		final long timeSinceAdmTouch = System.currentTimeMillis() - date;
		final java.util.Calendar dbCal = DateUtils.toCalendar(new Date(date));

		String sendDateTxt = null;
		if (dbCal.get(java.util.Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
			// Different Year
			sendDateTxt = "Sent " + DateFormatUtils.format(dbCal, "MMM dd, yyyy", Locale.US);
		} else if (timeSinceAdmTouch > (7 * 3600000 * 24)) {
			// More than a week - display day and month
			sendDateTxt = "Sent " + DateFormatUtils.format(dbCal, "MMM dd", Locale.US);
		} else if ((Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - dbCal.get(java.util.Calendar.DAY_OF_YEAR)) > 1) {
			// Between 2 days to a week. Display day of week
			sendDateTxt = "Sent " + DateFormatUtils.format(dbCal, "EEEE", Locale.US);
		} else if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != dbCal.get(Calendar.DAY_OF_YEAR)) {
			// Wasn't today
			sendDateTxt = "Sent yesterday";
		} else if (timeSinceAdmTouch > 3600000) {
			// More than an hour ago - present in hours
			sendDateTxt = "Sent " + (timeSinceAdmTouch / 3600000) + "h ago";
		} else if (timeSinceAdmTouch > 60000) {
			// More than a minute ago - present in minutes
			sendDateTxt = "Sent " + (timeSinceAdmTouch / 60000) + "m ago";
		} else {
			// Same minute - present as now
			sendDateTxt = "Sent now";
		}
		return sendDateTxt;
	}

	public static String timeAgoInWordsHEB(final long date) {
		final java.util.Calendar dbCal = DateUtils.toCalendar(new Date(date));
		// Uses the same branching as timeAgoInWords, with the "iw" locale, no prefix and fixed
		// escaped strings. The year check here uses the default calendar, while the day checks use
		// the locale's calendar.
		Locale locale = new Locale("iw");
		String sendDateTxt = null;
		final long timeSinceAdmTouch = System.currentTimeMillis() - date;
		if (dbCal.get(java.util.Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
			// Different Year
			sendDateTxt = DateFormatUtils.format(dbCal, "MMM dd, yyyy", locale);
		} else if (timeSinceAdmTouch > (7 * 3600000 * 24)) {
			// More than a week - display day and month
			sendDateTxt = DateFormatUtils.format(dbCal, "MMM dd", locale);
		} else if ((Calendar.getInstance(locale).get(Calendar.DAY_OF_YEAR) - dbCal.get(java.util.Calendar.DAY_OF_YEAR)) > 1) {
			// Between 2 days to a week. Display day of week
			sendDateTxt = DateFormatUtils.format(dbCal, "EEEE", locale);
		} else if (Calendar.getInstance(locale).get(Calendar.DAY_OF_YEAR) != dbCal.get(Calendar.DAY_OF_YEAR)) {
			// Wasn't today
			sendDateTxt = "\u05D0\u05EA\u05DE\u05D5\u05DC";
		} else if (timeSinceAdmTouch > 3600000) {
			// More than an hour ago - present in hours
			sendDateTxt = "\u05DC\u05E4\u05E0\u05D9" + " " + (timeSinceAdmTouch / 3600000) + " " + "\u05E9\u05E2\u05D5\u05EA";
		} else if (timeSinceAdmTouch > 60000) {
			// More than a minute ago - present in minutes
			sendDateTxt = "\u05DC\u05E4\u05E0\u05D9" + " " + (timeSinceAdmTouch / 60000) + " " + "\u05D3\u05E7\u05D5\u05EA";
		} else {
			// Same minute - presented as now
			sendDateTxt = "\u05E2\u05DB\u05E9\u05D9\u05D5";
		}
		return sendDateTxt;
	}

	/**
	 * Unbinds all views used by given one. Use to save heap in extensive use of
	 * the view
	 *
	 * @param view
	 *            - The view to unbind
	 */
	public static void unbind(final View view) {
		// Recursively detaches drawables from their views so they no longer hold view callbacks.
		// After this call, backgrounds and images are gone.
		if (view == null) {
			return;
		}

		if (view.getBackground() != null) {
			// The callback is cleared before unscheduling, so the drawable cannot post to this
			// view again.
			view.getBackground().setCallback(null);
			view.unscheduleDrawable(view.getBackground());
		}
		view.setBackgroundResource(0);

		if (view instanceof ImageView) {
			final ImageView imgView = (ImageView) view;
			if (imgView.getDrawable() != null) {
				imgView.getDrawable().setCallback(null);
				imgView.setImageDrawable(null);
			}
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				UIUtils.unbind(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Hidden constructor for utility class
	 */
	private UIUtils() {
	}
}
