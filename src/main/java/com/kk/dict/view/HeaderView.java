/*
 * Builds the detail page's title bar from the header_view layout and sends all three buttons
 * through one click handler. Back clicks and font-size choices go to the host through a single
 * BackListener. Adding a word goes straight to MyNewWordProvider, using the WordInfo last passed
 * to setWordInfo. The font-size dialog reads the stored size from SettingsProvider to mark the
 * current choice. It writes the new size back before the host is told, and the host hears only
 * when that write returns true.
 */
package com.kk.dict.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.MyNewWordProvider;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.provider.WordProvider;
import com.kk.dict.stat.Analytics;

/**
 * 详情页的标题栏：返回、标题、字号选择、把当前的字加入生词本
 */
public class HeaderView extends LinearLayout implements View.OnClickListener {

    private Button mBackButton;

    private TextView mTitleText;

    private Button mFontSizeButton;

    private Button mAddWordButton;

    /**
     * Optional. When it is null, back clicks do nothing and a chosen font size is still saved but
     * nobody is notified.
     */
    private BackListener mBackListener;

    /**
     * Null until setWordInfo is called. While it is null or its zi is empty, the add-word button
     * only logs the analytics event.
     */
    private WordProvider.WordInfo mWordInfo;

    public HeaderView(Context context) {
        super(context);
        initViews(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.header_bg);
        // Attaching the layout to this view makes the inflated buttons children of the bar, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.header_view, this, true);
        mBackButton = (Button) findViewById(R.id.header_back_button);
        mTitleText = (TextView) findViewById(R.id.header_title_text);
        mFontSizeButton = (Button) findViewById(R.id.header_font_size_button);
        mAddWordButton = (Button) findViewById(R.id.header_add_word_button);
        mBackButton.setOnClickListener(this);
        mFontSizeButton.setOnClickListener(this);
        mAddWordButton.setOnClickListener(this);
    }

    public void setTitleText(int resId) {
        mTitleText.setText(resId);
    }

    public void setOnBackClickListener(BackListener listener) {
        mBackListener = listener;
    }

    /**
     * 当前显示的字，“加入生词本”加的就是它
     */
    public void setWordInfo(WordProvider.WordInfo wordInfo) {
        mWordInfo = wordInfo;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared with the three stored buttons; any other view falls through
        // with no effect.
        if (v.equals(mBackButton)) {
            if (mBackListener != null) {
                mBackListener.onBackClick();
            }
        } else if (v.equals(mFontSizeButton)) {
            // The event is sent before the dialog opens, so it is counted even if the user closes
            // the dialog without choosing.
            Analytics.onEvent(getContext(), "detail_word_size_click");
            showFontSizeDialog();
        } else if (v.equals(mAddWordButton)) {
            Analytics.onEvent(getContext(), "detail_favorites_click");
            // If no word is set or its character is empty, nothing is added and no confirmation
            // toast appears.
            if (mWordInfo != null && !TextUtils.isEmpty(mWordInfo.zi)) {
                MyNewWordProvider.add(getContext(), mWordInfo);
                Toast.makeText(getContext(), R.string.header_add_word_done, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 字号 1 小、2 中、3 大；选了另一个字号时存入设置并告诉宿主
     */
    private void showFontSizeDialog() {
        final Context context = getContext();
        String[] items = new String[] { context.getString(R.string.header_font_size_small),
                context.getString(R.string.header_font_size_middle),
                context.getString(R.string.header_font_size_large) };
        // Stored sizes 1 to 3 map to list positions 0 to 2, so a stored 2 checks the middle item.
        int checked = SettingsProvider.getFontSize(context) - 1;
        new AlertDialog.Builder(context)
                .setTitle(R.string.header_font_size)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reverses the mapping: tapping the third item (which = 2) gives size 3.
                        int size = which + 1;
                        // setFontSize runs first even when there is no listener, so the choice is
                        // saved either way; the host is told only when that call returns true.
                        if (SettingsProvider.setFontSize(context, size) && mBackListener != null) {
                            mBackListener.onFontSizeSelected(size);
                        }
                    }
                })
                .show();
    }

    /**
     * 宿主响应返回和字号变化
     */
    public interface BackListener {
        void onBackClick();

        void onFontSizeSelected(int currentSize);
    }
}
