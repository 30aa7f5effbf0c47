/*
 * Sends a fixed invitation text to WeChat through ShareSDK when the invite button is pressed. On
 * each click the platform is fetched and given this activity as its listener. The SDK callbacks
 * turn into messages for handler, told apart by arg1: 1 for success, 2 for error, 3 for cancel.
 * handleMessage shows a toast on success, and on an error only when the WeChat client is missing;
 * a cancel produces no toast.
 */
package com.fenmevel.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenmevel.R;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.util.HashMap;

/**
 *邀请微信好友
 */
public class InviteWechatFriendsActivity extends BaseActivity implements View.OnClickListener,
        Handler.Callback, PlatformActionListener
{
    private Button wechatBtn;
    private Handler handler;
    private static final String inviteText = "我正在使用#i时尚#。全球首家时尚社会化媒体平台,示例公司2013年重磅推出！推荐你也来看看哦！http://app.example";
    private Platform.ShareParams shareParams = null;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_invite_wechat_friends:
                // The click is recorded before sharing, whatever the outcome of the share.
                Utils.setStatisticsClick("user", "inviteClick", "weixin");
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.title = inviteText;
                sp.text = inviteText;
                sp.shareType = 1;
                shareParams = sp;

                // The platform is fetched and its listener set before share, so the callbacks
                // reach this activity.
                Platform weibo = ShareSDK.getPlatform(context, "Wechat");
                weibo.setPlatformActionListener(this);

                if (shareParams != null)
                {
                    weibo.share(shareParams);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.ui_invite_wechat_friends);
    }

    @Override
    protected void findViewById()
    {
        wechatBtn = (Button) findViewById(R.id.btn_invite_wechat_friends);
    }

    @Override
    protected void setListener()
    {
        wechatBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic()
    {
        // The Handler runs handleMessage on the looper of the thread calling processLogic, and the
        // toasts are shown there.
        handler = new Handler(this);

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        String text = null;
        switch (msg.arg1)
        {
            case 1:
            {
                // 成功
                text = "邀请成功";

                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
                break;
            case 2:
            {
                // 失败
                Throwable throwable = (Throwable) msg.obj;
                String exception = throwable.toString();
                // Throwable.toString gives only the class name when there is no detail message, so
                // this matches just a message-less WechatClientNotExistException; any other error
                // shows nothing.
                if ("cn.sharesdk.wechat.utils.WechatClientNotExistException".equals(exception))
                {
                    text = "你还没有安装微信";
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
                break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform weibo, int action, HashMap<String, Object> res)
    {
        // The counter is raised on the callback thread, before handleMessage runs.
        Constant.INVITE_WECHAT_COUNT++;
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = weibo;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action)
    {
        // 取消
        Message msg = new Message();
        // arg1 3 has no case in handleMessage, so cancelling shows no toast.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform weibo, int action, Throwable t)
    {
        // 失败
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        handler.sendMessage(msg);
    }

}
