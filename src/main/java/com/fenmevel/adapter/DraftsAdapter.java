/*
 * Lists saved drafts with a title, a content preview and a timestamp, and handles taps to delete
 * or resend them. setDeleteBtnisShow switches every row between resend mode and delete mode. In
 * delete mode, tapping a row's delete icon swaps both icons for a confirm button, and that button
 * removes the draft from the database and from the list. Resend taps are passed on, with the row
 * position, to the IContent callback when one is set.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.db.DraftsDao;
import com.fenmevel.model.InfoVo;

import java.util.List;

public class DraftsAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context context;
	private List<InfoVo> drafts;
	private Boolean deleteBtnisShow = false;
	private IContent iContent;

	public DraftsAdapter(Context context, List<InfoVo> drafts)
	{
		super();
		this.context = context;
		this.drafts = drafts;
	}

	public List<InfoVo> getDrafts()
	{
		return drafts;
	}

	public void setDrafts(List<InfoVo> drafts)
	{
		this.drafts = drafts;
	}
	
	public Boolean getDeleteBtnisShow() {
		return deleteBtnisShow;
	}

	public void setDeleteBtnisShow(Boolean deleteBtnisShow) {
		this.deleteBtnisShow = deleteBtnisShow;
		// Redraws every row so the whole list switches mode at once.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return drafts.size();
	}

	@Override
	public Object getItem(int position)
	{
		return drafts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The holder shares the field's name, which is why the list is reached through this.drafts
		// and DraftsAdapter.this.drafts below.
		final ViewHolderDrafts drafts;
		if (convertView == null)
		{
			drafts = new ViewHolderDrafts();

			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_drafts_item, null);

			// 获得控件的显示内容
			drafts.mReSendIb = (ImageView)convertView.findViewById(R.id.ib_resend);
			drafts.mDeleteIb = (ImageView)convertView.findViewById(R.id.ib_delete);
			drafts.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
			drafts.mContent = (TextView)convertView.findViewById(R.id.tv_content);
			drafts.mDate = (TextView)convertView.findViewById(R.id.tv_date);
			drafts.mDeleteBt = (Button)convertView.findViewById(R.id.delete_bt);
			
			convertView.setTag(drafts);
		}
		else
		{
			drafts = (ViewHolderDrafts)convertView.getTag();
		}

		// 将控件赋值为当前List成员
		InfoVo info = this.drafts.get(position);
		
		String title = info.getTitle(); // 标题
		String content  = info.getContent2(); // 内容
		String date  = info.getTimestamp(); // 时间戳
		if(!TextUtils.isEmpty(title)){
			// Long texts are cut, with "..." appended; an 18-character title shows its first 15
			// characters, and content is cut at 20.
			if(title.length() > 15){
				title = title.substring(0, 15) + "...";
			}
			drafts.mTitle.setText(title);
		}else{
			drafts.mTitle.setText(context.getString(R.string.no_title));
		}
		if(!TextUtils.isEmpty(content)){
			if(content.length() > 20){
				content = content.substring(0, 20) + "...";
			}
			drafts.mContent.setText(content);
		}else{
			drafts.mContent.setText(context.getString(R.string.no_content));
		}
		drafts.mDate.setText(date);
		
		if(deleteBtnisShow){
			// INVISIBLE keeps the hidden icon's space, so the row layout doesn't shift between the
			// two modes.
			drafts.mReSendIb.setVisibility(View.INVISIBLE);
			drafts.mDeleteIb.setVisibility(View.VISIBLE);
			drafts.mDeleteBt.setVisibility(View.GONE);
		}else{
			drafts.mReSendIb.setVisibility(View.VISIBLE);
			drafts.mDeleteIb.setVisibility(View.INVISIBLE);
			drafts.mDeleteBt.setVisibility(View.GONE);
		}
		
		// Listeners are set again on every bind because rows are recycled and must act on the
		// current position.
		drafts.mDeleteIb.setOnClickListener(new View.OnClickListener()
		{					
			@Override
			public void onClick(View v) {
				// Changes only this row's views; the next redraw restores the icons from
				// deleteBtnisShow.
				drafts.mReSendIb.setVisibility(View.GONE);
				drafts.mDeleteIb.setVisibility(View.GONE);
				drafts.mDeleteBt.setVisibility(View.VISIBLE);
			}
		});
		
		drafts.mDeleteBt.setOnClickListener(new View.OnClickListener()
		{					
			@Override
			public void onClick(View v) {
				DraftsDao.getInstance(context);
				// Deletes by drafts id first, then removes the entry at the captured position and
				// redraws, so later rows shift up and rebind with their new positions.
				DraftsDao.deteteInfo(DraftsAdapter.this.drafts.get(position).getDrafts_id());	
				DraftsAdapter.this.drafts.remove(position);
				DraftsAdapter.this.notifyDataSetChanged();
			}
		});
		drafts.mReSendIb.setOnClickListener(this);
		// The position tag is what onClick reads back to tell the callback which draft was tapped.
		drafts.mReSendIb.setTag(position);
		
		return convertView;
	}

	public static class ViewHolderDrafts
	{
		public ImageView mReSendIb;
		public ImageView mDeleteIb;
		public TextView mTitle;
		public TextView mContent;
		public TextView mDate;
		public Button mDeleteBt;
	}

	@Override
	public void onClick(View v)
	{
		int pos = (Integer) v.getTag();
		// Without a registered IContent, the tap does nothing.
		if (iContent != null)
		{
			iContent.contentClick(pos, v);
		}
	}

	public void setIContent(IContent iContent)
	{
		this.iContent = iContent;
	}

	public interface IContent
	{
		public void contentClick(int position, View v);
	}
}
