package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void adviceIsSentAndEmptyAdviceRefused() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_preserve).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.editText)).setText("More flips, please");
		feedback.findViewById(R.id.btn_preserve).performClick();
		SignIn.idleUntil(feedback::isFinishing);
		assertEquals("反馈成功，谢谢您的意见", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}
