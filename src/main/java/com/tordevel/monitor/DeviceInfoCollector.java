/*
 * Gathers device and app identifiers once, when the singleton is built, and hands them to the
 * monitor's reporter and HTTP sender through getters. Package name, app label, model, Android ID,
 * an MD5 of the telephony device id, an OpenUDID value and the WebView user agent are read in init
 * and never refreshed. Only getNetworkType queries the system on each call. Fields start as empty
 * strings, so a value whose read throws stays empty.
 */
package com.tordevel.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.OpenUDID.OpenUDID_manager;

public final class DeviceInfoCollector
{
  private static DeviceInfoCollector instance = null;
  private Context context = null;
  private String imeiHash = "";
  private String appLabel = "";
  private String packageName = "";
  private String userAgent = "";
  private String openUdid = "";
  private String androidId = "";
  private String networkType = "";
  private String deviceModel = "";

  private DeviceInfoCollector(Context context)
  {
    this.context = context;
    init();
  }

  /**
   * Locks on the application context and keeps the first context passed in. Later calls return the
   * same instance whatever context they give.
   */
  public static DeviceInfoCollector getInstance(Context context)
  {
    synchronized (context.getApplicationContext())
    {
      if (instance == null)
        instance = new DeviceInfoCollector(context);
      return instance;
    }
  }

  private synchronized void init()
  {
    try
    {
      PackageManager packageManager = this.context.getPackageManager();
      if (packageManager != null)
      {
        PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
        if (packageInfo != null)
          this.packageName = packageInfo.packageName;
      }
      // Flag 128 is PackageManager.GET_META_DATA. A label resource wins over the non-localized
      // label, and the fallback may leave appLabel null.
      ApplicationInfo appInfo = packageManager.getApplicationInfo(this.context.getPackageName(), 128);
      if (appInfo != null)
      {
        if (appInfo.labelRes != 0)
          this.appLabel = this.context.getResources().getString(appInfo.labelRes);
        else
          this.appLabel = (appInfo.nonLocalizedLabel == null ? null : appInfo.nonLocalizedLabel.toString());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.deviceModel = Build.MODEL;
    this.androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    try
    {
      // The id is hashed before it is stored. md5 returns an empty string for a null or empty id.
      this.imeiHash = HttpReporter.md5(((TelephonyManager)this.context.getSystemService("phone")).getDeviceId());
    }
    catch (Exception e)
    {
      // Without access to the device id, imeiHash stays an empty string.
      e.printStackTrace();
    }
    OpenUDID_manager.sync(this.context);
    if (OpenUDID_manager.isInitialized())
      this.openUdid = OpenUDID_manager.getOpenUDID();
    // A throwaway WebView is created only to read its default user agent string.
    this.userAgent = new WebView(this.context).getSettings().getUserAgentString();
  }

  public final String getDeviceModel()
  {
    return this.deviceModel;
  }

  protected final String getUserAgent()
  {
    return this.userAgent;
  }

  public final String getOpenUdid()
  {
    return this.openUdid;
  }

  protected final String getImeiHash()
  {
    return this.imeiHash;
  }

  protected final String getAndroidId()
  {
    return this.androidId;
  }

  public final String getAppLabel()
  {
    return this.appLabel;
  }

  public final String getPackageName()
  {
    return this.packageName;
  }

  // "1" = wifi, "2" = other network, "0" = no network
  public final String getNetworkType()
  {
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo();
      if (networkInfo != null)
      {
        // Type 1 is ConnectivityManager.TYPE_WIFI, and every other active type maps to "2". If the
        // lookup throws, the previously cached value is returned.
        if (networkInfo.getType() == 1)
          this.networkType = "1";
        else
          this.networkType = "2";
      }
      else
      {
        this.networkType = "0";
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return this.networkType;
  }
}
