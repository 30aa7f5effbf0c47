/*
 * Lists PoiInfoParcelable places with their name and address, and shows a button only on the row
 * whose position equals the index passed to the constructor.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.PoiInfoParcelable;

import java.util.List;

public class ChooseLocationAdapter extends BaseAdapter {
	private List<PoiInfoParcelable> poinInfoList = null;
	private Context context;
	/**
	 * Index of the row that shows the location button; a value outside 0 to count minus 1 shows it
	 * on no row.
	 */
	private int pos;

	public ChooseLocationAdapter(Context context,
			List<PoiInfoParcelable> poinInfoList, int pos) {
		this.context = context;
		this.poinInfoList = poinInfoList;
		this.pos = pos;
	}

	@Override
	public int getCount() {
		return poinInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return poinInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no view to recycle, the row is inflated and its three child views are cached in a
		// holder kept as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_location_item, null);
			holder.locationTv = (TextView) convertView
					.findViewById(R.id.tv_location_detail);
			holder.cityTv = (TextView) convertView.findViewById(R.id.tv_city);
			holder.locationBtn = (Button) convertView
					.findViewById(R.id.iv_current_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiInfoParcelable mPoiInfoParcelable = poinInfoList.get(position);
		String address = mPoiInfoParcelable.address;
		String name = mPoiInfoParcelable.name;
		// A null address or name leaves that text view unchanged.
		if (address != null) {
			holder.cityTv.setText(address);
		}
		if (name != null) {
			holder.locationTv.setText(name);
		}
		// Visibility is set in both branches because rows are recycled: with pos 2, only the row
		// at position 2 shows the button.
		if (position == pos) {
			holder.locationBtn.setVisibility(View.VISIBLE);
		} else {
			holder.locationBtn.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView locationTv;
		public TextView cityTv;
		public Button locationBtn;
	}
}
