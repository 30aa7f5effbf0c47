package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.InfoVo;
import com.fenmevel.view.FlipView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlipActivityTest {

	private static TextView firstTitle(FlipActivity a) {
		return (TextView) a.findViewById(R.id.tv_layout01_first);
	}

	@Test
	public void feedTileOpensItsArticles() {
		FlipActivity a = Robolectric.buildActivity(FlipActivity.class).setup().get();
		SignIn.until(() -> firstTitle(a) != null && firstTitle(a).getText().length() > 0);
		String title = firstTitle(a).getText().toString(); // the newest item of the stand-in's feed
		a.findViewById(R.id.iv_layout01_first).performClick();
		SignIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		List<InfoVo> infos = (List<InfoVo>) article.getSerializableExtra("ARTICLE_LISTS");
		assertEquals(title, infos.get(0).getTitle());
	}

	@Test
	public void pullingBackPastFirstPageReloadsTheFeed() {
		FlipActivity a = Robolectric.buildActivity(FlipActivity.class).setup().get();
		SignIn.until(() -> firstTitle(a) != null && firstTitle(a).getText().length() > 0);
		FlipView flip = (FlipView) a.findViewById(R.id.flip_view);
		ListAdapter before = flip.getAdapter();
		long t = SystemClock.uptimeMillis();
		float x = flip.getWidth() / 2f, h = flip.getHeight();
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.1f, 0));
		for (int i = 1; i <= 10; i++) {
			flip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, h * (0.1f + 0.08f * i), 0));
		}
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, h * 0.9f, 0));
		assertEquals(a.getString(R.string.flip_up_loading), ((TextView) a.findViewById(R.id.empty_view)).getText().toString());
		SignIn.until(() -> flip.getAdapter() != before);
		assertNotSame(before, flip.getAdapter());
		assertEquals(4, flip.getAdapter().getCount());
	}
}
