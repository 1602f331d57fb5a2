/*
 * Status screen built in code: a single TextView with the session's app id, device and scenario
 * (or a note that the session is not initialized), followed by the count and the rows of
 * OfferWallSession.results.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the session's state and the completed offers confirmResults fetched.
 */
public class StatusActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        // config stays null until initialize runs, so it marks an uninitialized session.
        if (OfferWallSession.config == null)
        {
            text.append("Not initialized\n");
        }
        else
        {
            text.append("App: ").append(OfferWallSession.config.getProperty("appId"))
                    .append("\nDevice: ").append(OfferWallSession.deviceId)
                    .append("\nScenario: ").append(OfferWallSession.scenario).append('\n');
        }
        text.append("Completed offers: ").append(OfferWallSession.results.size());
        // Each row is AppInfo.toString, name then points; a 50-point offer named Quiz shows as
        // Quiz 50 pt.
        for (AppInfo info : OfferWallSession.results)
        {
            text.append('\n').append(info);
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
