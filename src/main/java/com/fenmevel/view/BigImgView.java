/*
 * Fragment that shows one zoomable image of a gallery, with the image URL carried in its
 * arguments. On view creation it borrows the back button, download button, bottom bar and both bar
 * animations from the hosting BigImgViewPagerActivity. Each tap on the image toggles that shared
 * bottom bar with the matching animation. Picasso loads the image at a URL sized to the screen
 * width.
 */
package com.fenmevel.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.lib.photoview.PhotoView;
import com.fenmevel.lib.photoview.PhotoViewAttacher;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

/**
 * @ClassName:BigImgView
 * @Description: 新闻类型为图集的显示页面，对应于每一张图片
 */

public class BigImgView extends Fragment {
	private PhotoView photoView;

	private String imgURL;

 

	private int width;

	/**
	 * Argument key under which newInstance stores the URL and onCreate reads it back.
	 */
	private static final String Img_EXTRA = "imgId";

	private RelativeLayout bottmBarlayout;

	private ImageButton backBtn;

	private Button downloadBtn;

	private Animation myAnimationShow;// 显示 动画

	private Animation myAnimationHidden;// 隐藏动画

	/**
	 * Create a new instance of BigImgView, providing the image URL as an
	 * argument.
	 */
	public static BigImgView newInstance(String imgURL) {
		// Passing the URL through setArguments rather than a field keeps it available when the
		// framework recreates the fragment.
		BigImgView f = new BigImgView();

		Bundle args = new Bundle();
		args.putString(Img_EXTRA, imgURL);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's image URL from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the URL becomes the empty string rather than null.
		imgURL = getArguments() != null ? getArguments().getString(Img_EXTRA)
				: "";
	}

	private BitmapUtil instance;

	/**
	 * The Fragment's UI is a zoomable image view showing the image.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The BitmapUtil instance is used only by cancelWork to clear its memory cache, so
		// cancelWork needs onCreateView to have run first.
		instance = BitmapUtil.create(getActivity());
		width = Utils.getMobileWidth(getActivity());
		// The host must be a BigImgViewPagerActivity, otherwise each of these casts throws
		// ClassCastException.
		backBtn = ((BigImgViewPagerActivity) getActivity()).getBackBtn();
		downloadBtn = ((BigImgViewPagerActivity) getActivity())
				.getDownloadBtn();
		bottmBarlayout = ((BigImgViewPagerActivity) getActivity())
				.getBottmBarlayout();
		myAnimationShow = ((BigImgViewPagerActivity) getActivity())
				.getMyAnimationShow();
		myAnimationHidden = ((BigImgViewPagerActivity) getActivity())
				.getMyAnimationHidden();

		View xmlView = inflater.inflate(R.layout.ui_bigimg_view, null);
		photoView = (PhotoView) xmlView.findViewById(R.id.iv_big);
		photoView
				.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						// Hiding makes the bar GONE only when the hide animation ends, and showing
						// makes it VISIBLE when the show animation starts, so both animations stay
						// visible on screen.
						if (bottmBarlayout.getVisibility() == View.VISIBLE) {
							bottmBarlayout.startAnimation(myAnimationHidden);
							myAnimationHidden
									.setAnimationListener(new HiddenAnimationListener());
						} else {
							bottmBarlayout.startAnimation(myAnimationShow);
							myAnimationShow
									.setAnimationListener(new ShowAnimationListener());
						}

					}
				});


		 // The URL is rewritten for the screen width measured above, so a device 720 px wide
		 // requests a 720 px wide image.
		 Picasso.with(getActivity()).load(Utils.getCustomWidthImgUrl(imgURL, width, false))
		 .into(photoView);

		return xmlView;
	}

	/**
	 * Frees the bitmap cache and drops the PhotoView reference; the fragment's image cannot be
	 * shown again without recreating its view.
	 */
	public void cancelWork() {
		instance.clearMemoryCache();
		photoView.setImageDrawable(null);
		photoView = null;
	}

	// 隐藏动画监听类
	class HiddenAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// The buttons are made unclickable together with hiding the bar, so taps on the
			// invisible bar do nothing.
			bottmBarlayout.setVisibility(View.GONE);
			backBtn.setClickable(false);
			downloadBtn.setClickable(false);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	// 显示动画监听类
	class ShowAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The bar and buttons are restored at animation start so the slide-in is visible and
			// the buttons are usable at once.
			bottmBarlayout.setVisibility(View.VISIBLE);
			backBtn.setClickable(true);
			downloadBtn.setClickable(true);
			
		}

	}
}
