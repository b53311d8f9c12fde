/*
 * A plain LinearLayout that adds hide, which sets it to GONE so it takes no space, and declares a
 * click callback interface for the host.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 详情页上的一行提示；宿主点击后调用 hide 收起它
 */
public class WordLineView extends LinearLayout {

    public WordLineView(Context context) {
        super(context);
    }

    public WordLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public interface OnWordLineClickListener {
        void onWordLineClick();
    }
}
