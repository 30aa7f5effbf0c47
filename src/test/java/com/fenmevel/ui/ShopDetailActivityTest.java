package com.fenmevel.ui;

import static com.fenmevel.ui.GuestHomepageActivityTest.page;
import static com.fenmevel.ui.GuestHomepageActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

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

	@After
	public void noFix() {
		Constant.myLocationLat = 0;
		Constant.myLocationLon = 0;
	}

	@Test
	public void aShopOnTheMapWithCallAndDirections() throws Exception {
		GuestHomepageActivity shops = page("2");
		rows(shops, R.id.layout_shop_count, 2).performItemClick(null, 1, 1);
		ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class,
				shadowOf(shops).getNextStartedActivity()).setup().get();
		assertEquals("Corner Shop Centre", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		MapView map = a.findViewById(R.id.bmapsView);
		assertEquals(new GeoPoint(31230400, 121473700), map.getMapCenter());
		assertEquals("Corner Shop", ((TextView) map.findViewById(R.id.tv_brand_name)).getText().toString());

		// the bubble closes on a tap; all the brand's shops go on the map, a tap on one shows it again
		a.findViewById(R.id.layout_over).performClick();
		assertEquals(0, map.getChildCount());
		a.findViewById(R.id.btn_zoomin).performClick();
		assertEquals(10, map.getZoomLevel());
		((ItemizedOverlay<?>) map.getOverlays().get(1)).onTap(new GeoPoint(31220000, 121540000), map);
		assertEquals(1, map.getChildCount());

		a.findViewById(R.id.iv_call).performClick();
		assertEquals("tel:021-5550100", shadowOf(a).getNextStartedActivity().getDataString());

		a.findViewById(R.id.btn_navi).performClick();
		assertEquals("您尚未安装导航地图!", ShadowToast.getTextOfLatestToast());
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = ShopDetailActivity.BaiduMapPackage;
		baidu.versionName = "1.0";
		shadowOf(a.getPackageManager()).installPackage(baidu);
		Constant.myLocationLat = 31.2;
		Constant.myLocationLon = 121.4;
		a.findViewById(R.id.btn_navi).performClick();
		ListView maps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_maps);
		maps.performItemClick(null, 0, 0);
		Intent go = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailActivity.BaiduMapPackage, go.getPackage());
		assertEquals("baidumap", go.getData().getScheme());
	}

	@Test
	public void theShoppingListShowsItsRows() throws Exception {
		ShoppingListActivity a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		assertEquals("购物", ((TextView) a.findViewById(R.id.tv_title_name)).getText().toString());
		rows(a, 0, 10);
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
