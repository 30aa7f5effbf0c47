/*
 * Lists the users in the right-side menu, one row per UserVo with a name, an avatar and two
 * indicators. Each time a row is bound, getView asks MessageDao for that user's update count and
 * shows it only when it is positive. It also shows a marker image when need_confirmation is "1".
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.db.MessageDao;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 右侧菜单中用户列表的数据适配器
 */

public class RightMenuListAdapter extends BaseAdapter {

	private static final String TAG = "RightMenuListAdapter";
	private Context context;
	private ListView listView;
	private List<UserVo> userList;
	private BitmapUtil bitmapUtil;

	public RightMenuListAdapter(Context context, List<UserVo> userList,
			ListView listView) {
		super();
		this.context = context;
		this.userList = userList;
		this.listView = listView;
		bitmapUtil = BitmapUtil.create(context);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public List<UserVo> getUserList() {
		return userList;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards so rows are
	 * bound again.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_rightmenu_list_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.subsNumTv = (TextView) convertView
					.findViewById(R.id.tv_subsnum);
			holder.headpicIV = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.addVIv = (ImageView) convertView.findViewById(R.id.iv_addv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserVo userVo = userList.get(position);
		String username = userVo.getUsername();
		String user_id = userVo.getUser_id();

		holder.nameTv.setText(username);
		// The count view is tagged with the user id, so code holding the list view can find this
		// user's row with findViewWithTag.
		holder.subsNumTv.setTag(user_id);
		Picasso.with(context)
				.load(Utils.getCustomWidthImgUrl(userVo.getAvata_url(), 50,
						false)).into(holder.headpicIV);

		// Called for its effect, its result ignored, before the static query below; the query runs
		// on every bind, so counts refresh whenever the list redraws.
		MessageDao.getInstance(context);
		int count = MessageDao.queryFriendsUpdateCount(user_id);
		// A count of 0 hides the view; a count of 3 shows the text "3".
		if (count > 0) {
			holder.subsNumTv.setVisibility(View.VISIBLE);
			holder.subsNumTv.setText("" + count);
		} else {
			holder.subsNumTv.setVisibility(View.GONE);
		}

		if ("1".equals(userVo.getNeed_confirmation())) {
			holder.addVIv.setVisibility(View.VISIBLE);
		} else {
			holder.addVIv.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameTv;
		ImageView headpicIV;
		TextView subsNumTv;
		ImageView addVIv;
	}

}
