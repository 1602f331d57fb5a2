package jp.ne.d2c.next;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import jp.co.cymemex.android.libs.AccessUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers and unregisters the device's push id with the server.
 */
public final class PushRegistrar 
{
    /**
     * Posts the registration id to the URL built from string resource R.string.url_push_register. Returns true
     * only when the response body is exactly "0", and only then marks the device as registered on
     * the server. Any other body, including the "ERR001" that postRequest returns on an HTTP or
     * I/O failure, gives false and leaves that flag unchanged.
     */
    public static boolean registerDevice(Context aContext, String aDeviceId) 
    {
    	boolean result = true;
    	String url = NetUtil.getResourceMessage(aContext, R.string.url_push_register);
    	
	    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	    
	    try
	    {
	    	parameters.add(new BasicNameValuePair("regId",aDeviceId));
	    } catch (Exception e) { }
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        AccessUtils.configureParams(httpClient, AppSettings.getUserAgent());

        String strResponse = NetUtil.postRequest(parameters, url);
	    // postRequest never returns null, so this call cannot throw a NullPointerException.
	    if (strResponse.equals("0")) 
	    {
			GCMRegistrar.setRegisteredOnServer(aContext, true);
	    	result = true;
	    }
	    else
	    {
	    	result = false;
	    }
	    
	    return result;
    }

    /**
     * Mirrors registerDevice using string resource R.string.url_push_unregister. A "0" body clears the
     * registered-on-server flag; any other body returns false and leaves the flag as it was.
     */
    public static boolean unregisterDevice(Context aContext, String aDeviceId) 
    {
    	boolean result = false;
    	String url = NetUtil.getResourceMessage(aContext, R.string.url_push_unregister);
	    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	    
	    try {
	    	parameters.add(new BasicNameValuePair("regId",aDeviceId));
    	} catch (Exception e) {}
        
        DefaultHttpClient httpClient = new DefaultHttpClient();

        AccessUtils.configureParams(httpClient, AppSettings.getUserAgent());
        
        String strResponse = NetUtil.postRequest(parameters, url);
        if (strResponse.equals("0") == true)
        {
        	// no longer registered on the server
    		GCMRegistrar.setRegisteredOnServer(aContext, false);
        	result = true;
        }
        else
        {
        	result = false;
        }
        
        return result;
    }
}
