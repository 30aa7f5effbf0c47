/*
 * Shows a screen titled 购物 with a pull-to-refresh list backed by ShoppingListAdapter; the back
 * button finishes the activity.
 */
package com.fenmevel.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.ShoppingListAdapter;
import com.fenmevel.view.PullToRefreshListView;

public class ShoppingListActivity extends BaseActivity{
	private Button mBackBtn;
	private TextView mTitleNameTv;
	private PullToRefreshListView mPullToRefreshListView;
	private boolean loadfinish = true;
	private View footer;
	
	private final int ONE_PAGE_DATA_NUM = 10;
	private ShoppingListAdapter mShoppingListAdapter;
	
	//ListView是否初始化完毕
	private boolean is_ListView_Init_Finished = false;
	private ListView shoppingList;
	public static boolean isNeedRefresh = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	@Override
	protected void loadViewLayout() {
		 // The layout's lv_classify view is the pull-to-refresh list; footer is inflated without a
		 // parent.
		 setContentView(R.layout.ui_classify);
		 footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
	}
	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);
		mPullToRefreshListView =(PullToRefreshListView) findViewById(R.id.lv_classify);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The adapter is set on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh widget itself. It is built with null as its second argument and given
		// that same ListView.
		shoppingList = mPullToRefreshListView.getRefreshableView();
		mTitleNameTv.setText("购物");
		mShoppingListAdapter = new ShoppingListAdapter(this, null, shoppingList);
		shoppingList.setAdapter(mShoppingListAdapter);
	}
}
