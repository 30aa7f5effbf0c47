package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.SignIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Apply4VipActivityTest {

	private Apply4VipActivity open(String friends) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Apply4VipActivity.class).putExtra("friends_count", friends);
		Apply4VipActivity apply = Robolectric.buildActivity(Apply4VipActivity.class, i).setup().get();
		((EditText) apply.findViewById(R.id.et_username)).setText("Wang Play");
		((EditText) apply.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) apply.findViewById(R.id.et_auth_info)).setText("Game reviewer");
		return apply;
	}

	@Test
	public void applicationWithThreeCardsIsSent() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		Apply4VipActivity apply = open("60");
		File png = new File(apply.getCacheDir(), "card.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (int slot : new int[] {R.id.iv_identity_auth1, R.id.iv_identity_auth2, R.id.iv_work_auth}) {
			apply.findViewById(slot).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
			shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(png)));
		}
		apply.findViewById(R.id.btn_preserve).performClick();
		SignIn.idleUntil(apply::isFinishing);
		assertEquals("申请成功，我们会尽快处理!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fewFriendsCannotApply() {
		Apply4VipActivity apply = open("3");
		apply.findViewById(R.id.btn_preserve).performClick();
		assertEquals("您暂时无法申请认证", ShadowToast.getTextOfLatestToast());
		assertTrue(!apply.isFinishing());
	}
}
