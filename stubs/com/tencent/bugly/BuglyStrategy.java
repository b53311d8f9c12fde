/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.BuglyStrategy (the settings handed to
 * Bugly.init). The served SDK cannot run offline under Robolectric (see Bugly.java); this keeps the
 * two setters the app calls and only stores their values.
 */
package com.tencent.bugly;

public class BuglyStrategy {
    private String mAppChannel;
    private boolean mBuglyLogUpload;

    public synchronized BuglyStrategy setAppChannel(String channel) {
        mAppChannel = channel;
        return this;
    }

    public synchronized BuglyStrategy setBuglyLogUpload(boolean upload) {
        mBuglyLogUpload = upload;
        return this;
    }
}
