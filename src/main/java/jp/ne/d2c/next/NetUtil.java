/*
 * Sends form-encoded POST requests to the app's server and builds the matching header set.
 * postRequest and buildHeaders read the static AppSettings values (user agent, version, user id
 * and group, pixel ratio, cookie) on every call and add a key from DateKeyGenerator. Those
 * settings must therefore be filled in before a request if the headers are to carry them.
 * postRequest reports HTTP errors and I/O failures with the single string "ERR001", and callers
 * such as PushRegistrar compare the reply against their expected body.
 */
package jp.ne.d2c.next;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import jp.co.cymemex.android.libs.StringUtils;
import jp.ne.d2c.next.security.DateKeyGenerator;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public final class NetUtil
{

	static private String logTag = "Util.";

	/**
	 * Returns string resource R.string.url_base followed by the string for aPathId; for example "x"
	 * and "y" give "xy". PushRegistrar builds its endpoint URLs this way.
	 */
	static public String getResourceMessage(Context aContext, int aPathId) {
		String url = aContext.getString(R.string.url_base);
		url += aContext.getString(aPathId);
		return url;
	}
	
	/**
	 * Posts the pairs form-encoded to the given URL with the app's headers.
	 * @param aParameters the form parameters
	 * @param aURLString the target URL
	 * @return the response body, or "ERR001" on an HTTP error or I/O failure
	 */
	public static String postRequest(List<BasicNameValuePair> aParameters, String aURLString)
    {
        // Every early or failed exit returns this default, so a caller cannot tell an HTTP error
        // from an I/O failure. A server body that is literally "ERR001" looks the same as well.
        String responseText = "ERR001";
        
        try
        {
            URL url = new URL(aURLString);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            
            urlConnection.setRequestProperty("User-Agent", AppSettings.getUserAgent());
            urlConnection.setRequestProperty("Application-Version", AppSettings.getAppVersion());
            
            // The daily key is fetched again for each request instead of being cached here.
            urlConnection.setRequestProperty("bc", DateKeyGenerator.getDailyKey());
            urlConnection.setRequestProperty("uii", AppSettings.getUserId());
            urlConnection.setRequestProperty("ugd", AppSettings.getUserGroup());
            urlConnection.setRequestProperty("da", "fromandroid");
            urlConnection.setRequestProperty("X-PixelRatio", AppSettings.getPixelRatio());            
            
            String sCookie = AppSettings.getCookie();
            // The Cookie header is sent only when StringUtils.isNullOrEmpty rejects the stored
            // cookie.
            if (!StringUtils.isNullOrEmpty(sCookie))
            {
            	urlConnection.setRequestProperty("Cookie",sCookie);
            }
            
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");   

            // With an empty parameter list no body is written, and the request is sent when
            // getResponseCode is called.
            if (!aParameters.isEmpty())
            {
            	StringBuffer strbuff = new StringBuffer();
            	// The default charset is harmless here because URL-encoding leaves only ASCII
            	// characters in the body.
            	OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            	
            	// Joins the pairs as name=value with "&" between them, names and values URL-encoded
            	// in UTF-8. For example [("regId","a+b"),("x","1")] becomes "regId=a%2Bb&x=1".
            	for (int i = 0; i < aParameters.size(); i++)
            	{
            		NameValuePair pair = aParameters.get(i);
            		strbuff.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            		strbuff.append("=");
            		strbuff.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            		// The separator goes only between pairs, so the body never ends with "&".
            		if (i < (aParameters.size() - 1))
                    {
            			strbuff.append("&");
                    }
            	}
            	
            	writer.write(strbuff.toString());
                // Closing the writer flushes the body and must happen before the response code is
                // read.
                writer.close();
            } 
            // Catch HTTP errors and return out quickly
            if (urlConnection.getResponseCode() >= 400)
            {
    		  	// Codes of 400 and above return "ERR001" without reading the error body.
    		  	return responseText;
            }
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            try
            {
                StringBuilder sb = new StringBuilder();

                String line;
                // readLine drops line terminators, so lines are joined with no separator: "0\n"
                // yields "0", which PushRegistrar accepts, and "a\nb" yields "ab".
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                
                responseText = sb.toString();
            }
            finally 
            {
                inputStream.close();
                br.close();
            }
            return responseText;
        }
        catch (IOException e) 
        {
            // fall through to the error result
        }
        // Reached only after an IOException, including a malformed URL, and returns "ERR001".
        return responseText;
    } 

    /**
     * Returns the same headers postRequest sets, plus content-type, in an array that always has
     * nine entries. Index 8 holds the Cookie header when a cookie is stored and otherwise a header
     * with an empty name and value.
     */
    public static Header[] buildHeaders() 
    {
    	Header[] result = new Header[9];
        result[0] = new BasicHeader("content-type", "application/x-www-form-urlencoded");
        result[1] = new BasicHeader("User-Agent", AppSettings.getUserAgent());
        result[2] = new BasicHeader("Application-Version", AppSettings.getAppVersion());
        result[3] = new BasicHeader("bc", DateKeyGenerator.getDailyKey());
        result[4] = new BasicHeader("uii", AppSettings.getUserId());
        result[5] = new BasicHeader("ugd", AppSettings.getUserGroup());
        result[6] = new BasicHeader("da", "fromandroid");
        result[7] = new BasicHeader("X-PixelRatio", AppSettings.getPixelRatio());
        result[8] = new BasicHeader("", "");
        
        String sCookie = AppSettings.getCookie();
        if (!StringUtils.isNullOrEmpty(sCookie))
        {
        	///[8] is a reserved space
        	result[8] = new BasicHeader("Cookie", sCookie);
        }
        return result;
    }

}
