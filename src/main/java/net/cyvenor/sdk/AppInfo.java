/*
 * Serializable record of one offer, parsed from a JSON object of the ad server; OfferWallSession
 * and AppListAdapter build it, the list shows one toString per row, and showIn fills the detail
 * screen's name, point and description views, found by resource name through Const.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One offer of the ad server: an app to install for points.
 */
public class AppInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    final String id;

    final String name;

    final String description;

    final int point;

    final String detailFlag;

    final String marketUrl;

    /**
     * The opt getters never throw: a missing key gives an empty string, or 0 for point, and only
     * marketUrl falls back to null, so getMarketUrl may return null.
     */
    AppInfo(JSONObject json)
    {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        point = json.optInt("point");
        detailFlag = json.optString("detailFlag");
        marketUrl = json.optString("marketUrl", null);
    }

    public String getId()
    {
        return id;
    }

    /** "0" or empty: a tap goes straight to the market; else the detail screen opens. */
    public String getDetailFlag()
    {
        return detailFlag;
    }

    public String getMarketUrl()
    {
        return marketUrl;
    }

    /** Fills the activity's cyvenor_detail views with this offer. */
    public void showIn(Activity activity)
    {
        ((TextView)activity.findViewById(Const.getId("cyvenorName", "id"))).setText(name);
        ((TextView)activity.findViewById(Const.getId("cyvenorPoint", "id"))).setText(point + " pt");
        ((TextView)activity.findViewById(Const.getId("cyvenorDescription", "id"))).setText(description);
    }

    /** The list row's text. */
    @Override
    public String toString()
    {
        return name + " " + point + " pt";
    }
}
