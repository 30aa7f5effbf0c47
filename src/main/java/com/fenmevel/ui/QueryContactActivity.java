/*
 * Searches the device contacts by name and lists the matches with InviteContactAdapter. The query
 * runs on a ThreadPoolManager worker. The result is posted back through a Handler created with the
 * activity, so the adapter is set on the thread that owns the views.
 */
package com.fenmevel.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.InviteContactAdapter;
import com.fenmevel.model.MobileContacts;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.util.List;

public class QueryContactActivity extends BaseActivity {

	private TextView titleName;
	private Button backBtn;
	private Button rightBtn;
	private ListView mlist;
	private EditText searchET;
	private Button searchBtn;
	private ImageView clearBtn;
	private Handler mHandler = new Handler();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			final String searchStr = searchET.getText().toString();
			// An empty field shows a prompt instead of searching. Whitespace-only text is not
			// empty here and is searched as typed.
			if (!TextUtils.isEmpty(searchStr)) {
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						final List<MobileContacts> contacts = Utils.queryContactByName(QueryContactActivity.this, searchStr);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Each successful search replaces the adapter. A null or empty
								// result keeps the previous list on screen and only shows a toast.
								if (contacts != null && contacts.size() > 0) {
									InviteContactAdapter mInviteContactAdapter = new InviteContactAdapter(QueryContactActivity.this, contacts);
									mlist.setAdapter(mInviteContactAdapter);
								} else {
									showToast("搜索无结果，试试别的关键词");
								}
							}
						});
					}
				});
			} else {
				showToast("请输入搜索内容");
			}
			break;
		case R.id.iv_text_empty:
			searchET.setText("");
			break;
		case R.id.btn_back:
			this.finish();
			// The exit animation is applied right after finish so the screen slides out downward.
			this.overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_searchlist);
	}

	@Override
	protected void findViewById() {
		titleName = (TextView) this.findViewById(R.id.tv_title_name);
		backBtn = (Button) this.findViewById(R.id.btn_back);
		rightBtn = (Button) this.findViewById(R.id.btn_right_function);
		searchBtn = (Button) this.findViewById(R.id.btn_search);
		mlist = (ListView) this.findViewById(R.id.lv_friendslist);
		rightBtn.setVisibility(View.GONE);
		titleName.setText(getString(R.string.search));
		searchET = (EditText) findViewById(R.id.ev_search);
		clearBtn = (ImageView) findViewById(R.id.iv_text_empty);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		searchET.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mlist.setVisibility(View.VISIBLE);
		searchET.setHint("搜索联系人");
	}
}
