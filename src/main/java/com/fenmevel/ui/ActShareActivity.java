/*
 * Builds a share screen for one InfoVo passed in the launching Intent: it pre-fills an editable
 * message and a preview image, then posts to Sina Weibo or QZone through ShareSDK. processLogic
 * reads the stored app download links and composes two message variants. The Weibo variant adds
 * both download links and a 280-character input filter. It also sizes and loads the preview and
 * resolves an image path for Weibo. Publishing shares at once when the platform is valid,
 * otherwise asks the platform to show the user. ShareSDK callbacks are forwarded as Messages to
 * handler, so that dialog, toast and finish happen in handleMessage on the handler's thread.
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

/**
 * 分享主界面
 */
public class ActShareActivity extends BaseActivity implements Handler.Callback, Runnable, PlatformActionListener {
    private Button mBackBtn;
    private Button mShareBtn;
    private TextView titleTv;
    
    private ImageView shareIv;
    private TextView platformTv;
    private EditText contentEt;
    private TextView limitCountTv;
    private TextView maxCountTv;
    
    protected static final String TAG = "ShareActivity";
    private String title;
    private String text;
    private String name;
    private String img_url;
    private String share_imagePath;
    private String textQZone;
    private String first_img_url;
    private InfoVo info;
    
    private String iphone_url;
    private String aphone_url;
    
    private Platform[] weiboList;
    private Handler handler;
    private String imagePath;
    
    /**
     * Limit passed to WordsLimitFilter for the Weibo text; the counter shows 280 minus the current
     * count, so 30 entered characters leave 250.
     */
    private static final int TEXTLIMITCOUNT = 280; 
    private RelativeLayout rellayout_share;

