/*
 * Shows a list of hot words, one text row per entry, taking each row's text from the entry's name.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.HotwordVo;

import java.util.List;

public class HotwordsAdapter extends BaseAdapter {
	private List<HotwordVo> hotwordVoList;

	private Context context;

	public HotwordsAdapter(Context context, List<HotwordVo> hotwordVoList) {
		this.context = context;
		this.hotwordVoList = hotwordVoList;
	}

	public List<HotwordVo> getHotwordVoList() {
		return hotwordVoList;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows on screen to
	 * change.
	 */
	public void setHotwordVoList(List<HotwordVo> hotwordVoList) {
		this.hotwordVoList = hotwordVoList;
	}

	@Override
	public int getCount() {
		// The list must not be null, since getCount and getView read it directly.
		return hotwordVoList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotwordVoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_hotwords_item, null);

			viewHolder.mHotword = (TextView) convertView.findViewById(R.id.tv_hotwords);
			convertView.setTag(viewHolder);// 给View添加一个格外的数据
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled rows, so a reused row always shows the text for this
		// position.
		HotwordVo hotwordVo = hotwordVoList.get(position);
		String name = hotwordVo.getName();
		viewHolder.mHotword.setText(name);

		return convertView;
	}

	static class ViewHolder {
		public TextView mHotword;

	}

}
