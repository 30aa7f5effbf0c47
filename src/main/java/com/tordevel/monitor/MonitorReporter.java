package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds a monitor URL from the base URL plus device parameters, sends it, and stores it for retry
 * if it fails.
 */
public final class MonitorReporter
{
  private String panelId;
  private String userId;
  private String baseUrl;
  private Context context;
  private Integer retryCount;
  private Integer timestamp;
  private Boolean hasOptionalSuffix = Boolean.valueOf(false);

  public MonitorReporter(Context paramContext)
  {
    this.context = paramContext;
  }

  public final void configure(String paramString1, Integer paramInteger1, Integer paramInteger2, String paramString2, String paramString3)
  {
    this.baseUrl = paramString1;
    this.retryCount = paramInteger1;
    this.timestamp = paramInteger2;
    this.panelId = paramString2;
    this.userId = paramString3;
    // An "&o=" segment is cut out when the query is built and added back at the end.
    if (paramString1.contains("&o="))
      this.hasOptionalSuffix = Boolean.valueOf(true);
  }

  public final void send()
  {
    try
    {
      String str1 = this.baseUrl;
      if (this.hasOptionalSuffix.booleanValue())
        str1 = this.baseUrl.substring(0, this.baseUrl.indexOf("&o="));
      if (str1.length() == 0)
        return;
      DeviceInfoCollector localDeviceInfoCollector = DeviceInfoCollector.getInstance(this.context);
      HashMap localHashMap = new HashMap();
      localHashMap.put("m1", localDeviceInfoCollector.getAndroidId());
      localHashMap.put("mn", localDeviceInfoCollector.getAppLabel());
      localHashMap.put("m2", localDeviceInfoCollector.getImeiHash());
      localHashMap.put("m0", localDeviceInfoCollector.getOpenUdid());
      localHashMap.put("mt", this.timestamp);
      localHashMap.put("mp", localDeviceInfoCollector.getPackageName());
      localHashMap.put("mr", this.retryCount);
      localHashMap.put("mw", localDeviceInfoCollector.getNetworkType());
      localHashMap.put("md", localDeviceInfoCollector.getDeviceModel());
      if (this.retryCount.intValue() > 0)
        localHashMap.put("mu", Integer.valueOf(HttpReporter.currentTimestamp().intValue() - this.timestamp.intValue()));
      else
        localHashMap.put("mu", Integer.valueOf(0));
      if (this.panelId != null)
        localHashMap.put("x", this.panelId);
      if (this.userId != null)
        localHashMap.put("y", this.userId);
      String str2 = str1 + buildQuery(localHashMap);
      // the "&o=" part stays at the end of the url
      if (this.hasOptionalSuffix.booleanValue())
        str2 = str2 + this.baseUrl.substring(this.baseUrl.indexOf("&o="));
      DeviceInfoCollector localDeviceInfoCollector2 = DeviceInfoCollector.getInstance(this.context);
      Log.i("MZMonitor", str2);
      // With no network, nothing is sent and nothing is stored.
      if (localDeviceInfoCollector2.getNetworkType().equals("0"))
        return;
      if (new HttpReporter(str2, localDeviceInfoCollector2.getUserAgent()).send(this.context))
      {
        Log.i("MZMonitor", "Successed.");
        return;
      }
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("timestamp", this.timestamp);
      // The original baseUrl is stored, so a retry rebuilds the parameters with a new "mu" value.
      localContentValues.put("reporturl", this.baseUrl);
      // The count is stored unchanged. Incrementing it is left to whoever retries.
      localContentValues.put("retrytimes", this.retryCount);
      localContentValues.put("panelId", this.panelId);
      localContentValues.put("userId", this.userId);
      MonitorLogStore.getInstance(this.context).saveLog(localContentValues);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private static String buildQuery(HashMap<String, Object> paramHashMap)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = paramHashMap.entrySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return localStringBuilder.toString();
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      String str1 = (String)localEntry.getKey();
      Object localObject = localEntry.getValue();
      // Entries with a null value are skipped, so missing panelId, userId or appLabel leave no
      // empty parameter.
      if ((str1 == null) || (str1.length() <= 0) || (localObject == null))
        continue;
      try
      {
        // Every pair starts with "&", so the base URL is expected to already contain a "?".
        localStringBuilder.append("&").append(URLEncoder.encode(str1, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(localObject), "UTF-8"));
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
