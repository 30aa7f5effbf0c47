/*
 * Collects a user's application for a verified badge: real name, phone number, a short
 * verification text and three photos (ID card front, ID card back, work card). Each photo comes
 * from the camera or the gallery and is downscaled, rotated by its EXIF orientation and saved as a
 * JPEG under the "temporary" cache subdirectory. A thumbnail is then shown and the file path is
 * stored in url_map under that slot's key. On submit, a pool thread uploads the three files, posts
 * the form and reports the server's result code to mHandler, which updates the UI on the main
 * thread. picSlot is the shared state between a click and the later onActivityResult, and
 * onDestroy hands the "temporary" directory to DeleteCacheTask.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.task.Apply4VipAsynTask;
import com.fenmevel.task.DeleteCacheTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.Itask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in BaseActivity's hooks for layout, view lookup, listeners and startup logic, and is
 * itself the click listener for the back button, the submit button and the three photo views.
 */
public class Apply4VipActivity extends BaseActivity{
    
    protected static final String TAG = "Apply4VipActivity";
    
    /**
     * Request codes passed to startActivityForResult in choosePicAction and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_PHOTO  = 0;
    private static final int REQUEST_CAMERA  = 1;
    
    /**
     * Limits handed to WordsLimitFilter in processLogic for the verification text and the name
     * field.
     */
    private static final int AUTHINFO_TEXTLIMITCOUNT = 40;
    private static final int NAME_TEXTLIMITCOUNT = 24;
    
    /**
     * Keys of url_map; apply4Vip compares each key with work_card to keep the work card URL apart
     * from the two ID card URLs.
     */
    private static final String id_card_front = "身份证正面";
    private static final String id_card_back = "身份证反面";
    private static final String work_card = "工作证";
    
    /**
     * Target edge length, in pixels, that compressToNailBitmap sizes thumbnails toward.
     */
    private static final int defaultPicSize = 56;
    
    private Button mBackBtn,mPreserveBtn;
    private TextView mTitleNameTv;

    private EditText mUsernameEt,
                             mPhoneEt,
                             mAuthInfoEt;
    private ImageView identityAuthIv1,identityAuthIv2,workAuth;
    
    private AlertDialog mAlertDialog;
    
    private Apply4VipAsynTask mApply4VipAsynTask;
    
    /**
     * Copied from the launching intent's "friends_count" extra and parsed as an int on each
     * submit.
     */
    private String friends_count;
    
    /**
     * Starts at 0, and for 0 onActivityResult saves the picture but stores it in no slot.
     */
    private int picSlot;
    /**
     * Maps a slot key to the absolute path of its saved JPEG, so it holds at most three entries;
     * created empty in processLogic and written only in onActivityResult.
     */
    private HashMap<String, String> url_map = null;
    private List<String> originalPath = null;
    
    /**
     * Rebuilt by the worker in apply4Vip on each submit; holds the uploaded ID card URLs joined by
     * "$".
     */
    private StringBuilder sBuilder;
    
    /**
     * Path of the most recently saved picture, or null when saving failed.
     */
    private String file_path;
    
