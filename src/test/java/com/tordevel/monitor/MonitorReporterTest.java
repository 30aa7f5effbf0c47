/*
 * Checks that MonitorReporter keeps a report it cannot deliver in MonitorLogStore, with the URL,
 * timestamp, panel id and user id it was configured with. The URL points at a local port whose
 * socket has just been closed, so the connection is refused.
 */
package com.tordevel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;

/** A report that cannot be delivered is kept for retry. */
@RunWith(RobolectricTestRunner.class)
public class MonitorReporterTest {

	@Test
	public void failedReportIsKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int port;
		// Binding port 0 and closing the socket gives a port with nothing listening, so delivery
		// fails at once.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		String url = "http://127.0.0.1:" + port + "/m?k=1";
		Integer timestamp = HttpReporter.currentTimestamp();

		MonitorReporter reporter = new MonitorReporter(app);
		reporter.configure(url, 0, timestamp, "panel1", "user1");
		// The store is read straight after, so send must have finished, and stored the failed
		// report, by the time it returns.
		reporter.send();

		ArrayList<ContentValues> logs = MonitorLogStore.getInstance(app).getAllLogs();
		assertNotNull("nothing kept", logs);
		assertEquals(1, logs.size());
		assertEquals(url, logs.get(0).getAsString("reporturl"));
		assertEquals(timestamp, logs.get(0).getAsInteger("timestamp"));
		assertEquals("panel1", logs.get(0).getAsString("panelId"));
		assertEquals("user1", logs.get(0).getAsString("userId"));
	}
}
