/*
 * Activity base for posting photos that records the outcome of an image request and closes on Back
 * with a canceled result.
 */
package jp.co.cymemex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.ArrayList;

public class SuperPostPhoto extends Activity {
    protected static String logTag = "";
    protected Uri selectedImageUri = null;
    protected ArrayList selectedImages = new ArrayList();
    protected ArrayList imageUris = new ArrayList();
    protected AlertDialog progressDialog = null;
    protected Boolean resultReceived = false;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent dataObject) {
        // Set for every result, whether it succeeded or not.
        resultReceived = true;
        if (resultCode == RESULT_OK) {
            // 3: camera, 4: gallery
            if (requestCode == 3) {
                return;
            }
            if (requestCode == 4) {
                selectedImageUri = dataObject.getData();
                return;
            }
        }
        selectedImageUri = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            new StringBuilder(String.valueOf(logTag)).append("onKeyDown");
            setResult(RESULT_CANCELED);
            // The second call replaces the first, so the caller receives RESULT_CANCELED together
            // with an empty, non-null Intent.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            // Returning true consumes the Back key, so the superclass does not handle it a second
            // time.
            return true;
        }
        // ボタンがBACKボタンでなかったらなにもしない
        return super.onKeyDown(keyCode, event);
    }
}
