/*
 * Shows the category list in a ListView below a search header, first from the cached "typesAll"
 * JSON and then from a TypesAllAsynTask result. That result replaces the adapter's list and, when
 * it is non-empty, is written back under the same cache key. The search button in the header opens
 * SearchResultActivity in search mode.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.adapter.SortingAdapter;
import com.fenmevel.model.CategoriesVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.TypesAllAsynTask;
import com.fenmevel.util.AnimCommon;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类 排序模块
 */
public class SortingActivity extends BaseActivity {
	private ListView mListView;
	private List<CategoriesVo> mCategoriesList;
	private SortingAdapter mSortingAdapter;
	private View header;
	private Button searchBtn;
	private TypesAllAsynTask typesAllAsynTask;
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			Intent intent = new Intent(SortingActivity.this, SearchResultActivity.class);
			intent.putExtra("type", "search"); // 搜索
			startActivity(intent);
			AnimCommon.set(R.anim.in_from_down, R.anim.actionless);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_sorting);
    	// The header is inflated without a parent so it can be added to the list, and here so that
    	// findViewById can look up its button.
    	header = LayoutInflater.from(this).inflate(R.layout.header_search, null);
	}

	@Override
	protected void findViewById() {
    	mListView = (ListView) findViewById(R.id.mlist);
    	// The search button lives in the header view, not the activity layout.
    	searchBtn = (Button) header.findViewById(R.id.btn_search);
	}

	@Override
	protected void setListener() {
		searchBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		String sortingColumnJson = Utils.readJsonFromLocal(this, "typesAll");
		if (!TextUtils.isEmpty(sortingColumnJson)) {
			mCategoriesList = JSON.parseArray(sortingColumnJson,
					CategoriesVo.class);
		}
		// Falls back to an empty list when there is no cache or parsing yields null, so the
		// adapter never gets a null list.
		if (mCategoriesList == null) {
			mCategoriesList = new ArrayList<CategoriesVo>();
		}
		mSortingAdapter = new SortingAdapter(this, mCategoriesList, mListView);
		// The header is added before setAdapter, which older Android ListViews require.
		mListView.addHeaderView(header);
		mListView.setAdapter(mSortingAdapter);
		getTypes();
	}
	
	private void getTypes() {
		// Starts a new fetch only when none exists or the previous one is no longer running, so
		// two fetches never run together.
		if (typesAllAsynTask == null
				|| typesAllAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			typesAllAsynTask = new TypesAllAsynTask();
			typesAllAsynTask.setListener(mTypesAllTaskListener);
			typesAllAsynTask.execute(new TaskParams[] {});
		}
	}
	
	private TaskListener mTypesAllTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "typesAll";
		}

		@Override
		public void onPostExecute(GenericTask task, Object _Result) {
			// A null result keeps the cached list shown; a non-null result replaces the adapter
			// data, but only a non-empty one overwrites the cache.
			if (_Result != null) {
				mCategoriesList = (List<CategoriesVo>) _Result;
				mSortingAdapter.setmCategoriesList(mCategoriesList);
				mSortingAdapter.notifyDataSetChanged();
				if (mCategoriesList != null && mCategoriesList.size() > 0) {
					String mCategoriesListJson = JSONArray
							.toJSONString(mCategoriesList);
					Utils.saveJsontoLocal(SortingActivity.this,
							mCategoriesListJson, "typesAll");// 缓存本地
				}
			}
		}

	};
}
