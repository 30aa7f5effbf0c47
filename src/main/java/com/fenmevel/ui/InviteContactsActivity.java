/*
 * Lists the phone's contacts for inviting, under a search header whose button opens
 * QueryContactActivity. The contacts are read on a ThreadPoolManager worker thread. The adapter is
 * then built and set on the main thread through mHandler.post, so the ListView is only touched
 * from the UI thread.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenmevel.R;
import com.fenmevel.adapter.InviteContactAdapter;
import com.fenmevel.model.MobileContacts;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.util.List;

/**
 * @Description: 邀请通讯录好友
 */
public class InviteContactsActivity extends BaseActivity {
	/**
	 * A search header that lives outside the activity layout; it must be inflated before
	 * findViewById runs, because the search button is looked up inside it.
	 */
	private View view;
	private ListView mListView;// 联系人列表
	private Button mBtnSearch;// 搜索框
	private Button mBtnContacts;// 通讯录好友
	private RelativeLayout mInviteRelLayout;// 邀请好友布局文件
	private List<MobileContacts> loaclContacts;

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and runnables posted to it run on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.dispatchMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			Intent mIntent = new Intent(InviteContactsActivity.this,
					QueryContactActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_invite_contacts);
		view = LayoutInflater.from(InviteContactsActivity.this).inflate(
				R.layout.header_search_no_margin, null);
	}

	@Override
	protected void findViewById() {
		mListView = (ListView) findViewById(R.id.lv_mobile_contact);
		mBtnSearch = (Button) view.findViewById(R.id.btn_search);
	}

	@Override
	protected void setListener() {
		mBtnSearch.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mBtnSearch.setHint("搜索联系人");
		// The header is added before the adapter is set further down, which older platform
		// versions require for header views.
		mListView.addHeaderView(view);
		// 后台读取通讯录，完成后在主线程设置适配器
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; the field is read only in the runnable posted below,
				// after this assignment has finished.
				loaclContacts = Utils.getLoaclContacts(InviteContactsActivity.this);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						InviteContactAdapter inviteContactAdapter = new InviteContactAdapter(
							InviteContactsActivity.this, loaclContacts);
						mListView.setAdapter(inviteContactAdapter);
					}
				});
			}
		});
	}

}
