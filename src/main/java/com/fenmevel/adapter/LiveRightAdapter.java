/*
 * Lists RightLabel names for a side menu with an "all" entry placed first. The constructor inserts
 * that entry at index 0 of the list it is given, so the caller's own list gains the entry and all
 * its other labels move up one index. Each row shows only the label's name.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.RightLabel;

import java.util.List;

public class LiveRightAdapter extends BaseAdapter{
	private Context mContext;
	private List<RightLabel> mRightLabels;

	public LiveRightAdapter(Context mContext,List<RightLabel> rightLabels){
		this.mContext = mContext;
		this.mRightLabels = rightLabels;
		RightLabel rightLabel = new RightLabel();
		rightLabel.setLabel_id("all");
		rightLabel.setName("全部  ALL");
		// This inserts into the passed list itself, so the caller sees the added entry too, and
		// each construction with the same list adds another one.
		rightLabels.add(0, rightLabel);
	}
	
	@Override
	public int getCount() {
		return mRightLabels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RightLabel; callers that need the label read it from their
		// list at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.live_right_item, null);
			holder.live_right_tv = (TextView)convertView.findViewById(R.id.live_right_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		String rightStr = mRightLabels.get(position).getName();
		holder.live_right_tv.setText(rightStr);
		
		return convertView;
	}

	class ViewHolder{
		TextView live_right_tv;
	}
}
