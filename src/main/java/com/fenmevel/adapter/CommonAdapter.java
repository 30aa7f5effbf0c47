/*
 * Binds UserVo entries to rows with an avatar, username, bio, follower count, a badge and a follow
 * button, and toggles following from that button. getView tags each row's progress bar with
 * user_id and the button with user_id + "mSubscribe". The click handler starts a create or destroy
 * friendship task, and changeSubscibeState then finds the views again by tag, stores the returned
 * state in userList and moves Constant.user_friends_count. A successful destroy from the "both"
 * state also removes the user through UserDao.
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

public class CommonAdapter extends BaseAdapter {
	private Context context;
	private List<UserVo> userList;
	private ListView listView;
	private BitmapUtil bitmapUtil;
	/**
	 * Holds the logged-in user's id under "user_id"; an empty value means no login, and clicks
	 * then open LoginActivity.
	 */
	private SharedPreferences userSp;
	
	public CommonAdapter(Context context, List<UserVo> userList,
			ListView listView) {
		super();
		this.context = context;
		this.userList = userList;
		this.listView = listView;
		this.bitmapUtil = BitmapUtil.create(context);
		userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
	}
	
	public List<UserVo> getUserList() {
		return userList;
	}

	/**
	 * Replaces the reference only; the list redraws after notifyDataSetChanged.
	 */
	public void setUserList(List<UserVo> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_common_item, null);
			holder.avataIV = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.mSubscribe = (ImageView) convertView
					.findViewById(R.id.iv_subscribe);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.mFavouriteCount = (TextView) convertView
					.findViewById(R.id.tv_favourite_count);
			
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_infolist_foot);
			holder.addVIv = (ImageView) convertView.findViewById(R.id.iv_addv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserVo mUser = userList.get(position);
		final String user_id = mUser.getUser_id();
		// Rewritten on each bind so that findViewWithTag later finds only the row currently
		// showing this user; the suffix keeps the button's tag apart from the spinner's.
		holder.progressBar.setTag(user_id);
		holder.mSubscribe.setTag(user_id + "mSubscribe");
		final String initState = mUser.getState();
		String avata_url = mUser.getAvata_url();
		holder.mTitle.setText(mUser.getUsername());
		holder.mContent.setText(mUser.getBio());
		holder.mFavouriteCount.setText(mUser.getFollowers_count());
		Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(avata_url, 100, false))
				.into(holder.avataIV);
		// "to" shows the preserve icon, "from" and "none" the add icon, and any other state,
		// including "both" or null, the mutual icon.
		if ("to".equals(initState)) {
			holder.mSubscribe.setImageResource(R.drawable.person_preserve);
		} else if ("from".equals(initState) || "none".equals(initState)) {
			holder.mSubscribe.setImageResource(R.drawable.person_add_black);
		} else {
			holder.mSubscribe.setImageResource(R.drawable.person_mutual_black);
		}
		
		// The badge shows only when need_confirmation is "1".
		if("1".equals(mUser.getNeed_confirmation())){
			holder.addVIv.setVisibility(View.VISIBLE);
		} else {
			holder.addVIv.setVisibility(View.GONE);
		}
		// Hides the button on the logged-in user's own row.
		if(userSp.getString("user_id", "").equals(mUser.getUser_id())){
			holder.mSubscribe.setVisibility(View.GONE);
		} else {
			holder.mSubscribe.setVisibility(View.VISIBLE);
		}
		
		// Clears a spinner that a recycled row may still show from an earlier request.
		holder.progressBar.setVisibility(View.INVISIBLE);
		holder.mSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(userSp.getString("user_id", ""))){
					 // Swaps the button for the spinner until changeSubscibeState swaps them back.
					 listView.findViewWithTag(user_id).setVisibility(View.VISIBLE);
					 listView.findViewWithTag(user_id + "mSubscribe").setVisibility(View.INVISIBLE);
					 // Reads the state from the list at click time, since each successful result
					 // is written there, so the next click takes the opposite branch.
					 final String state = userList.get(position).getState();
					 // "to" destroys with isBothFriendShip false; "both" also destroys but passes
					 // true, so a successful result also deletes the user from UserDao; "from" and
					 // "none" create.
					 if ("to".equals(state)) {
					 new DestroyFriendshipsAsynTask(context, new Itask() {
					 @Override
					 public void beforeTask() {
					
					 }
					
					 @Override
					 public void afterTask(Object resultState) {
					 changeSubscibeState(resultState, user_id, position, false, false);
					 } 
					 }).execute(user_id);
					 } else if ("both".equals(state)) {
						 new DestroyFriendshipsAsynTask(context, new Itask() {
							 @Override
							 public void beforeTask() {}
							
							 @Override
							 public void afterTask(Object resultState) {
								 changeSubscibeState(resultState, user_id, position, false, true);
							 } 
						}).execute(user_id);
					 } 
					 else if ("from".equals(state) || "none".equals(state)) {
					 new CreateFriendshipsAsynTask(context, new Itask() {
					 @Override
					 public void beforeTask() {
					
					 }
					
					 @Override
					 public void afterTask(Object resultState) {
					 changeSubscibeState(resultState, user_id, position, true, false);
					 } 
					 }).execute(user_id);
					 }
	
				} else {
					// Without a stored user id, the click opens the login screen and starts no
					// task.
					Intent mIntent = new Intent(context, LoginActivity.class);
					context.startActivity(mIntent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Handles a finished task: a non-empty result counts as success and becomes the entry's new
	 * state, while null or empty counts as failure and keeps the old state. isCreateFriendShip
	 * picks the toast and the direction of the count change; isBothFriendShip matters only after a
	 * destroy.
	 */
	private void changeSubscibeState(Object resultState, String user_id,
			int position, boolean isCreateFriendShip, boolean isBothFriendShip) {
		String state = (String) resultState;
		// Looked up again because the row may have been recycled while the task ran; a row now
		// showing another user yields null, and the icon is left alone.
		ImageView subsBtn = (ImageView) listView.findViewWithTag(user_id
				+ "mSubscribe");
		ProgressBar progressBtn = (ProgressBar) listView
				.findViewWithTag(user_id);
		if (!TextUtils.isEmpty(state)) {
			userList.get(position).setState(state);
			if (subsBtn != null) {
				if ("to".equals(state)) {
					subsBtn.setImageResource(R.drawable.person_preserve);
				} else if ("from".equals(state) || "none".equals(state)) {
					subsBtn.setImageResource(R.drawable.person_add_black);
				} else {
					subsBtn.setImageResource(R.drawable.person_mutual_black);
				}
			}
			if (isCreateFriendShip) {
				Constant.user_friends_count ++;
				Toast.makeText(context,
						context.getString(R.string.create_friendship_success),
						Toast.LENGTH_SHORT).show();
			} else {
				// Only a successful destroy from "both" deletes the stored user;
				// getInstance(context) runs first, and its result is not kept, because deteteUser
				// is called statically.
				if(isBothFriendShip){
					UserDao.getInstance(context);
					UserDao.deteteUser(user_id);
				}
				
				// The shared friend count drops by one on any successful destroy, e.g. 13 becomes
				// 12.
				Constant.user_friends_count --;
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
		// Restores the button and hides the spinner only if the row still shows this user.
		if (subsBtn != null) {
			subsBtn.setVisibility(View.VISIBLE);
			progressBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView avataIV;// 头像
		public ImageView mSubscribe;// 关注
		public TextView mTitle;// 用户名
		public TextView mContent; // 简介
		public TextView mFavouriteCount;// 粉丝数
		public ProgressBar progressBar;
		public ImageView addVIv;
	}
}
