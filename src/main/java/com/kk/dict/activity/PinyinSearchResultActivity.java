/*
 * Turns a search keyword into pinyin results on a two-page ViewFlipper. The first page shows
 * syllable buttons matching the keyword, and the second is a PinyinListView of grouped characters.
 * A keyword that is already pinyin skips the first page and requests results at once. Otherwise a
 * syllable tap requests counts (id 13), and that result chooses the paged search (id 3). Rows are
 * built only when both the id 3 result has arrived (resultsLoaded) and the slide-in has ended
 * (animationDone); whichever of onResult and onAnimationEnd comes second does the build. Back and
 * the title button slide back to the syllable page, except when the keyword was itself pinyin.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.kk.dict.view.SearchButtonView;
import com.kk.dict.view.WordListAdapter;
import com.kk.dict.view.WordListAdapter.ListRow;
import com.kk.dict.view.WordListAdapter.WordEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示拼音的搜索
 */
public class PinyinSearchResultActivity extends Activity implements
        View.OnClickListener, Animation.AnimationListener, ActionCallbacks.ActionEventListener, OnPinyinActionListener {
    /**
     * Required; an empty value finishes the screen right after setContentView.
     */
    public static final String EXTRA_SEARCH = "search";

    /**
     * Only the two in-animations get this activity as listener: the end of slideInLeft gates
     * building rows, and the end of slideInRight clears the list.
     */
    private Animation slideOutLeft;

    private Animation slideInLeft;

    private Animation slideOutRight;

    private Animation slideInRight;

    private Button titleButton;

    private ViewFlipper flipper;

    /**
     * First child of the flipper and resultList second, so each showNext switches between the two
     * pages.
     */
    private ScrollView inputView;

    private SearchButtonView searchButtons;

    private PinyinListView resultList;

    private TextView searchText;

    private List<CharRecord> results;

    private PinyinGroup[] groups;

    private String keyword;

    /**
     * The syllable whose results are requested; it comes from the keyword, a syllable tap or a
     * similar pick.
     */
    private String selectedPinyin;

    /**
     * True means the syllable page is shown: flipToResults sets it false,
     * flipToSearch sets it true.
     */
    private boolean showingSyllables;

    /**
     * True once the latest id 3 result is stored in results; the paths that start a new search
     * clear it.
     */
    private boolean resultsLoaded;

    /**
     * True once the results page is fully in view. It is set at the end of slideInLeft, or at once
     * for an unanimated flip, and cleared when slideInLeft starts.
     */
    private boolean animationDone;

    /**
     * Set only when the show mode setting is 2; requests then always ask with 0.
     */
    private boolean showAll;

    private SyllableClickListener syllableListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pinyin);
        keyword = getIntent().getStringExtra(EXTRA_SEARCH);
        if (TextUtils.isEmpty(keyword)) {
            finish();
        } else {
            syllableListener = new SyllableClickListener();
            showingSyllables = true;
            if (SettingsProvider.getShowMode(this) == 2) {
                showAll = true;
            }
            slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
            slideInLeft = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
            slideOutRight = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
            slideInRight = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
            inputView = (ScrollView) getLayoutInflater().inflate(R.layout.pinyin_search, null);
            resultList = new PinyinListView(this);
            resultList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            resultList.setOnFooterViewButtonClickListener(this);
            flipper = (ViewFlipper) findViewById(R.id.flipper_container);
            flipper.addView(inputView);
            flipper.addView(resultList);
            titleButton = (Button) findViewById(R.id.button_title);
            searchText = (TextView) findViewById(R.id.text_search);
            searchButtons = (SearchButtonView) findViewById(R.id.search_buttons);
            titleButton.setOnClickListener(this);
            searchButtons.setOnClickListener(syllableListener);
            slideInLeft.setAnimationListener(this);
            slideInRight.setAnimationListener(this);
            // A pinyin keyword jumps to the results page without animation, which sets
            // animationDone, so the id 3 result builds rows as soon as it arrives. Unlike a
            // syllable tap, this path skips the counts request and chooses the page from showAll
            // alone.
            if (PinyinUtil.isPinyin(keyword)) {
                selectedPinyin = keyword;
                resultList.setPinyin(selectedPinyin);
                resultList.setSyllables(PinyinUtil.syllableMap.get(selectedPinyin));
                if (showAll) {
                    DictionaryRequester.getInstance(this).
                            requestSearchPaged(3, selectedPinyin, 0, 50L, this);
                } else {
                    DictionaryRequester.getInstance(this).
                            requestSearchPaged(3, selectedPinyin, 1, 50L, this);
                }
                resultsLoaded = false;
                flipToResults(false);
            } else {
                searchText.setText(keyword);
                // The buttons list the syllables matched from the keyword; SyllableClickListener
                // reads each tapped button's tag as its syllable.
                searchButtons.setSyllables(PinyinUtil.matchSyllables(keyword).toArray(new String[] {}));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // The event name tells which page was showing when the screen resumed.
        if (showingSyllables) {

            Analytics.onEvent(this, "searchresult_pinyin_syllable_resume");
        } else {

            Analytics.onEvent(this, "searchresult_pinyin_result_resume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            // The syllable page only exists for a non-pinyin keyword, so only then does this slide
            // back; otherwise the screen closes.
            if (!showingSyllables && !PinyinUtil.isPinyin(keyword)) {
                flipToSearch();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!showingSyllables && !PinyinUtil.isPinyin(keyword)) {
            flipToSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
        case 3:
            results = (List<CharRecord>) result;
            resultsLoaded = true;
            // If the slide-in is still running, onAnimationEnd builds the rows instead once it
            // finishes.
            if (animationDone) {
                final List<ListRow> items = buildItems();
                resultList.setGroups(selectedPinyin, groups);
                resultList.setItems(items);
            }
            break;
        case 13:
            PyCounts.Counts counts = (PyCounts.Counts) result;
            // Example: a count of 8 passes the first test. A count of 40 with commonCount 37
            // passes the second. A count of 40 with commonCount 20 fails both and asks with 1.
            boolean setIsNotShowAll = counts.count <= 10;
            if ((counts.count - counts.commonCount) <= 5) {
                setIsNotShowAll = true;
            }
            // As in PinyinResultActivity, show-all mode loads the whole list and needs no show-all
            // button.
            if (showAll) {
                DictionaryRequester.getInstance(this).
                        requestSearchPaged(3, selectedPinyin, 0, 50L, this);
                resultList.setIsShowAll(true);
            } else {
                if (setIsNotShowAll) {
                    DictionaryRequester.getInstance(this).
                            requestSearchPaged(3, selectedPinyin, 0, 50L, this);
                } else {
                    DictionaryRequester.getInstance(this).
                            requestSearchPaged(3, selectedPinyin, 1, 50L, this);
                }
                resultList.setIsShowAll(setIsNotShowAll);
            }

            break;
        default:
            ErrorReporter.reportUnknownType(id);
            break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(slideInLeft)) {
            // A result arriving during the slide now waits for the animation to end.
            animationDone = false;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(slideInLeft)) {
            animationDone = true;
            // Builds here only if the id 3 result came first; otherwise onResult does it.
            if (resultsLoaded) {
                final List<ListRow> items = buildItems();
                resultList.setGroups(selectedPinyin, groups);
                resultList.setItems(items);
            }
        } else if (animation.equals(slideInRight)) {
            // After the syllable page has slid back in, the hidden results list is reset for the
            // next pick.
            resultList.reset();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private List<ListRow> buildItems() {
        List<ListRow> items = new ArrayList<ListRow>();
        // Same grouping as PinyinResultActivity, but with no selected header and no reordering of
        // readings.
        groups = new PinyinGroup[5];
        String[] pyArray = PinyinUtil.splitSyllables(selectedPinyin);
        List<WordEntry> group;
        for (int i = 0; i < pyArray.length; i++) {
            String pinyin = pyArray[i];
            groups[i] = new PinyinGroup("");
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }
            group = new LinkedList<WordEntry>();
            for (CharRecord record : results) {
                if (DictUtil.containsSyllable(record.pinyin.split("#"), pinyin)){
                    if (TextUtils.isEmpty(groups[i].text)) {
                        groups[i].text = pinyin;
                        groups[i].index = items.size();
                        ListRow item = new ListRow();
                        item.type = WordListAdapter.TYPE_HEADER;
                        item.data = pinyin;
                        items.add(item);
                    }
                    // Each content row holds at most ITEMS_PER_ROW entries; a full group is
                    // flushed before the next entry, and the remainder is flushed after the loop.
                    if (group.size() >= WordListAdapter.ITEMS_PER_ROW) { // MAX group
                        ListRow item = new ListRow();
                        item.type = WordListAdapter.TYPE_CONTENT;
                        item.data = group;
                        items.add(item);
                        group = new LinkedList<WordListAdapter.WordEntry>();
                    }
                    WordEntry entry = new WordEntry();
                    entry.word = record.zi;
                    // Readings keep their stored order with # turned into commas, so zhang#chang
                    // shows as zhang,chang whichever syllable matched.
                    entry.pinyin = record.pinyin.replace("#", ",");
                    entry.zipin = record.zipin;
                    group.add(entry);
                }
            }
            if (group.size() > 0) {
                ListRow item = new ListRow();
                item.type = WordListAdapter.TYPE_CONTENT;
                item.data = group;
                items.add(item);
            }
        }
        return items;
    }

    private void flipToResults(boolean animated) {
        if (animated) {
            flipper.setOutAnimation(slideOutLeft);
            flipper.setInAnimation(slideInLeft);
        } else {
            flipper.setOutAnimation(null);
            flipper.setInAnimation(null);
            // With no animation, onAnimationEnd never runs for slideInLeft, so the gate is opened
            // here.
            animationDone = true;
        }
        flipper.showNext();
        showingSyllables = false;
    }

    private void flipToSearch() {
        flipper.setOutAnimation(slideOutRight);
        flipper.setInAnimation(slideInRight);
        // With two children, showNext wraps from the results page back to the first page.
        flipper.showNext();
        showingSyllables = true;
    }

    @Override
    public void onShowAllClick() {
        DictionaryRequester.getInstance(this).
                requestSearchPaged(3, selectedPinyin, 0, 50L, this);
        // The page is already in view, so animationDone stays true and the new result builds rows
        // at once.
        resultsLoaded = false;
    }

    @Override
    public void onSimilarClick(String similarPinyin) {
        // A fresh PinyinListView replaces the old one, so none of the old list's content carries
        // over; it goes back in as the last child.
        flipper.removeView(resultList);
        resultList = new PinyinListView(this);
        resultList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        resultList.setOnFooterViewButtonClickListener(this);
        flipper.addView(resultList);
        selectedPinyin = similarPinyin;
        // Reads the show mode setting again instead of showAll and skips the counts request, so
        // any mode other than 2 asks with 1.
        if (SettingsProvider.getShowMode(this) == 2) {
            DictionaryRequester.getInstance(this).
                    requestSearchPaged(3, similarPinyin, 0, 50L, this);
        } else {
            DictionaryRequester.getInstance(this).
                    requestSearchPaged(3, similarPinyin, 1, 50L, this);
        }
        resultsLoaded = false;
        // The animated flip clears animationDone at its start, so the new result waits for the
        // slide to end.
        flipToResults(true);
        resultList.setSyllables(PinyinUtil.syllableMap.get(selectedPinyin));
    }

    private class SyllableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedPinyin = (String) v.getTag();
            resultList.setPinyin(selectedPinyin);
            DictionaryRequester.getInstance(PinyinSearchResultActivity.this)
                    .requestWordDetail(13, selectedPinyin, PinyinSearchResultActivity.this);
            resultsLoaded = false;
            flipToResults(true);
            resultList.setSyllables(PinyinUtil.syllableMap.get(selectedPinyin));
        }
    }

}
