/*
 * Feeds a list of users to a list view, grouped into sections by the first letter of each user's
 * pinyin name, and drives a pinned section header. Sections start wherever that letter changes
 * between neighbouring rows, so the list is expected to arrive in letter order. getView shows each
 * row's name and avatar and reveals an inline letter label on the first row of a section. onScroll
 * hands the first visible row to PinnedHeaderListView, which calls getPinnedHeaderState and
 * configurePinnedHeader. Every path reads charAt(0) of the pinyin, so each user needs a non-empty
 * pinyin string.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PinnedHeaderListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{
	
	private Context context;
	private List<UserVo> userList;
	private BitmapUtil bitmapUtil;
	/**
	 * Matches exactly one ASCII letter, because String.matches must cover the whole string;
	 * initials such as digits fail it.
	 */
	private String reg = "[a-zA-Z]";
	
	public ContactsAdapter(Context context, List<UserVo> userList){
		super();
		this.context = context;
		this.userList = userList;
		this.bitmapUtil = BitmapUtil.create(context);
	}
	
	public List<UserVo> getUserList() {
		return userList;
	}



	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the rows do not refresh
	 * until the adapter is notified.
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
		ViewHolder holder = null;

		if (convertView == null)
		{
			
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item, null);

			// 获得控件的显示内容
			holder.avataIV = (ImageView) convertView
					.findViewById(R.id.iv_avata);
			holder.mUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			
			holder.lableTv = (TextView)convertView.findViewById(R.id.tv_label);
			holder.labelLayout = (RelativeLayout)convertView.findViewById(R.id.layout_lable);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// 将控件赋值为当前List成员
		UserVo userVo = userList.get(position);

		// 显示用户昵称
		holder.mUserName.setText(userVo.getUsername());
		Picasso.with(context).load(Utils.getCustomWidthImgUrl(userVo.getAvata_url(), 100, false)).into(holder.avataIV);

		int previewPosition = position-1;
		// Char zero means 'no previous row', so at position 0 any letter initial differs from it
		// and gets a label.
		char previewChar = 0;
		if (previewPosition >=0) {
			previewChar = userList.get(position - 1).getUsername_pinyin().charAt(0);
		}
		char currentChar = userList.get(position).getUsername_pinyin().charAt(0);
		char newPreviewChar = Character.toUpperCase(previewChar);
		char newCurrentChar = Character.toUpperCase(currentChar);
		String newStr = newCurrentChar+"";
		// Example: a previous 'b' and a current 'c' give 'B' != 'C', so the label reads C. Two 'c'
		// rows in a row hide the second label.
		if((newCurrentChar != newPreviewChar) && (newStr.matches(reg))){				
			holder.labelLayout.setVisibility(View.VISIBLE);
			holder.lableTv.setText(String.valueOf(newCurrentChar));
		}else if(position == 0){
			// Reached at position 0 only for a non-letter initial; the label area is shown, but
			// its text is not set here.
			holder.labelLayout.setVisibility(View.VISIBLE);
		}else{
			// Reset on every bind because a recycled row may have shown a label; GONE means rows
			// inside a section take no label space.
			holder.labelLayout.setVisibility(View.GONE);			
		}

		return convertView;
	}
	
	static class ViewHolder
	{
		public ImageView avataIV;
		public TextView mUserName;
		public TextView lableTv;
		public RelativeLayout labelLayout;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}
	
	// 0: header hidden, 1: header visible, 2: header pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		return isMove(position) ? 2 : 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpaha) {

		char header = Character.toUpperCase(userList.get(position).getUsername_pinyin().charAt(0));
		String newC = header + "";
		String headerValue = String.valueOf(header);
		if (!TextUtils.isEmpty(headerValue)) {
			TextView headerTextView = (TextView) headerView
					.findViewById(R.id.tv_label);
			// Non-letter initials, such as digits, appear under "#" in the pinned header.
			if (newC.matches(reg)) {
				headerTextView.setText(headerValue);				
			} else {
				headerTextView.setText("#");
			}
		}
	}
	
	/**
	 * Compares this row's upper-cased initial with the next row's. The last row compares with
	 * itself and returns false, so the header stays in state 1. Example: 'ann' then 'bob' at
	 * position 0 gives A vs B, true, so state 2.
	 */
	private boolean isMove(int position) {
		String currentTitle = String.valueOf(Character.toUpperCase(userList.get(position).getUsername_pinyin().charAt(0)));
		String nextTitle = String.valueOf(Character.toUpperCase(userList.get(position + 1 < userList.size() ? position + 1
				: position).getUsername_pinyin().charAt(0)));
		return (currentTitle != null && nextTitle != null) && !currentTitle.equals(nextTitle);
	}

}
