/*
 * Stand-in for com.lib.app.pkg.PackageChecker, an outside helper library that is not served.
 * It does the real check through PackageManager: whether a package is installed.
 */
package com.lib.app.pkg;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
