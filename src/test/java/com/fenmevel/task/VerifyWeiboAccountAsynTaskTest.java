/*
 * Gives the Weibo id wb5150 an account through the account-login request, then calls the task's
 * background step with two comma-separated ids and expects only that one back.
 */
package com.fenmevel.task;

import static org.junit.Assert.assertEquals;

import com.fenmevel.StandIn;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyWeiboAccountAsynTaskTest {

	@Test
	public void answersTheWeiboIdsThatHaveAnAccount() throws Exception {
		StandIn.ensure();
		RequestVo login = new RequestVo();
		login.requestUrl = NetConfig.ACCOUNT_LOGIN_URL;
		login.requestDataMap = new HashMap<String, String>();
		login.requestDataMap.put("id", "wb5150");
		login.requestDataMap.put("nickname", "Verified");
		login.requestDataMap.put("type", "weibo");
		NetUtil.post(login);

		TaskParams params = new TaskParams();
		params.put("uids", "wb5150,wb5151");
		// _doInBackground runs synchronously here, so no looper pumping is needed; wb5151 never
		// logged in and is left out of the answer.
		assertEquals("wb5150", new VerifyWeiboAccountAsynTask()._doInBackground(params));
	}
}
