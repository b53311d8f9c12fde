/*
 * Builds a vertical panel from the hanzi_list_view layout: a title, a row of type buttons, a jump
 * button, and a ListView fed by a WordListAdapter with a show-all button in a non-selectable
 * footer. Row indices come from the host in two ways, as the tag on each type button and as the
 * listViewindex entry of each jump item. Both end in ListView.setSelection. setBuwaiBihuashuInfos
 * decides whether the jump button is visible, and the popup it opens reads that same list when an
 * item is clicked. The show-all button hides itself and then notifies the listener.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.kk.dict.dictsw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按笔画数分组的汉字列表：标题、笔画类型按钮、跳转按钮（弹出各笔画数）、汉字列表
 * （WordListAdapter），列表底部是“显示全部”按钮
 */
public class HanziListView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * 一个笔画类型：text 为按钮文字，index 为该类型第一行在列表中的行号
     */
    public static class BushouTypeInfo {
        public String text;
        public int index;
    }

    public interface GotoAllWordClickListener {
        void onGotoAllWord();
    }

    private TextView mTitleText;
    private LinearLayout mTypeButtons;
    private Button mJumpButton;
    private ListView mListView;
    private Button mShowAllButton;
    private WordListAdapter mAdapter;
    private GotoAllWordClickListener mListener;
    /**
     * A value of 0 means no header was set, and the popup keeps its layout's own header text.
     */
    private int mPopupHeaderResId;
    /**
     * Shared between the popup's grid adapter and onItemClick, which indexes it by the clicked
     * grid position.
     */
    private ArrayList<HashMap<String, Object>> mBihuashuInfos;
    /**
     * Holds the most recently opened popup, which onItemClick dismisses.
     */
    private PopupWindow mPopupWindow;

    public HanziListView(Context context) {
        super(context);
        init(context);
    }

    public HanziListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hanzi_list_view, this, true);
        mTitleText = (TextView) findViewById(R.id.text_hanzi_list_title);
        mTypeButtons = (LinearLayout) findViewById(R.id.linear_hanzi_types);
        mJumpButton = (Button) findViewById(R.id.button_hanzi_jump);
        mListView = (ListView) findViewById(R.id.list_hanzi_words);
        mJumpButton.setOnClickListener(this);

        // Inflated without a parent, because addFooterView attaches it to the list.
        View footer = inflater.inflate(R.layout.hanzi_list_footer, null);
        mShowAllButton = (Button) footer.findViewById(R.id.button_hanzi_show_all);
        mShowAllButton.setOnClickListener(this);
        // With isSelectable false, the footer row is not clicked or highlighted as a list item;
        // only its button responds.
        mListView.addFooterView(footer, null, false);

        mAdapter = new WordListAdapter(context);
        // An empty list is given before setAdapter, so the adapter has items to report before the
        // host's first setListItems.
        mAdapter.setItems(new ArrayList<WordListAdapter.ListRow>());
        mListView.setAdapter(mAdapter);
    }

    public void setTitleVisibility(int visibility) {
        mTitleText.setVisibility(visibility);
    }

    public void setPopupWindowHeaderText(int resId) {
        mPopupHeaderResId = resId;
    }

    public void setOnGotoAllWordClickListener(GotoAllWordClickListener listener) {
        mListener = listener;
    }

    /**
     * true 表示已显示全部汉字，不再显示“显示全部”按钮
     */
    public void setIsShowAll(boolean isShowAll) {
        mShowAllButton.setVisibility(isShowAll ? View.GONE : View.VISIBLE);
    }

    /**
     * 每个非空的类型一个按钮，点击跳到该类型的第一行；null 的类型不显示
     */
    public void setTypeButtons(String title, BushouTypeInfo[] infos) {
        mTitleText.setText(title);
        // Old buttons are removed first, so a repeated call replaces the row rather than adding to
        // it; the title is set even when infos is null.
        mTypeButtons.removeAllViews();
        if (infos == null) {
            return;
        }
        for (BushouTypeInfo info : infos) {
            if (info == null) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(info.text);
            // The row index travels on the tag as an Integer, and TypeClickListener unboxes it.
            button.setTag(info.index);
            button.setTextColor(getResources().getColor(R.color.search_button_text));
            button.setBackgroundResource(R.drawable.search_button_selector);
            // A width of 0 with weight 1 shares the row equally, so three buttons each take a
            // third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(2, 2, 2, 2);
            button.setLayoutParams(params);
            button.setOnClickListener(new TypeClickListener());
            mTypeButtons.addView(button);
        }
    }

    public void setListItems(List<WordListAdapter.ListRow> items) {
        mAdapter.setItems(items);
        // notifyDataSetChanged makes the list redraw with the new rows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 跳转窗口的各项：键 "text" 为“N画”，"listViewindex" 为该笔画数标题所在的行号
     */
    public void setBuwaiBihuashuInfos(ArrayList<HashMap<String, Object>> infos) {
        mBihuashuInfos = infos;
        // A null or empty list hides the jump button; otherwise it is shown.
        boolean hasInfos = infos != null && infos.size() > 0;
        mJumpButton.setVisibility(hasInfos ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view is compared with each. The
        // show-all button is hidden before the listener runs and stays hidden until
        // setIsShowAll(false).
        if (v.equals(mShowAllButton)) {
            setIsShowAll(true);
            if (mListener != null) {
                mListener.onGotoAllWord();
            }
        } else if (v.equals(mJumpButton)) {
            showJumpPopup();
        }
    }

    private void showJumpPopup() {
        // Guards against a list that was emptied after the jump button became visible.
        if (mBihuashuInfos == null || mBihuashuInfos.size() == 0) {
            return;
        }
        View content = LayoutInflater.from(getContext()).inflate(R.layout.hanzi_jump_popup, null);
        TextView header = (TextView) content.findViewById(R.id.text_hanzi_popup_header);
        if (mPopupHeaderResId != 0) {
            header.setText(mPopupHeaderResId);
        }
        GridView grid = (GridView) content.findViewById(R.id.grid_hanzi_popup);
        // SimpleAdapter binds only the "text" value of each map to the item's text view.
        grid.setAdapter(new SimpleAdapter(getContext(), mBihuashuInfos, R.layout.hanzi_jump_item,
                new String[] { "text" }, new int[] { R.id.text_hanzi_jump_item }));
        grid.setOnItemClickListener(this);
        // A full-width popup below the jump button; the last argument makes it focusable, so it
        // takes input while it is shown.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(mJumpButton);
    }

    /**
     * 跳转窗口中点击一个笔画数：关闭窗口，列表滚到该笔画数的标题行
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mBihuashuInfos directly, because the grid adapter was built on that
        // same list. Each map must hold an Integer under "listViewindex".
        Integer index = (Integer) mBihuashuInfos.get(position).get("listViewindex");
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // The index counts adapter rows, so the list scrolls to put that row at the top.
        mListView.setSelection(index);
    }

    private class TypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in setTypeButtons is the index of the first row of that type.
            mListView.setSelection((Integer) v.getTag());
        }
    }
}
