/*
 * Sends one GET request to a report URL and treats any status below 400 as delivered. It also
 * provides helpers for a seconds timestamp and MD5 hex hashing. send opens the connection with
 * redirects switched off and captures any Location header. Afterwards it requests that location
 * separately with redirects on. A URL that fails to parse leaves url null, and send then returns
 * false without touching the network.
 */
package com.tordevel.monitor;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class HttpReporter
{
  private HttpURLConnection connection;
  private int responseCode;
  private URL url;
  private String userAgent;

  public static Integer currentTimestamp()
  {
    // Seconds since the epoch, cut to an int.
    return Integer.valueOf((int)(System.currentTimeMillis() / 1000L));
  }

  public static String md5(String text)
  {
    if (text == null || text.length() == 0)
      return "";
    try
    {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.reset();
      messageDigest.update(text.getBytes("UTF-8"));
      StringBuilder hexBuilder = new StringBuilder();
      for (byte b : messageDigest.digest())
      {
        // Masking with 0xFF makes negative bytes positive. Single-digit results get a leading
        // zero, so byte 0x0A becomes "0a" and the output is always 32 hex characters.
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1)
          hexBuilder.append("0").append(hex);
        else
          hexBuilder.append(hex);
      }
      return hexBuilder.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }

  public HttpReporter(String url, String userAgent)
  {
    try
    {
      this.url = new URL(url);
      this.userAgent = userAgent;
      return;
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
  }

  private void disconnect()
  {
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
  }

  protected final boolean send(Context context)
  {
    boolean success = false;
    if (this.url == null)
      return false;
    String location = null;
    try
    {
      disconnect();
      // setFollowRedirects is a static default read when a connection is created, so it is set
      // before openConnection. requestLocation later sets it back to true.
      HttpURLConnection.setFollowRedirects(false);
      this.connection = ((HttpURLConnection)this.url.openConnection());
      if (this.connection != null)
      {
        this.connection.setRequestProperty("User-Agent", this.userAgent);
        Log.i("monitor", this.url.toString());
        this.connection.setRequestProperty("X-MZ-UIC", md5(this.url.toString()));
        this.connection.setDefaultUseCaches(false);
        this.connection.setUseCaches(false);
        // shorter timeout on wifi
        int timeout;
        // Network type "1" is wifi, which gets 3-second connect and read timeouts. Anything else
        // gets 5 seconds.
        if (DeviceInfoCollector.getInstance(context).getNetworkType().equals("1"))
          timeout = 3000;
        else
          timeout = 5000;
        this.connection.setConnectTimeout(timeout);
        this.connection.setReadTimeout(timeout);
        this.connection.connect();
        location = this.connection.getHeaderField("Location");
        this.responseCode = this.connection.getResponseCode();
        Log.i("monitor", "StatusCode: " + this.responseCode);
        // A 302 also counts as success. The -1 that getResponseCode returns for a non-HTTP reply
        // does not.
        success = (this.responseCode >= 0) && (this.responseCode < 400);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      success = false;
    }
    finally
    {
      // the redirect target is requested separately
      if (location != null)
        requestLocation(location);
      disconnect();
    }
    return success;
  }

  private void requestLocation(String location)
  {
    if (location == null)
      return;
    // The outcome of this request never affects the value send returns, and any failure is only
    // printed.
    try
    {
      URL locationUrl = new URL(location);
      HttpURLConnection.setFollowRedirects(true);
      HttpURLConnection locationConnection = (HttpURLConnection)locationUrl.openConnection();
      if (locationConnection == null)
        return;
      locationConnection.setRequestProperty("User-Agent", this.userAgent);
      locationConnection.setDefaultUseCaches(false);
      locationConnection.setUseCaches(false);
      locationConnection.setConnectTimeout(3000);
      locationConnection.setReadTimeout(3000);
      locationConnection.connect();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
