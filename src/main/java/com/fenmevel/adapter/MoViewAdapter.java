/*
 * Binds the article's images after the first, with their captions, and opens a full-screen image
 * pager when one is tapped. getView shifts each list position up by one, so row 0 shows
 * imgURLarray[1] and content[1], and getCount, getItem and getItemId use the same offset. Each
 * image view gets a height from a per-image ratio and the screen width, and its tag holds the
 * array index that the click handler passes to BigImgViewPagerActivity.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.util.Utils;

public class MoViewAdapter extends BaseAdapter {
	private Context context;
	private InfoVo info;
	private String[] imgURLarray;
	private String[] content;
	private LinearLayout.LayoutParams moreImgParams = null;
	private BitmapUtil bitmapUtil;

	public MoViewAdapter(Context context, InfoVo info, String[] imgURLarray,
			String[] content) {
		this.context = context;
		this.info = info;
		this.imgURLarray = imgURLarray;
		this.content = content;
		bitmapUtil = BitmapUtil.create(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		// Index 0 is never listed, so a null or one-element array gives zero rows and three URLs
		// give two.
		if (imgURLarray != null && imgURLarray.length > 1) {
			count = imgURLarray.length - 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return imgURLarray[position + 1];
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// From here on position indexes imgURLarray and content rather than the row, so row 0
		// becomes index 1.
		position = position + 1;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_article_item, null);
			holder.moreImgIv = (ImageView) convertView
					.findViewById(R.id.iv_more_img);
			holder.moreContentTv = (TextView) convertView
					.findViewById(R.id.tv_more_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (content == null) {
			holder.moreContentTv.setVisibility(View.GONE);
		} else {
			// Captions are applied only when content has more than one entry, and it is read at
			// the same index as the image array.
			if (content != null && content.length > 1) {
				if (TextUtils.isEmpty(content[position])) {
					holder.moreContentTv.setVisibility(View.GONE);
				} else {
					holder.moreContentTv.setVisibility(View.VISIBLE);
					holder.moreContentTv.setText(content[position]);
				}
			}
		}

		// 根据比例缩放图片
		moreImgParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				(int) (Utils.getImagelengthWidthRatio(imgURLarray[position])
						* Utils.getMobileWidth(context) - Utils.dip2px(context,
						24)));
		// The height is the ratio times the screen width, minus 24 dp in pixels taken from that
		// product: with a ratio of 0.75, a 1080 px screen and 24 dp equal to 72 px, the view is
		// 810 − 72 = 738 px tall.
		holder.moreImgIv.setLayoutParams(moreImgParams);
		// Stores the shifted index so the listener reads the current image's index even when the
		// view is reused for another row.
		holder.moreImgIv.setTag(position);
		holder.moreImgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imgURLarray != null && imgURLarray.length > 0) {
					Intent intent = new Intent(context,
							BigImgViewPagerActivity.class);
					intent.putExtra("IMG_ARRAY", imgURLarray);
					// The pager receives the whole array, first image included, and starts at this
					// index.
					intent.putExtra("IMG_POS", (Integer) v.getTag());
					intent.putExtra("AUTHOR_NAME", info.getAuthor_name());
					intent.putExtra("ADD_WATER_MARK", true);
					context.startActivity(intent);
				}
			}
		});
		holder.moreImgIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bitmapUtil.display(holder.moreImgIv, Utils.getCustomWidthImgUrl(
				imgURLarray[position], Utils.getMobileWidth(context), false));
		return convertView;
	}

	static class ViewHolder {
		public ImageView moreImgIv;
		public TextView moreContentTv;
	}
}
