/*
 * Lists the locations passed in the Intent extra "location" and hands the selected index "pos" to
 * ChooseLocationAdapter. Tapping a row returns RESULT_OK with that row's name and index. The right
 * title button, labelled "删除", returns result code 10 with no extras. The back button closes with
 * no result set; every exit uses the same slide-down animation.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.ChooseLocationAdapter;
import com.fenmevel.model.PoiInfoParcelable;
import com.fenmevel.util.Utils;

import java.util.ArrayList;

public class ChooseLocationActivity extends BaseActivity {
	private ListView locationLv;
	private Button mBack,mDelete;
	private TextView mTitle;
    /**
     * Starts as the caller's index and is replaced by the tapped row before it is returned.
     */
    private int pos;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
			break;
        // Result code 10 differs from RESULT_OK (-1), so the caller can tell this button from a
        // row choice; the Intent carries no extras.
        case R.id.btn_right_function:
			Intent mIntent = new Intent(ChooseLocationActivity.this, PublishActivity.class);
			setResult(10, mIntent);
			finish();
			overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_location);
	}

	@Override
	protected void findViewById() {
		locationLv = (ListView) findViewById(R.id.lv_location);
		mBack = (Button) findViewById(R.id.btn_back);
		mDelete = (Button) findViewById(R.id.btn_right_function);
		mTitle = (TextView) findViewById(R.id.tv_title_name);
	}

	@Override
	protected void setListener() {
		mBack.setOnClickListener(ChooseLocationActivity.this);
		mDelete.setOnClickListener(ChooseLocationActivity.this);
	}

	@Override
	protected void processLogic() {
		mTitle.setText("我在这里");
		mDelete.setVisibility(View.VISIBLE);
		mDelete.setBackgroundResource(R.drawable.btn_top_edit_selector);
		mDelete.setText(getString(R.string.edit));
		// Width is in pixels: a 1080-pixel screen gets 150, while exactly 768 is not greater and
		// gets 100.
		if(Utils.getMobileWidth(ChooseLocationActivity.this)>768){
			mDelete.setWidth(150);
		}
		else{
			mDelete.setWidth(100);
		}
		mDelete.setTextAppearance(ChooseLocationActivity.this, R.style.TextAppearance_12sp_white);
		// Replaces the edit label set above, so the button finally reads "删除".
		mDelete.setText("删除");
		Bundle extras = getIntent().getExtras();
	    // The caller must put an ArrayList under "location"; poiList is final so the click
	    // listener can read it.
	    final ArrayList<PoiInfoParcelable> poiList = (ArrayList<PoiInfoParcelable>) extras.getSerializable("location");
	    pos = extras.getInt("pos");
	    ChooseLocationAdapter mChooseLocationAdapter = new ChooseLocationAdapter(ChooseLocationActivity.this, poiList, pos);
	    locationLv.setAdapter(mChooseLocationAdapter);
	    locationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos = position;
				Intent mIntent = new Intent(ChooseLocationActivity.this, PublishActivity.class);
				// Only the name of the chosen entry and its index go back to the caller, not the
				// whole entry.
				mIntent.putExtra("location", poiList.get(position).name);
				mIntent.putExtra("pos", pos);
				setResult(RESULT_OK, mIntent);
				finish();
				overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
			}
		});
	}

}
