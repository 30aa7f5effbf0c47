package com.fenmevel.view;

import java.util.ArrayList;
import java.util.List;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.util.Constant;

/**
 * 列出手机上装的地图应用，选一个后从当前位置(Constant.myLocationLat/Lon)导航到商家(Constant.showLat/Lon)
 */
public class PopMenuMap {

	private static final String BAIDU_MAP = "com.baidu.BaiduMap";
	private static final String GOOGLE_MAP = "com.google.android.apps.maps";

	private final Context context;
	private final List<String> maps;
	private final PopupWindow popupWindow;

	public PopMenuMap(List<String> installedMaps, Context context) {
		this.context = context;
		this.maps = installedMaps;
		View view = LayoutInflater.from(context).inflate(R.layout.ui_popmenu_map, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_maps);
		List<String> names = new ArrayList<String>();
		for (String pkg : installedMaps) {
			names.add(context.getString(BAIDU_MAP.equals(pkg) ? R.string.map_baidu : R.string.map_google));
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				popupWindow.dismiss();
				navigate(maps.get(position));
			}
		});
		view.findViewById(R.id.btn_map_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void show(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void navigate(String pkg) {
		String from = Constant.myLocationLat + "," + Constant.myLocationLon;
		String to = Constant.showLat + "," + Constant.showLon;
		Intent intent;
		if (BAIDU_MAP.equals(pkg)) {
			String toName = Constant.showLocation == null ? "" : Constant.showLocation;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
					+ from + "|name:" + Uri.encode(context.getString(R.string.map_my_location))
					+ "&destination=latlng:" + to + "|name:" + Uri.encode(toName) + "&mode=driving"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
					+ from + "&daddr=" + to));
		}
		intent.setPackage(pkg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