    @Override
    public void onClick(View v) {
        String username,phoneNum,authInfo;

        switch(v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
                break;
            case R.id.btn_preserve:
                username = mUsernameEt.getText().toString();
                phoneNum = mPhoneEt.getText().toString();
                authInfo = mAuthInfoEt.getText().toString();
                // friends_count must hold a decimal integer here, since Integer.parseInt throws
                // NumberFormatException otherwise; under 50 the form is not checked at all.
                if (Integer.parseInt(friends_count) < 50) {
                    showToast("您暂时无法申请认证");
                    
                } else {
                    // 验证
                    if (TextUtils.isEmpty(username)) {
                        showToast("姓名不能为空");
                    } else if(TextUtils.isEmpty(phoneNum)) {
                        showToast("手机号码不能为空");
                    } else if(TextUtils.isEmpty(authInfo)) {
                        showToast("认证信息不能为空");
                    } else if (url_map == null || url_map.size() < 3) {
                        showToast("请上传您的有效证件");
                    } else if (Utils.hasNetwork(this)) {
                        // 提交认证信息
                        mPreserveBtn.setClickable(false);
                        showPD("正在上传");
                        // Returns at once; the upload and the post run on a ThreadPoolManager
                        // thread.
                        apply4Vip(username, phoneNum, authInfo,originalPath);
                    }
                }

                break;
            case R.id.iv_identity_auth1:
                choosePicAction();
                // picSlot is set after the picker dialog opens, but before any result returns.
                // onActivityResult reads it to decide which slot (1 front, 2 back, 3 work card)
                // receives the picture.
                picSlot = 1;
                break;
            case R.id.iv_identity_auth2:
                choosePicAction();
                picSlot = 2;
                break;
            case R.id.iv_work_auth:
                choosePicAction();
                picSlot = 3;
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.ui_apply4v);
    }

