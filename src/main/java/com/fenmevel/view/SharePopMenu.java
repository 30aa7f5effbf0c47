/*
 * Shows a centered popup of share targets for one InfoVo and carries out the share the user picks.
 * The constructor inflates the menu, routes the close button and four target rows to onClick, and,
 * when online, fetches a share URL on a pool thread into the static SHARE_URL. The Sina Weibo and
 * QQ Zone rows open ShareActivity with a platform name and the info. The two WeChat rows first
 * load the cover image, then build ShareSDK params and share directly, with this object as the
 * platform listener. The ShareSDK callbacks post Messages to a Handler whose callback is this
 * object, so toasts run on the thread that built the menu.
 */
package com.fenmevel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenmevel.R;
import com.fenmevel.model.InfoVo;
import com.fenmevel.ui.BaseActivity;
import com.fenmevel.ui.ShareActivity;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享菜单
 */
public class SharePopMenu implements View.OnClickListener, Handler.Callback,
		PlatformActionListener {

	private View view;
	private InfoVo info;
	private PopupWindow popupWindow;
	private Button closeBtn;
	/**
	 * Created with new Handler(this) in the constructor, so it binds to the constructing thread's
	 * Looper; that thread must have one, normally the main thread.
	 */
	private Handler handler;

	private Platform[] weiboList;
	/**
	 * Holds the params most recently built in a WeChat image callback; the share call reads it
	 * back from this field.
	 */
	private Platform.ShareParams shareParams = null;
	private Context context;
	/**
	 * Only indices 0 and 3 are read here, as the "platform" extra handed to ShareActivity.
	 */
	private String[] share2Name = { "新浪微博", "微信好友", "微信朋友圈", "QQ空间" };
	
	private LinearLayout xlqtxLayout; //新浪腾讯微博
	private LinearLayout weixinLayout; //微信好友
	private LinearLayout wxcircelLayout; //微信朋友圈
	private LinearLayout qqtxLayout; //QQ空间
	private String title; // 标题
	private String content; // 内容
	private String first_img_url; //封面图
	private String text;
	private String author_name;
	
	
	/**
	 * Static, so it is shared by every menu; it is written on a pool thread and stays null until a
	 * response with result "200" arrives.
	 */
	public static  String  SHARE_URL;
	public SharePopMenu(Context mContext,final InfoVo info) {
		this.info = info;
		this.context = mContext;
		handler = new Handler(this);
		view = LayoutInflater.from(mContext).inflate(R.layout.ui_popmenu_share2,null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// A non-null background lets the PopupWindow react to outside touches and the back key,
		// which the settings in showAsDropDown rely on.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_anim);
		
		closeBtn = (Button) view.findViewById(R.id.btn_close);
		xlqtxLayout = (LinearLayout) view.findViewById(R.id.layout_xlqtx);
		
		weixinLayout = (LinearLayout) view.findViewById(R.id.layout_weixin);
		wxcircelLayout = (LinearLayout) view.findViewById(R.id.layout_wxcircel);
		qqtxLayout =  (LinearLayout) view.findViewById(R.id.layout_qqtx);
		
		
		closeBtn.setOnClickListener(this);
		xlqtxLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		wxcircelLayout.setOnClickListener(this);
		qqtxLayout.setOnClickListener(this);
		
		// Without a network the fetch is skipped and SHARE_URL keeps whatever value it already
		// had.
		if (Utils.hasNetwork(context)) {
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				
				@Override
				public void run() {
					getShared_url();
				}
			});
		}
		
		
	}

	public InfoVo getInfoVo() {
		return info;
	}

	public void setInfoVo(InfoVo info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 新浪腾讯微博
		case R.id.layout_xlqtx:
			Utils.setStatisticsClick("info", "shareWBClick", info.getInfo_id());
			if (Utils.hasNetwork(context)) {
				// The refresh is only attempted when online; ShareActivity opens either way.
				Utils.getSharedInfoFromServer(context);
			}
			Intent mIntent = new Intent(context, ShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("platform", share2Name[0]);
			bundle.putSerializable("info", info);
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
			((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_zoomout);
			break;
       // 微信好友
		case R.id.layout_weixin:
			Utils.setStatisticsClick("info", "shareWXClick", info.getInfo_id());
			if (info != null) {
				title = info.getTitle();
				author_name = info.getAuthor_name();
				content = info.getContent();
			}

			String weixin_img_url = info.getImg_url();
			// Only the first image of the split URL list becomes the cover, so the array must have
			// at least one element.
			first_img_url = Utils.getImageURLarray(weixin_img_url)[0];

			// Sharing happens inside the callback, after the image is scaled to screen width and
			// stored, so imagePath is only known there.
			Utils.loadImage(Utils.getCustomWidthImgUrl(first_img_url,
					Utils.getMobileWidth(context), false), author_name,
					context, new BaseActivity.ImageCallback() {

						@Override
						public void loadImage(String imagePath) {

							Wechat.ShareParams sp = new Wechat.ShareParams();
							SharePopMenu.this.shareParams = sp;
							sp.title = "i时尚：" + title;
							sp.text = content;
							sp.imagePath = imagePath;
							// Falls back to a text share when no image file exists; with an
							// existing file the share becomes a webpage card with a thumbnail.
							sp.shareType = Platform.SHARE_TEXT;
							if (imagePath != null && new File(imagePath).exists()) {
								sp.shareType = Platform.SHARE_WEBPAGE;
							}
							
							
							sp.url = "http://" + NetConfig.HOST + "/info_share/info/"
									+ info.getInfo_id();
							
							sp.imagePath = imagePath;
							
							Platform weibo = ShareSDK.getPlatform(
									(Context) context, "Wechat");
							
							// The listener is set before share() so that onComplete, onError and
							// onCancel reach this menu.
							weibo.setPlatformActionListener((PlatformActionListener) SharePopMenu.this);

							if (shareParams != null) {
								weibo.share(shareParams);
							}

						}
					});

			break;
       //微信朋友圈
		case R.id.layout_wxcircel:
			Utils.setStatisticsClick("info", "shareWXZoneClick", info.getInfo_id());
			if (info != null) {
				title = info.getTitle();
				author_name = info.getAuthor_name();
				content = info.getContent();
			}

			String wxcircel_img_url = info.getImg_url();
			first_img_url = Utils.getImageURLarray(wxcircel_img_url)[0];

			Utils.loadImage(Utils.getCustomWidthImgUrl(first_img_url,
					Utils.getMobileWidth(context), false), author_name,
					(Context) context, new BaseActivity.ImageCallback() {

						@Override
						public void loadImage(String imagePath) {

							// Same steps as the WeChat friend case, except that the target
							// platform is "WechatMoments".
							WechatMoments.ShareParams spC = new WechatMoments.ShareParams();
							SharePopMenu.this.shareParams = spC;
							spC.title = "i时尚：" + title;
							spC.text = content;
							spC.imagePath = imagePath;
							spC.shareType = Platform.SHARE_TEXT;
							if (imagePath != null && new File(imagePath).exists()) {
								spC.shareType = Platform.SHARE_WEBPAGE;
							}
							
							spC.url = "http://" + NetConfig.HOST + "/info_share/info/"
									+ info.getInfo_id();
							spC.imagePath = imagePath;
				
							Platform weiboC = ShareSDK.getPlatform(
									(Context) context, "WechatMoments");
							weiboC.setPlatformActionListener((PlatformActionListener) SharePopMenu.this);

							if (shareParams != null) {
								weiboC.share(shareParams);
							}

						}
					});

			break;
			
       //QQ空间
		case R.id.layout_qqtx:
			Utils.setStatisticsClick("info", "shareQQZoneclick", info.getInfo_id());
			if (Utils.hasNetwork(context)) {
				Utils.getSharedInfoFromServer(context);
			}
			Intent mIntentQ = new Intent(context, ShareActivity.class);
			Bundle bundleQ = new Bundle();
			bundleQ.putString("platform", share2Name[3]);
			bundleQ.putSerializable("info", info);
			mIntentQ.putExtras(bundleQ);
			context.startActivity(mIntentQ);
			((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_zoomout);
			
			break;
			
		default:
			break;
		}
		// Runs after every branch, including the close button, so any tap on the menu closes it.
		dismiss();
	}

	public void setOnPopupWindowDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	
	
    /**
     * NetUtil.post blocks, which is why the constructor runs this on ThreadPoolManager. An empty
     * response leaves SHARE_URL unchanged. A missing "result" or "shareinfo" key throws
     * JSONException, which is caught, and that also leaves it unchanged.
     */
    private void getShared_url() {

		RequestVo reqVo = new RequestVo();
		
		reqVo.requestDataMap = new HashMap<String, String>();
		reqVo.requestUrl = NetConfig.APPCOVERS_URL;
		String jsonData = NetUtil.post(reqVo);
		if (!TextUtils.isEmpty(jsonData)) {
			JSONObject object;
			try {
				object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String shared_url= object.getString("shareinfo");
			    	SHARE_URL = shared_url;
				 
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
		if(Wechat.NAME.equals(weibo.getName())){
			Constant.SHARE_WECHAT_COUNT++;
		}else if (WechatMoments.NAME.equals(weibo.getName())){
			Constant.SHARE_WECHATMOMENTS_COUNT++;
		}
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
		
		}

		@Override
		public void onCancel(Platform weibo, int action) {
		Message msg = new Message();
		// Code 3 has no case in handleMessage, so a cancel shows nothing.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

		@Override
		public void onError(Platform weibo, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors the Throwable, not the platform, travels in obj; handleMessage casts it back.
		msg.obj = t;
		handler.sendMessage(msg);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 codes: 1 complete, 2 error, 3 cancel; arg2 carries the ShareSDK action and is not
		// read.
		switch (msg.arg1) {
		case 1: {

			Toast.makeText(context, "已分享至微信", Toast.LENGTH_SHORT).show();
		}
			break;

		case 2: {

			String error = ((Throwable) msg.obj).toString();

			// Throwable.toString() is the bare class name only when the message is null, so the
			// install hint appears only for that case.
			if ("cn.sharesdk.wechat.utils.WechatClientNotExistException"
					.equals(error)) {
				Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_SHORT).show();
			}

		}
			break;

		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing
		// here.
		return false;
	}
	
	
	
	/**
	 * Despite the name, the menu is centered in the parent's window. Focus and outside touch are
	 * set after showing, and update() applies them to the visible window.
	 */
	public void showAsDropDown(View parent) {
		
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
