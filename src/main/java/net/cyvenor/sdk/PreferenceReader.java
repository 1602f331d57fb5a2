/*
 * Loads a Properties file from the app's assets under the cyvenor folder; if the file is missing,
 * open throws IOException, and the finally block closes the stream whether or not load succeeds.
 */
package net.cyvenor.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the offer wall's settings shipped with the app: assets/cyvenor/&lt;name&gt;.properties
 * (serverUrl, appId, listType, directMarket, minimumPoints).
 */
public class PreferenceReader
{
    public static Properties read(Context context, String name) throws IOException
    {
        Properties config = new Properties();
        InputStream in = context.getAssets().open("cyvenor/" + name + ".properties");
        try
        {
            config.load(in);
        }
        finally
        {
            in.close();
        }
        return config;
    }
}
