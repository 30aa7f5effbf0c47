/*
 * Shows the signed-in user's saved drafts and lets the user publish one straight from the list.
 * Drafts are reloaded from DraftsDao on every resume; tapping a row outside edit mode reopens it
 * in PublishActivity. Tapping a row's content image uploads its pictures and audio on a pool
 * thread, then posts the status. The worker reports back through mHandler, which deletes the draft
 * and its local files on the UI thread. Fields such as originalPath, draftsId, audioFilePath and
 * clickedImage hold the draft being published, and isPublishing keeps a second tap from
 * overwriting them mid-upload.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.DraftsAdapter;
import com.fenmevel.db.DraftsDao;
import com.fenmevel.model.InfoVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftsActivity extends BaseActivity{
	
	private ListView mDraftsLv;
	private Button mBackBtn;
	private View footer;
	private TextView mTitleNameTv;
	private Button mEditor;
	private boolean isDeleteBtnShow = false;
	private SharedPreferences userSp;
	private String user_id;
	private DraftsAdapter mDraftsAdapter;
	private List<InfoVo> drafts;
	/**
	 * Message codes the upload worker sends to mHandler to report the outcome of a publish.
	 */
	private static final int CREATE_INFO_OK = 101;	
	private static final int CREATE_INFO_FAILED = 201;
	private String mLat;
	private String mLng;
	private Animation animation;
	private ImageView clickedImage;
	private List<String> originalPath;
	private String draftsId;
	private InfoVo info;
	private String current_location = null;
	private String audioFilePath;
	private StringBuilder sBuilder;
	/**
	 * Set on the UI thread when an upload starts and cleared in the worker's finally block, so at
	 * most one draft is published at a time.
	 */
	private boolean isPublishing = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			break;
		// Toggles edit mode: while delete buttons are shown the label reads "finish", otherwise
		// "edit".
		case R.id.btn_right_function://编辑&取消
			if(!isDeleteBtnShow){
				// The ternary simply negates the flag, so here it always becomes true.
				isDeleteBtnShow=isDeleteBtnShow?false:true;
				mDraftsAdapter.setDeleteBtnisShow(isDeleteBtnShow);
				this.mEditor.setText(getString(R.string.finish));
			}else{
				isDeleteBtnShow=isDeleteBtnShow?false:true;
				mDraftsAdapter.setDeleteBtnisShow(isDeleteBtnShow);
				this.mEditor.setText(getString(R.string.edit));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_drafts);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
	}

	@Override
	protected void findViewById() {
		mBackBtn=(Button) this.findViewById(R.id.btn_back);
		mTitleNameTv=(TextView) this.findViewById(R.id.tv_title_name);
		mEditor=(Button) this.findViewById(R.id.btn_right_function);
		mDraftsLv=(ListView) this.findViewById(R.id.lv_drafts);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
		mEditor.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mTitleNameTv.setText(getString(R.string.drafts));
		mEditor.setVisibility(View.VISIBLE);
		mEditor.setBackgroundResource(R.drawable.btn_top_edit_selector);
		mEditor.setText(getString(R.string.edit));
		sBuilder = new StringBuilder();
		// Wider screens get a wider button: a width of 1080 gives 150, one of 720 gives 100.
		if(Utils.getMobileWidth(this)>768){
			mEditor.setWidth(150);
		}else{
			mEditor.setWidth(100);
		}
		mEditor.setHeight(46);
		userSp=getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		// Stays null when no user is stored, and is then passed as is to the draft query.
		user_id=userSp.getString("user_id", null);
		drafts = new ArrayList<InfoVo>();
		mDraftsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode row taps are ignored so they cannot open a draft while the user is
				// deleting.
				if(!isDeleteBtnShow){
					Intent intent = new Intent(DraftsActivity.this,PublishActivity.class);
					intent.putExtra("draftsid", drafts.get(position).getDrafts_id());
					intent.putExtra("user_id", drafts.get(position).getUser_id());
					intent.putExtra("title", drafts.get(position).getTitle());
					intent.putExtra("content2",drafts.get(position).getContent2());
					intent.putExtra("img_url", drafts.get(position).getImg_url());
					intent.putExtra("audio_url", drafts.get(position).getAudio_url());
					intent.putExtra("audio_length", drafts.get(position).getAudio_length());
					intent.putExtra("timestamp", drafts.get(position).getTimestamp());
					intent.putExtra("location", drafts.get(position).getLocation());			
					startActivity(intent);
				}
			}
		});	
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=false;
		// Back closes the screen with the same transition as the back button.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){//退出
			finish();
			overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			res=true;
		}else{
			res=super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	protected void onResume() {
		// The DAO is fetched through getInstance before its static methods are used, the same
		// order the handler follows.
		DraftsDao.getInstance(this);
		// Reloaded on every resume so changes made in PublishActivity show when the user returns.
		drafts = DraftsDao.queryDrafts(user_id);
		mDraftsAdapter = new DraftsAdapter(this,drafts);
		originalPath = new ArrayList<String>();
		mDraftsLv.setAdapter(mDraftsAdapter);
		mDraftsAdapter.setIContent(new DraftsAdapter.IContent(){

			@Override
			public void contentClick(final int pos,View v) {
				// Ignores taps while another draft is uploading, because the fields below are
				// shared with the running worker.
				if(isPublishing){
					return;
				}
				clickedImage = (ImageView) v;
				draftsId = drafts.get(pos).getDrafts_id();
				final String title = drafts.get(pos).getTitle();
				final String content2 = drafts.get(pos).getContent2();
				audioFilePath = drafts.get(pos).getAudio_url();
				current_location = drafts.get(pos).getLocation();
				String file = drafts.get(pos).getImg_url();
				String split = "$";
				// Image paths are stored as one string joined by '$'; for example "a.jpg$b.jpg"
				// yields two paths, and empty tokens are skipped.
				StringTokenizer token = new StringTokenizer(file, split);
				originalPath.clear();
				while(token.hasMoreTokens()){
					String nextToken = token.nextToken();
					originalPath.add(nextToken);	
				}
			
				// A draft is publishable only with a title, content and at least one image;
				// otherwise the first missing item is reported.
				if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(content2)&&originalPath.size()>0){

						if(Utils.hasNetwork(DraftsActivity.this)){
							animation = AnimationUtils.loadAnimation(DraftsActivity.this, R.anim.custom_dialog);
							clickedImage.startAnimation(animation);
							isPublishing = true;
							ThreadPoolManager.getInstance().addTask(new Runnable(){	
								
								@Override
								public void run() {
									try {
									// sBuilder is a shared field, so it is emptied before each
									// publish to drop URLs from an earlier one.
									sBuilder.setLength(0);
									for(int i = 0;i<originalPath.size();i++){
										String newPicUrl = null;
										String originalFilePath = originalPath.get(i);
										File file = new File(originalFilePath);
										// If a local picture is gone, newPicUrl stays null and
										// StringBuilder appends it as the text "null".
										if(file.exists()){
											newPicUrl = NetUtil.uploadFile(originalFilePath);
										}
										// Server URLs are joined with the same '$' separator, for
										// example "u1$u2" for two pictures.
										if(i>0){
											sBuilder .append("$");
										}
										sBuilder.append(newPicUrl);
									}
									String audio_url =null;
									if(audioFilePath!=null){
										File file = new File(audioFilePath);
										// The audio path must contain '$': everything before the
										// last '$' plus ".amr" becomes the upload name, so
										// "/rec/a$7" becomes "/rec/a.amr".
										String newName = audioFilePath.substring(0,audioFilePath.lastIndexOf("$"))+".amr";
										if(file.exists()){
											File newFile = new File(newName);
											file.renameTo(newFile);
										}
										audio_url = NetUtil.uploadAudio(newName);											
									}
									JSONObject locationObject = new JSONObject();
									try {
										locationObject.put("title", current_location);
										locationObject.put("lat", mLat);
										locationObject.put("lng", mLng);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									RequestVo reqVo = new RequestVo();
									reqVo.requestDataMap = new HashMap<String, String>();
									reqVo.requestDataMap.put("title", title);
									reqVo.requestDataMap.put("content", content2);
									reqVo.requestDataMap.put("img_url", sBuilder.toString());
									reqVo.requestDataMap.put("audio_url", audio_url);
									reqVo.requestDataMap.put("location", locationObject.toString());
									reqVo.requestUrl = NetConfig.UPDATE_STATUSES_URL;
									String jsonData = NetUtil.post(reqVo);
									if(!TextUtils.isEmpty(jsonData)){
										try {
											JSONObject object = new JSONObject(jsonData);
											String code = object.getString("result");
											// Only a result of "200" counts as success; the draft
											// is removed from the list here and the handler
											// refreshes the adapter.
											if ("200".equals(code)) {
												Message msg = new Message();
												drafts.remove(pos);
												mHandler.sendEmptyMessage(CREATE_INFO_OK);
											}
										} catch (JSONException e) {
											Message msg = new Message();
											mHandler.sendEmptyMessage(CREATE_INFO_FAILED);
										}
									}else{
										mHandler.sendEmptyMessage(CREATE_INFO_FAILED);
									}
									} finally {
										// Posted to the UI thread so the flag is cleared on the
										// thread that reads it, whatever the outcome and even if
										// an exception escapes.
										mHandler.post(new Runnable(){
											@Override
											public void run() {
												isPublishing = false;
											}
										});
									}
								}});
						}else{
							showToast(getString(R.string.net_unavailable));
						}
				}else{
					if(TextUtils.isEmpty(title)){
						showToast("请输入标题");
					}else if(TextUtils.isEmpty(content2)){
						showToast("请输入内容");
					}else if(originalPath.size()<1){
						showToast("至少上传一张图片");
					}
				}
			}});
		super.onResume();
	}
	
	/**
	 * Does nothing for a null or empty path or a file that no longer exists.
	 */
	private void deleteTempFile(String path){
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 * Runs on the UI thread and finishes a publish that the worker started, using the draft state
	 * the worker shared.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_INFO_OK:
				// Stops the publishing animation on the tapped image before reporting the result.
				if(animation.isInitialized()){
					clickedImage.clearAnimation();
					animation.cancel();
				}
				showToast(getString(R.string.send_article_ok));
				DraftsDao.getInstance(DraftsActivity.this);
				// Removes the stored draft by the id captured when the publish started.
				DraftsDao.deteteInfo(draftsId);
				mDraftsAdapter.notifyDataSetChanged();
				//删除草稿以及草稿中信息的存储
				for(int i=0;i<originalPath.size();i++){
					String originalFilePath = originalPath.get(i);
					deleteTempFile(originalFilePath);
				}
				if(audioFilePath!=null){
					deleteTempFile(audioFilePath);
				}
				break;
			case CREATE_INFO_FAILED:
				if(animation.isInitialized()){
					clickedImage.clearAnimation();
					animation.cancel();
				}
				showToast(getString(R.string.send_article_error));
				break;

			default:
				break;
			}
		}
	};
}
