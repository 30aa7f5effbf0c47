/*
 * List item-click listener that holds a Context and the list of ID strings given at construction;
 * its onItemClick takes no action on a click.
 */
package com.fenmevel.playListener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class PlayListListener implements AdapterView.OnItemClickListener {
	
	private Context context;
	private ArrayList<String> listID;
	public PlayListListener(Context context,ArrayList<String> listID) {
		this.context = context;
		this.listID = listID;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
