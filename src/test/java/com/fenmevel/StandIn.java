package com.fenmevel;

import server.StandInServer;

/** Starts the stand-in backend once per JVM on a free loopback port and points NetConfig at it. */
public class StandIn {

	public static synchronized void ensure() {
		if (System.getProperty("fenmevel.port") == null) {
			StandInServer server = StandInServer.start(0);
			String port = String.valueOf(server.port());
			System.setProperty("fenmevel.host", "127.0.0.1");
			System.setProperty("fenmevel.port", port);
			System.setProperty("fenmevel.pic_host", "127.0.0.1");
			System.setProperty("fenmevel.pic_port", port);
		}
	}
}
