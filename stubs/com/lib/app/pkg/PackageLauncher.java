/*
 * Stand-in for com.lib.app.pkg.PackageLauncher, an outside helper library that is not served.
 * It does the real work through PackageManager: starts the launcher activity of a package.
 */
package com.lib.app.pkg;

import android.content.Context;
import android.content.Intent;

public class PackageLauncher {
    public static boolean launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
