/*
 * A Handler that delivers queued results on the thread whose Looper it was created on. A message
 * with what 1 carries an ActionCallbacks.MessagePayload, and its listener, when not null, gets
 * onResult with the request code and the result. Any other what is reported as unknown.
 */
package com.kk.dict.dispatch;

import android.os.Handler;
import android.os.Message;

import com.kk.dict.util.ErrorReporter;

class MessageDispatcher extends Handler {
    final ActionCallbacks requester;

    MessageDispatcher(ActionCallbacks requester) {
        this.requester = requester;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // result delivery
            case 1: {
                ActionCallbacks.MessagePayload mp = (ActionCallbacks.MessagePayload) msg.obj;
                if (mp.listener != null) {
                    // 进行回调
                    ((ActionCallbacks.ActionEventListener) mp.listener).onResult(mp.request, mp.result != null ? mp.result : null);

                }
            }
            break;
            default:
                ErrorReporter.reportUnknownType(msg.what);
                break;
        }
    }
}
