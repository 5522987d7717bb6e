/*
 * Presents the same share sheet as ShareActivity for larger screens, using the same layout, intent
 * extras and click handlers. onCreate applies smaller width factors to the title text, icon size
 * and cancel text. Each handler shares the stored text, link and optional image and then finishes
 * the sheet with a slide-down exit.
 */
package com.selrelix.library.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrelix.library.R;
import com.selrelix.library.utils.AndroidUtils;

import java.io.File;

public class ShareTabletActivity extends SuperActivity {

	File imageFile;
	String text;
	String url;
	String imageUrl;
	String appName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		int h = getResources().getDisplayMetrics().heightPixels;
		double w = getResources().getDisplayMetrics().widthPixels;

		// At 1600×2560 the title box is 1280×256 px, and the 0.03 factor gives it 48 px text.
		LinearLayout.LayoutParams imgParms = new LayoutParams((int) (0.8 * w), (int) (0.1 * h));
		imgParms.gravity = Gravity.CENTER_HORIZONTAL;
		TextView tv = (TextView) findViewById(R.id.title_txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03 * w));
		tv.setLayoutParams(imgParms);

		// All four icons share this params object, so changing it resizes every one of them; at
		// width 1600 each icon is 184 px square with a 93 px left margin.
		imgParms = new LayoutParams((int) (0.1153 * w), (int) (0.1153 * w));
		imgParms.gravity = Gravity.CENTER_HORIZONTAL;
		imgParms.setMargins((int) (0.0583 * w), 0, 0, 0);
		findViewById(R.id.facebook_img).setLayoutParams(imgParms);
		findViewById(R.id.whatsup_img).setLayoutParams(imgParms);
		findViewById(R.id.twitter_img).setLayoutParams(imgParms);
		findViewById(R.id.email_img).setLayoutParams(imgParms);

		// The messages icon needs its own params to carry a right margin as well.
		imgParms = new LayoutParams((int) (0.1153 * w), (int) (0.1153 * w));
		imgParms.gravity = Gravity.CENTER_HORIZONTAL;
		imgParms.setMargins((int) (0.0583 * w), 0, (int) (0.0583 * w), 0);
		findViewById(R.id.messanges_img).setLayoutParams(imgParms);

		((TextView) findViewById(R.id.cancel_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (w * 0.03));

		// At height 2560 the cancel row is 248 px tall with an 89 px top margin, and its text from
		// the 0.03 factor is 48 px.
		LinearLayout.LayoutParams cancelParms = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.0969 * h));
		cancelParms.setMargins(0, (int) (h * 0.035), 0, 0);
		findViewById(R.id.cancel_txt).setLayoutParams(cancelParms);

		// With no image path, imageFile stays null and the handlers send text only.
		if (getIntent().getStringExtra("imageFilePath") != null) {
			String filePath = getIntent().getStringExtra("imageFilePath");
			imageFile = new File(filePath);
		}

		// Absent extras come back as null, which string concatenation in the handlers turns into
		// the word null.
		text = getIntent().getStringExtra("text");
		url = getIntent().getStringExtra("url");
		imageUrl = getIntent().getStringExtra("imageUrl");
		appName = getIntent().getStringExtra("appName");

	}

	public void facebookClick(View view) {
		onBackPressed();
	}

	public void twitterClick(View view) {
		AndroidUtils.startTwitterTweet(this, 0, text, url);
		onBackPressed();
	}

	public void whatsupClick(View view) {
		if (imageFile != null)
			AndroidUtils.startWhatsappShare(this, 3, "Mabrukey", text + "\n" + url, Uri.fromFile(imageFile));
		else
			AndroidUtils.startWhatsappShare(this, 3, "Mabrukey", text + "\n" + url, null);
		onBackPressed();
	}

	public void messangesClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		if (imageFile != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		// Pinned to this package, startActivity throws ActivityNotFoundException when that package
		// cannot handle the intent; the user is told and the sheet closes.
		intent.setPackage("com.android.mms");
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			showToast("Messages is not available");
		}
		onBackPressed();
	}

	public void emailClick(View view) {
		// The mailto URI has an empty address, so the user fills in the recipient; the chooser
		// lists the apps that can handle it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (imageFile != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		startActivity(Intent.createChooser(intent, "Share"));
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.push_down);
	}

	public void exit(View view) {
		onBackPressed();
	}

	public void nothing(View view) {

	}

}
