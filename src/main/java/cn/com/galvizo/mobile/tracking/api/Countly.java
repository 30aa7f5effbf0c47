package cn.com.galvizo.mobile.tracking.api;

import android.content.Context;

import com.fenmevel.util.NetConfig;

/**
 * Entry point of the tracking queue: init gives the queue the app's context, the tracking
 * address and the device values each record carries.
 */
public class Countly {

    private static Countly sharedInstance_;
    private ConnectionQueue queue_;

    /**
     * Created on first call; synchronized so callers racing on the first call still share one
     * instance.
     */
    public static synchronized Countly sharedInstance() {
        if (sharedInstance_ == null)
            sharedInstance_ = new Countly();
        return sharedInstance_;
    }

    /**
     * Only the first call builds the queue; later calls change nothing, so the first context,
     * address and device values stay for the life of the process.
     */
    public synchronized void init(Context context) {
        if (queue_ == null) {
            queue_ = new ConnectionQueue();
            // The application context is kept so the queue never holds on to an Activity passed
            // in.
            queue_.setContext(context.getApplicationContext());
            queue_.setAppKey(context.getPackageName());
            // records go to this address followed by the record; fenmevel.tracking_url overrides it
            queue_.setServerClickURL(System.getProperty("fenmevel.tracking_url",
                    NetConfig.SERVER_URL + "/track?"));
            queue_.setParams(DeviceInfo.getParams(context));
        }
    }

    ConnectionQueue getConnectionQueue() {
        return queue_;
    }
}
