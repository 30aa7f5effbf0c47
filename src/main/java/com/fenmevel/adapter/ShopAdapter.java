/*
 * Binds a list of shop records to list rows that show name, address, phone and a rounded distance,
 * with a city header row above the first shop of each city. Each row compares its city with the
 * previous row's city to decide whether the header shows. Rows are recycled through a ViewHolder
 * stored as the view's tag, so every bind must reset header visibility and all texts. The call
 * icon gets a fresh listener on each bind that opens the phone dialer with that row's number.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.ShopInfoVo;
import com.fenmevel.util.ComparatorShop;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list show up on the next bind.
	 */
	private List<ShopInfoVo> shopInfoList;
	private Context context;
	private ComparatorShop comparator;

	public ShopAdapter(Context context, List<ShopInfoVo> shopInfoList) {
		super();
		this.context = context;
		this.shopInfoList = shopInfoList;
		comparator = new ComparatorShop();
	}

	public List<ShopInfoVo> getShopInfoList() {
		return shopInfoList;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must call it to
	 * refresh the view.
	 */
	public void setShopInfoList(List<ShopInfoVo> shopInfoList) {
		this.shopInfoList = shopInfoList;
	}

	@Override
	public int getCount() {
		return shopInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_shop_item, null);
			holder.labelLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_lable);
			holder.labelTv = (TextView) convertView.findViewById(R.id.tv_label);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.tv_shop_address);
			holder.phoneTv = (TextView) convertView
					.findViewById(R.id.tv_shop_phone);
			holder.callPhoneIv = (ImageView) convertView
					.findViewById(R.id.iv_call);
			holder.cityTv = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String labelCurValue = "";
		// The first row has no predecessor, so it compares against an empty string and normally
		// gets a header.
		String labelPreValue = (position - 1) >= 0 ? shopInfoList
				.get(position - 1).getCity() : "";
		labelCurValue = shopInfoList.get(position).getCity();
		// Headers group correctly only when shops of the same city sit next to each other in the
		// list.
		if (labelPreValue.equals(labelCurValue)) {
			holder.labelLayout.setVisibility(View.GONE);
		} else {
			holder.labelLayout.setVisibility(View.VISIBLE);
			holder.labelTv.setText(labelCurValue);
		}
		holder.nameTv.setText(shopInfoList.get(position).getName());
		holder.addressTv.setText(shopInfoList.get(position).getLocation());
		holder.phoneTv.setText(shopInfoList.get(position).getPhone());
		// A new listener is set on each bind, so a recycled row's icon always dials the position
		// it currently shows.
		holder.callPhoneIv.setOnClickListener(new CallPhoneListener(position));
		// distance in metres, shown in kilometres with one decimal
		double dis = ((double) Math.round(shopInfoList.get(position)
				.getDistance() / 100.0)) / 10;
		// Example: a distance of 1250 becomes 12.5, Math.round gives 13, and dividing by 10 shows
		// 1.3.
		holder.cityTv.setText("距离："+dis + "公里");
		return convertView;
	}

	/**
	 * Caches the findViewById lookups once per inflated row, so reused rows skip the searches.
	 */
	static class ViewHolder {
		public RelativeLayout labelLayout;
		public TextView labelTv;
		public TextView nameTv;
		public TextView addressTv;
		public TextView phoneTv;
		public TextView cityTv;
		public ImageView callPhoneIv;
	}

	private class CallPhoneListener implements View.OnClickListener {
		private int position;

		public CallPhoneListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The number is read from the list at click time; ACTION_DIAL only opens the dialer
			// prefilled and places no call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ shopInfoList.get(position).getPhone()));
			context.startActivity(intent);
		}
	}
}
