/*
 * Lists ColumnVo items for a left-side menu, each row showing a name and an avatar that Picasso
 * fetches through Utils.getCustomWidthImgUrl at width 100. The flag field switches the label
 * format for all rows: when true each row shows its type name before its own name, otherwise just
 * the name. Changes made through setFlag or setmColumnList show up in rows bound afterwards.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LeftMenuListAdapter extends BaseAdapter{
	
	private Context context;
	private List<ColumnVo> mColumnList;
	/**
	 * Defaults to false, so rows show only the column name until setFlag(true) is called.
	 */
	private boolean flag;
	private BitmapUtil bitmapUtil;
	
	public LeftMenuListAdapter(Context context, List<ColumnVo> mColumnList) {
		this.context = context;
		this.mColumnList = mColumnList;
		bitmapUtil = BitmapUtil.create(context);
	}
	
	public List<ColumnVo> getmColumnList() {
		return mColumnList;
	}



	public boolean isFlag() {
		return flag;
	}



	public void setFlag(boolean flag) {
		this.flag = flag;
	}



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
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; otherwise the holder in the tag
		// is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_leftmenu_list_item,null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headpicIV = (ImageView) convertView.findViewById(R.id.iv_avata);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ColumnVo column = mColumnList.get(position);
		if(flag){
			// For example, type name "Art" and name "Oil" display as "Art > Oil".
			holder.nameTv.setText(column.getType_name()+" > "+column.getName());
		}else{
			holder.nameTv.setText(column.getName());
		}
		
		// Loaded on every bind, recycled or not; Picasso ties each request to its target view, so
		// a newer load replaces one still pending for the same ImageView.
		Picasso.with(context)
			.load(Utils.getCustomWidthImgUrl(column.getAvata_url(),100,false))
			.into(holder.headpicIV);
		
		return convertView;
	}
	class ViewHolder {
		TextView nameTv;
		ImageView headpicIV;
	}
}
