/*
 * Static, process-wide offer-wall session plus the blocking requests that use it. initialize must
 * run first: it sets the activity Const resolves resources against and the settings every request
 * reads. createOfferWallIntent then stores the user and reward that download taps send, and builds
 * the WallActivity intent. Every request goes through get, so each blocks for up to the timeouts
 * and must stay off the UI thread.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.cyvenor.util.MaintenanceException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offer wall's session with the ad server named by the settings' serverUrl. Every call blocks.
 */
public class OfferWallSession
{
    public static Activity activity;

    public static Properties config;

    /**
     * Sent with every request; when unset, String.valueOf turns it into the text null.
     */
    static String deviceId;

    static String scenario;

    static String userId;

    static String rewardId;

    /**
     * Boxed so that null can mean no list type has been chosen: initialize resets it, and
     * getListType throws until setListType runs.
     */
    private static Integer listType;

    /** The completed offers the last confirmResults fetched. */
    static List<AppInfo> results = new ArrayList<AppInfo>();

    /** Starts a new session: settings, device and scenario; no list type yet. */
    public static void initialize(Activity activity, Properties config, String deviceId, String scenario)
    {
        OfferWallSession.activity = activity;
        OfferWallSession.config = config;
        OfferWallSession.deviceId = deviceId;
        OfferWallSession.scenario = scenario;
        listType = null;
    }

    /** The wall for this user and reward, showing the list the settings choose. */
    public static Intent createOfferWallIntent(Context context, String userId, String rewardId)
    {
        OfferWallSession.userId = userId;
        OfferWallSession.rewardId = rewardId;
        // A missing listType or minimumPoints defaults to 0 and a missing directMarket to false; a
        // non-numeric number makes parseInt throw NumberFormatException.
        return new Intent(context, WallActivity.class)
                .putExtra("listType", Integer.parseInt(config.getProperty("listType", "0")))
                .putExtra("directMarket", Boolean.parseBoolean(config.getProperty("directMarket")))
                .putExtra("minimumPoints", Integer.parseInt(config.getProperty("minimumPoints", "0")));
    }

    public static void setListType(int type)
    {
        listType = type;
    }

    public static int getListType() throws UnavailableException
    {
        if (listType == null)
        {
            throw new UnavailableException("no list type");
        }
        return listType;
    }

    /** The offer's full record. */
    public static AppInfo loadAppInfo(String id) throws IOException, MaintenanceException, JSONException
    {
        return new AppInfo(new JSONObject(get(config, "detail", "id", id)));
    }

    /**
     * Sends the user and reward stored by createOfferWallIntent; before that call they go out as
     * the text null.
     */
    public static void sendDownloadTap(AppInfo info) throws IOException, MaintenanceException
    {
        get(config, "tap", "id", info.getId(), "userId", userId, "rewardId", rewardId);
    }

    public static void sendDetailView(String id) throws IOException, MaintenanceException
    {
        get(config, "view", "id", id);
    }

    /** Asks the server for this device's completed offers. */
    public static void confirmResults() throws IOException, MaintenanceException, JSONException
    {
        JSONArray done = new JSONArray(get(config, "results", "scenario", scenario));
        List<AppInfo> found = new ArrayList<AppInfo>();
        for (int i = 0; i < done.length(); i++)
        {
            found.add(new AppInfo(done.getJSONObject(i)));
        }
        // results is replaced only after the whole array has parsed, so a failed request keeps the
        // previous list.
        results = found;
    }

    /**
     * GETs serverUrl + path with the app and device ids and the given name/value pairs. A 503
     * answer is maintenance; any other answer but 200 is an HttpResponseException.
     */
    static String get(Properties config, String path, String... params) throws IOException, MaintenanceException
    {
        // serverUrl is a plain prefix with path appended to it, so it must end where a path may
        // follow; serverUrl and appId must both be set.
        StringBuilder url = new StringBuilder(config.getProperty("serverUrl")).append(path)
                .append("?appId=").append(URLEncoder.encode(config.getProperty("appId"), "UTF-8"))
                .append("&deviceId=").append(URLEncoder.encode(String.valueOf(deviceId), "UTF-8"));
        // params alternate name and value and need an even length; names are appended as given and
        // only values are URL-encoded, so the pair id and 7 adds &id=7.
        for (int i = 0; i < params.length; i += 2)
        {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        HttpParams httpParams = new BasicHttpParams();
        // Connecting and each read time out after 30000 ms with an IOException.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpResponse response = new DefaultHttpClient(httpParams).execute(new HttpGet(url.toString()));
        int status = response.getStatusLine().getStatusCode();
        // The body is read before the status check so that either exception can carry the server's
        // text as its message.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (status == HttpStatus.SC_SERVICE_UNAVAILABLE)
        {
            throw new MaintenanceException(body);
        }
        if (status != HttpStatus.SC_OK)
        {
            throw new HttpResponseException(status, body);
        }
        return body;
    }
}
