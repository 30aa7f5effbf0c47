/*
 * Binds QuestionsVo items to rows showing the author's avatar and name, a formatted date, the
 * message text, an optional reply and an optional picture. The reply comes from a JSON array
 * string stored on the question, and only the first element's message is shown. The picture is
 * requested at the fixed height ImgHeight, and its on-screen width is scaled from the dimensions
 * Utils reads from the image URL so the aspect ratio is kept. Tapping the picture opens
 * BigImgViewPagerActivity with that single URL, the author name when there is one, and a watermark
 * flag.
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
import com.fenmevel.model.QuestionsVo;
import com.fenmevel.model.ReplyQuestionsVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LeaveMsgAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionsVo> questionList;

	/**
	 * Template params object copied for every picture row; each bind sets the copy's width before
	 * applying it.
	 */
	private LinearLayout.LayoutParams picLayoutParams;
	/**
	 * Used both as the height asked for in the image URL and as the layout height of the picture
	 * view, so the loaded image and its view match.
	 */
	private static final int ImgHeight = 200;

	private BitmapUtil bitmapUtil;

	public LeaveMsgAdapter(Context context, List<QuestionsVo> questionList) {
		this.context = context;
		this.questionList = questionList;
		bitmapUtil = BitmapUtil.create(context);
		picLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ImgHeight);
	}

	public List<QuestionsVo> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<QuestionsVo> questionList) {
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
		// A row is inflated only when there is no recycled view; otherwise the holder saved in the
		// tag supplies the child views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_leave_msg_item, null);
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

		QuestionsVo questionsVo = questionList.get(position);
		String message = questionsVo.getMessage();
		String img_url = questionsVo.getImg_url();
		questionsVo.getUser_id();
		UserVo user = questionsVo.getUser();
		String reply_questionStr = questionsVo.getReply_question();
		String author_name = null;
		// Without a user the avatar and name views keep the recycled row's content, and
		// author_name stays null so the image viewer gets no author extra.
		if (user != null) {
			String avata_url = user.getAvata_url();
			author_name = user.getUsername();
			
			Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(avata_url,100,false))
				.into(holder.avataIv);
			holder.usernameTv.setText(author_name);
		}
		String time_stamp = questionsVo.getTimestamp();
		// Hidden up front so that every path that finds no reply message leaves it hidden; only a
		// non-null message on the first parsed reply makes it visible.
		holder.replayTv.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(reply_questionStr)){
			// fastjson maps each element of the stored JSON array to a ReplyQuestionsVo.
			List<ReplyQuestionsVo>replyQuestionList = JSON.parseArray(reply_questionStr, ReplyQuestionsVo.class);
			// An empty or null array, or a null first element, leaves the reply view hidden.
			if(replyQuestionList != null && replyQuestionList.size() > 0){
				ReplyQuestionsVo replyQuestionsVo = replyQuestionList.get(0);
				if(replyQuestionsVo != null){
					String reply_message = replyQuestionsVo.getMessage();
					if(reply_message != null){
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
		// A null timestamp leaves the date view with the recycled row's text.
		if(time_stamp != null){
			holder.dateTv.setText(Utils.covertTimeToUsFormat(time_stamp));
		}
		holder.contentTv.setText(message);
		
		if (img_url != null) {
			holder.picIv.setVisibility(View.VISIBLE);
			Picasso.with(context)
				.load(Utils.getCustomheightImgUrl(img_url, ImgHeight))
				.into(holder.picIv);
			
			int width = Utils.getImageWidth(img_url);
			int height = Utils.getImageheight(img_url);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(picLayoutParams);
			// Multiplying before dividing keeps precision: a 400x300 image gives 400*200/300 = 266
			// px, while 400/300*200 would truncate to 200.
			rowParams.width = width * ImgHeight / height;
			holder.picIv.setLayoutParams(rowParams);
		}else{
			holder.picIv.setVisibility(View.GONE);
		}
		
		// Replaced on every bind so the listener carries this row's author and URL; when there is
		// no picture the view is hidden and cannot be tapped.
		holder.picIv.setOnClickListener(new OnImgClickListener(author_name,img_url));
		return convertView;
	}
	
	/**
	 * Captures the author name and image URL at bind time, so a tap opens the picture the row
	 * showed when it was bound.
	 */
	private class OnImgClickListener implements View.OnClickListener{
		private String username;
		private String img_url;
		
		public OnImgClickListener(String username,String img_url){
			this.username = username;
			this.img_url = img_url;
		}
		
		@Override
		public void onClick(View v) {
			
			// The viewer takes an array of URLs, so the single picture is wrapped in one.
			String[] imgURLarray = {img_url};
			Intent mIntent = new Intent(context,BigImgViewPagerActivity.class);
			mIntent.putExtra("IMG_ARRAY", imgURLarray);
			// A null or empty author name sends no AUTHOR_NAME extra.
			if (!TextUtils.isEmpty(username)) {
				mIntent.putExtra("AUTHOR_NAME", username);
			}
			mIntent.putExtra("ADD_WATER_MARK", true);
			context.startActivity(mIntent);
		}
		
	}

	static class ViewHolder {
		public ImageView avataIv;
		public ImageView picIv;
		public TextView usernameTv;
		public TextView dateTv;
		public TextView contentTv;
		public TextView replayTv;
	}
}
