/*
 * Callbacks a WebSocket implementation fires on open, on each incoming message and on close.
 */
package com.fenmevel.websocket;

public interface WebSocketEventHandler {
	
	public void onOpen();

	public void onMessage(WebSocketMessage message);

	public void onClose();

}
