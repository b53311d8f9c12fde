/*
 * Lists the characters that can be read with the py extra, grouped under one header per syllable,
 * and can jump to the syllable given in the pinyin extra. Two requests run in a chain. onCreate
 * asks DictionaryRequester for counts under id 10. onResult uses those counts and the show mode
 * setting to choose a paged search under id 2. The id 2 result is then turned by buildItems into
 * header and content rows for PinyinListView. buildItems also fills groups and selectedIndex,
 * which onResult hands on, so it must run before setGroups. Picking a similar syllable restarts
 * the screen as a new instance.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dispatch.ActionCallbacks;
import com.kk.dict.dispatch.DictionaryRequester;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.PyCounts;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.PinyinUtil;
import com.kk.dict.util.DictUtil;
import com.kk.dict.view.PinyinListView;
import com.kk.dict.view.PinyinListView.OnPinyinActionListener;
import com.kk.dict.view.PinyinListView.PinyinGroup;
import com.kk.dict.view.WordListAdapter;
import com.kk.dict.view.WordListAdapter.ListRow;
import com.kk.dict.view.WordListAdapter.WordEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PinyinResultActivity extends Activity implements View.OnClickListener,
        ActionCallbacks.ActionEventListener, OnPinyinActionListener {
    /**
     * Required; an empty value closes the screen before any view is set up.
     */
    public static final String EXTRA_PY = "py";

    /**
     * Optional syllable to jump to; when it is empty, setGroups and setItems are called without a
     * selection.
     */
    public static final String EXTRA_PINYIN = "pinyin";

    private Button titleButton;

    private PinyinListView resultList;

    /**
     * Rebuilt by each buildItems call, indexed like the syllables of py. A group whose text stays
     * empty had no matching records.
     */
    private PinyinGroup[] groups;

    private String py;

    private String pinyin;

    /**
     * Row index of the header whose syllable equals the pinyin extra; it stays 0 if no header
     * matches.
     */
    private int selectedIndex;

    private List<CharRecord> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        py = getIntent().getStringExtra(EXTRA_PY);
        pinyin = getIntent().getStringExtra(EXTRA_PINYIN);
        // finish() does not return, so onCreate returns at once rather than going on with an
        // empty py.
        if (TextUtils.isEmpty(py)) {
            finish();
            return;
        }
        setContentView(R.layout.pinyin_result_list);
        titleButton = (Button) findViewById(R.id.button_title);
        resultList = (PinyinListView) findViewById(R.id.pinyin_result_list_id);
        resultList.setOnFooterViewButtonClickListener(this);
        titleButton.setOnClickListener(this);
        resultList.setPinyin(py);
        // The counts come back to onResult as id 10; the list itself is only requested from there.
        DictionaryRequester.getInstance(this).requestWordDetail(10, py, this);
        resultList.setSyllables(PinyinUtil.syllableMap.get(py));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "pinyin_result_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        }
    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
        case 10:
            PyCounts.Counts counts = (PyCounts.Counts) result;
            // Example: a count of 8 passes the first test. A count of 40 with commonCount 37
            // passes the second test (3 <= 5). A count of 40 with commonCount 20 fails both, so
            // setIsNotShowAll stays false.
            boolean setIsNotShowAll = counts.count <= 10;
            if ((counts.count - counts.commonCount) <= 5) {
                setIsNotShowAll = true;
            }
            // Show mode 2 always asks with 0 and marks the list as fully shown, whatever the
            // counts.
            if (SettingsProvider.getShowMode(this) == 2) {
                DictionaryRequester.getInstance(this)
                        .requestSearchPaged(2, py, 0, 50L, this);
                resultList.setIsShowAll(true);
            } else {
                if (setIsNotShowAll) {
                    DictionaryRequester.getInstance(this)
                            .requestSearchPaged(2, py, 0, 50L, this);
                } else {
                    DictionaryRequester.getInstance(this)
                            .requestSearchPaged(2, py, 1, 50L, this);
                }
                // Small counts ask with 0 and need no show-all button. Otherwise the request uses
                // 1, and onShowAllClick can later fetch with 0.
                resultList.setIsShowAll(setIsNotShowAll);
            }

            break;
        case 2:
            results = (List<CharRecord>) result;
            // buildItems must run first, because it fills groups and selectedIndex, which are used
            // just below.
            final List<ListRow> items = buildItems();
            if (TextUtils.isEmpty(pinyin)) {
                resultList.setGroups(py, groups);
                resultList.setItems(items);
            } else {
                resultList.setGroups(py, groups, pinyin);
                resultList.setItems(items, selectedIndex);
            }
            break;
        default:
            ErrorReporter.reportUnknownType(id);
            break;
        }

    }

    private List<ListRow> buildItems() {
        List<ListRow> items = new ArrayList<ListRow>();
        groups = new PinyinGroup[5];
        String[] pyArray = PinyinUtil.splitSyllables(py);
        List<WordEntry> group;
        for (int i = 0; i < pyArray.length; i++) {
            // Each syllable index gets a group before the blank check, so a blank syllable still
            // leaves a non-null group with empty text.
            groups[i] = new PinyinGroup("");
            String pinyin = pyArray[i];
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }
            group = new LinkedList<WordEntry>();
            for (CharRecord record : results) {
                // A record joins the group when any of its #-separated readings equals this
                // syllable, so a record with several readings can appear under more than one
                // header.
                if (DictUtil.containsSyllable(record.pinyin.split("#"), pinyin)){
                    // The first match adds the header row and records its position in
                    // groups[i].index. If the syllable equals the pinyin extra, that same position
                    // becomes selectedIndex.
                    if (TextUtils.isEmpty(groups[i].text)) {
                        groups[i].text = pinyin;
                        groups[i].index = items.size();
                        if (pinyin.equals(this.pinyin)) {
                            selectedIndex = items.size();
                        }
                        ListRow item = new ListRow();
                        item.type = WordListAdapter.TYPE_HEADER;
                        item.data = pinyin;
                        items.add(item);
                    }
                    // Each content row holds at most ITEMS_PER_ROW entries. A full group is
                    // flushed before the next entry starts a new one, so with four per row, six
                    // matches give a row of four here and a row of two after the loop.
                    if (group.size() >= WordListAdapter.ITEMS_PER_ROW) { // MAX group
                        ListRow item = new ListRow();
                        item.type = WordListAdapter.TYPE_CONTENT;
                        item.data = group;
                        items.add(item);
                        group = new LinkedList<WordListAdapter.WordEntry>();
                    }
                    WordEntry entry = new WordEntry();
                    entry.word = record.zi;
                    String pinyinDisplay = record.pinyin.replace("#", ",");
                    // Moves the matched reading to the front. Example: stored zhang#chang with
                    // syllable chang becomes zhang,chang; the match is found at index 6, and the
                    // result is chang,zhang. An index of 0 means the reading is already first.
                    if (pinyinDisplay.indexOf(pinyin) > 0) {
                        pinyinDisplay = pinyin + ","
                                + pinyinDisplay.replace("," + pinyin, "");
                    }
                    entry.pinyin = pinyinDisplay;
                    entry.zipin = record.zipin;
                    group.add(entry);
                }
            }
            // Flushes the last partial row, so no matched entry is dropped.
            if (group.size() > 0) {
                ListRow item = new ListRow();
                item.type = WordListAdapter.TYPE_CONTENT;
                item.data = group;
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onShowAllClick() {
        // Asks for the list with 0, as the small-count case does; the result replaces the rows
        // through onResult id 2.
        DictionaryRequester.getInstance(this)
                .requestSearchPaged(2, py, 0, 50L, this);
    }

    @Override
    public void onSimilarClick(String similarPinyin) {
        // The new screen gets no pinyin extra, so nothing is preselected. Finishing this one keeps
        // back from returning to the old syllable.
        Intent intent = new Intent(this, PinyinResultActivity.class);
        intent.putExtra(EXTRA_PY, similarPinyin);
        startActivity(intent);
        finish();
        Analytics.onEvent(this, "pinyin_result_similar_click", "pinyin_result_similar_key", similarPinyin);
    }

}
