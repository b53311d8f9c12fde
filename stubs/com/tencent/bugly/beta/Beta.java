/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.Beta (the hot-fix/upgrade part of Bugly).
 * The served SDK fetches patches from Tencent's remote service and cannot run offline under
 * Robolectric (see com.tencent.bugly.Bugly). installTinker would hook Bugly's patch manager to the
 * Tinker loader; here it does nothing, and the Tinker loader itself still runs.
 */
package com.tencent.bugly.beta;

public class Beta {
    public static void installTinker(Object applicationLike) {
    }
}
