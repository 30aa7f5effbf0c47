/*
 * Lets the user edit and publish an invite post to Sina Weibo through ShareSDK. processLogic
 * prefills the text box with an optional "@screen_name " mention, followed by the content and the
 * two download links read from the locally stored SHARED_INFO JSON. It also shows the shared image
 * at a fifth of the screen width and works out a disk-cache path for it. Clicking publish builds
 * share params from the edited text and that path, shows a progress dialog and calls share. The
 * ShareSDK callbacks then post messages to handler, whose handleMessage closes the dialog and
 * reports the outcome.
 */
package com.fenmevel.ui;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.bitmap.core.FileNameGenerator;
import com.fenmevel.model.SharedInfoVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSinaFriendDetailActivity extends BaseActivity implements Handler.Callback,
        Runnable, PlatformActionListener
{
    /**
     * Upper bound handed to WordsLimitFilter; the counter shows what is left, so after 100 counted
     * units it reads "可以输入:180".
     */
    private static final int TEXTLIMITCOUNT = 280;
    private Button mBackBtn;
    private Button mShareBtn;
    private TextView titleTv;
    private ImageView shareIv;
    private TextView textView;
    private TextView platformTv;
    private EditText contentEt;
    private TextView limitCountTv;
    private TextView maxCountTv;
    private StringBuilder sBuilder;
    private String iphone_url;
    private String aphone_url;
    private Handler handler;
    private String screen_name;
    private Platform sinaWeibo;
    private SinaWeibo.ShareParams shareParams;
    /**
     * Cache path computed in processLogic for the shared image; it stays null when SHARED_INFO is
     * empty, has no parsable shareinfo or yields no SharedInfoVo, and is then passed to share as
     * null.
     */
    String imagePath = null;
    private SharedInfoVo mSharedInfoVo;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_publish:
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // Empty input becomes null rather than an empty string, so the params then carry
                // no text.
                sp.text = !TextUtils.isEmpty(contentEt.getText().toString()) ? contentEt.getText()
                        .toString() : null;
                sp.imagePath = imagePath;
                shareParams = sp;
                if (shareParams != null)
                {
                    // The dialog is dismissed in handleMessage, which the complete, cancel and
                    // error callbacks all post to.
                    showPD("邀请中");
                    sinaWeibo.share(shareParams);
                }

                break;
        }
    }

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.ui_share);

    }

    @Override
    protected void findViewById()
    {
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mShareBtn = (Button) findViewById(R.id.btn_publish);
        titleTv = (TextView) findViewById(R.id.tv_title_name);
        shareIv = (ImageView) findViewById(R.id.iv_share);
        textView = (TextView) findViewById(R.id.textView1);
        platformTv = (TextView) findViewById(R.id.tv_platform);
        contentEt = (EditText) findViewById(R.id.tv_content);
        limitCountTv = (TextView) findViewById(R.id.tv_limit_count);
        maxCountTv = (TextView) findViewById(R.id.tv_max_count);

    }

    @Override
    protected void setListener()
    {
        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic()
    {
        textView.setVisibility(View.GONE);
        platformTv.setVisibility(View.GONE);
        limitCountTv.setVisibility(View.VISIBLE);
        maxCountTv.setVisibility(View.VISIBLE);
        titleTv.setText("邀请好友");
        mShareBtn.setBackgroundResource(R.drawable.btn_top_edit_selector);
        mShareBtn.setTextAppearance(this, R.style.TextAppearance_12sp_white);
        // Screens wider than 768, as returned by Utils.getMobileWidth, get a 150-wide button and
        // others a 100-wide one; TextView.setWidth takes pixels.
        if (Utils.getMobileWidth(this) > 768)
            mShareBtn.setWidth(150);
        else
            mShareBtn.setWidth(100);
        mShareBtn.setText("邀请");
        screen_name = getIntent().getStringExtra("screen_name");
        sBuilder = new StringBuilder();
        // Without a screen_name extra the mention prefix is left out and the text begins with the
        // shared content.
        if (screen_name != null)
            sBuilder.append("@" + screen_name + " ");
        sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
        sinaWeibo.setPlatformActionListener(this);
        // handler is bound to the looper of the thread running processLogic, so ShareSDK callbacks
        // reach handleMessage on that thread whichever thread they arrive on.
        handler = new Handler(this);
        BitmapUtil.create(this);
        WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener()
        {
            @Override
            public void currentWordsNum(int num)
            {
                limitCountTv.setText("可以输入:" + (TEXTLIMITCOUNT - num));
            }
        };
        // The filter is installed before setText below, so the prefilled invite text is also
        // subject to the limit.
        contentEt.setFilters(new InputFilter[]
        {new WordsLimitFilter(TEXTLIMITCOUNT, wordsNumListener)});
        String shared_infoStr = Utils.readJsonFromLocal(this, "SHARED_INFO");
        // When SHARED_INFO is empty nothing is written to contentEt, so even the @mention stays
        // out of the box.
        if (!TextUtils.isEmpty(shared_infoStr))
        {
            try
            {
                String shareinfo = new JSONObject(shared_infoStr).getString("shareinfo");
                mSharedInfoVo = JSON.parseObject(shareinfo, SharedInfoVo.class);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (mSharedInfoVo != null)
                {

                    String img_url = mSharedInfoVo.getImg_url();
                    String new_url = Utils.getCustomWidthImgUrl(img_url,
                            Utils.getMobileWidth(context), false);
                    // Preview width is 20% of the screen width, e.g. 144 on a 720-wide screen; the
                    // height comes from Utils.getImageheight for that width.
                    layoutParams.width = (int) (Utils.getMobileWidth(this) * 0.2);
                    layoutParams.height = Utils.getImageheight(img_url,
                            (int) (Utils.getMobileWidth(this) * 0.2));
                    shareIv.setLayoutParams(layoutParams);
                    Picasso.with(context)
                            .load(Utils.getCustomWidthImgUrl(img_url, Utils.getMobileWidth(this),
                                    false)).into(shareIv);
                    // The path is the fenmeVelCache cache dir plus FileNameGenerator's name for
                    // new_url; it is only computed here, and this code does not write the file.
                    imagePath = Utils.getDiskCacheDir(context, "fenmeVelCache").getAbsolutePath()
                            .concat("/").concat(FileNameGenerator.generator(new_url));
                }
                if (mSharedInfoVo != null)
                {
                    sBuilder.append(mSharedInfoVo.getContent());
                    sBuilder.append(" ");
                    sBuilder.append("iOS:");
                    sBuilder.append(mSharedInfoVo.getIphone_url());
                    sBuilder.append(" ");
                    sBuilder.append("安卓:");
                    sBuilder.append(mSharedInfoVo.getAphone_url());

                }
                contentEt.setText(sBuilder);

            } catch (JSONException e)
            {
                // A missing shareinfo key lands here, and because setText sits inside the try, the
                // text box is then left empty.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCancel(Platform platform, int arg1)
    {
        // arg1 stays 0, so handleMessage only dismisses the dialog and shows no toast.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res)
    {
        // The counter is raised on the callback thread before the message is posted.
        Constant.INVITE_SINA_COUNT++;
        Message msg = new Message();
        // arg1 1 selects the success branch in handleMessage; arg2 and obj carry the action and
        // result, but handleMessage does not read them.
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = res;
        handler.sendMessage(msg);

    }

    @Override
    public void onError(Platform platform, int arg1, Throwable throwable)
    {
        Message msg = new Message();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void run()
    {
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Any message dismisses the dialog, but only arg1 == 1 shows the success toast and closes
        // the screen.
        dismissPD();
        switch (msg.arg1)
        {
            case 1:
                showToast("邀请成功！");
                finish();
                break;
            case 2:
                showToast("邀请失败！");
                break;

        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
