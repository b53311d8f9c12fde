/*
 * Shows the characters for one pinyin as a list grouped by tone, with a row of jump buttons above
 * it and a non-selectable footer below. setGroups builds one weighted button per tone group and
 * tags it with that group's row index, so tapping it selects that button alone and scrolls the
 * list there. setItems fills the WordListAdapter. The footer holds the show-all button, which
 * hides itself and calls onShowAllClick, and the similar-pinyin buttons from setSyllables, which
 * pass their own text to onSimilarClick. reset clears the tone buttons and the list but leaves the
 * title and footer.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.dictsw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按声调分组的汉字列表：拼音标题、每个声调一个跳转按钮、汉字列表（WordListAdapter），
 * 列表底部是“显示全部”按钮和相似拼音按钮
 */
public class PinyinListView extends LinearLayout implements View.OnClickListener {

    /**
     * 一个声调分组：text 为带调拼音，空时不显示按钮；index 为分组标题在列表中的行号
     */
    public static class PinyinGroup {
        public String text;
        /**
         * Must be a row position in the list set through setItems. It is boxed into the button's
         * tag and passed to setSelection unchanged.
         */
        public int index;

        public PinyinGroup(String text) {
            this.text = text;
        }
    }

    public interface OnPinyinActionListener {
        void onShowAllClick();

        void onSimilarClick(String similarPinyin);
    }

    private TextView mPinyinText;
    private LinearLayout mGroupButtons;
    private ListView mListView;
    private Button mShowAllButton;
    private LinearLayout mSimilarLayout;
    private LinearLayout mSimilarButtons;
    private WordListAdapter mAdapter;
    private OnPinyinActionListener mListener;

    public PinyinListView(Context context) {
        super(context);
        init(context);
    }

    public PinyinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pinyin_list_view, this, true);
        mPinyinText = (TextView) findViewById(R.id.text_pinyin_list_title);
        mGroupButtons = (LinearLayout) findViewById(R.id.linear_pinyin_groups);
        mListView = (ListView) findViewById(R.id.list_pinyin_words);

        // The footer is inflated without a parent and then added to the list, so it scrolls with
        // the rows and appears after the last character.
        View footer = inflater.inflate(R.layout.pinyin_list_footer, null);
        mShowAllButton = (Button) footer.findViewById(R.id.button_pinyin_show_all);
        mSimilarLayout = (LinearLayout) footer.findViewById(R.id.linear_pinyin_similar);
        mSimilarButtons = (LinearLayout) footer.findViewById(R.id.linear_pinyin_similar_buttons);
        mShowAllButton.setOnClickListener(this);
        // Passing false makes the footer row non-selectable, so it is not treated as a character
        // row.
        mListView.addFooterView(footer, null, false);

        mAdapter = new WordListAdapter(context);
        // The list starts with no rows, so only the footer shows until setItems is called.
        mAdapter.setItems(new ArrayList<WordListAdapter.ListRow>());
        mListView.setAdapter(mAdapter);
    }

    public void setOnFooterViewButtonClickListener(OnPinyinActionListener listener) {
        mListener = listener;
    }

    public void setPinyin(String pinyin) {
        mPinyinText.setText(pinyin);
    }

    /**
     * 相似拼音，每个一个按钮；null 或空时不显示这一行
     */
    public void setSyllables(String[] syllables) {
        // Old buttons are cleared first, so repeated calls replace the buttons instead of adding
        // to them.
        mSimilarButtons.removeAllViews();
        if (syllables == null || syllables.length == 0) {
            mSimilarLayout.setVisibility(View.GONE);
            return;
        }
        for (String syllable : syllables) {
            Button button = newButton(syllable);
            // The listener reads the pinyin from the button's text at click time, so the text
            // shown is exactly what the host receives.
            button.setOnClickListener(new SimilarClickListener());
            mSimilarButtons.addView(button);
        }
        mSimilarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * true 表示已显示全部汉字，不再显示“显示全部”按钮
     */
    public void setIsShowAll(boolean isShowAll) {
        mShowAllButton.setVisibility(isShowAll ? View.GONE : View.VISIBLE);
    }

    public void setGroups(String py, PinyinGroup[] groups) {
        setGroups(py, groups, null);
    }

    /**
     * 每个有文字的分组一个按钮，点击跳到该分组；与 selectedPinyin 相同的按钮显示为选中
     */
    public void setGroups(String py, PinyinGroup[] groups, String selectedPinyin) {
        setPinyin(py);
        // The title is set and old tone buttons are removed even when groups is null, so a null
        // array leaves an empty button row.
        mGroupButtons.removeAllViews();
        if (groups == null) {
            return;
        }
        for (PinyinGroup group : groups) {
            if (group == null || group.text == null || group.text.length() == 0) {
                continue;
            }
            Button button = newButton(group.text);
            // The int index is boxed to an Integer here, and GroupClickListener casts it back.
            button.setTag(group.index);
            // Selection uses an exact text match. Through the two-argument overload selectedPinyin
            // is null, so no button starts selected.
            button.setSelected(group.text.equals(selectedPinyin));
            button.setOnClickListener(new GroupClickListener());
            mGroupButtons.addView(button);
        }
    }

    public void setItems(List<WordListAdapter.ListRow> items) {
        mAdapter.setItems(items);
        // The list is told to redraw after the adapter's data is replaced.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置列表并滚动到 selectedIndex 行；在声调按钮改变列表高度的那次布局之后再选中，
     * 否则列表尺寸变化会丢掉这次选中
     */
    public void setItems(List<WordListAdapter.ListRow> items, final int selectedIndex) {
        setItems(items);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(selectedIndex);
            }
        });
    }

    /**
     * 清空列表和声调按钮
     */
    public void reset() {
        mGroupButtons.removeAllViews();
        // Going through setItems also notifies the list. The pinyin title, the similar buttons and
        // the show-all state stay as they were.
        setItems(new ArrayList<WordListAdapter.ListRow>());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mShowAllButton)) {
            // The button is hidden before the listener runs, so it cannot be tapped again while
            // the full list loads.
            setIsShowAll(true);
            if (mListener != null) {
                mListener.onShowAllClick();
            }
        }
    }

    private Button newButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(getResources().getColor(R.color.search_button_text));
        button.setBackgroundResource(R.drawable.search_button_selector);
        // Width 0 with weight 1 makes the buttons in one row share its width equally; four buttons
        // get a quarter each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(2, 2, 2, 2);
        button.setLayoutParams(params);
        return button;
    }

    private class GroupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Every tone button is cleared before the tapped one is marked, so exactly one stays
            // selected.
            for (int i = 0; i < mGroupButtons.getChildCount(); i++) {
                mGroupButtons.getChildAt(i).setSelected(false);
            }
            v.setSelected(true);
            // The tag is the group's row index, set in setGroups.
            mListView.setSelection((Integer) v.getTag());
        }
    }

    private class SimilarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSimilarClick(((Button) v).getText().toString());
            }
        }
    }
}
