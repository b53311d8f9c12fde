/*
 * Robolectric tests of the search screen, reached from the main screen, and of the hanzi, pinyin
 * search and pinyin result screens it leads to. Each test types or submits text, taps list rows,
 * or answers confirm dialogs, then compares rendered rows as plain strings. Rows are read by
 * asking the adapter to render every position and joining the visible texts, so footers count as
 * the last row. tap and submit return the next started intent rather than launching it; tests that
 * need the next screen build it from that intent themselves. Search and browsing history are
 * checked through their providers after each step.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HanziSearchResultActivity;
import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.PinyinResultActivity;
import com.kk.dict.activity.PinyinSearchResultActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.HistoryContract;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.provider.SearchHistoryProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search screen and its three result screens, run from the main screen with the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void historyShowsDetailLinesAndIsDeletedOnlyOnYes() throws Exception {
        // The record added last is listed first, so row 0 is the second record.
        SearchHistoryProvider.addRecord(app, "hao", 1);
        SearchHistoryProvider.addRecord(app, "好", 2);
        SearchActivity search = openSearch();
        ListView history = search.findViewById(R.id.list_history);
        assertEquals("好 拼音：hǎo,hào 部首：女 笔画：6", rows(history).get(0));
        assertEquals("hao 拼音 共1个汉字", rows(history).get(1));
        // A hanzi record opens with a "zi" extra, while a pinyin record opens with a "search"
        // extra.
        assertEquals("好", tap(search, history, 0).getStringExtra("zi"));
        assertEquals("hao", tap(search, history, 1).getStringExtra("search"));

        // The long press asks first; declining keeps both records, and accepting removes row 0.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        confirm(false);
        assertEquals(2, SearchHistoryProvider.loadRecords(app).size());
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        confirm(true);
        assertEquals("hao", SearchHistoryProvider.loadRecords(app).get(0).text);
        assertEquals(1, SearchHistoryProvider.loadRecords(app).size());

        // The last adapter row is the footer holding the delete-all text.
        View footer = lastRow(history);
        footer.findViewById(R.id.text_delete_all_hostory).performClick();
        confirm(false);
        assertEquals(1, SearchHistoryProvider.loadRecords(app).size());
        footer.findViewById(R.id.text_delete_all_hostory).performClick();
        confirm(true);
        assertTrue(SearchHistoryProvider.loadRecords(app).isEmpty());
        // An empty history shows a prompt instead of the list.
        assertTrue(shows(search, R.string.without_search_history_prompt));
    }

    @Test
    public void pinyinSuggestionsForWholeSyllablePrefixAndNonSyllable() throws Exception {
        SearchActivity search = openSearch();
        ListView results = search.findViewById(R.id.list_result);
        // A whole syllable is listed first with its character count, followed by other syllables
        // sharing its prefix.
        type(search, "zhang");
        assertEquals("zhang 拼音 共3个汉字", rows(results).get(0));
        assertTrue(rows(results).contains("zha 拼音 共0个汉字"));
        // A bare prefix is echoed first, followed by the syllables that start with it.
        type(search, "zh");
        assertEquals("zh", rows(results).get(0));
        assertTrue(rows(results).contains("zhao 拼音 共4个汉字"));
        // Text matching no syllable hides the list and shows a prompt.
        type(search, "xyz");
        assertTrue(shows(search, R.string.without_search_input_pinyin_not_content_prompt));
        assertFalse(results.isShown());
    }

    @Test
    public void oneHanziSuggestsItselfAndItsComponents() throws Exception {
        SearchActivity search = openSearch();
        ListView results = search.findViewById(R.id.list_result);
        // One character is listed first, followed by its components.
        type(search, "照");
        assertEquals("照 拼音：zhào 部首：灬 笔画：13", rows(results).get(0));
        assertEquals("灬 拼音：biāo 部首：灬 笔画：4", rows(results).get(1));
        // An unknown character gets one prompt, and two characters get a length prompt.
        type(search, "龘");
        assertTrue(shows(search, R.string.without_search_input_hanzi_not_content_prompt));
        type(search, "你好");
        assertTrue(shows(search, R.string.without_search_input_hanzi_length));
    }

    @Test
    public void submitOpensResultScreensOrToasts() throws Exception {
        SearchActivity search = openSearch();
        // Submitting empty input only shows a toast.
        search.findViewById(R.id.button_do_search).performClick();
        assertEquals(search.getString(R.string.search_hint_text), ShadowToast.getTextOfLatestToast());
        assertEquals("zh", submit(search, "zh").getStringExtra("search"));
        // Submissions that open no screen return null and leave a toast.
        assertNull(submit(search, "xyz"));
        assertEquals(search.getString(R.string.search_pinyin_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(submit(search, "龘"));
        assertEquals(search.getString(R.string.search_without_result), ShadowToast.getTextOfLatestToast());
        Intent hanzi = submit(search, "好");
        assertEquals(HanziSearchResultActivity.class.getName(), hanzi.getComponent().getClassName());
        // Components arrive joined by '#'.
        assertEquals("女#子", hanzi.getStringExtra("chaizibishun"));

        search.findViewById(R.id.button_clear_input).performClick();
        AppTestSupport.settle();
        assertEquals("", ((EditText) search.findViewById(R.id.edit_search_input)).getText().toString());
        // The submitted character is now the latest history record.
        assertEquals("好", rows((ListView) search.findViewById(R.id.list_history)).get(0).substring(0, 1));
        search.findViewById(R.id.button_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void tapsOpenDetailOrPinyinAndRecordHistoryOnlyWhenSettingIsOn() throws Exception {
        SearchActivity search = openSearch();
        ListView results = search.findViewById(R.id.list_result);
        type(search, "好");
        // Tapping a result with saving on opens the detail screen and adds one record to each
        // history.
        Intent detail = tap(search, results, 0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(22909, detail.getIntExtra("id", 0));
        assertEquals("好", SearchHistoryProvider.loadRecords(app).get(0).text);
        assertEquals(1, HistoryContract.getCount(app));

        // With saving off, taps still open screens but neither history count grows.
        SettingsProvider.setSaveHistory(app, false);
        assertEquals("女", tap(search, results, 1).getStringExtra("zi"));
        type(search, "hao");
        assertEquals("hao", tap(search, results, 0).getStringExtra("search"));
        assertEquals(1, SearchHistoryProvider.loadRecords(app).size());
        assertEquals(1, HistoryContract.getCount(app));
    }

    @Test
    public void hanziResultGroupsComponentsByStrokes() throws Exception {
        Intent intent = submit(openSearch(), "照");
        HanziSearchResultActivity result = Robolectric.buildActivity(HanziSearchResultActivity.class, intent).setup().get();
        AppTestSupport.settle();
        assertEquals("照", ((TextView) result.findViewById(R.id.search_hanzi_header_id)).getText().toString());
        // Two characters are found, split into stroke-range tabs; rows 0 and 2 are group headers.
        assertEquals("共2个汉字", ((TextView) result.findViewById(R.id.result_count_text_id)).getText().toString());
        assertEquals("1-4画 5-9画", texts(result.findViewById(R.id.linear_hanzi_types)));
        ListView list = result.findViewById(R.id.list_hanzi_words);
        assertEquals("4画", rows(list).get(0));
        assertEquals("9画", rows(list).get(2));

        // The jump button opens a popup headed by the stroke-count title.
        result.findViewById(R.id.button_hanzi_jump).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("总笔画数", ((TextView) popup.findViewById(R.id.text_hanzi_popup_header)).getText().toString());

        // The first slot of row 3 opens that character.
        list.getAdapter().getView(3, null, list).findViewById(R.id.linear_text_0).performClick();
        assertEquals("昭", shadowOf(result).getNextStartedActivity().getStringExtra("zi"));
        result.findViewById(R.id.button_title).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void pinyinSearchPrefixShowsSyllablesThenToneGroups() throws Exception {
        PinyinSearchResultActivity result = openPinyinSearch("zh");
        ViewFlipper flipper = result.findViewById(R.id.flipper_container);
        View zhao = result.findViewById(R.id.search_buttons).findViewWithTag("zhao");
        // Tapping the syllable button flips to the characters page; onAnimationEnd is called
        // directly so the page is filled without waiting on the animation.
        zhao.performClick();
        AppTestSupport.settle();
        result.onAnimationEnd(flipper.getInAnimation());
        ViewGroup list = (ViewGroup) flipper.getChildAt(1);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("zhāo zhǎo zhào", texts(list.findViewById(R.id.linear_pinyin_groups)));
        List<String> rows = rows((ListView) list.findViewById(R.id.list_pinyin_words));
        // A row can list a multi-reading entry before single ones; row 6 offers a similar
        // syllable.
        assertEquals("zhào,shào 召 zhào 照", rows.get(5));
        assertEquals("相似拼音： zao", rows.get(6));
        // Tapping the similar syllable reloads the characters page for it.
        findText(list, "zao").performClick();
        AppTestSupport.settle();
        result.onAnimationEnd(flipper.getInAnimation());
        assertEquals("zǎo 早", rows((ListView) flipper.getChildAt(1).findViewById(R.id.list_pinyin_words)).get(1));

        // On the characters page the title button does not finish the screen, but back press then
        // does.
        result.findViewById(R.id.button_title).performClick();
        assertFalse(result.isFinishing());
        result.onBackPressed();
        assertTrue(result.isFinishing());
    }

    @Test
    public void pinyinSearchWholeSyllableGoesStraightToCharactersAndShowsAll() throws Exception {
        PinyinSearchResultActivity result = openPinyinSearch("ma");
        ViewFlipper flipper = result.findViewById(R.id.flipper_container);
        // A whole syllable opens on the characters page directly.
        assertEquals(1, flipper.getDisplayedChild());
        ListView list = flipper.getChildAt(1).findViewById(R.id.list_pinyin_words);
        // Thirteen words show until the footer's show-all is pressed, which raises the count to
        // 25.
        assertEquals(13, countWords(list));
        lastRow(list).findViewById(R.id.button_pinyin_show_all).performClick();
        AppTestSupport.settle();
        assertEquals(25, countWords(list));

        // With show mode 2, the syllable lists 2 words and its footer shows a similar syllable.
        SettingsProvider.setShowMode(app, 2);
        result = openPinyinSearch("shou");
        list = ((ViewFlipper) result.findViewById(R.id.flipper_container)).getChildAt(1).findViewById(R.id.list_pinyin_words);
        assertEquals(2, countWords(list));
        assertTrue(findText(lastRow(list), "sou").isShown());
    }

    @Test
    public void pinyinResultGroupsBySyllableToneWithShowAllAndSimilar() throws Exception {
        AppTestSupport.start();
        // The "pinyin" extra selects its tone tab and scrolls the list to that group, whose first
        // visible position is 4.
        Intent fromDetail = new Intent(app, PinyinResultActivity.class).putExtra("py", "ma").putExtra("pinyin", "mǎ");
        PinyinResultActivity result = Robolectric.buildActivity(PinyinResultActivity.class, fromDetail).setup().get();
        AppTestSupport.settle();
        assertEquals("mā má mǎ mà ma", texts(result.findViewById(R.id.linear_pinyin_groups)));
        assertTrue(findText(result.findViewById(R.id.linear_pinyin_groups), "mǎ").isSelected());
        ListView list = result.findViewById(R.id.list_pinyin_words);
        assertEquals(4, list.getFirstVisiblePosition());
        assertEquals(13, countWords(list));
        lastRow(list).findViewById(R.id.button_pinyin_show_all).performClick();
        AppTestSupport.settle();
        assertEquals(25, countWords(list));

        result = Robolectric.buildActivity(PinyinResultActivity.class, new Intent(app, PinyinResultActivity.class).putExtra("py", "nv")).setup().get();
        AppTestSupport.settle();
        list = result.findViewById(R.id.list_pinyin_words);
        assertEquals("nǚ 女", rows(list).get(1));
        // Tapping a similar syllable opens a new result screen for it and finishes this one.
        findText(lastRow(list), "lv").performClick();
        assertEquals("lv", shadowOf(result).getNextStartedActivity().getStringExtra("py"));
        assertTrue(result.isFinishing());

        // Without extras the screen finishes at once and never sets its layout, so no title button
        // exists.
        result = Robolectric.buildActivity(PinyinResultActivity.class, new Intent(app, PinyinResultActivity.class)).setup().get();
        assertTrue(result.isFinishing());
        assertNull(result.findViewById(R.id.button_title));
    }

    // ---- helpers ----

    /** Launcher (database copied), then the main screen's search button. */
    private SearchActivity openSearch() throws Exception {
        // The intent from AppTestSupport.start() launches the main screen, as the launcher would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.start()).setup().get();
        main.findViewById(R.id.main_search_btn_id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppTestSupport.settle();
        return search;
    }

    private PinyinSearchResultActivity openPinyinSearch(String text) throws Exception {
        Intent intent = submit(openSearch(), text);
        PinyinSearchResultActivity result = Robolectric.buildActivity(PinyinSearchResultActivity.class, intent).setup().get();
        AppTestSupport.settle();
        return result;
    }

    /**
     * Settles after setting the text so the suggestions the change triggers have run.
     */
    private static void type(SearchActivity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.edit_search_input)).setText(text);
        AppTestSupport.settle();
    }

    /** Types and presses the search button; the screen it opens, or null. */
    private static Intent submit(SearchActivity search, String text) throws Exception {
        type(search, text);
        search.findViewById(R.id.button_do_search).performClick();
        AppTestSupport.settle();
        // Returns null when the button started nothing.
        return shadowOf(search).getNextStartedActivity();
    }

    private static Intent tap(SearchActivity search, ListView list, int position) throws Exception {
        // Calls the listener directly with no row view, passing the position as the id too.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AppTestSupport.settle();
        return shadowOf(search).getNextStartedActivity();
    }

    private static void confirm(boolean yes) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answers the latest dialog; callers show it first.
        dialog.findViewById(yes ? R.id.button_confirm_positive : R.id.button_confirm_negative).performClick();
        AppTestSupport.settle();
    }

    private static boolean shows(Activity activity, int text) {
        // Searches the whole window, not one list.
        return AppTestSupport.showsText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** Each row of the list as its visible texts joined by spaces (footers included). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yields no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static View lastRow(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // In these lists the last position is the footer.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static int countWords(ListView list) {
        int count = 0;
        ListAdapter adapter = list.getAdapter();
        // Stops before the last row, which is the footer, and counts visible slots among each
        // row's four.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            for (int id : new int[] { R.id.linear_text_0, R.id.linear_text_1, R.id.linear_text_2, R.id.linear_text_3 }) {
                View slot = row.findViewById(id);
                count += slot != null && slot.getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return count;
    }

    private static View findText(View view, String text) {
        // Depth-first, in child order: returns the first TextView whose text equals the given
        // text, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Hidden subtrees contribute nothing, and empty children add no extra spaces, so a row
        // with an invisible middle view still joins as "a b".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            if (child.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(child);
            }
        }
        return text.toString();
    }
}
