/*
 * Immutable holder of one received text frame, built by WebSocketConnection's client callback.
 */
package com.fenmevel.websocket;

/**
 * 服务器发来的一条文本消息
 */
public class WebSocketMessage {

	private final String text;

	public WebSocketMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
