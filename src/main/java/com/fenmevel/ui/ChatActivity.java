/*
 * Runs a one-to-one chat screen: it pages stored history from MessageDao into msgList, which
 * ChatAdapter displays, and lets the user send text with inline emoji images, long-press voice
 * recordings or photos. Media is uploaded on ThreadPoolManager workers, and the result is posted
 * to mHandler. On the UI thread, mHandler appends the message, records it through MessageRecentDao
 * and sends it through the bound WebsocketService. Every send goes through mBoundService, which is
 * set only in onServiceConnected after processLogic binds the service. Incoming messages and send
 * errors arrive as "message_receive_action" broadcasts. Recording state is shared by timer,
 * timeSecondNum and recordingStarted, and sendRecord ends it from a click, a time-limit tick or
 * onPause.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.ChatAdapter;
import com.fenmevel.adapter.EmojiAdapter;
import com.fenmevel.adapter.EmojiPagerAdapter;
import com.fenmevel.db.MessageDao;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.emoji.Emoji;
import com.fenmevel.emoji.EmojiPattern;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.util.AudioRecorder;
import com.fenmevel.util.Constant;
import com.fenmevel.util.LogUtil;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.view.MyEditText;
import com.fenmevel.view.MyMediaPlay;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatActivity extends BaseActivity {

	private MyEditText messageEt;
	private LinearLayout textMsgLayout;
	private LinearLayout audioMsgLayout;

	private ChatAdapter mChatAdapter;
	private EmojiAdapter mEmojiAdapter;

	private ImageButton photoBtn;
	private ImageButton deleteBtn;
	private Button sendBtn;
	private Button recordBtn;
	private ImageButton keyBoardSwitch;
	private ImageButton keyBoardSwitch2;
	private ImageButton faceTabBtn;
	private ImageButton collectTabBtn;

	private ViewPager mViewPaper;
	private LinearLayout pagenumLayout;
	private LinearLayout recordingBoardlayout;
	private TextView recordingDurationTv;
	private LinearLayout faceLayout;

	private MessageDao msgDao;

	/**
	 * Request codes passed to startActivityForResult; the UPLOAD_* values are Message.what codes
	 * for mHandler, which also handles the literal 5 (one recording-timer tick) and 10 (show the
	 * emoji panel).
	 */
	private static final int REQUEST_PHOTO = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int UPLOAD_AUDIO_OK = 100;
	private static final int UPLOAD_PIC_OK = 101;
	/**
	 * Number of timer ticks after which mHandler ends the recording by calling sendRecord, giving
	 * about sixty seconds because ticks are one second apart.
	 */
	private static final int TIME_LIMIT = 60;

	private String current_user_username;
	private String current_user_avata_url;
	private String current_user_id;
	private String to_user_id;
	private UserVo to_User;
	private SharedPreferences userSp;

	private static final int PIC_UNIMREZ_MAX = 480;
	private PullToRefreshListView mChatPullToRefreshListView;
	private ListView mChatLv;
	private PullToRefreshListView msgListView;
	private GridView mGridView;
	private TextView titleTV;
	private Button backBtn;
	private Button rightBtn;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Buffers for the four emoji pages, each sized to its slice of Emoji.mAllEmoji_UnicodeValue:
	 * indices 0-20, 21-32, 33-53 and 54-69.
	 */
	public String[] mAllEmoji_UnicodeValue_Face_page1 = new String[21];
	public String[] mAllEmoji_UnicodeValue_Face_page2 = new String[12];
	public String[] mAllEmoji_UnicodeValue_Other_page1 = new String[21];
	public String[] mAllEmoji_UnicodeValue_Other_page2 = new String[16];
	/**
	 * Page-indicator dots, rebuilt by setCurPage and recoloured by PageChangeListener.
	 */
	private ImageView[] imageViews;
	/**
	 * Messages shown by ChatAdapter; processLogic replaces this list with the first stored page,
	 * and later sends, receives and refreshes add to it in place.
	 */
	private List<MessageVo> msgList = new ArrayList<MessageVo>();
	/**
	 * Path of the last renamed recording, set by modifyAudioFileName and deleted when the next
	 * long press starts.
	 */
	private String audioFilePath = null;
	private AudioRecorder mr;
	private boolean isHaveCardBtn;
	private WebsocketService mBoundService;
	/**
	 * Count of timer ticks in the current recording, incremented by mHandler case 5 and reset to 0
	 * at the end of sendRecord.
	 */
	private static int timeSecondNum = 0;
	/**
	 * Non-null exactly while a recording timer is running; sendRecord does its work only when this
	 * is set, so extra calls after a recording has ended do nothing.
	 */
	private Timer timer;
	private long audioBtn_StartTime = 0;
	private long audioBtn_EndTime = 0;
	/**
	 * Index of the next history page to ask MessageDao for; processLogic consumes page 0 and
	 * leaves this at 1.
	 */
	private int pageNum = 0;
	/**
	 * Set by a long press so that onPause knows a recording must be finished.
	 */
	private boolean recordingStarted = false;

	/**
	 * Single click handler for every view registered in setListener, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (MyMediaPlay.getInstance().isPlaying()) {
				MyMediaPlay.getInstance().stop();
			}
			finish();
			break;

		case R.id.btn_right_function:
			Intent mIntent = new Intent(ChatActivity.this,
					GuestHomepageActivity.class);
			mIntent.putExtra("user_id", to_User.getUser_id());
			startActivity(mIntent);
			break;
		// Because the long-click listener returns false, lifting the finger after a long press
		// also delivers this click, which ends and sends the recording.
		case R.id.btn_record:
			sendRecord();
			break;
		case R.id.btn_keyboard2:
			audioMsgLayout.setVisibility(View.GONE);
			textMsgLayout.setVisibility(View.VISIBLE);
			messageEt.requestFocus();
			break;

		case R.id.btn_photo:
			// Item 0 starts the camera writing to Constant.TEMP_PREVIEW_PIC (REQUEST_CAMERA); item
			// 1 opens a JPEG picker (REQUEST_PHOTO). Both results are handled in onActivityResult.
			new AlertDialog.Builder(ChatActivity.this)
					.setTitle(getString(R.string.please_select))
					.setItems(
							new String[] { getString(R.string.headpic_from_photo), getString(R.string.headpic_from_album) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent getImageByCamera = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										getImageByCamera.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Constant.TEMP_PREVIEW_PIC)));
										startActivityForResult(getImageByCamera,
												REQUEST_CAMERA);
										break;
									case 1:
										sendBroadcast(new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												Uri.fromFile(new File(
														Constant.TEMP_PREVIEW_PIC))));

										Intent getImage = new Intent(
												Intent.ACTION_GET_CONTENT);
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										getImage.setType("image/jpeg");
										startActivityForResult(getImage,
												REQUEST_PHOTO);
										break;
									}
								}
							}).show();

			break;
		// Switches between the emoji panel and the soft keyboard. The 200 ms worker-thread delays
		// let one closing finish before the other appears, and the panel is shown through mHandler
		// message 10 so the visibility change runs on the UI thread.
		case R.id.btn_face_or_keyboard:
			if (faceLayout.getVisibility() == View.VISIBLE) {
				faceLayout.setVisibility(View.GONE);
				keyBoardSwitch
						.setImageResource(R.drawable.btn_msg_face_selector);

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(messageEt, 1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();

			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEt.getWindowToken(), 0);
				keyBoardSwitch
						.setImageResource(R.drawable.btn_msg_key_selector);

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
							mHandler.sendEmptyMessage(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		// Tapping the input box while the emoji panel is open closes the panel and restores the
		// face icon.
		case R.id.et_message:
			if (faceLayout.getVisibility() == View.VISIBLE) {
				keyBoardSwitch
						.setImageResource(R.drawable.btn_msg_face_selector);
				faceLayout.setVisibility(View.GONE);
			}

			break;

		case R.id.btn_send:
			// The TextWatcher empties this button's text whenever the input is empty, so empty
			// text here means the button is acting as the voice toggle and switches to the audio
			// layout.
			if (TextUtils.isEmpty(String.valueOf(sendBtn.getText()))) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEt.getWindowToken(), 0);
				audioMsgLayout.setVisibility(View.VISIBLE);
				textMsgLayout.setVisibility(View.GONE);
				faceLayout.setVisibility(View.GONE);
				keyBoardSwitch
						.setImageResource(R.drawable.btn_msg_face_selector);
			} else {
				if (Utils.hasNetwork(context)) {
					String text = messageEt.getText().toString();
					String extra = "";
					// serializableMsg returns two copies with one msgid. Here msgs[0] gets JSON
					// to/from users and is shown and stored locally, while msgs[1] keeps the plain
					// to_user_id and is sent. The picture and audio paths swap these roles.
					MessageVo[] msgs = serializableMsg(text, extra);

					String to_userStr = JSON.toJSONString(to_User);
					msgs[0].setTo(to_userStr);

					UserVo currentUser = getCurrentUser();
					String from_userStr = JSON.toJSONString(currentUser);
					msgs[0].setFrom(from_userStr);
					
					msgList.add(msgs[0]);
					
					Utils.setStatisticsClick("user", "sendMSGClick", currentUser.getUser_id());
					
					// Every send path calls getInstance before the static insertMessage, in this
					// same order.
					MessageRecentDao.getInstance(ChatActivity.this);
					MessageRecentDao.insertMessage(msgs[0], "1", current_user_id);

					mChatAdapter.notifyDataSetChanged();
					messageEt.setText("");

					mBoundService.sendMessage(msgs[1]);
				} else {
					showToast(getString(R.string.net_unavailable));
				}
			}

			break;
		// Rebuilds the pager with the two face pages. The adapter and click offsets (0 and 21) map
		// a grid position back to its index in the global emoji table.
		case R.id.btn_face_tab:
			faceTabBtn.setImageResource(R.drawable.face_press);
			collectTabBtn.setImageResource(R.drawable.heart);

			if (viewList.size() > 0) {
				// Removing a collection from itself empties viewList before the new pages are
				// added.
				viewList.removeAll(viewList);
			}

			if (mViewPaper != null) {
				mViewPaper.removeAllViews();
			}

			for (int i = 0; i < 2; i++) {
				if (i == 0) {

					mGridView = new GridView(this);
					mGridView.setPadding(25, 15, 25, 15);
					mGridView.setNumColumns(7);
					// 21 entries fill three rows of the 7-column grid; the second page holds the
					// remaining 12 face emoji from index 21.
					System.arraycopy(
							Emoji.getInstance().mAllEmoji_UnicodeValue, 0,
							mAllEmoji_UnicodeValue_Face_page1, 0, 21);
					mEmojiAdapter = new EmojiAdapter(this,
							R.layout.emoji_gridview_item,
							this.mAllEmoji_UnicodeValue_Face_page1, 0);
					mGridView.setAdapter(mEmojiAdapter);
					viewList.add(mGridView);
					addOnClickMethod(mGridView, 0);
				} else if (i == 1) {

					mGridView = new GridView(this);
					mGridView.setPadding(25, 15, 25, 15);
					mGridView.setNumColumns(7);
					System.arraycopy(
							Emoji.getInstance().mAllEmoji_UnicodeValue, 21,
							mAllEmoji_UnicodeValue_Face_page2, 0, 12);
					mEmojiAdapter = new EmojiAdapter(this,
							R.layout.emoji_gridview_item,
							this.mAllEmoji_UnicodeValue_Face_page2, 21);
					mGridView.setAdapter(mEmojiAdapter);
					viewList.add(mGridView);
					addOnClickMethod(mGridView, 21);

				}
			}

			mViewPaper.setAdapter(new EmojiPagerAdapter(viewList));
			setCurPage(0);
			break;
		// Same rebuild as the face tab but for the other emoji: indices 33-53 on page one and
		// 54-69 (16 entries) on page two.
		case R.id.btn_heart_tab:
			faceTabBtn.setImageResource(R.drawable.face);
			collectTabBtn.setImageResource(R.drawable.heart_press);

			if (viewList.size() > 0) {
				viewList.removeAll(viewList);
			}

			if (mViewPaper != null) {
				mViewPaper.removeAllViews();
			}

			for (int i = 0; i < 2; i++) {
				if (i == 0) {

					mGridView = new GridView(this);
					mGridView.setPadding(25, 15, 25, 15);
					mGridView.setNumColumns(7);
					System.arraycopy(
							Emoji.getInstance().mAllEmoji_UnicodeValue, 33,
							mAllEmoji_UnicodeValue_Other_page1, 0, 21);
					mEmojiAdapter = new EmojiAdapter(this,
							R.layout.emoji_gridview_item,
							this.mAllEmoji_UnicodeValue_Other_page1, 33);
					mGridView.setAdapter(mEmojiAdapter);
					viewList.add(mGridView);
					addOnClickMethod(mGridView, 33);
				} else if (i == 1) {

					mGridView = new GridView(this);
					mGridView.setPadding(25, 15, 25, 15);
					mGridView.setNumColumns(7);
					System.arraycopy(
							Emoji.getInstance().mAllEmoji_UnicodeValue, 54,
							mAllEmoji_UnicodeValue_Other_page2, 0, 16);
					mEmojiAdapter = new EmojiAdapter(this,
							R.layout.emoji_gridview_item,
							this.mAllEmoji_UnicodeValue_Other_page2, 54);
					mGridView.setAdapter(mEmojiAdapter);
					viewList.add(mGridView);
					addOnClickMethod(mGridView, 54);
				}
			}

			mViewPaper.setAdapter(new EmojiPagerAdapter(viewList));
			setCurPage(0);
			break;
		case R.id.btn_delete:
			// Deletes the last character or the last emoji, then re-applies ImageSpans to every
			// emoji match, since a plain String would lose the spans. Because of trim, trailing
			// spaces disappear together with the last visible character; for example "ab " becomes
			// "a".
			String inputStr = messageEt.getText().toString().trim();
			Pattern pattern = EmojiPattern.getInstance().initPattern();
			SpannableStringBuilder builder = null;
			if (!TextUtils.isEmpty(inputStr)) {
				inputStr = removeLastStr(inputStr);
				builder = new SpannableStringBuilder(inputStr);

				Matcher matcher = pattern.matcher(builder);
				while (matcher.find()) {
					String group = matcher.group();

					HashMap<String, Integer> standardEmojiToRes = Emoji
							.getInstance().standardEmojiToRes;
					// Looks up the drawable for the matched emoji text and sizes it 40x40, the
					// same size used when emoji are inserted.
					Integer resId = standardEmojiToRes.get(group);

					Drawable drawable = getResources().getDrawable(resId);
					drawable.setBounds(0, 0, 40, 40);

					ImageSpan imageSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BOTTOM);

					int start = matcher.start();
					int end = matcher.end();
					builder.setSpan(imageSpan, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// builder stays null when the trimmed input is empty, so the box is left as it is.
			if (builder != null) {
				messageEt.setText(builder);
				messageEt.setSelection(builder.length());
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_chat);
	}

	@Override
	protected void findViewById() {
		mChatPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_message);
		// mChatLv is the inner ListView that gets the adapter; msgListView is the same lv_message
		// widget found again and is used for refresh state.
		mChatLv = mChatPullToRefreshListView.getRefreshableView();

		titleTV = (TextView) findViewById(R.id.tv_title_name);
		backBtn = (Button) findViewById(R.id.btn_back);
		rightBtn = (Button) findViewById(R.id.btn_right_function);
		msgListView = (PullToRefreshListView) findViewById(R.id.lv_message);
		sendBtn = (Button) findViewById(R.id.btn_send);
		recordBtn = (Button) findViewById(R.id.btn_record);
		photoBtn = (ImageButton) findViewById(R.id.btn_photo);
		keyBoardSwitch = (ImageButton) findViewById(R.id.btn_face_or_keyboard);
		keyBoardSwitch2 = (ImageButton) findViewById(R.id.btn_keyboard2);
		faceTabBtn = (ImageButton) findViewById(R.id.btn_face_tab);
		collectTabBtn = (ImageButton) findViewById(R.id.btn_heart_tab);
		deleteBtn = (ImageButton) findViewById(R.id.btn_delete);
		messageEt = (MyEditText) findViewById(R.id.et_message);
		faceLayout = (LinearLayout) findViewById(R.id.layout_face);
		audioMsgLayout = (LinearLayout) findViewById(R.id.layout_audio_msg);
		textMsgLayout = (LinearLayout) findViewById(R.id.layout_text_msg);
		mViewPaper = (ViewPager) findViewById(R.id.viewpager);
		pagenumLayout = (LinearLayout) findViewById(R.id.layout_pagenum);
		recordingBoardlayout = (LinearLayout) findViewById(R.id.layout_recording_board);
		recordingDurationTv = (TextView) findViewById(R.id.tv_recording_duration);

	}

	@Override
	protected void setListener() {
		sendBtn.setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		keyBoardSwitch.setOnClickListener(this);
		keyBoardSwitch2.setOnClickListener(this);
		faceTabBtn.setOnClickListener(this);
		collectTabBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		messageEt.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		recordBtn.setOnClickListener(this);

		// A long press stops any playback, removes the previous recording file and starts a new
		// "original_audio" recording. It then schedules a tick at once and every 1000 ms that
		// posts message 5. The timer is created only when none exists, so repeated long presses do
		// not stack timers.
		recordBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (MyMediaPlay.getInstance().isPlaying()) {
					MyMediaPlay.getInstance().stop();
					mChatAdapter.stop();
				}
				recordingStarted = true;
				mr = new AudioRecorder("original_audio", ChatActivity.this);
				audioBtn_StartTime = System.currentTimeMillis();
				try {
					if (audioFilePath != null) {
						deleteTempFlie(audioFilePath);
					}
					mr.start();
					recordingBoardlayout.setVisibility(View.VISIBLE);
					if (timer == null) {
						timer = new Timer(true);
						// 当定时器被取消或JVM终止之前，此任务一直被重复调度。
						timer.schedule(new TimerTask() {
							public void run() {
								mHandler.sendEmptyMessage(5);
							}
						}, 0, 1000);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;

			}

		});
		
		mChatPullToRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After 300 ms on the UI thread, prepends the next older page and advances pageNum
				// only if that page had rows. It then probes the following page and disables
				// pulling when that page is empty; for example, with pageNum 1 and only one stored
				// page, pulling is switched off.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						List<MessageVo> oldMsglist = MessageDao
								.queryMsgbyTimeDesc(to_user_id,
										pageNum);
						if (oldMsglist.size() != 0) {
							msgList.addAll(0, oldMsglist);
							mChatAdapter.setMsgList(msgList);
							mChatAdapter
									.notifyDataSetChanged();
							pageNum++;
						}
						msgListView.onRefreshComplete();

						if (MessageDao.queryMsgbyTimeDesc(
								to_user_id, pageNum).size() == 0) {
							msgListView
									.setPullToRefreshEnabled(false);
						}
					}
				}, 300);
			}
		});

		// Keeps the send button's text in step with the input: "send" text with the blue
		// background when there is input, empty text with the sound icon otherwise. btn_send
		// relies on this text.
		messageEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					sendBtn.setText(getString(R.string.send));
					sendBtn.setBackgroundResource(R.drawable.btn_top_blue_selector);
				} else {
					sendBtn.setText("");
					sendBtn.setBackgroundResource(R.drawable.btn_msg_sound_selector);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Ends a recording; it is reached from the record click, from mHandler at TIME_LIMIT and from
	 * onPause. A press of 1.2 s or less sends nothing.
	 */
	private void sendRecord() {
		try {
			audioBtn_EndTime = System.currentTimeMillis();
			Long time_interval = audioBtn_EndTime - audioBtn_StartTime;
			if (timer != null) {
				mr.stop();
				recordingBoardlayout.setVisibility(View.GONE);
				timer.cancel(); // 停止计时器
				timer = null;

				if (time_interval > 1200) {// 超过1.2s才是有效的按键操作
					// The tick counter runs one ahead of elapsed whole seconds because the first
					// tick fires at 0; a 3.5 s press gets ticks at 0, 1, 2 and 3, leaving 4, and
					// the decrement gives 3.
					if (timeSecondNum != 0) {
						timeSecondNum--;
					}
					// Renames the raw file to "<seconds>.amr", so the recording's duration becomes
					// its file name; the result is null if the raw file is missing.
					final String audioPath = modifyAudioFileName(timeSecondNum,
							"original_audio");

					if (mr != null) {
						ThreadPoolManager.getInstance().addTask(
								new Runnable() {
									public void run() {
										// The upload returns a URL. The file is copied into
										// audioCache under the MD5 of that URL and the temporary
										// file is deleted.
										String audio_url = NetUtil
												.uploadAudio(audioPath);

										/** 上传后重命名Audio缓存文件名 */
										String newAudiopath = Utils
												.getDiskCacheDir(
														ChatActivity.this,
														"audioCache")
												.getAbsolutePath()
												.concat(File.separator)
												.concat(Utils.md5(audio_url));

										Utils.copyFile(audioPath, newAudiopath);
										deleteTempFile(audioPath);

										// The duration is read from the URL text between "length"
										// and the last dot; for example, "…length12.amr" yields
										// "12".
										int lengthIndex = audio_url
												.indexOf("length");
										String length = audio_url.substring(
												lengthIndex, audio_url
														.lastIndexOf("."))
												.substring("length".length());

										String text = "";
										String extra = "{\"audio\":" + "\""
												+ audio_url + "\", \"length\":"
												+ "\"" + length + "\"}";
										MessageVo[] audioMsg = serializableMsg(
												text, extra);

										String to_userStr = JSON
												.toJSONString(to_User);
										audioMsg[1].setTo(to_userStr);

										UserVo currentUser = getCurrentUser();
										String from_userStr = JSON
												.toJSONString(currentUser);
										audioMsg[1].setFrom(from_userStr);

										// The message is built on the worker thread but handed to
										// mHandler, so list and adapter changes happen on the UI
										// thread.
										Message msg = new Message();
										msg.what = UPLOAD_AUDIO_OK;
										msg.obj = audioMsg;
										mHandler.sendMessage(msg);
									}
								});
					}

				} else {
					deleteTempFlie(audioFilePath);
				}
				// Resets the counter and the on-screen duration so the next recording starts at
				// 00".
				timeSecondNum = 0;
				recordingDurationTv.setText("0" + timeSecondNum + "\"");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processLogic() {
		mChatPullToRefreshListView
				.setPullLabel(getString(R.string.pull_to_load_pull_label));
		mChatPullToRefreshListView
				.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		// Calling setRefreshing and then onRefreshComplete leaves the list in its idle refresh
		// state with the labels set above.
		mChatPullToRefreshListView.setRefreshing(true);
		mChatPullToRefreshListView.onRefreshComplete();
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_person_selector);

		// The current user's id, avatar URL and name are read once here and later used by
		// getCurrentUser and serializableMsg.
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
		current_user_id = userSp.getString("user_id", "");
		current_user_avata_url = userSp.getString("avata_url", "");
		current_user_username = userSp.getString("username", "");

		// The chat partner arrives as the serializable "to_user" extra; its id is published in
		// Constant.TO_CHAT_USER_ID until onDestroy clears it.
		to_User = (UserVo) getIntent().getSerializableExtra("to_user");
		String username = to_User.getUsername();

		to_user_id = to_User.getUser_id();
		Constant.TO_CHAT_USER_ID = to_user_id;

		titleTV.setText(username);

		msgDao = MessageDao.getInstance(this);
		// Loads page 0 and leaves pageNum at 1, so the first pull-to-refresh asks for page 1.
		msgList = MessageDao.queryMsgbyTimeDesc(to_user_id, pageNum++);

		mChatAdapter = new ChatAdapter(this, msgList, username, mChatLv);
		mChatLv.setAdapter(mChatAdapter);
		// Selecting the position equal to the item count scrolls the list to its end.
		mChatLv.setSelection(mChatAdapter.getCount());

		for (int i = 0; i < 4; i++) {
			if (i == 0) {

				// Builds the same two face pages, with offsets 0 and 21, that btn_face_tab builds.
				mGridView = new GridView(this);
				mGridView.setPadding(25, 15, 25, 15);
				mGridView.setNumColumns(7);

				System.arraycopy(Emoji.getInstance().mAllEmoji_UnicodeValue, 0,
						mAllEmoji_UnicodeValue_Face_page1, 0, 21);

				EmojiAdapter mEmojiAdapter = new EmojiAdapter(this,
						R.layout.emoji_gridview_item,
						mAllEmoji_UnicodeValue_Face_page1, 0);
				mGridView.setAdapter(mEmojiAdapter);

				viewList.add(mGridView);
				addOnClickMethod(mGridView, 0);
			}

			else if (i == 1) {
				mGridView = new GridView(this);
				mGridView.setPadding(25, 15, 25, 15);
				mGridView.setNumColumns(7);

				System.arraycopy(Emoji.getInstance().mAllEmoji_UnicodeValue, 21,
						mAllEmoji_UnicodeValue_Face_page2, 0, 12);

				EmojiAdapter mEmojiAdapter = new EmojiAdapter(this,
						R.layout.emoji_gridview_item,
						mAllEmoji_UnicodeValue_Face_page2, 21);
				mGridView.setAdapter(mEmojiAdapter);

				viewList.add(mGridView);
				addOnClickMethod(mGridView, 21);
			}
		}

		setCurPage(0);
		mViewPaper.setAdapter(new EmojiPagerAdapter(viewList));
		mViewPaper.setOnPageChangeListener(new PageChangeListener());
		
		// The service binding delivers mBoundService through mConnection; onDestroy unbinds it.
		bindService(new Intent(this, WebsocketService.class), mConnection,
				Context.BIND_AUTO_CREATE);

		registerBoradcastReceiver();
	}

	// 点击表情时将其插入输入框
	private void addOnClickMethod(GridView mGridView, final int pos) {
		// pos is the page's offset into the global emoji table, so pos + position is the global
		// index; for example, the third cell on the second heart page is 54 + 2 = 56. The emoji's
		// text is appended with an ImageSpan over its whole length.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String uncode = Emoji.getInstance().mAllEmoji_UnicodeValue[pos
						+ position];
				int resId = Emoji.getInstance().getResId(pos + position);

				Drawable drawable = getResources().getDrawable(resId);
				drawable.setBounds(0, 0, 40, 40);
				ImageSpan imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BOTTOM);

				SpannableStringBuilder builder = new SpannableStringBuilder(
						uncode);
				builder.setSpan(imageSpan, 0, uncode.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				messageEt.append(builder);
			}
		});
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Marks the selected page's dot dark and every other dot grey.
		 */
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setImageResource(R.drawable.dot_hei);
				if (position != i) {
					imageViews[i].setImageResource(R.drawable.dot_hui);
				}
			}
		}
	}

	/**
	 * Always creates two dots; each dot's id is its index, and the one equal to page is dark.
	 */
	public void setCurPage(int page) {
		pagenumLayout.removeAllViews();
		imageViews = new ImageView[2];
		ImageView imgCur;

		for (int i = 0; i < 2; i++) {
			imgCur = new ImageView(this);
			imgCur.setBackgroundResource(R.drawable.dot_hui);
			imgCur.setId(i);
			if (imgCur.getId() == page) {
				imgCur.setBackgroundResource(R.drawable.dot_hei);
			}
			imageViews[i] = imgCur;
			pagenumLayout.addView(imgCur);
		}
	}

	/**
	 * If the emoji pattern finds a match in the last two characters, both are removed, otherwise
	 * one; for example, "ab" becomes "a". Returns null for null or empty input.
	 */
	private String removeLastStr(String src) {
		String s = null;

		if (src != null && src.length() != 0) {
			if (src.length() > 1) {
				String lastTwoChars = src.substring(src.length() - 2, src.length());
				Pattern pattern = EmojiPattern.getInstance().initPattern();
				Matcher matcher = pattern.matcher(lastTwoChars);
				if (matcher.find()) {
					s = src.substring(0, src.length() - 2);
				} else {
					s = src.substring(0, src.length() - 1);
				}
			} else {
				s = src.substring(0, src.length() - 1);
			}
		}
		return s;
	}

	/**
	 * Builds two MessageVo objects with identical fields and one random msgid. Main type "0"
	 * matches the text-message type checked in the receiver; the time is left empty and is filled
	 * in later by a type "5" broadcast.
	 */
	private MessageVo[] serializableMsg(String text, String extra) {
		String msgid = UUID.randomUUID().toString();
		String maintype = "0";
		String sendTime = "";

		MessageVo msg = new MessageVo();
		MessageVo msg1 = new MessageVo();

		MessageVo[] msgs = new MessageVo[] { msg, msg1 };

		msg.setMsgid(msgid);
		msg1.setMsgid(msgid);

		msg.setMaintype(maintype);
		msg1.setMaintype(maintype);

		msg.setText(text);
		msg1.setText(text);

		msg.setTime(sendTime);
		msg1.setTime(sendTime);

		msg.setTo(to_user_id);
		msg1.setTo(to_user_id);

		msg.setFrom_userid(current_user_id);
		msg1.setFrom_userid(current_user_id);

		msg.setTo_userid(to_user_id);
		msg1.setTo_userid(to_user_id);

		msg.setExtra(extra);
		msg1.setExtra(extra);
		return msgs;
	}

	/**
	 * A new UserVo is built from the values read in processLogic on each call; its JSON becomes a
	 * message's from field.
	 */
	public UserVo getCurrentUser() {
		UserVo mUser = new UserVo();
		mUser.setUser_id(current_user_id);
		mUser.setUsername(current_user_username);
		mUser.setAvata_url(current_user_avata_url);
		return mUser;
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("message_receive_action");
		myIntentFilter.setPriority(9999); // 设置优先级
		// Registered with priority 9999 through Utils.registerAppReceiver; onDestroy unregisters
		// it.
		Utils.registerAppReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A non-empty "error" extra shows a send-failure toast. Otherwise a type "0" message
			// is shown only if it comes from this chat's partner, and that partner's messages are
			// then marked read; type "5" copies the time into the matching local message.
			if (intent.getAction().equals("message_receive_action")) {
				String error = intent.getStringExtra("error");
				if(!TextUtils.isEmpty(error)){
					Toast.makeText(ChatActivity.this, error + getString(R.string.send_error), Toast.LENGTH_LONG).show();
				}else{
					MessageVo msg = (MessageVo) intent.getSerializableExtra("msg");

					String maintype = msg.getMaintype();
					LogUtil.i("time", "time2---------->" + msg.getTime());
					if ("0".equals(maintype)) {
						String from = msg.getFrom();
						UserVo from_user = JSON.parseObject(from, UserVo.class);
						String userid = from_user.getUser_id();
						if (userid.equals(to_user_id)) {
							msgDao.updateMsg2Readed(userid);
							msgList.add(msg);
							mChatAdapter.notifyDataSetChanged();
						}
					} else if ("5".equals(maintype)) {
						// Finding the local copy depends on MessageVo's equals; a message that is
						// not found leaves the list unchanged apart from the refresh.
						int start = msgList.indexOf(msg);

						if (start >= 0) {
							msgList.subList(start, start + 1).get(0)
									.setTime(msg.getTime());
						}
						mChatAdapter.setMsgList(msgList);
						mChatAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((WebsocketService.LocalBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {

		}

	};
	/**
	 * The handler is created with the activity on the UI thread, so timer ticks and upload results
	 * posted from other threads update views here.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				// Shows the seconds with a leading zero below 10 (7 shows as 07"); once the count
				// reaches TIME_LIMIT, the recording is ended instead.
				if (timeSecondNum < TIME_LIMIT) {
					if (timeSecondNum < 10) {
						recordingDurationTv.setText("0" + timeSecondNum + "\"");
					} else {
						recordingDurationTv.setText(timeSecondNum + "\"");
					}
					timeSecondNum++;
				} else {

					sendRecord();

				}
				break;
			case UPLOAD_PIC_OK:
				// For uploads, index 1 carries the JSON users and a text label and is displayed
				// and stored, while index 0 keeps the plain ids and goes to the service.
				MessageVo[] picMsg = (MessageVo[]) msg.obj;
				picMsg[1].setText("[图片]");
				msgList.add(picMsg[1]);
				mChatAdapter.setMsgList(msgList);
				mChatAdapter.notifyDataSetChanged();

				MessageRecentDao.getInstance(ChatActivity.this);
				MessageRecentDao.insertMessage(picMsg[1], "1",
						current_user_id);

				mBoundService.sendMessage(picMsg[0]);
				break;
			case UPLOAD_AUDIO_OK:
				MessageVo[] audioMsg = (MessageVo[]) msg.obj;
				audioMsg[1].setText("[音频]");
				msgList.add(audioMsg[1]);

				mChatAdapter.setMsgList(msgList);
				mChatAdapter.notifyDataSetChanged();

				MessageRecentDao.getInstance(ChatActivity.this);
				MessageRecentDao.insertMessage(audioMsg[1], "1",
						current_user_id);

				mBoundService.sendMessage(audioMsg[0]);
				break;

			case 10:
				faceLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Renames temporary/<fileName>.amr to temporary/<secondNum>.amr and records it in
	 * audioFilePath. Returns null and renames nothing when the source file does not exist.
	 */
	private String modifyAudioFileName(int secondNum, String fileName) {
		String audioName = null;
		String filePath = Utils.getDiskCacheDir(this, "temporary")
				+ File.separator + fileName + ".amr";
		File file = new File(filePath);
		if (file.exists()) {
			String newAudioName = Utils.getDiskCacheDir(this, "temporary")
					+ File.separator + secondNum + ".amr";
			File newFile = new File(newAudioName);
			file.renameTo(newFile);
			audioFilePath = newAudioName;
			audioName = audioFilePath;
		}
		return audioName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches follow the same steps: decode scaled to the screen, rotate by the EXIF
		// angle, save as a timestamp-named JPEG in "temporary", upload on a worker and post
		// UPLOAD_PIC_OK. If rotation runs out of memory, the unrotated bitmap is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				/** 压缩Bitmap */
				File file2 = new File(Constant.TEMP_PREVIEW_PIC);
				Bitmap bm2 = compressBitmap(Uri.fromFile(file2));
				int angle2 = Utils.getExifOrientation(file2.getAbsolutePath());
				if(angle2 != 0){
		        	/** 根据角度旋转Bitmap */
		            Matrix matrix = new Matrix();
		            matrix.postRotate(angle2);
		            if(bm2 != null){
		            	try {
		            		bm2 = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(), matrix, true);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
		            }
		        }

				SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
				String date2 = format2.format(new Date(System.currentTimeMillis()));
				File pic_file2 = Utils.getDiskCacheDir(this, "temporary");
				// If decoding failed, the path is null and the camera result is dropped without a
				// message.
				final String mPic_file_path2 = bm2 == null ? null : saveBitmap(this, bm2, pic_file2, date2 + ".jpg");

				if (!TextUtils.isEmpty(mPic_file_path2)) {
					ThreadPoolManager.getInstance().addTask(
							new Runnable() {
								public void run() {
									String pic_url = NetUtil
											.uploadFile(mPic_file_path2);

									String cachedPicPath = Utils
											.getDiskCacheDir(
													ChatActivity.this,
													"fenmeVelCache")
											.getAbsolutePath()
											.concat(File.separator)
											.concat(Utils.md5(pic_url));

									deleteTempFile(cachedPicPath);

									String text = "";
									String extra = "{\"img\":" + "\""
											+ pic_url + "\"}";
									MessageVo[] picMsg = serializableMsg(
											text, extra);

									String to_userStr = JSON.toJSONString(to_User);
									picMsg[1].setTo(to_userStr);

									UserVo currentUser = getCurrentUser();
									String from_userStr = JSON.toJSONString(currentUser);
									picMsg[1].setFrom(from_userStr);

									Message msg = new Message();
									msg.what = UPLOAD_PIC_OK;
									msg.obj = picMsg;
									mHandler.sendMessage(msg);
								}
							});
				}
				break;

			case REQUEST_PHOTO:
				Uri uri = data.getData();
				/** 根据图片路径压缩Bitmap */
				Bitmap bm = compressBitmap(uri);
				/** 获取图片旋转角度 */
				String path = Utils.getPathFromURI(uri, this);
				int angle = Utils.getExifOrientation(path);
				if(angle != 0 && bm != null){
		        	/** 根据角度旋转Bitmap */
		            Matrix matrix = new Matrix();
		            matrix.postRotate(angle);
		            
		            try {
		            	bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
		        }
				
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String date = format.format(new Date(System.currentTimeMillis()));
				File pic_file = Utils.getDiskCacheDir(this, "temporary");

				// A picked image that cannot be decoded only shows the no_pic toast.
				if (bm == null) {
					Toast.makeText(this, getString(R.string.no_pic),
							Toast.LENGTH_SHORT).show();
				} else {
					final String mPic_file_path = saveBitmap(this, bm, pic_file, date + ".jpg");
					if (!TextUtils.isEmpty(mPic_file_path)) {
						ThreadPoolManager.getInstance().addTask(
								new Runnable() {
									public void run() {
										String pic_url = NetUtil
												.uploadFile(mPic_file_path);

										String cachedPicPath = Utils
												.getDiskCacheDir(
														ChatActivity.this,
														"fenmeVelCache")
												.getAbsolutePath()
												.concat(File.separator)
												.concat(Utils.md5(pic_url));

										deleteTempFile(cachedPicPath);
										String text = "";
										String extra = "{\"img\":" + "\""
												+ pic_url + "\"}";
										MessageVo[] picMsg = serializableMsg(
												text, extra);

										String to_userStr = JSON.toJSONString(to_User);
										picMsg[1].setTo(to_userStr);

										UserVo currentUser = getCurrentUser();
										String from_userStr = JSON.toJSONString(currentUser);
										picMsg[1].setFrom(from_userStr);

										Message msg = new Message();
										msg.what = UPLOAD_PIC_OK;
										msg.obj = picMsg;
										mHandler.sendMessage(msg);
									}
								});
					}
				}
				break;

			default:
				break;
			}
		}
		// The superclass is called for every result code, including cancelled ones that skip the
		// switch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将bitmap以JPEG质量70压缩后重新解码
	 */
	private Bitmap compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		/** 压缩Bitmap */
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int picWidth = options.outWidth;
		int picHeight = options.outHeight;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = (int) (Math.floor(dm.widthPixels));
		int screenHeight = (int) (Math.floor(dm.heightPixels));

		// inSampleSize is the integer ratio of the longer side to the matching screen side; for
		// example, 3000x2000 on a 1080-pixel-wide screen gives 3000 / 1080 = 2.
		options.inSampleSize = 1;
		if (picWidth > picHeight) {
			if (picWidth > screenWidth)
				options.inSampleSize = picWidth / screenWidth;
		} else {
			if (picHeight > screenHeight)
				options.inSampleSize = picHeight / screenHeight;
		}

		options.inJustDecodeBounds = false;

		Bitmap newBm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
				baos.size(), options);
		System.gc();
		return newBm;
	}

	/**
	 * 根据图片Uri按屏幕尺寸缩小采样读取bitmap
	 * 
	 * @param uri
	 * @return 读取失败时为null
	 */
	private Bitmap compressBitmap(Uri uri) {
		Bitmap newBm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding with inJustDecodeBounds fills only outWidth and outHeight, so the stream is
			// opened again for the real, subsampled decode.
			options.inJustDecodeBounds = true;
			newBm = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, options);

			int picWidth = options.outWidth;
			int picHeight = options.outHeight;

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenWidth = (int) (Math.floor(dm.widthPixels));
			int screenHeight = (int) (Math.floor(dm.heightPixels));

			// Same sampling rule as above: a 2000x3000 portrait image on a 1920-pixel-high screen
			// gives 3000 / 1920 = 1, so it is decoded at full size.
			options.inSampleSize = 1;
			if (picWidth > picHeight) {
				if (picWidth > screenWidth)
					options.inSampleSize = picWidth / screenWidth;
			} else {
				if (picHeight > screenHeight)
					options.inSampleSize = picHeight / screenHeight;
			}

			options.inJustDecodeBounds = false;
			newBm = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, options);

			System.gc();
		} catch (Exception e) {
		}

		// Any exception during decoding is swallowed, and callers receive whatever was decoded so
		// far, which can be null.
		return newBm;

	}

	/**
	 * 拍照或选照片后，存储图片到手机, 然后返回手机内图片路径
	 */
	public String saveBitmap(Context context, Bitmap mBitmap, File pic_file,
			String mFileName) {
		// Creates the folder and file when needed, writes the bitmap as JPEG at quality 70 and
		// returns the absolute path only if flush and close succeed; otherwise it returns null.
		String file_path = null;

		if (!pic_file.exists()) {
			if (!pic_file.mkdirs()) {
				Toast.makeText(context, "Can't make path to save pic.",
						Toast.LENGTH_LONG).show();
			}
		}
		File pictureFile = new File(pic_file, mFileName);
		if (!pictureFile.exists()) {
			try {
				pictureFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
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
	 * Deletes the file at path; an empty path or a missing file is a no-op.
	 */
	private void deleteTempFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Same behaviour as deleteTempFile; the recording code calls this one.
	 */
	private void deleteTempFlie(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes what processLogic set up: the receiver, the published chat id and the service
		// binding.
		unregisterReceiver(mBroadcastReceiver);
		Constant.TO_CHAT_USER_ID = null;
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first Back press only closes an open emoji panel and returns false; a Back press
		// with the panel closed stops playback and finishes with the zoom/slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
			keyBoardSwitch.setImageResource(R.drawable.btn_msg_face_selector);
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MyMediaPlay.getInstance().isPlaying()) {
				MyMediaPlay.getInstance().stop();
			}
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		// Finishing a recording that is still running when the screen leaves stops the recorder
		// and timer and sends the clip if the press lasted long enough.
		if(recordingStarted){
			recordingStarted = false;
			sendRecord();
		}
		super.onPause();
	}

}
