/*
 * Opens a shop from a guest homepage's shop list, through GuestHomepageActivityTest's page and
 * rows helpers, and checks ShopDetailActivity's title, map centre, bubble, zoom, call and
 * directions. It then checks the shopping list screen. The Intent that opened the shop is kept and
 * used again, so the screen can be built a second time after a location fix is set.
 */
package com.fenmevel.ui;

import static com.fenmevel.ui.GuestHomepageActivityTest.page;
import static com.fenmevel.ui.GuestHomepageActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenmevel.R;
import com.fenmevel.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

	/**
	 * The location given to LocationClient and the Constant fields are static, so they are cleared
	 * after each test to keep a fix from reaching the next one.
	 */
	@After
	public void noFix() {
		LocationClient.setLocation(null);
		Constant.myLocationLat = 0;
		Constant.myLocationLon = 0;
	}

	@Test
	public void aShopOnTheMapWithCallAndDirections() throws Exception {
		GuestHomepageActivity shops = page("2");
		rows(shops, R.id.layout_shop_count, 2).performItemClick(null, 1, 1);
		// Kept so the detail screen can be built again later from the same extras.
		Intent open = shadowOf(shops).getNextStartedActivity();
		ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
		assertEquals("Corner Shop Centre", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		MapView map = a.findViewById(R.id.bmapsView);
		// GeoPoint takes microdegrees, so 31230400, 121473700 is latitude 31.2304, longitude
		// 121.4737.
		assertEquals(new GeoPoint(31230400, 121473700), map.getMapCenter());
		assertEquals("Corner Shop", ((TextView) map.findViewById(R.id.tv_brand_name)).getText().toString());

		// the bubble closes on a tap; all the brand's shops go on the map, a tap on one shows it again
		a.findViewById(R.id.layout_over).performClick();
		// The bubble is a child view of the map, so a count of 0 means it was taken off.
		assertEquals(0, map.getChildCount());
		a.findViewById(R.id.btn_zoomin).performClick();
		assertEquals(10, map.getZoomLevel());
		((ItemizedOverlay<?>) map.getOverlays().get(1)).onTap(new GeoPoint(31220000, 121540000), map);
		// Overlay 1 holds the brand's shops; a tap at 31220000, 121540000 (31.22, 121.54) brings
		// back one bubble as the map's only child.
		assertEquals(1, map.getChildCount());

		a.findViewById(R.id.iv_call).performClick();
		// The call button starts an Intent whose data is a tel: URI made from the shop's number.
		assertEquals("tel:021-5550100", shadowOf(a).getNextStartedActivity().getDataString());

		a.findViewById(R.id.btn_navi).performClick();
		// With no map app installed, directions only show a toast.
		assertEquals("您尚未安装导航地图!", ShadowToast.getTextOfLatestToast());
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = ShopDetailActivity.BaiduMapPackage;
		baidu.versionName = "1.0";
		// Installing a package named BaiduMapPackage in the shadow package manager makes the app
		// see a map app; with no fix yet it asks the user to wait.
		shadowOf(a.getPackageManager()).installPackage(baidu);
		a.findViewById(R.id.btn_navi).performClick();
		assertEquals("正在获取当前位置信息，请稍后。。", ShadowToast.getTextOfLatestToast());

		// with a fix, the shop screen opened again offers the map and directions from there
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2);
		fix.setLongitude(121.4);
		LocationClient.setLocation(fix);
		// Built again from the same Intent so that it starts with the fix set above.
		a = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
		a.findViewById(R.id.btn_navi).performClick();
		// The choice of map apps opens in a popup window, which Robolectric tracks on the
		// application's shadow.
		ListView maps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_maps);
		maps.performItemClick(null, 0, 0);
		Intent go = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailActivity.BaiduMapPackage, go.getPackage());
		assertEquals("baidumap", go.getData().getScheme());
		// The origin in the URI is the fix as latitude,longitude, here 31.2,121.4, followed by a |
		// separator.
		assertTrue(go.getDataString().contains("origin=latlng:31.2,121.4|"));
	}

	@Test
	public void theShoppingListShowsItsRows() throws Exception {
		ShoppingListActivity a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		assertEquals("购物", ((TextView) a.findViewById(R.id.tv_title_name)).getText().toString());
		rows(a, 0, 10);
		a.findViewById(R.id.btn_back).performClick();
		// The back button finishes the activity rather than starting another.
		assertEquals(true, a.isFinishing());
	}
}
