/*
 * Android test case that hands two TrendsLog records, page home, to NetUtil.setTrendsLog and then
 * posts a request for NetConfig.TYPES_ALL_URL with the test's context.
 */
package com.fenmevel.testcast;

import android.test.AndroidTestCase;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.NetUtil.TrendsLog;
import com.fenmevel.util.RequestVo;

import java.util.ArrayList;
import java.util.List;

public class Test extends AndroidTestCase {

	public List<TrendsLog> trendsLogs = new ArrayList<TrendsLog>();

	public void test1() {
		TrendsLog tl = new TrendsLog();
		tl.setEvent("blinkfeedClick");
		tl.setExt("");
		tl.setPage("home");
		NetUtil.setTrendsLog(tl);

		TrendsLog tl1 = new TrendsLog();
		tl1.setEvent("userClick");
		tl1.setExt("");
		tl1.setPage("home");
		NetUtil.setTrendsLog(tl1);

		// The post comes after both setTrendsLog calls, so anything NetUtil keeps from them is
		// already set when post runs.
		RequestVo vo = new RequestVo();
		vo.requestUrl = NetConfig.TYPES_ALL_URL;
		NetUtil.post(vo, getContext());
	}

}
