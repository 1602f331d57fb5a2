/*
 * ArrayAdapter whose rows are AppInfo offers from the ad server's offers path. loadItems parses
 * the JSON array, keeps the offers matching this adapter's listType with at least minimumPoints,
 * and replaces the rows on the UI thread.
 */
package net.cyvenor.sdk;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app list's rows (cyvenor_row): the ad server's offers of one list type worth at least the
 * minimum points.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo>
{
    private final AppListActivity activity;

    private final Properties config;

    private final int listType;

    private final int minimumPoints;

    public AppListAdapter(Context context, int layoutId, AppListActivity activity,
            Properties config, int listType, int minimumPoints, List<AppInfo> items)
    {
        super(context, layoutId, items);
        this.activity = activity;
        this.config = config;
        this.listType = listType;
        this.minimumPoints = minimumPoints;
    }

    /** Fetches the offers (blocking, off the UI thread) and shows them on the UI thread. */
    public void loadItems()
    {
        try
        {
            JSONArray offers = new JSONArray(OfferWallSession.get(config, "offers"));
            final List<AppInfo> found = new ArrayList<AppInfo>();
            for (int i = 0; i < offers.length(); i++)
            {
                JSONObject offer = offers.getJSONObject(i);
                // A missing listType or point reads as 0; with minimumPoints 100 a 150-point offer
                // is kept and a 99-point one dropped.
                if (offer.optInt("listType") == listType && offer.optInt("point") >= minimumPoints)
                {
                    found.add(new AppInfo(offer));
                }
            }
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // ArrayAdapter changes must happen on the UI thread; clear then addAll swaps
                    // the whole list in one post.
                    clear();
                    addAll(found);
                }
            });
        }
        catch (Exception e)
        {
            // Network, maintenance and JSON failures are only logged, and the rows already shown
            // stay.
            DebugLog.error("AppListAdapter", "loadItems " + e.getClass().getName() + " " + e.getMessage());
        }
    }
}
