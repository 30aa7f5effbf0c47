/*
 * Feeds a Gallery with ImageViews built in code, loading each URL through Picasso at the width
 * that Utils.getMobileWidth returns.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

public class ActiveImgAdapter extends BaseAdapter {
	private BitmapUtil bitmapUtil;
	private String[] img_url;
	private Context mContext;
	private int width;

	public ActiveImgAdapter(Context context, String[] img_url) {
		this.mContext = context;
		this.img_url = img_url;
		width = Utils.getMobileWidth(context);
		bitmapUtil = BitmapUtil.create(context);
	}

	@Override
	public int getCount() {
		// With two or more URLs the count is Integer.MAX_VALUE so the gallery can keep scrolling,
		// and positions wrap with modulo: with 3 URLs, position 7 maps to index 1. With one URL
		// the count is 1, and with none it is 0.
		return img_url.length > 1 ? Integer.MAX_VALUE : img_url.length;
	}

	@Override
	public Object getItem(int position) {
		return img_url.length > 1 ? img_url[position % img_url.length] : img_url[position];
	}

	@Override
	public long getItemId(int position) {
		return position % img_url.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new ImageView(mContext);
			// MATCH_PARENT in both directions makes the image fill the gallery cell.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			holder.activeIv = (ImageView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list_logo background is set on every bind, before Picasso loads the image into the
		// view.
		holder.activeIv.setBackgroundResource(R.drawable.list_logo);
		holder.activeIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		Picasso.with(mContext).load(Utils.getCustomWidthImgUrl(img_url[position % img_url.length],width,false)).into(holder.activeIv);
		return convertView;
	}

	static class ViewHolder {
		public ImageView activeIv;
	}
}
