/*
 * Builds a fixed list of twenty TempData items, each filled with the loop index appended to three
 * text prefixes.
 */
package com.fenmevel.tempdata;

import java.util.ArrayList;
import java.util.List;

public class GetTempData {

	/**
	 * 测试用的假数据
	 */
	public static List<TempData> getTempInitData() {
		List<TempData> mDataList = new ArrayList<TempData>();
		for (int i = 0; i < 20; i++) {
			TempData tempData = new TempData("内容" + i, "用户" + i, i + "小时");
			mDataList.add(tempData);
		}
		return mDataList;
	}

}
