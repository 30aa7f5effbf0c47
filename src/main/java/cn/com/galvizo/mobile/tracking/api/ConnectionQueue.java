package cn.com.galvizo.mobile.tracking.api;

import org.OpenUDID.OpenUDID_manager;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds tracking records in a FIFO queue and sends them one at a time on a single background
 * thread, keeping a record queued until its request succeeds or it cannot form a request URI.
 */
class ConnectionQueue {

    private String appKey_;
    private Context context_;
    private ConcurrentLinkedQueue<String> queue_ = new ConcurrentLinkedQueue<String>();
    private Thread thread_ = null;
    private String serverExposeURL_;
    private String serverClickURL_;

    public void setAppKey(String appKey) {
        this.appKey_ = appKey;
    }

    public void setContext(Context context) {
        this.context_ = context;
    }

    public void setServerClickURL(String serverURL) {
        this.serverClickURL_ = serverURL;
    }

    public void updateLocation(Context context) {
    	DeviceInfo.getLocation(context, true);
	}

    /**
     * Returns the UTF-8 URL-encoded value, or an empty string for null or an encoding failure, so
     * every field letter is still written.
     */
    private String nullToEmpty(String str) {
    	String out = "";
        try {
        	
        	if (str != null)
        		out = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
        return out;
    }
    
    /**
     * Builds one comma-separated record from the event key and the device values in params; params
     * must be set first or this throws. Absent values become an empty field after their letter,
     * e.g. ",n" with no MAC.
     */
    public void recordEvents(Event event) {
    	String event_key = null;
    	String l = null, n = null, o = null, q = null, r = null, t = null, w = null, x = null, y = null;

    	event_key = event.key;
    	l = ",l" + nullToEmpty(this.params.get("location"));
    	n = ",n" + nullToEmpty(this.params.get("mac"));
    	o = ",o" + nullToEmpty(this.params.get("openudid"));
    	q = ",q" + nullToEmpty(this.params.get("os_version"));
    	r = ",r" + nullToEmpty(this.params.get("device"));
    	t = ",t" + event.getTimestamp();
    	w = ",w" + nullToEmpty(this.params.get("wifi"));
    	x = ",x" + nullToEmpty(this.params.get("key"));
    	y = ",y" + nullToEmpty(this.params.get("name"));

        // The record is queued before tick() so a thread started by tick() finds it.
        queue_.offer(event_key + l + n + o + q + r + t + w + x + y);
        tick();
    }

    /**
     * Starts a sender thread only when none is alive and there is work; a thread that stopped on
     * an error is replaced on the next call.
     */
    private void tick() {
        if ( thread_ == null || !thread_.isAlive() ) {
            if ( queue_.isEmpty() == false ) {
                thread_ = new Thread() {
                    public void run() {
                        for(; true; ) {
                            // Peek rather than poll: the record stays at the head until the
                            // request succeeds (or its URI is invalid), so a failure keeps it for a later retry and order
                            // is preserved.
                            String str = queue_.peek();
                            if ( str == null )
                                break;
                            
                            // substitute the OpenUDID placeholder, waiting until OpenUDID is ready
                            int index = str.indexOf("REPLACE_UDID");
                            if ( index != -1 ) {
                                // Stops the whole drain, not just this record, so records are
                                // never sent out of order while the ID is unavailable.
                                if ( !OpenUDID_manager.isInitialized() )
                                    break;
                                str = str.replaceFirst("REPLACE_UDID", OpenUDID_manager.getOpenUDID());
                            }
                            
                            boolean success = false;
                            try {
                                DefaultHttpClient httpClient = new DefaultHttpClient();
                                HttpGet httpGet = new HttpGet( new URI(serverClickURL_ + str) ); 
                                HttpResponse response = httpClient.execute(httpGet); 
                                InputStream inputStream = response.getEntity().getContent(); 
                                while( inputStream.read() != -1 );
                                // release connection
                                httpClient.getConnectionManager().shutdown();
                                // if nothing has thrown, this mean success
                                success = true;
                            } catch (URISyntaxException e) {
                                // Such a record can never be sent; drop it so later records still go.
                                Log.d("Countly", "invalid ->" + str);
                                queue_.poll();
                                continue;
                            } catch (Exception e) {
                                Log.d("Countly", e.toString());
                            }
                            
                            if (success) {
                                Log.d("Countly", "ok ->" + str);
                                // We are done with the connection
                                queue_.poll();
                            } else {
                                Log.d("Countly", "error ->" + str);
                                // Any failure ends this thread; the queue is retried on the next
                                // tick() call.
                                break;
                            }
                        } // end of the processing
                    } // end of run

                };//end of Thread run

                thread_.start();
            } //end of queue empty
        }
    }

    private Map<String, String> params;

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
