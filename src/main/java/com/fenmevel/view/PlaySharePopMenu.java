/*
 * Shows a centered popup of share targets for a PlayBean and carries out the one chosen. The
 * constructor inflates the menu, wires each option to onClick and, when a network is present,
 * fetches a share link on a pool thread into the static SHARE_URL. Two options open
 * PlayShareActivity with a platform name and the bean. The two WeChat options load the first image
 * and pass ShareSDK a params object. ShareSDK answers through onComplete, onCancel or onError,
 * which post Messages so that handleMessage shows toasts on the handler's thread.
 */
package com.fenmevel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenmevel.R;
import com.fenmevel.model.PlayBean;
import com.fenmevel.ui.BaseActivity.ImageCallback;
import com.fenmevel.ui.PlayShareActivity;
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
 * 看看分享弹出菜单（我们的分享弹出菜单）
 * 
 */
public class PlaySharePopMenu implements OnClickListener, Callback,
		WeiboActionListener {

	private PlayBean playBean;
	private Context context;
	private Handler handler;
	private View view;
	private PopupWindow popupWindow;
	private Button closeBtn;
	private LinearLayout xlqtxLayout;
	private LinearLayout weixinLayout;
	private LinearLayout wxcircelLayout; // 微信朋友圈
	private LinearLayout qqtxLayout;//qq空间
	/**
	 * Holds the params of the latest WeChat share; each image callback overwrites it just before
	 * sharing.
	 */
	private AbstractWeibo.ShareParams shareParams = null;
	private String text;
	/**
	 * Names sent as the "platform" extra to PlayShareActivity; onClick uses only index 0 and index
	 * 3.
	 */
	private String[] share2Name = new String[] { "新浪微博", "微信好友", "微信朋友圈",
			"QQ空间" };

	private String title;
	private String author_name;
	private String content;
	private String first_img_url;
	/**
	 * Static and shared by every instance; it is written from a pool thread and stays null until a
	 * reply with result "200" arrives, or forever if the device had no network at construction.
	 */
	public static String SHARE_URL;
	private AbstractWeibo[] weiboList;

	public PlaySharePopMenu(Context context, PlayBean info) {
		playBean = info;
		this.context = context;
		// Bound to the looper of the constructing thread, so the constructor must run on a thread
		// that has a Looper; ShareSDK callbacks reach the toasts only through it.
		handler = new Handler(this);
		this.view = LayoutInflater.from(context).inflate(
				R.layout.ui_popmenu_share2, null);
		this.popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setAnimationStyle(R.style.PopupWindow_anim);
		this.closeBtn = (Button) view.findViewById(R.id.btn_close);
		this.xlqtxLayout = (LinearLayout) view.findViewById(R.id.layout_xlqtx);
		this.weixinLayout = (LinearLayout) view.findViewById(R.id.layout_weixin);
		this.wxcircelLayout = (LinearLayout) view.findViewById(R.id.layout_wxcircel);
		this.qqtxLayout = (LinearLayout) view.findViewById(R.id.layout_qqtx);

		this.closeBtn.setOnClickListener(this);
		this.xlqtxLayout.setOnClickListener(this);
		this.weixinLayout.setOnClickListener(this);
		this.wxcircelLayout.setOnClickListener(this);
		this.qqtxLayout.setOnClickListener(this);

		if (Utils.hasNetwork(context)) {
			// 拿到某种平台分享的链接
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					getShared_url();
				}
			});		
		}	
	}

	public PlayBean getPlayBean() {
		return playBean;
	}

	public void setPlayBean(PlayBean info) {
		this.playBean = info;
	}

	@Override
	public void onClick(View v) {
		// Every branch ends at dismiss() below, so any tap hides the menu, including the close
		// button, which has no case of its own.
		switch (v.getId()) {
		case R.id.layout_xlqtx:
			// Share info is refreshed only when online, but the share screen opens either way.
			if (Utils.hasNetwork(context)) {
				Utils.getSharedInfoFromServer(context);
			}
			Intent mIntent = new Intent(context, PlayShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("platform", share2Name[0]);
			bundle.putSerializable("playBean", playBean);
			mIntent.putExtras(bundle);
			// The cast below requires context to be an Activity; any other Context throws
			// ClassCastException after the activity has already been started.
			context.startActivity(mIntent);
			((Activity)context).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_zoomout);
			break;
		case R.id.layout_weixin:
			if (playBean != null) {
				title = playBean.getTitle();
				author_name = playBean.getUser().getUsername();
				content = playBean.getContent();
			}

			// 分享微信好友
			String weixin_img_url = playBean.getImg_url();
			// Index 0 of the split image list is both the share link (sp.url) and the base for a
			// URL built from the screen width.
			first_img_url = Utils.getImageURLarray(weixin_img_url)[0];
			String url = Utils.getCustomWidthImgUrl(first_img_url,
					Utils.getMobileWidth(context), false);
			
			// Sharing starts only inside the callback, which receives the path used as imagePath
			// and thumbPath; title and content are read from fields set by the latest click.
			Utils.loadImage(url, author_name, context,
					new ImageCallback() {
						@Override
						public void loadImage(String obj) {
							Wechat.ShareParams sp = new Wechat.ShareParams();
							shareParams = sp;
							sp.title = title;
							sp.text = content;
							sp.imagePath = obj;
							sp.shareType = 1;
							// 图片已下载到本地时改用分享类型4
							if (obj != null && new File(obj).exists()) {
								sp.shareType = 4;
							}
							sp.url = first_img_url;
							sp.thumbPath = obj;
							// Looked up by name on each share, with this menu as listener, so the
							// result lands in onComplete, onCancel or onError.
							AbstractWeibo weibo = AbstractWeibo.getWeibo(context,
									"Wechat");
							weibo.setWeiboActionListener(PlaySharePopMenu.this);
							if (shareParams != null) {
								weibo.share(shareParams);
							}
						}
					});
			break;
		case R.id.layout_wxcircel:
			if (playBean != null) {
				title = playBean.getTitle();
				author_name = playBean.getUser().getUsername();
				content = playBean.getContent();
			}
			// 分享微信朋友圈
			String wxcircel_img_url = playBean.getImg_url();
			// Follows the same flow as the friends case, differing only in the params class and
			// the "WechatMoments" name, which onComplete counts separately.
			first_img_url = Utils.getImageURLarray(wxcircel_img_url)[0];
			url = Utils.getCustomWidthImgUrl(first_img_url,
					Utils.getMobileWidth(context), false);
			
			Utils.loadImage(url, author_name, context,
					new ImageCallback() {
						@Override
						public void loadImage(String obj) {
							WechatMoments.ShareParams spC = new WechatMoments.ShareParams();
							spC.title = title;
							spC.text = content;
							spC.imagePath = obj;
							spC.shareType = 1;
							if (obj != null && new File(obj).exists()) {
								spC.shareType = 4;
							}
							spC.url = first_img_url;
							spC.thumbPath = obj;
							AbstractWeibo weiboC = AbstractWeibo.getWeibo(context,
									"WechatMoments");
							weiboC.setWeiboActionListener(PlaySharePopMenu.this);
							shareParams = spC;
							if (shareParams != null) {
								weiboC.share(shareParams);
							}
						}
					});
			break;
		case R.id.layout_qqtx:
			if (Utils.hasNetwork(context)) {
				Utils.getSharedInfoFromServer(context);
			}
			Intent mIntentQ = new Intent(context,PlayShareActivity.class);
			Bundle bundleQ = new Bundle();
			// Matches the first case except that share2Name[3] is sent as the platform.
			bundleQ.putString("platform", share2Name[3]);
			bundleQ.putSerializable("playBean", playBean);
			mIntentQ.putExtras(bundleQ);
			context.startActivity(mIntentQ);
			((Activity)context).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_zoomout);
			break;
		default:
			break;
		}
		dismiss();
	}

	public void setOnPopupWindowDismissListener(
			PopupWindow.OnDismissListener listener) {
		this.popupWindow.setOnDismissListener(listener);
	}

	/**
	 * 
	 * 从服务器端获取分享的链接
	 */
	private void getShared_url() {
		// 执行请求
		RequestVo reqVo = new RequestVo();
		reqVo.requestDataMap = new HashMap<String, String>();
		// Called only from the pool task started in the constructor; the request carries an empty
		// parameter map.
		reqVo.requestUrl =  NetConfig.APPCOVERS_URL;
		String jsonData = NetUtil.post(reqVo);

		// An empty reply, a result other than "200" or malformed JSON each leave SHARE_URL
		// unchanged.
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject object = new JSONObject(jsonData);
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

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		// Counts successes per platform in Constant; any other name is not counted but still gets
		// the toast.
		if ("Wechat".equals(weibo.getName())) {
			Constant.SHARE_WECHAT_COUNT++;
		} else if ("WechatMoments".equals(weibo.getName())) {
			Constant.SHARE_WECHATMOMENTS_COUNT++;
		}
		// arg1 encodes the outcome (1 complete, 2 error, 3 cancel) and arg2 the action; posting
		// moves the toast onto the handler's thread.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj here is the Throwable, which case 2 of handleMessage
		// casts.
		msg.obj = t;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Cancel (arg1 3) falls to default and shows nothing; completion shows the same toast for
		// either WeChat target.
		switch (msg.arg1) {
		case 1:
			Toast.makeText(context, "已分享至微信", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// The whole toString() text must equal that class name exactly; any other error shows
			// no toast.
			if ("cn.sharesdk.wechat.utils.WechatClientNotExistException"
					.equals(((Throwable) msg.obj).toString())) {
				Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void showAsDropDown(View parent) {
		// The popup is centered in the parent's window, not placed below parent.
		this.popupWindow
				.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Focus and outside touch are set after showing, and update() applies them to the window
		// that is already shown.
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.update();
	}

	public void dismiss() {
		this.popupWindow.dismiss();
	}
	
}
