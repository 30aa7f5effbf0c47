/*
 * Binds CommentVo entries to rows showing an avatar, author name, comment text and formatted date.
 * getView reuses rows through a ViewHolder and, when a comment answers another user, builds the
 * name as "author 回复 target", with the two characters of 回复 styled by a span. Tapping the avatar
 * opens GuestHomepageActivity for the comment's author.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.CommentVo;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentVo> comments;
	private BitmapUtil bitmapUtil;

	public CommentAdapter(Context context, List<CommentVo> comments) {
		super();
		this.context = context;
		this.comments = comments;
		this.bitmapUtil = BitmapUtil.create(context);
	}

	public List<CommentVo> getComments() {
		return comments;
	}

	/**
	 * Replaces the reference only; the list shows the new comments after notifyDataSetChanged is
	 * called.
	 */
	public void setComments(List<CommentVo> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row brings back its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_comment_item, null);
			holder.avataIV = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentVo commentVo = comments.get(position);
		final String user_id = commentVo.getUser_id();
		String username = commentVo.getUsername();
		String content = commentVo.getContent();
		String timestamp = commentVo.getTimestamp();
		String user_avatar = commentVo.getUser_avatar();
		String to_user_name = commentVo.getTo_user_name();
		
		// Black text colour for the span below, resolved from the app resources.
		ColorStateList csl = ColorStateList.valueOf(context.getResources().getColor(R.color.black)); 

		// A reply label needs both names; otherwise only the author name is set, which may itself
		// be null.
		if (username != null && to_user_name != null) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(username);
			sBuilder.append(" ");
			sBuilder.append("回复");
			sBuilder.append(" ");
			sBuilder.append(to_user_name);
			SpannableString spannableString = new SpannableString(sBuilder);
			int length = username.length();
			// Styles characters length + 1 up to length + 3, exactly the 回复 between the two
			// spaces: for author "Ann" (length 3) that is indices 4 and 5, at size 28, which
			// TextAppearanceSpan takes in pixels.
			spannableString.setSpan(new TextAppearanceSpan(null,
					android.graphics.Typeface.NORMAL, 28, csl, null),
					length + 1, length + 3,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.nameTv.setText(spannableString);
		} else {
			holder.nameTv.setText(username);
		}
		// A null content or timestamp leaves the text that a recycled row already had.
		if (content != null) {
			holder.contentTv.setText(content);
		}
		if (timestamp != null) {
			holder.dateTv.setText(Utils.covertTimeToUsFormat(timestamp));
		}
		Picasso.with(this.context).load(user_avatar).into(holder.avataIV);
		holder.avataIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the author's id, captured when this row was bound, under the "user_id"
				// extra.
				Intent mIntent = new Intent(context,
						GuestHomepageActivity.class);
				mIntent.putExtra("user_id", user_id);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView avataIV;// 头像
		public TextView nameTv;
		public TextView contentTv;
		public TextView dateTv;
	}

}
