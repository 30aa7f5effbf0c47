/*
 * Contract for writing the content found at a URL string into a stream, returning a boolean
 * result.
 */
package com.fenmevel.adplatformsdk.utils.bitmap;

import java.io.OutputStream;

public interface Downloader {
	
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
	

}
