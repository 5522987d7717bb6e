/*
 * Binds chat messages to list rows and lays each row out as either the user's own message or
 * someone else's. getView fills a row from the ChatItem at its position. Own messages are
 * right-aligned on the blue bubble with the profile picture hidden. Other messages are
 * left-aligned on the gray bubble, and the sender's picture is loaded from its URL. Sizes and
 * margins are fractions of App.screenWidth and App.screenHeight, and checkDate turns a recent
 * timestamp into a relative-age label.
 */
package adapter;

import adapterItems.ChatItem;

import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelreLix.avodaachshav.R;
import com.selrelix.library.view.SuperImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utils.App;

public class ChatListAdapter extends ArrayAdapter<ChatItem> {
	private Context context;
	

	/**
	 * getCount counts rows from this list, not from the base adapter's own count.
	 */
	List<ChatItem> items;
	int x;
	/**
	 * This constructor leaves items null, so getCount reports 0 rows for an adapter built this
	 * way.
	 */
	public ChatListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}
	public ChatListAdapter(Context context, int textViewResourceId, List<ChatItem> objects) {
		super(context, textViewResourceId,objects);
		this.context = context;
		items = objects;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		try {
			
			// A recycled row already holds the inflated views, so this branch only looks them up
			// again and rebinds them. The else branch inflates row_chat first and then applies the
			// same styling.
			if (convertView != null) {
				LinearLayout ll_main = null;
				SuperImageView image_profile_image = null;
				LinearLayout ll_texts = null;
				ImageView image_blue = null;
				ImageView image_gray = null;
				LinearLayout ll_text = null;
				TextView tv_content = null;
				TextView tv_date = null;
				
				
				ll_main = (LinearLayout) convertView.findViewById(R.id.chat_ll_main);
				image_profile_image = (SuperImageView) convertView.findViewById(R.id.chat_profile_image);
				ll_texts = (LinearLayout) convertView.findViewById(R.id.chat_ll_texts);
				image_blue = (ImageView) convertView.findViewById(R.id.chat_blue);
				image_gray = (ImageView) convertView.findViewById(R.id.chat_gray);
				ll_text = (LinearLayout) convertView.findViewById(R.id.chat_ll_text_con);
				tv_content = (TextView) convertView.findViewById(R.id.chat_tv_content);
				tv_date = (TextView) convertView.findViewById(R.id.chat_tv_date);
				
				// The text size in pixels is screenHeight × 0.0068 × 2.5, or screenHeight × 0.017.
				// On a 1920-pixel-high screen that gives 32.64 px.
				tv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((App.screenHeight*0.0068)*2.5));
				
				ChatItem item = getItem(position);
				tv_content.setText(item.getText());
				tv_date.setText(checkDate(item.getDate()));
				tv_date.setPadding((int)(App.screenWidth*0.03), 0, 0, 0);
				tv_date.setTextColor(Color.rgb(215, 215, 215));
				// Both branches set the picture and bubble visibility, the bubble colour and the
				// text layout params. A recycled row may last have shown the other kind of
				// message, so leaving any of these out would carry its old look over.
				if(item.getIsMe()==true){
					image_profile_image.setVisibility(View.GONE);
					ll_main.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					tv_content.setTextColor(Color.WHITE);
					tv_content.setBackgroundResource(R.drawable.blue_chat);
					image_gray.setVisibility(View.GONE);
					image_blue.setVisibility(View.VISIBLE);
					// One WRAP_CONTENT params object is shared by ll_text and tv_date, with a
					// right margin of 1% of the screen width. The date's padding then moves to its
					// right side at 3% of the width, which is 32 px on a 1080-pixel-wide screen.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(0, 0, (int)(App.screenWidth*0.01), 0);
					param.gravity = Gravity.RIGHT;
					ll_text.setLayoutParams(param);
					tv_date.setLayoutParams(param);
					tv_date.setPadding(0, 0, (int)(App.screenWidth*0.03), 0);
					ll_text.setGravity(Gravity.RIGHT);
				}else{
					image_profile_image.setVisibility(View.VISIBLE);
					image_profile_image.setImageUrl(item.getUrlImage());
					// The picture is sized to 11.5% of the width by 6% of the height, for example
					// 124 × 115 px on a 1080 × 1920 screen. It is pinned to the top with small
					// left and top margins.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(App.screenWidth*0.115), (int)(App.screenHeight*0.060));
					param.setMargins((int)(App.screenWidth*0.02), (int)(App.screenHeight*0.007), 0, 0);
					param.gravity = Gravity.TOP;
					image_profile_image.setLayoutParams(param);
					ll_main.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					tv_content.setTextColor(Color.BLACK);
					tv_date.setGravity(Gravity.LEFT);
					tv_content.setBackgroundResource(R.drawable.gray_chat);
					image_gray.setVisibility(View.VISIBLE);
					image_blue.setVisibility(View.GONE);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					param2.setMargins((int)(App.screenWidth*0.01), 0, 0, 0);
					param2.gravity = Gravity.LEFT;
					ll_text.setLayoutParams(param2);
					ll_text.setGravity(Gravity.LEFT);
					tv_date.setLayoutParams(param2);
					tv_date.setPadding((int)(App.screenWidth*0.03), 0, 0, 0);
				}
				
				
				
				
			}else{
				// The row is inflated with no parent, so the layout params on its root in XML are
				// not applied, and sizes are set in code instead.
				view = LayoutInflater.from(getContext()).inflate(R.layout.row_chat, null);
				
				// these params are built but never applied
				LinearLayout.LayoutParams image_param = new LinearLayout.LayoutParams((int)(App.screenWidth*0.115), (int)(App.screenHeight*0.060));
				RelativeLayout.LayoutParams rel_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				final LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.chat_ll_main);
				final SuperImageView image_profile_image = (SuperImageView) view.findViewById(R.id.chat_profile_image);
				final LinearLayout ll_texts = (LinearLayout) view.findViewById(R.id.chat_ll_texts);
				final ImageView image_blue = (ImageView) view.findViewById(R.id.chat_blue);
				final ImageView image_gray = (ImageView) view.findViewById(R.id.chat_gray);
				final LinearLayout ll_text = (LinearLayout) view.findViewById(R.id.chat_ll_text_con);
				final TextView tv_content = (TextView) view.findViewById(R.id.chat_tv_content);
				final TextView tv_date = (TextView) view.findViewById(R.id.chat_tv_date);
				
				
				final ChatItem item = getItem(position);
				tv_content.setText(item.getText());
				tv_date.setText(checkDate(item.getDate()));
				tv_date.setTextColor(Color.rgb(215, 215, 215));
				tv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((App.screenHeight*0.0068)*2.5));
				if(item.getIsMe()==true){
					image_profile_image.setVisibility(View.GONE);
					ll_main.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					tv_content.setTextColor(Color.WHITE);
					tv_content.setBackgroundResource(R.drawable.blue_chat);
					image_gray.setVisibility(View.GONE);
					image_blue.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(0, 0, (int)(App.screenWidth*0.01), 0);
					param.gravity = Gravity.RIGHT;
					ll_text.setLayoutParams(param);
					ll_text.setGravity(Gravity.RIGHT);
					tv_date.setLayoutParams(param);
					tv_date.setPadding(0, 0, (int)(App.screenWidth*0.03), 0);
				}else{
					image_profile_image.setVisibility(View.VISIBLE);
					image_profile_image.setImageUrl(item.getUrlImage());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(App.screenWidth*0.115), (int)(App.screenHeight*0.060));
					param.setMargins((int)(App.screenWidth*0.02), (int)(App.screenHeight*0.007), 0, 0);
					param.gravity = Gravity.TOP;
					image_profile_image.setLayoutParams(param);
					ll_main.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					tv_content.setTextColor(Color.BLACK);
					tv_date.setGravity(Gravity.LEFT);
					tv_content.setBackgroundResource(R.drawable.gray_chat);
					image_gray.setVisibility(View.VISIBLE);
					image_blue.setVisibility(View.GONE);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					param2.setMargins((int)(App.screenWidth*0.01), 0, 0, 0);
					param2.gravity = Gravity.LEFT;
					ll_text.setLayoutParams(param2);
					tv_date.setLayoutParams(param2);
					tv_date.setPadding((int)(App.screenWidth*0.03), 0, 0, 0);
					ll_text.setGravity(Gravity.LEFT);
				}
			}
			return view;
		} catch (Exception e){
			// Any exception during binding is printed, and the method then returns the incoming
			// convertView, which is null when a new row was being created.
			e.printStackTrace();
		}
		
		return convertView;
	}
	/**
	 * Turns a "dd/MM/yyyy HH:mm:ss" timestamp into a relative hours or minutes label when it is
	 * less than a day old; otherwise the input string is returned unchanged.
	 */
	private String checkDate(String date_check){
		String ans;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		Calendar cal1 = Calendar.getInstance();
		Date date11 = null;
		// Strings of length 0 or 1 are not parsed. cal then keeps the current time, the difference
		// is about zero, and the label reads 0 minutes.
		if(date_check.length()>1){
			try {
				date11 = sdf.parse(date_check);
			} catch (ParseException e) {e.printStackTrace();}
			catch (java.text.ParseException e) {
				e.printStackTrace();}
			cal.setTime(date11);
		}
		// Both calendars start at the current time, so once cal holds the parsed date the
		// difference is the message's age in milliseconds.
		long difference = cal1.getTimeInMillis() - cal.getTimeInMillis();     
		// 86,400,000 ms is one day, and integer division truncates. An age of 25 hours (90,000,000
		// ms) gives 1, so the original string is returned.
		long diffDays = difference/86400000;
		ans = date_check;
		if(diffDays < 1){
			// Under a day, whole hours are shown, so 90 minutes (5,400,000 ms) gives 1. Below one
			// hour the label switches to whole minutes, so 30 minutes (1,800,000 ms) gives 30.
			ans = difference/3600000 + " "+"שעות ";
			if(difference/3600000 < 1){
				ans = (difference/60000)  + " "+"דקות ";
			}
		}
		return ans;
	}
	
}
