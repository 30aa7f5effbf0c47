/*
 * Shows the user's notification messages, one row per MessageVo, picking the action text and the
 * extra widgets from the message subtype. Each row parses the sender JSON into a UserVo for the
 * name and avatar and, for article-related subtypes, the article JSON nested under the "info" key
 * of the extra field for the title. A static position-to-Boolean map, filled by initDate from each
 * message's isDelete flag, sets the checkboxes, which appear only while deleteBtnisShow is true.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

	private Context context;
	private List<MessageVo> notifications;
	private BitmapUtil bitmapUtil;
	/**
	 * Static, so every NotificationAdapter instance and every caller of getIsSelected or
	 * setIsSelected share one map, keyed by list position.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	public NotificationAdapter(Context context, List<MessageVo> notifications) {
		super();
		this.context = context;
		this.notifications = notifications;
		this.bitmapUtil = BitmapUtil.create(context);
		initDate();
	}

	public List<MessageVo> getNotifications() {
		return notifications;
	}

	/**
	 * Replaces only the list; initDate has to run again so the selection map has an entry for each
	 * new position.
	 */
	public void setNotifications(List<MessageVo> notifications) {
		this.notifications = notifications;
	}

	private Boolean deleteBtnisShow = false;

	public Boolean getDeleteBtnisShow() {
		return deleteBtnisShow;
	}

	/**
	 * Redraws the list at once so each visible row shows or hides its checkbox.
	 */
	public void setDeleteBtnisShow(Boolean deleteBtnisShow) {
		this.deleteBtnisShow = deleteBtnisShow;
		this.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the shared map from scratch: for three messages whose isDelete flags are false,
	 * true, false the map becomes {0=false, 1=true, 2=false}.
	 */
	public void initDate() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < notifications.size(); i++) {
			isSelected.put(i, notifications.get(i).isDelete());
		}
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderNotification holder;
		if (convertView == null) {
			holder = new ViewHolderNotification();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_notification_item, null);
			holder.avataIV = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.mNotificationType = (TextView) convertView
					.findViewById(R.id.tv_notification_type);
			holder.mNotificationAction = (TextView) convertView
					.findViewById(R.id.tv_notification_action);
			holder.mInfoTitle = (TextView) convertView
					.findViewById(R.id.tv_info_title);
			holder.mDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.averageScoreRb = (RatingBar) convertView
					.findViewById(R.id.rb_average_score);
			holder.cbBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderNotification) convertView.getTag();
		}

		MessageVo messageVo = notifications.get(position);

		String from = messageVo.getFrom();
		// The from field holds the sender as JSON text; its username and avatar URL are used for
		// every subtype.
		UserVo mUser = JSON.parseObject(from, UserVo.class);
		String subtype = messageVo.getSubtype();
		String extra = messageVo.getExtra();

		// Subtypes 1, 6 and 7 (comment on an article, reply to a comment, mention in an article)
		// show the article title; 2 and 5 (magazine subscription, reply to a message) hide it; 4
		// (rating of an article) shows both title and rating bar.
		if ("1".equals(subtype)) {
			holder.mInfoTitle.setVisibility(View.VISIBLE);
			holder.averageScoreRb.setVisibility(View.GONE);

			holder.mNotificationType.setText(mUser.getUsername());
			holder.mNotificationAction.setText("评论了您的文章");
			try {
				// extra is a JSON object whose "info" member is itself InfoVo JSON text; if a
				// JSONException is thrown, its stack trace is printed and the title keeps its
				// previous text.
				JSONObject jsonObject = new JSONObject(extra);
				String infoStr = jsonObject.getString("info");
				InfoVo mInfo = JSON.parseObject(infoStr, InfoVo.class);
				holder.mInfoTitle.setText(mInfo.getTitle());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("2".equals(subtype)) {
			holder.mInfoTitle.setVisibility(View.GONE);
			holder.averageScoreRb.setVisibility(View.GONE);

			holder.mNotificationType.setText(mUser.getUsername());
			holder.mNotificationAction.setText("订阅了您的杂志");
		} else if ("4".equals(subtype)) {
			holder.mInfoTitle.setVisibility(View.VISIBLE);
			holder.averageScoreRb.setVisibility(View.VISIBLE);
			holder.mNotificationType.setText(mUser.getUsername());
			holder.mNotificationAction.setText("评价了您的文章");
			try {
				JSONObject jsonObject = new JSONObject(extra);
				String infoStr = jsonObject.getString("info");
				InfoVo mInfo = JSON.parseObject(infoStr, InfoVo.class);
				holder.mInfoTitle.setText(mInfo.getTitle());
				String score = mInfo.getScore();
				// A null score leaves the rating bar at whatever value this reused view last held.
				if (score != null) {
					holder.averageScoreRb.setRating(Float.parseFloat(score));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("5".equals(subtype)) {
			holder.mInfoTitle.setVisibility(View.GONE);
			holder.averageScoreRb.setVisibility(View.GONE);
			holder.mNotificationType.setText(mUser.getUsername());
			holder.mNotificationAction.setText("回复了您的留言");
		} else if ("6".equals(subtype)) {
			holder.mInfoTitle.setVisibility(View.VISIBLE);
			holder.averageScoreRb.setVisibility(View.GONE);

			holder.mNotificationType.setText(mUser.getUsername());
			holder.mNotificationAction.setText("回复了您的评论");
			try {
				JSONObject jsonObject = new JSONObject(extra);
				String infoStr = jsonObject.getString("info");
				InfoVo mInfo = JSON.parseObject(infoStr, InfoVo.class);
				holder.mInfoTitle.setText(mInfo.getTitle());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("7".equals(subtype)) {
			holder.mInfoTitle.setVisibility(View.VISIBLE);
			holder.averageScoreRb.setVisibility(View.GONE);

			holder.mNotificationType.setText(mUser.getUsername());
			holder.mNotificationAction.setText("的文章提到了您");
			try {
				JSONObject jsonObject = new JSONObject(extra);
				String infoStr = jsonObject.getString("info");
				InfoVo mInfo = JSON.parseObject(infoStr, InfoVo.class);
				holder.mInfoTitle.setText(mInfo.getTitle());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (deleteBtnisShow) {
			holder.cbBox.setVisibility(View.VISIBLE);
			// Reads the shared map by position, so it needs an entry for every row, which initDate
			// supplies.
			holder.cbBox.setChecked(getIsSelected().get(position));
		} else {
			holder.cbBox.setVisibility(View.GONE);
		}

		// The avatar is loaded by Picasso from a URL built from the sender's avatar URL and a
		// width of 100.
		Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(mUser.getAvata_url(), 100,
						false)).into(holder.avataIV);

		holder.mDate.setText(Utils.covertTimeToUsFormat(messageVo.getTime()));

		return convertView;
	}

	public static class ViewHolderNotification {
		public ImageView avataIV;
		public TextView mNotificationType;
		public TextView mNotificationAction;
		public TextView mInfoTitle;
		public RatingBar averageScoreRb;
		public TextView mDate;
		public CheckBox cbBox;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		NotificationAdapter.isSelected = isSelected;
	}

}
