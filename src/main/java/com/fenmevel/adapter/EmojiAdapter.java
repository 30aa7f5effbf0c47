/*
 * Feeds one page of an emoji grid, where the page holds a slice of the emoji list that starts at
 * offset. Each cell's item is the page's own string. Its id and its image come from the global
 * index offset + position, looked up through Emoji.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenmevel.R;
import com.fenmevel.emoji.Emoji;

/**
 * 一页表情的网格：第position格显示Emoji里第offset+position个表情
 */
public class EmojiAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int layoutRes;
	private final String[] pageEmoji;
	private final int offset;

	/**
	 * pageEmoji only sets the cell count and the items, while images are picked by index. Offset
	 * must therefore match where this slice begins; for example, with slices of 20 the third page
	 * uses offset 40.
	 */
	public EmojiAdapter(Context context, int layoutRes, String[] pageEmoji, int offset) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.pageEmoji = pageEmoji;
		this.offset = offset;
	}

	@Override
	public int getCount() {
		return pageEmoji.length;
	}

	@Override
	public Object getItem(int position) {
		return pageEmoji[position];
	}

	@Override
	public long getItemId(int position) {
		return offset + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when no recycled cell is given; a recycled cell keeps its
		// ImageView and just gets a new image.
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
		}
		// The given layout must contain an ImageView with id iv_emoji, or this lookup and cast
		// fail.
		ImageView emojiIv = (ImageView) convertView.findViewById(R.id.iv_emoji);
		emojiIv.setImageResource(Emoji.getInstance().getResId(offset + position));
		return convertView;
	}
}
