package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.dictsw.R;

/**
 * 首次启动的引导页：应用名和引导语；数据准备失败时显示失败提示和原因。视图用代码搭成，不用布局文件。
 */
public class SplashGuildView extends LinearLayout {
    private TextView mStateText;
    private TextView mFailedPromptText;
    private TextView mFailedReasonText;

    public SplashGuildView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.splash_background));

        addText(R.string.app_name, 40);
        mStateText = addText(R.string.splash_guide_text, 16);
        mFailedPromptText = addText(0, 20);
        mFailedReasonText = addText(0, 16);
        mFailedPromptText.setVisibility(View.GONE);
        mFailedReasonText.setVisibility(View.GONE);
    }

    private TextView addText(int res, float size) {
        TextView text = new TextView(getContext());
        if (res != 0) {
            text.setText(res);
        }
        text.setTextSize(size);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 8, 0, 8);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setFailedPrompt(int res) {
        mFailedPromptText.setText(res);
        mFailedPromptText.setVisibility(View.VISIBLE);
    }

    public void setFailedReason(int res) {
        mFailedReasonText.setText(res);
        mFailedReasonText.setVisibility(View.VISIBLE);
    }

    /**
     * @param failed 失败时为 true：引导语换成按返回键退出的提示
     */
    public void setUpdateComplete(boolean failed) {
        if (failed) {
            mStateText.setText(R.string.splash_back_to_exit);
        } else {
            mStateText.setText(R.string.splash_update_complete);
        }
    }
}
