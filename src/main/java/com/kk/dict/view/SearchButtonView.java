/*
 * Lays out one button per pinyin syllable in rows of four and gives every button the same click
 * listener. setSyllables rebuilds all rows from the array using the listener stored by
 * setOnClickListener. setOnClickListener also updates buttons already built, so the two can be
 * called in either order.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kk.dict.dictsw.R;

/**
 * 拼音音节按钮：每个音节一个按钮，每行四个；按钮的文字和 tag 都是音节
 */
public class SearchButtonView extends LinearLayout {

    private static final int BUTTONS_PER_ROW = 4;

    private View.OnClickListener mListener;

    public SearchButtonView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SearchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSyllables(String[] syllables) {
        removeAllViews();
        if (syllables == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < syllables.length; i++) {
            // A new row starts at every fourth syllable, so ten syllables give rows of 4, 4 and 2.
            if (i % BUTTONS_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // A weight sum of 4 with weight 1 per button keeps each button a quarter of the
                // width, so a short last row leaves empty space instead of stretching.
                row.setWeightSum(BUTTONS_PER_ROW);
                addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            Button button = new Button(getContext());
            button.setText(syllables[i]);
            button.setTag(syllables[i]);
            button.setTextColor(getResources().getColor(R.color.search_button_text));
            button.setBackgroundResource(R.drawable.search_button_selector);
            // May be null when no listener has been set yet; a later setOnClickListener fills it
            // in.
            button.setOnClickListener(mListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 4, 4);
            row.addView(button, params);
        }
    }

    /**
     * 监听器设给每个音节按钮（包括之后 setSyllables 建的按钮），而不是本视图
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // super is not called, so the view itself never gets this listener; only the syllable
        // buttons do.
        mListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child here is a row added by setSyllables.
            LinearLayout row = (LinearLayout) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(listener);
            }
        }
    }
}
