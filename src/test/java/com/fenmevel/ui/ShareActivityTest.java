package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.task.ShowActiveAsynTask;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.Utils;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/** The share popups fetch the shared info (app download addresses) that the share text carries. */
	@Before
	public void sharedInfoFetchedAndWeiboSignedIn() throws Exception {
		Utils.getSharedInfoFromServer(RuntimeEnvironment.getApplication());
		UiWait.until(() -> !TextUtils.isEmpty(Utils.readJsonFromLocal(RuntimeEnvironment.getApplication(), "SHARED_INFO")));
		ShareSDK.setAccount("SinaWeibo", "w1", "token", "weibo user", new HashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static void sharesWithTheAppAddress(Intent started) throws Exception {
		Activity share = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
		assertTrue(((EditText) share.findViewById(R.id.tv_content)).getText().toString().contains("/info_share/android"));
		share.findViewById(R.id.btn_publish).performClick();
		UiWait.until(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()) && share.isFinishing());
	}

	@Test
	public void sharesAnArticleToWeibo() throws Exception {
		List<InfoVo> infos = UiWait.run(new UserTimelineAsynTask(), "user_id", "1", "page", "1");
		sharesWithTheAppAddress(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("platform", "新浪微博").putExtra("info", infos.get(0)));
	}

	@Test
	public void sharesAnEventFromItsPopMenu() throws Exception {
		List<ActivesVo> acts = UiWait.run(new ShowActiveAsynTask(), "page", "1", "max", "10");
		ActivesVo act = acts.get(0);
		ActDetailActivity a = Robolectric.buildActivity(ActDetailActivity.class, new Intent().putExtra("to_active", act)).setup().get();
		a.findViewById(R.id.btn_share).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_xlqtx).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("新浪微博", next.getStringExtra("platform"));
		sharesWithTheAppAddress(next);
	}
}
