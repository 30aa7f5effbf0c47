/*
 * Shows one shop on a Baidu map with a marker and an info bubble, and offers dialing, navigation
 * through an installed map app, and a zoomed-out view of all shops. The shop and the shop list
 * arrive as intent extras. processLogic fills the views, centres the map and starts a location
 * client whose fixes go into Constant.myLocationLat and Constant.myLocationLon. The navigation
 * popup is built only once both are non-zero, while Constant.showLocation, showLat and showLon
 * hold the destination. Marker taps and bubble taps toggle the bubble through isOverViewShow, and
 * the MapView follows the activity lifecycle.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ShopInfoVo;
import com.fenmevel.util.Constant;
import com.fenmevel.view.PopMenuMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity{

	private Button backBtn,naviBtn,zoominBtn;
	private TextView titleTv,phoneNumTv,addressTv;
	private ImageView callBtn,brandLogoIv;
	private TextView brandNameTv,brandAddressTv;
    private String phoneNum;
    private BitmapUtil bitmapUtil;
    private MapView.LayoutParams layoutParam;
    private LinearLayout overLayout;
    private ShopInfoVo mShopInfoVo;
    /**
     * overView is the info bubble inflated in loadViewLayout; it is not part of the content layout
     * and is added to or removed from the MapView.
     */
    private View overView,view;
	private RelativeLayout shopMapRelLayout;
	
	private List<ShopInfoVo> shopInfoList;
    public static final String GoogleMapPackage = "com.google.android.apps.maps";
    public static final String BaiduMapPackage = "com.baidu.BaiduMap";
    private PopupWindow popupWindow;

    /**
     * True while overView is attached to the map. It starts true because processLogic adds the
     * bubble, and every add or remove flips it.
     */
    private boolean isOverViewShow = true;
    private MapView mMapView;
    private String location;
    private PopMenuMap mPopMenuMap;
    
    /**
     * Shop coordinates in degrees; both stay 0 when no shopInfo extra is given.
     */
    private double mLat1,mLon1;
    private LocationClient mLocationClient;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_call:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNum));
			startActivity(intent);
			break;
		case R.id.btn_navi: 
			// Navigation needs at least one supported map app and a location fix. The popup is
			// created once and then reused, so it keeps the map list from the first tap that built
			// it.
			List<String> installedMaps = checkInstalledMaps();
			//各种检查
			if((installedMaps != null && installedMaps.size()<1)||installedMaps ==null){
				showToast("您尚未安装导航地图!");
				return;
			}
			if (mPopMenuMap == null) {
				// Zero in either coordinate counts as no fix yet, so the user is asked to wait and
				// no popup is made.
				if (Constant.myLocationLat != 0 && Constant.myLocationLon !=0) {
					mPopMenuMap = new PopMenuMap(installedMaps,ShopDetailActivity.this);					
				}else{
					Toast.makeText(this, "正在获取当前位置信息，请稍后。。", Toast.LENGTH_SHORT).show(); 
					return;
				}
			}
			
			mPopMenuMap.show(shopMapRelLayout);
			break;
		case R.id.btn_zoomin:
			Drawable mark  = getResources().getDrawable(R.drawable.map_dian);
			OverlayTest itemOverlay = new OverlayTest(mark, mMapView); 
			// Adds a marker for every shop as a new overlay and zooms to level 10. GeoPoint takes
			// microdegrees: 31.2304 becomes 31230400, the int cast dropping any further digits.
			for (int i = 0; i <= shopInfoList.size()-1; i++) {
				double mLat = shopInfoList.get(i).getLat();
				double mLon = shopInfoList.get(i).getLon();
				GeoPoint point = new GeoPoint((int)(mLat * 1E6), (int)(mLon * 1E6)); 

				OverlayItem item = new OverlayItem(point, "point", "point");
				itemOverlay.addItem(item);
			}
			mMapView.getOverlays().add(itemOverlay);
			mMapView.refresh();
			mMapView.getController().setZoom(10);  
			break; 
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_shop_map);
		// Inflated without a parent so it can later be attached to the MapView with map layout
		// params.
		overView = LayoutInflater.from(this)
				.inflate(R.layout.ui_shop_map_item, null);
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.btn_back);
		naviBtn = (Button) findViewById(R.id.btn_navi);
		zoominBtn = (Button) findViewById(R.id.btn_zoomin);
		titleTv = (TextView) findViewById(R.id.tv_title);
		phoneNumTv = (TextView) findViewById(R.id.tv_phone_num);
		addressTv = (TextView) findViewById(R.id.tv_address);
		callBtn = (ImageView) findViewById(R.id.iv_call);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		
		// These lookups go through overView, not the activity layout, because the bubble is a
		// separate view tree.
		overLayout = (LinearLayout) overView.findViewById(R.id.layout_over);
		brandLogoIv = (ImageView) overView.findViewById(R.id.iv_brand_logo);
		brandNameTv = (TextView) overView.findViewById(R.id.tv_brand_name);
		
		shopMapRelLayout =(RelativeLayout) findViewById(R.id.rel_shop_map);
		// Same id as addressTv, but looked up in overView, so this is the bubble's address field.
		brandAddressTv = (TextView) overView.findViewById(R.id.tv_address);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		naviBtn.setOnClickListener(this);
		zoominBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		bitmapUtil = BitmapUtil.create(this);
		mShopInfoVo = (ShopInfoVo) getIntent().getSerializableExtra("shopInfo");
		    
		// The zoom button iterates this list, so the extra must be present before that button is
		// used.
		shopInfoList = (List<ShopInfoVo>) getIntent().getSerializableExtra("shopInfoList");
		// Without a "shopInfo" extra the coordinates stay 0 and location stays null.
		if (mShopInfoVo != null) {
			mLat1 = mShopInfoVo.getLat();
			mLon1 = mShopInfoVo.getLon();
			location = mShopInfoVo.getLocation();
		}
		
		// Static shared fields hold the destination; they are written even when no shop was
		// passed, giving null and 0.
		Constant.showLocation = location;
		Constant.showLat = mLat1;
		Constant.showLon = mLon1;
		
		if (mShopInfoVo != null) {
			phoneNum = mShopInfoVo.getPhone();
			titleTv.setText(mShopInfoVo.getName());
			addressTv.setText(mShopInfoVo.getLocation());
			brandAddressTv.setText(mShopInfoVo.getLocation());
			phoneNumTv.setText(phoneNum);
		}
		brandNameTv.setText(getIntent().getStringExtra("BRAND_NAME"));
		 Picasso.with(context).load(getIntent().getStringExtra("BRAND_LOGO"))
			.into(brandLogoIv);
		MapController mMapController = mMapView.getController(); 
		GeoPoint point = new GeoPoint((int)(mLat1 * 1E6), (int)(mLon1 * 1E6)); 
		mMapController.setZoom(18);  
		// Anchors the bubble at the shop point with bottom and centre gravity, so it sits above
		// the marker, centred on it.
		layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		
		Drawable mark  =getResources().getDrawable(R.drawable.map_dian);
		OverlayItem item = new OverlayItem(point, "point", "point");
		OverlayTest itemOverlay = new OverlayTest(mark, mMapView); 
		itemOverlay.addItem(item); 
		// Clearing first leaves this shop's marker as the only overlay.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(itemOverlay); 
		 mMapView.refresh();
		 
		 mMapController.setCenter(point); 
		 mMapView.addView(overView, layoutParam);
		 // Tapping the bubble hides it and flips the flag, so the next marker tap adds it back.
		 overLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMapView.removeView(overView);
				mMapView.refresh();
				isOverViewShow = !isOverViewShow;
			}
		});

		// 定位当前位置，导航从这里出发
		mLocationClient = new LocationClient(this);
		// Each fix overwrites the shared location; a null location leaves the last values in
		// place.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					Constant.myLocationLat = location.getLatitude();
					Constant.myLocationLon = location.getLongitude();
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Asks for a fix right after start; the client keeps running until onDestroy stops it.
		mLocationClient.requestLocation();
	}
	
	
	/**
	 * Marker overlay whose taps toggle the info bubble; it is used both for the single shop marker
	 * and for the all-shops overlay.
	 */
	class OverlayTest  extends  ItemizedOverlay<OverlayItem> {    
        public OverlayTest(Drawable mark, MapView mapView) {  
            super(mark, mapView);  
        }
  
        @Override  
        protected boolean onTap(int index) {  
			if (!isOverViewShow) {
				mMapView.addView(overView, layoutParam);
			}else{
				mMapView.removeView(overView);
			}
			mMapView.refresh();
			isOverViewShow = !isOverViewShow;


			return true;  
        }  
  
        @Override  
        public boolean onTap(GeoPoint pt, MapView mapView) {  
            super.onTap(pt, mapView);  
            return false;  
        }  
  
    }  
  
	@Override  
    protected void onPause() {  
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()  
        mMapView.onPause();  
        super.onPause();  
    }  
  
    @Override  
    protected void onResume() {  
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()  
        mMapView.onResume();  
        super.onResume();  
    }  
  
    @Override  
    protected void onDestroy() {  
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()  
        mMapView.destroy();  
        // Stops the location client started in processLogic, so no more fixes are written to
        // Constant.
        mLocationClient.stop();
        super.onDestroy();  
    }  
    
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        mMapView.onSaveInstanceState(outState);  
    }  
    
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        mMapView.onRestoreInstanceState(savedInstanceState);  
    } 

	/**
	 * Returns true only if a package named mapName is installed and has a non-null versionName.
	 */
	protected boolean checkMap(String mapName){
		Boolean isInstallGMap = false;
		List<PackageInfo> packs = getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (p.versionName != null && mapName.equals(p.packageName)) {
				isInstallGMap = true;
				break;
			}
		}
		return isInstallGMap;
	}
	
	/**
	 * Collects the Baidu and Google map package names from installed packages with a non-null
	 * versionName, in package-list order; an empty list means neither was found.
	 */
	private List<String> checkInstalledMaps(){
		List<String> maps = new ArrayList<String>();
		List<PackageInfo> packs = getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (p.versionName != null ){
				 if (BaiduMapPackage.equals(p.packageName)) {
						maps.add(BaiduMapPackage);
				 }else if(GoogleMapPackage.equals(p.packageName)){
					  	maps.add(GoogleMapPackage);
				 }
			}
		}
		return maps;
	}

}
