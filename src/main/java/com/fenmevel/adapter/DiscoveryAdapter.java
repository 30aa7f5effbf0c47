/*
 * Builds the discovery page as a single list row: an optional banner from the ad SDK, a grid of
 * user thumbnails, and below it one grid per ad screen. getView rebuilds the whole layout on every
 * call. loadUserData fills the user grid and sets itemWidth, which loadAdPhotoData then uses to
 * size ad images and grid heights, so the user grid has to be built first. Every thumbnail stores
 * its list index as its item id, and the click handlers read it back to open a homepage, a web
 * page, an activity detail, an article or a live page, recording click statistics along the way.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.LiveActCon;
import com.fenmevel.model.PhotoGroupVo;
import com.fenmevel.task.PuzzlesClickTask;
import com.fenmevel.task.TaskParams;
import com.fenmevel.ui.ActDetailActivity;
import com.fenmevel.ui.ArticleActivity;
import com.fenmevel.ui.GuestHomepageActivity;
import com.fenmevel.ui.LiveActActivity;
import com.fenmevel.ui.WebsiteActivity;
import com.fenmevel.util.Utils;
import com.fenmevel.view.DiscoveryImageView;
import com.fenmevel.view.GridLayout;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class DiscoveryAdapter extends BaseAdapter {
    private Context mContext;
    private AdPlatform mAdSDK = null;
    /**
     * Either list may be null; a null list leaves its section out of the page.
     */
    private List<PhotoGroupVo> mUserList, mPhotoGroupList;
    private static final int ITEM_NUM_IN_ONE_ROW = 4;
    private int screenWidth;
    /**
     * A quarter of screenWidth, assigned in loadUserData; it stays zero until that runs.
     */
    private int itemWidth;

    public DiscoveryAdapter(Context ct, com.fenmevel.adplatformsdk.framework.AdPlatform mAdSDK, List<PhotoGroupVo> userList, List<PhotoGroupVo> photoGroupList) {
        this.mContext = ct;
        this.mAdSDK = mAdSDK;
        this.mUserList = userList;
        this.mPhotoGroupList = photoGroupList;
        screenWidth = Utils.getMobileWidth(ct);
    }

    @Override
    public int getCount() {
        // A single row holds the whole page, so the list scrolls it as one unit.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call builds a fresh view tree and issues new image
        // requests.
        LinearLayout mainLinearLayout = new LinearLayout(mContext);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

        if (mAdSDK != null) {
            // The banner is given WebsiteActivity and the extra key "URL", the same key the ad
            // click paths use when they open WebsiteActivity.
            View view = mAdSDK.getBannerView(mContext, WebsiteActivity.class, "URL");
            if (view != null) {
                mainLinearLayout.addView(view);
            }
        }
        // Ads are only built inside this branch, because they sit below the user grid and rely on
        // itemWidth from loadUserData.
        if (mUserList != null) {
            RelativeLayout gridLayout_all = new RelativeLayout(mContext);

            // 加载用户summary
            GridLayout gridLayoutUser = new GridLayout(mContext, 1);
            // The id lets the ad block be placed with RelativeLayout.BELOW this grid.
            gridLayoutUser.setId(1);
            loadUserData(gridLayoutUser);
            gridLayout_all.addView(gridLayoutUser);

            //加载广告数据
            if (mPhotoGroupList != null) {
                LinearLayout adPhotoLinear = new LinearLayout(mContext);
                loadAdPhotoData(adPhotoLinear);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                adParams.addRule(RelativeLayout.BELOW, gridLayoutUser.getId());
                gridLayout_all.addView(adPhotoLinear, adParams);
            }

            mainLinearLayout.addView(gridLayout_all);

        }


        return mainLinearLayout;
    }

    private void loadAdPhotoData(LinearLayout adPhotoLinear) {
        adPhotoLinear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adPhotoLinear.setLayoutParams(layoutParams);

        // Finds the largest screen_num. Items with a null screen_num are skipped, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        int totleScreen = 0;

        for (int i = 0; i < mPhotoGroupList.size(); i++) {
            if (mPhotoGroupList.get(i).getScreen_num() != null) {
                totleScreen = Math.max(totleScreen, Integer.parseInt(mPhotoGroupList.get(i).getScreen_num()));
            }
        }

        // One grid per screen number from 1 to totleScreen. Example: screen_num values 1, 3 and 3
        // give three grids, and the second stays empty.
        for (int k = 0; totleScreen != 0 && k < totleScreen; k++) {
            GridLayout gridLayoutAD = new GridLayout(mContext, 2);
            for (int j = 0; j < mPhotoGroupList.size(); j++) {

                if (mPhotoGroupList.get(j).getScreen_num() != null && (k + 1 == Integer.parseInt(mPhotoGroupList.get(j).getScreen_num()))) {

                    DiscoveryImageView imageView2 = new DiscoveryImageView(mContext);
                    // The index j into mPhotoGroupList, which onADClick reads back to find the
                    // clicked ad.
                    imageView2.setItemId(j);
                    imageView2.setAdCover(true);
                    imageView2.setScaleType(ImageView.ScaleType.FIT_XY);

                    int colSpance = Integer.parseInt(mPhotoGroupList.get(j).getCol_span());

                    // The requested image width scales with the column span; itemWidth 270 and
                    // col_span 2 ask for a 540-pixel-wide image.
                    int itemWidth2 = itemWidth * colSpance;

                    String imageUrl = Utils.getCustomWidthImgUrl(mPhotoGroupList.get(j).getImg_url(), itemWidth2, false);

                    Picasso.with(mContext).load(imageUrl).into(imageView2);

                    imageView2.setImageSize(mPhotoGroupList.get(j).getCol_span(), mPhotoGroupList.get(j).getRow_span());

                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onADClick(v);
                        }
                    });
                    gridLayoutAD.addView(imageView2);
                }
            }
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Each ad screen is six item widths tall, for example 1620 pixels on a 1080-pixel-wide
            // screen.
            layoutParams2.height = itemWidth * 6;
            gridLayoutAD.setLayoutParams(layoutParams2);
            adPhotoLinear.addView(gridLayoutAD);
        }
    }

    /**
     * Counts the click and logs statistics before dispatching on skip_type. Values other than "1"
     * to "7" open nothing after the click is recorded.
     */
    private void onADClick(View v) {
        DiscoveryImageView imageView3 = (DiscoveryImageView) v;
        int pos = imageView3.getItemId();
        String adName = mPhotoGroupList.get(pos).getAd_name();
        String imgUrl = mPhotoGroupList.get(pos).getImg_url();
        clickCount(adName, imgUrl);

        String photographID = mPhotoGroupList.get(pos).getId();
        Utils.setStatisticsClick("prior", "adClick", photographID);
        if (mPhotoGroupList.get(pos) != null) {
            if (mPhotoGroupList.get(pos).getThird_type() != null) {
                if ("0".equals(mPhotoGroupList.get(pos).getThird_type())) {
                }
            }
            if ("2".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                Intent mIntent = new Intent(mContext, GuestHomepageActivity.class);
                mIntent.putExtra("user_id", mPhotoGroupList.get(pos).getUser_id());
                mIntent.putExtra("type", "puzzle");
                mContext.startActivity(mIntent);

            } else if ("1".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                Intent mIntent = new Intent(mContext, WebsiteActivity.class);
                // Uses the DesDeviceID value, or "defaultID" when it is empty, as the uid query
                // parameter on the ad's skip_url.
                String uid = TextUtils.isEmpty(Utils.DesDeviceID(mContext)) ? "defaultID" : Utils.DesDeviceID(mContext);
                String url = mPhotoGroupList.get(pos).getSkip_url() + "?uid=" + uid;
                mIntent.putExtra("URL", url);
                mContext.startActivity(mIntent);

            } else if ("3".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                Intent mIntent = new Intent(mContext, ActDetailActivity.class);
                // Nothing opens when the ad carries no activity data; the article and live
                // branches below apply the same kind of guard.
                if (mPhotoGroupList.get(pos).getActivesVo() != null) {
                    mIntent.putExtra("to_active", mPhotoGroupList.get(pos).getActivesVo());
                    mContext.startActivity(mIntent);

                }


            } else if ("4".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                Intent mIntent = new Intent(mContext, ArticleActivity.class);
                mIntent.putExtra("ARTICLE_USER_ID", mPhotoGroupList.get(pos).getUser_id());
                List<InfoVo> infos = mPhotoGroupList.get(pos).getInfoVos();
                if (infos != null) {
                    mIntent.putExtra("ARTICLE_LISTS", (Serializable) infos);
                    mIntent.putExtra("ARTICLE_POSITION", 0);
                    mIntent.putExtra("ARTICLE_IS_MY_ARTICLE", true);
                    mContext.startActivity(mIntent);

                }
            } else if ("5".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                PhotoGroupVo photoGroupVo = mPhotoGroupList.get(pos);
                if (photoGroupVo.getLiveActCon() != null) {
                    // Resets the application-wide rightLablStr before the live page starts.
                    FenmevelApplication.rightLablStr = "";
                    LiveActCon liveActCon = photoGroupVo.getLiveActCon();

                    Intent mIntent = new Intent(mContext, LiveActActivity.class);
                    mIntent.putExtra("LIVE_CONFIG", liveActCon);
                    mIntent.putExtra("PHOTOGROUPVO", photoGroupVo);
                    mContext.startActivity(mIntent);
                }
            } else if ("6".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                PhotoGroupVo photoGroupVo = mPhotoGroupList.get(pos);
                Intent mIntent = new Intent(mContext, WebsiteActivity.class);

                String url = photoGroupVo.getSkip_url();

                // Type "6" passes the user id with the URL, while type "7" passes the whole
                // PhotoGroupVo instead.
                mIntent.putExtra("USER_ID", photoGroupVo.getUser_id());
                mIntent.putExtra("URL", url);
                mContext.startActivity(mIntent);
            }else if ("7".equals(mPhotoGroupList.get(pos).getSkip_type())) {
                PhotoGroupVo photoGroupVo = mPhotoGroupList.get(pos);
                Intent mIntent = new Intent(mContext, WebsiteActivity.class);

                String url = photoGroupVo.getSkip_url();
                mIntent.putExtra("URL", url);
                mIntent.putExtra("PHOTOGROUPVO", photoGroupVo);
                mContext.startActivity(mIntent);
            }
        }
    }

    private void loadUserData(GridLayout gridLayoutUser) {
        // Computed here and reused by loadAdPhotoData; for example 1080 / 4 = 270 pixels.
        itemWidth = screenWidth / ITEM_NUM_IN_ONE_ROW;
        for (int i = 0; i < mUserList.size(); i++) {
            DiscoveryImageView imageView1 = new DiscoveryImageView(mContext);
            imageView1.setItemId(i);
            imageView1.setAdCover(false);
            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(mContext).load(Utils.getCustomWidthImgUrl(mUserList.get(i).getImg_url(), itemWidth, false)).into(imageView1);

            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, GuestHomepageActivity.class);
                    // The user is looked up at click time by the stored index, so after
                    // setUserAndAdList the index refers to the new list and must still be in
                    // range.
                    String userId = mUserList.get(((DiscoveryImageView) v).getItemId()).getUser_id();
                    mIntent.putExtra("user_id", userId);
                    mIntent.putExtra("type", "puzzle");

                    Utils.setStatisticsClick("prior", "userClick", userId);

                    mContext.startActivity(mIntent);
                }
            });

            gridLayoutUser.addView(imageView1);
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int imgCount = mUserList.size();
            // The row count is the ceiling of imgCount / 4; 10 users give 3 rows, so 3 * 270 = 810
            // pixels at itemWidth 270.
            layoutParams.height = (imgCount % ITEM_NUM_IN_ONE_ROW == 0 ? (imgCount / ITEM_NUM_IN_ONE_ROW) : (imgCount / ITEM_NUM_IN_ONE_ROW + 1)) * itemWidth;
            int screenHeight = 0;
            if (layoutParams.height < screenHeight) {
                layoutParams.height = screenHeight;
            }
            gridLayoutUser.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces both lists without notifying; the page shows them once getView runs again.
     */
    public void setUserAndAdList(List<PhotoGroupVo> userList, List<PhotoGroupVo> photoGroupList) {
        this.mUserList = userList;
        this.mPhotoGroupList = photoGroupList;
    }

    /**
     * The last click-count task, kept so that a new count is not started while one is still
     * running.
     */
    private PuzzlesClickTask mPuzzlesClickAsynTask;

    private void clickCount(String ad_name, String img_url) {
        // An AsyncTask can be executed only once, so each count needs a new instance; clicks made
        // while the previous task is RUNNING are not counted.
        if (mPuzzlesClickAsynTask == null || mPuzzlesClickAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mPuzzlesClickAsynTask = new PuzzlesClickTask();
            TaskParams params = new TaskParams();
            params.put("ad_name", ad_name);
            params.put("img_url", img_url);
            mPuzzlesClickAsynTask.execute(params);
        }
    }

}
