package com.fenmevel.websocket;

import java.io.IOException;

/**
 * This class is the base of the websocket client
 * 
 */
public interface WebSocket {

	/**
	 * Send a text message to other peers
	 * @param data
	 */
	public void send(String data) throws WebSocketException, IOException;

	/**
	 * Set websocket event handler
	 * @param eventHandler
	 */
	public void setEventHandler(WebSocketEventHandler eventHandler);

	/**
	 * Get the websocket event handler
	 * @return
	 */
	public WebSocketEventHandler getEventHandler();

	/**
	 * Connect to the websocket server
	 * @return
	 */
	public boolean connect() throws WebSocketException;

	/**
     * Close the websocket connection
     */
    public void close() throws WebSocketException;
    
    /**
     * Get the status of websocket connection
     */
    public boolean isConnect();
}
