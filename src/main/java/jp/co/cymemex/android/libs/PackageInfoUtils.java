/*
 * Reads the running app's own versionName from the package manager, returning "0" if the package
 * lookup fails.
 */
package jp.co.cymemex.android.libs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public final class PackageInfoUtils {
    
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            return "0";
        }
        
        return info.versionName;
    }

}
