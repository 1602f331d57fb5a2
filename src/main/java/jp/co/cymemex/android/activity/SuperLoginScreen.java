/*
 * Activity base holding login-related fields and no methods.
 */
package jp.co.cymemex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

public class SuperLoginScreen extends Activity {

    /**
     * These fields are static, so their values outlive a single screen instance and are shared by
     * every subclass. The instance fields below start fresh for each activity.
     */
    protected static String userId = "";
    protected static String password = "";
    protected static String email = "";
    protected static String authToken = "";
    protected static String serverUrl = "";
    protected static String deviceId = "";

    protected static SQLiteDatabase database = null;
    protected static String sessionKey = "";

    protected boolean rememberMe = false;
    protected AlertDialog errorDialog = null;
    protected String username = "";
    protected String pin = "";
    protected String cookie = "";
    protected String nickname = "";
    protected String message = "";
}
