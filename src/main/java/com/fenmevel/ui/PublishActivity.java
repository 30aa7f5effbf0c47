package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenmevel.R;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.db.DraftsDao;
import com.fenmevel.db.UserDao;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.PoiInfoParcelable;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowAllFollowedAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.AudioRecorder;
import com.fenmevel.util.Constant;
import com.fenmevel.util.LogUtil;
import com.fenmevel.view.MyMediaPlay;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;
import com.fenmevel.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件描述：发布新话题
 */
public class PublishActivity extends BaseActivity {
	protected static final String TAG = "PublishActivity";
	private EditText mTitleEt;
	private Button mRecordBtn, mBackBtn, mPublishBtn, mSaveDrafts;
	private EditText mContentEt;
	private TextView mPlaySecondTv;
	private ImageView mAddpicIv, mAudioIv;
	private RelativeLayout audiolayout, atLayout, cameralayout,
			locationLayout, micLayout;
	private ImageView mRecordIndicator;
	private TextView recordingDurationTv, mTitleNameTv;
	private LinearLayout recordingBoardlayout, playBackLayout,locationContentLinlayout;
	private ImageView locationIv, lineIv;
	private TextView locationTv;
	private ProgressBar locationProBar;
	private LinearLayout picLayout;
	private LinearLayout.LayoutParams pic_params;
	/**
	 * Records into a file under the name "original_audio"; modifyAudioFileName later moves that
	 * file into the drafts audio folder under its final name.
	 */
	private AudioRecorder mr;
	/**
	 * Non-null only while a recording runs; publishRecord checks it to decide whether there is a
	 * recording to stop.
	 */
	private Timer timer;
	private final static int SEND_ERROR = 22;
	private final int CREATE_INFO_OK = 201;
	private final int CREATE_INFO_FAILED =501;
	/**
	 * Static, so its value is shared by every instance of this screen. The handler shows the value
	 * and then increments it, so when recording stops it is one ahead of the last second shown.
	 */
	private static int timeSecondNum = 0;
	private boolean recordingStarted = false;
	/**
	 * Index of the chosen place in allPoiInfo; it is sent to ChooseLocationActivity and updated
	 * from that screen's result.
	 */
	private int pos =0;
	private File diskCacheDir;
	/**
	 * Path of the current recording or restored draft audio; null means the post has no audio.
	 * Publish, back, save and playback all check it.
	 */
	private String audioFilePath = null;
	/**
	 * audioName is the audio file name without its extension, in the form "<seconds>$<audioId>"
	 * after a kept recording. The other two names are set during publish so the file can be
	 * renamed back if publishing fails.
	 */
	private String audioName, preUploadAudioName, uploadAudioName;
	/**
	 * The tick handler shows 0 to 60 seconds; when the count reaches 61, it stops the recording on
	 * its own and names the file for 60 seconds.
	 */
	private final static int TIME_LIMIT = 61;
	/**
	 * Seconds of the last kept recording, or the length restored from a draft; it is stored with a
	 * saved draft.
	 */
	private int audio_length = 0;
	/**
	 * Set as strings from the latest location fix and sent as "lat" and "lng" inside the published
	 * location JSON.
	 */
	private String mLng, mLat;// 经纬度
	/**
	 * Name of the chosen place; null means no location is attached, and a result code of 10 resets
	 * it to null.
	 */
	private String current_location = null;
	private AlertDialog mAlertDialog;
	private InfoVo info;
	private String audioId;
	private String draftsId;
	/**
	 * file_path holds the most recently saved picture; retransmission_filePath is the existing
	 * picture file that a replacement picture overwrites in place.
	 */
	private String file_path, retransmission_filePath;
	/**
	 * Request codes that onActivityResult switches on; each camera or gallery action has a
	 * separate code for adding a picture and for replacing one.
	 */
	private final int REQUEST_PHOTO = 0,REQUEST_FOLLOWED = 16,REQUEST_CHOOSE_LOCATION = 17;
	private final int REQUEST_CAMERA = 99;
	private final int REQUEST_CAMERA_RETRANSMISSION = 2;
	private final int REQUEST_PHOTO_RETRANSMISSION = 3;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable mAnimation;
	private SharedPreferences userSp;
	/**
	 * Local picture paths in display order; the thumbnail tagged n shows originalPath.get(n - 1),
	 * so deleting or adding a picture must keep the tags in step.
	 */
	private List<String> originalPath;
	/**
	 * Width and height in pixels of every thumbnail, used both for pic_params and as the target
	 * size in compressToNailBitmap.
	 */
	private final static int defaultPicSize = 100;
	private RelativeLayout publishRellayout;
	/**
	 * Collects the uploaded picture URLs joined by "$"; it is created once in processLogic.
	 */
	private StringBuilder sBuilder;
	/**
	 * True when the next tap on the playback area should start playing, false while the clip
	 * plays; the completion listener sets it back to true.
	 */
	private boolean isAudioPlaying = true;
	private String date;
	private SelectPicPopupWindow menuWindow;
	private String user_id;
	private ShowAllFollowedAsynTask mShowAllFollowedAsynTask;
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Places from the last reverse-geocode result, converted to a Parcelable type so they can be
	 * passed to ChooseLocationActivity.
	 */
	private ArrayList<PoiInfoParcelable> allPoiInfo = null;

	/**
	 * Passed to WordsLimitFilter as the limit on the title field.
	 */
	private final static int TEXTLIMITCOUNT = 40;
	/**
	 * View tag of the thumbnail being replaced, read from the long-pressed view when the user
	 * chooses to replace it.
	 */
	private int retransmission_tag = 100;// 重传操作的tag
	/**
	 * Set when the record button is pressed and released; publishRecord uses the difference to
	 * discard presses that are too short.
	 */
	private long audioBtn_StartTime, audioBtn_EndTime;

