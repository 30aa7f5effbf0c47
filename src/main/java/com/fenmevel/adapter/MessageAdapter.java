/*
 * Shows one row per conversation from a list of MessageVo: the other party's name and avatar, a
 * preview of the message text with emoji codes drawn as images, a date and an unread count. The
 * current user's id is read once from shared preferences in the constructor. For each row the from
 * and to JSON strings are parsed into UserVo, and whichever side is not the current user is shown
 * and has its unread count queried from MessageDao. Image and audio messages, marked by keys in
 * the extra JSON, replace the preview with fixed placeholder text.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.db.MessageDao;
import com.fenmevel.emoji.Emoji;
import com.fenmevel.emoji.EmojiPattern;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter{
	private Context context;
	private List<MessageVo> msgList;
	private static final String TAG = "MessageAdapter";
	private SharedPreferences userSp;
	/**
	 * Read once in the constructor and empty when no id is stored, so a user change later is
	 * picked up only by a new adapter.
	 */
	private String current_user_id;
	private BitmapUtil bitmapUtil;

	public MessageAdapter(Context context, List<MessageVo> msgList) {
		this.context = context;
		this.msgList = msgList;
		userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		current_user_id = userSp.getString("user_id", "");
		bitmapUtil = BitmapUtil.create(context);
	}

	public List<MessageVo> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MessageVo> msgList) {
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_message_item, null);
			holder.avataIV = (ImageView)convertView.findViewById(R.id.iv_avata);
			holder.mUsername = (TextView)convertView.findViewById(R.id.tv_username);
			holder.mContent = (TextView)convertView.findViewById(R.id.tv_content);
			holder.mMsgnum = (TextView)convertView.findViewById(R.id.tv_msgnum);
			holder.mDate = (TextView)convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageVo messageVo = msgList.get(position);
		final String text = messageVo.getText();
		final String extra = messageVo.getExtra();
		final String from = messageVo.getFrom();
		UserVo mFromUser = JSON.parseObject(from, UserVo.class);
		String from_user_id = mFromUser.getUser_id();
		final String to = messageVo.getTo();
		UserVo mToUser = JSON.parseObject(to, UserVo.class);
		String to_user_id = mToUser.getUser_id();
		String user_id;
		//查询未读消息数
		if(current_user_id.equals(from_user_id)){
			user_id = to_user_id;
		}else{
			user_id = from_user_id;
		}
		MessageDao.getInstance(context);
		int unread_count = MessageDao.queryUnReadCount(user_id);
		// A count of zero or less hides the badge, so recycled rows don't keep an old number.
		if(unread_count > 0){
			holder.mMsgnum.setVisibility(View.VISIBLE);
			holder.mMsgnum.setText(unread_count+"");
		}else{
			holder.mMsgnum.setVisibility(View.GONE);
		}
		String img_url = null;
		String audio_url = null;
		// An "img" key gives an image URL; otherwise "audio" is read, and if that key is missing
		// too the JSONException is caught and printed, leaving both null so the text preview is
		// shown.
		if(extra != null && !extra.equals("")){
			try {
				JSONObject extraObjext = new JSONObject(extra);
				if(extraObjext.has("img")){
					img_url = extraObjext.getString("img");
				}else{
					audio_url = extraObjext.getString("audio");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Pattern pattern = EmojiPattern.getInstance().initPattern();
		SpannableStringBuilder builder = null;
		// Each pattern match is looked up in the emoji-to-resource map and covered by a 25x25
		// ImageSpan; the characters stay in the text and are only drawn as the image.
		if(text != null && !text.equals("")){
			builder = new SpannableStringBuilder(text);
			Matcher matcher = pattern.matcher(builder);
			while(matcher.find()){
				String group = matcher.group();
				HashMap standardEmojiToRes = Emoji.getInstance().standardEmojiToRes;
				Integer resId = (Integer) standardEmojiToRes.get(group);
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, 25, 25);
				ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
				int start = matcher.start();
				int end = matcher.end();
				builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// With no text the builder stays null and the content view keeps the recycled row's text
		// unless a placeholder below replaces it.
		if(builder != null && !builder.equals("")){
			holder.mContent.setText(builder);
		}
		// The placeholders are set after the text preview so they replace it; at most one is set,
		// since the extra branch fills only one of the two URLs.
		if(img_url != null){
			holder.mContent.setText("[图片]");
		}
		if(audio_url != null){
			holder.mContent.setText("[语音]");
		}
		String time = messageVo.getTime();
		holder.mDate.setText(Utils.covertTimeToUsFormat(time));
		// Same peer choice as the unread query: the recipient is shown for messages the current
		// user sent, the sender otherwise.
		if(current_user_id.equals(from_user_id)){
			holder.mUsername.setText(mToUser.getUsername());
			Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(mToUser.getAvata_url(),100,false))
				.into(holder.avataIV);
		}else{
			holder.mUsername.setText(mFromUser.getUsername());
			Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(mFromUser.getAvata_url(),100,false))
				.into(holder.avataIV);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView mDate;
		public ImageView avataIV;
		public TextView mUsername;
		public TextView mContent;
		public TextView mMsgnum;
	}

}
