/*
 * Shows items in rows of two side-by-side slots, each with an image whose height is derived from
 * the screen width. getCount reports a fixed 10 rows that do not depend on mGoodsList, and getView
 * maps row r to item indexes 2r and 2r + 1. Each slot gets a click listener carrying its item
 * index, and the second slot is hidden when its row's first index equals getCount() - 1. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.util.Utils;

import java.util.List;

public class ShoppingListAdapter extends BaseAdapter {
	private List<ColumnVo> mGoodsList;
	private Context context;
	private ListView listView;
	/**
	 * One shared instance is applied to both images in every row, so changing it affects all of
	 * them at once.
	 */
	private LinearLayout.LayoutParams params;
	private int screenWidth, imgHeight;

	public ShoppingListAdapter(Context context, List<ColumnVo> mGoodsList,ListView listView) {
		super();
		this.context = context;
		this.mGoodsList = mGoodsList;
		this.listView = listView;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		screenWidth = Utils.getMobileWidth(context);
		// screenWidth / 2 is integer division; if dip2px returns 108 on a 1080-pixel screen, (540
		// - 108) * 1.24 = 535.68, truncated to 535.
		imgHeight = (int) (((screenWidth/2-Utils.dip2px(context, 36))*1.24F));
	}

	public List<ColumnVo> getmGoodsList() {
		return mGoodsList;
	}

	public void setmGoodsList(List<ColumnVo> mGoodsList) {
		this.mGoodsList = mGoodsList;
	}

	@Override
	public int getCount() {
		// Fixed row count, independent of how many goods the list holds.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return mGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// each row shows two items
		position = position * 2;
		// Re-set on each bind before the shared params are attached to the images below.
		params.height = imgHeight;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shopping_item, null);

			vHolder.shoppingLayout1 = (RelativeLayout) convertView.findViewById(R.id.layout_shopping1);
			vHolder.shoppingLayout2 = (RelativeLayout) convertView.findViewById(R.id.layout_shopping2);
			vHolder.clickLayout1 = (RelativeLayout) convertView.findViewById(R.id.layout_click1);
			vHolder.clickLayout2 = (RelativeLayout) convertView.findViewById(R.id.layout_click2);
			vHolder.titleTv1 = (TextView) convertView.findViewById(R.id.tv_title1);
			vHolder.titleTv2 = (TextView) convertView.findViewById(R.id.tv_title2);
			vHolder.priceTv1 = (TextView) convertView.findViewById(R.id.tv_price1);
			vHolder.priceTv2 = (TextView) convertView.findViewById(R.id.tv_price2);
			vHolder.imgIv1 = (ImageView) convertView.findViewById(R.id.iv_img1);
			vHolder.imgIv2 = (ImageView) convertView.findViewById(R.id.iv_img2);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.imgIv1.setLayoutParams(params);
		vHolder.clickLayout1.setOnClickListener(new mOnClickListener(position));
		// Row 4 becomes index 8; since 8 differs from getCount() - 1, the second slot is shown and
		// its listener receives index 9.
		if (getCount() - 1 != position) {
			vHolder.imgIv2.setLayoutParams(params);
			vHolder.shoppingLayout2.setVisibility(View.VISIBLE);
			vHolder.clickLayout2.setOnClickListener(new mOnClickListener(position + 1));
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
			vHolder.shoppingLayout2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout shoppingLayout1, shoppingLayout2, clickLayout1, clickLayout2;
		TextView titleTv1, titleTv2;
		TextView priceTv1, priceTv2;
		ImageView imgIv1, imgIv2;
	}

	/**
	 * Holds the item index computed in getView for the slot it is attached to.
	 */
	class mOnClickListener implements View.OnClickListener {
		private int pos;

		public mOnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
