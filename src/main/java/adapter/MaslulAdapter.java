/*
 * Shows a list of study types as rows with a check mark and lets the user select at most three of
 * them. The constructor counts the items already checked into num_v, and getView draws each row's
 * mark from its item's ischeck flag. A click toggles the flag, adjusts num_v and calls func_v or
 * remove_v, which a subclass implements to react to each change.
 */
package adapter;

import adapterItems.StudyTypeboolean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelreLix.avodaachshav.R;
import com.selrelix.library.controller.activity.SuperActivity;

import java.util.ArrayList;
import java.util.List;

import utils.App;

public  abstract class MaslulAdapter extends ArrayAdapter<StudyTypeboolean>{
	private Context context;
	private List<StudyTypeboolean> objects;
	/**
	 * Holds the number of checked items. It starts from the list given to the constructor and is
	 * kept in step by the click handler.
	 */
	int num_v = 0;
	
	public MaslulAdapter(Context context, int textViewResourceId,ArrayList<StudyTypeboolean> arr) {
		super(context, textViewResourceId,arr);
		this.context = context;
		objects = arr;
		for (StudyTypeboolean o : arr)
			if (o.getIscheck()) num_v++;

	}
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Sizes are set only on freshly inflated rows. Each row is the full screen width by
			// 6.94% of the height (133 px on a 1920-pixel-high screen), with text at 2.8% of the
			// height. The check mark is 5.3% × 2.3% of the screen, pinned right with a 9.2% right
			// margin.
			convertView = LayoutInflater.from(context).inflate(R.layout.maslul_row, null);
			RelativeLayout LL=(RelativeLayout) convertView.findViewById(R.id.line);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight*0.0694));
			LL.setLayoutParams(params);
			
			TextView text=(TextView)convertView.findViewById(R.id.txt);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.028));
			
			final ImageView blue_vi = (ImageView) convertView.findViewById(R.id.blue_vi);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.053), (int)(App.screenHeight*0.023));
			params2.setMargins(0, 0, (int)(App.screenWidth*0.092), 0);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			blue_vi.setLayoutParams(params2);

		}

		
		((TextView)convertView.findViewById(R.id.txt)).setText(objects.get(position).getName());

		
		

		final ImageView blue_vi = (ImageView) convertView.findViewById(R.id.blue_vi);
	
		// A row's ischeck is its selection state, kept by the clicks; num_v counts the checked
		// rows and the click handler compares against it.
		if(objects.get(position).getIscheck() == true){
			blue_vi.setVisibility(ImageView.VISIBLE);
		}
		else
			blue_vi.setVisibility(ImageView.GONE);
		

		// A new listener is set on every bind because a recycled row may now stand for a different
		// position. It captures this call's position and check mark.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The check mark shows the row's selection state.
					if(blue_vi.isShown()){
						num_v--;
						objects.get(position).setIscheck(false);
						blue_vi.setVisibility(ImageView.GONE);
						remove_v(objects.get(position));
					}
					else if(num_v>2)
						((SuperActivity)context).showToast("ניתן לבחור עד 3 קטגוריות");
					else
					{
						// When three items are already checked (num_v of 3), the else-if above
						// only shows a toast. Otherwise the item is checked here and passed to
						// func_v.
						num_v++;
						objects.get(position).setIscheck(true);
						blue_vi.setVisibility(ImageView.VISIBLE);
						func_v(objects.get(position));
					}
			}
		});

		return convertView;
	}
	/**
	 * func_v is called after an item becomes checked and remove_v after one is unchecked, both
	 * with num_v already updated.
	 */
	public abstract void func_v(StudyTypeboolean object);
	public abstract void remove_v(StudyTypeboolean object);

}
