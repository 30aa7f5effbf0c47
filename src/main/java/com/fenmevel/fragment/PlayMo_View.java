/*
 * Shows one play item as a scrolling list: a header with the first image, title, date, first
 * caption and, unless PlayDetailActivity.type is 1, an icon, score and website link, followed by
 * one row per remaining image. onCreate reads the PlayBean and page index from the arguments and
 * parses org_content. onViewCreated parses content2 and the image URLs, builds the header, and
 * only then creates the adapter. The header and MyAdapter share imgeUrls and content2: index 0 of
 * each belongs to the header, and index i of each belongs to list row i-1. Scrolling the list
 * slides the hosting activity's bottom bar out of view or back in.
 */
package com.fenmevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.PlayBean;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.ui.PlayDetailActivity;
import com.fenmevel.ui.WebsiteActivity;
import com.fenmevel.util.Utils;
import com.fenmevel.view.CustomMoViewListView;
import com.fenmevel.view.CustomMoViewListView.OnBarStateListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayMo_View extends Fragment {

	private static final String PlayBean_EXTRA = "PlayBean";
	private PlayBean playBean;
	private String imgFristUrl;
	private ArrayList<OrgContent> orgList;
	private String org_content;
	private ArrayList<String> content2;
	private Activity activity;
	private CustomMoViewListView mListView;
	private ImageView picIv, audioPlayIv, imageView2;
	private TextView titleTv, dateTv, audioSecTv, contentTv, hea_tv;
	private BitmapUtil instance;
	private View header, foote;
	private LinearLayout hea_lin;
	private String[] imgeUrls;
	private Animation animationUp,animationDown;
	private LinearLayout bottomLY;

	private Button btn_back;
	private TextView tv_page_num;
	private int index;
	private LinearLayout playAudioLayout, purchaseLayout, locationLayout;
	private TextView locationTv;
	private RelativeLayout bottomMargin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayBean vo = new PlayBean();
		// With no arguments, an empty PlayBean is used and the page index defaults to 1.
		playBean = (PlayBean) (getArguments() != null ? getArguments()
				.getSerializable(PlayBean_EXTRA) : vo);
		index = (getArguments() != null ? getArguments().getInt(
				"pageIndex") : 1);
		imgFristUrl = playBean.getImg_first_url();
		org_content = playBean.getOrg_content();
		getOrgList(org_content);

	}

	/**
	 * Reads a JSON array of objects, each with content, icon and title. Any exception, such as
	 * malformed JSON, a missing key or a non-object element, stops parsing and keeps the entries
	 * already added. orgList is non-null after this call.
	 */
	private void getOrgList(String result) {
		orgList = new ArrayList<OrgContent>();
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				String content = jsonObject.getString("content");
				String icon = jsonObject.getString("icon");
				String title = jsonObject.getString("title");
				OrgContent orgContent = new OrgContent();
				orgContent.setContent(content);
				orgContent.setIconUrl(icon);
				orgContent.setTitle(title);
				orgList.add(orgContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each array element is read as a string. On any exception, content2 keeps the entries parsed
	 * so far and is never left null.
	 */
	private void getContent2(String con) {
		content2 = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(con);
			for (int i = 0; i < jsonArray.length(); i++) {
				content2.add(jsonArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getImageUrls(String imgs) {
		imgeUrls = Utils.getImageURLarray(imgs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.play_mo_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getActivity();
		getContent2(playBean.getContent2());
		getImageUrls(playBean.getImg_url());
		mListView = (CustomMoViewListView) view
				.findViewById(R.id.play_mo_list);
		tv_page_num = (TextView) view.findViewById(R.id.tv_page_num);
		// For example, an index of 3 shows "VOL.3".
		tv_page_num.setText("VOL." + index);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);

		instance = BitmapUtil.create(activity);
		// The header is inflated without a parent because the ListView attaches it later through
		// addHeaderView.
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_play_mo_view, null);
		picIv = (ImageView) header.findViewById(R.id.iv_pic);
		titleTv = (TextView) header.findViewById(R.id.tv_article_title);
		dateTv = (TextView) header.findViewById(R.id.tv_date);
		// 用于设置头部样式
		imageView2 = (ImageView) header.findViewById(R.id.hea_img);
		hea_tv = (TextView) header.findViewById(R.id.hea_tex);
		hea_lin = (LinearLayout) header.findViewById(R.id.hea_lin);

		contentTv = (TextView) header.findViewById(R.id.tv_article_content);
		bottomMargin = (RelativeLayout) header
				.findViewById(R.id.layout_bottom_margin);
		// When type is 1, the icon, score and link row are hidden. Otherwise the row shows the
		// icon and score, and tapping it opens WebsiteActivity with the bean's URL under "URL".
		if (PlayDetailActivity.type == 1) {
			RelativeLayout hea_rel = (RelativeLayout) header
					.findViewById(R.id.hea_rel);
			hea_rel.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			hea_tv.setVisibility(View.GONE);
			hea_lin.setVisibility(View.GONE);
		} else {
			instance.display(imageView2, playBean.getIcon_url());
			hea_tv.setText("评分：" + playBean.getScore());
			hea_lin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WebsiteActivity.class);
					intent.putExtra("URL", playBean.getUrl());
					activity.startActivity(intent);
				}
			});
		}

		// 隐藏音频和购买图层
		playAudioLayout = (LinearLayout) header
				.findViewById(R.id.layout_play_audio);
		playAudioLayout.setVisibility(View.GONE);
		purchaseLayout = (LinearLayout) header
				.findViewById(R.id.layout_purchase);
		purchaseLayout.setVisibility(View.GONE);
		locationLayout = (LinearLayout) header
				.findViewById(R.id.layout_location);
		audioPlayIv = (ImageView) header.findViewById(R.id.iv_audio_play);
		audioSecTv = (TextView) header.findViewById(R.id.tv_play_sec);
		locationTv = (TextView) header.findViewById(R.id.tv_location);
		// 设置头部第一张图的长宽
		if ((imgFristUrl != null) && (!imgFristUrl.equals("[]"))) {
			// The width is the screen width minus 24dp, and the height follows the image's ratio,
			// capped by the screen height minus 400px (tall screens) or 300px. For example, with a
			// 1920px-tall screen the cap is 1520. If 24dp is 72px, a 1080px-wide screen gives
			// width 1008, and a ratio of 2 gives height 2016. That exceeds 1520, so the height
			// becomes 1520 and the width becomes 760.
			int imgWidth = Utils.getMobileWidth(activity)
					- Utils.dip2px(activity, 24.0F);
			int imgHeight = (int) (imgWidth * Utils
					.getImagelengthWidthRatio(imgFristUrl));
			int maxHeight;
			if (Utils.getMobileHeight(activity) > 800) {
				maxHeight = Utils.getMobileHeight(activity) - 400;
			} else {
				maxHeight = Utils.getMobileHeight(activity) - 300;
			}
			if (imgHeight > maxHeight) {
				imgHeight = maxHeight;
				imgWidth = (int) (imgHeight / Utils
						.getImagelengthWidthRatio(imgFristUrl));
			}

			FrameLayout.LayoutParams fstImgParams = new FrameLayout.LayoutParams(
					imgWidth, imgHeight);
			picIv.setLayoutParams(fstImgParams);
			fstImgParams.gravity = Gravity.CENTER_HORIZONTAL;
			fstImgParams.setMargins(0, 0, 0, 25);
			instance.display(picIv, Utils.getCustomWidthImgUrl(imgFristUrl,
					Utils.getMobileWidth(activity)
							- Utils.dip2px(activity,
									24.0F), false));
			// The bottom margin is shown only when org_content parsed into zero or one entry.
			if (orgList.size() <= 1) {
				bottomMargin.setVisibility(View.VISIBLE);
			} else {
				bottomMargin.setVisibility(View.GONE);
			}
			picIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imgeUrls != null && imgeUrls.length > 0) {
						Intent intent = new Intent(activity,
								BigImgViewPagerActivity.class);
						intent.putExtra("IMG_ARRAY",
								imgeUrls);
						intent.putExtra("IMG_POS",
								(Integer) v.getTag());
						if (playBean.getUser() != null) {
							intent.putExtra("AUTHOR_NAME",
									playBean.getUser().getUsername());
						} else {
							intent.putExtra("AUTHOR_NAME",
									"");
						}
						intent.putExtra("ADD_WATER_MARK",
								true);
						activity.startActivity(intent);
					}
				}
			});
		}
		if (playBean.getTitle() != null) {
			titleTv.setText(playBean.getTitle());
		}
		if (playBean.getTimestamp() != null) {
			dateTv.setText(Utils.covertTimeToUsFormat(playBean.getTimestamp()));
		}
		// Only the first content2 entry goes into the header; the remaining entries caption the
		// list rows.
		if (content2.size() > 0) {
			// Text containing "href=" is parsed as HTML. Each link is then swapped for a MyURLSpan
			// that carries the link target as a user id. For example, <a href="123">Tom</a> said
			// becomes "Tom said" with a span over "Tom" that opens GuestHomepageActivity with
			// user_id "123".
			if (content2.get(0).contains("href=")) {
				contentTv.setText(Html.fromHtml(content2.get(0)));
				// Without LinkMovementMethod the TextView would not pass taps to its clickable
				// spans.
				contentTv.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = contentTv.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) contentTv.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					// clearSpans removes every span, including HTML styling, so only the rebuilt
					// link spans survive in the final text.
					style.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(activity,
								url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					contentTv.setText(style);
				}
			} else {
				contentTv.setText(content2.get(0));
			}

		}

		// The header is added before setAdapter, which older Android ListView versions require.
		mListView.addHeaderView(header);
		new MyAdapter(activity, playBean, imgeUrls, orgList);
		mListView.setAdapter(new MyAdapter(activity, playBean, imgeUrls,
				orgList));
		initAnimation();
		// The bottom bar is looked up on each callback, so the hosting activity must be a
		// PlayDetailActivity. The visibility checks make the animation run only on a real state
		// change, not on every scroll event.
		mListView.setBarStateListener(new OnBarStateListener() {

			@Override
			public void getCurrentBarState(boolean isDown) {
				bottomLY = ((PlayDetailActivity) activity).layout_bottombar;
				if (isDown && bottomLY.getVisibility() == View.VISIBLE) {
					bottomLY.startAnimation(animationDown);
					bottomLY.setVisibility(View.GONE);
				} else if (!isDown && bottomLY.getVisibility() == View.GONE) {
					bottomLY.startAnimation(animationUp);
					bottomLY.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Lists every image after the first, which the header already shows. Captions come from the
	 * enclosing fragment's content2 field, not from the constructor arguments.
	 */
	public class MyAdapter extends BaseAdapter {
		private Activity context;
		private String[] imgUrls;
		private ArrayList<OrgContent> orgList;
		private BitmapUtil bitmapUtil;
		private PlayBean playBean;
		/**
		 * Reassigned on each getView call, so it holds only the most recent row's parameters.
		 */
		private LinearLayout.LayoutParams moreImgParams = null;

		public MyAdapter(){

		}

		public MyAdapter(final Activity context, PlayBean pb, String[] imgs,
				ArrayList<OrgContent> orgList) {
			this.imgUrls = imgs;
			this.playBean = pb;
			this.context = context;
			this.orgList = orgList;
			bitmapUtil = BitmapUtil.create(context);
		}

		@Override
		public int getCount() {
			// For example, 4 URLs give 3 rows, and row 0 shows imgUrls[1]. A single URL or none
			// gives an empty list.
			if (imgUrls != null && imgUrls.length > 1) {
				return imgUrls.length - 1;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return imgUrls[position + 1];
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		class ViewHolder{
			public ImageView moreImgIv;
			public TextView moreContentTv;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// the first image is shown in the header
			position++;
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
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Captions are set only when content2 has more than one entry; otherwise a recycled
			// row keeps the caption and visibility of the row it last showed. Rows past the end
			// of content2 hide their caption.
			if (content2 == null) {
				holder.moreContentTv.setVisibility(View.GONE);
			} else {
				if (content2 != null && content2.size() > 1) {
					if (position >= content2.size()
							|| TextUtils.isEmpty(content2.get(position))) {
						holder.moreContentTv.setVisibility(View.GONE);
					} else {
						holder.moreContentTv.setVisibility(View.VISIBLE);
						holder.moreContentTv.setText(content2.get(position));
					}
				}
			}
			
			// The row height is the screen width times the image's ratio, minus 24dp. For example,
			// a 1080px width with ratio 0.75, where 24dp is 72px, gives 810 - 72 = 738px.
			moreImgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) (Utils.getMobileWidth(context)
							* Utils.getImagelengthWidthRatio(imgUrls[position]) - Utils
							.dip2px(context, 24.0F)));
			holder.moreImgIv.setLayoutParams(moreImgParams);
			// The tag holds the index into imgUrls, so the viewer opens on the tapped image. The
			// listener is rebuilt on every bind, so recycled rows never keep an old index.
			holder.moreImgIv.setTag(position);
			holder.moreImgIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imgUrls != null && imgUrls.length > 0) {
						Intent intent = new Intent(context,
								BigImgViewPagerActivity.class);
						intent.putExtra("IMG_ARRAY",
								imgUrls);
						intent.putExtra("IMG_POS",
								(Integer) v.getTag());
						if (playBean.getUser()!=null) {
							intent.putExtra("AUTHOR_NAME",
									playBean.getUser().getUsername());
						}else {
							intent.putExtra("AUTHOR_NAME",
									"");
						}
						intent.putExtra("ADD_WATER_MARK",
								true);
						context.startActivity(intent);
					}
				}
			});
			holder.moreImgIv.setScaleType(ScaleType.FIT_CENTER);
			bitmapUtil.display(
					holder.moreImgIv,
					Utils.getCustomWidthImgUrl(imgUrls[position],
							Utils.getMobileWidth(context), false));
			return convertView;
		}
	}

	/**
	 * These argument keys must match the ones onCreate reads.
	 */
	public static PlayMo_View newInstance(PlayBean playBean, int index) {
		PlayMo_View fragment = new PlayMo_View();
		Bundle args = new Bundle();
		args.putSerializable(PlayBean_EXTRA, playBean);
		args.putInt("pageIndex", index);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Depends on instance and picIv, which are set in onViewCreated, so it must run after that. It
	 * also leaves picIv null, so a second call would fail.
	 */
	public void cancelWork() {
		instance.clearMemoryCache();
		picIv.setImageDrawable(null);
		picIv = null;
	}

	private void initAnimation() {
		// animationUp slides the bar in from one bar-height below its place, and animationDown
		// slides it out by the same distance. fillAfter holds the end position, and each run lasts
		// 200ms.
		animationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);
		animationUp.setDuration(200);
		animationDown.setDuration(200);
	}

	/**
	 * Renders a link in opaque blue without underline. A tap opens GuestHomepageActivity with the
	 * stored id, except for the id "notfound", which shows a toast instead.
	 */
	private static class MyURLSpan extends ClickableSpan {
		private String user_id;
		private Context context;
		private Intent mIntent;

		MyURLSpan(Context context, String user_id) {
			this.context = context;
			this.user_id = user_id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xff3a67ce);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (!"notfound".equals(user_id)) {
				mIntent = new Intent(context, GuestHomepageActivity.class);
				mIntent.putExtra("user_id", user_id);
				context.startActivity(mIntent);
			} else {
				Toast.makeText(context, "目前该用户不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds one parsed org_content entry, filled field by field by getOrgList.
	 */
	public class OrgContent {
		/**
		 * 内容
		 */
		private String content;
		/**
		 * 图标url
		 */
		private String iconUrl;
		/**
		 * 标题
		 */
		private String title;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

}
