/*
 * Builds a centred popup with four share targets for one news item and handles every tap on it.
 * The Sina Weibo and QQ Zone rows open ActShareActivity, passing the item and a platform label.
 * The two WeChat rows first load the item's first image, then share straight through ShareSDK from
 * the image callback. ShareSDK reports results through onComplete, onCancel and onError, which
 * post Messages to a Handler so that handleMessage shows any toast on the Handler's thread. The
 * constructor also starts a background request that may fill the static SHARE_URL.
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
import android.view.ViewGroup;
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
import com.fenmevel.ui.ActShareActivity;
import com.fenmevel.ui.BaseActivity;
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

/*
 *此类对应每一个item点击出现的分享弹出式窗口 
 */
public class ActSharePopMenu implements View.OnClickListener, Handler.Callback,
		PlatformActionListener {

	private Context context;

	private LinearLayout xlqtxLayout;

	private LinearLayout weixinLayout;

	private LinearLayout wxcircelLayout;

	private LinearLayout qqtxLayout;

	private Button closeBtn;

	private PopupWindow popupWindow;

	private View view;

	private InfoVo info;// 存储该页面新闻的基本信息

	private String title;

	private String author_name;

	private String content;

	private String first_img_url;

	private String text;

	private Handler handler;

	private Platform[] weiboList;// 存储第三方平台的集合

	/**
	 * Assigned inside the WeChat image callbacks just before share() is called; both WeChat rows
	 * reuse this one field.
	 */
	private Platform.ShareParams shareParams = null;// 分享模式

	/**
	 * Entry 0 is sent as the "platform" extra for the Sina Weibo row and entry 3 for the QQ Zone
	 * row.
	 */
	private String[] share2Name = new String[] { "新浪微博", "微信好友", "微信朋友圈",
			"QQ空间" };

	/*
	 * ShareSDK分享的应用程序在线地址
	 */
	public static String SHARE_URL;

	/**
	 * Inflates the popup layout and sizes the window to wrap its content. It wires all five
	 * clickable views to onClick, and starts the share-URL fetch only when a network is available.
	 */
	public ActSharePopMenu(final Context context, InfoVo info) {
		this.info = info;
		this.context = context;
		// The Handler is bound to the looper of the thread that builds this menu, so ShareSDK
		// callbacks arriving on other threads are replayed there.
		handler = new Handler(this);
		view = LayoutInflater.from(context).inflate(R.layout.ui_popmenu_share2,
				null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background is set so that the outside-touch setting applied in showAsDropDown
		// can take effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_anim);// 设置动画
		closeBtn = (Button) view.findViewById(R.id.btn_close);// 关闭 按钮
		xlqtxLayout = (LinearLayout) view.findViewById(R.id.layout_xlqtx);// 新浪微博通讯
		weixinLayout = (LinearLayout) view.findViewById(R.id.layout_weixin);// 微信通讯
		wxcircelLayout = (LinearLayout) view
				.findViewById(R.id.layout_wxcircel);// 微信朋友圈
		qqtxLayout = (LinearLayout) view.findViewById(R.id.layout_qqtx);// QQ空间好友

		closeBtn.setOnClickListener(this);
		xlqtxLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		wxcircelLayout.setOnClickListener(this);
		qqtxLayout.setOnClickListener(this);
		if (Utils.hasNetwork(context)) {
			// getShared_url runs on a pool thread instead of the caller's thread; without network
			// it is skipped and SHARE_URL keeps its previous value.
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
		// Every branch falls through to dismiss() at the end, including a tap on the close button,
		// which only reaches the default case.
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.layout_xlqtx:
			if (Utils.hasNetwork(context)) {

				// Refreshes shared info from the server before the share screen opens, but only
				// when a network is available; the screen opens either way.
				Utils.getSharedInfoFromServer(context);

			}

			mIntent = new Intent(context, ActShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("platform", share2Name[0]);
			bundle.putSerializable("info", info);
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_zoomout);
			break;
		case R.id.layout_weixin:
			// Copies the item fields into the instance fields that the image callback reads later.
			if (info != null) {
				title = info.getTitle();
				author_name = info.getAuthor_name();
				content = info.getContent();
			}
			String weixin_img_url = info.getImg_url();
			String[] weixin_imageURLarray = Utils
					.getImageURLarray(weixin_img_url);
			// Only the first URL from the split image list is used as the share thumbnail.
			first_img_url = weixin_imageURLarray[0];

			// The image is requested at the device's screen width, and the callback receives the
			// local file path, which may be null.
			Utils.loadImage(
					Utils.getCustomWidthImgUrl(first_img_url,
							Utils.getMobileWidth(context), false), author_name,
					context, new BaseActivity.ImageCallback() {

						@Override
						public void loadImage(String imagePath) {
							Wechat.ShareParams sp = new Wechat.ShareParams();
							shareParams = sp;
							sp.title = ("i时尚：" + title.trim());
							sp.text = (content);
							sp.imagePath = imagePath;
							sp.shareType = 1;
							// 图片文件存在时改为网页分享
							if (imagePath != null && new File(imagePath).exists()) {
								sp.shareType = 4;
							}
							// The share link is the host plus a fixed path plus the item id, so id
							// 42 gives HOST + "/info_share/active_info/42".
							sp.url = NetConfig.HOST
									+ "/info_share/active_info/"
									+ info.getInfo_id();
							sp.imagePath = imagePath;

							Platform weibo = ShareSDK.getPlatform(context,
									"Wechat");
							// Registers this object so that the result arrives in onComplete,
							// onCancel or onError.
							weibo.setPlatformActionListener(ActSharePopMenu.this);
							// 执行图文分享
							if (shareParams != null) {
								weibo.share(shareParams);
							}
						}
					});
			break;
		case R.id.layout_wxcircel:
			// Same flow as the WeChat friends row, but the ShareParams and the platform are for
			// WechatMoments.
			if (info != null) {
				title = info.getTitle();
				author_name = info.getAuthor_name();
				content = info.getContent();
			}
			String wxcircel_img_url = info.getImg_url();
			String[] wxcircel_imageURLarray = Utils
					.getImageURLarray(wxcircel_img_url);
			first_img_url = wxcircel_imageURLarray[0];

			Utils.loadImage(
					Utils.getCustomWidthImgUrl(first_img_url,
							Utils.getMobileWidth(context), false), author_name,
					context, new BaseActivity.ImageCallback() {

						@Override
						public void loadImage(String imagePath) {
							WechatMoments.ShareParams spC = new WechatMoments.ShareParams();
							shareParams = spC;
							spC.title = ("i时尚：" + title.trim());
							spC.text = (content);
							spC.imagePath = imagePath;
							spC.shareType = 1;
							// 图片文件存在时改为网页分享
							if (imagePath != null && new File(imagePath).exists()) {
								spC.shareType = 4;
							}
							spC.url = NetConfig.HOST
									+ "/info_share/active_info/"
									+ info.getInfo_id();
							spC.imagePath = imagePath;

							// The platform is looked up by the name "WechatMoments"; onComplete
							// tells it apart from Wechat by comparing getName().
							Platform weiboC = ShareSDK.getPlatform(context,
									"WechatMoments");
							weiboC.setPlatformActionListener(ActSharePopMenu.this);
							// 执行图文分享
							if (shareParams != null) {
								weiboC.share(shareParams);
							}
						}
					});
			break;
		case R.id.layout_qqtx:
			if (Utils.hasNetwork(context)) {

				// Same flow as the Sina Weibo row, with share2Name[3] as the platform label.
				Utils.getSharedInfoFromServer(context);

			}

			Intent mIntentQ = new Intent(context, ActShareActivity.class);
			Bundle bundleQ = new Bundle();
			bundleQ.putString("platform", share2Name[3]);
			bundleQ.putSerializable("info", info);
			mIntentQ.putExtras(bundleQ);
			context.startActivity(mIntentQ);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_zoomout);
			break;

		default:
			break;
		}
		// For the WeChat rows the popup closes here, before the asynchronous image load finishes
		// and the share call runs.
		dismiss();
	}

	public void setOnPopupWindowDismissListener(
			PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Posts an empty parameter map to APPCOVERS_URL on the pool thread. SHARE_URL is replaced only
	 * when the JSON "result" is the string "200". An empty reply, another code or a JSON error
	 * leaves SHARE_URL unchanged, and the error is only printed.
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
				// getString throws JSONException when "result" or "shareinfo" is missing, and the
				// catch below swallows it.
				String code = object.getString("result");
				if ("200".equals(code)) {
					String shared_url = object.getString("shareinfo");
					SHARE_URL = shared_url;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/** 分享成功 */
	@Override
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		// Only Wechat and WechatMoments successes are counted in the Constant tallies; any other
		// platform just posts the message.
		if (Wechat.NAME.equals(weibo.getName())) {
			Constant.SHARE_WECHAT_COUNT++;
		} else if (WechatMoments.NAME.equals(weibo.getName())) {
			Constant.SHARE_WECHATMOMENTS_COUNT++;
		}
		Message msg = new Message();
		// arg1 encodes the outcome: 1 success, 2 error, 3 cancel. arg2 carries the ShareSDK action
		// code.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	/** 取消分享 */
	@Override
	public void onCancel(Platform weibo, int action) {
		Message msg = new Message();
		// handleMessage has no case for 3, so a cancelled share shows no toast.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	/** 分享失败 */
	@Override
	public void onError(Platform weibo, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other callbacks, obj holds the Throwable, which handleMessage's case 2 casts
		// back.
		msg.obj = t;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Case 1 shows the WeChat success text for every platform. Case 2 compares the throwable's
		// toString() with a class name, which matches only when the exception carries no message,
		// because Throwable.toString() then returns just the class name.
		switch (msg.arg1) {
		case 1: {
			// 成功
			Toast.makeText(context, "已分享至微信", Toast.LENGTH_SHORT).show();
		}
			break;
		case 2: {
			// 失败
			if ("cn.sharesdk.wechat.utils.WechatClientNotExistException"
					.equals(((Throwable) msg.obj).toString())) {
				Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
		// Returning false means Handler's own handleMessage also runs after this callback.
		return false;
	}

	/**
	 * Despite its name, this shows the popup centred over the parent's window. Focus and
	 * outside-touch dismissal are set after showing, and update() applies them to the open window.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

}
