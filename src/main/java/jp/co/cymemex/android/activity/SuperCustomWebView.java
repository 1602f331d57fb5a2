/*
 * Abstract Activity base that declares shared fields and has no behaviour of its own. The static
 * fields are shared by every instance of every subclass, while the rest belong to each activity
 * instance.
 */
package jp.co.cymemex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import java.util.Timer;

public abstract class SuperCustomWebView extends Activity {
    protected static SQLiteDatabase database = null;
    protected static String lastMessage = "";
    protected static boolean isBusy = false;
    protected static boolean isSyncing = false;
    protected Dialog progressDialog = null;
    protected Timer timer = null;
    protected String pageUrl = "";
    protected String pageTitle = "";
    protected String errorMessage = "";
    protected int requestCode = -1;
}
