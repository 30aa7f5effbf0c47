/*
 * Supplies a Gallery with drawables shown in ImageViews that fill it. With more than one image it
 * reports Integer.MAX_VALUE items and maps each position back with position % size, so the gallery
 * scrolls without end. With one image or none, the count is the list size.
 */
package com.fenmevel.adplatformsdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenmevel.adplatformsdk.R;

import java.util.List;

public class ActiveImgAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Drawable> mImagList;
	
	public ActiveImgAdapter(Context context, List<Drawable> imgList){
		this.mContext = context;
		this.mImagList = imgList;
	}

	@Override
	public int getCount() {
		// E.g. with three images the count is Integer.MAX_VALUE, and position 7 shows image 7 % 3
		// = 1.
		return mImagList.size()>1?Integer.MAX_VALUE:mImagList.size(); 
	}

	@Override
	public Object getItem(int position) {
		return mImagList.size() > 1 ? mImagList.get(position % mImagList.size()) : Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids repeat every list size, so positions 1 and 4 of a three-image list share id 1.
		return position % mImagList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views carry their ViewHolder in the tag, so new ImageViews are created only
		// when the gallery has none to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new ImageView(mContext);
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			holder.activeIv = (ImageView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 使用资源的imageView控件
		holder.activeIv.setBackgroundResource(R.drawable.ic_launcher);
		holder.activeIv.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.activeIv.setImageDrawable(mImagList.get(position % mImagList.size()));
		return convertView;
	}

	static class ViewHolder {
		public ImageView activeIv;
	}
}
