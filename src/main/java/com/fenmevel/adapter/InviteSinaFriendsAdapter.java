/*
 * Supplies a ListView with one row per SinaUser, showing the screen name, an avatar loaded through
 * Utils.loadImage, and an invite button. Rows are recycled through a ViewHolder kept in each row's
 * tag. Pressing invite records a statistics click and opens InviteSinaFriendDetailActivity with
 * the user's screen name as the "screen_name" extra. The list is held by reference, so a list
 * given to setSinaFriendsList is used from the next bind on.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.SinaUser;
import com.fenmevel.ui.InviteSinaFriendDetailActivity;
import com.fenmevel.util.Utils;

import java.util.List;

public class InviteSinaFriendsAdapter extends BaseAdapter {
	private Context context;
	List<SinaUser> sinaFriendsList = null;
	/**
	 * Reassigned on every getView call, so it refers to the holder of the row bound last, not to
	 * any fixed row.
	 */
	ViewHolder holder = null;
	/**
	 * Passed to Utils.loadImage together with the target ImageView on each bind.
	 */
	private ListView listView;
	private BitmapUtil bitmapUtil;

	public InviteSinaFriendsAdapter(Context context,List<SinaUser> sinaFriendsList,ListView listView) {
		this.context = context;
		this.sinaFriendsList = sinaFriendsList;
		this.listView = listView;
		bitmapUtil = BitmapUtil.create(context);
	}

	public List<SinaUser> getSinaFriendsList() {
		return sinaFriendsList;
	}

	public void setSinaFriendsList(List<SinaUser> sinaFriendsList) {
		this.sinaFriendsList = sinaFriendsList;
	}
	
	@Override
	public int getCount() {
		return sinaFriendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return sinaFriendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; the holder stored as its tag lets
		// later binds skip the findViewById lookups.
		if(converView == null){
			holder = new ViewHolder();
			converView = LayoutInflater.from(context).inflate(R.layout.adapter_sina_friends_item,null);
			holder.ivAvata = (ImageView)converView.findViewById(R.id.iv_avata);
			holder.nameTv = (TextView)converView.findViewById(R.id.tv_name);
			holder.btnInvite = (Button)converView.findViewById(R.id.btn_invite);
			converView.setTag(holder);
		}else{
			holder = (ViewHolder)converView.getTag();
		}
		
		final SinaUser mSinaUser = sinaFriendsList.get(position); 
		mSinaUser.getIdstr();
		final String screen_name = mSinaUser.getScreen_name();
		String avata_url = mSinaUser.getProfile_image_url();
		// A null screen name leaves the name view with whatever text the recycled row showed
		// before.
		if(screen_name != null){
			holder.nameTv.setText(screen_name);
		}
		Utils.loadImage(avata_url,listView,holder.ivAvata,context);
		
		// A new listener is attached on each bind so the button opens the detail screen for this
		// row's screen_name, not one captured when the view was bound to another row.
		holder.btnInvite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//用户操作统计
				Utils.setStatisticsClick("user","inviteClick","sinaweibo");
				
				Intent mIntent = new Intent(context,InviteSinaFriendDetailActivity.class);
				mIntent.putExtra("screen_name",screen_name);
				context.startActivity(mIntent);
			}
			
		});
		
		return converView;
	}
	
	static class ViewHolder{
		public ImageView ivAvata;
		public TextView nameTv;
		public Button btnInvite;
	}

}
