/*
 * Republishes selected string resource IDs as public int fields, so other code can refer to the
 * pull-to-refresh labels, notification texts and app name through this one class.
 */
package jp.co.cymemex.android.libs;

public final class Strings {

    public static final int idleText = R.string.pull_to_refresh_idle;

    public static final int pullText = R.string.pull_to_refresh_pull;

    public static final int releaseText = R.string.pull_to_refresh_release;

    public static final int refreshingText = R.string.pull_to_refresh_refreshing;

    public static final int messageFormat = R.string.c2dm_message_format;

    public static final int appName = R.string.app_name;

    public static final int notificationSuffix = R.string.c2dm_notification_suffix;

}
