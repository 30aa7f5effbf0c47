/*
 * Lets a user write a message of up to 160 characters, optionally attach one photo from the camera
 * or a picked image, and publish it. A captured or picked image is decoded at reduced size and
 * rotated by its EXIF angle. It is then saved as a JPEG in a temporary cache folder, with the path
 * kept in file_path, and shown as a small thumbnail. On publish, a set file_path means the image
 * is uploaded first and the returned URL goes to createQuestions; otherwise the message goes
 * alone. A successful result is handed back to the caller as a QuestionsVo extra and the screen
 * closes.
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
import com.fenmevel.model.QuestionsVo;
import com.fenmevel.task.CreateQuestionsAsynTask;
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

public class LeaveMsgEditActivity extends BaseActivity {
	private Button mBackBtn, mSendBtn;
	private TextView titleTv, limitCountTv;
	private ImageView leaveIv;
	private SharedPreferences userSp;
	/**
	 * file_path stays null until an image has been saved, and a non-null value is what makes
	 * publishing upload an image first; shop_user_id comes from the launching intent and user_id
	 * from the user preferences.
	 */
	private String shop_user_id, user_id, file_path; // 图片缓存路径
	private EditText contentEt;
	private RelativeLayout rellayout;
	/**
	 * The two request codes tell onActivityResult whether the result came from the camera or from
	 * the picker.
	 */
	private static final int REQUEST_CAMERA = 30;
	private static final int REQUEST_PHOTO = 31;
	private File diskCacheDir;
	private CreateQuestionsAsynTask createQuestionsAsynTask;
	/**
	 * Used as the thumbnail target size and, squared and doubled, as its pixel cap.
	 */
	private static final int defaultPicSize = 100; // 默认图片大小
	/**
	 * Shared by the input filter and the remaining-characters label, so changing it changes both.
	 */
	private static final int TEXTLIMITCOUNT = 160; // 输入的字符限制
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rellayout_share: // 选择图片
			// The item order here fixes the indices: 0 means camera and 1 means the picker.
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.choose_action))
			.setItems(
					new String[] { getString(R.string.headpic_from_photo),
							getString(R.string.headpic_from_album) },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case 0:// 拍摄
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								// EXTRA_OUTPUT makes the camera write the full image to the fixed
								// temp path, which the REQUEST_CAMERA branch reads back instead of
								// the returned intent.
								getImageByCamera
								.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												Constant.TEMP_PREVIEW_PIC)));
								startActivityForResult(getImageByCamera,
										REQUEST_CAMERA);
								break;
							case 1:// 本地相册
								// Requests a media scan of the temp camera file before the picker
								// opens.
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
		case R.id.btn_publish:
			// An empty text stops publishing before any progress dialog is shown.
			if(TextUtils.isEmpty(contentEt.getText())){
				showToast("请输入留言信息");
			}else{
				// The progress dialog is dismissed either in the no-network branch below or by the
				// task listener once the request finishes.
				showPD("正在发布");
				if (Utils.hasNetwork(this)) {
					if(file_path!=null){ //有图片
						// The upload runs on a pool thread; its callback then starts createQuestions
						// on the UI thread, and the text is read from contentEt at that moment.
						ThreadPoolManager.getInstance().addTask(new Runnable() {
							
							@Override
							public void run() {
								NetUtil.uploadFile(file_path, new FileUploadCallback() {
									
									@Override
									public void uploadFile(final String file_url) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												createQuestions(shop_user_id, user_id,contentEt.getText().toString(), file_url);
											}
										});
									}
								});
							}
						});
						
					}else{
						// With no image, the request starts at once on the UI thread with a null
						// image URL.
						createQuestions(shop_user_id, user_id,contentEt.getText().toString(), null);
					}
					
				} else {
					dismissPD();
					showToast(getString(R.string.net_unavailable));
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_leave_msg_edit);

	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mSendBtn = (Button) findViewById(R.id.btn_publish);
		titleTv = (TextView) findViewById(R.id.tv_title_name);
		leaveIv = (ImageView) findViewById(R.id.iv_leave);
		contentEt = (EditText) findViewById(R.id.et_content);
		limitCountTv=(TextView) findViewById(R.id.tv_limit_count);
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
		titleTv.setText("留言");
		limitCountTv.setText("可以输入:"+TEXTLIMITCOUNT);
		// The filter caps input at TEXTLIMITCOUNT characters and reports the current count to
		// wordsNumListener, which rewrites the remaining-count label.
		contentEt.setFilters(new InputFilter[]{new WordsLimitFilter(TEXTLIMITCOUNT, wordsNumListener)});
		diskCacheDir = Utils.getDiskCacheDir(this, "temporary");
		shop_user_id = getIntent().getStringExtra("shop_user_id");
		userSp = this.getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
		// user_id is null when the preferences hold no value; it is passed on to the request as
		// is.
		user_id = userSp.getString("user_id", null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 保存图片到本地 **/
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA: {
				File file = new File(Constant.TEMP_PREVIEW_PIC);
				Bitmap bm = compressBitmap(Uri.fromFile(file));
				int angle = Utils.getExifOrientation(file.getAbsolutePath());
				// Rotation runs only for a nonzero EXIF angle; if it runs out of memory, the
				// unrotated bitmap is kept.
				if (angle != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(angle);
					if (bm != null)
						try {
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
									bm.getHeight(), matrix, true);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
				}

				// The file is named by a 14-digit timestamp plus .jpg, so two saves within the
				// same second share one name and the second overwrites the first.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String date = format.format(new Date(System
						.currentTimeMillis()));

				// A failed decode leaves file_path and the preview unchanged.
				if (bm == null)
					break;
				file_path = saveBitmap(this, bm, diskCacheDir, date
						+ ".jpg");
				// The thumbnail is made before bm is recycled, because a recycled bitmap can no
				// longer be compressed.
				if (!TextUtils.isEmpty(file_path)) {
					Bitmap thumbnailBm = compressToNailBitmap(bm);
					if (!bm.isRecycled())
						bm.recycle();
					leaveIv.setImageBitmap(thumbnailBm);

				}
				break;
			}
			case REQUEST_PHOTO: {
				Uri uri = data.getData();
				Bitmap bm = compressBitmap(uri);

				SimpleDateFormat format = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String date = format.format(new Date(System
						.currentTimeMillis()));
				if (bm != null) {
					// As in the camera branch, orientation is read from the picked original and
					// the bitmap is rotated before saving, as the saved copy carries no EXIF.
					int angle = Utils.getExifOrientation(Utils.getPathFromURI(uri, this));
					if (angle != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(angle);
						try {
							bm = Bitmap.createBitmap(bm, 0, 0, bm
									.getWidth(), bm.getHeight(), matrix,
									true);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					file_path = saveBitmap(this, bm, diskCacheDir, date
							+ ".jpg");

					Bitmap thumbnailBm = compressToNailBitmap(bm);
					// The thumbnail is set only inside this check.
					if (!bm.isRecycled()) {
						bm.recycle();
						leaveIv.setImageBitmap(thumbnailBm);
					}
				} else {
					Toast.makeText(this, getString(R.string.no_pic),
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			}
		}

	}

	/**
	 * 压缩原图片
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap compressBitmap(Uri uri) {

		// Decodes twice: the first pass reads only the bounds, and the second decodes with the
		// chosen sample size. An exception or out-of-memory error returns whatever bitmap holds,
		// which is null if the second decode never finished. For example, on a 1080x1920 screen
		// with a 4000x3000 source, height=4000 and width=3000. The width>height test fails, so
		// inSampleSize is round(3000/1080)=3. The cap is 4,147,200 pixels and 12,000,000/9 is
		// about 1,333,333, so it stays 3.
		Bitmap bitmap = null;
		try {
			// 检查图片大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, options);
			// height holds the source width and width the source height; the comparisons below use
			// them as assigned.
			int height = options.outWidth; // get original height
			int width = options.outHeight;

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int reqWidth = (int) Math.floor(metrics.widthPixels);
			int reqHeight = (int) Math.floor(metrics.heightPixels);
			options.inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				// Calculate ratios of height and width to requested height and
				// width
				if (width > height) {
					options.inSampleSize = Math
							.round((float) height / (float) reqHeight);
				} else {
					options.inSampleSize = Math
							.round((float) width / (float) reqWidth);
				}

				// This offers some additional logic in case the image has a
				// strange
				// aspect ratio.
				float totalPixels = width * height;
				// The cap allows twice the screen's pixel count, and the loop below raises the
				// sample size until the decoded area fits under it.
				float totalReqPixelsCap = reqWidth * reqHeight * 2;

				while (totalPixels / (options.inSampleSize * options.inSampleSize) > totalReqPixelsCap) {
					options.inSampleSize++;
				}
			}

			// 开始真正压缩图片
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * 压缩缩略图
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap compressToNailBitmap(Bitmap bitmap) {
		// Re-encodes the bitmap in memory as JPEG at quality 100, then decodes those bytes with a
		// sample size. When both sides are at most defaultPicSize, the preset sample size of 10 is
		// used. Example for 1333x1000 if Utils.dip2px returns 255: round(1000/255)=4 gives 83,312
		// pixels per sample, which is over the 20,000 cap, so the loop steps up to 9 (1,333,000/81
		// is about 16,456).
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int height = bitmap.getWidth(); // get original height
		int width = bitmap.getHeight();
		options.inSampleSize = 10;
		if (height > defaultPicSize || width > defaultPicSize) {
			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				options.inSampleSize = Math.round((float) height
						/ (float) Utils.dip2px(context, defaultPicSize));
			} else {
				options.inSampleSize = Math.round((float) width
						/ (float) Utils.dip2px(context, defaultPicSize - 15));
			}
			// This offers some additional logic in case the image has a
			// strange
			// aspect ratio.
			float totalPixels = width * height;
			float totalReqPixelsCap = defaultPicSize * defaultPicSize * 2;

			while (totalPixels
					/ (options.inSampleSize * options.inSampleSize) > totalReqPixelsCap) {
				options.inSampleSize++;
			}
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos
				.size(), options);
	}

	/**
	 * 保存图片
	 * 
	 * @param context
	 * @param mBitmap
	 * @param pic_file
	 *            (File) 将要保存的图片文件
	 * @param mFileName
	 *            (String) 将要保存的图片文件名称
	 * @return String path of bitmap;
	 */
	public String saveBitmap(Context context, Bitmap mBitmap,
			File pic_file, String mFileName) {
		// The absolute path of the target file is returned whether or not the mkdirs,
		// createNewFile or write steps succeeded; failures are only toasted or logged.
		boolean result = false;
		if (!pic_file.exists()) {
			result = pic_file.mkdirs();
			if (result == false) {
				Toast.makeText(context, "Can't make path to save pic.",
						Toast.LENGTH_LONG).show();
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
		try {
			FileOutputStream fOut = new FileOutputStream(pictureFile);
			// Saved at JPEG quality 70; this saved file is the one later uploaded.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pictureFile.getAbsolutePath();

	}

	WordsLimitFilter.WordsNumListener wordsNumListener = new WordsLimitFilter.WordsNumListener() {
		@Override
		public void currentWordsNum(int wordsNum) {
			limitCountTv.setText("可以输入:"+(TEXTLIMITCOUNT-wordsNum));
		}
	};

	/**
	 * 提交留言
	 * @param user_id 没有签到,则传null 
	 * @param message
	 * @param img_url  没有图片,则传null
	 */
	private void createQuestions(String shop_user_id,String user_id, String message, String img_url) {
		// A call made while an earlier request is still RUNNING is dropped, so repeated taps start
		// only one request.
		if( null == createQuestionsAsynTask || createQuestionsAsynTask.getStatus() != AsyncTask.Status.RUNNING ) {
			createQuestionsAsynTask = new CreateQuestionsAsynTask();
			createQuestionsAsynTask.setListener( mCreateQuestionsAsynTaskListener );
			TaskParams mTaskParams = new TaskParams();
			mTaskParams.put( "shop_user_id", shop_user_id);
			mTaskParams.put( "user_id", user_id);
			mTaskParams.put( "message", message);
			mTaskParams.put( "img_url", img_url);
			createQuestionsAsynTask.execute( mTaskParams);
		}
	}

	private TaskListener mCreateQuestionsAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute( GenericTask task,Object result) {
			// The progress dialog shown on publish is closed for both success and failure.
			dismissPD();
			if (result != null) {
				showToast("发布留言成功");
				QuestionsVo mQuestionsVo=(QuestionsVo) result;
				Intent mIntent=new Intent(LeaveMsgEditActivity.this,LeaveMsgListActivity.class);
				// The list screen reads this extra with getSerializableExtra and puts it at the
				// top of its list.
				mIntent.putExtra("question", mQuestionsVo);
				setResult(RESULT_OK, mIntent);
				LeaveMsgEditActivity.this.finish();
			} else {
				showToast("发布留言失败");

			}
		}

		@Override
		public String getName() {
			return "mRankingsTaskListener";
		}
	};
}
