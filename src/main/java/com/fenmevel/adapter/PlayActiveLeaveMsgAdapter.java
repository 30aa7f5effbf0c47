/*
 * Binds each question on an activity's message board to a list row, showing the poster's avatar
 * and name, the formatted time, the message, the first reply and an optional picture. getView
 * reuses rows through a ViewHolder stored as the view's tag, then rebinds the fields and attaches
 * new click listeners that capture that row's values. Tapping the picture opens
 * BigImgViewPagerActivity with that one image, and tapping the avatar opens GuestHomepageActivity
 * with the poster's user_id. Every row shares the context, the BitmapUtil loader and a template of
 * picture layout params.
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
import com.fenmevel.model.PlayActiveQuestionsVo;
import com.fenmevel.model.ReplyActiveQuestion;
import com.fenmevel.model.User;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayActiveLeaveMsgAdapter extends BaseAdapter {
	
	private Context context;
	private BitmapUtil bitmapUtil;
	private List<PlayActiveQuestionsVo> questionList;
	private LinearLayout.LayoutParams picLayoutParams;
	/**
	 * Picture height in pixels; the width scaling in getView multiplies by this same 200.
	 */
	private static final int ImgHeight = 200;
	
	public PlayActiveLeaveMsgAdapter(Context context, List<PlayActiveQuestionsVo> questionList) {
		this.context = context;
		this.questionList = questionList;
		bitmapUtil = BitmapUtil.create(context);
		// Template params; each picture row applies its own params object with its scaled width.
		picLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImgHeight);
	}

	public List<PlayActiveQuestionsVo> getQuestionList() {
		return questionList;
	}

	/**
	 * Only the reference is swapped; getCount and getView read the list that is set when they run,
	 * and the list view redraws only after notifyDataSetChanged.
	 */
	public void setQuestionList(List<PlayActiveQuestionsVo> questionList) {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// convertView is null when a row is first built; otherwise it is a row that scrolled off,
		// and its holder comes back from the tag instead of repeating findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_leave_msg_item, null);
			holder.avataIv = (ImageView) convertView.findViewById(R.id.iv_avata);
			holder.picIv = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.usernameTv = (TextView) convertView.findViewById(R.id.tv_username);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.replayTv = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlayActiveQuestionsVo questionsVo = questionList.get(position);
		String message = questionsVo.getMessage();
		String img_url = questionsVo.getImg_url();
		// Final so the avatar click listener can capture it; with no user it stays null, and that
		// null is what goes into the "user_id" extra.
		final String user_id = questionsVo.getUser() != null ? questionsVo.getUser().getUser_id() : null;
		User user = questionsVo.getUser();
		String username = null;
		ArrayList<ReplyActiveQuestion> reply_questionStr = questionsVo.getReplays();
		if (user != null) {
			String avata_url = user.getAvata_url();
			username = user.getUsername();
			// Asks Utils for the avatar URL at a custom width of 100, with R.drawable.head as the
			// placeholder.
			bitmapUtil.display(holder.avataIv, Utils.getCustomWidthImgUrl(avata_url, 100, false), R.drawable.head);
			holder.usernameTv.setText(username);
		}
		
		String time_stamp = questionsVo.getTimestamp();
		// Only a non-null reply list with a non-null first entry shows the reply view; otherwise
		// it stays hidden.
		holder.replayTv.setVisibility(View.GONE);
		if (reply_questionStr != null) {

			if (reply_questionStr != null && reply_questionStr.size() > 0) {
				ReplyActiveQuestion replyQuestionsVo = reply_questionStr.get(0);
				if (replyQuestionsVo != null) {
					String reply_message =  replyQuestionsVo.getMessage();
					if (reply_message != null) {
						holder.replayTv.setVisibility(View.VISIBLE);
						holder.replayTv.setText(reply_message);
					} else {
						holder.replayTv.setVisibility(View.GONE);
					}
				} 
			}
		} else {
			holder.replayTv.setVisibility(View.GONE);
		}

		// A null timestamp leaves the date text as it was.
		if (time_stamp != null) {
			holder.dateTv.setText(Utils.covertTimeToUsFormat(time_stamp));
		}
		
		holder.contentTv.setText(message);
		
		if (img_url != null) {
			holder.picIv.setVisibility(View.VISIBLE);
			bitmapUtil.display(holder.picIv, Utils.getCustomheightImgUrl(img_url, 200), R.drawable.head);
			int width = Utils.getImageWidth(img_url);
			int height = Utils.getImageheight(img_url);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(picLayoutParams);
			// Keeps the image's aspect ratio at the 200 pixel height: an 800 by 600 image gives
			// 800 * 200 / 600 = 266 with integer division; the image height must be nonzero.
			rowParams.width = width * 200 / height;
			holder.picIv.setLayoutParams(rowParams);
		} else {
			holder.picIv.setVisibility(View.GONE);
		}

		// A new listener on each bind, so a reused row opens the current question's picture and
		// name, not those of the row it showed before.
		holder.picIv.setOnClickListener(new OnImgClickListener(username, img_url));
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
	 * Holds one row's author name and picture URL for the full-screen viewer.
	 */
	private class OnImgClickListener implements View.OnClickListener {
		private String username;
		private String img_url;

		public OnImgClickListener(String username, String img_url) {
			this.username = username;
			this.img_url = img_url;
		}

		@Override
		public void onClick(View v) {
			// The viewer takes an array, so the single URL goes in a one-element array; the author
			// name is added only when non-empty, and the watermark flag is always true.
			String[] imgURLarray = new String[] { img_url };
			Intent mIntent = new Intent(context, BigImgViewPagerActivity.class);
			mIntent.putExtra("IMG_ARRAY", imgURLarray);
			if (!TextUtils.isEmpty(username))
				mIntent.putExtra("AUTHOR_NAME", username);
			mIntent.putExtra("ADD_WATER_MARK", true);
			context.startActivity(mIntent);
		}

	}

	/**
	 * Caches the row's child views so rebinding skips findViewById.
	 */
	static class ViewHolder {
		public ImageView avataIv;
		public ImageView picIv;
		public TextView usernameTv;
		public TextView dateTv;
		public TextView contentTv;
		public TextView replayTv;
	}
}