	/**
	 * sBuilder is the Weibo message with download links and sBu the shorter QZone message; share
	 * only checks them for null and then sends whatever text the user left in contentEt.
	 */
	private StringBuilder sBuilder;
	private StringBuilder sBu;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回按钮
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right); 
                break;
            case R.id.btn_publish:
                // name is "SinaWeibo" or "QZone", set in processLogic from the "platform" extra;
                // it is set only for those two labels.
                Platform weibo = ShareSDK.getPlatform(ActShareActivity.this, name);
                weibo.setPlatformActionListener(this);
                // A valid platform shares immediately under a progress dialog; otherwise
                // showUser(null) is requested, and onComplete forwards an action of 8 as arg1 4,
                // which shares from handleMessage.
                if (weibo.isValid()) {
                    showPD("分享中");
                    share(weibo);
                } else {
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
        // Handler(this) delivers to handleMessage on the creating thread's looper; it must exist
        // before the worker thread below and before any ShareSDK callback posts to it.
        handler = new Handler(this);
        BitmapUtil.create(this);
        titleTv.setText("分享");
        
        WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener() {
			@Override
			public void currentWordsNum(int currentWordsNum) {
				// Called by the filter on each change, so the remaining count follows every edit.
				limitCountTv.setText("可以输入:"+(TEXTLIMITCOUNT - currentWordsNum));
			}
		};
		 
     /**APP下载地址*/
		String shared_infoStr = Utils.readJsonFromLocal(this, "SHARED_INFO");
		// SHARED_INFO holds a "shareinfo" string that fastjson parses into SharedInfoVo; if the
		// key is missing, getString throws JSONException, which is only printed, and both download
		// URLs stay null.
		if(!TextUtils.isEmpty(shared_infoStr)){
			try {
				JSONObject jsonObject = new JSONObject(shared_infoStr);
				String shareinfo = jsonObject.getString("shareinfo");
				SharedInfoVo mSharedInfoVo = JSON.parseObject(shareinfo, SharedInfoVo.class);
				if(mSharedInfoVo != null){
					aphone_url = mSharedInfoVo.getAphone_url();
					iphone_url = mSharedInfoVo.getIphone_url();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The Intent must carry an "info" Serializable and a "platform" label string; the label is
		// also shown in platformTv.
		Bundle mBundle = getIntent().getExtras();
		info = (InfoVo) mBundle.getSerializable("info");
		
		String authorName = info.getAuthor_name();
		String nickname = mBundle.getString("platform");
		if (info != null) {
		    title = info.getTitle();
		    info.getContent();
		    if (!TextUtils.isEmpty(title)) {
            // Titles over 25 characters are cut, so a 30-character title becomes its first 25
            // characters plus "...", 28 in all.
            title = title.length() > 25 ? new StringBuilder(
                    title.substring(0, 25)).append("...")
                    .toString() : title;
  		    } else {
  	            title = "";
  	        }
		}
		
		String img_url = info.getImg_url();
        String infoUrl = new StringBuilder(NetConfig.HOST).append("/info_share/active_info/").append(info.getInfo_id()).toString();
      String[] first_img_urlarray = Utils.getImageURLarray(img_url);
      // Only the first URL from Utils.getImageURLarray is used, for the preview and for sharing.
      first_img_url = first_img_urlarray[0];
      
      platformTv.setText(nickname);
      sBu = new StringBuilder();
      sBu.append("//");
      sBu.append("《");
      sBu.append(title.trim());
      sBu.append("》");
      sBu.append(" ");
      sBu.append("全文:");
      sBu.append(new StringBuilder("http://").append(infoUrl).toString());
      
      sBuilder = new StringBuilder();
      sBuilder.append("//");
      sBuilder.append("《");
      sBuilder.append(title.trim());
      sBuilder.append("》");
      sBuilder.append(" ");
      sBuilder.append("全文:");
      sBuilder.append(new StringBuilder("http://").append(infoUrl).toString());
      sBuilder.append(" ");
      sBuilder.append("iOS:");
      sBuilder.append(iphone_url);
      sBuilder.append(" ");
      sBuilder.append("安卓:");
      sBuilder.append(aphone_url);
      //通过标记确定分享平台
      if ("新浪微博".equals(nickname)) {
          name = "SinaWeibo";
          limitCountTv.setVisibility(View.VISIBLE);
          maxCountTv.setVisibility(View.VISIBLE);
          contentEt.setFilters(new InputFilter[]{new WordsLimitFilter(TEXTLIMITCOUNT, wordsNumListener)});
          contentEt.setText(sBuilder);
      } else if ("QQ空间".equals(nickname)) {
          name = "QZone";
          contentEt.setText(sBu);
      }
      // Puts the cursor at the start so the user sees the beginning of the prefilled message.
      contentEt.setSelection(0);
      
      RelativeLayout.LayoutParams para;
      para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The preview is 20% of the screen width, e.g. 1080 px gives 216 px, and its height comes
		// from Utils.getImageheight for that width.
		para.width = (int) (Utils.getMobileWidth(this) * 0.2);
		para.height = Utils.getImageheight(first_img_url, (int) (Utils.getMobileWidth(this) * 0.2));
		shareIv.setLayoutParams(para);
		
      // Picasso fills the preview; separately, both the path returned by Utils.loadImage and the
      // path given to its callback are stored in share_imagePath, which Weibo sharing sends as
      // imagePath.
      Picasso.with(context).load(Utils.getCustomWidthImgUrl(first_img_url, Utils.getMobileWidth(this), false)).into(shareIv);
      String picture = Utils.loadImage(Utils.getCustomWidthImgUrl(first_img_url, Utils.getMobileWidth(this), false), authorName, this, new ImageCallback() {
			@Override
			public void loadImage(String imagePath) {
				share_imagePath = imagePath;
			}
		});
      share_imagePath = picture;
		// Worker thread fetching ShareSDK's platform list; it drops Wechat, WechatMoments,
		// ShortMessage and Email, copies the rest into a new array and posts this activity's empty
		// run to the handler.
		new Thread(){
			public void run() {
				weiboList = ShareSDK.getPlatformList(ActShareActivity.this);
				if (weiboList != null) {
					ArrayList<Platform> platforms = new ArrayList<Platform>();
					for (Platform platform : weiboList) {
		                String name = platform.getName();
		                //不去采集特定平台的数据
		                if ("Wechat".equals(name)
		                		|| "WechatMoments".equals(name) || 
		                		"ShortMessage".equals(name) || "Email".equals(name)) {
		                    continue;
		                }
						platforms.add(platform);
					}
					weiboList = new Platform[platforms.size()];
					for (int i = 0; i < weiboList.length; i++) {
						weiboList[i] = platforms.get(i);
					}
					
					handler.post(ActShareActivity.this);
				}
			};
		}.start();
     }
    
	/**
	 * Builds platform-specific ShareParams; any platform name other than QZone or SinaWeibo leaves
	 * shareParams null, so nothing is sent.
	 */
	private void share(Platform weibo) {
        String platformName = weibo.getName();
        Platform.ShareParams shareParams = null;
        if (QZone.NAME.equals(platformName)) {
            QZone.ShareParams sp = new QZone.ShareParams();
            shareParams = sp;
            // QZone gets a prefixed title, the edited text, the info link as titleUrl, and the
            // first image URL as both imageUrl and siteUrl.
            sp.title = new StringBuilder("i时尚：").append(title.trim()).toString();
            if (sBu != null) {
                sp.text = contentEt.getText().toString();
            }
            
            String infoUrl = new StringBuilder(NetConfig.HOST).append("/info_share/active_info/").append(info.getInfo_id()).toString();
            sp.titleUrl = infoUrl;
            sp.imageUrl = first_img_url;
            
            sp.site = "i时尚";
            sp.siteUrl = first_img_url;
            
        } else if (SinaWeibo.NAME.equals(platformName)) {
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            shareParams = sp;
            
            if (sBuilder != null) {
                sp.text = contentEt.getText().toString();
            }
            
            // Weibo is given a local image path rather than a URL.
            sp.imagePath = share_imagePath;
            
        }
        if (shareParams != null) {
            weibo.share(shareParams);
        }
    }
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
    	// Maps ShareSDK results onto handleMessage codes: action 8 becomes 4 (share) and action 9
    	// becomes 1 (success) after a per-platform counter rises; any other action sends nothing.
    	if (action == 8) {
    		Message msg = new Message();
    		msg.arg1 = 4;
    		msg.arg2 = action;
    		msg.obj = platform;
    		handler.sendMessage(msg);
    	} else if (action == 9) {
    	    
    	    if (SinaWeibo.NAME.equals(platform.getName())) {
                // The counters are static fields in Constant, so they are shared beyond this
                // activity.
                Constant.SHARE_SINA_COUNT += 1;
            } else if (QZone.NAME.equals(platform.getName())) {
                Constant.SHARE_QZONE_COUNT += 1;
            }
    	    
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			handler.sendMessage(msg);
    	}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel is forwarded as code 3; onError below uses code 2 and does not forward the
		// Throwable.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}
    @Override
	public void run() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the thread that created handler; cases 2 and 3 close the "分享中" dialog and
		// tell the user about the error or cancel.
		switch(msg.arg1) {
		// Only code 1 finishes the activity; failures and cancels leave the screen open for
		// another try.
		case 1: {
			//成功
			dismissPD();
			showToast("分享成功！");
			finish();
	    	}break;
		case 2: {
			//失败
			dismissPD();
			showToast("分享失败！");
        	}break;
		case 3: {
			//取消
			dismissPD();
			showToast("分享已取消");
        	}break;
		// Fetches the platform again and re-attaches this listener before sharing, then shows the
		// progress dialog that later codes dismiss.
		case 4: {
			//授权
			Platform weibo = ShareSDK.getPlatform(ActShareActivity.this, name);
	        weibo.setPlatformActionListener(this);
	        
	        share(weibo);
	        
			showPD("分享中");
		}break;
		}
		// Returning false lets the Handler's own handleMessage run too; a plain Handler's does
		// nothing.
		return false;
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key finishes with the same transition as the back button and consumes the
	        // event; other keys get the default handling.
	        boolean flag = true;
	        int action = event.getKeyCode();
	        if (action == KeyEvent.KEYCODE_BACK) {
	            ActShareActivity.this.finish();
	            overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right); 
	        } else {
	            flag = super.onKeyDown(keyCode, event);
	        }
	        return flag;
	    }
	
}
