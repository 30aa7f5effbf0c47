/*
 * Shows an editable share message for one PlayBean and posts it to Sina Weibo or QZone through
 * ShareSDK. processLogic builds the text from the cached SHARED_INFO download links and the bean's
 * title and content. It also sizes the preview image and starts a download whose local path Sina
 * sharing uses. Publishing either asks the platform to authorise first or calls share directly.
 * The SDK listener callbacks are relayed as Messages to the handler created in processLogic, so
 * handleMessage closes the progress dialog, shows a toast, and then finishes or re-shares.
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

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.SharedInfoVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayShareActivity extends BaseActivity implements Handler.Callback,
		Runnable, WeiboActionListener {
	protected static final String TAG = "ShareActivity";
	/**
	 * Cap passed to WordsLimitFilter for the Sina input; the counter shows 280 minus the filter's
	 * current count, so a count of 30 displays "可以输入:250".
	 */
	private static final int TEXTLIMITCOUNT = 280;
	private String text;
	private String name;
	private String title;
	/**
	 * Initial share text built in processLogic; share() only copies the EditText text when this is
	 * non-null, so the user's edits are what gets posted.
	 */
	private StringBuilder sBuilder;
	private String first_img_url;
	private String img_url;
	private String iphone_url;
	private String aphone_url;
	private Handler handler;

	private Button mBackBtn, mShareBtn;
	private TextView titleTv, platformTv;
	private ImageView shareIv;
	private EditText contentEt;
	private AbstractWeibo[] weiboList;

	private RelativeLayout rellayout_share;
	/**
	 * Local path of the downloaded share image, used as the Sina imagePath; both the return value
	 * of Utils.loadImage and its callback write it, so it holds whichever was assigned last.
	 */
	private String share_imagePath;

	private TextView limitCountTv;
	private TextView maxCountTv;

	private String imagePath;

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_back: // 返回
			finish();
			overridePendingTransition(R.anim.in_zoomin,
					R.anim.out_to_right);
			break;
		case R.id.btn_publish:// 发表
			// name was set in processLogic from the platform label, either "SinaWeibo" or "QZone",
			// and getWeibo looks the platform up by it.
			AbstractWeibo abstractWeibo = AbstractWeibo.getWeibo(this, name);
			abstractWeibo.setWeiboActionListener(this);
			boolean isbind = abstractWeibo.isValid();
			// 未授权 ，先进行授权
			if (!isbind) {
				// Not yet authorised: showUser(null) runs first; a later onComplete with action 8
				// posts message 4, and handleMessage then fetches the platform again and shares.
				abstractWeibo.showUser(null);
			} else {
				// The progress dialog is dismissed on success, error or cancel (messages 1, 2, 3).
				showPD("分享中");
				share(abstractWeibo);
			}
			break;
		default:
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
		handler = new Handler(this);
		BitmapUtil bitmapUtil = BitmapUtil.create(this);
		titleTv.setText("分享");
		// Initialises the SDK before getWeibo or getWeiboList is used on this screen.
		AbstractWeibo.initSDK(context);
		/** 微博输入框的监听器 **/
		WordsLimitFilter.WordsNumListener listener = new WordsLimitFilter.WordsNumListener() {
			@Override
			public void currentWordsNum(int currNum) {
				limitCountTv.setText("可以输入:" + (TEXTLIMITCOUNT - currNum));
			}
		};
		// The cached JSON's "shareinfo" field is parsed into SharedInfoVo only to read the iOS and
		// Android download links; a JSONException is printed and the links stay unset.
		String shared_infoStr = Utils.readJsonFromLocal(this, "SHARED_INFO");
		if (!TextUtils.isEmpty(shared_infoStr)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(shared_infoStr);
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
		PlayBean info = (PlayBean) mBundle.getSerializable("playBean");
		String author_name = info.getUser().getUsername();
		String platform = mBundle.getString("platform");
		if (info != null) {
			title = info.getTitle();
			String content = info.getContent();
			if (!TextUtils.isEmpty(content)) {
				// Content longer than 37 characters is cut to its first 37 plus "...", so a
				// 50-character text becomes 40 characters.
				if (content.length() > 37) {
					content = content.substring(0, 37) + "...";
				}
				text = content;
			} else {
				text = "";
			}
		}
		// Only the first image URL is used, both for the preview and for sharing.
		String[] img_urlArray = Utils.getImageURLarray(info.getImg_url());
		first_img_url = img_urlArray[0];

		/** 平台 */
		platformTv.setText(platform);
		// The platform label from the intent picks the SDK platform name; only Sina gets the
		// visible counters and the length filter on the input.
		if ("新浪微博".equals(platform)) {
			name = "SinaWeibo";
			/** 限制字数的文本框 **/
			limitCountTv.setVisibility(View.VISIBLE);
			maxCountTv.setVisibility(View.VISIBLE);
			contentEt.setFilters(new InputFilter[] { new WordsLimitFilter(
					TEXTLIMITCOUNT, listener) });
		} else if ("QQ空间".equals(platform)) {
			name = "QZone";
		}
		// Resulting text looks like "//《Title》content iOS:<iphone_url> 安卓:<aphone_url>", with the
		// title trimmed.
		sBuilder = new StringBuilder();
		sBuilder.append("//");
		sBuilder.append("《");
		sBuilder.append(title.trim());
		sBuilder.append("》");
		sBuilder.append(text);
		sBuilder.append(" ");
		sBuilder.append("iOS:");
		sBuilder.append(iphone_url);
		sBuilder.append(" ");
		sBuilder.append("安卓:");
		sBuilder.append(aphone_url);
		/** 内容 */
		contentEt.setText(sBuilder);
		// Puts the cursor at the start of the prefilled text.
		contentEt.setSelection(0);
		/** 图片shareIv **/
		RelativeLayout.LayoutParams playImgLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The preview is 20% of the screen width, e.g. 144 px on a 720 px screen, and
		// Utils.getImageheight derives the height for that width.
		playImgLayoutParams.width = (int) (Utils.getMobileWidth(this) * 0.2);
		playImgLayoutParams.height = Utils.getImageheight(first_img_url,
				(int) (Utils.getMobileWidth(this) * 0.2));
		shareIv.setLayoutParams(playImgLayoutParams);
		// 根据手机宽度自动替换url
		bitmapUtil.display(shareIv, Utils.getCustomWidthImgUrl(first_img_url,
				Utils.getMobileWidth(this), false));
		// 下载图片 用于分享
		String imagePathStr = Utils.loadImage(Utils.getCustomWidthImgUrl(
				first_img_url, Utils.getMobileWidth(this), false), author_name,
				this, new ImageCallback() {
					@Override
					public void loadImage(String imagePath) {
						share_imagePath = imagePath;
					}
				});
		share_imagePath = imagePathStr;
		// Fetches the platform list off the main thread, keeps every platform except Wechat,
		// WechatMoments, ShortMessage and Email, then posts this activity's run() to the handler.
		new Thread() {
			public void run() {
				weiboList = AbstractWeibo.getWeiboList(PlayShareActivity.this);
				if (weiboList != null) {
					// 过滤掉不使用的平台
					ArrayList<AbstractWeibo> rlt = new ArrayList<AbstractWeibo>();
					int len = weiboList.length;
					for (int i = 0; i < len; i++) {
						AbstractWeibo weibo = weiboList[i];
						String name = weibo.getName();
						if (!"Wechat".equals(name) && !"WechatMoments".equals(name)
								&& !"ShortMessage".equals(name) && !"Email".equals(name)) {
							rlt.add(weibo);
						}

					}
					// Rebuilds the array sized to the kept platforms, preserving their order.
					weiboList = new AbstractWeibo[rlt.size()];
					for (int i = 0; i < weiboList.length; i++) {
						weiboList[i] = rlt.get(i);
					}
					handler.post(PlayShareActivity.this);
				}
			};
		}.start();
	}

	/**
	 * 分享
	 */
	private void share(AbstractWeibo weibo) {
		String platform = weibo.getName();
		AbstractWeibo.ShareParams shareParams = null;
		// QZone gets the title, text, remote image URL and site fields; Sina gets the text and the
		// local image path; for any other name no params are built and share is not called.
		if ("QZone".equals(platform)) {
			QZone.ShareParams sp = new QZone.ShareParams();
			shareParams = sp;
			sp.title = title;
			if (sBuilder != null) {
				sp.text = contentEt.getText().toString();
			}
			sp.titleUrl = "http://share-site.example/";
			sp.imageUrl = first_img_url;
			sp.site = "i时尚";
			sp.siteUrl = first_img_url;
		} else if ("SinaWeibo".equals(platform)) {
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
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {

		// Action 8 becomes message 4; action 9 increments the per-platform share counter in
		// Constant and becomes message 1; other actions post nothing.
		if (action == 8) {
			Message msg = new Message();
			msg.arg1 = 4;
			msg.arg2 = action;
			msg.obj = weibo;
			handler.sendMessage(msg);
		} else if (action == 9) {
			if ("SinaWeibo".equals(weibo.getName())) {
				Constant.SHARE_SINA_COUNT = Constant.SHARE_SINA_COUNT + 1;
			} else if ("QZone".equals(weibo.getName())) {
				Constant.SHARE_QZONE_COUNT = Constant.SHARE_QZONE_COUNT + 1;
			}
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = weibo;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		// Forwards the action and platform to the handler as message 3.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		// Forwards as message 2; the Throwable is not passed on.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 codes: 1 success, 2 error, 3 cancel, 4 re-share after authorisation.
		switch (msg.arg1) {
		case 1: { // 成功
			dismissPD();
			showToast("分享成功！");
			// Only success closes the screen; error and cancel leave it open so the user can
			// publish again.
			finish();
		}
			break;
		case 2: { // 失败
			dismissPD();
			showToast("分享失败！");
		}
			break;
		case 3: { // 取消
			dismissPD();
			showToast("分享已取消");
		}
			break;
		case 4: { // 再次授权
			// Platform is looked up again by name and the listener re-attached before sharing.
			AbstractWeibo weibo = AbstractWeibo.getWeibo(this, name);
			weibo.setWeiboActionListener(this);
			share(weibo);
			showPD("分享中");
		}
			break;
		}
		// Returning false still runs the Handler's own handleMessage, which does nothing extra
		// here.
		return false;
	}

	@Override
	public void run() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same exit animation as the back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_zoomin,
					R.anim.out_to_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
