/*
 * One cell of an IndexBar: it keeps its tag string as the view tag, inflates its layout through
 * the Activity and shows the tag in a text view. It also holds an index that IndexBar sets to the
 * cell's centre y and uses to hit-test touches.
 */
package com.fenmevel.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;

public class IndexView extends RelativeLayout {
	private Context mContext = null;
	private int index = 0;
	private TextView tvTag = null;

	public IndexView(Context context, String tag) {
		super(context);
		mContext = context;
		// Must come before setContentView and setupViews, because setupViews reads getTag() and
		// would otherwise get null.
		this.setTag(tag);
		this.setContentView(R.layout.indexview);

		setupViews();
	}

	private void setupViews() {
		tvTag = (TextView) findViewById(R.id.tv_tag);
		tvTag.setText(this.getTag().toString());
	}

	public void setContentView(int layoutId) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Casts the context to Activity, so any other context throws ClassCastException.
		RelativeLayout layout = (RelativeLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(layoutId, null);
		addView(layout, lp);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
