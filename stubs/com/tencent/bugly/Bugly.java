/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.Bugly (crash reporting and upgrade SDK).
 * The served com.tencent.bugly:crashreport_upgrade:1.6.1 reports to Tencent's remote service with
 * an app id and cannot run offline under Robolectric, so this stand-in keeps only the member the
 * app calls and reports nothing: init remembers the context and marks the SDK enabled.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static boolean enable = false;
    public static Context applicationContext;

    public static synchronized void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
        applicationContext = context == null ? null : context.getApplicationContext();
        enable = true;
    }
}