	/**
	 * Runs on the main thread, so both the publish worker and the Timer send messages here instead
	 * of changing views themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Publish succeeded: close the progress dialog, remove the draft this post came from,
			// delete the cached files and close the screen.
			case CREATE_INFO_OK:
				dismissPD();
				showToast(getString(R.string.send_article_ok));
                //发布成功之后删除草稿箱对应的话题
				if (! TextUtils.isEmpty(draftsId)) {
					DraftsDao.getInstance(PublishActivity.this);
					DraftsDao.deteteInfo(draftsId);
				}
			
				//删除缓存的所有图片以及audio文件
				for (int i = 0; i < originalPath.size(); i++) {
					String originalFilePath = originalPath.get(i);
					deleteTempFile(originalFilePath);
				}
				
				if (audioFilePath != null) {
					deleteTempFile(audioFilePath);
				}
                finish();
				overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
				break;
				
            case CREATE_INFO_FAILED:
            	
            //preUploadAudioName有值说明发布失败，将录音文件恢复为原来的文件名
            if (! TextUtils.isEmpty(preUploadAudioName)) {
				modifyAudioFileName(uploadAudioName,preUploadAudioName);
			}
            
            // Stores the unsent post as a draft. Because the audio file was renamed back first,
            // the draft refers to the "<seconds>$<id>" file that still exists on disk.
            saveDrafts();// 保存一份到草稿箱
			dismissPD();
			Constant.IS_OK = true;
			finish();
			showToast(getString(R.string.send_article_error));
			break;
			case SEND_ERROR:
				break;
			/** 录音计时器 */
			case 5:
				if (timeSecondNum < TIME_LIMIT) {
					if (timeSecondNum < 10) {
						recordingDurationTv.setText("0" + timeSecondNum + "\"");
					} else {
						recordingDurationTv.setText(timeSecondNum + "\"");
					}
					timeSecondNum++;
				} else {
					try {
						mr.stop();
						recordingBoardlayout.setVisibility(View.GONE);
						if (playBackLayout.getVisibility() == View.GONE) {
							playBackLayout.setVisibility(View.VISIBLE);
						}
						modifyAudioFileName("original_audio", TIME_LIMIT - 1
								+ "$" + audioId);
						timer.cancel();
						timer = null;
						// The count was incremented after the last display, so subtracting one
						// gives the seconds last shown, e.g. 61 gives 60.
						if (timeSecondNum != 0) {
							timeSecondNum--;
						}
						if (timeSecondNum < 10) {
							mPlaySecondTv.setText("0" + timeSecondNum + "\"");
						} else {
							mPlaySecondTv.setText(timeSecondNum + "\"");
						}
						// Reset so the next recording starts counting from zero.
						timeSecondNum = 0;

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * Shared click handler for the buttons and layouts registered in setListener, dispatched by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_location: // 定位请求开始
			startRequestLocation();

			break;

		case R.id.btn_back:
			String titleBack = mTitleEt.getText().toString();
			String contentBack = mContentEt.getText().toString();
            // 如果都为空就直接退出
			if (TextUtils.isEmpty(titleBack)
					&& TextUtils.isEmpty(contentBack)
					&& originalPath.size() == 0
					&& TextUtils.isEmpty(audioFilePath)
					&& TextUtils.isEmpty(current_location)) {
				finish();
				overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
			} else {
				// Hides the soft keyboard first so it does not cover the bottom popup.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mBackBtn.getWindowToken(),0);
				
				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(PublishActivity.this, itemsOnClick);
				//显示窗口
				menuWindow.showAtLocation(mBackBtn, Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
			break;
		
		case R.id.btn_publish:
			String title = mTitleEt.getText().toString();
			String content = mContentEt.getText().toString();
			Utils.setStatisticsClick("info", "newInfoClick", user_id);

			// 非空判断
			if (! TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && originalPath.size()>0) {
				
				if (Utils.hasNetwork(PublishActivity.this)) {

					showPD("正在发布...");
					// Uploads and the post request block on the network, so they run on a pool
					// thread, and the outcome comes back as a handler message.
					ThreadPoolManager.getInstance().addTask(new Runnable() {

						@Override
						public void run() {
							
							// 图片上传
							for (int i = 0; i < originalPath.size(); i++) {
								String originalFilePath = originalPath.get(i);
								String newPicUrl = NetUtil
										.uploadFile(originalFilePath);
								if (i>0) {
									sBuilder.append("$"+newPicUrl);
								}else{
									sBuilder.append(newPicUrl);
								}
								
							}
							
							String audio_url = null;
							// 录音上传
							if (audioFilePath != null) {
								
								// Keep the "<seconds>$<id>" name so the failure path can rename
								// the file back. For example, "12$ab12..." is split to the token
								// "12", the file becomes "12.amr", and preUploadAudioName still
								// holds "12$ab12...".
								preUploadAudioName = audioName;
								// 临时名称和永久名称分割
								if (! TextUtils.isEmpty(audioName)) {
									StringTokenizer token = new StringTokenizer(
											audioName, "$");
									// uploadAudioName is the part before the first "$", which is
									// the recorded length in seconds. A draft whose name has no "$"
									// keeps its whole name.
									uploadAudioName = token.nextToken();
									modifyAudioFileName(audioName, uploadAudioName);
								}
								
								// audioFilePath was just updated by modifyAudioFileName, so the
								// renamed file is the one that gets uploaded.
								audio_url = NetUtil.uploadAudio(audioFilePath);		
							}
							
							// Location is sent as a JSON string with the place name and
							// coordinates; these values are null when no fix or place was taken.
							JSONObject locationObject = new JSONObject();
							try {
								locationObject.put("title", current_location);
								locationObject.put("lat", mLat);
								locationObject.put("lng", mLng);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							RequestVo reqVo = new RequestVo();
							reqVo.requestDataMap = new HashMap<String, String>();// 采用散开的参数

							reqVo.requestDataMap.put("title", title);
							reqVo.requestDataMap.put("content", content);
							reqVo.requestDataMap.put("img_url", sBuilder.toString());
							reqVo.requestDataMap.put("audio_url", audio_url);
							reqVo.requestDataMap.put("location", locationObject.toString());
							reqVo.requestUrl = NetConfig.UPDATE_STATUSES_URL;

							String jsonData = NetUtil.post(reqVo);
							
							
							// The reply counts as success only when it is JSON whose "result"
							// field is "200"; an empty reply, other code or unparsable JSON takes
							// the failure path.
							if (! TextUtils.isEmpty(jsonData)) {
								try {
									JSONObject object = new JSONObject(jsonData);	
									String code = object.getString("result");
									if ("200".equals(code)) {
										mHandler.sendEmptyMessage(CREATE_INFO_OK);
									} else {
										mHandler.sendEmptyMessage(CREATE_INFO_FAILED);
									}

								} catch (JSONException e) {
									mHandler.sendEmptyMessage(CREATE_INFO_FAILED);
								}
							} else {
								mHandler.sendEmptyMessage(CREATE_INFO_FAILED);
							}

						}
					});

				} else {
					/** 没网提示请检查网络*/
					showToast(getString(R.string.net_unavailable));
				}

			} else if (TextUtils.isEmpty(title)) {
				showToast("请输入标题");

			} else if (TextUtils.isEmpty(content)) {
				showToast(getString(R.string.please_input_content));

			} else if(originalPath.size()<1){
				showToast("至少上传一张图片");
			}
			break;

		case R.id.save_drafts: // 保存草稿箱按钮
			String titlesave = mTitleEt.getText().toString();
			String contentsave = mContentEt.getText().toString();

			// A draft is saved only if at least one of the five parts has a value.
			if (TextUtils.isEmpty(titlesave) && TextUtils.isEmpty(contentsave) && originalPath.size()==0 && TextUtils.isEmpty(audioFilePath) && TextUtils.isEmpty(current_location)) {
				showToast(getString(R.string.please_input_content));
			} else {
				saveDrafts();
				showToast(getString(R.string.already_save_drafts));
			}

			break;
		case R.id.iv_add_pic:
			// Allows at most ten pictures; at ten the add button is hidden and a message is shown
			// instead of the picker.
			if (originalPath != null && originalPath.size() < 10) {
				choosePicAction();
			} else {
				mAddpicIv.setVisibility(View.GONE);
				showToast("请上传少于十张的图片");
			}
			break;

		case R.id.layout_location_content:
			// Opens the place chooser with the current place list and selected index; the choice
			// comes back under REQUEST_CHOOSE_LOCATION.
			Intent mIntent = new Intent(PublishActivity.this, ChooseLocationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("location", allPoiInfo);
			bundle.putInt("pos", pos);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, REQUEST_CHOOSE_LOCATION);
			break;
			
		case R.id.play_linlayout:
			
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//得到音乐播放音量
			
			// Toggle: if idle, play the clip at audioFilePath with the play animation; if playing,
			// stop it and restore the icon.
			if (isAudioPlaying) {
				try {
					audioAnimStart();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,	currentMediaVolume, 0);
					// The player is a shared instance from MyMediaPlay, so it is reset to the idle
					// state before a new data source can be set.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(audioFilePath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					// When the clip ends, the player is reset and the screen returns to idle, so
					// the next tap plays again.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							audioAnimStop();
							isAudioPlaying = true;
						}
					});
					isAudioPlaying = false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mediaPlayer.stop();
				audioAnimStop();
				isAudioPlaying = true;
			}
			break;
		case R.id.layout_camera:
			if (originalPath != null && originalPath.size() < 10) {
				choosePicAction();
			} else {
				mAddpicIv.setVisibility(View.GONE);
				showToast("请上传少于十张的图片");
			}
			
			break;
		// Opens the recording panel only if it is not already shown.
		case R.id.layout_audio:
			
			if (micLayout.getVisibility() != View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mContentEt.getWindowToken(),0);
				// Waits 100 ms on a separate thread so the keyboard can close first, then shows
				// the panel on the main thread through the handler.
				new Thread(new Runnable() {									
					@Override
					public void run() {
						// 收起软键盘后稍等片刻再显示录音面板
						try {
							Thread.sleep(100);
							mHandler.post(new Runnable() {																						
								@Override
								public void run() {
									micLayout.setVisibility(View.VISIBLE);
									lineIv.setVisibility(View.VISIBLE);																							
								}
							});								
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();					
			} 
			break;
		case R.id.layout_at:
			// Picks a followed user; the result inserts "@name " into the content under
			// REQUEST_FOLLOWED.
			Intent mIntent1 = new Intent(PublishActivity.this, PushInfoToActivity.class);		
			startActivityForResult(mIntent1, REQUEST_FOLLOWED);
			break;
		}
	}
	
	//监听popwindow里的点击
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_save_drafts://确定保存话题到草稿箱
				saveDrafts();
				finish();
				overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
				break;
			case R.id.dialog_no_save://取消按钮销毁此页面
				finish();
				overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
				break;
			case R.id.btn_cancel:
				menuWindow.dismiss();	
				break;
			default:
				break;
			}												
		}
	};

