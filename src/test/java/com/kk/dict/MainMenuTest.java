/*
 * Robolectric tests for MainActivity and VocabularyActivity that click entries and check which
 * screen starts, which toast shows and whether the screen finishes. setUp only resets the
 * simulated process: screens are built directly, and only the menu test runs the launcher first.
 * tap performs a click and answers the class of the activity it started. hub builds the vocabulary
 * screen either from the intent the main menu sends or from a bare intent, and that choice decides
 * how back and the title behave.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.MyNewWordActivity;
import com.kk.dict.activity.NewWordActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.activity.VocabularyActivity;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.HistoryContract;
import com.kk.dict.dictsw.provider.MyNewWordProvider;
import com.kk.dict.dictsw.provider.WordProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main menu and the vocabulary hub. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        // The launcher is not run here; screens are built straight away, and the test that needs
        // the launch intent calls start itself.
        AppTestSupport.newProcess();
    }

    private static MainActivity main() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * With fromMain, the hub gets the intent the menu's fav entry sends, which carries
     * EXTRA_SHOW_SLIDINGVIEW; otherwise it gets a bare intent with no extras.
     */
    private static VocabularyActivity hub(boolean fromMain) {
        Intent intent;
        if (fromMain) {
            MainActivity main = main();
            main.findViewById(R.id.fav_layout).performClick();
            intent = shadowOf(main).getNextStartedActivity();
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), VocabularyActivity.class);
        }
        return Robolectric.buildActivity(VocabularyActivity.class, intent).setup().get();
    }

    /** Taps the view and answers the class of the screen it opened, or null. */
    private static String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started; null means the click started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachEntryOfTheMenuOpensItsScreen() throws Exception {
        Intent intent = AppTestSupport.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView title = main.findViewById(R.id.main_title_btn_id);
        // The title animation is running once setup has finished.
        assertTrue(((AnimationDrawable) title.getDrawable()).isRunning());

        assertEquals(TradeActivity.class.getName(), tap(main, R.id.main_title_btn_id));
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.main_setting_btn_id));
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.setting_layout));
        assertEquals(SearchActivity.class.getName(), tap(main, R.id.main_search_btn_id));
        // Both fav entries open the hub with the sliding view flag set to true.
        for (int id : new int[] { R.id.main_fav_btn_id, R.id.fav_layout }) {
            main.findViewById(id).performClick();
            Intent fav = shadowOf(main).getNextStartedActivity();
            assertEquals(VocabularyActivity.class.getName(), fav.getComponent().getClassName());
            assertTrue(fav.getBooleanExtra(VocabularyActivity.EXTRA_SHOW_SLIDINGVIEW, false));
        }
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity main = main();
        String hint = main.getString(R.string.main_back_key_up_hint_text);
        // A first press only shows the hint.
        main.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 代码用 System.currentTimeMillis 计时（Robolectric 不接管应用类的这个时钟）：把上次按键往前推 2001 毫秒
        ShadowToast.reset();
        long last = ReflectionHelpers.getField(main, "lastBackPressTime");
        ReflectionHelpers.setField(main, "lastBackPressTime", last - 2001);
        // With the last press moved 2001 ms back, more than two seconds have passed, so this press
        // counts as a first press again and shows the hint.
        main.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The toast is reset so a stale one cannot pass the null check below; the press that
        // follows at once finishes the screen and shows no toast.
        ShadowToast.reset();
        main.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void myWordsOpenTheListOrToastThatItIsEmpty() {
        VocabularyActivity hub = hub(true);
        // An empty word book starts nothing and shows a toast.
        assertNull(tap(hub, R.id.my_new_word_view_id));
        assertEquals(hub.getString(R.string.into_my_new_word_null_toast_text), ShadowToast.getTextOfLatestToast());

        // One saved word is enough for the list to open.
        MyNewWordProvider.add(hub, new WordProvider.WordInfo("好", "hǎo", 3, 4));
        assertEquals(MyNewWordActivity.class.getName(), tap(hub, R.id.my_new_word_view_id));
    }

    @Test
    public void historyOpensTheListOrToastsWhyItIsEmpty() throws Exception {
        VocabularyActivity hub = hub(true);
        // With no history, the toast says the history is empty; once recording is switched off, it
        // says recording is off instead.
        assertNull(tap(hub, R.id.recommend_view_id));
        assertEquals(hub.getString(R.string.into_new_word_null_toast_text), ShadowToast.getTextOfLatestToast());

        // 在设置里关掉记录查询历史
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_record_history_togglebutton_id).performClick();
        assertNull(tap(hub, R.id.recommend_view_id));
        assertEquals(hub.getString(R.string.into_new_word_record_history), ShadowToast.getTextOfLatestToast());

        // settle drains DataManager's executor and the main looper, so the added record is stored
        // before the tap; the list then opens even with recording still off.
        DataManager.getInstance(hub).addHistory(hub, new HistoryContract.HistoryRecord("好", "hǎo", 3, 4));
        AppTestSupport.settle();
        assertEquals(NewWordActivity.class.getName(), tap(hub, R.id.recommend_view_id));
    }

    @Test
    public void titleAndBackReturnToTheMainMenuOnlyWhenOpenedFromIt() {
        VocabularyActivity hub = hub(true);
        // Opened from the menu, back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and the
        // title starts MainActivity too.
        hub.onBackPressed();
        Intent back = shadowOf(hub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(MainActivity.class.getName(), tap(hub, R.id.button_title));

        // Opened without the extra, back finishes the hub, and the title starts nothing but also
        // finishes it.
        hub = hub(false);
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
        hub = hub(false);
        assertNull(tap(hub, R.id.button_title));
        assertTrue(hub.isFinishing());
    }
}
