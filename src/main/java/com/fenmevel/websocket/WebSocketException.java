/*
 * Checked exception WebSocketConnection throws for an unsupported scheme and for failed connects,
 * sends and closes, optionally carrying the cause.
 */
package com.fenmevel.websocket;

/**
 * 连接、发送或关闭websocket失败时抛出
 */
public class WebSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
