/*
 * Stand-in for Umeng's feedback SDK class com.umeng.fb.FeedbackAgent, which is not served in any
 * form the app calls and talks to Umeng's remote service. A plain stand-in: sync() does nothing
 * (there is no server to fetch replies from) and startFeedbackActivity() only shows a Toast saying
 * that feedback is not available; it opens no screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
    private Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        Toast.makeText(mContext, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
    }
}
