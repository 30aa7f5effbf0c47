/*
 * Shows the category list as a two-column grid inside a ListView, each row holding two consecutive
 * categories with Chinese and English names and a logo. Row i shows categories 2i and 2i+1; with
 * an odd count the last row shows one category and hides the second cell. Both cells share one
 * LayoutParams with equal weight and a height worked out once from the screen width. Tapping a
 * cell opens PlayActivity for a category whose index parses to 7, and ClassifyActivity with the
 * category's type id and name for any other.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.CategoriesVo;
import com.fenmevel.ui.ClassifyActivity;
import com.fenmevel.ui.PlayActivity;
import com.fenmevel.util.Utils;

import java.util.List;

public class SortingAdapter extends BaseAdapter {
	private Context context;
	private List<CategoriesVo> mCategoriesList;
	/**
	 * One params object serves both cells of every row; a weight of 1 on each cell splits the row
	 * width evenly.
	 */
	private LinearLayout.LayoutParams params;
	private BitmapUtil bitmapUtil;
	private int screenWidth;
	/**
	 * Cell height in pixels, set once in the constructor.
	 */
	private int magazHeight;
	private ListView listView;
	
	public SortingAdapter(Context context, List<CategoriesVo> mCategoriesList, ListView listView) {
		this.context = context;
		this.listView = listView;
		this.mCategoriesList = mCategoriesList;
		bitmapUtil = BitmapUtil.create(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		
		screenWidth = Utils.getMobileWidth(context);
		// Screen width less three times 12dp, halved: on a 1080 pixel screen where 12dp is 36
		// pixels, (1080 - 108) / 2 gives 486.
		magazHeight = (screenWidth - Utils.dip2px(context, 12.0f) * 3) / 2;
	}

	public List<CategoriesVo> getmCategoriesList() {
		return mCategoriesList;
	}

	public void setmCategoriesList(List<CategoriesVo> mCategoriesList) {
		this.mCategoriesList = mCategoriesList;
	}

	@Override
	public int getCount() {
		// Pairs rounded up: 5 categories give 5 / 2 + 1 = 3 rows, 4 give 2, and an empty list
		// gives 0.
		return (mCategoriesList.size() % 2 == 0)  ? (mCategoriesList.size() / 2) : (mCategoriesList.size() / 2 + 1);
	}

	@Override
	public Object getItem(int position) {
		return mCategoriesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Index in mCategoriesList of this row's left category.
		int pos = position * 2;
		// Set on every bind, but the params object is shared, so every row gets the same height.
		params.height = magazHeight;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sorting_item, null);
			holder.sortingLayout1 = (LinearLayout) convertView.findViewById(R.id.layout_sorting1);
			holder.sortingLayout2 = (LinearLayout) convertView.findViewById(R.id.layout_sorting2);
			holder.nameCHTv1 = (TextView) convertView.findViewById(R.id.tv_name_ch1);
			holder.nameCHTv2 = (TextView) convertView.findViewById(R.id.tv_name_ch2);
			holder.nameENTv1 = (TextView) convertView.findViewById(R.id.tv_name_en1);
			holder.nameENTv2 = (TextView) convertView.findViewById(R.id.tv_name_en2);
			holder.iconIv1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
			holder.iconIv2 = (ImageView) convertView.findViewById(R.id.iv_icon2);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sortingLayout1.setLayoutParams(params);
		holder.sortingLayout2.setLayoutParams(params);
		
		holder.nameCHTv1.setText(mCategoriesList.get(pos).getName());
		holder.nameENTv1.setText(mCategoriesList.get(pos).getEname());
		Utils.loadSortingImage(mCategoriesList.get(pos).getLogo(), listView, holder.iconIv1, context);
		
		holder.sortingLayout1.setOnClickListener(new mOnClickListener(pos));
		
		// The right cell exists unless the left one is the last category, which happens only on
		// the last row of an odd-length list.
		if (mCategoriesList.size() - 1 != pos) {
			holder.sortingLayout2.setVisibility(View.VISIBLE);
			holder.nameCHTv2.setText(mCategoriesList.get(pos + 1).getName());
			holder.nameENTv2.setText(mCategoriesList.get(pos + 1).getEname());
			Utils.loadSortingImage(mCategoriesList.get(pos + 1).getLogo(), listView, holder.iconIv2, context);
			holder.sortingLayout2.setOnClickListener(new mOnClickListener(pos + 1));
		} else {
			// INVISIBLE, unlike GONE, keeps the empty cell's space, so the left cell stays at half
			// the width; clearing the listener means taps on the blank cell do nothing.
			holder.sortingLayout2.setVisibility(View.INVISIBLE);
			holder.imageView2.setVisibility(View.INVISIBLE);
			holder.iconIv2.setBackgroundResource(R.drawable.untitled);
			holder.sortingLayout2.setOnClickListener(null);
		}
		
		return convertView;
	}

	/**
	 * Remembers one category's list index for its cell.
	 */
	class mOnClickListener implements View.OnClickListener {
		private int pos;
		public mOnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// getIndex is parsed on each tap; an index that is not a number throws
			// NumberFormatException.
			if (7 == Integer.parseInt(mCategoriesList.get(pos).getIndex())) {
				Intent mIntent = new Intent(context, PlayActivity.class);
				context.startActivity(mIntent);
			} else {
				// Any other category opens ClassifyActivity with flag false plus its type_id and
				// name in a Bundle.
				Intent mIntent = new Intent(context, ClassifyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("flag", false);
				bundle.putString("type_id", mCategoriesList.get(pos).getType_id());
				bundle.putString("type_name", mCategoriesList.get(pos).getName());
				mIntent.putExtras(bundle);
				context.startActivity(mIntent);
			}
		}

	}
	
	/**
	 * Views for both cells of a row, cached so rebinding skips findViewById.
	 */
	class ViewHolder {
		LinearLayout sortingLayout1;
		LinearLayout sortingLayout2;
		TextView nameCHTv1;
		TextView nameCHTv2;
		TextView nameENTv1;
		TextView nameENTv2;
		ImageView iconIv1;
		ImageView iconIv2;
		ImageView imageView2;
	}
}
