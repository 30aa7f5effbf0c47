package com.tordevel.monitor;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Sends a single GET request for a monitor URL, with a user agent and a hash header added.
 */
public class HttpReporter
{
  private HttpURLConnection connection;
  private int responseCode;
  private URL url;
  private String userAgent;

  public static Integer currentTimestamp()
  {
    return Integer.valueOf((int)(System.currentTimeMillis() / 1000L));
  }

  public static String md5(String paramString)
  {
    String str = "";
    // Null or empty input gives "", which callers can treat as "no value".
    if (paramString == null || paramString.length() == 0)
      return str;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.reset();
      localMessageDigest.update(paramString.getBytes("UTF-8"));
      byte[] arrayOfByte = localMessageDigest.digest();
      StringBuilder localStringBuilder = new StringBuilder();
      for (byte b : arrayOfByte)
      {
        String hex = Integer.toHexString(b & 0xFF);
        // Pads to two digits, so a byte of 0x0a becomes "0a" and the output is always 32 hex
        // characters.
        if (hex.length() == 1)
          localStringBuilder.append("0").append(hex);
        else
          localStringBuilder.append(hex);
      }
      String str2 = localStringBuilder.toString();
      return str2;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      String str1 = "";
      return str1;
    }
  }

  /**
   * With a malformed URL, url stays null and send() returns false.
   */
  public HttpReporter(String paramString1, String paramString2)
  {
    try
    {
      this.url = new URL(paramString1);
      this.userAgent = paramString2;
      return;
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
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

  protected final boolean send(Context paramContext)
  {
    boolean bool = false;
    if (this.url == null)
      return false;
    String str = null;
    try
    {
      disconnect();
      // This is a static, JVM-wide setting. Redirects are turned off here so that the Location
      // header can be read from the first response.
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
        int i;
        // The timeout is 3 s on wifi and 5 s otherwise, used for both connect and read.
        if (DeviceInfoCollector.getInstance(paramContext).getNetworkType().equals("1"))
          i = 3000;
        else
          i = 5000;
        this.connection.setConnectTimeout(i);
        this.connection.setReadTimeout(i);
        this.connection.connect();
        str = this.connection.getHeaderField("Location");
        this.responseCode = this.connection.getResponseCode();
        Log.i("monitor", "StatusCode: " + this.responseCode);
        // Any 1xx to 3xx status, including a redirect, counts as success.
        bool = (this.responseCode >= 0) && (this.responseCode < 400);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      bool = false;
    }
    finally
    {
      // the redirect target is requested separately
      if (str != null)
        requestLocation(str);
      disconnect();
    }
    return bool;
  }

  private void requestLocation(String paramString)
  {
    if (paramString == null)
      return;
    try
    {
      URL localURL = new URL(paramString);
      // This turns redirect following back on globally for the follow-up request. The response
      // body is never read.
      HttpURLConnection.setFollowRedirects(true);
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
      if (localHttpURLConnection == null)
        return;
      localHttpURLConnection.setRequestProperty("User-Agent", this.userAgent);
      localHttpURLConnection.setDefaultUseCaches(false);
      localHttpURLConnection.setUseCaches(false);
      localHttpURLConnection.setConnectTimeout(3000);
      localHttpURLConnection.setReadTimeout(3000);
      localHttpURLConnection.connect();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
