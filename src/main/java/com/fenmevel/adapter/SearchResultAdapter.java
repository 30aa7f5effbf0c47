/*
 * Binds user search results with an avatar, a name, a verified marker and a subscribe button whose
 * icon follows the relationship state, and turns a tap on that button into a follow or unfollow
 * request. Rows are tagged by user id so the click handler and the later task callback find that
 * user's button and progress bar through the ListView rather than through a holder that may have
 * been reused. changeSubscibeState takes the task result, stores the new state in the list,
 * updates the icon, adjusts Constant.user_friends_count and shows a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.db.UserDao;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.CreateFriendshipsAsynTask;
import com.fenmevel.task.DestroyFriendshipsAsynTask;
import com.fenmevel.task.Itask;
import com.fenmevel.ui.LoginActivity;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<UserVo> mUserList;
	private BitmapUtil bitmapUtil;
	private ListView listView;
	private SharedPreferences userSp;
	/**
	 * When true, the subscribe button is hidden on every row.
	 */
	private boolean isFriendSearch = false;

	public SearchResultAdapter(Context context, List<UserVo> mUserList,
			ListView listView, boolean isFriendSearch) {
		super();
		this.context = context;
		this.mUserList = mUserList;
		this.listView = listView;
		this.isFriendSearch = isFriendSearch;
		bitmapUtil = BitmapUtil.create(context);
		// The user_id stored in these preferences marks the logged-in user; an empty value means
		// nobody is logged in.
		userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
	}

	public List<UserVo> getmUserList() {
		return mUserList;
	}

	public void setmUserList(List<UserVo> mUserList) {
		this.mUserList = mUserList;
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_search_item, null);
			holder.headpicIV = (ImageView) convertView
					.findViewById(R.id.iv_nearby_person_head_pic);
			holder.authenticationIV = (ImageView) convertView
					.findViewById(R.id.iv_authentication);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.tv_nearby_person_name);
			holder.mSubscribe = (ImageView) convertView
					.findViewById(R.id.iv_subscribe);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_infolist_foot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserVo mUser = mUserList.get(position);
		final String user_id = mUser.getUser_id();
		// Tags pair the row's widgets with this user: for id "42" the progress bar is tagged "42"
		// and the button "42mSubscribe", the same string that changeSubscibeState builds by
		// concatenation.
		holder.progressBar.setTag(user_id);
		holder.mSubscribe.setTag(new StringBuilder(String.valueOf(user_id))
				.append("mSubscribe").toString());

		String initState = mUser.getState();
		String avata_url = mUser.getAvata_url();
		String username = mUser.getUsername();
		String need_confirmation = mUser.getNeed_confirmation();

		holder.nickName.setText(username);
		Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(avata_url, 100, false))
				.into(holder.headpicIV);

		if ("1".equals(need_confirmation)) {
			holder.authenticationIV.setVisibility(View.VISIBLE);
		} else {
			holder.authenticationIV.setVisibility(View.GONE);
		}

		// State "to" gets the preserve icon, "from" and "none" share the add icon, and any other
		// value, "both" included, gets the mutual icon.
		if ("to".equals(initState)) {
			holder.mSubscribe.setImageResource(R.drawable.person_preserve);
		} else if ("from".equals(initState) || "none".equals(initState)) {
			holder.mSubscribe.setImageResource(R.drawable.person_add_black);
		} else {
			holder.mSubscribe
					.setImageResource(R.drawable.person_mutual_black);
		}

		if (isFriendSearch) {
			holder.mSubscribe.setVisibility(View.GONE);
		} else {
			// The logged-in user's own row never shows the button.
			if (userSp.getString("user_id", "").equals(mUser.getUser_id())) {
				holder.mSubscribe.setVisibility(View.GONE);
			} else {
				holder.mSubscribe.setVisibility(View.VISIBLE);
			}
		}

		// Reset on every bind so a reused row does not keep a spinner started for another user.
		holder.progressBar.setVisibility(View.INVISIBLE);
		holder.mSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stored user id, the tap opens LoginActivity instead.
				if (!TextUtils.isEmpty(userSp.getString("user_id", ""))) {
					// Swaps the button for the spinner until changeSubscibeState restores them.
					listView.findViewWithTag(user_id).setVisibility(View.VISIBLE);
					listView.findViewWithTag(
									new StringBuilder(String.valueOf(user_id))
											.append("mSubscribe").toString())
							.setVisibility(View.INVISIBLE);
					// The state is read from the list at tap time, so a state stored by an earlier
					// finished request decides the next action: "to" and "both" unfollow, "from"
					// and "none" follow.
					String state = mUserList.get(position).getState();
					if ("to".equals(state)) {
						new DestroyFriendshipsAsynTask(context, new Itask() {
							@Override
							public void beforeTask() {
							}

							@Override
							public void afterTask(Object obj) {
								changeSubscibeState(obj, user_id, position,
										false, false);
							}

						}).execute(user_id);
					} else if ("both".equals(state)) {
						new DestroyFriendshipsAsynTask(context, new Itask() {
							@Override
							public void beforeTask() {
							}

							@Override
							public void afterTask(Object obj) {
								changeSubscibeState(obj, user_id, position,
										false, true);
							}

						}).execute(user_id);
					} else if ("from".equals(state) || "none".equals(state)) {
						new CreateFriendshipsAsynTask(context, new Itask() {
							@Override
							public void beforeTask() {
							}

							@Override
							public void afterTask(Object obj) {
								changeSubscibeState(obj, user_id, position,
										true, false);
							}

						}).execute(user_id);
					}
				} else {
					Intent mIntent = new Intent(context, LoginActivity.class);
					context.startActivity(mIntent);
				}
			}
		});

		return convertView;
	}

	/**
	 * 改变关注状态
	 */
	private void changeSubscibeState(Object resultState, String user_id,
			int position, boolean isCreateFriendShip, boolean isBothFriendShip) {
		// The task result is taken as the new state string; null or empty counts as failure and
		// leaves the stored state unchanged.
		String state = (String) resultState;
		// findViewWithTag returns null if the row has scrolled off screen.
		ImageView subsBtn = (ImageView) listView.findViewWithTag(user_id + "mSubscribe");
		View progressView = listView.findViewWithTag(user_id);
		if (!TextUtils.isEmpty(state)) {
			mUserList.get(position).setState(state);
			if (subsBtn != null) {
				if ("to".equals(state)) {
					subsBtn.setImageResource(R.drawable.person_preserve);
				} else if ("from".equals(state) || "none".equals(state)) {
					subsBtn.setImageResource(R.drawable.person_add_black);
				} else {
					subsBtn.setImageResource(R.drawable.person_mutual_black);
				}
			}

			// A successful follow raises the shared friend count by one, and a successful unfollow
			// lowers it by one.
			if (isCreateFriendShip) {
				Constant.user_friends_count++;
				Toast.makeText(context,
						context.getString(R.string.create_friendship_success),
						Toast.LENGTH_SHORT).show();
			} else {
				// 取消订阅，删除以前的通讯数据
				if (isBothFriendShip) {
					// Only the end of a mutual relationship removes the user's local record
					// through UserDao.
					UserDao.getInstance(context);
					UserDao.deteteUser(user_id);
				}

				Constant.user_friends_count--;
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
				Toast.makeText(
						context,
						context.getString(R.string.destroy_friendship_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		// Runs on success and failure alike, so the spinner never stays visible.
		if (subsBtn != null) {
			subsBtn.setVisibility(View.VISIBLE);
		}
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}
	}

	static class ViewHolder {
		public ImageView headpicIV;
		public ImageView authenticationIV;
		public TextView nickName;
		public TextView magazineTV;
		public ImageView mSubscribe;
		public ProgressBar progressBar;
	}

}
