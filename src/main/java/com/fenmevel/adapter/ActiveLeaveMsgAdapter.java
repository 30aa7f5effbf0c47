/*
 * Shows an activity's questions as list rows with avatar, username, date, message, an optional
 * picture and the first reply, which is parsed from a JSON string with fastjson. The picture is
 * loaded at a fixed height of ImgHeight pixels, and its view is sized to keep the aspect ratio
 * given by the dimensions Utils reads from the URL. Clicks open other screens: the picture opens
 * BigImgViewPagerActivity with that single URL, and the avatar opens GuestHomepageActivity for the
 * question's user.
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

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.model.ReplyActiveQuestionsVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActiveLeaveMsgAdapter extends BaseAdapter {
	private Context context;
	private List<ActiveQuestionsVo> questionList;
	private BitmapUtil bitmapUtil;
	/**
	 * Fixed picture height in pixels, used both in the requested image URL and as the view's
	 * layout height.
	 */
	private static final int ImgHeight = 200;
	private LinearLayout.LayoutParams picLayoutParams;

	public ActiveLeaveMsgAdapter(Context context,
			List<ActiveQuestionsVo> questionList) {
		this.context = context;
		this.questionList = questionList;
		bitmapUtil = BitmapUtil.create(context);
		// Template params that are full width and ImgHeight tall; getView copies them and changes
		// only the width.
		picLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ImgHeight);
	}

	public List<ActiveQuestionsVo> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ActiveQuestionsVo> questionList) {
		this.questionList = questionList;
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_leave_msg_item, null);
			holder.avataIv = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.picIv = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.replayTv = (TextView) convertView
					.findViewById(R.id.tv_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActiveQuestionsVo questionsVo = questionList.get(position);
		String message = questionsVo.getMessage();
		String img_url = questionsVo.getImg_url();
		// Captured by the avatar click listener below; it is null when the question has no user.
		final String user_id=questionsVo.getUser() != null ? questionsVo.getUser().getUser_id() : null;
		UserVo user= questionsVo.getUser();
		String reply_questionStr=questionsVo.getReply_active_question();
		String username = null;
		// Avatar and username are set only when a user object is present, and the avatar URL asks
		// for a 100 pixel wide image.
		if(user!=null){
			String avata_url=user.getAvata_url();
			username=user.getUsername();
			Picasso.with(context).load(Utils.getCustomWidthImgUrl(avata_url, 100, false)).into(holder.avataIv);
			holder.usernameTv.setText(username);
		}
		String time_stamp = questionsVo.getTimestamp();
		
		// The reply is a JSON array string; only the first element is shown. If the array is empty
		// or its first element is null, the reply view stays hidden.
		holder.replayTv.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(reply_questionStr)){
			List<ReplyActiveQuestionsVo> replyQuestionList=JSON.parseArray(reply_questionStr, ReplyActiveQuestionsVo.class);
			if(replyQuestionList!=null&&replyQuestionList.size()>0){
				ReplyActiveQuestionsVo replyQuestionsVo=replyQuestionList.get(0);
				if(replyQuestionsVo!=null){
					String reply_message=replyQuestionsVo.getMessage();
					if(reply_message!=null){
						holder.replayTv.setVisibility(View.VISIBLE);
						holder.replayTv.setText(reply_message);
					}else{
						holder.replayTv.setVisibility(View.GONE);
					}
				}
			}
		}else{
			holder.replayTv.setVisibility(View.GONE);
		}
		
		if (time_stamp != null) {
			// Utils.covertTimeToUsFormat formats the raw timestamp for display.
			holder.dateTv.setText(Utils.covertTimeToUsFormat(time_stamp));
		}

		holder.contentTv.setText(message);

		// A non-null URL shows the picture view and a null one hides it, since the row may be
		// recycled from one that had a picture.
		if (img_url != null) {
			holder.picIv.setVisibility(View.VISIBLE);
			Picasso.with(context)
					.load(Utils.getCustomheightImgUrl(img_url, ImgHeight))
					.into(holder.picIv);
			int width = Utils.getImageWidth(img_url);
			int height = Utils.getImageheight(img_url);
			// Each row's picture gets its own copy of the template params.
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(picLayoutParams);
			// Scales the width to keep the source ratio at the fixed height: a 400 by 800 image
			// gives 400 * 200 / 800 = 100 pixels. Integer arithmetic drops any fraction.
			rowParams.width = width * ImgHeight / height;
			holder.picIv.setLayoutParams(rowParams);
		} else {
			holder.picIv.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind so a click uses this row's username and URL,
		// not those of the row the view was recycled from.
		holder.picIv.setOnClickListener(new OnImgClickListener(username,
				img_url));
		
		holder.avataIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GuestHomepageActivity.class);
				intent.putExtra("user_id", user_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Opens the full-screen viewer for a single image; the author name is added only when it is
	 * non-empty, and the watermark flag is always true.
	 */
	private class OnImgClickListener implements View.OnClickListener {
		private String username;
		private String img_url;
		public OnImgClickListener(String username, String img_url) {
			super();
			this.username = username;
			this.img_url=img_url;
		}

		@Override
		public void onClick(View v) {
			String[] imgURLarray = {img_url};
			Intent mIntent = new Intent(context, BigImgViewPagerActivity.class);
			
			mIntent.putExtra("IMG_ARRAY", imgURLarray);

			if (!TextUtils.isEmpty(username)) {
				mIntent.putExtra("AUTHOR_NAME", username);
			}
			mIntent.putExtra("ADD_WATER_MARK", true);
			context.startActivity(mIntent);
		}
	}

	static class ViewHolder {
		public ImageView avataIv;
		public TextView replayTv;
		public TextView usernameTv;
		public TextView dateTv;
		public TextView contentTv;
		public ImageView picIv;
	}
}