	/**
	 * The check stops a second chooser from opening while one is showing. Both choices return
	 * through onActivityResult with the request codes for adding a new picture.
	 */
	private void choosePicAction() {

		if (mAlertDialog == null || !mAlertDialog.isShowing())
			mAlertDialog = new AlertDialog.Builder(PublishActivity.this)
					.setTitle(getString(R.string.choose_action))
					.setItems(
							new String[] {
									getString(R.string.headpic_from_photo),
									getString(R.string.headpic_from_album) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									switch (which) {
									case 0: // take photo ;
										// The camera writes the full-size photo to
										// Constant.TEMP_PREVIEW_PIC, so the REQUEST_CAMERA result
										// reads that file and does not use the returned intent.
										Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC)));
										
										startActivityForResult(getImageByCamera,REQUEST_CAMERA);
										break;
									case 1: // gallery;
								        // Asks the media scanner to index the temporary preview
								        // file before the gallery picker opens.
								        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC))));
								        
										Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										getImage.setType("image/jpeg");
										startActivityForResult(getImage,REQUEST_PHOTO);
									
										break;
									}
								}
							}).show();
	}
	
	/**
	 * Same chooser as choosePicAction, but with the replacement request codes, so the picked
	 * picture overwrites retransmission_filePath and no picture is added.
	 */
	private void retransmissionAction() {
		if (mAlertDialog == null || !mAlertDialog.isShowing())
			mAlertDialog = new AlertDialog.Builder(PublishActivity.this)
					.setTitle(getString(R.string.choose_action))
					.setItems(
							new String[] {
									getString(R.string.headpic_from_photo),
									getString(R.string.headpic_from_album) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									switch (which) {
									case 0: // camera
										Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC)));
										
										startActivityForResult(getImageByCamera,REQUEST_CAMERA_RETRANSMISSION);
										break;
									case 1: // gallery;
								        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC))));
								        
										Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										getImage.setType("image/jpeg");
										startActivityForResult(getImage,REQUEST_PHOTO_RETRANSMISSION);
									
										break;
									}
								}
							}).show();
	}

	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_publish);
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mPublishBtn = (Button) findViewById(R.id.btn_publish);
		mRecordBtn = (Button) findViewById(R.id.btn_record);

		mSaveDrafts = (Button) findViewById(R.id.save_drafts);
		mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);
		playBackLayout = (LinearLayout) findViewById(R.id.play_linlayout);
		mPlaySecondTv = (TextView) findViewById(R.id.tv_play_second);
		mTitleEt = (EditText) findViewById(R.id.tv_title);
		mContentEt = (EditText) findViewById(R.id.tv_content);
		mAddpicIv = (ImageView) findViewById(R.id.iv_add_pic);
		cameralayout = (RelativeLayout) findViewById(R.id.layout_camera);
		audiolayout = (RelativeLayout) findViewById(R.id.layout_audio);
		micLayout = (RelativeLayout) findViewById(R.id.layout_mic);
		atLayout = (RelativeLayout) findViewById(R.id.layout_at);
		locationLayout = (RelativeLayout) findViewById(R.id.layout_location);
		mAudioIv = (ImageView) findViewById(R.id.iv_audio_play);
		lineIv = (ImageView) findViewById(R.id.iv_line);
		mRecordIndicator = (ImageView) findViewById(R.id.iv_record_indicator);
		picLayout = (LinearLayout) findViewById(R.id.pic_linlayout);
		recordingDurationTv = (TextView) findViewById(R.id.tv_recording_duration);
		recordingBoardlayout = (LinearLayout) findViewById(R.id.layout_recording_board);
		locationIv = (ImageView) findViewById(R.id.iv_location);
		locationTv = (TextView) findViewById(R.id.tv_location);
		locationProBar = (ProgressBar) findViewById(R.id.progressBar_location);
		locationContentLinlayout = (LinearLayout) findViewById(R.id.layout_location_content);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
		mPublishBtn.setOnClickListener(this);
		mAddpicIv.setOnClickListener(this);
		mAudioIv.setOnClickListener(this);
		cameralayout.setOnClickListener(this);
		audiolayout.setOnClickListener(this);
		atLayout.setOnClickListener(this);
		mSaveDrafts.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		playBackLayout.setOnClickListener(this);
		locationContentLinlayout.setOnClickListener(this);
		// Touching either text field hides the recording panel; returning false lets the field
		// still take focus and place the cursor.
		mContentEt.setOnTouchListener(new View.OnTouchListener() {												
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)											
				if (micLayout.getVisibility()==View.VISIBLE) {
					micLayout.setVisibility(View.GONE);
					lineIv.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		mTitleEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)											
				if (micLayout.getVisibility()==View.VISIBLE) {
					micLayout.setVisibility(View.GONE);
					lineIv.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	/** 发布录音之后的所有操作 **/
	private void publishRecord() {
		((AnimationDrawable) mRecordIndicator.getBackground()).stop();
		mRecordIndicator.setBackgroundDrawable(null);
		mRecordIndicator.setBackgroundResource(R.anim.anim_audio_indicator);
		try {
			audioBtn_EndTime = System.currentTimeMillis();
			Long time_interval = audioBtn_EndTime - audioBtn_StartTime;

			// 录音结束
           if (timer != null) {
				
				mr.stop();			
				recordingBoardlayout.setVisibility(View.GONE);
				timer.cancel();
				timer = null;
				if (timeSecondNum != 0) {
					timeSecondNum--;
				}
				if (timeSecondNum < 10) {
					mPlaySecondTv.setText("0" + timeSecondNum + "\"");
				} else {
					mPlaySecondTv.setText(timeSecondNum + "\"");
				}

				// 判断录音时间长短
				if (time_interval > 1200) {
					if (playBackLayout.getVisibility() == View.GONE) {
						playBackLayout.setVisibility(View.VISIBLE);
					}
					// audioId is created once per screen, so every kept recording gets the same
					// id; the previous file is deleted when a new press starts.
					modifyAudioFileName("original_audio",timeSecondNum + "$" + audioId);
					
				} else {
					playBackLayout.setVisibility(View.GONE);
					deleteTempFile(audioFilePath);
					deleteTempFile(String.valueOf(mr.getPath1("original_audio", this)));
					audioFilePath = null;
				}
				// 为恢复计时器默认值做的准备
				audio_length = timeSecondNum;
				timeSecondNum = 0;
				recordingDurationTv.setText("0" + timeSecondNum + "\"");
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processLogic() {
		
		LogUtil.i(TAG, "onCreate-->");
		draftsId = getIntent().getStringExtra("draftsid");
		// One random id per screen, used in the names of kept recordings.
		audioId = UUID.randomUUID().toString();
		
		WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener() {
			@Override
			public void currentWordsNum(int caculateLength) {
			}
		};
		
		// The listener ignores the count; the filter enforces the title limit on its own.
		mTitleEt.setFilters(new InputFilter[] { new WordsLimitFilter(TEXTLIMITCOUNT, wordsNumListener) });
		
		// Thumbnails are defaultPicSize square, share the row width evenly by weight and have 1 px
		// side margins.
		pic_params = new LinearLayout.LayoutParams(defaultPicSize, defaultPicSize);
		pic_params.weight = 1;
		pic_params.setMargins(1, 0, 1, 0);
		originalPath = new ArrayList<String>();
		sBuilder = new StringBuilder();
		mr = new AudioRecorder("original_audio", PublishActivity.this, 1);
		mediaPlayer = MyMediaPlay.getInstance();
		// Press starts recording and release ends it; returning false still lets the button run
		// its own touch handling.
		mRecordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// recordingStarted marks an active recording, so onPause can end it if the app is
					// left while the button is still held.
					recordingStarted = true;

					((AnimationDrawable) mRecordIndicator.getBackground()).start();

					audioBtn_StartTime = System.currentTimeMillis();
					try {
						// Only one recording is kept, so any earlier file is deleted before a new
						// one starts.
						if (audioFilePath != null) {
							deleteTempFile(audioFilePath);
						}
						mr.start();
						recordingBoardlayout.setVisibility(View.VISIBLE);
						if (timer == null) {
							// Daemon timer that ticks at once and then every 1000 ms, so the first
							// tick shows 00" right when recording starts.
							timer = new Timer(true);
							timer.schedule(new TimerTask() {
								public void run() {
									mHandler.sendEmptyMessage(5);
								}
							}, 0, 1000);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				case MotionEvent.ACTION_UP:
					publishRecord();
					
					break;
				}
				return false;
			}
		});
		
		// Rebuilds a draft from the extras draftsid, title, content2, location, audio_url,
		// audio_length and img_url.
		if (getIntent().getStringExtra("draftsid") != null) {
			mTitleEt.setText(getIntent().getStringExtra("title"));
			mContentEt.setText(getIntent().getStringExtra("content2"));
			if (getIntent().getStringExtra("location") != null) {
				locationContentLinlayout.setVisibility(View.VISIBLE);
				locationTv.setText(getIntent().getStringExtra("location"));
				
			}
			if (getIntent().getStringExtra("audio_url") != null) {
				audioFilePath = getIntent().getStringExtra("audio_url");		
				File file = new File(audioFilePath);
				// The stored name without ".amr" (for example "7$<uuid>") becomes audioName, so
				// publish can split it and rename the file.
				audioName = file.getName().substring(0,file.getName().lastIndexOf("."));	
				playBackLayout.setVisibility(View.VISIBLE);
				audio_length = getIntent().getIntExtra("audio_length", 0);
				if (audio_length < 10) {
					mPlaySecondTv.setText("0" + audio_length + "\"");
				} else {
					mPlaySecondTv.setText(audio_length + "\"");
				}
				
			}
			
			// img_url holds local paths joined by "$", as written by saveDrafts; StringTokenizer
			// skips empty tokens, so "" gives no pictures.
			String imgUrls = getIntent().getStringExtra("img_url");
			String delimiter = "$";
			StringTokenizer token = new StringTokenizer(imgUrls, delimiter);
			while (token.hasMoreTokens()) {
				String pathToken = token.nextToken();
				originalPath.add(pathToken);														
			}
            
			// 重新绘制图片
			if (originalPath.size()>0) {
				mAddpicIv.setVisibility(View.VISIBLE);
			}else{
				mAddpicIv.setVisibility(View.VISIBLE);
			}
			
			// Each restored path gets a thumbnail tagged with its 1-based position, the same
			// tagging used for newly added pictures.
			for (String filePath : originalPath) {
				Uri uri = Uri.fromFile(new File(filePath));
				Bitmap bm = null;
				bm = compressBitmap(uri);
				int tag = originalPath.indexOf(filePath) + 1;
				ImageView imageView = new ImageView(PublishActivity.this);
				imageView.setTag(tag);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				picLayout.addView(imageView, pic_params);
				Bitmap thumbnailBm = compressToNailBitmap(bm);
				if (! bm.isRecycled()) {
					bm.recycle();
				}
				imageView.setImageBitmap(thumbnailBm);
				// Long press offers delete, replace or cancel; the position is read from the tag
				// when the menu item is chosen, because earlier deletions may have shifted it.
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(final View v) {
						new AlertDialog.Builder(PublishActivity.this)
								.setTitle(getString(R.string.choose_action))
								.setItems(
										new String[] { getString(R.string.delete), getString(R.string.retransmission),
												getString(R.string.cancel)},
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {

												int position = (Integer) v.getTag();
												switch (which) {
												case 0: // 删除
													ImageView imageView = (ImageView) picLayout.findViewWithTag(position);

													picLayout.removeView(imageView);
													// Removing an entry shifts later paths down by one,
													// so the later thumbnails' tags are shifted down
													// by one to match.
													originalPath.remove(position - 1);
													shiftPicTags(position);
													// The add button is shown only while there are 1 to
													// 9 pictures; at zero or ten it is hidden, and the
													// camera layout remains another way to add pictures.
													if (originalPath != null&& originalPath.size() > 0&& originalPath.size() < 10) {
														
														if (mAddpicIv.getVisibility() == View.GONE) {
															mAddpicIv.setVisibility(View.VISIBLE);
														}

													} else {
														if (mAddpicIv.getVisibility() == View.VISIBLE) {
															mAddpicIv.setVisibility(View.GONE);
														}
													}

													break;
												case 1: // 重传
													// Remembers which thumbnail and file to replace,
													// then opens the replacement chooser.
													retransmission_tag = position;
													retransmission_filePath = originalPath.get(position - 1);
													retransmissionAction();
													break;
												case 2:
													break;
												}
											}
										}).show();

								return false;
							}
						});
			}
		}
		
		// 初始化临时目录
		Utils.initTempDir();
		
		// 初始化草稿箱保存图片缓存目录
		diskCacheDir = Utils.getDraftsCacheDir(this, "imageDrafts");
		
        // The listener is registered here and again in startRequestLocation, because
        // stopRequestLocation unregisters it after each fix.
        mLocationClient = new LocationClient(this);
        //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.disableCache(true);//禁止启用缓存定位，默认false
		option.setPoiNumber(20);    //最多返回POI个数
		option.setPoiDistance(1000); //poi查询距离
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);

		// The user id is used for click statistics, as the draft author and to load followed
		// users.
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
		user_id = userSp.getString("user_id", null);
		getContacts(user_id);
	}
	
	/**
	 * Stores the followed users returned by the task into UserDao when the list is not empty; a
	 * null or empty result is ignored.
	 */
	private TaskListener mShowAllFollowedAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			
			if (result!=null) {				
				List<UserVo> mUserList = (List<UserVo>) result;
				if (mUserList!=null && mUserList.size()>0) {
					UserDao.getInstance(PublishActivity.this);
					UserDao.insertInfoList(mUserList);
				}
			}
		}

		@Override
		public String getName() {
			return "Contacts";
		}
	};
	

	/***从相册获取图片路径后的所有操作**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of -1 is RESULT_OK; any other code skips the switch below.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == -1) {
			Uri uri;
			Bitmap bm ;
			Bitmap thumbnailBm;
			switch (requestCode) {
			// Gallery pick: decode a screen-sized bitmap, rotate it by its EXIF angle, save it as
			// "yyyyMMddHHmmss.jpg" in the drafts cache and add a thumbnail.
			case REQUEST_PHOTO:
				uri = data.getData();
				bm = null;
				bm = compressBitmap(uri);
				int angle = Utils.getExifOrientation(Utils.getPathFromURI(uri, this));
				// createBitmap with a rotation matrix returns a rotated copy; if memory runs out,
				// the unrotated bitmap is kept.
				if (angle != 0 && bm != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(angle);
					try {
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

				date = format.format(new Date(System.currentTimeMillis()));
				
				if (bm != null) {
					file_path = saveBitmap(this,bm, diskCacheDir, date + ".jpg");

					if (! TextUtils.isEmpty(file_path)) {
						// The new thumbnail's tag is the new list size, so it matches its 1-based
						// position.
						originalPath.add(file_path);
						int size = originalPath.size();
						ImageView imageView = new ImageView(PublishActivity.this);
						imageView.setTag(size);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						picLayout.addView(imageView, pic_params);
						// The thumbnail is made from the full bitmap, which is then recycled
						// because only the saved file and the thumbnail are needed.
						thumbnailBm = compressToNailBitmap(bm);
						if (! bm.isRecycled()) {
							bm.recycle();
						}
						imageView.setImageBitmap(thumbnailBm);
						imageView.setOnLongClickListener(new View.OnLongClickListener() {
							public boolean onLongClick(final View v) {
								new AlertDialog.Builder(PublishActivity.this)
										.setTitle(getString(R.string.choose_action))
										.setItems(
												new String[] {
														getString(R.string.delete),
														getString(R.string.retransmission),
														getString(R.string.cancel)},
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {

														int position = (Integer) v.getTag();
														switch (which) {
														case 0: // 删除
															ImageView imageView = (ImageView) picLayout.findViewWithTag(position);

															picLayout.removeView(imageView);
															originalPath.remove(position - 1);
															shiftPicTags(position);
															if (originalPath != null&& originalPath.size() > 0&& originalPath.size() < 10) {
																
																if (mAddpicIv.getVisibility() == View.GONE) {
																	mAddpicIv.setVisibility(View.VISIBLE);
																}

															} else {
																if (mAddpicIv.getVisibility() == View.VISIBLE) {
																	mAddpicIv.setVisibility(View.GONE);
																}
															}

															break;
														case 1: // 重传
															retransmission_tag = position;
															retransmission_filePath = originalPath.get(position - 1);
															retransmissionAction();
															break;
														case 2:
															break;
														}
													}
												}).show();

										return false;
									}
								});
					}
				} else {
					// Shown when the picked image could not be decoded.
					Toast.makeText(PublishActivity.this,getString(R.string.no_pic), 0).show();
				}

				break;

			// Camera result: the photo is read from the temporary file that was given to the
			// camera.
			case REQUEST_CAMERA:
				File picture_path = new File(Constant.TEMP_PREVIEW_PIC);
				bm = compressBitmap(Uri.fromFile(picture_path));
				// Decode failed, so no picture is added.
				if (bm == null)
					break;
				int angle1 = Utils.getExifOrientation(picture_path.getAbsolutePath());
				if (angle1 != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(angle1);
					try {
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}			
				SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");

				String date1 = format1.format(new Date(System.currentTimeMillis()));

				file_path = saveBitmap(this,bm, diskCacheDir, date1 + ".jpg");
							
				if (!TextUtils.isEmpty(file_path)) {
					originalPath.add(file_path);
					int size = originalPath.size();
					ImageView imageView = new ImageView(PublishActivity.this);
					imageView.setTag(size);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picLayout.addView(imageView, pic_params);
					thumbnailBm = compressToNailBitmap(bm);
					if (! bm.isRecycled()) {
						bm.recycle();
					}
					imageView.setImageBitmap(thumbnailBm);
					imageView.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(final View v) {
							new AlertDialog.Builder(PublishActivity.this).setTitle(getString(R.string.choose_action)).setItems(new String[] {getString(R.string.delete),
									getString(R.string.retransmission),
									getString(R.string.cancel)},
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											int position = (Integer) v.getTag();
											switch (which) {
											case 0: // 删除
												ImageView imageView = (ImageView) picLayout.findViewWithTag(position);
												picLayout.removeView(imageView);
												originalPath.remove(position - 1);
												shiftPicTags(position);
												if (originalPath != null&& originalPath.size() > 0&& originalPath.size() < 10) {
													if (mAddpicIv.getVisibility() == View.GONE) {
														mAddpicIv.setVisibility(View.VISIBLE);
													}
												} else {
													if (mAddpicIv.getVisibility() == View.VISIBLE) {
														mAddpicIv.setVisibility(View.GONE);
													}
												}
												break;
											case 1: // 重传
												retransmission_tag = position;
												retransmission_filePath = originalPath.get(position - 1);
												retransmissionAction();
												break;
											case 2:
												break;
											}
										}
									}).show();
							return false;
						}
					});
				}
				break;

			// Replacing a picture: the new image overwrites the existing file at
			// retransmission_filePath, so originalPath does not change and only the thumbnail with
			// retransmission_tag is redrawn.
			case REQUEST_CAMERA_RETRANSMISSION:
				File picture_pathCamera = new File(Constant.TEMP_PREVIEW_PIC);
				bm = compressBitmap(Uri.fromFile(picture_pathCamera));
				int angle3 = Utils.getExifOrientation(picture_pathCamera
						.getAbsolutePath());
				if (angle3 != 0 && bm != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(angle3);
					try {
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}

				// Counts as saved only if the image decoded and the write to the old path
				// finished.
				boolean cameraPicSaved = bm != null && saveBitmapByFilePath(bm, retransmission_filePath);
				if (cameraPicSaved) {
					if (! TextUtils.isEmpty(file_path)) {
						ImageView imageView = (ImageView) picLayout.findViewWithTag(retransmission_tag);
						thumbnailBm = compressToNailBitmap(bm);
						if (!bm.isRecycled()) {
							bm.recycle();
						}

						imageView.setImageBitmap(thumbnailBm);
						retransmission_tag = defaultPicSize;
						retransmission_filePath = null;
					}

				} else {
					showToast("重传图片出错啦");
				}
				break;
			case REQUEST_PHOTO_RETRANSMISSION:
				uri = data.getData();
				LogUtil.i("sdf", "uri--------------->" + uri);

				bm = compressBitmap(uri);

				int angle2 = Utils.getExifOrientation(Utils.getPathFromURI(uri,this));
				if (angle2 != 0 && bm != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(angle2);
					try {
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
							
				// Same replacement steps as the camera case, but for a gallery pick.
				boolean photoPicSaved = bm != null && saveBitmapByFilePath(bm,retransmission_filePath);

				if (photoPicSaved) {
					if (! TextUtils.isEmpty(file_path)) {
						ImageView imageView = (ImageView) picLayout.findViewWithTag(retransmission_tag);
						thumbnailBm = compressToNailBitmap(bm);
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
						}

						imageView.setImageBitmap(thumbnailBm);
						retransmission_tag = defaultPicSize;
						retransmission_filePath = null;
					}

				} else {
					showToast("重传图片出错啦");
				}
				break;
			// Inserts "@username " at the cursor; for example, with the cursor at 5 in "hello
			// world", the text becomes "hello@name  world".
			case REQUEST_FOLLOWED:
				UserVo mUser = (UserVo) data.getSerializableExtra("user");
				String username = mUser.getUsername();
				mUser.getUser_id();
				
				if (username == null || mContentEt.getText() == null) {
					return;
				}

				int selectionStart = mContentEt.getSelectionStart();
				mContentEt.getText().insert(selectionStart, "@"+username+" ");
				break;
				
			case REQUEST_CHOOSE_LOCATION:
				// Keeps the chosen index in pos so the chooser opens on the same place next time.
				String location = data.getStringExtra("location");
				pos = data.getIntExtra("pos", 0);
				if (location!=null) {
					current_location = location;
					locationTv.setText(location);
				}
				break;

			default:
				break;
			}
		}

		else if (resultCode ==10) {
			current_location = null;
			locationContentLinlayout.setVisibility(View.GONE);
		}
		// After any result, the add button is shown again whenever at least one picture exists.
		if (originalPath != null && originalPath.size() > 0) {
			if (mAddpicIv.getVisibility() == View.GONE) {
				mAddpicIv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 10 and decodes it again with a sample size aiming at
	 * about 20000 pixels. For example, 1080x1920 starts at round(1080/100)=11, and 2073600/121 is
	 * about 17137, which is at most 20000, so 11 is kept. Images no larger than 100 px on both
	 * sides use 10.
	 */
	private Bitmap compressToNailBitmap(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		options.inSampleSize = 10;
		float totalPixels;
		if (width > defaultPicSize || height > defaultPicSize) {
			if (height > width)
				options.inSampleSize = Math.round((float) width / defaultPicSize);
			else
				options.inSampleSize = Math.round((float) height / defaultPicSize);
			totalPixels = (float) width * (float) height;
			while (totalPixels / (options.inSampleSize * options.inSampleSize) > 20000) {
				options.inSampleSize++;
			}
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.size(), options);
		return bitmap;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a sample
	 * size based on the screen, in RGB_565. It returns null on any exception or when memory runs
	 * out.
	 */
	private Bitmap compressBitmap(Uri uri) {

		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			int width;
			int height;
			float totalPixels;
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
			// The variable named height takes outWidth and width takes outHeight; the scaling
			// below uses these names as assigned.
			height = options.outWidth;
			width = options.outHeight;
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			int reqWidth = (int) Math.floor(displayMetrics.widthPixels);
			int reqHeight = (int) Math.floor(displayMetrics.heightPixels);

			options.inSampleSize = 1;

			// Example on a 1080x1920 screen with outWidth 3000 and outHeight 4000: height=3000 and
			// width=4000, so round(3000/1920)=2. Then 12000000/4 = 3000000, which does not exceed
			// the cap of 4147200, so the sample size stays 2.
			if (height > reqHeight || width > reqWidth) {
				if (width > height)
					options.inSampleSize = Math.round((float) height / (float) reqHeight);
				else
					options.inSampleSize = Math.round((float) width / (float) reqWidth);

				totalPixels = width * height;
				float totalReqPixelsCap = reqWidth * reqHeight * 2;

				while (totalPixels / (options.inSampleSize * options.inSampleSize) > totalReqPixelsCap) {
					options.inSampleSize++;
				}
			}
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 保存到缓存目录 **/
	public String saveBitmap(Context context, Bitmap mBitmap, File pic_file,String mFileName) {
		if (!pic_file.exists()) {
			if (!pic_file.mkdirs()) {
				Toast.makeText(context, "Can't make path to save pic.", 1).show();
			}
		}

		File pictureFile = new File(pic_file, mFileName);

		if (!pictureFile.exists()) {
			try {
				pictureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(pictureFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pictureFile.getAbsolutePath();

	}

	/** 保存到指定的文件路径 **/
	public boolean saveBitmapByFilePath(Bitmap mBitmap, String file_path) {
		boolean isSuccess = false;
		if (! TextUtils.isEmpty(file_path)) {
			File file = new File(file_path);
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			if (!file.exists()) {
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
				isSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	// 删除缩略图后，将其后的缩略图tag依次减一
	private void shiftPicTags(int removedTag) {
		for (int tag = removedTag + 1; tag <= originalPath.size() + 1; tag++) {
			View view = picLayout.findViewWithTag(tag);
			if (view != null) {
				view.setTag(tag - 1);
			}
		}
	}

	// 删除文件
	private void deleteTempFile(String path) {
		if (! TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/***
	 * 修改录音文件名
	 * 
	 * 第2个参数代表录音新的文件名,不加后缀名
	 * **/

	private void modifyAudioFileName(String oldName, String newName) {

		File file = new File(String.valueOf(mr.getPath1(oldName, this)));
		if (file.exists()) {
			audioFilePath = Utils.getDraftsCacheDir(this, "audio")
					+ File.separator + newName + ".amr";
			File newFile = new File(audioFilePath);
			file.renameTo(newFile);
			audioName = newName;
		}
	}

	/******************************************* 播放动画 *************************************/
	// 播放动画开始
	private void audioAnimStart() {
		// The play icon's background is a frame animation, which is started here and kept in
		// mAnimation so it can be stopped.
		mAudioIv.setBackgroundResource(R.anim.anim_audio_play_black);
		mAnimation = (AnimationDrawable) mAudioIv.getBackground();
		mAnimation.start();
	}
    
	// 播放动画停止
	private void audioAnimStop() {
		// Puts the static play icon back in place of the animation.
		mAudioIv.setBackgroundDrawable(null);
		mAudioIv.setBackgroundResource(R.drawable.voice_play);
		if (mAnimation.isRunning()) {
			mAnimation.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the location listener so the client stops calling back into this closed
		// screen.
		if (myListener != null) {
			mLocationClient.unRegisterLocationListener(myListener);
		}
		super.onDestroy();
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// With the recording panel open, Back only closes the panel. Otherwise it uses the same
		// empty-form check as the back button, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && micLayout.getVisibility() == View.VISIBLE) {
			micLayout.setVisibility(View.GONE);
			lineIv.setVisibility(View.GONE);
			consumed = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			String titleBack = mTitleEt.getText().toString();
			String contentBack = mContentEt.getText().toString();

			if (TextUtils.isEmpty(titleBack) && TextUtils.isEmpty(contentBack)
					&& originalPath.size() == 0
					&& TextUtils.isEmpty(audioFilePath)
					&& TextUtils.isEmpty(current_location)) {
				finish();
				overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mBackBtn.getWindowToken(),0);
				
				menuWindow = new SelectPicPopupWindow(PublishActivity.this, itemsOnClick);
				menuWindow.showAtLocation(mBackBtn, Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * 实现定位
	 * */
	public class MyLocationListener implements BDLocationListener {
		
		private MKSearch mSearch;
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				
				mLng = location.getLongitude()+"";
				mLat = location.getLatitude()+"";
				
				mSearch = new MKSearch();
				BMapManager mBMapManager = FenmevelApplication.getInstance().mBMapManager;
						
			    mSearch.init(FenmevelApplication.getInstance().mBMapManager, new MKSearchListener() {

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						List<MKPoiInfo> mkPoiInfoList;
						
						// Uses the first nearby place as the default location, hides the spinner,
						// and converts every place for the chooser; a result without places leaves
						// the screen unchanged.
						if ( (mkPoiInfoList=res.poiList)!=null && mkPoiInfoList.size()>0 ) {
							if (locationProBar != null && locationProBar.getVisibility() == View.VISIBLE) {
								locationContentLinlayout.setVisibility(View.VISIBLE);
								locationProBar.setVisibility(View.GONE);
								locationIv.setVisibility(View.VISIBLE);
							}
							
							MKPoiInfo mkPoiInfo =mkPoiInfoList.get(0);
							String name = mkPoiInfo.name;
							current_location = mkPoiInfo.name;
							
							locationTv.setText(name);
							
							 allPoiInfo = new ArrayList<PoiInfoParcelable>();
							 //将MKPoiInfo返回成拥有Parcelable属性的对象PoiInfoParcelable
							 for (int i =0;i<mkPoiInfoList.size();i++ ) {
								allPoiInfo.add(new PoiInfoParcelable(mkPoiInfoList.get(i)));
							}		
							
						}
					}
					
					@Override
					public void onGetWalkingRouteResult(MKWalkingRouteResult result,
							int error) {

					}
					
					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult result,
							int error) {
					}
					
					@Override
					public void onGetSuggestionResult(MKSuggestionResult result,
							int error) {
						
					}
					
					@Override
					public void onGetPoiResult(MKPoiResult result, int index, int error) {
						
					}
					
					@Override
					public void onGetPoiDetailSearchResult(int result, int error) {
						
					}
					
					@Override
					public void onGetDrivingRouteResult(MKDrivingRouteResult result,
							int error) {
						
					}
					
					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {
						
					}
				});
				// GeoPoint takes micro-degrees, so each coordinate is multiplied by 1E6 and cast;
				// for example, a latitude of 39.915 becomes 39915000.
				mSearch.reverseGeocode(new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6)));
				
				stopRequestLocation();

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
	/**开启定位请求*/
	private void startRequestLocation() {
		
		// Shows the spinner in place of the location icon while the fix and geocode are pending.
		if (locationProBar != null && locationProBar.getVisibility() == View.GONE) {
			locationIv.setVisibility(View.INVISIBLE);
			locationProBar.setVisibility(View.VISIBLE);
		}
		if (mLocationClient != null) {
			// Registers the listener again because stopRequestLocation removed it after the
			// previous fix.
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}
	
	/** 停止定位请求*/
	private void stopRequestLocation() {
		
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);			
			mLocationClient.stop();				
		}
	}
	/**
	 * 获得联系人
	 * */
	private void getContacts(String user_id) {

		if (mShowAllFollowedAsynTask == null
				|| mShowAllFollowedAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
				
		        mShowAllFollowedAsynTask = new ShowAllFollowedAsynTask();
		        mShowAllFollowedAsynTask.setListener(mShowAllFollowedAsynTaskListener);
		        TaskParams params = new TaskParams();		
		        params.put("user_id", user_id);
		        mShowAllFollowedAsynTask.execute(params);
		}
		
	}

	@Override
	protected void onRestart() {
		LogUtil.i(TAG, "onRestart-->");
		// Hides the recording panel when the user returns to this screen.
		if (micLayout.getVisibility()==View.VISIBLE) {
			micLayout.setVisibility(View.GONE);
			lineIv.setVisibility(View.GONE);
		}
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        
	}
	
	@Override
	protected void onPause() {
		// If the screen is left while the record button is held, the recording is ended as if the
		// button were released; the flag is cleared first.
		if (recordingStarted) {
			recordingStarted = false;
			publishRecord();
		}		
		
		super.onPause();
	}

	/**
	 * 保存到草稿箱
	 */
	private void saveDrafts() {

		Utils.setStatisticsClick("info", "saveInfoClick", user_id);

		String title = mTitleEt.getText().toString();
		String content = mContentEt.getText().toString();
		if (TextUtils.isEmpty(draftsId)) {
			draftsId = UUID.randomUUID().toString();
		}
		long currentTime = System.currentTimeMillis();
		String cTime = Utils.convertToStandardTime(currentTime);

		StringBuilder sB = new StringBuilder();
		for (int i = 0; i < originalPath.size(); i++) {
			String originalFilePath = originalPath.get(i);
			if (i>0) {
				sB.append("$"+originalFilePath);
			}else{
				sB.append(originalFilePath);
			}				
		}
		
		String image_url = sB.toString();
		
		info = new InfoVo();

		if (audioFilePath != null) {

			info.setAudio_url(audioFilePath);
		}
		if (! TextUtils.isEmpty(audio_length + "")) {
			info.setAudio_length(audio_length);
		}
		info.setImg_url(image_url);
		info.setDrafts_id(draftsId);
		info.setTitle(title);
		info.setContent2(content);
		info.setAuthor_id(user_id);
		info.setTimestamp(cTime);
		info.setLocation(current_location);

		DraftsDao.getInstance(PublishActivity.this);
		// Inserts a new draft if none exists with this id; otherwise it updates the existing one,
		// and each case shows its own message.
		if (!DraftsDao.isExit(draftsId)) {
			DraftsDao.getInstance(PublishActivity.this);

			DraftsDao.insertDrafts(info);
			Toast.makeText(this, getString(R.string.save_drafts_ok), 0).show();
		} else {
			DraftsDao.getInstance(PublishActivity.this);
			DraftsDao.updateDrafts(info);
			Toast.makeText(PublishActivity.this, R.string.drafts_update_ok,Toast.LENGTH_SHORT).show();

		}
	}
	
}
