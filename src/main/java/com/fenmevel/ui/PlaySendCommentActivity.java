/*
 * A screen for posting a comment, with an optional photo, on the activity item passed in the
 * starting intent. The photo is taken by camera or picked from the gallery, then downscaled to the
 * display, rotated by its EXIF orientation, saved as a JPEG in a cache folder and previewed as a
 * thumbnail. Its saved path is kept in file_path. On send, that file is uploaded first on a
 * thread-pool thread, and the returned URL is posted with the text through
 * PlayActiveLeaveMessageAsynTask. The task's listener dismisses the progress dialog and closes the
 * screen only when a non-null result comes back.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.iinterface.FileUploadCallback;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayActiveLeaveMessageAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.LogUtil;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 玩转发表回复
 */
public class PlaySendCommentActivity extends BaseActivity {
	// tag
	private static final String TAG = "PlaySendCommentActivity";
	// control
	private Button mBackBtn,mSendBtn;

	private TextView titleTv;

	private ImageView leaveIv;
	private EditText contentEt;
	private RelativeLayout rellayout;
	// request code
	private static final int REQUEST_CAMERA = 30;
	private static final int REQUEST_PHOTO = 31;
	// content limit count
	private TextView limitCountTv;
	// content limit count
	private static final int TEXTLIMITCOUNT = 140;
	private File diskCacheDir = null;
	/**
	 * Null until a photo has been saved; send checks it to choose between uploading the picture
	 * first and posting text only.
	 */
	private String file_path =  null;
	/**
	 * Target edge for the thumbnail; compressToNailBitmap uses it in its size checks and in its
	 * pixel cap of 100 * 100 * 2 = 20000.
	 */
	private static final int defaultPicSize = 100;
	private SharedPreferences userSp;
	private String user_id;
	private PlayActivitysVo mActivesVo;
	private String active_id;
	/**
	 * Kept between sends so createQuestions can tell whether a post is still running and ignore a
	 * second tap.
	 */
	private PlayActiveLeaveMessageAsynTask activeLeaveMessageAsynTask;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_publish:
			// Empty text stops the send even when a photo is attached.
			if (TextUtils.isEmpty(contentEt.getText())) {
				showToast("请输入评论信息");
			} else {
				// The progress dialog is shown before the network check, so the no-network branch
				// must dismiss it itself.
				showPD("正在发布");
				if (Utils.hasNetwork(this)) {
					// upload pic,if possible.
					if (file_path != null) {
						ThreadPoolManager.getInstance().addTask(new Runnable() {

							@Override
							public void run() {
								//上传图片
								NetUtil.uploadFile(file_path, new FileUploadCallback() {

									@Override
									public void uploadFile(final String url) {
										Log.i(TAG, "空111111"+url);
										// The text is read when the upload finishes, not when send
										// was tapped, so edits made during the upload are posted.
										// The task starts on the main thread, as AsyncTask asks.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												createQuestions(active_id,contentEt.getText().toString(), url);
											}
										});
									}

								});
							}

						});
					} else {
						Log.i(TAG, "空22222");
						// Without a photo the post starts at once on the main thread, with a null
						// img_url.
						createQuestions(active_id,contentEt.getText().toString(), null);
					}
				} else {
					dismissPD();
					showToast(getString(R.string.net_unavailable));
				}
			}
			break;
		case R.id.rellayout_share:
			// choose action to upload pic.
			// action dialog
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.choose_action))
					.setItems(
							new String[] {
									getString(R.string.headpic_from_photo),
									getString(R.string.headpic_from_album) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// The camera writes its full-size picture to
										// Constant.TEMP_PREVIEW_PIC through EXTRA_OUTPUT, and
										// onActivityResult reads it back from that same path.
										Intent getImageByCamera = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										getImageByCamera.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Constant.TEMP_PREVIEW_PIC)));
										startActivityForResult(
												getImageByCamera, REQUEST_CAMERA);
										break;

									case 1:
										Intent getImage = new Intent(
												Intent.ACTION_GET_CONTENT);
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										// Only JPEG images are offered by the picker.
										getImage.setType("image/jpeg");
										startActivityForResult(getImage,
												REQUEST_PHOTO);
										break;
									}
								}

							}).show();
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_send_comment_edit);
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mSendBtn = (Button)findViewById(R.id.btn_publish);
		titleTv = (TextView) findViewById(R.id.tv_title_name);
		leaveIv = (ImageView) findViewById(R.id.iv_leave);
		contentEt = (EditText) findViewById(R.id.et_content);
		limitCountTv = (TextView) findViewById(R.id.tv_limit_count);
		rellayout = (RelativeLayout) findViewById(R.id.rellayout_share);

	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		rellayout.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		titleTv.setText("发布评论");
		// Starts at the full 140; wordsNumListener lowers it as text is typed.
		limitCountTv.setText("可以输入:" + TEXTLIMITCOUNT);
		// 将监听添加到过滤器中
		contentEt.setFilters(new InputFilter[] { new WordsLimitFilter(
				TEXTLIMITCOUNT, wordsNumListener) });
		contentEt.getText().toString().trim();
		diskCacheDir = Utils.getDiskCacheDir(this,
				"temporary");
		// Expects the starting intent to carry a serializable PlayActivitysVo under "PlaySend";
		// active_id is taken from it.
		mActivesVo = (PlayActivitysVo) getIntent().getExtras().getSerializable("PlaySend");
		active_id = mActivesVo.getId();
		LogUtil.i(TAG, "12312"+active_id);
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				MODE_PRIVATE);
		user_id = userSp.getString("user_id", null);
		// This replaces the id read from preferences, so user_id holds the id from mActivesVo and
		// is sent as both to_user_id and active_user_id.
		user_id = mActivesVo.getUser_id();
	}

	/**
	 * 输入监听key
	 */
	WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener() {

		@Override
		public void currentWordsNum(int count) {
			// Shows the characters left; with 25 typed it reads 140 - 25 = 115.
			limitCountTv.setText("可以输入:" + (TEXTLIMITCOUNT - count));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave file_path and the preview as they were.
		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			Bitmap thumbnail;
			switch (requestCode) {
			case REQUEST_CAMERA:
				File file = new File(Constant.TEMP_PREVIEW_PIC);
				bm = compressBitmap(Uri.fromFile(file));
				if (bm == null) {
					// A null bitmap from compressBitmap skips rotation and saving for this pick.
					break;
				}
				int angle = Utils
						.getExifOrientation(file.getAbsolutePath());
				if (angle != 0) {
					// 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
					Matrix m = new Matrix();
					m.postRotate(angle);
					try {
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), m, true);
						//参数图片  参数x 参数y
					} catch (OutOfMemoryError e) {
						// If the rotated copy runs out of memory, bm keeps the unrotated bitmap
						// and is saved as it is.
						e.printStackTrace();
					}
				}
				// 采用时间戳作为文件名
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// The name has one-second resolution, so two saves in the same second share a file
				// name and the later write replaces the earlier file.
				String date = formatter.format(new Date(System
						.currentTimeMillis()));
				// save temp image to disk
				file_path = saveBitmap(this, bm, diskCacheDir, date + ".jpg");
				if (!TextUtils.isEmpty(file_path)) {
					// The thumbnail is decoded from fresh JPEG bytes, so bm can be recycled right
					// after without affecting the preview.
					thumbnail = compressToNailBitmap(bm);
					if (!bm.isRecycled()) {
						bm.recycle();
					}
					leaveIv.setImageBitmap(thumbnail);
				}
				
				break;

			case REQUEST_PHOTO:
				Uri PhotoUri = data.getData();
				bm = compressBitmap(PhotoUri);
				if (bm == null) {
					break;
				}
				// 采用时间戳作为文件名
				SimpleDateFormat formatter2 = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String date2 = formatter2.format(new Date(System
						.currentTimeMillis()));
				// The orientation is read from the album original, as a saved copy carries no
				// EXIF, and the bitmap is rotated before it is saved.
				int angle2 = Utils
						.getExifOrientation(Utils.getPathFromURI(PhotoUri, this));
				if (angle2 != 0) {
					// 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
					Matrix m = new Matrix();
					m.postRotate(angle2);
					try {
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), m, true);
						//参数图片  参数x 参数y
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				// save temp image to disk
				file_path = saveBitmap(this, bm, diskCacheDir, date2 + ".jpg");
				// A new pick replaces file_path, so only the latest photo is uploaded.
				thumbnail = compressToNailBitmap(bm);
				if (!bm.isRecycled()) {
					bm.recycle();
					leaveIv.setImageBitmap(thumbnail);
				}
				break;
			}
		}
	}

	/**
	 * compress bitmap.
	 * 
	 * @param photoUri
	 * @return
	 */
	private Bitmap compressBitmap(Uri photoUri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass fills only outWidth and outHeight; the stream
			// is opened again for the real decode below.
			bitmap = BitmapFactory
					.decodeStream(getContentResolver().openInputStream(
							photoUri), null, options);
			// the width and height values are taken crosswise here
			int imgWidth = options.outHeight;
			int imgHeight = options.outWidth;

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The request size is the whole display, so only pictures larger than the screen are
			// sampled down.
			int requstWidth = (int) Math.floor(metrics.widthPixels);
			int requstHeight = (int) Math.floor(metrics.heightPixels);
			options.inSampleSize = 1;
			if (imgHeight > requstHeight || imgWidth > requstWidth) {
				// 计算出实际宽高和目标宽高的比率
				if (imgWidth > imgHeight) {
					// Example: outWidth 4000 and outHeight 3000 give imgWidth 3000 and imgHeight
					// 4000. On a 1080 x 1920 screen the else branch gives round(3000 / 1080) = 3.
					options.inSampleSize = Math.round((float) imgHeight / (float) requstHeight);
				} else {
					options.inSampleSize = Math.round((float) imgWidth / (float) requstWidth);
				}
				float totalPixels = imgWidth * imgHeight;
				float totalReqPixelsCap = requstWidth * requstHeight * 2;
				// Raises the sample size until the decoded pixel count fits in twice the screen's.
				// In the example, 12,000,000 / 9 is about 1,333,333, under the cap of 4,147,200,
				// so 3 stays.
				while (totalPixels / (options.inSampleSize * options.inSampleSize) > totalReqPixelsCap) {
					options.inSampleSize++;
				}
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(photoUri), null, options);//bitmap
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		// Returns null when the stream cannot be opened or decoding runs out of memory; callers
		// then skip rotation and saving.
		return bitmap;
	}

	/**
	 * 压缩成缩略图
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap compressToNailBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BitmapFactory.Options options = new BitmapFactory.Options();
		int requstWidth = defaultPicSize;
		options.inJustDecodeBounds = true;
		//把原图压为1.00画质，baos包含了图片原信息
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		// the width and height values are taken crosswise here
		int imgWidth = bitmap.getHeight();
		int imgHeight = bitmap.getWidth();
		// A bitmap no larger than 100 on either side skips the branch below and is still decoded
		// at a sample size of 10.
		options.inSampleSize = 10;
		if (imgHeight > defaultPicSize || imgWidth > defaultPicSize) {
			// 计算出实际宽高和目标宽高的比率
			if (imgWidth > imgHeight) {
				// If the rounded ratio comes out 0, the loop below still lifts it: the float
				// division by zero gives Infinity, which exceeds the cap, so the size rises to at
				// least 1.
				options.inSampleSize = Math.round((float) imgHeight
						/ (float) Utils.dip2px(context, defaultPicSize));
			} else {
				options.inSampleSize = Math.round((float) imgWidth
						/ (float) Utils.dip2px(context, defaultPicSize - 15));
			}
			float totalPixels = imgWidth * imgHeight;
			float totalReqPixelsCap = requstWidth * requstWidth * 2;
			// Example: a 1080 x 1440 bitmap has 1,555,200 pixels. If dip2px(100) returns 300, the
			// branch gives round(1080 / 300) = 4, and the loop raises that to 9, since 1,555,200 /
			// 81 = 19,200 is the first result within 20,000.
			while (totalPixels / (options.inSampleSize * options.inSampleSize) > totalReqPixelsCap) {
				options.inSampleSize++;
			}
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
				baos.size(), options);
		return bitmap;
	}

	/**
	 * save bitmap to disk.
	 * 
	 * @param mContext
	 * @param mBitmap
	 * @param mCacheDir
	 * @param mFileName
	 * @return
	 */
	public String saveBitmap(Context mContext, Bitmap mBitmap, File mCacheDir,
			String mFileName) {
		// A failed mkdirs only shows a toast; the method still tries to create and write the file.
		if (!mCacheDir.exists()) {
			if (!mCacheDir.mkdirs()) {
				// show toast,failed to create temp file.
				Toast.makeText(mContext, "Can't make path to save pic.",
						Toast.LENGTH_LONG).show();
			}
		}
		File f = new File(mCacheDir, mFileName);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(f);
			// The saved copy is written at JPEG quality 70, which is the file later uploaded.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// I/O errors above are only printed, and the path of f is returned either way.
		return f.getAbsolutePath();

	}

	/**
	 * @param active_id
	 * @param message
	 * @param img_url
	 */
	private void createQuestions(String active_id, String message, String img_url) {
		// While a post is running, further calls do nothing, so a repeated send does not start a
		// second post.
		if (activeLeaveMessageAsynTask == null
				|| activeLeaveMessageAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			activeLeaveMessageAsynTask = new PlayActiveLeaveMessageAsynTask();
			activeLeaveMessageAsynTask
					.setListener(mActiveLeaveMessageAsynTaskListener);

			TaskParams params = new TaskParams();
			params.put("active_id", active_id);
			params.put("message", message);
			params.put("img_url", img_url);
			params.put("to_user_id", user_id);
			params.put("active_user_id", user_id);
			LogUtil.i(TAG, "55555"+params.get("active_id"));
			activeLeaveMessageAsynTask.execute(params);
		}
	}
	private TaskListener mActiveLeaveMessageAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {

			// Runs for both outcomes, closing the dialog opened in onClick.
			dismissPD();
			System.out.println("result" + result);
			// Only a non-null result counts as success. A failure keeps the screen open with the
			// text and photo in place, so send can be tapped again.
			if (result != null) {
				showToast("发布评论成功");
				finish();
			} else {
				showToast("发布评论失败");
			}
		}

		@Override
		public String getName() {
			return "mRankingsTaskListener";
		}
	};
}
