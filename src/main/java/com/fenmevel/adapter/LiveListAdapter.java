/*
 * Binds InfoVo items to rows with an author avatar, a main picture, a picture count, a title and,
 * when the item has audio, a play area showing its duration. Tapping the avatar opens
 * GuestHomepageActivity for the item's author. Taps on the audio area go to the adapter's own
 * onClick, which passes the row position to the IContent callback set through setIContent. Image
 * sizes in the requested URLs come from each ImageView's layout params.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.StringTokenizer;

public class LiveListAdapter extends BaseAdapter implements View.OnClickListener{
	private List<InfoVo> mInfoList;
	private Context mContext;
	/**
	 * Null until setIContent is called; audio taps before then are ignored.
	 */
	private IContent iContent;
	private BitmapUtil bitmapUtil;
	
	public LiveListAdapter(Context mContext,List<InfoVo> mInfoList){
		this.mContext = mContext;
		this.mInfoList = mInfoList;
		bitmapUtil = BitmapUtil.create(mContext);
	}
	
	public void setInfoList(List<InfoVo> mInfoList){
		this.mInfoList = mInfoList;
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.live_list_item, null);
			holder.live_list_head_iv = (ImageView)convertView.findViewById(R.id.live_list_head_iv);
			holder.live_list_iv = (ImageView)convertView.findViewById(R.id.live_list_iv);
			holder.live_list_title_tv = (TextView)convertView.findViewById(R.id.live_list_title_tv);
			holder.lvie_list_count = (TextView)convertView.findViewById(R.id.lvie_list_count);
			holder.layout_play_audio = (LinearLayout)convertView.findViewById(R.id.layout_play_audio);
			holder.tv_play_sec = (TextView)convertView.findViewById(R.id.tv_play_sec);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final InfoVo infoVo = mInfoList.get(position);
		String headUrl = infoVo.getAuthor_avata();
		String artUrl = infoVo.getImg_url();
		//点击跳转要查看用户
		holder.live_list_head_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GuestHomepageActivity.class);
				// The list is read when the tap happens with the position captured at bind time,
				// so if setInfoList has replaced the list the author comes from the new list at
				// that index.
				intent.putExtra("user_id", mInfoList.get(position).getAuthor_id());
				mContext.startActivity(intent);
			}
		});
		
		//播放音频
		if(!TextUtils.isEmpty(infoVo.getAudio_url())){
			// The position stored as the tag lets the single shared onClick tell which row's audio
			// area was tapped.
			holder.layout_play_audio.setOnClickListener(this);
			holder.layout_play_audio.setTag(position);
			holder.layout_play_audio.setVisibility(View.VISIBLE);
			String file = infoVo.getAudio_url();
			holder.tv_play_sec.setText(Utils.getAudioDuration(file));	
		}else{
			holder.layout_play_audio.setVisibility(View.GONE);
		}		
		
		// With an empty head URL the recycled row's avatar is cleared.
		if(!TextUtils.isEmpty(headUrl)){						
			Picasso.with(mContext)
				.load(Utils.getCustomImgUrl(headUrl, holder.live_list_head_iv.getLayoutParams().width, holder.live_list_head_iv.getLayoutParams().height))
				.into(holder.live_list_head_iv);
		}else{
			Picasso.with(mContext).cancelRequest(holder.live_list_head_iv);
			holder.live_list_head_iv.setImageDrawable(null);
		}
		
		// With an empty artUrl the recycled row's image and count are cleared.
		if(!TextUtils.isEmpty(artUrl)){
			// artUrl holds one or more URLs joined by "$": "a.jpg$b.jpg$c.jpg" gives count "3" and
			// loads a.jpg. countTokens is read before nextToken because each nextToken call lowers
			// the number of remaining tokens.
			StringTokenizer token = new StringTokenizer(artUrl, "$");
			String count = String.valueOf(token.countTokens());
			String url = token.nextToken();
						
			Picasso.with(mContext)
				.load(Utils.getCustomWidthImgUrl(url, holder.live_list_iv.getLayoutParams().width, false))
				.into(holder.live_list_iv);
			
			holder.lvie_list_count.setText(count);
		}else{
			Picasso.with(mContext).cancelRequest(holder.live_list_iv);
			holder.live_list_iv.setImageDrawable(null);
			holder.lvie_list_count.setText("");
		}
		
		holder.live_list_title_tv.setText(infoVo.getTitle());
		
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView live_list_head_iv;
		public ImageView live_list_iv;
		public TextView live_list_title_tv;
		public TextView lvie_list_count;
		public LinearLayout layout_play_audio;//音频图标控件
		public TextView tv_play_sec;//时间控件
	}

	@Override
	public void onClick(View v) {
		// Reads back the position that getView stored in the tag of the audio area.
		int pos = (Integer) v.getTag();
		if(iContent != null){
			iContent.contentClick(pos,v);
		}
	}
	
	public void setIContent(IContent iContent){
		this.iContent = iContent;
	}
	
	/**
	 * Callback through which the hosting screen handles audio taps, given the row position and the
	 * tapped view.
	 */
	public interface IContent{
		void contentClick(int position,View v);
	}

}
