/*
 * Runs WebSocketConnection against a local Java-WebSocket echo server on a free port. It checks
 * that text sent with send and sendToken comes back prefixed with echo:, in order, and that close
 * reaches the handler's onClose. Latches and a blocking queue carry events from the server and
 * client threads to the test thread, each wait bounded by 5 seconds.
 */
package com.fenmevel.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebSocketConnectionTest {

	/** 回显服务器：收到什么就发回什么 */
	static class EchoServer extends WebSocketServer {
		/**
		 * Counted down in onStart, so the test connects only once the server is listening.
		 */
		final CountDownLatch started = new CountDownLatch(1);

		EchoServer() {
			// Port 0 lets the system pick a free port, which getPort reports after start.
			super(new InetSocketAddress("127.0.0.1", 0));
		}

		@Override
		public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
		}

		@Override
		public void onMessage(org.java_websocket.WebSocket conn, String message) {
			// Replies on the same connection with the text prefixed by echo:, which is what the
			// assertions match.
			conn.send("echo:" + message);
		}

		@Override
		public void onError(org.java_websocket.WebSocket conn, Exception ex) {
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}

	@Test
	public void sendsAndReceivesText() throws Exception {
		EchoServer server = new EchoServer();
		server.start();
		assertTrue(server.started.await(5, TimeUnit.SECONDS));
		try {
			// Messages arrive on a thread other than the test's; the queue hands them over, and
			// each poll waits up to 5 seconds.
			final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			final CountDownLatch closed = new CountDownLatch(1);
			WebSocketConnection ws = new WebSocketConnection(
					new URI("ws://127.0.0.1:" + server.getPort() + "/test"));
			ws.setEventHandler(new WebSocketEventHandler() {
				public void onOpen() {
				}

				public void onMessage(WebSocketMessage message) {
					received.add(message.getText());
				}

				public void onClose() {
					closed.countDown();
				}
			});
			assertTrue(ws.connect());
			assertTrue(ws.isConnect());
			ws.send("ping2.4.6/");
			ws.sendToken("device_id:abc");
			// The two replies must come back in the order sent, as each poll takes the next one.
			assertEquals("echo:ping2.4.6/", received.poll(5, TimeUnit.SECONDS));
			assertEquals("echo:device_id:abc", received.poll(5, TimeUnit.SECONDS));
			ws.close();
			assertTrue(closed.await(5, TimeUnit.SECONDS));
		} finally {
			// stop(1000) waits up to one second for connections to close, and runs even when an
			// assertion fails.
			server.stop(1000);
		}
	}
}
