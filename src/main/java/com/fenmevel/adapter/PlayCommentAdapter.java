/*
 * Binds game comments to list rows that show a name line, the content and a formatted time,
 * reusing rows through a ViewHolder kept in the view's tag. If the comment names a target user,
 * the name line becomes a styled "<commenter> 回复 <target>" string built from ids; otherwise it
 * shows the commenter id alone. The avatar always gets the default head image, and tapping it
 * opens GuestHomepageActivity for the commenter.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.PlayComment;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.util.Utils;

import java.util.ArrayList;

public class PlayCommentAdapter extends BaseAdapter {
	
	private Context context;
	private BitmapUtil bitmapUtil;
	private ArrayList<PlayComment> comments;

	public PlayCommentAdapter(Context context, ArrayList<PlayComment> comments) {
		this.context = context;
		this.comments = comments;
		bitmapUtil = BitmapUtil.create(context);
	}

	public ArrayList<PlayComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<PlayComment> comments) {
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

	/**
	 * The suppression covers Resources.getColor(int), which supplies the black span color.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment_item, null);
			holder.avataIV = (ImageView) convertView.findViewById(R.id.iv_avata);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_username);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlayComment commentVo = comments.get(position);
		
		// A game comment carries ids only: the commenter's id stands for the name, the target's
		// id for to_user_name.
		final String user_id = commentVo.getUser_id();
		String username = commentVo.getUser_id(); 
		String content = commentVo.getContent();
		String timestamp = commentVo.getTimestamp();
		
		String to_user_name = commentVo.getTo_user_id();
		
		// The black color is wrapped in a ColorStateList because that is the type
		// TextAppearanceSpan takes for its text color.
		ColorStateList csl = ColorStateList.valueOf(context.getResources().getColor(R.color.black));
		// The reply form needs a non-null commenter id and a non-empty target id; with a null
		// commenter id the else branch calls setText(null).
		if (username != null && !TextUtils.isEmpty(to_user_name)) {
			
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(username);
			sBuilder.append(" ");
			sBuilder.append("回复");
			sBuilder.append(" ");
			sBuilder.append(to_user_name);
			
			SpannableString spannableString = new SpannableString(sBuilder);
			int length = username.length();
			// Styles just the two-character word after the first space: for the commenter "u42"
			// (length 3) the text is "u42 回复 u99", and the range 4 to 6 covers exactly that word,
			// with style 0, size 28 pixels and black.
			spannableString.setSpan(new TextAppearanceSpan(null, 0, 28, csl, null), length + 1, length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.nameTv.setText(spannableString);
		} else {
			holder.nameTv.setText(username);
		}

		// Null content or a null timestamp skips setText, so the text view keeps its earlier text.
		if (content != null) {
			holder.contentTv.setText(content);
		}
		
		if (timestamp != null) {
			holder.dateTv.setText(Utils.covertTimeToUsFormat(timestamp));
		}
		
		// No avatar URL is passed, only the R.drawable.head default.
		bitmapUtil.display(holder.avataIV, null, R.drawable.head);

		// Rebound on each call around this row's final user_id, so a reused row opens the right
		// user.
		holder.avataIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, GuestHomepageActivity.class);
				mIntent.putExtra("user_id", user_id);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView avataIV;
		public TextView nameTv;
		public TextView contentTv;
		public TextView dateTv;
	}
	
}
