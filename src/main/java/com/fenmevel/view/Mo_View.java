/*
 * Shows one article's detail as a list whose header holds the first image, the title, the date,
 * the first content paragraph, the location, an audio control and a purchase link, and whose
 * footer holds the author. newInstance stores the InfoVo in the arguments and onCreate reads it
 * back. onCreateView only inflates and looks up views, and onActivityCreated fills them and hands
 * the full image and paragraph arrays to MoViewAdapter. Scrolling the list hides or shows the host
 * ArticleActivity's bottom bar. Audio plays through the single MediaPlayer from MyMediaPlay, under
 * transient audio focus.
 */
package com.fenmevel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.MoViewAdapter;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.LocationVo;
import com.fenmevel.task.Itask;
import com.fenmevel.ui.ArticleActivity;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.ui.WebsiteActivity;
import com.fenmevel.util.DownloadAudioFileTask;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class Mo_View extends Fragment implements View.OnClickListener{
	/**
	 * Bundle key that newInstance writes the InfoVo under and onCreate reads it from.
	 */
	private static final String InfoVo_EXTRA="infoId";
	private Context context = null;
	private View header = null;
	private View footer = null;
	private CustomMoViewListView mlist = null;
	/**
	 * Parsed from info's img_url in onActivityCreated; element 0 sizes and fills the header
	 * picture, and the whole array goes to the adapter and to the big-image viewer.
	 */
	private String[] imgURLarray = null;
	/**
	 * Assigned only when content2 parses as a JSON array; element 0 goes into the header text and
	 * the whole array goes to the adapter.
	 */
	private String[] contentArray = null; //墨媒文章内容的数组
	private MoViewAdapter moViewAdapter= null; 
	private ImageView picIv = null;
	private TextView titleTv = null;
	private TextView dateTv = null;
	private TextView contentTv = null;
	private TextView locationTv = null;
	private TextView audioSecTv = null; //语音时间的秒数
	private ImageView audioPlayIv = null;
	private LinearLayout playAudioLayout = null;
	private LinearLayout purchaseLayout = null;
	private LinearLayout locationLayout = null;
	private RelativeLayout bottomMargin = null; //图片不超过一张时显示的底部留白
	private ImageView authorIv;
	private TextView authorTv = null;
	private LinearLayout authorLayout = null;
	private TextView pageNumTv = null; //右上角的期数，显示页面到最顶上
	private Button backBtn = null;
	private InfoVo info = null;
	private BitmapUtil instance = null;
	/**
	 * Assigned only on an audio click; the focus listener also calls stop on it.
	 */
	private MediaPlayer mediaPlayer = null;
	private Animation animationUp = null;
	private Animation animationDown = null;
	private AnimationDrawable audioPlayAnimation = null;
	private AudioManager mAudioManager = null;
    /**
     * Set straight on the instance by newInstance rather than through the arguments Bundle; read
     * only when info carries no index.
     */
    private String live_index = null;
	//添加实时的期数
	
	
	public static Mo_View newInstance(InfoVo infoVo, String liveIndex){
		Mo_View mo_view = new Mo_View();
		Bundle args = new Bundle();
		mo_view.live_index=liveIndex;
		args.putSerializable(InfoVo_EXTRA, infoVo);
		mo_view.setArguments(args);
		return mo_view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InfoVo vo = new InfoVo();
		// With no arguments an empty InfoVo is used, so later getters run on a real object; if
		// arguments exist without the key, getSerializable gives null.
		info = (InfoVo)(getArguments()!=null?getArguments().getSerializable(InfoVo_EXTRA):vo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contain, Bundle savedInstanceState) {
		View xmlView = inflater.inflate(R.layout.ui_mo, null);
		// Header and footer are only inflated here; onActivityCreated attaches them to the list
		// before the adapter is set.
		header = LayoutInflater.from(getActivity()).inflate(R.layout.header_mo_view, null);
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_article_from, null);
		backBtn = (Button) xmlView.findViewById(R.id.btn_back);
		pageNumTv = (TextView) xmlView.findViewById(R.id.tv_page_num);
		mlist = (CustomMoViewListView) xmlView.findViewById(R.id.lv_content);
		picIv = (ImageView) header.findViewById(R.id.iv_pic);
		titleTv = (TextView) header.findViewById(R.id.tv_article_title);
		dateTv = (TextView) header.findViewById(R.id.tv_date);
		contentTv = (TextView) header.findViewById(R.id.tv_article_content);
		bottomMargin = (RelativeLayout) header.findViewById(R.id.layout_bottom_margin);
		playAudioLayout = (LinearLayout) header.findViewById(R.id.layout_play_audio);
		purchaseLayout =(LinearLayout) header.findViewById(R.id.layout_purchase);
		locationLayout = (LinearLayout) header.findViewById(R.id.layout_location);
		audioPlayIv = (ImageView) header.findViewById(R.id.iv_audio_play);
		audioSecTv = (TextView) header.findViewById(R.id.tv_play_sec);
		locationTv = (TextView) header.findViewById(R.id.tv_location);
		authorIv = (ImageView) footer.findViewById(R.id.iv_avata);
		authorTv = (TextView) footer.findViewById(R.id.tv_author);
		authorLayout = (LinearLayout) footer.findViewById(R.id.layout_footer);
		
		return xmlView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		
		instance = BitmapUtil.create(context);
		String location = null;
		
  //当内容为空的时候底部信息Bar也不显示出来
		if(TextUtils.isEmpty(info.getContent2())){
			authorLayout.setVisibility(View.GONE);
			picIv.setVisibility(View.GONE);
		}
		//如果列表传递过来的期数为空，文章详情里面就获取实时的期数信息
		if(!(info.getIndex()==null||TextUtils.isEmpty(info.getIndex()))){
			pageNumTv.setText(new StringBuffer("VOL.").append(info.getIndex()));
		}else{
			//实时期数不为空
			if(!TextUtils.isEmpty(live_index)){
				pageNumTv.setText(new StringBuffer(live_index));	
			}else{
				pageNumTv.setText(new StringBuffer("VOL.").append("1"));
			}
		}
		//显示时间信息
		if(info.getTimestamp()!=null){
			dateTv.setText(Utils.covertTimeToUsFormat(info.getTimestamp()));
		}else{
			dateTv.setText("");
		}
		
		titleTv.setText(info.getTitle());
		
		authorTv.setText(info.getAuthor_name());
		//作者头像url
		Picasso.with(context).load(info.getAuthor_avata()).into(authorIv);
		
		//获取图片URL数组，共三种，数组长度分别为0，1,或大于1
		imgURLarray = Utils.getImageURLarray(info.getImg_url());
		
		location = info.getLocation();
		
		// The location is a JSON string that fastjson parses into LocationVo; the row shows only
		// for a parsed object with a non-empty title, and an empty string, the literal
		// "undefined", a null result or an empty title all hide it.
		if(!(TextUtils.isEmpty(location)||location.equals("undefined"))){
			LocationVo mLocationVo = JSON.parseObject(location, LocationVo.class);
			if(mLocationVo!=null){
				String title = mLocationVo.getTitle();
				if(!TextUtils.isEmpty(title)){
					locationLayout.setVisibility(View.VISIBLE);
					locationTv.setText(title);
				}else{
					locationLayout.setVisibility(View.GONE);					
				}
			}else{
				locationLayout.setVisibility(View.GONE);				
			}
		}else{
			locationLayout.setVisibility(View.GONE);
		}
		
		if(info.getContent2()!=null){
			try {
				// Each array element becomes a string through String.valueOf, so ["a","b"] gives
				// {"a","b"}; on JSONException the trace is printed, contentArray is not assigned
				// and the header text stays unset.
				JSONArray array = new JSONArray(info.getContent2());
				contentArray = new String[array.length()];
				for(int i=0;i<array.length();i++){
					contentArray[i] = String.valueOf(array.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(contentArray!=null&&contentArray.length>0){
				// Only the first paragraph goes in the header, and it is treated as HTML only if
				// it contains "href=".
				if(contentArray[0].contains("href=")){
					contentTv.setText(Html.fromHtml(contentArray[0]));
					contentTv.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = contentTv.getText();  
					// Html.fromHtml's URLSpans are copied out, clearSpans then drops every span of
					// the copy, and each link range is re-covered by a MyURLSpan whose user_id is
					// the link's URL string.
					if (text instanceof Spannable) {  
						int end = text.length();
						Spannable span = (Spannable)contentTv.getText();  
				        URLSpan[] urlSpans = span.getSpans(0, end, URLSpan.class);
				        SpannableStringBuilder ss = new SpannableStringBuilder(text);
				        ss.clearSpans();
				        for (URLSpan urlSpan : urlSpans) {
				        	MyURLSpan myURLSpan = new MyURLSpan(context, urlSpan.getURL());
				        	ss.setSpan(myURLSpan, span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan), Spannable.SPAN_POINT_MARK);
				        }
						contentTv.setText(ss);
					}
				}else{
					contentTv.setText(contentArray[0]);
				}
			}
		}
		
		if(imgURLarray!=null&&imgURLarray.length>0){
			// Width is the screen width less 24dp, and height is width times the URL's ratio. For
			// example, width 1000 with ratio 2.0 gives height 2000; on a 1920px-high screen the
			// cap is 1920-400=1520, so height becomes 1520 and width 1520/2.0=760.
			int imgWidth = Utils.getMobileWidth(context) - Utils.dip2px(context, 24);
			int imgHeight = (int)(imgWidth*Utils.getImagelengthWidthRatio(imgURLarray[0]));
			int marginBottom = 25;
			int maxHeight = 0;
			if(Utils.getMobileHeight(context)>800){
				maxHeight = Utils.getMobileHeight(context)-400;
			}else{
				maxHeight = Utils.getMobileHeight(context)-300;
			}
			if(imgHeight>maxHeight){
				imgHeight = maxHeight;
				imgWidth = (int)(imgHeight/Utils.getImagelengthWidthRatio(imgURLarray[0]));
			}
			
			FrameLayout.LayoutParams fstImgParams = new 
					FrameLayout.LayoutParams(imgWidth, imgHeight);
			picIv.setLayoutParams(fstImgParams);
			fstImgParams.gravity = Gravity.CENTER_HORIZONTAL;
			fstImgParams.setMargins(0, 0, 0, marginBottom);
			
			// The requested image width is the uncapped screen width less 24dp, not the possibly
			// reduced imgWidth.
			Picasso.with(context).load(Utils.getCustomWidthImgUrl(imgURLarray[0],
					Utils.getMobileWidth(context)-Utils.dip2px(context, 24), false)).into(picIv);
			
			// The spacer shows only when there is a single image.
			if(imgURLarray.length<=1){
				bottomMargin.setVisibility(View.VISIBLE);
			}else{
				bottomMargin.setVisibility(View.GONE);
			}
		}
		
		// Any non-null audio_url shows the row, and the seconds text comes from
		// Utils.getAudioDuration on that same URL.
		if(info.getAudio_url()!=null){
			playAudioLayout.setVisibility(View.VISIBLE);
			String file = info.getAudio_url();
			audioSecTv.setText(Utils.getAudioDuration(file));
			
		}else{
			playAudioLayout.setVisibility(View.GONE);
		}
		
		// Purchase shows unless buy_url is null, "undefined" or "[]".
		if(info.getBuy_url()!=null&&!(info.getBuy_url().equals("undefined")||info.getBuy_url().equals("[]"))){
			purchaseLayout.setVisibility(View.VISIBLE);
		}else{
			purchaseLayout.setVisibility(View.GONE);
		}
		
		picIv.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		playAudioLayout.setOnClickListener(this);
		purchaseLayout.setOnClickListener(this);
		authorLayout.setOnClickListener(this);
		pageNumTv.setOnClickListener(this);
		
		
		// Header and footer are added before setAdapter.
		mlist.addHeaderView(header);
		mlist.addFooterView(footer);
		
		moViewAdapter = new MoViewAdapter(context, info, imgURLarray, contentArray);
		mlist.setAdapter(moViewAdapter);
		
		initAnimation();
	
		// Casts context to ArticleActivity, so this fragment must be hosted there. The bar hides
		// only if visible and shows only if gone, so repeated callbacks in one direction don't
		// restart the animation, and its icons lose clickability while hidden.
		mlist.setBarStateListener(new CustomMoViewListView.OnBarStateListener() {
			@Override
			public void getCurrentBarState(boolean isScrollDown) {

				LinearLayout bottomLY = ((ArticleActivity)context).bottomBarLayout;

				ImageView favorIv = ((ArticleActivity)context).favorIv;
				ImageView gradingIv = ((ArticleActivity)context).gradingIv;
				ImageView commentIv = ((ArticleActivity)context).commentIv;
				ImageView shareIv = ((ArticleActivity)context).shareIv;
				if (isScrollDown && bottomLY.getVisibility() == View.VISIBLE) {
					bottomLY.startAnimation(animationDown);
					bottomLY.setVisibility(View.GONE);
					favorIv.setClickable(false);
					gradingIv.setClickable(false);
					commentIv.setClickable(false);
					shareIv.setClickable(false);
				} else if (!isScrollDown && bottomLY.getVisibility() == View.GONE) {
					bottomLY.startAnimation(animationUp);
					bottomLY.setVisibility(View.VISIBLE);
					favorIv.setClickable(true);
					gradingIv.setClickable(true);
					commentIv.setClickable(true);
					shareIv.setClickable(true);
				}
			}

		});
		
	}
	
	/**
	 * Both move vertically by the bar's own height over 200 ms: up from 1.0 to 0.0, down from 0.0
	 * to 1.0; fillAfter keeps the end position.
	 */
	private void initAnimation(){
		animationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF,0.0f);//向上移动，按钮下弹出
		animationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,1.0f);//向下移动，按钮向上消失
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);
		animationUp.setDuration(200);
		animationDown.setDuration(200);
	}
	
	/**
	 * Needs onActivityCreated to have run, since instance is created there; clears the BitmapUtil
	 * memory cache and releases the header image and its view reference.
	 */
	public void cancelWork() {
		instance.clearMemoryCache();
		picIv.setImageDrawable(null);
		picIv = null;
	}
	

	/**
	 * Static, so it keeps no reference to the fragment. It draws in a fixed blue without
	 * underline, and a click opens GuestHomepageActivity with user_id, or shows a toast when
	 * user_id is exactly "notfound".
	 */
	private static class MyURLSpan extends ClickableSpan{  
		
        private Context context;
        private Intent mIntent;
        private String user_id;
        MyURLSpan(Context context,String user_id){
        	this.context= context;
        	this.user_id = user_id;
        }
        
        @Override  
        public void updateDrawState(TextPaint ds) {  
        	 ds.setColor(0xFF3A67CE);  
             ds.setUnderlineText(false);  
        }

		@Override
		public void onClick(View widget) {
			if(!"notfound".equals(user_id)){
				mIntent = new Intent(context, GuestHomepageActivity.class);  
				mIntent.putExtra("user_id", user_id);
                context.startActivity(mIntent); 
			}else{
				Toast.makeText(context, "目前该用户不存在", Toast.LENGTH_SHORT).show();
			}
		}  
    }  
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_pic:
			// The viewer receives every image, opens at position 0 and is asked to add a
			// watermark.
			if(imgURLarray==null||imgURLarray.length<=0) break;
			Intent intent = new Intent(context, BigImgViewPagerActivity.class);
			intent.putExtra("IMG_ARRAY", imgURLarray);
			intent.putExtra("IMG_POS", 0);
			intent.putExtra("AUTHOR_NAME", info.getAuthor_name());
			intent.putExtra("ADD_WATER_MARK", true);
			context.startActivity(intent);
			break;
		case R.id.layout_footer:
			//先判断是否有作者页面
			if(info==null||TextUtils.isEmpty(info.getContent2())){
				break;
			}
			Intent jumpIntent = new Intent(context, GuestHomepageActivity.class);
			jumpIntent.putExtra("user_id", info.getAuthor_id());
			context.startActivity(jumpIntent);
			break;
		case R.id.layout_play_audio:
			
			//点击播放音频，先申请音频焦点
			requestAudioFocus();
			
			// The player is shared, so isPlaying may reflect audio started by another Mo_View, and
			// this click then stops it.
			mediaPlayer = MyMediaPlay.getInstance();
			((ArticleActivity)context).audioPlayView = audioPlayIv;
			if(!mediaPlayer.isPlaying()){
				audioPlayIv.setBackgroundResource(R.anim.anim_audio_play_black);
				audioPlayAnimation = (AnimationDrawable) audioPlayIv.getBackground();
				((ArticleActivity)context).audioPlayAnimation = audioPlayAnimation;
				audioPlayAnimation.start();
				// The task's result is passed to setDataSource as a String. prepare runs
				// synchronously before start, and the completion listener resets the player, gives
				// up focus, restores the idle icon and stops the animation.
				new DownloadAudioFileTask(new Itask() {
					@Override
					public void beforeTask() {
					}
					@Override
					public void afterTask(Object args) {
						try {
							// reset returns the player to idle whatever its state, including
							// Stopped after the branch below, so setDataSource is accepted.
							mediaPlayer.reset();
							mediaPlayer.setDataSource((String)args);
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.reset();
									abandonAudioFocus();
									//音乐停止的时候，动画也停止
									audioPlayIv.setBackgroundDrawable(null);
									audioPlayIv.setBackgroundResource(R.drawable.voice_play);
									if(audioPlayAnimation.isRunning()){
									audioPlayAnimation.stop();
									}
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, context).execute(info.getAudio_url());
			}else{
				//播放器停止的时候，动画也停止
				abandonAudioFocus();
				audioPlayIv.setBackgroundDrawable(null);
				audioPlayIv.setBackgroundResource(R.drawable.voice_play);
				// audioPlayAnimation is null when this fragment never started playback, as when
				// another fragment's audio is being stopped.
				if(audioPlayAnimation!=null&&audioPlayAnimation.isRunning()){
					audioPlayAnimation.stop();
				}
				mediaPlayer.stop();
				
			}
			break;
		case R.id.layout_purchase:
			Intent intentBuy = new Intent(context, WebsiteActivity.class);
			intentBuy.putExtra("URL", info.getBuy_url());
			context.startActivity(intentBuy);
			break;
		case R.id.btn_back:
			getActivity().finish();
			break;
		case R.id.tv_page_num: //弹回第一页
			mlist.setSelection(0);
			break;
		}
	}
	
	/**
	 * Guards requestAudioFocus and abandonAudioFocus, so repeated calls neither re-request focus
	 * nor abandon it twice.
	 */
	private boolean mAudioFocus;		//判断音频焦点
	/**
	 * All three loss kinds, including can-duck, stop the shared player and clear the flag; gains
	 * only set the flag and do not restart playback.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
             switch(focusChange) {
                  case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                       mAudioFocus = false;
                       mediaPlayer.stop();
                       break;
                  case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                       mAudioFocus = false;
                       mediaPlayer.stop();        		 
                       break;
                  case AudioManager.AUDIOFOCUS_LOSS:
                       mAudioFocus = false;
                       mediaPlayer.stop();               
                       break;
                  case AudioManager.AUDIOFOCUS_GAIN:
                       mAudioFocus = true;
                       break;
                  case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                       mAudioFocus = true;
                       break;
                  case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                       mAudioFocus = true;
                       break;
             }
        }
	};
	
	//音频播放的时候  让之前的播放暂停提示；
	private void requestAudioFocus(){
		if(!mAudioFocus){
			// mAudioFocus becomes true only after this assignment, so abandonAudioFocus always
			// finds mAudioManager set.
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Asks for transient focus on the music stream; the flag is set only if the request is
			// granted.
			int result = mAudioManager.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if(result== AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				// 收到焦点
				mAudioFocus = true;
			}
		}
	}
	
	private void abandonAudioFocus(){
		if(mAudioFocus){
			mAudioManager.abandonAudioFocus(afChangeListener);
			mAudioFocus = false;
		}
	}
	

	
}
