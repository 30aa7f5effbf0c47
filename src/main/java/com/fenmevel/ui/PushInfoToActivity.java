/*
 * Lets the user pick one followed user and returns it to the caller as an activity result under
 * the "user" extra. Followed users are read from the local UserDao store first. Only when that
 * store yields nothing and a network is present does ShowAllFollowedAsynTask fetch them; the
 * fetched users are saved to the store and read back, so the list always shows the stored copy. A
 * letter IndexBar drives jumps through binSearch, and a floating TextView added to the
 * WindowManager in setupViews shows the touched letter until onDestroy removes it.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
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
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowAllFollowedAsynTask;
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

public class PushInfoToActivity extends BaseActivity implements IndexBar.OnIndexBar {

	private PinnedHeaderListView mContactsLv;
	private Button mBackBtn;
	private Button mRightFunctionBtn;
	private TextView mTitleNameTv;
	private View headerView;// 联系人头
	private SharedPreferences userSp;
	private ShowAllFollowedAsynTask mShowAllFollowedAsynTask;
	private List<UserVo> userList;
	private ContactsAdapter mAdapter;
	private IndexBar indexBar = null;
	private WindowManager windowManager;
	private TextView txtOverlay;// 显示字母
	private RelativeLayout contactsRellayout;
	/**
	 * Index labels in bar order: "#" collects names whose pinyin does not start with a Latin
	 * letter, then A to Z follow; binSearch compares against these strings.
	 */
	private final String[] tags = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private boolean hasDataInLocal = true;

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
		setContentView(R.layout.ui_contacts);
	}

	@Override
	protected void findViewById() {
		mContactsLv = (PinnedHeaderListView) findViewById(R.id.lv_contacts);
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mRightFunctionBtn = (Button) findViewById(R.id.btn_right_function);
		mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);
		contactsRellayout = (RelativeLayout) findViewById(R.id.without_contacts_layout);
		headerView = getLayoutInflater().inflate(
				R.layout.header_name_lable, mContactsLv, false);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mRightFunctionBtn.setVisibility(View.GONE);
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		String user_id = userSp.getString("user_id", null);
		mTitleNameTv.setText("添加@");
		if (userList == null) {
			userList = new ArrayList<UserVo>();
		}
		UserDao.getInstance(this);
		userList = UserDao.queryFollowed();
		// A null or empty local result falls through to the remote fetch; with no network the list
		// is left without an adapter.
		if (userList != null && userList.size() > 0) {
			mContactsLv.setPinnedHeader(headerView);
			mAdapter = new ContactsAdapter(this, userList);
			mContactsLv.setAdapter(mAdapter);
			mContactsLv.setOnScrollListener(mAdapter);
		} else {
			if (Utils.hasNetwork(this)) {
				getContacts(user_id);
			}
		}
		setupViews();
		// position is used directly as an index into userList, so the adapter rows must stay in
		// the same order as that list.
		mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UserVo userVo = userList.get(position);
				Intent data = new Intent();
				data.putExtra("user", userVo);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void getContacts(final String user_id) {
		// A new fetch starts only when no earlier one is still running, so repeated calls during
		// loading do not launch parallel requests.
		if (mShowAllFollowedAsynTask == null
				|| mShowAllFollowedAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowAllFollowedAsynTask = new ShowAllFollowedAsynTask();
			mShowAllFollowedAsynTask
					.setListener(mShowAllFollowedAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("user_id", user_id);
			mShowAllFollowedAsynTask.execute(new TaskParams[] { params });
		}
	}

	private TaskListener mShowAllFollowedAsynTaskListener = new TaskAdapter() {

		public void onPreExecute(GenericTask task) {
			showPD("请稍后...");
		}

		// The fetched users are inserted into UserDao and then re-queried rather than shown
		// directly. A null or empty result leaves the screen unchanged.
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			if (result != null) {
				List<UserVo> mUserList = (List<UserVo>) result;
				if (mUserList != null && mUserList.size() > 0) {
					UserDao.getInstance(PushInfoToActivity.this);
					UserDao.insertInfoList(mUserList);
					UserDao.getInstance(PushInfoToActivity.this);
					userList = UserDao.queryFollowed();
					mContactsLv.setPinnedHeader(headerView);
					mAdapter = new ContactsAdapter(PushInfoToActivity.this,
							userList);
					mContactsLv.setAdapter(mAdapter);
					mContactsLv.setOnScrollListener(mAdapter);
				}
			}
		}

		@Override
		public String getName() {
			return "Contacts";
		}
	};

	/** 分组标签 */
	private void setupViews() {
		indexBar = (IndexBar) findViewById(R.id.layout_indexbar);
		indexBar.registerCallback(this);
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay is its own application window that neither takes focus nor receives touches,
		// so input still reaches the list and index bar beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, // 宽
				WindowManager.LayoutParams.WRAP_CONTENT, // 高
				WindowManager.LayoutParams.TYPE_APPLICATION, // 类型
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // 不获取焦点、不接收触摸
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		indexBar.initialization(tags);

	}

	@Override
	public void onIndexBarTouch(IndexView view, MotionEvent event) {
		// Only press and release are handled here; letter changes while dragging arrive through
		// onIndexChange.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showCover(view);
			break;
		case MotionEvent.ACTION_UP:
			hideCover(view);
			break;
		}

	}

	@Override
	public void onIndexChange(IndexView view) {
		// Any fling is stopped before the jump, because a list still scrolling from momentum would
		// carry on past the row chosen by setSelection. binSearch gives -1 when no user starts
		// with the letter.
		txtOverlay.setText(view.getTag().toString());
		int position = binSearch(userList, view.getTag().toString());
		stopScroll(mContactsLv);
		mContactsLv.setSelection(position);
	}

	/**
	 * 强制ListView停止滑动
	 */
	private void stopScroll(AbsListView lv) {
		// Reads AbsListView's private mFlingRunnable by reflection and calls its endFling. If the
		// field or method cannot be reached, the exception is swallowed and the list is simply not
		// stopped.
		try {
			Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
			field.setAccessible(true);
			Object flingRunnable = field.get(lv);

			if (flingRunnable != null) {
				Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
				method.setAccessible(true);
				method.invoke(flingRunnable);
			}
		 } catch (Exception e) {

		}
	}

	private void showCover(IndexView view) {
		indexBar.setBackgroundResource(R.drawable.indexbar_press);
		if (txtOverlay.getVisibility() != View.VISIBLE) {
			txtOverlay.setVisibility(View.VISIBLE);
		}
		txtOverlay.setText(view.getTag().toString());
	}

	private void hideCover(IndexView view) {
		indexBar.setBackgroundResource(0);
		if (txtOverlay.getVisibility() != View.GONE) {
			txtOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Scans linearly and returns the first index whose pinyin starts with the tag, ignoring case,
	 * or -1. For example, with ["anna", "bob", "bill"] the tag "B" gives 1. Every pinyin that is
	 * checked must be non-null and non-empty for charAt(0).
	 */
	public static int binSearch(List<UserVo> datas, String tag) {
		if (!tag.equals("#")) {
			for (int i = 0; i < datas.size(); i++) {
				if (tag.equalsIgnoreCase(datas.get(i).getUsername_pinyin()
						.charAt(0)
						+ "")) {
					return i;
				}
			}
		} else {
			// For "#" the first entry whose pinyin starts outside ASCII 'A'-'Z' (65-90) and
			// 'a'-'z' (97-122) wins: ["3d", "anna"] gives 0, while ["anna"] gives -1.
			for (int i = 0; i < datas.size(); i++) {
				int x = datas.get(i).getUsername_pinyin().charAt(0);
				if ((x >= 65 && x <= 90) || (x >= 97 && x <= 122))
					continue;
				return i;
			}

		}
		return -1;
	}

	public void onDestroy() {
		super.onDestroy();
		// Relies on setupViews having run, since txtOverlay and windowManager are assigned only
		// there.
		txtOverlay.setVisibility(View.INVISIBLE);
		windowManager.removeView(txtOverlay);
	}
}
