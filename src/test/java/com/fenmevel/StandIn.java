package com.fenmevel;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import server.StandInServer;

/**
 * Starts the stand-in backend once per JVM on a free loopback port and points the app's settings
 * at it. Surefire runs it as a listener before any test, so every class reading NetConfig sees it.
 */
public class StandIn extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		ensure();
	}

	/**
	 * synchronized and keyed on fenmevel.port, so the server starts at most once per JVM, whether
	 * from the listener or from SignIn.
	 */
	public static synchronized void ensure() {
		if (System.getProperty("fenmevel.port") == null) {
			// Port 0 picks a free port.
			StandInServer server = StandInServer.start(0);
			String port = String.valueOf(server.port());
			System.setProperty("fenmevel.host", "127.0.0.1");
			System.setProperty("fenmevel.port", port);
			System.setProperty("fenmevel.pic_host", "127.0.0.1");
			System.setProperty("fenmevel.pic_port", port);
			System.setProperty("fenmevel.ad_base_url", "http://127.0.0.1:" + port + "/m/");
			System.setProperty("fenmevel.weibo_url", "http://127.0.0.1:" + port);
			// The websocket uses its own port, wsPort, not the HTTP port.
			System.setProperty("fenmevel.websocket_url", "ws://127.0.0.1:" + server.wsPort() + "/test");
		}
	}
}