    @Override
    protected void findViewById() {
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mPreserveBtn = (Button) findViewById(R.id.btn_preserve);
        mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);
        mUsernameEt = (EditText) findViewById(R.id.et_username);
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mAuthInfoEt = (EditText) findViewById(R.id.et_auth_info);
        identityAuthIv1 = (ImageView) findViewById(R.id.iv_identity_auth1);
        identityAuthIv2 = (ImageView) findViewById(R.id.iv_identity_auth2);
        workAuth = (ImageView) findViewById(R.id.iv_work_auth);
    }

    @Override
    protected void setListener() {
        mBackBtn.setOnClickListener(this);
        mPreserveBtn.setOnClickListener(this);
        
        identityAuthIv1.setOnClickListener(this);
        identityAuthIv2.setOnClickListener(this);
        workAuth.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        mTitleNameTv.setText("申请加V");
        // url_map is created here, so the null checks on it elsewhere only matter if a click
        // arrives before processLogic.
        friends_count = getIntent().getStringExtra("friends_count");
        url_map = new HashMap<String, String>();
        mUsernameEt.setFilters(new InputFilter[]{new WordsLimitFilter(NAME_TEXTLIMITCOUNT)});
        mAuthInfoEt.setFilters(new InputFilter[]{new WordsLimitFilter(AUTHINFO_TEXTLIMITCOUNT)});
    }
    
    /**
     * Built by a field initializer on the main thread, so handleMessage runs there and can touch
     * views; it is the only path by which the worker in apply4Vip reaches the UI.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Success closes the screen; any other what, including the 1 sent after each
                // result, falls through the switch unhandled.
                case 200: 
                    mPreserveBtn.setClickable(true);
                    dismissPD();
                    showToast("申请成功，我们会尽快处理!");
                    finish();
                    break;
                // Failure keeps the screen and its entries so the user can submit again.
                case 500:
                    mPreserveBtn.setClickable(true);
                    dismissPD();
                    showToast("处理失败!");
                    break;
            }
        }
    };
    
    public void apply4Vip(final String realname, final String mobile_phone, final String confirmation, final List<String> originalPath) {
        
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            private String mWork_card;
            
            @Override
            public void run() {
                // 1.上传图片
                if (url_map != null && url_map.size() > 2) {
                    sBuilder = new StringBuilder();
                    Set<String> keySet = url_map.keySet();
                    for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
                        String key = it.next();
                        String originalFilePath = url_map.get(key);
                        String newPicUrl = NetUtil.uploadFile(originalFilePath);
                        // The work card URL goes into its own form field; the two ID card URLs are
                        // joined, so uploads returning "a" and "b" give "a$b".
                        if(work_card.equals(key)){
                            mWork_card = newPicUrl;
                        } else {
                            // The separator is added before the URL check: if the first URL
                            // processed is "a" and the second comes back empty, the value is "a$";
                            // if the first comes back empty and the second is "b", it is just "b".
                            if(sBuilder!=null && sBuilder.length()>0) {
                                sBuilder.append("$");
                            }
                            if (!TextUtils.isEmpty(newPicUrl)) {
                                sBuilder.append(newPicUrl);
                            }
                        }
                    }
                }
                try {
                    // Fields sent to NetConfig.APPLY_4_VIP_URL; the worker reads sBuilder and
                    // mWork_card only after the upload loop has finished.
                    RequestVo reqVo = new RequestVo();
                    reqVo.requestDataMap = new HashMap<String, String>();
                    reqVo.requestDataMap.put("mobile_phone", mobile_phone);
                    reqVo.requestDataMap.put("realname", realname);
                    reqVo.requestDataMap.put("confirmation", confirmation);
                    reqVo.requestDataMap.put("id_card",sBuilder.toString());
                    reqVo.requestDataMap.put("work_card",mWork_card);
                    reqVo.requestUrl = NetConfig.APPLY_4_VIP_URL;
                    String jsonData = NetUtil.post(reqVo);
                    // An empty response body counts as failure just like a non-200 code.
                    if(!TextUtils.isEmpty(jsonData)) {
                        JSONObject jsonobj = new JSONObject(jsonData);
                        // The "result" field is compared as the string "200"; if it is absent,
                        // getString throws JSONException, which is caught below, and no message is
                        // sent.
                        String code = jsonobj.getString("result");
                        if ("200".equals(code)) {
                            mHandler.sendEmptyMessage(200);
                        } else {
                            mHandler.sendEmptyMessage(500);
                        }
                    } else {
                        mHandler.sendEmptyMessage(500);
                    }
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts an Apply4VipAsynTask carrying the five fields; mApply4VipTaskListener shows progress
     * and handles its Boolean result.
     */
    private void doApply4VipProfile(String username,String mobile_phone,String confirmation,String id_card,String work_card) {

        // A new task is made only when none exists or the last one has stopped running, so a call
        // during a run does nothing; each AsyncTask instance can execute only once, hence the
        // fresh instance.
        if (mApply4VipAsynTask == null || mApply4VipAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mApply4VipAsynTask = new Apply4VipAsynTask();
            mApply4VipAsynTask.setListener(mApply4VipTaskListener);
            TaskParams params = new TaskParams();
            params.put("username", username);
            params.put("mobile_phone",mobile_phone);
            params.put("confirmation", confirmation);
            params.put("id_card", id_card);
            params.put("work_card", work_card);
            mApply4VipAsynTask.execute(params);
        }
    }
    
    private void choosePicAction() {
        // A new chooser is built only when none is on screen, which stops repeated taps from
        // stacking dialogs; item 0 is the camera, item 1 the gallery.
        if(mAlertDialog==null || !mAlertDialog.isShowing()) {
            mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.choose_action))
                .setItems(new String[] { getString(R.string.headpic_from_photo),
                        getString(R.string.headpic_from_album), },
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:// 拍照
                                        // The camera writes the full image to
                                        // Constant.TEMP_PREVIEW_PIC through the "output" extra, so
                                        // onActivityResult reads that file rather than the result
                                        // intent.
                                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                        Uri cUri = Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC));
                                        // 设置相机拍下来照片的放目录
                                        getImageByCamera.putExtra("output", cUri);
                                        // 在上面设置在那，在onActivityResult中，就没有data返回值了
                                        startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                                        break;
                                    case 1:// 从相册选择
                                        // Asks the media scanner to index the temporary file
                                        // before the gallery picker opens.
                                        sendBroadcast(new Intent(
                                                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                                Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC))));
                                        Intent getImage = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        getImage.addCategory(Intent.CATEGORY_OPENABLE);
                                        // The picker is restricted to JPEG images.
                                        getImage.setType("image/jpeg");
                                        startActivityForResult(getImage, REQUEST_PHOTO);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
        }
    }

    /**
     * Ignores any result that is not RESULT_OK. Both request codes follow the same steps: decode
     * downscaled, rotate by EXIF, save as a timestamped JPEG in the cache, build a thumbnail,
     * recycle the full bitmap, then store the path under the key chosen by picSlot and show the
     * thumbnail.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO:
                    // A gallery result carries the picked image's content URI in its data.
                    Uri uri = data.getData();
                    // 缩放图片
                    Bitmap bm = compressBitmap(uri);
                    final File pic_file = Utils.getDiskCacheDir(this,"temporary");
                    // The 14-digit timestamp name has one-second resolution, so two pictures saved
                    // in the same second share a file name and the later save overwrites the
                    // earlier one.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String currentTimeoutFileName = dateFormat.format(new Date(System.currentTimeMillis()));
                    if(bm!=null) {
                        // The EXIF rotation is read from the gallery original, as a saved copy
                        // carries none, and applied before saving. If rotation runs out of
                        // memory, the unrotated bitmap is kept.
                        int orientation = Utils.getExifOrientation(Utils.getPathFromURI(uri, this));
                        if(orientation!=0) {
                            Matrix m = new Matrix(); 
                            m.postRotate(orientation); 
                            try {
                                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), 
                                        bm.getHeight(), m, true); 
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                        file_path = saveBitmap(this,bm, pic_file, currentTimeoutFileName + ".jpg");
                        
                        if(!TextUtils.isEmpty(file_path)) {
                            // The thumbnail is made from bm before bm is recycled; reversing these
                            // steps would make the thumbnail read a recycled bitmap.
                            Bitmap thumbNailBm = compressToNailBitmap(bm);
                            if (bm != null && !bm.isRecycled()) {
                                bm.recycle();
                            }
                            if(picSlot == 1) {
                                // Picking a slot again replaces its path, so the map keeps one
                                // entry per slot; the older file stays on disk until the cleanup
                                // in onDestroy.
                                if (url_map != null && url_map.containsKey(id_card_front)) {
                                    url_map.remove(id_card_front);
                                }
                                url_map.put(id_card_front, file_path);
                                identityAuthIv1.setImageBitmap(thumbNailBm);
                                // Once the front picture is set, the back-side view is made
                                // visible if it was gone.
                                if(identityAuthIv2.getVisibility()==View.GONE) {
                                    identityAuthIv2.setVisibility(View.VISIBLE);
                                }
                            } else if(picSlot == 2) {
                                if (url_map != null && url_map.containsKey(id_card_back)) {
                                    url_map.remove(id_card_back);
                                }
                                url_map.put(id_card_back, file_path);
                                identityAuthIv2.setImageBitmap(thumbNailBm);
                            } else if(picSlot == 3) {
                                if (url_map != null && url_map.containsKey(work_card)) {
                                    url_map.remove(work_card);
                                }
                                url_map.put(work_card, file_path);
                                workAuth.setImageBitmap(thumbNailBm);
                            }
                        }
                    } else {
                        // Reached when compressBitmap could not decode the picked image and
                        // returned null.
                        Toast.makeText(this, getString(R.string.no_pic), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CAMERA:
                    // The camera result is read from the fixed file named in choosePicAction, not
                    // from data.
                    File picture = new File(Constant.TEMP_PREVIEW_PIC);
                    bm = compressBitmap(Uri.fromFile(picture));
                    // The orientation is read from the camera file itself, before the rotated copy
                    // is saved without EXIF data.
                    int orientation = Utils.getExifOrientation(picture.getAbsolutePath());
                    if(orientation!=0) {
                        Matrix m = new Matrix(); 
                        m.postRotate(orientation); 
                        if(bm!=null) {
                            try {
                                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), 
                                        bm.getHeight(), m, true); 
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    final File pic_f = Utils.getDiskCacheDir(this,"temporary");
                    SimpleDateFormat sdf_dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String currentTimeFileName = sdf_dateFormat.format(new Date(System.currentTimeMillis()));
                    // A failed decode leaves bm null, so file_path is null, the case breaks out
                    // below and no slot changes.
                    file_path = bm == null ? null : saveBitmap(this,bm, pic_f, currentTimeFileName + ".jpg");
                    if(TextUtils.isEmpty(file_path) || TextUtils.isEmpty(file_path)) {
                        break;
                    }
                    Bitmap thumbNailBm = compressToNailBitmap(bm);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    if(picSlot == 1) {
                        if (url_map != null && url_map.containsKey(id_card_front)) {
                            url_map.remove(id_card_front);
                        }
                        url_map.put(id_card_front, file_path);
                        identityAuthIv1.setImageBitmap(thumbNailBm);
                        if(identityAuthIv2.getVisibility()==View.GONE) {
                            identityAuthIv2.setVisibility(View.VISIBLE);
                        }
                    } else if(picSlot == 2) {
                        if (url_map != null && url_map.containsKey(id_card_back)) {
                            url_map.remove(id_card_back);
                        }
                        url_map.put(id_card_back, file_path);
                        identityAuthIv2.setImageBitmap(thumbNailBm);
                    } else if(picSlot == 3) {
                        if (url_map != null && url_map.containsKey(work_card)) {
                            url_map.remove(work_card);
                        }
                        url_map.put(work_card, file_path);
                        workAuth.setImageBitmap(thumbNailBm);
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // 压缩图片
    private Bitmap compressBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 用于读取图片信息而无须把图片加载到内存中
        option.inJustDecodeBounds = true;
        int width_tmp = option.outWidth, height_tmp = option.outHeight;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = (int) Math.floor(dm.widthPixels);
        int screenHeight = (int) Math.floor(dm.heightPixels);
        
        if (height_tmp > screenWidth || width_tmp > screenHeight){ 
            if(width_tmp>=height_tmp) {
                option.inSampleSize = Math.round((float)height_tmp/ (float)screenWidth);
            } else {
                option.inSampleSize = Math.round((float)width_tmp/ (float)screenHeight); 
            }
            float totalPixels = width_tmp * height_tmp;  
            float totalReqPixelsCap = screenWidth* screenHeight * 2;  
           
            while (totalPixels / (option.inSampleSize * option.inSampleSize) > totalReqPixelsCap) {  
                option.inSampleSize++;  
            }  
        }
        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,  
                baos.size(), option);
        return bitmap;
    }
    
    /**
     * Encodes the bitmap as a JPEG at quality 100, then decodes it again with a sample size aimed
     * at defaultPicSize. For 1080x1920, the shorter edge gives round(1080/56) = 19; 2073600 / 361
     * ≈ 5744 is under the cap 56*56*2 = 6272, so 19 stays.
     */
    private Bitmap compressToNailBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int width_tmp = bitmap.getWidth(), height_tmp = bitmap.getHeight();
        // Kept only when both edges are at most 56 pixels; larger images overwrite it below.
        option.inSampleSize = 10;
        if (height_tmp > defaultPicSize || width_tmp > defaultPicSize) {
            if (width_tmp > height_tmp) {
                option.inSampleSize = Math.round((float) height_tmp / (float) defaultPicSize);
            } else {
                option.inSampleSize = Math.round((float) width_tmp / (float) defaultPicSize);
            }

            float totalPixels = width_tmp * height_tmp;
            float totalReqPixelsCap = defaultPicSize * defaultPicSize * 2;

            // Raises the factor until the sampled pixel count fits within twice the target area.
            while (totalPixels / (option.inSampleSize * option.inSampleSize) > totalReqPixelsCap) {
                option.inSampleSize++;
            }
        }
        // Must be false before decoding, otherwise decodeByteArray returns no pixels.
        option.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                baos.size(), option);
        return bitmap;
    }
    
    /**
     * Decodes the image at uri in two passes: a bounds-only pass fills outWidth and outHeight,
     * then a sample size is derived from the screen size and a second pass decodes the pixels. A
     * 3000x4000 photo on a 1080x1920 screen gives round(3000/1920) = 2; 12000000 / 4 = 3000000 is
     * within 1080*1920*2 = 4147200, so the result is about 1500x2000.
     */
    private Bitmap compressBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // 用于读取图片信息而无须把图片加载到内存中
            option.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call returns null and only fills in the size
            // fields.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, option);

            int width_tmp = option.outWidth, height_tmp = option.outHeight;
            int screenWidth = 0,screenHeight = 0;

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = (int) Math.floor(dm.widthPixels);
            screenHeight = (int) Math.floor(dm.heightPixels);

            // Stays 1 when the image fits the screen bounds checked below.
            option.inSampleSize = 1;
            if (height_tmp > screenWidth || width_tmp > screenHeight) {
                if (width_tmp >= height_tmp) {
                    option.inSampleSize = Math.round((float) height_tmp / (float) screenWidth);
                } else {
                    option.inSampleSize = Math.round((float) width_tmp
                            / (float) screenHeight);
                }

                float totalPixels = width_tmp * height_tmp;
                float totalReqPixelsCap = screenWidth * screenHeight * 2;

                while (totalPixels / (option.inSampleSize * option.inSampleSize) > totalReqPixelsCap) {
                    option.inSampleSize++;
                }
            }
            
            option.inJustDecodeBounds = false;
            // The stream is reopened because the bounds pass has consumed the first one.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * 将图片保存到指定目录，返回文件路径
     */
    public String saveBitmap(Context context,Bitmap mBitmap,File pic_file,String mFileName) {
        String file_path = null;
        if (!pic_file.exists()) {
            if (!pic_file.mkdirs()) {
                Toast.makeText(context, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
            }
        }
        File pictureFile = new File(pic_file, mFileName);
        if(!pictureFile.exists()) {
            try {
                pictureFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }  
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(pictureFile);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
        try {
            fOut.flush();
            fOut.close();
            file_path = pictureFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file_path;
    }
    
    /**
     * 根据filepath保存文件
     */
    public boolean saveBitmapByFilePath(Bitmap mBitmap,String file_path) {
        boolean isSaveSuccess = false;
        if(!TextUtils.isEmpty(file_path)) {
            File file = new File(file_path);
            File pic_file = file.getParentFile();
            if (!pic_file.exists()) {
                pic_file.mkdirs();
            }
            if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }  
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            try {
                fOut.flush();
                fOut.close();
                isSaveSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return isSaveSuccess;
    }
    
    /**
     * Deletes the file at filePath if it exists; an empty or null path is ignored.
     */
    private void deleteTempFile(String filePath) {
        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.exists()) {
                file.delete();
            }
        }
    }
    
    /**
     * Listener for Apply4VipAsynTask: shows a progress dialog before it runs and reacts to its
     * result afterwards. The result must be a Boolean, since a null result fails on unboxing and
     * another type fails the cast.
     */
    private TaskListener mApply4VipTaskListener = new TaskAdapter() {
        
        @Override
        public void onPreExecute(GenericTask task) {
            showPD("正在提交...");
        }

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            boolean isSuccess = (Boolean) result;
            // On success the screen closes with the same transition as the back button; on failure
            // the form stays open.
            if (isSuccess) {
                showToast("提交成功");
                finish();
                overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
                
            } else {
                showToast("提交失败");
            }
        }
        
        @Override
        public String getName() {
            return "updateProfile";
        }

    };

    /**
     * Passes "temporary", the same cache subdirectory name used when saving pictures, to
     * DeleteCacheTask, with an Itask whose callbacks do nothing.
     */
    @Override
    protected void onDestroy() {
        Itask itask = new Itask() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(Object object) {

            }
        };
        new DeleteCacheTask(this,itask).execute("temporary");
        super.onDestroy();
    }
    
    /**
     * Handles the back key like the back button, and returning true keeps the default back
     * handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
