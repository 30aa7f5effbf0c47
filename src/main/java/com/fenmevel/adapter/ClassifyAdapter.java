/*
 * Binds a list of ColumnVo entries to rows that show an avatar, title, rating, follower count, an
 * optional rank number and a follow button, and toggles the follow state from that button. getView
 * fills each row through its ViewHolder and tags the row's progress bar and button with the
 * entry's user_id, so that changeSubscibeState can find them again when the create or destroy
 * friendship task reports back. The click handler and changeSubscibeState share mColumnList: the
 * callback writes the returned state into the entry, and the next click reads it to choose between
 * creating and destroying. A successful toggle also moves the static Constant.user_friends_count
 * by one.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.task.CreateFriendshipsAsynTask;
import com.fenmevel.task.DestroyFriendshipsAsynTask;
import com.fenmevel.task.Itask;
import com.fenmevel.ui.LoginActivity;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
	private Context context;
	private List<ColumnVo> mColumnList;
	private ListView listView;
	private BitmapUtil bitmapUtil;
	private SharedPreferences userSp;
	/**
	 * Shared by every instance and read on each getView call, so a change shows only on rows bound
	 * after it.
	 */
	public static boolean FLAG = false;// 是否在标题前显示分类名
	public ClassifyAdapter(Context context, List<ColumnVo> mColumnList,
			ListView listView) {
		super();
		this.context = context;
		this.mColumnList = mColumnList;
		this.listView = listView;
		this.bitmapUtil = BitmapUtil.create(context);
		// Read on each bind and click for the logged-in user's id under the key "user_id"; an
		// empty value counts as logged out.
		userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
	}

	public List<ColumnVo> getmColumnList() {
		return mColumnList;
	}

	/**
	 * Replaces the reference only; the list redraws with the new entries once notifyDataSetChanged
	 * is called.
	 */
	public void setmColumnList(List<ColumnVo> mColumnList) {
		this.mColumnList = mColumnList;
	}

	@Override
	public int getCount() {
		return mColumnList.size();
	}

	@Override
	public Object getItem(int position) {
		return mColumnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row brings back its
		// ViewHolder through the view tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_classify_item, null);
			holder.avataIV = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.mSubscribe = (ImageView) convertView
					.findViewById(R.id.iv_subscribe);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.mFavouriteCount = (TextView) convertView
					.findViewById(R.id.tv_favourite_count);
			holder.mIndex = (TextView) convertView.findViewById(R.id.tv_index);
			holder.ratingRb = (RatingBar) convertView.findViewById(R.id.rb_score);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_infolist_foot);
			holder.addVIv = (ImageView) convertView.findViewById(R.id.iv_addv);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		ColumnVo columnVo = mColumnList.get(position);
		final String user_id = columnVo.getUser_id();
		// Tags are rewritten on every bind, so a recycled row answers only to the user it now
		// shows; the click handler and changeSubscibeState rely on this through findViewWithTag,
		// and the "mSubscribe" suffix keeps the button's tag apart from the progress bar's.
		holder.progressBar.setTag(user_id);
		holder.mSubscribe.setTag(user_id + "mSubscribe");
		final String initState = columnVo.getState();
		
		// Entries whose need_confirmation is "1" show the badge and the confirmation text in place
		// of the note.
		if("1".equals(columnVo.getNeed_confirmation())){
			holder.addVIv.setVisibility(View.VISIBLE);
			holder.mContent.setText(columnVo.getConfirmation());
		} else {
			holder.addVIv.setVisibility(View.GONE);
			holder.mContent.setText(columnVo.getNote());// 设置内容简介
		}

		// Numbers only the first ten rows, as "1." to "10."; INVISIBLE rather than GONE keeps the
		// space the number takes on later rows.
		if(position<10)
		{
			holder.mIndex.setText((position+1)+".");
			holder.mIndex.setVisibility(View.VISIBLE);
		}else {
			holder.mIndex.setVisibility(View.INVISIBLE);
		}
		if(FLAG)
		{
			holder.mTitle.setText(columnVo.getType_name()+" > "+columnVo.getName());
		}else {
			holder.mTitle.setText(columnVo.getName());//设置题目
		}
		// The rate string is parsed as stars, e.g. "3.5" gives three and a half; a null rate sets
		// the bar to 0, so a recycled row drops the last rating.
		if(columnVo.getRate()!=null)
			holder.ratingRb.setRating(Float.parseFloat(columnVo.getRate()));
		else
			holder.ratingRb.setRating(0);
		holder.mFavouriteCount.setText(columnVo.getFollowers_count());
		// 改变按钮状态

		Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(columnVo.getAvata_url(),
						100, false)).into(holder.avataIV);
		// Maps state to the button icon: "to" shows the preserve icon, "from" and "none" the add
		// icon, and any other value, including "both" or null, the mutual icon.
		if ("to".equals(initState)) {
			holder.mSubscribe.setImageResource(R.drawable.person_preserve);
		} else if ("from".equals(initState) || "none".equals(initState)) {
			holder.mSubscribe.setImageResource(R.drawable.person_add_black);
		} else {
			holder.mSubscribe.setImageResource(R.drawable.person_mutual_black);
		}

		// Hides the button on the logged-in user's own entry; without a login the stored "" never
		// matches a non-empty user_id.
		if (userSp.getString("user_id", "").equals(columnVo.getUser_id())) {
			holder.mSubscribe.setVisibility(View.GONE);
		}
		else {
			holder.mSubscribe.setVisibility(View.VISIBLE);
		}

		// Resets the spinner that a recycled row may still show from an earlier request.
		holder.progressBar.setVisibility(View.INVISIBLE);
		
		
		holder.mSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(userSp.getString("user_id", ""))) {
					// Shows the spinner and hides the button while the task runs;
					// changeSubscibeState reverses this.
					listView.findViewWithTag(user_id).setVisibility(
							View.VISIBLE);
					listView.findViewWithTag(user_id + "mSubscribe")
							.setVisibility(View.INVISIBLE);
					// Reads the current state from the list rather than initState, because
					// changeSubscibeState stores each result there, so repeated clicks alternate
					// between destroy and create without a rebind.
					final String state = mColumnList.get(position).getState();
					// "to" and "both" go to the destroy task, "from" and "none" to the create
					// task; the last argument of changeSubscibeState tells which one ran.
					if ("to".equals(state) || "both".equals(state)) {
						new DestroyFriendshipsAsynTask(context, new Itask() {
							@Override
							public void beforeTask() {

							}

							@Override
							public void afterTask(Object resultState) {
								changeSubscibeState(resultState, user_id,
										position, false);
							}
						}).execute(user_id);
					} else if ("from".equals(state) || "none".equals(state)) {
						new CreateFriendshipsAsynTask(context, new Itask() {
							@Override
							public void beforeTask() {

							}

							@Override
							public void afterTask(Object resultState) {
								changeSubscibeState(resultState, user_id,
										position, true);
							}
						}).execute(user_id);
					}

				} else {
					// With no stored user id, the click opens the login screen instead of starting
					// a task.
					Intent mIntent = new Intent(context, LoginActivity.class);
					context.startActivity(mIntent);
				}

			}
		});
		return convertView;
	}

	/**
	 * Runs when a friendship task finishes: a non-empty result string counts as success and
	 * becomes the new state, while null or empty counts as failure and leaves the stored state
	 * unchanged.
	 */
	private void changeSubscibeState(Object resultState, String user_id,
			int position, boolean isCreateFriendShip) {
		String state = (String) resultState;
		// Looks the views up again by tag because the row may have been recycled while the task
		// ran; if it now shows another user, the lookup yields null and the icon update is
		// skipped.
		ImageView subsBtn = (ImageView) listView.findViewWithTag(user_id
				+ "mSubscribe");
		ProgressBar progressBtn = (ProgressBar) listView
				.findViewWithTag(user_id);

		if (!TextUtils.isEmpty(state)) {
			mColumnList.get(position).setState(state);
			if (subsBtn != null) {
				if ("to".equals(state)) {
					subsBtn.setImageResource(R.drawable.person_preserve);
				} else if ("from".equals(state) || "none".equals(state)) {
					subsBtn.setImageResource(R.drawable.person_add_black);
				} else {
					subsBtn.setImageResource(R.drawable.person_mutual_black);
				}
			}	
			// Success moves the shared friend count up after a create and down after a destroy,
			// e.g. 12 becomes 13 after a follow.
			if (isCreateFriendShip) {
				Constant.user_friends_count ++;
				Toast.makeText(context,
						context.getString(R.string.create_friendship_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Constant.user_friends_count  --;
				Toast.makeText(context,
						context.getString(R.string.destroy_friendship_success),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			if (isCreateFriendShip) {
				Toast.makeText(context,
						context.getString(R.string.create_friendship_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						context.getString(R.string.destroy_friendship_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		// Restores the button and hides the spinner only when the row is still on screen for this
		// user.
		if (subsBtn != null) {
			subsBtn.setVisibility(View.VISIBLE);
			progressBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Caches the child views of one row so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView avataIV;// 头像
		public ImageView mSubscribe;// 关注
		public TextView mTitle;// 专栏名称
		public TextView mContent; // 专栏简介
		public TextView mDate; // 创建时间
		public TextView mFavouriteCount;// 收藏数
		public ProgressBar progressBar;
		public ImageView addVIv;
		public TextView mIndex;
		public RatingBar ratingRb;
	}

}
