/*
 * Builds a tracking URL from a configured base URL plus device fields, sends it, and saves failed
 * sends to the log store for retry. configure must run before send, since send reads every
 * configured field. If the base URL contains "&o=", that tail is cut off before the parameters are
 * appended and then put back at the very end. Nothing is sent while the device reports no network,
 * and in that case nothing is saved either.
 */
package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MonitorReporter
{
  private String panelId;
  private String userId;
  private String baseUrl;
  private Context context;
  private Integer retryCount;
  private Integer timestamp;
  private Boolean hasOptionalSuffix = Boolean.valueOf(false);

  public MonitorReporter(Context context)
  {
    this.context = context;
  }

  public final void configure(String baseUrl, Integer retryCount, Integer timestamp, String panelId, String userId)
  {
    this.baseUrl = baseUrl;
    this.retryCount = retryCount;
    this.timestamp = timestamp;
    this.panelId = panelId;
    this.userId = userId;
    if (baseUrl.contains("&o="))
      this.hasOptionalSuffix = Boolean.valueOf(true);
  }

  public final void send()
  {
    try
    {
      String urlWithoutSuffix = this.baseUrl;
      if (this.hasOptionalSuffix.booleanValue())
        urlWithoutSuffix = this.baseUrl.substring(0, this.baseUrl.indexOf("&o="));
      if (urlWithoutSuffix.length() == 0)
        return;
      DeviceInfoCollector deviceInfo = DeviceInfoCollector.getInstance(this.context);
      HashMap params = new HashMap();
      params.put("m1", deviceInfo.getAndroidId());
      params.put("mn", deviceInfo.getAppLabel());
      params.put("m2", deviceInfo.getImeiHash());
      params.put("m0", deviceInfo.getOpenUdid());
      params.put("mt", this.timestamp);
      params.put("mp", deviceInfo.getPackageName());
      params.put("mr", this.retryCount);
      params.put("mw", deviceInfo.getNetworkType());
      params.put("md", deviceInfo.getDeviceModel());
      // On a retry, mu is the seconds elapsed since the original timestamp; for example, a now of
      // 1,000,500 minus 1,000,000 gives 500. A first send reports 0.
      if (this.retryCount.intValue() > 0)
        params.put("mu", Integer.valueOf(HttpReporter.currentTimestamp().intValue() - this.timestamp.intValue()));
      else
        params.put("mu", Integer.valueOf(0));
      if (this.panelId != null)
        params.put("x", this.panelId);
      if (this.userId != null)
        params.put("y", this.userId);
      String reportUrl = urlWithoutSuffix + buildQuery(params);
      // the "&o=" part stays at the end of the url
      if (this.hasOptionalSuffix.booleanValue())
        reportUrl = reportUrl + this.baseUrl.substring(this.baseUrl.indexOf("&o="));
      Log.i("MZMonitor", reportUrl);
      // With no active network the call returns before sending, and nothing is saved for retry.
      if (deviceInfo.getNetworkType().equals("0"))
        return;
      if (new HttpReporter(reportUrl, deviceInfo.getUserAgent()).send(this.context))
      {
        Log.i("MZMonitor", "Successed.");
        return;
      }
      ContentValues log = new ContentValues();
      log.put("timestamp", this.timestamp);
      // The base URL is stored, not the built report URL.
      log.put("reporturl", this.baseUrl);
      log.put("retrytimes", this.retryCount);
      log.put("panelId", this.panelId);
      log.put("userId", this.userId);
      // The retry count is saved as passed in, and saveLog decides between insert, update and
      // delete.
      MonitorLogStore.getInstance(this.context).saveLog(log);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static String buildQuery(HashMap<String, Object> params)
  {
    StringBuilder query = new StringBuilder();
    // Parameter order follows HashMap iteration, which is not defined. Each pair is written as
    // "&key=value", with both sides URL-encoded in UTF-8.
    Iterator iterator = params.entrySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return query.toString();
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      Object value = entry.getValue();
      // Entries with an empty key or a null value, such as a null app label, are skipped.
      if ((key == null) || (key.length() <= 0) || (value == null))
        continue;
      try
      {
        query.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
