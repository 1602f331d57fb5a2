/*
 * Handles a broadcast that carries a "referrer" extra and saves campaign data from it. The
 * referrer is URL-decoded and trimmed. It is kept only if it starts with "camp" and splits on "_"
 * into exactly four non-empty parts. The whole referrer and the last three parts are then encoded
 * as JSON and written to a file. Any failure along the way returns silently, and an existing file
 * is never overwritten, so the first saved referrer stays.
 */
package jp.co.cyberagent.camp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.camp.json.convert.JsonConverter;
import jp.co.cyberagent.camp.json.convert.errors.JsonEncodeException;
import jp.co.cyberagent.camp.storage.FileStorage;
import jp.co.cyberagent.camp.storage.error.StorageException;
import jp.co.cyberagent.camp.util.errors.ConfigException;

public class CampTrackingReceiver extends BroadcastReceiver {
    private static final String SAVE_KEY = "KEY_CV_PARAMETER";

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ((referrer == null) || (referrer.length() == 0)) {
            return;
        }

        try {
            // Decoding turns escapes such as "%5F" into "_" before the prefix and split checks, so
            // an escaped referrer is judged the same as a plain one.
            referrer = URLDecoder.decode(referrer, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            return;
        } catch (IllegalArgumentException e) {
            // 不正なエスケープを含むreferrerは無視する
            return;
        }

        // referrerの先頭が"camp"で始まっているかチェック
        if ((referrer.length() <= 3) || !referrer.substring(0, 4).equals("camp")) {
            return;
        }

        String[] data = null;
        Map<String, String> params = null;
        try {
            data = referrer.split("_");
            // For example, "camp_a_b_c" gives ["camp","a","b","c"]. String.split drops trailing
            // empty strings, so "camp_a_b_" gives three parts and is rejected here, while
            // "camp_a__c" keeps its empty part and is rejected in the loop below.
            if (data.length != 4) {
                throw new ConfigException();
            }
            for (String part : data) {
                if ((part == null) || (part.length() == 0)) {
                    throw new ConfigException();
                }
            }

            // 保存用にデータ作成
            params = new HashMap<String, String>();
            // The first part is not stored on its own; it is only checked through the "camp"
            // prefix and kept inside "rf".
            params.put("rf", referrer);
            params.put("i4c", data[1]);
            params.put("sbr", data[2]);
            params.put("i4u", data[3]);
        } catch (ConfigException ex) {
            return;
        }

        //JSONデータをローカルに保存
        String jsonData;
        try {
            jsonData = JsonConverter.encode(params);
        } catch (JsonEncodeException e) {
            return;
        }
        try {
            // Writing only when the file is absent means a later referrer never replaces the
            // stored one.
            if (!FileStorage.isFileAvailable(context, SAVE_KEY)) {
                FileStorage.writeFile(context, SAVE_KEY, jsonData);
            }
        } catch (StorageException ex) {
            // ignore
        }
    }
}
