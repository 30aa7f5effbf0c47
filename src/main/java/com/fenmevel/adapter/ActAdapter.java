/*
 * Binds a list of ActivesVo records to rows of adapter_activity_item for a list view, reusing
 * inflated rows through a ViewHolder kept in each row's tag. Each bind loads the record's first
 * image URL through BitmapUtil, fills in the title, area and gift value, and chooses between a
 * deadline label and an ended label based on the end date.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.util.Utils;

import java.util.List;

public class ActAdapter extends BaseAdapter {
	private Context context;
	private List<ActivesVo> activesList;
	private BitmapUtil bitmapUtil;

	public ActAdapter(Context context, List<ActivesVo> activesList) {
		super();
		this.context = context;
		this.activesList = activesList;
		// One BitmapUtil is created per adapter from the constructor's context, and every getView
		// call uses it.
		bitmapUtil = BitmapUtil.create(context);
	}

	public List<ActivesVo> getActivesList() {
		return activesList;
	}

	/**
	 * Only swaps the list reference; a bound list view reads the new data after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setActivesList(List<ActivesVo> activesList) {
		this.activesList = activesList;
	}

	@Override
	public int getCount() {
		return activesList.size();
	}

	@Override
	public Object getItem(int position) {
		return activesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an id follows the position rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder stored as the tag; the else branch reads that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_activity_item, null);
			holder.mProductIv = (ImageView) convertView
					.findViewById(R.id.iv_product_pic);
			holder.deadlineLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_act_deadline);
			holder.deadlineTv = (TextView) convertView
					.findViewById(R.id.tv_deadline);
			holder.deadlineOverLayout = (TextView) convertView
					.findViewById(R.id.tv_act_over);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.locationTv = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.priceTv = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String img_url = activesList.get(position).getImg_url();
		// Only the first URL of the list is shown, sized to the image view's layout width and
		// height. With an empty URL a recycled row's image is cleared.
		if (!TextUtils.isEmpty(img_url)) {
			String[] art_imgUrl_arr = Utils.getImageURLarray(img_url);
			String first_url = art_imgUrl_arr[0];
			
			bitmapUtil.display(holder.mProductIv,
					Utils.getCustomImgUrl(first_url, holder.mProductIv
									.getLayoutParams().width,
							holder.mProductIv.getLayoutParams().height));

		} else {
			bitmapUtil.display(holder.mProductIv, null);
			holder.mProductIv.setImageDrawable(null);
		}

		holder.titleTv.setText(activesList.get(position).getActive_name());
		holder.locationTv.setText(activesList.get(position).getActive_area());
		holder.priceTv.setText(activesList.get(position).getGift_value());
		// Utils.isTimeout turns the end date into deadline text. An empty or null result shows the
		// ended label and hides the deadline layout; otherwise the text goes into the deadline
		// view. Both visibilities are set on every bind because the row may be a recycled one.
		String deadLine = Utils.isTimeout(activesList.get(position)
				.getEnd_date());
		if (TextUtils.isEmpty(deadLine)) {
			holder.deadlineOverLayout.setVisibility(View.VISIBLE);
			holder.deadlineLayout.setVisibility(View.GONE);
		} else {
			holder.deadlineOverLayout.setVisibility(View.GONE);
			holder.deadlineLayout.setVisibility(View.VISIBLE);
			holder.deadlineTv.setText(deadLine);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView mProductIv;
		public RelativeLayout deadlineLayout;
		public TextView deadlineTv;
		public TextView titleTv;
		public TextView priceTv;
		public TextView locationTv;
		public TextView deadlineOverLayout;
	}
}
