/*
 * Checks end to end that recording one event makes the tracking code send an HTTP request. A local
 * HttpServer puts every request URI into a blocking queue, its address is published through the
 * fenmevel.tracking_url system property before Countly is initialised, and the test polls that
 * queue for the request the connection queue sends.
 */
package cn.com.galvizo.mobile.tracking.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.OpenUDID.OpenUDID_manager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A recorded event reaches the tracking address as one request. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionQueueTest {

	private HttpServer server;
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				received.add(ex.getRequestURI().toString());
				// Answers 200 with no body (length -1) so the sender's request completes.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		System.setProperty("fenmevel.tracking_url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/track?");
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clears the property so later tests do not send to the stopped server.
		System.clearProperty("fenmevel.tracking_url");
	}

	@Test
	public void recordedEventIsDelivered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Countly countly = Countly.sharedInstance();
		countly.init(app);

		countly.getConnectionQueue().recordEvents(new Event("click"));

		// Waits up to 10 seconds because the request may arrive after recordEvents returns; null
		// means nothing came.
		String uri = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("no request reached the server", uri);
		// The request must begin with the event key followed by ',l' and carry the OpenUDID device
		// id and the package name in ',o…,' and ',x…,' fields.
		assertTrue(uri, uri.startsWith("/track?click,l"));
		assertTrue(uri, uri.contains(",o" + OpenUDID_manager.getOpenUDID() + ","));
		assertTrue(uri, uri.contains(",x" + app.getPackageName() + ","));
	}
}
