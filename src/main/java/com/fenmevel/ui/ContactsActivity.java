/*
 * Shows the signed-in user's contacts in a pinned-header list, with a side letter index and a
 * floating letter hint. Contacts cached in the local database are shown first. When the network is
 * up, ContactsAsynTask fetches the list, merges it into the database and rebuilds the adapter from
 * a fresh query. userList is shared by the adapter, the item clicks and the index lookup in
 * binSearch. processLogic needs the views from findViewById already bound, and the overlay added
 * in setupViews must be removed again in onDestroy.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.ContactsAdapter;
import com.fenmevel.db.UserDao;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.ContactsAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.IndexBar;
import com.fenmevel.view.IndexView;
import com.fenmevel.view.PinnedHeaderListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class ContactsActivity extends BaseActivity implements IndexBar.OnIndexBar {

	/**
	 * Holds the user preferences; the login id read from them is what getContacts sends to the
	 * server.
	 */
	private SharedPreferences userSp;

	private PinnedHeaderListView mContactsLv;
	private Button mBackBtn;
	private Button mRightFunctionBtn;
	private TextView mTitleNameTv;
	private ContactsAdapter mAdapter;
	/**
	 * Replaced as a whole after each database query, so list positions and indices into this list
	 * always come from the same query.
	 */
	private List<UserVo> userList;
	private RelativeLayout contactsRellayout;
	/**
	 * Inflated once against the list for its layout params, then given as the pinned header each
	 * time an adapter is attached.
	 */
	private View headerView;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back :
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_contacts);
	}

	@Override
	protected void findViewById() {
		mContactsLv = (PinnedHeaderListView)this.findViewById(R.id.lv_contacts);
		mBackBtn = (Button)this.findViewById(R.id.btn_back);
		mRightFunctionBtn = (Button)this.findViewById(R.id.btn_right_function);
		mTitleNameTv = (TextView)this.findViewById(R.id.tv_title_name);
		contactsRellayout = (RelativeLayout) findViewById(R.id.without_contacts_layout);
		headerView = getLayoutInflater().inflate(R.layout.header_name_lable,
				mContactsLv, false);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mRightFunctionBtn.setVisibility(View.GONE);
		userSp = this.getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
		String user_id = userSp.getString("user_id", null);
		mTitleNameTv.setText("联系人");
		if(userList==null){
			userList = new ArrayList<UserVo>();
		}
		// Cached contacts appear at once; the adapter is attached only for a non-empty result, so
		// an empty cache leaves the list without an adapter until a fetch succeeds.
		userList = UserDao.getInstance(ContactsActivity.this).queryContacts();
		if(userList!=null&&userList.size()>0){
			mContactsLv.setPinnedHeader(headerView);
			mAdapter = new ContactsAdapter(this,userList);
			mContactsLv.setAdapter(mAdapter);
			mContactsLv.setOnScrollListener(mAdapter);
		}
		// With no network only the cached contacts are shown, and nothing retries later.
		if(Utils.hasNetwork(this)){
			getContacts(user_id);
		}
		// Must run before any index bar event arrives, since onIndexChange uses the overlay
		// created here.
		setupViews();
		//联系人条目点击
		mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes userList directly; that holds only while the adapter was built
				// from this same list.
				UserVo userVo = userList.get(position);
				Intent mIntent = new Intent(ContactsActivity.this,ChatActivity.class);
				mIntent.putExtra("to_user",userVo);
				ContactsActivity.this.startActivity(mIntent);
				// Finishing here means leaving the chat does not return to this list.
				ContactsActivity.this.finish();
			}
			
		});
	}
	/**
	 * 获取联系人
	 * @param user_id　登陆id
	 */
	private void getContacts(String user_id) {
		// A fetch starts only when none is running, so calls made during a fetch are dropped, not
		// queued.
		if (contactsTask == null
				|| contactsTask.getStatus() != AsyncTask.Status.RUNNING) {
			contactsTask = new ContactsAsynTask();
			contactsTask.setListener(mContactsTaskListener);
			TaskParams params = new TaskParams();
			params.put("user_id", user_id);
			contactsTask.execute(params);
		}

	}

	private ContactsAsynTask contactsTask;
	private TaskListener mContactsTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			// A null result leaves the screen unchanged; a non-empty list is stored and then
			// re-read, so the list shows the whole database, not only the fetched rows; an empty
			// list reveals the no-contacts layout.
			if (result != null) {
				List<UserVo> mUserList = (List<UserVo>) result;
				if (mUserList != null && mUserList.size() > 0) {
					//将拉取的联系人插入数据库
					UserDao.getInstance(ContactsActivity.this).insertInfoList(mUserList);
					userList = UserDao.getInstance(ContactsActivity.this).queryContacts();
					mContactsLv.setPinnedHeader(headerView);
					mAdapter = new ContactsAdapter(ContactsActivity.this, userList);
					mContactsLv.setAdapter(mAdapter);
					mContactsLv.setOnScrollListener(mAdapter);
					contactsRellayout.setVisibility(View.GONE);
				}else{
					contactsRellayout.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public String getName() {
			return "Contacts";
		}

	};

	/**
	 * 右侧indexBar
	 */
	private IndexBar indexBar = null;
	/**
	 * 27 index keys: "#" for names whose pinyin does not start with a Latin letter, then A to Z.
	 */
	private final String[] tags = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private TextView txtOverlay;
	private WindowManager windowManager;

	private void setupViews() {
		indexBar = (IndexBar) this.findViewById(R.id.layout_indexbar);
		indexBar.registerCallback(this);
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the floating hint never takes input from the list or
		// the index bar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Attached to the window, not to this layout, so it stays there until onDestroy removes
		// it.
		windowManager.addView(txtOverlay, lp);
		indexBar.initialization(tags);
	}
	/**
	 * indexBar点击事件
	 */
	@Override
	public void onIndexBarTouch(IndexView indexView, MotionEvent event) {
		// Down highlights the bar and shows the hint, Up hides it; letter changes in between
		// arrive through onIndexChange.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showCover(indexView);
			break;
		case MotionEvent.ACTION_UP:
			hideCover(indexView);
			break;
		}
	}
	/**
	 * indexView索引变化
	 */
	@Override
	public void onIndexChange(IndexView indexView) {
		txtOverlay.setText(indexView.getTag().toString());
		// E.g. tag "B" with pinyins ["anna", "bob"] gives 1, and the list jumps there after any
		// running fling is stopped.
		int position = binSearch(userList, indexView.getTag().toString());
		stopScroll(mContactsLv);
		mContactsLv.setSelection(position);
	}
	/**
	 * 停止滚动
	 * @param view 目标组件
	 */
	private void stopScroll(AbsListView view) { 
		try { 
			// Ends a running fling by calling endFling on the list's private fling runnable, so
			// setSelection is not overridden by the ongoing scroll; any reflection failure is
			// ignored and the fling goes on.
			Field field = AbsListView.class.getDeclaredField("mFlingRunnable"); 
			field.setAccessible(true);
			Object flingRunnable = field.get(view); 
			if (flingRunnable != null) { 
				Method method = Class.forName("android.widget.AbsListView$FlingRunnable") 
						.getDeclaredMethod("endFling"); 
				method.setAccessible(true); 
				method.invoke(flingRunnable); 
			}
		} 
		catch (Exception e) {
		} 
	}

	private void showCover(IndexView indexView) {
		indexBar.setBackgroundResource(R.drawable.indexbar_press);
		if (txtOverlay.getVisibility() != View.VISIBLE) {
			txtOverlay.setVisibility(View.VISIBLE);	 
		}
		txtOverlay.setText(indexView.getTag().toString());
	 }

	private void hideCover(IndexView indexView) {
		// Resource id 0 clears the pressed background set in showCover.
		indexBar.setBackgroundResource(0);

		 	if (txtOverlay.getVisibility() != View.GONE) {
		 		txtOverlay.setVisibility(View.GONE);
		 		 
		 	}
	}

	/**
	 * Linear scan, not a binary search; every entry must have a non-empty username_pinyin, or
	 * charAt(0) throws.
	 */
	public static int binSearch(List<UserVo> userlists, String value) {

		// Letters match the first pinyin character ignoring case and return the first matching
		// index.
		if (!value.equals("#")) {
			for (int i = 0; i < userlists.size(); i++) {
				if (value.equalsIgnoreCase(""
						+ userlists.get(i).getUsername_pinyin().charAt(0))) {
					return i;
				}
			}
		} else {
			for (int i = 0; i < userlists.size(); i++) {
				int ascii = userlists.get(i).getUsername_pinyin()
						.charAt(0);
				// 65 to 90 and 97 to 122 are the ASCII codes of A to Z and a to z.
				if (!((ascii >= 65 && ascii <= 90) || (ascii >= 97 && ascii <= 122))) {

					// Returns 0, not i, as soon as any entry starts with a non-letter: ["anna",
					// "9x"] gives 0.
					return 0;
				}
			}
		}
		// Reached for an empty list or when no entry matches the tag.
		return -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay was added through this WindowManager in setupViews and is only detached
		// here.
		windowManager.removeView(txtOverlay);
	}
	//点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean superTag = true;
		//判断是否点击返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ContactsActivity.this.finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
		}else {
			superTag = super.onKeyDown(keyCode, event);
		}
		return superTag;
	}

}
