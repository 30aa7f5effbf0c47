/*
 * Binds post records to feed rows with author avatar, date, title, text, rating and cover images
 * loaded through Picasso from resized URLs. A post with one image gets a single cover sized from
 * the image's stored dimensions to fit a pic_width by pic_height box. A post with several images
 * gets a full-width cover plus up to four thumbnails added to a horizontal layout that is cleared
 * on every bind. The user id read from shared preferences in the constructor decides whether
 * tapping the avatar opens the user's own center or the author's guest page. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.ui.UserCenterActivity;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubscripeAdapter extends BaseAdapter {
	private static final String TAG = "SubscripeAdapter";
	private List<InfoVo> infoList;
	private BitmapUtil bitmapUtil;
	private Context context;
	private int pic_width, pic_height;
	private RelativeLayout.LayoutParams onlyOnePicLayoutParams;
	private RelativeLayout.LayoutParams firPicLayoutParams;
	private LinearLayout.LayoutParams morePicLayoutParams;
	private SharedPreferences userSp;
	/**
	 * Read once at construction, so a later change to the stored user id is not seen until a new
	 * adapter is created.
	 */
	private String myUserID;

	public SubscripeAdapter(Context context, List<InfoVo> infoList) {
		super();
		this.context = context;
		this.infoList = infoList;
		this.userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		this.myUserID = userSp.getString("user_id", "");
		this.bitmapUtil = BitmapUtil.create(context);
		// The box is the screen width minus 132 pixels wide and 320 scaled by the height ratio
		// tall; a ratio of 1.5 gives 480.
		this.pic_width = Utils.getMobileWidth(context) - 132;
		this.pic_height = (int) (320.0F * Utils.getHeightRatio(context));

		// These params objects are shared by all rows and mutated in getView; the single-image
		// params are copied before use, the others are attached directly.
		this.onlyOnePicLayoutParams = new RelativeLayout.LayoutParams(this.pic_width, this.pic_height);
		this.firPicLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, this.pic_height / 2);
		this.morePicLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				this.pic_height / 2);
		this.morePicLayoutParams.weight = 1;
		this.onlyOnePicLayoutParams.setMargins(3, 0, 3, 0);
		this.firPicLayoutParams.setMargins(3, 0, 3, 0);
		this.morePicLayoutParams.setMargins(3, 0, 3, 0);
	}

	public List<InfoVo> getInfoList() {
		return infoList;
	}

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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_subscribe_item, null);
			holder.mDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mAvataIV = (ImageView) convertView.findViewById(R.id.iv_avata);
			holder.mCoverIV = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.mCoverLinlayout = (LinearLayout) convertView.findViewById(R.id.cover_linlayout);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.mShadowIv = (ImageView) convertView.findViewById(R.id.iv_shadow);
			holder.ratingRb = (RatingBar) convertView.findViewById(R.id.rb_average_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first row hides the shadow image; every other row shows it.
		if (position == 0) {
			holder.mShadowIv.setVisibility(View.GONE);
		} else {
			holder.mShadowIv.setVisibility(View.VISIBLE);
		}
		InfoVo infoVo = infoList.get(position);
		final String author_id = infoVo.getAuthor_id();
		String author_avata = infoVo.getAuthor_avata();
		Picasso.with(context).load(Utils.getCustomWidthImgUrl(author_avata, 100, false)).into(holder.mAvataIV);
		String img_url = infoVo.getImg_url();
		String urls[] = Utils.getImageURLarray(img_url);
		String date = infoVo.getTimestamp();
		// The rate string is parsed as a float, so a non-numeric value throws
		// NumberFormatException; a null rate shows 0 stars.
		if (infoVo.getRate() != null) {
			holder.ratingRb.setRating(Float.parseFloat(infoVo.getRate()));
		} else {
			holder.ratingRb.setRating(0);
		}
		// When urls is null neither branch runs and the cover views keep their previous state.
		if (urls != null && urls.length < 2) {
			holder.mCoverLinlayout.setVisibility(View.GONE);
			int width = Utils.getImageWidth(img_url);
			int height = Utils.getImageheight(img_url);
			// Landscape case: width is pinned to pic_width and height scaled, e.g. pic_width 600
			// and an 800x400 image give 600 * 400 / 800 = 300.
			if (width > height) {
				onlyOnePicLayoutParams.width = pic_width;
				onlyOnePicLayoutParams.height = pic_width * height / width;
				Picasso.with(context).load(Utils.getCustomheightImgUrl(img_url, 200)).into(holder.mCoverIV);
			} else {
				// Portrait or square case: height is pinned to pic_height, e.g. 480 and a 300x600
				// image give width 480 * 300 / 600 = 240.
				onlyOnePicLayoutParams.height = pic_height;
				onlyOnePicLayoutParams.width = pic_height * width / height;
				Picasso.with(context).load(Utils.getCustomheightImgUrl(urls[0], pic_height)).into(holder.mCoverIV);
			}
			// Copies the shared params into a new object so later rows that mutate
			// onlyOnePicLayoutParams do not resize this view.
			holder.mCoverIV.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) onlyOnePicLayoutParams));
		} else if (urls != null && urls.length > 1) {
			holder.mCoverLinlayout.setVisibility(View.VISIBLE);
			holder.mCoverIV.setLayoutParams(firPicLayoutParams);
			Picasso.with(context).load(Utils.getCustomWidthImgUrl(urls[0], pic_width, false)).into(holder.mCoverIV);

			// Recycled rows still hold the thumbnails from their previous bind, which would pile
			// up without this clear.
			if (holder.mCoverLinlayout != null) {
				holder.mCoverLinlayout.removeAllViews();
			}
			// at most four extra thumbnails below the cover
			int count = 5;
			if (urls.length > 5) {
				count = 5;
			} else {
				count = urls.length;
			}
			// Thumbnails use indexes 1 to count - 1, each requested at pic_width / (count - 1)
			// wide; with five or more URLs and pic_width 600, four thumbnails of 150 each.
			for (int i = 1; i < count; i++) {
				ImageView iv = new ImageView(context);
				// The placeholder background stays behind the image while Picasso loads it.
				iv.setBackgroundResource(R.drawable.list_logo);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				holder.mCoverLinlayout.addView(iv, morePicLayoutParams);
				Picasso.with(context).load(Utils.getCustomWidthImgUrl(urls[i], pic_width / (count - 1), false))
						.into(iv);
			}
		}
		holder.mDate.setText(Utils.covertTimeToUsFormat(date));
		holder.mTitle.setText(infoVo.getTitle());
		holder.mContent.setText(infoVo.getContent());
		// The listener captures this row's author_id, so a recycled row opens the author it
		// currently shows.
		holder.mAvataIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				if (myUserID.equals(author_id)) {
					intent = new Intent(context, UserCenterActivity.class);
					intent.putExtra("type", "host");
				} else {
					intent = new Intent(context, GuestHomepageActivity.class);
					intent.putExtra("user_id", author_id);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public TextView mDate;
		public ImageView mAvataIV;
		public LinearLayout mCoverLinlayout;
		public ImageView mCoverIV;
		public TextView mTitle;
		public TextView mContent;
		public ImageView mShadowIv;
		public RatingBar ratingRb;
	}

}
