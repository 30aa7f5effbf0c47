/*
 * Registers an account through NetUtil, then runs LoginAsynTask with that account's email and
 * password. It checks that the listener hears the start first and then receives the logged-in
 * UserVo. The task reports to its listener on the main looper, so the test pumps that looper in a
 * polling loop until the result arrives or ten seconds pass.
 */
package com.fenmevel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmevel.StandIn;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAsynTaskTest {

	@Test
	public void loggedInUserReachesTheListener() throws Exception {
		StandIn.ensure();
		// Registering with a direct NetUtil post gives the login below a known user, whose
		// username, taskuser, the last assertion checks.
		RequestVo reg = new RequestVo();
		reg.requestUrl = NetConfig.REGISTER_URL;
		reg.requestDataMap = new HashMap<String, String>();
		reg.requestDataMap.put("username", "taskuser");
		reg.requestDataMap.put("email", "task@example.com");
		reg.requestDataMap.put("password", "secret");
		NetUtil.post(reg);

		// Slot 0 records that onPreExecute ran and slot 1 holds what onPostExecute hands over; an
		// array lets the anonymous listener write to them.
		final Object[] seen = new Object[2];
		LoginAsynTask task = new LoginAsynTask();
		task.setListener(new TaskAdapter() {
			@Override
			public String getName() {
				return "login";
			}

			@Override
			public void onPreExecute(GenericTask t) {
				seen[0] = "started";
			}

			@Override
			public void onPostExecute(GenericTask t, Object result) {
				seen[1] = result;
			}
		});
		TaskParams params = new TaskParams();
		params.put("email", "task@example.com");
		params.put("password", "secret");
		task.execute(params);

		// Polls for up to 10000 ms: each round runs what is queued on the main looper, then sleeps
		// 20 ms before checking again.
		long end = System.currentTimeMillis() + 10000;
		while (seen[1] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// If nothing arrived before the deadline, slot 1 is still null and the instanceof check
		// below fails, so the test does not hang.
		assertEquals("started", seen[0]);
		assertTrue(seen[1] instanceof UserVo);
		assertEquals("taskuser", ((UserVo) seen[1]).getUsername());
	}
}
