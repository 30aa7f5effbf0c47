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

/**
 * Process-wide cache of device and app identifiers. Everything except the network type is read
 * once, in init(), when the first instance is built.
 */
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

  private DeviceInfoCollector(Context paramContext)
  {
    this.context = paramContext;
    init();
  }

  public static DeviceInfoCollector getInstance(Context paramContext)
  {
    // The lock is the application context, so every caller locks on the same object even when it
    // passes a different Context.
    synchronized (paramContext.getApplicationContext())
    {
      if (instance == null)
        instance = new DeviceInfoCollector(paramContext);
      DeviceInfoCollector localDeviceInfoCollector = instance;
      return localDeviceInfoCollector;
    }
  }

  private synchronized void init()
  {
    try
    {
      PackageManager localPackageManager = this.context.getPackageManager();
      if (localPackageManager != null)
      {
        PackageInfo localPackageInfo = localPackageManager.getPackageInfo(this.context.getPackageName(), 0);
        if (localPackageInfo != null)
          this.packageName = localPackageInfo.packageName;
      }
      // Flag 128 is PackageManager.GET_META_DATA.
      ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(this.context.getPackageName(), 128);
      if (localApplicationInfo != null)
      {
        // A label resource id takes priority. If it is 0, the plain nonLocalizedLabel is used,
        // which may leave appLabel null.
        if (localApplicationInfo.labelRes != 0)
          this.appLabel = this.context.getResources().getString(localApplicationInfo.labelRes);
        else
          this.appLabel = (localApplicationInfo.nonLocalizedLabel == null ? null : localApplicationInfo.nonLocalizedLabel.toString());
      }
    }
    catch (Exception localException1)
    {
      // A failure here leaves packageName and appLabel as empty strings; the device fields below
      // are still collected.
      localException1.printStackTrace();
    }
    this.deviceModel = Build.MODEL;
    this.androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    // Only an MD5 hex string of the device id is kept. If the id is null or empty, md5 returns "".
    try
    {
      this.imeiHash = HttpReporter.md5(((TelephonyManager)this.context.getSystemService("phone")).getDeviceId());
    }
    catch (Exception localException2)
    {
      // Without access to the device id, imeiHash stays an empty string.
      localException2.printStackTrace();
    }
    OpenUDID_manager.sync(this.context);
    if (OpenUDID_manager.isInitialized())
      this.openUdid = OpenUDID_manager.getOpenUDID();
    // Creating a WebView needs the UI thread, so the first getInstance call has to happen on that
    // thread.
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
      // Unlike the other fields, this is queried again on every call, so it reflects network
      // changes. Type 1 is ConnectivityManager.TYPE_WIFI.
      NetworkInfo localNetworkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo();
      if (localNetworkInfo != null)
      {
        if (localNetworkInfo.getType() == 1)
          this.networkType = "1";
        else
          this.networkType = "2";
      }
      else
      {
        this.networkType = "0";
      }
    }
    catch (Exception localException)
    {
      // On failure the value from the previous call is returned, or "" if there was none.
      localException.printStackTrace();
    }
    return this.networkType;
  }
}
