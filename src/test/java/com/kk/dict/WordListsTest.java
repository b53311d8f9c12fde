/*
 * Robolectric tests of the lookup history and my-words lists, reached through the vocabulary hub
 * after characters are looked up the way a user does. Each test resets the process and starts one
 * MainActivity, kept in main, from which the screen helpers open their screens by clicking and
 * building the started intent. Lookups go through the search screen, either the first suggestion
 * or a tapped result-grid character. Words are added with the detail header's button, so records
 * arrive by the app's own paths. Both list screens are checked by the same helpers, chosen by a
 * kind index into the parallel arrays.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HanziSearchResultActivity;
import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.MyNewWordActivity;
import com.kk.dict.activity.NewWordActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.VocabularyActivity;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.HistoryContract.HistoryRecord;
import com.kk.dict.dictsw.provider.MyNewWordProvider;
import com.kk.dict.dictsw.provider.WordProvider.WordInfo;
import com.kk.dict.util.DictUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lookup history and my words, reached from the vocabulary hub after looking characters up. */
@RunWith(RobolectricTestRunner.class)
public class WordListsTest {
    /**
     * HISTORY and MY_WORDS index the parallel arrays below; for example, LIST[MY_WORDS] is
     * my_new_word_listview_id and DELETE_ALL[HISTORY] is vocabulary_delete_all_btn_id.
     */
    private static final int HISTORY = 0;
    private static final int MY_WORDS = 1;
    private static final int[] HUB_ROW = { R.id.recommend_view_id, R.id.my_new_word_view_id };
    private static final Class<?>[] SCREEN = { NewWordActivity.class, MyNewWordActivity.class };
    private static final int[] LIST = { R.id.vocabulary_history_listview_id, R.id.my_new_word_listview_id };
    private static final int[] DELETE_ALL = { R.id.vocabulary_delete_all_btn_id, R.id.my_new_word_delete_all_btn_id };
    private static final int[] COUNT = { R.string.new_word_count_text, R.string.my_new_word_count_text };
    private static final int[] EMPTIED = { R.string.new_word_deleteall_toast_text, R.string.my_new_word_deleteall_toast_text };

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.start()).setup().get();
    }

    @Test
    public void historyListsLookupsNewestFirstOpensAndDeletes() throws Exception {
        // Looks up 一, then 口 through 中's result grid, then 中, so the history lists them newest
        // first as 中, 口, 一, the order checkJob expects.
        search("一");
        resultTap("中", "口");
        search("中");
        checkJob(HISTORY);
    }

    @Test
    public void myWordsListsWordsAddedFromTheDetailHeaderOpensAndDeletes() throws Exception {
        // Each lookup's detail screen is opened, and its header button adds the character to my
        // words in the same 中, 口, 一 order.
        addFromHeader(search("一"));
        addFromHeader(resultTap("中", "口"));
        addFromHeader(search("中"));
        checkJob(MY_WORDS);
    }

    @Test
    public void deletingTheLastRecordToastsAndFinishes() throws Exception {
        addFromHeader(search("中"));
        Activity history = open(HISTORY);
        // Delete mode shows each row's delete button; idling lets the list rebind before the row
        // is looked up.
        history.findViewById(R.id.checkbox_show_delete).performClick();
        idle();
        row(history, HISTORY, "中").findViewById(R.id.vocabulary_item_detele_btn_id).performClick();
        assertEmptiedAndFinished(history, HISTORY);
        Activity myWords = open(MY_WORDS);
        // The my-words record is removed the other way, by a long-press and the 是 button in the
        // confirm dialog.
        row(myWords, MY_WORDS, "中").performLongClick();
        press("是");
        assertEmptiedAndFinished(myWords, MY_WORDS);
    }

    @Test
    public void deleteAllClearsOnlyOnYesThenToastsAndFinishes() throws Exception {
        addFromHeader(search("一"));
        addFromHeader(search("中"));
        for (int kind : new int[] { HISTORY, MY_WORDS }) {
            Activity screen = open(kind);
            screen.findViewById(R.id.checkbox_show_delete).performClick();
            idle();
            // 否 must leave both records and the screen open. Only 是 empties the list, and after
            // that the hub row toasts instead of opening the empty screen.
            screen.findViewById(DELETE_ALL[kind]).performClick();
            press("否");
            AppTestSupport.settle();
            assertFalse(screen.isFinishing());
            assertEquals(Arrays.asList("中", "一"), words(screen, kind));
            screen.findViewById(DELETE_ALL[kind]).performClick();
            press("是");
            assertEmptiedAndFinished(screen, kind);
            hub().findViewById(HUB_ROW[kind]).performClick();
            assertEquals(main.getString(kind == HISTORY ? R.string.into_new_word_null_toast_text
                    : R.string.into_my_new_word_null_toast_text), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRecordOfAnotherTypeShowsNoPinyinAndDoesNotOpen() throws Exception {
        addFromHeader(search("中"));
        // Records for the two-character 中国 are written directly, beside the 中 that was added
        // through the app's own paths.
        DataManager.getInstance(main).addHistory(main, new HistoryRecord("中国", "zhōng#guó", 0, 3));
        MyNewWordProvider.add(main, new WordInfo("中国", "zhōng#guó", 0, 3));
        // Settles so that the added records are listed when the screens open.
        AppTestSupport.settle();
        for (int kind : new int[] { HISTORY, MY_WORDS }) {
            Activity screen = open(kind);
            // The 中国 row hides its pinyin line, and tapping it starts no activity.
            View other = row(screen, kind, "中国");
            assertEquals(View.GONE, other.findViewById(R.id.vocabulary_item_pinyin_text_id).getVisibility());
            other.performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            // Deleting it rebinds its row view to the single character, which shows its pinyin again.
            screen.findViewById(R.id.checkbox_show_delete).performClick();
            idle();
            row(screen, kind, "中国").findViewById(R.id.vocabulary_item_detele_btn_id).performClick();
            AppTestSupport.settle();
            assertEquals(Arrays.asList("中"), words(screen, kind));
            // The screen's class name is the failure message, telling which of the two lists
            // failed.
            assertTrue(SCREEN[kind].getSimpleName(), AppTestSupport.showsText(row(screen, kind, "中"), "拼音：zhōng,zhòng"));
        }
    }

    @Test
    public void lookupsAreNotRecordedWhenRecordingIsOff() throws Exception {
        main.findViewById(R.id.main_setting_btn_id).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Turns recording off before any lookup. Both search paths still produce detail intents,
        // but the hub then toasts into_new_word_record_history instead of opening the history.
        settings.findViewById(R.id.setting_record_history_togglebutton_id).performClick();
        assertEquals(20013, search("中").getIntExtra("id", 0));
        assertEquals("口", resultTap("中", "口").getStringExtra("zi"));
        VocabularyActivity hub = hub();
        hub.findViewById(HUB_ROW[HISTORY]).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(main.getString(R.string.into_new_word_record_history), ShadowToast.getTextOfLatestToast());
    }

    /** The list, a row tap, delete mode, a row's delete button and a long-press, over 中 (newest), 口 and 一. */
    private void checkJob(int kind) throws Exception {
        Activity screen = open(kind);
        assertEquals(Arrays.asList("中", "口", "一"), words(screen, kind));
        assertCount(screen, kind, 3);
        View top = row(screen, kind, "中");
        assertTrue(AppTestSupport.showsText(top, "拼音：zhōng,zhòng"));
        // Compares against DictUtil.formatDate of the current time, for records made moments
        // earlier in this test.
        assertTrue(AppTestSupport.showsText(top, DictUtil.formatDate(System.currentTimeMillis(), screen)));
        top.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // These are the extras passed to the detail screen for 中: the id, the character, its
        // '#'-joined readings and the zipin value.
        assertEquals(20013, detail.getIntExtra("id", 0));
        assertEquals("中", detail.getStringExtra("zi"));
        assertEquals("zhōng#zhòng", detail.getStringExtra("pinyin"));
        assertEquals(3, detail.getIntExtra("zipin", 0));

        View deleteAll = screen.findViewById(DELETE_ALL[kind]);
        // Delete-all stays hidden until the delete-mode checkbox is ticked.
        assertEquals(View.GONE, deleteAll.getVisibility());
        screen.findViewById(R.id.checkbox_show_delete).performClick();
        idle();
        // The row is looked up again after idling, since the list may have rebound its views.
        top = row(screen, kind, "中");
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.vocabulary_item_detele_btn_id).getVisibility());
        // In delete mode, the row's go-next button gives way to its delete button.
        assertEquals(View.GONE, top.findViewById(R.id.vocabulary_item_gonext_btn_id).getVisibility());
        top.findViewById(R.id.vocabulary_item_detele_btn_id).performClick();
        AppTestSupport.settle();
        assertEquals(Arrays.asList("口", "一"), words(screen, kind));
        assertCount(screen, kind, 2);

        // Leaving delete mode hides delete-all again, and the long-press route works outside
        // delete mode.
        screen.findViewById(R.id.checkbox_show_delete).performClick();
        idle();
        assertEquals(View.GONE, deleteAll.getVisibility());
        row(screen, kind, "口").performLongClick();
        press("是");
        AppTestSupport.settle();
        assertEquals(Arrays.asList("一"), words(screen, kind));
        assertCount(screen, kind, 1);
        // One record remains, so the screen stays open, unlike in
        // deletingTheLastRecordToastsAndFinishes.
        assertFalse(screen.isFinishing());
    }

    /** Types zi into search and taps the first suggestion, as the user looks a character up; the detail intent. */
    private Intent search(String zi) throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.edit_search_input)).setText(zi);
        // Settles so that the suggestion list is filled before its first item is clicked.
        AppTestSupport.settle();
        ((ListView) search.findViewById(R.id.list_result)).performItemClick(null, 0, 0);
        return shadowOf(search).getNextStartedActivity();
    }

    /** Submits zi in search and taps the character shown in its result grid; the detail intent. */
    private Intent resultTap(String zi, String shown) throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.edit_search_input)).setText(zi);
        // Submitting opens the result screen, and AppTestSupport.waitForStartedActivity waits for
        // its intent.
        search.findViewById(R.id.button_do_search).performClick();
        HanziSearchResultActivity result = Robolectric.buildActivity(HanziSearchResultActivity.class,
                AppTestSupport.waitForStartedActivity(search)).setup().get();
        AppTestSupport.settle();
        ((View) find(result.getWindow().getDecorView(), shown).getParent()).performClick();
        // The click goes to the parent of the text view showing the character, and the detail
        // intent that click starts is returned.
        return shadowOf(result).getNextStartedActivity();
    }

    private SearchActivity openSearch() {
        main.findViewById(R.id.main_search_btn_id).performClick();
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the detail screen from the intent and adds its character with the header's button. */
    private void addFromHeader(Intent detailIntent) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        AppTestSupport.settle();
        detail.findViewById(R.id.header_add_word_button).performClick();
        // The done toast confirms the add before the caller goes on.
        assertEquals(detail.getString(R.string.header_add_word_done), ShadowToast.getTextOfLatestToast());
    }

    private VocabularyActivity hub() {
        main.findViewById(R.id.main_fav_btn_id).performClick();
        return Robolectric.buildActivity(VocabularyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private Activity open(int kind) throws Exception {
        VocabularyActivity hub = hub();
        hub.findViewById(HUB_ROW[kind]).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        // Checks that the hub row leads to the expected screen before building it; asSubclass
        // gives buildActivity an Activity class type.
        assertEquals(SCREEN[kind].getName(), next.getComponent().getClassName());
        Activity screen = (Activity) Robolectric.buildActivity(SCREEN[kind].asSubclass(Activity.class), next).setup().get();
        // Settles so that the list has loaded before callers read it.
        AppTestSupport.settle();
        return screen;
    }

    /** The characters of the rows shown, top to bottom. */
    private static List<String> words(Activity screen, int kind) {
        ListView list = screen.findViewById(LIST[kind]);
        List<String> words = new ArrayList<String>();
        // Reads only the ListView's attached children, in display order, and skips children that
        // have no word text view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView word = list.getChildAt(i).findViewById(R.id.vocabulary_item_word_text_id);
            if (word != null) {
                words.add(word.getText().toString());
            }
        }
        return words;
    }

    private static View row(Activity screen, int kind, String word) {
        // The row is taken to be the direct parent of the text view showing the word.
        return (View) find(screen.findViewById(LIST[kind]), word).getParent();
    }

    private static void assertCount(Activity screen, int kind, int count) {
        // The count string is the format resource filled with count, for example
        // new_word_count_text with 3, and it must appear inside the list.
        String text = String.format(screen.getString(COUNT[kind]), count);
        assertTrue(text, AppTestSupport.showsText(screen.findViewById(LIST[kind]), text));
    }

    private static void assertEmptiedAndFinished(Activity screen, int kind) throws Exception {
        // Settles first, so that the toast and the finish caused by the deletion have happened.
        AppTestSupport.settle();
        assertEquals(screen.getString(EMPTIED[kind]), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Presses the button showing this text in the confirm dialog. */
    private static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be open before the press and closed by it.
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), text).performClick();
        assertFalse(dialog.isShowing());
    }

    private static View find(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches by substring and ignores case, so 中 would also find 中国;
        // contentEquals then keeps only an exact match, and the first one wins.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        // With no exact match, the test fails here and reports the text it looked for.
        throw new AssertionError("no view shows " + text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
