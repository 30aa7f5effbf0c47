/*
 * Lets the user edit a news item's text and publish it to Sina Weibo or QZone through ShareSDK.
 * processLogic reads the cached share links and gets the InfoVo and platform label from the
 * intent. It builds one prefilled text per platform, shows a thumbnail and stores a local copy of
 * the first image. Publishing shares at once if the platform session is valid, otherwise it calls
 * showUser. ShareSDK callbacks become Messages whose arg1 code (1 success, 2 error, 3 cancel, 4
 * share after action 8) handleMessage acts on. The text sent is whatever is in the edit box at
 * that moment.
 */
package com.fenmevel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.SharedInfoVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements Handler.Callback,
		Runnable, PlatformActionListener{

	protected static final String TAG = "ShareActivity";
	private Button mBackBtn,mShareBtn;
	/**限制输入280字*/
	private static final int TEXTLIMITCOUNT = 280;
	private Handler handler;
	private Platform[] weiboList;
	private TextView titleTv,platformTv,limitCountTv,maxCountTv;
	private ImageView shareIv;
	private EditText contentEt;
	private RelativeLayout rellayout_share;
	/**
	 * Filled by processLogic from the intent's InfoVo; title must be non-null because both
	 * processLogic and share call trim on it.
	 */
	private String text,img_url,title;
	/**
	 * sBuilder holds the Sina Weibo text and sBu the QZone text; share only checks them for null
	 * and sends the edit box content instead.
	 */
	private StringBuilder sBuilder,sBu;
	/**
	 * name is the ShareSDK platform name chosen from the label, "SinaWeibo" or "QZone".
	 * share_imagePath is the local image file used for Sina Weibo. The two phone links come from
	 * the cached share info and stay null when it is missing.
	 */
	private String name,aphone_url,iphone_url,first_img_url,imagePath,share_imagePath,textQZone;
	private InfoVo info;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			break;
		case R.id.btn_publish:
			// The listener is attached before either branch, so the results of both share and
			// showUser come back through onComplete, onError and onCancel.
			Platform weibo = ShareSDK.getPlatform(this, name);
			weibo.setPlatformActionListener(this);
			// With a valid session the share goes out now; otherwise showUser is called, and a
			// later callback with action 8 makes onComplete post code 4, which shares.
			if (weibo.isValid()) {
				showPD("分享中");
				share(weibo);
			}else{
				weibo.showUser(null); 
			}
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_share);
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mShareBtn = (Button) findViewById(R.id.btn_publish);
		titleTv = (TextView) findViewById(R.id.tv_title_name);
		shareIv = (ImageView) findViewById(R.id.iv_share);
		platformTv = (TextView) findViewById(R.id.tv_platform);
		contentEt = (EditText) findViewById(R.id.tv_content);
		limitCountTv = (TextView) findViewById(R.id.tv_limit_count);
		maxCountTv = (TextView) findViewById(R.id.tv_max_count);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Bound to the thread running processLogic, so the ShareSDK callbacks reach handleMessage
		// there, and toasts and the progress dialog are driven from that thread.
		handler = new Handler(this);
		BitmapUtil.create(this);
		titleTv.setText("分享");

		WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener() {
			
			@Override
			public void currentWordsNum(int num) {
				// Shows the characters left; with num 100 the label reads 可以输入:180.
				limitCountTv.setText("可以输入:"+(TEXTLIMITCOUNT-num));
			}
		};
		// The cached SHARED_INFO JSON holds a shareinfo object whose phone download links go into
		// the Sina Weibo text. A missing cache or a JSONException leaves both links null, and
		// StringBuilder then appends the text "null".
		String shared_infoStr = Utils.readJsonFromLocal(this,
				"SHARED_INFO");
		if (!TextUtils.isEmpty(shared_infoStr)) {
			try {
				JSONObject jsonObject = new JSONObject(shared_infoStr);
				String shareinfo = jsonObject.getString("shareinfo");
				SharedInfoVo mSharedInfoVo = JSON.parseObject(shareinfo,
						SharedInfoVo.class);
				if (mSharedInfoVo != null) {
					aphone_url = mSharedInfoVo.getAphone_url();
					iphone_url = mSharedInfoVo.getIphone_url();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Bundle mBundle = getIntent().getExtras();
		// The intent must carry an InfoVo under "info" and the platform label under "platform".
		info = (InfoVo) mBundle.getSerializable("info");
		String author_name = info.getAuthor_name();
		String platform = mBundle.getString("platform");
		if (info != null) {
			title = info.getTitle();
			String content = info.getContent();
						
			if (!TextUtils.isEmpty(content)) {
				// Previews keep the first 15 (text) or 50 (textQZone) characters plus "...": a
				// 60-character content gives 18 and 53 characters. With empty content textQZone
				// stays null.
				text = content.length() > 15 ? content.substring(0,
						15)
						+ "..." : content;
				textQZone = content.length() > 50 ? content.substring(0, 50)+"..." :content;
			}else{
				text = "";
			}
		}
		String img_url = info.getImg_url();
		String infoUrl = NetConfig.HOST+"/info_share/info/"+info.getInfo_id();
		// Only the first URL of the image list is shown and shared.
		first_img_url = Utils.getImageURLarray(img_url)[0];
		// 平台管理
		platformTv.setText(platform);
		sBuilder = new StringBuilder();
		sBuilder.append("//");
		sBuilder.append("《");
		sBuilder.append(title.trim());
		sBuilder.append("》");
		sBuilder.append(" ");
		sBuilder.append("全文:");
		sBuilder.append("http://" +infoUrl);
		sBuilder.append(" ");
		sBuilder.append("iOS:");
		sBuilder.append(iphone_url);
		sBuilder.append(" ");
		sBuilder.append("安卓:");
		sBuilder.append(aphone_url);
		
		// QZone text: the 50-character preview followed directly by the full-article link, with no
		// space between them.
		sBu = new StringBuilder();
		sBu.append("//");
		sBu.append(textQZone);
		sBu.append("全文:");
		sBu.append("http://" +infoUrl);
		
		// The label picks the ShareSDK name and the prefilled text; only Sina Weibo gets the
		// 280-character input filter and the visible counters.
		if ("新浪微博".equals(platform)) {
			name = "SinaWeibo";
			limitCountTv.setVisibility(View.VISIBLE);
			maxCountTv.setVisibility(View.VISIBLE);
			contentEt.setFilters(new InputFilter[] { new WordsLimitFilter(
					TEXTLIMITCOUNT, wordsNumListener) });
			contentEt.setText(sBuilder);
		} else if ("QQ空间".equals(platform)) {
			name = "QZone";
			contentEt.setText(sBu);
		}
		contentEt.setSelection(0);
		// 图片信息
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Thumbnail width is 20% of the screen width, e.g. 216 px on a 1080 px screen; the height
		// comes from Utils.getImageheight for that width.
		layoutParams.width = (int) (0.2 * Utils.getMobileWidth(this));
		layoutParams.height = Utils.getImageheight(first_img_url,
				(int) (0.2 * Utils.getMobileWidth(this)));
		shareIv.setLayoutParams(layoutParams);
		
		Picasso.with(context).load(Utils.getCustomWidthImgUrl(first_img_url, Utils.getMobileWidth(this), false))
		.into(shareIv);
		
		// Sina Weibo shares from a local file (imagePath) while QZone uses the URL, so the same
		// image is also loaded to local storage. The returned path is stored, and the callback may
		// also set share_imagePath.
		String path = Utils.loadImage(Utils.getCustomWidthImgUrl(first_img_url, Utils.getMobileWidth(this), false), author_name,
				ShareActivity.this, new ImageCallback() {

					@Override
					public void loadImage(String imagePath) {
						share_imagePath = imagePath;
					}
				});
		share_imagePath = path;
		
		// 获取分享平台列表
		new Thread() {
			@Override
			public void run() {
				weiboList = ShareSDK.getPlatformList(ShareActivity.this);
				if (null != weiboList) {
					ArrayList<Platform> list = new ArrayList<Platform>();
					for (Platform weibo : weiboList) {
						String name = weibo.getName();
						if (!"Wechat".equals(name)
								&& !"WechatMoments".equals(name)
								&& !"ShortMessage".equals(name)
								&& !"Email".equals(name)) {
							list.add(weibo);
						}
					}
					weiboList = new Platform[list.size()];
					for (int i = 0; i < weiboList.length; i++) {
						weiboList[i] = list.get(i);
					}
					handler.post(ShareActivity.this);
				}
			};
		}.start();
	}
	/**
	 * Builds platform-specific ShareParams from the current edit-box text and sends them. A name
	 * other than QZone or SinaWeibo leaves shareParams null and nothing is sent. Results arrive
	 * through the listener the caller set.
	 */
	private void share(Platform weibo) {
		String platform = weibo.getName();
		Platform.ShareParams shareParams = null;
		if (QZone.NAME.equals(platform)) {
			QZone.ShareParams sp = new QZone.ShareParams();
			shareParams = sp;
			sp.title = ("i时尚："+title.trim());
			if (sBu != null) {
				sp.text = contentEt.getText().toString();
			}
			sp.titleUrl = NetConfig.HOST+"/info_share/info/"+info.getInfo_id();
			sp.imageUrl = first_img_url;
			sp.site = "i时尚";
			sp.siteUrl = first_img_url;
		} else if (SinaWeibo.NAME.equals(platform)) {
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			shareParams = sp;
			if (sBuilder != null) {
				sp.text = contentEt.getText().toString();
			}
			sp.imagePath = share_imagePath;
		}
		if (shareParams != null) {
			weibo.share(shareParams);
		}
	}

	@Override
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		// Action 8 posts code 4 so handleMessage shares. Action 9 bumps the per-platform static
		// counter in Constant and posts success code 1. Any other action sends nothing.
		if (action == 8) {
			Message msg = new Message();
			msg.arg1 = 4;
			msg.arg2 = action;
			msg.obj = weibo;
			handler.sendMessage(msg);
		} else if (action == 9) {
			if (SinaWeibo.NAME.equals(weibo.getName())) {
				Constant.SHARE_SINA_COUNT++;
			}else if(QZone.NAME.equals(weibo.getName())){
				Constant.SHARE_QZONE_COUNT++;
			}
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = weibo;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCancel(Platform weibo, int action) {
		Message msg = new Message();
		// arg1 3 (cancel) and 2 (error) are handled in handleMessage, which closes the progress
		// dialog after a cancel or a failure.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform weibo, int action, Throwable t) {
		// Any error, including one from the showUser request, posts code 2; the throwable itself
		// is not passed on.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the code set by the listener callbacks and obj the platform.
		switch (msg.arg1) {
		case 1: {
			// 成功
			dismissPD();
			showToast("分享成功！");
			// Only success closes the screen; failure and cancel leave it open so the user can
			// publish again.
			finish();
		}
			break;
		case 2: {
			// 失败
			dismissPD();
			showToast("分享失败");
		}
			break;
		case 3: {
			// 取消
			dismissPD();
			showToast("分享已取消");
		}
			break;
		case 4: {
			// 权限
			Platform weibo = ShareSDK.getPlatform(this, name);
			weibo.setPlatformActionListener(this);
			share(weibo);
			showPD("分享中");
		}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	@Override
	public void run() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key mirrors the back button, including its exit animation, and returns true to
		// consume the event; other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
