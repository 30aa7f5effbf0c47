package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

	@Test
	public void listsTheColumnsOfACategoryAndOpensOne() throws Exception {
		ClassifyActivity a = Robolectric.buildActivity(ClassifyActivity.class,
				new Intent().putExtra("type_id", "2").putExtra("type_name", "Shops")).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_classify)).getRefreshableView();
		UiWait.until(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		int first = lv.getHeaderViewsCount();
		assertEquals("2", ((ColumnVo) lv.getItemAtPosition(first)).getUser_id());
		lv.performItemClick(null, first, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
	}
}
