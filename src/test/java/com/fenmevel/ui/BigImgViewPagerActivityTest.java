package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.util.NetConfig;
import com.fenmevel.view.BigImgViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BigImgViewPagerActivityTest {

	static BigImgViewPagerActivity open() {
		String img = "http://" + NetConfig.PIC_HOST + ":" + NetConfig.PIC_PORT + "/img/info2";
		Intent intent = new Intent().putExtra("IMG_ARRAY", new String[] {img + "_size640x800.png", img + "b_size640x480.png"})
				.putExtra("IMG_POS", 0).putExtra("AUTHOR_NAME", "Fenmevel Daily").putExtra("ADD_WATER_MARK", true);
		return Robolectric.buildActivity(BigImgViewPagerActivity.class, intent).setup().get();
	}

	@Test
	public void swipesAndSavesThePicture() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		BigImgViewPagerActivity a = open();
		((BigImgViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("2/2", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		a.findViewById(R.id.btn_download).performClick();
		UiWait.until(() -> a.getString(R.string.save_suc).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void savingWithoutSignInOpensLogin() {
		BigImgViewPagerActivity a = open();
		a.findViewById(R.id.btn_download).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
