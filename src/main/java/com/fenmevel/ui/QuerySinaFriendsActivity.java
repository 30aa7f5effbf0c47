/*
 * Searches Sina Weibo users by keyword, using the access token that ShareSDK stores, and lists
 * them with InviteSinaFriendsAdapter. A worker task first fetches matching uids from the
 * find-friend endpoint. It then requests each user's profile one at a time and parses it with
 * fastjson. The collected users are posted back to the main thread through the Handler. sinaWeibo
 * is set in processLogic and must exist before any search click.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.InviteSinaFriendsAdapter;
import com.fenmevel.model.SinaUser;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.ThreadPoolManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerySinaFriendsActivity extends BaseActivity {

	private TextView titleName;
	private Button backBtn;
	private Button rightBtn;
	private ListView mlist;
	private EditText searchET;
	private Button searchBtn;
	private ImageView clearBtn;
	private Platform sinaWeibo;
	private Handler mHandler = new Handler();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			final String searchStr = searchET.getText().toString();
			final String token = sinaWeibo.getDb().getToken();
			// The URL is built before the empty check and carries the token, the URL-encoded
			// keyword and a count fixed at 3.
			final StringBuilder stringBuilder = new StringBuilder(NetConfig.SINA_FIND_FRIEND);
			stringBuilder.append("?access_token=");
			stringBuilder.append(token);
			stringBuilder.append("&q=");
			stringBuilder.append(URLEncoder.encode(searchStr));
			stringBuilder.append("&count=");
			stringBuilder.append(3);
			if (!TextUtils.isEmpty(searchStr)) {
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						String json = NetUtil.get(stringBuilder.toString());
						final List<String> uids = new ArrayList<String>();
						final List<SinaUser> users = new ArrayList<SinaUser>();
						try {
							// The response must be a JSON array of objects that each have a "uid".
							// A parse failure or a missing field throws JSONException, which ends
							// both loops but keeps any users already added.
							JSONArray array = new JSONArray(json);
							for (int i = 0; i < array.length(); i++) {
								JSONObject j = array.getJSONObject(i);
								uids.add(j.getString("uid"));
							}
							// Each uid costs one more blocking request on this worker, so three
							// matches mean four network calls in total.
							for (int i = 0; i < uids.size(); i++) {
								String urlString = NetConfig.SINA_SHOW_USER + "?uid=" + uids.get(i) + "&access_token=" + token;
								String userJSON = NetUtil.get(urlString);
								SinaUser mSinaUser = JSON.parseObject(userJSON, SinaUser.class);
								users.add(mSinaUser);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// users is never null here; an empty list, including one left
								// after an early exception, shows the no-results toast.
								if (users != null && users.size() > 0) {
									InviteSinaFriendsAdapter mInviteSinaFriendsAdapter = new InviteSinaFriendsAdapter(QuerySinaFriendsActivity.this, users, mlist);
									mlist.setAdapter(mInviteSinaFriendsAdapter);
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
		searchET.setHint("搜索好友");
		// The token is read from this platform's local store on each search click, not cached in a
		// field.
		sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
	}
}
