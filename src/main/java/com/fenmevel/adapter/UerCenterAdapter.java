/*
 * Binds article records to rows showing date, title, text and the first image of the article. The
 * image is requested at the size given by the image view's layout params, and rows without images
 * cancel any pending load and clear the picture. Rows are recycled through a ViewHolder kept as
 * the view's tag.
 */
package com.fenmevel.adapter;

import android.content.Context;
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
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UerCenterAdapter extends BaseAdapter {
	private List<InfoVo> infoList;
	private BitmapUtil bitmapUtil;
	private Context context;

	public UerCenterAdapter(Context context, List<InfoVo> infoList) {
		super();
		this.context = context;
		this.infoList = infoList;
		this.bitmapUtil = BitmapUtil.create(context);
	}

	public List<InfoVo> getInfoList() {
		return infoList;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setInfoList(List<InfoVo> infoList) {
		this.infoList = infoList;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_usercenter_article_item, null);
			holder.mArticlePicIV = (ImageView) convertView.findViewById(R.id.iv_article_pic);
			holder.mDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.mArticleRellayout = (LinearLayout) convertView.findViewById(R.id.article_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoVo infoVo = infoList.get(position);
		String img_url = infoVo.getImg_url();
		// Cancelling and clearing stops a recycled row from showing an earlier article's picture
		// or receiving a late result from its request.
		if (!TextUtils.isEmpty(img_url)) {
			// Only the first URL is used, sized from the width and height in the view's layout
			// params.
			String first_url = Utils.getImageURLarray(img_url)[0];
			Picasso.with(context).load(Utils.getCustomImgUrl(first_url, holder.mArticlePicIV.getLayoutParams().width, holder.mArticlePicIV.getLayoutParams().height)).into(holder.mArticlePicIV);
		} else {
			Picasso.with(context).cancelRequest(holder.mArticlePicIV);
			holder.mArticlePicIV.setImageDrawable(null);
		}
		holder.mDate.setText(Utils.covertTimeToUsFormat(infoVo.getTimestamp()));
		holder.mTitle.setText(infoVo.getTitle());
		holder.mContent.setText(infoVo.getContent());
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public LinearLayout mArticleRellayout;
		public ImageView mArticlePicIV;
		public TextView mDate;
		public TextView mTitle;
		public TextView mContent;
	}
}
