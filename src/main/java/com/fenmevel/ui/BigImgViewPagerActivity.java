/*
 * Shows a swipeable full-screen gallery of images whose URLs, start index, author name and
 * watermark flag come from the launching Intent, with a "current/total" counter that follows the
 * selected page. The page listener keeps currentImgURL on the visible image, and the download
 * button reads it. A logged-in user's tap shows a progress dialog and starts a background thread
 * that fetches, decodes, optionally watermarks and saves the image. The thread then posts 1 or 0
 * to a main-thread Handler, which shows the result and dismisses the dialog. A tap with no stored
 * user id opens the login screen instead.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.BigImgView;
import com.fenmevel.view.BigImgViewPager;
import com.fenmevel.view.CustomProgressDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 查看大图显示界面
 * 
 */
public class BigImgViewPagerActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Index of the first page to show; read from "IMG_POS" and used only during onCreate.
	 */
	private int currentPos = 0;
	private BigImgViewPager mViewPager;
	private ImageButton backBtn;
	private RelativeLayout bottmBarlayout;
	private Button downloadBtn;
	private TextView imgNumTv;
	private String[] imgURLarray;
	private SamplePagerAdapter pagerAdapter;
	private Animation myAnimationShow,myAnimationHidden;
	/**
	 * URL of the visible page, written by onCreate and onPageSelected and read by the download
	 * click, so a download always targets the page on screen.
	 */
	private String currentImgURL;
	private BitmapUtil instance;
	/**
	 * Screen width, passed with the current URL to Utils.getCustomWidthImgUrl to build the address
	 * that is actually downloaded.
	 */
	private int defaultWidth;
	private SharedPreferences userSp;
	private CustomProgressDialog pd;
	private String authorName = "";
	/**
	 * When true the saved bitmap first goes through Utils.addWaterMark with authorName;
	 * overwritten from the "ADD_WATER_MARK" extra.
	 */
	private boolean isAddWaterMark = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_big_img);
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		initAnimation();
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.pic_save));
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		downloadBtn = (Button) findViewById(R.id.btn_download);
		imgNumTv = (TextView) findViewById(R.id.tv_num);
		bottmBarlayout = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
		mViewPager = (BigImgViewPager) findViewById(R.id.viewpager);
		backBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		setBackBtn(backBtn);
		setDownloadBtn(downloadBtn);
		setBottmBarlayout(bottmBarlayout);
		setMyAnimationShow(myAnimationShow);
		setMyAnimationHidden(myAnimationHidden);
		// All four extras are required: a missing extras bundle fails here, and an empty
		// "IMG_ARRAY" or an "IMG_POS" outside its range fails at the array access below.
		imgURLarray = getIntent().getExtras().getStringArray("IMG_ARRAY");
		currentPos = getIntent().getExtras().getInt("IMG_POS");
		authorName = getIntent().getExtras().getString("AUTHOR_NAME");
		isAddWaterMark = getIntent().getExtras().getBoolean("ADD_WATER_MARK");
		pagerAdapter = new SamplePagerAdapter(getSupportFragmentManager(),
				imgURLarray);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ImgViewPagerListener());
		// The counter starts as "1/N", so with 5 URLs it reads "1/5".
		imgNumTv.setText(new StringBuffer("1/").append(imgURLarray.length)
				.toString());
		currentImgURL = imgURLarray[currentPos];
		mViewPager.setCurrentItem(currentPos);
		defaultWidth = Utils.getMobileWidth(BigImgViewPagerActivity.this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_download:
			// A non-empty "user_id" in the user preferences counts as logged in.
			if(!TextUtils.isEmpty(userSp.getString("user_id", ""))){
				// Guard keeps a second tap from calling show on a dialog that is already visible.
				if(!pd.isShowing()){
					pd.show();
				}
				// Each tap starts its own thread, so quick repeated taps start parallel downloads
				// of the same image.
				new MyThread(Utils.getCustomWidthImgUrl(currentImgURL,defaultWidth,false)).start();
			}
			else{
				Intent mIntent = new Intent(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化底部栏的动画
	 */
	private void initAnimation() {
		// Show slides the bar from one full height above its place (-1) down to its place (0);
		// hidden does the reverse, and fillAfter keeps the end position after the 200 ms run.
		myAnimationShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		myAnimationHidden = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		myAnimationShow.setFillAfter(true);
		myAnimationHidden.setFillAfter(true);
		myAnimationShow.setDuration(200);
		myAnimationHidden.setDuration(200);
	}

	/**
	 * The result reflects only the decode: it is true when BitmapFactory returned a bitmap, and
	 * false when decoding failed or an IOException was caught here. The save call runs after the
	 * flag is set, so its outcome does not change the result. Runs on MyThread because it does
	 * network I/O.
	 */
	private boolean saveDownloadBitmap(String imgURL) throws IOException {
		//return true if download bitmap success,otherwise return false
		boolean flag = false;
		try {
			URL taskURL = new URL(imgURL);
			/* 打开连接 */
			URLConnection conn = taskURL.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeStream(bis);
			if(bitmap != null){
				flag = true;
			}
			else{
				flag = false;
			}
			if(!isAddWaterMark){
				Utils.saveBitmapToFile(bitmap, Constant.DOWNLOAD_DIR);
			}
			else{
				Utils.saveBitmapToFile(Utils.addWaterMark(BigImgViewPagerActivity.this, bitmap, authorName, 0), Constant.DOWNLOAD_DIR);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public ImageButton getBackBtn() {
		return backBtn;
	}

	public void setBackBtn(ImageButton backBtn) {
		this.backBtn = backBtn;
	}

	public Button getDownloadBtn() {
		return downloadBtn;
	}

	public void setDownloadBtn(Button downloadBtn) {
		this.downloadBtn = downloadBtn;
	}

	public RelativeLayout getBottmBarlayout() {
		return bottmBarlayout;
	}

	public void setBottmBarlayout(RelativeLayout bottmBarlayout) {
		this.bottmBarlayout = bottmBarlayout;
	}

	public Animation getMyAnimationShow() {
		return myAnimationShow;
	}

	public void setMyAnimationShow(Animation myAnimationShow) {
		this.myAnimationShow = myAnimationShow;
	}

	public Animation getMyAnimationHidden() {
		return myAnimationHidden;
	}

	public void setMyAnimationHidden(Animation myAnimationHidden) {
		this.myAnimationHidden = myAnimationHidden;
	}

	class ImgViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position is zero-based, so selecting index 2 of 5 shows "3/5".
			String count = String.valueOf(position + 1);
			currentImgURL = imgURLarray[position];
			imgNumTv.setText(new StringBuffer(count).append("/")
					.append(imgURLarray.length).toString());
		}

	}

	/**
	 * ViewPager适配器
	 */
	class SamplePagerAdapter extends FragmentStatePagerAdapter {
		private String[] imgURLArray;
		public SamplePagerAdapter(FragmentManager fm, String[] imgURLArray) {
			super(fm);
			this.imgURLArray = imgURLArray;
		}

		@Override
		public Fragment getItem(int position) {
			// A new BigImgView is created per position; FragmentStatePagerAdapter discards
			// fragments for distant pages and recreates them through this method.
			return BigImgView.newInstance(imgURLArray[position]);
		}
		@Override
		public int getCount() {
			return imgURLArray.length;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BigImgView bigImgView = (BigImgView) object;
			// Every item this adapter creates is a BigImgView, so the cast holds; cancelWork is
			// called before the base class removes the fragment.
			bigImgView.cancelWork();
			super.destroyItem(container, position, object);
		}
	}
	
	/**
	 * Built as a field initializer during activity construction on the main thread, so
	 * handleMessage runs on the UI thread and may touch the Toast and dialog.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				// Success path: bumps the global download counter, asks the media scanner to scan
				// the external storage root so the file appears in the gallery, then shows the
				// success toast.
				++Constant.DOWNLOAD_PIC_COUNT;
				// 扫描照片，使照片出现在相册中
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
				Toast.makeText(BigImgViewPagerActivity.this, getString(R.string.save_suc), Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(BigImgViewPagerActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message, so the dialog opened in onClick closes after both success
			// and failure.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		};
	};

	// 图片下载的线程
	private class MyThread extends Thread {
		private String imgURL;

		public MyThread(String url) {
			imgURL = url;
		}

		// 在run中下载图片
		public void run() {
			// Stays false if the download throws, so any failure is reported with message 0.
			boolean result = false;
			try {
				result = saveDownloadBitmap(imgURL);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!result){
				mHandler.sendEmptyMessage(0);
			}
			else{
				mHandler.sendEmptyMessage(1);
			}
		}
	};
}
