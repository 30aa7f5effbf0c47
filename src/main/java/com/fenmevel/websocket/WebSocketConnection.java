/*
 * Adapts a Java-WebSocket client to the app's WebSocket interface. The constructor accepts only ws
 * and wss URIs; connect creates a new client and blocks until the handshake succeeds or fails;
 * send, isConnect and close act on that client. Callbacks on the client's thread read the handler
 * field and pass open, text and close events to it when one is set, while errors are only printed.
 */
package com.fenmevel.websocket;

import java.io.IOException;
import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket的实现，底层用Java-WebSocket的客户端；事件在客户端线程上交给WebSocketEventHandler
 */
public class WebSocketConnection implements WebSocket {

	private final URI url;
	/**
	 * Volatile because callers set it while the client's thread reads it.
	 */
	private volatile WebSocketEventHandler eventHandler;
	private Client client;

	public WebSocketConnection(URI url) throws WebSocketException {
		String scheme = url.getScheme();
		if (!"ws".equals(scheme) && !"wss".equals(scheme)) {
			throw new WebSocketException("unsupported protocol: " + scheme);
		}
		this.url = url;
	}

	@Override
	public void setEventHandler(WebSocketEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	@Override
	public WebSocketEventHandler getEventHandler() {
		return eventHandler;
	}

	/**
	 * 阻塞直到握手完成；失败时抛出WebSocketException
	 */
	@Override
	public synchronized boolean connect() throws WebSocketException {
		// An open connection is kept as it is rather than replaced by a second client.
		if (isConnect()) {
			return true;
		}
		// Each attempt makes a new client and stores it before connecting, so isConnect reports
		// false until this handshake completes.
		client = new Client(url);
		boolean connected;
		try {
			connected = client.connectBlocking();
		} catch (InterruptedException e) {
			// Restores the interrupt flag before turning the interruption into a
			// WebSocketException.
			Thread.currentThread().interrupt();
			throw new WebSocketException("connect interrupted", e);
		}
		if (!connected) {
			throw new WebSocketException("error while connecting to " + url);
		}
		return true;
	}

	@Override
	public void send(String data) throws WebSocketException, IOException {
		// Reads the field once so the null check, the open check and the send all use the same
		// client even if connect replaces it meanwhile.
		Client c = client;
		if (c == null || !c.isOpen()) {
			throw new WebSocketException("error while sending text data: not connected");
		}
		try {
			c.send(data);
		} catch (WebsocketNotConnectedException e) {
			throw new WebSocketException("error while sending text data: not connected", e);
		}
	}

	/**
	 * 发送身份信息（device_id:… / token:…），和普通文本帧一样发出
	 */
	public void sendToken(String token) throws WebSocketException, IOException {
		send(token);
	}

	@Override
	public synchronized void close() throws WebSocketException {
		if (client == null) {
			return;
		}
		try {
			// Waits for the closing handshake; the client stays in the field, and isConnect then
			// reports false because it is no longer open.
			client.closeBlocking();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WebSocketException("close interrupted", e);
		}
	}

	@Override
	public boolean isConnect() {
		Client c = client;
		return c != null && c.isOpen();
	}

	private class Client extends WebSocketClient {

		Client(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			WebSocketEventHandler h = eventHandler;
			if (h != null) {
				h.onOpen();
			}
		}

		@Override
		public void onMessage(String message) {
			WebSocketEventHandler h = eventHandler;
			if (h != null) {
				h.onMessage(new WebSocketMessage(message));
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			WebSocketEventHandler h = eventHandler;
			if (h != null) {
				h.onClose();
			}
		}

		@Override
		public void onError(Exception ex) {
			ex.printStackTrace();
		}
	}
}
