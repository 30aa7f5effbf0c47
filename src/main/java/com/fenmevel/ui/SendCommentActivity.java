/*
 * Lets the user write a comment of up to 140 characters for an activity, optionally attach a
 * camera or gallery photo, and publish it. Picking a photo goes through onActivityResult, which
 * downsamples it with compressBitmap, rotates it by its EXIF orientation, writes it as a JPEG into
 * a temporary cache directory via saveBitmap and shows a thumbnail from compressToNailBitmap; the
 * saved path is kept in file_path. On publish, a set file_path is first uploaded on a pooled
 * thread and the returned URL is passed back to the main thread, where createQuestions starts
 * ActiveLeaveMessageAsynTask. The task listener closes the progress dialog and, on a non-null
 * result, hands the posted ActiveQuestionsVo back to the caller with RESULT_OK.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.iinterface.FileUploadCallback;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.task.ActiveLeaveMessageAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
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

public class SendCommentActivity extends BaseActivity {
	private static final String TAG = "SendCommentActivity";
	// 文本的最大字数
	private static final int TEXTLIMITCOUNT = 140;
	private EditText contentEt;
	private Button mBackBtn;
	private Button mSendBtn;
	// 标题
	private TextView titleTv;
	private ImageView leaveIv;
	private TextView limitCountTv;
	private String active_id;
	private File diskCacheDir;
	private ActivesVo mActivesVo;
	private SharedPreferences userSp;
	private String  user_id;
	/**
	 * Absolute path of the last saved attachment. It stays null until a photo is picked, each new
	 * pick overwrites it, and a non-null value makes publish upload the file before posting.
	 */
	private String file_path;
	private RelativeLayout rellayout;//选择图片的父布局
	private ActiveLeaveMessageAsynTask activeLeaveMessageAsynTask;// 网络请求类
	/**
	 * These two request codes select the matching branch in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 30;
	private static final int REQUEST_PHOTO = 31;
	/**
	 * Thumbnail target size used by compressToNailBitmap, which passes it to Utils.dip2px and also
	 * compares it directly against bitmap pixel sizes.
	 */
	private static final int defaultPicSize = 100;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_publish:
			// An empty comment stops here, before any progress dialog is shown.
			if (TextUtils.isEmpty(contentEt.getText())) {
				showToast("请输入评论信息");
				return;
			}
			// The dialog is shown before the network check, so the no-network branch below has to
			// dismiss it again.
			showPD("正在发布");
			if (Utils.hasNetwork(this)) {
				if(file_path!=null){
				//当图片路径不为空时进行文件上传
				ThreadPoolManager.getInstance().addTask(new Runnable() {	
					@Override
					public void run() {
						// The upload runs off the UI thread. The comment text is read from
						// contentEt only when the callback fires, so it is whatever the field
						// holds at that later moment.
						NetUtil.uploadFile(file_path,new FileUploadCallback() {				
							@Override
							public void uploadFile(final String img_url) {// 图片上传之后
								// The task starts on the main thread, as AsyncTask asks.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										createQuestions(active_id,contentEt.getText().toString(),img_url);
									}
								});
							}
						});
					}
				});
				}else{ 
				// Without an attachment the comment is posted at once with a null img_url.
				createQuestions(active_id,contentEt.getText().toString(),null);
				}
			} else {
				dismissPD();
				showToast(getString(R.string.net_unavailable));
			}
			
			break;
		case R.id.rellayout_share: 
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.choose_action))
			.setItems(
					new String[] { getString(R.string.headpic_from_photo),
							getString(R.string.headpic_from_album) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: 
								// The camera writes its full-size image to
								// Constant.TEMP_PREVIEW_PIC, which the REQUEST_CAMERA branch of
								// onActivityResult reads back from that same path.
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
								// Opens a picker for openable JPEG content; the chosen Uri comes
								// back as data.getData() in the REQUEST_PHOTO branch.
								Intent getImage = new Intent(
										Intent.ACTION_GET_CONTENT);
								getImage.addCategory(Intent.CATEGORY_OPENABLE);
								getImage.setType("image/jpeg");
								startActivityForResult(getImage, REQUEST_PHOTO);
								sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC))));
								break;
							}
						}
					}).show();
			break;

		default:
			break;
		}
	}

	/** 设置content监听器可以实现字数限制且可以知道剩余字数 */
	WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener() {
		@Override
		public void currentWordsNum(int currentNum) {
			// Shows how many characters remain; with 25 typed, 140 - 25 = 115 is displayed.
			limitCountTv.setText("可以输入:" + (TEXTLIMITCOUNT - currentNum));
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_send_comment_edit);
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mSendBtn = (Button) findViewById(R.id.btn_publish);
		titleTv = (TextView) findViewById(R.id.tv_title_name);
		leaveIv=(ImageView) findViewById(R.id.iv_leave);
		contentEt = (EditText) findViewById(R.id.et_content);
		limitCountTv = (TextView) findViewById(R.id.tv_limit_count);
		rellayout=(RelativeLayout) findViewById(R.id.rellayout_share);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		rellayout.setOnClickListener(this);
	}

	private TaskListener mActiveLeaveMessageAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			// A null result counts as failure, and the screen stays open so the same text can be
			// sent again.
			if (result != null) {
				showToast("发布评论成功");
				ActiveQuestionsVo mActiveQuestions = (ActiveQuestionsVo)result;
				Intent mIntent=new Intent(SendCommentActivity.this,ActDetailActivity.class);
				mIntent.putExtra("active_question", mActiveQuestions);
				// The caller receives the new comment under the "active_question" extra together
				// with RESULT_OK.
				setResult(RESULT_OK, mIntent);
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

	@Override
	protected void processLogic() {
		titleTv.setText("发布评论");
		// Shows the full allowance before anything is typed; the filter's listener updates it
		// afterwards.
		limitCountTv.setText("可以输入:" + TEXTLIMITCOUNT);
		// 设置评论的最大字数
		contentEt.setFilters(new InputFilter[] { new WordsLimitFilter(
				TEXTLIMITCOUNT, wordsNumListener) });
		String content = contentEt.getText().toString().trim();
		// Attachments are saved into this "temporary" cache directory; saveBitmap creates it if it
		// is missing.
		diskCacheDir = Utils.getDiskCacheDir(this, "temporary");
		// getExtras() is dereferenced directly, so the starting intent is expected to carry
		// extras.
		mActivesVo = (ActivesVo) getIntent().getExtras().getSerializable("to_active"); 
		active_id = getIntent().getStringExtra("active_id");
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		user_id=userSp.getString("user_id", null);
	}
   
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves file_path and the current thumbnail as they were.
		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			int degrees = 0;
			String preview_pic_name = null;
			Bitmap nail_bitmap=null;
			switch (requestCode) {
			case REQUEST_CAMERA:
				File preview = new File(Constant.TEMP_PREVIEW_PIC);
				Uri uri = Uri.fromFile(preview);
				bm = compressBitmap(uri);// 照相缩放

				// The orientation comes from the file the camera wrote; a nonzero angle rotates
				// the decoded bitmap by that many degrees.
				degrees = Utils.getExifOrientation(preview.getAbsolutePath());
				if (0 != degrees) {
					Matrix m = new Matrix();
					m.postRotate(degrees);
					if (null != bm) {
						try {
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
									bm.getHeight(), m, true);
						} catch (OutOfMemoryError ooe) {
							ooe.printStackTrace();
						}
					}
				}
				// The file is named by a timestamp to the second, so two picks within the same
				// second write to the same file name.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				preview_pic_name = formatter.format(new Date(System
						.currentTimeMillis()));
				if (bm != null) {
					file_path = saveBitmap(this, bm, diskCacheDir,
							preview_pic_name + ".jpg");
					if(!TextUtils.isEmpty(file_path)){	
						//压缩生成缩略图
						nail_bitmap=compressToNailBitmap(bm);
						// Once the full bitmap has been saved and thumbnailed it is recycled, so
						// only the small thumbnail stays in memory.
						if(!bm.isRecycled()){
							bm.recycle();
						}
						leaveIv.setImageBitmap(nail_bitmap);
					}
				} else {
					Toast.makeText(this, getString(R.string.no_pic),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_PHOTO: 
				// The content Uri of the picked image; it is decoded below and also resolved to a
				// path for the EXIF read.
				Uri originalUri = data.getData(); 
				bm = compressBitmap(originalUri);// 图片缩放
				formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				preview_pic_name = formatter.format(new Date(System
						.currentTimeMillis()));
				if (null != bm) {
					// The orientation is read from the gallery original, as a saved copy carries
					// no EXIF, and the bitmap is rotated before it is saved.
					degrees = Utils.getExifOrientation(Utils.getPathFromURI(originalUri, this));
					if (0 != degrees) {
						Matrix m = new Matrix();
						m.postRotate(degrees);
						try {
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
									bm.getHeight(), m, true);
						} catch (OutOfMemoryError ooe) {
							ooe.printStackTrace();
						}
					}
					file_path = saveBitmap(this, bm, diskCacheDir,
							preview_pic_name + ".jpg");
					//压缩生成缩略图
					nail_bitmap=compressToNailBitmap(bm);
					if(!bm.isRecycled()){
						bm.recycle();
					    leaveIv.setImageBitmap(nail_bitmap);
					}
				} else {
					Toast.makeText(this, getString(R.string.no_pic),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	}
	
	/**
	 * Decodes the image in two passes: a bounds-only pass reads its size, then the real decode
	 * uses an inSampleSize sized to the screen. Example: bounds 3000 by 4000 on a 1080 by 1920
	 * screen give round(3000 / 1080) = 3; 12,000,000 / 9 = 1,333,333 stays under the cap 1080 *
	 * 1920 * 2 = 4,147,200, so 3 is kept. Any exception or OutOfMemoryError is printed and yields
	 * null.
	 */
	private Bitmap compressBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With bounds only, the decode fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, opts);
			int picWidth = opts.outHeight;
			int picHeight = opts.outWidth;
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int reqWidth = (int) Math.floor(displayMetrics.widthPixels);
			int reqHeight = (int) Math.floor(displayMetrics.heightPixels);
			opts.inSampleSize = 1;
			if (picHeight > reqHeight || picWidth > reqWidth) {
				if (picWidth > picHeight) {
					opts.inSampleSize = Math.round((float) picHeight
							/ (float) reqHeight);
				} else {
					opts.inSampleSize = Math.round((float) picWidth
							/ (float) reqWidth);
				}
				final float totalPixels = picWidth * picHeight;
				final float totalReqPixelsCap = reqWidth * reqHeight * 2;
				// Raises the sample size until the decoded pixel count fits within twice the
				// screen's pixel count.
				while (totalPixels / (opts.inSampleSize * opts.inSampleSize) > totalReqPixelsCap) {
					opts.inSampleSize++;
				}
			}
			opts.inJustDecodeBounds = false;
			// A second stream is opened because the first one was consumed by the bounds pass.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds a small preview by JPEG-encoding bm at quality 100 into memory and decoding it back
	 * with a large inSampleSize. Example: a 1080 by 1440 bitmap has 1,555,200 pixels; the loop
	 * needs a sample size whose square exceeds 77.76, so it rises to at least 9, and 1,555,200 /
	 * 81 = 19,200 fits under the 20,000 cap.
	 */
	private Bitmap compressToNailBitmap(Bitmap bm) {
		Bitmap bitmap = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		// The value 10 is kept only when both sides are at most 100 pixels; otherwise it is
		// recomputed below.
		options.inSampleSize = 10;
		if (bmWidth > defaultPicSize || bmHeight > defaultPicSize) {
			if (bmHeight > bmWidth) {
				options.inSampleSize = Math.round((float) bmWidth
						/ Utils.dip2px(context, defaultPicSize));
			} else {
				options.inSampleSize = Math.round((float) bmHeight
						/ Utils.dip2px(context, 85));
			}
			final float totalPixels = bmWidth * bmHeight;

			// Fixed cap of 20,000 pixels for the decoded thumbnail.
			final float totalReqPixelsCap = 20000;
			while (totalPixels / (options.inSampleSize * options.inSampleSize) > totalReqPixelsCap) {
				options.inSampleSize = options.inSampleSize + 1;
			}
		}

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0,
				outputStream.size(), options);

		return bitmap;
	}

	/**
	 * Writes mBitmap as a JPEG at quality 70 into file/mFileName, creating the directory and the
	 * file when needed. I/O errors are only printed, and the absolute path is returned in every
	 * case.
	 */
	public String saveBitmap(Context mContext, Bitmap mBitmap, File file,
			String mFileName) {
		if (!file.exists()) {
			if (!file.mkdirs()) {
				// If the directory cannot be created a toast is shown, and the method still goes
				// on to try writing the file.
				Toast.makeText(mContext, "Can't make path to save pic.",
						Toast.LENGTH_LONG).show();
			}

		}

		File myCaptureFile = new File(file, mFileName);

		if (!myCaptureFile.exists()) {
			try {
				myCaptureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			if (myCaptureFile != null || !myCaptureFile.equals("")) {
				FileOutputStream out = new FileOutputStream(myCaptureFile);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return myCaptureFile.getAbsolutePath();
	}
	

	// 发布评论
	private void createQuestions(String active_id, String message,String img_url) {
		// A new task starts only when none exists or the previous one is not RUNNING, so pressing
		// publish again during a send does nothing. An AsyncTask instance can only be executed
		// once, so each post needs a fresh one.
		if (activeLeaveMessageAsynTask == null
				|| activeLeaveMessageAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			activeLeaveMessageAsynTask = new ActiveLeaveMessageAsynTask();
			activeLeaveMessageAsynTask
					.setListener(mActiveLeaveMessageAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("active_id", active_id);
			params.put("message", message);
			// img_url is null when the comment has no attachment.
			params.put("img_url", img_url);
			activeLeaveMessageAsynTask.execute(params);
		}
	}

}
