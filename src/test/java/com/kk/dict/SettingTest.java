/*
 * Robolectric tests that drive the settings screen the way a user reaches it: setting() builds a
 * fresh MainActivity, clicks its settings button and builds SettingActivity from the intent that
 * click started. Each test first resets the process through AppTestSupport.newProcess, because the
 * defaults asserted below would not hold if an earlier test's stored choices remained. Rows are
 * checked by the activity or toast each click produces. Stored choices are checked twice: through
 * the SettingsProvider getters that other screens read, and by calling setting() again, which
 * rebuilds the screen from stored state as a restart would.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.kk.dict.activity.AboutActivity;
import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.MainActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.SettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings and the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Expected from the feedback row, and also from the rating row when no market app can handle
     * its intent.
     */
    private static final String FEEDBACK_TOAST = "意见反馈暂不可用";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    /** Opens the settings from the main menu's settings icon. */
    private static SettingActivity setting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.main_setting_btn_id).performClick();
        // getNextStartedActivity hands over the intent queued by the click, so building from it
        // launches the screen with whatever MainActivity put in that intent.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static boolean checked(SettingActivity setting, int id) {
        // The cast fails for an id that is not a ToggleButton, so only the three toggle ids are
        // passed here.
        return ((ToggleButton) setting.findViewById(id)).isChecked();
    }

    @Test
    public void rowsOpenTheirScreensAndCloseAndBackFinish() {
        SettingActivity setting = setting();
        setting.findViewById(R.id.setting_functionpackagedownload_button_id).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.setting_feedback_button_id).performClick();
        assertEquals(FEEDBACK_TOAST, ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.setting_about_button_id).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(AppTestSupport.showsText(page.getWindow().getDecorView(), "版本 1.0"));

        // Close and Back are each checked on their own screen, since after the close click the
        // first screen is already finishing.
        setting.findViewById(R.id.setting_close_button_id).performClick();
        assertTrue(setting.isFinishing());
        setting = setting();
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void guliOpensTheMarketWhenSomethingHandlesItElseFeedback() {
        SettingActivity setting = setting();
        setting.findViewById(R.id.setting_guli_button_id).performClick();
        // With nothing registered for the market intent, the click starts no activity and falls
        // back to the feedback toast.
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals(FEEDBACK_TOAST, ShadowToast.getTextOfLatestToast());

        // Clearing the toast record makes the final assertNull prove that the second click showed
        // no toast at all.
        ShadowToast.reset();
        Context app = RuntimeEnvironment.getApplication();
        // This intent must match the one the screen builds, because the fake store below is
        // registered against exactly this intent and is what makes it resolvable.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "market.example";
        store.activityInfo.name = "market.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        setting.findViewById(R.id.setting_guli_button_id).performClick();
        assertEquals(market.getData(), shadowOf(setting).getNextStartedActivity().getData());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontSizeIsStoredForTheDetailPageAndShownAfterARestart() {
        SettingActivity setting = setting();
        assertTrue(((RadioButton) setting.findViewById(R.id.fontsize_radiobutton_medium_id)).isChecked());
        // Each row holds a radio id, the stored size and the toast string. The order small, big,
        // medium moves away from the default medium first, so every click is a change; for
        // example, clicking small must store 1 and toast fontsize_change_small.
        int[][] cases = {
            { R.id.fontsize_radiobutton_small_id, 1, R.string.fontsize_change_small },
            { R.id.fontsize_radiobutton_big_id, 3, R.string.fontsize_change_big },
            { R.id.fontsize_radiobutton_medium_id, 2, R.string.fontsize_change_medium },
        };
        for (int[] c : cases) {
            setting.findViewById(c[0]).performClick();
            assertEquals(c[1], SettingsProvider.getFontSize(setting));
            assertEquals(setting.getString(c[2]), ShadowToast.getTextOfLatestToast());
            // The rebuilt screen must show the stored choice checked, not the default.
            setting = setting();
            assertTrue(((RadioButton) setting.findViewById(c[0])).isChecked());
        }
    }

    @Test
    public void togglesAreStoredForTheirReadersAndShownAfterARestart() {
        SettingActivity setting = setting();
        assertFalse(checked(setting, R.id.setting_commonlyallword_togglebutton_id));
        assertTrue(checked(setting, R.id.setting_record_history_togglebutton_id));
        assertTrue(checked(setting, R.id.setting_notification_togglebutton_id));
        // The first pass flips each toggle away from its default, turning all-words on and history
        // and notification off. The second pass flips them back, so both stored states are read
        // and restored.
        for (boolean pass : new boolean[] { true, false }) {
            setting.findViewById(R.id.setting_commonlyallword_togglebutton_id).performClick();
            setting.findViewById(R.id.setting_record_history_togglebutton_id).performClick();
            setting.findViewById(R.id.setting_notification_togglebutton_id).performClick();
            // 拼音结果页读 getShowMode，查字与生词列表读 isHistoryEnabled
            assertEquals(pass ? 2 : 1, SettingsProvider.getShowMode(setting));
            assertEquals(!pass, SettingsProvider.isHistoryEnabled(setting));
            assertEquals(!pass, SettingsProvider.isShowNotification(setting));

            setting = setting();
            assertEquals(pass, checked(setting, R.id.setting_commonlyallword_togglebutton_id));
            assertEquals(!pass, checked(setting, R.id.setting_record_history_togglebutton_id));
            assertEquals(!pass, checked(setting, R.id.setting_notification_togglebutton_id));
        }
    }
}
