/*
 * Robolectric tests that open DetailActivity the way search and the word lists do, and follow it
 * into the stroke animation screen. Each test first resets the simulated process and runs the
 * launcher, then builds an intent from the Shuowen record of a character. It opens the screen and
 * waits for background queries with settle before reading views. Helpers write small package
 * databases into the folder the app reads, switch the active network, send real touches and read
 * the showing confirm dialog. Assertions then check views, toasts, dialogs and the intents the
 * screens start.
 */
package com.kk.dict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.activity.BiShunActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.MyNewWordActivity;
import com.kk.dict.activity.PinyinResultActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.common.AppPaths;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.R;
import com.kk.dict.download.DeleteThread;
import com.kk.dict.util.VoicePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The detail screen and the stroke animation, opened as search and the word lists open them. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    /**
     * Arbitrary payload for the voice package row; the reading test expects the temporary file
     * given to the player to hold exactly these bytes.
     */
    private static final byte[] SOUND = { 1, 2, 3 };

    /**
     * The six-byte GIF89a signature, enough to stand as a movie row; the stroke screen must embed
     * its Base64 form in the page it loads.
     */
    private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a' };

    /**
     * Order matters: newProcess clears the singletons and the splash flag that start relies on.
     * start returns only once the launcher has opened the main screen, so the character database
     * is in place before any test queries it; the intent it returns is not needed here.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppTestSupport.start();
    }

    /** The intent SearchActivity sends for a tapped suggestion. */
    static Intent searchIntent(String zi) {
        // The record is looked up by the code point of the first character only; for example 中 is
        // U+4E2D, so id 20013, the same id the movie package rows use. Any further characters of
        // zi are ignored.
        CharQuery.CharRecord detail = ShuowenDatabase.getInstance().getWordById(zi.codePointAt(0), 51L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // These four extras copy the record as the search screen sends them; without id, or with a
        // zi longer than one character, the detail screen finishes at once, as
        // noIdOrMoreThanOneCharacterFinishes shows.
        intent.putExtra("id", detail.id);
        intent.putExtra("zi", detail.zi);
        intent.putExtra("pinyin", detail.pinyin);
        intent.putExtra("zipin", detail.zipin);
        return intent;
    }

    private static ActivityController<DetailActivity> open(Intent intent) throws InterruptedException {
        // setup runs create, start, resume and the first layout. settle then waits for the
        // dictionary and user-data workers and idles the main looper, so fields filled by
        // background queries are shown when the test reads them.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        AppTestSupport.settle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        // Assumes the id names a TextView (a Button counts) in the current layout; any other view
        // type fails with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A package database in the folder the app reads, with its schema, rows and user_version. */
    private static void packageDb(String name, int version, String schema, String row, Object... args) {
        // Creates the file if it is missing. The schema runs unguarded, so each name may be
        // written only once per test: a second CREATE TABLE on the same file would fail.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppPaths.dictswDir + "dict/" + name, null);
        db.execSQL(schema);
        // A null row leaves the table empty, and args are then ignored.
        if (row != null) {
            db.execSQL(row, args);
        }
        // user_version marks how current the package is: the tests treat 2 as current, while a
        // voice package at 1 makes the reading ask for an upgrade.
        db.setVersion(version);
        db.close();
    }

    private static void moviePackage(int... ids) {
        // Only the first id is stored, with GIF as its data. With no ids the movie table stays
        // empty; the null id and GIF are still passed but ignored, because the row is null.
        packageDb("movie.db", 2, "CREATE TABLE movie(_id INTEGER PRIMARY KEY, data BLOB)",
                ids.length > 0 ? "INSERT INTO movie VALUES(?, ?)" : null, ids.length > 0 ? ids[0] : null, GIF);
    }

    private static void network(int type) {
        // A negative type leaves no active network; any other type installs a connected, available
        // network of that type. Before any call the tests see the mobile-data prompts, so the
        // default network counts as mobile data.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place reach the view's touch handling, which
        // performClick would bypass; idling the main looper afterwards runs whatever the handlers
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the confirm dialog shown last, or null when none is showing. */
    private static String dialogMessage() {
        // The latest dialog stays recorded after it is dismissed, so isShowing tells a closed one
        // from a showing one. The dialog must use the confirm layout, or the text_confirm_message
        // lookup yields null and the next call throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.text_confirm_message)).getText().toString();
    }

    @Test
    public void searchResultOpensTheCharacter() throws Exception {
        DetailActivity detail = open(searchIntent("中")).get();
        assertEquals("汉字详情", text(detail, R.id.header_title_text));
        assertEquals("中", text(detail, R.id.text_big_word));
        // 中 has two readings, so the first two pinyin buttons show them and the third is gone.
        assertEquals("[zhōng]", text(detail, R.id.button_pinyin_0));
        assertEquals("[zhòng]", text(detail, R.id.button_pinyin_1));
        assertEquals(View.GONE, detail.findViewById(R.id.button_pinyin_2).getVisibility());
        assertEquals("丨", text(detail, R.id.text_bushou));
        assertEquals("独体结构", text(detail, R.id.text_jiegou));
        assertEquals("4画", text(detail, R.id.text_bihua));
        assertEquals("3画", text(detail, R.id.text_buwai));
        assertEquals("khk", text(detail, R.id.text_wubi));
        // INVISIBLE, not GONE: with no traditional form the row is hidden but keeps its space.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.linear_fanti).getVisibility());
        // the explanation is stored encoded and shows as no text: fold toggle and content hidden
        assertEquals(View.GONE, detail.findViewById(R.id.togglebutton_header_wys_id).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_wys_id).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.line_dot_wys_id).getVisibility());
        // content that the detail search answers later brings the toggle back, unfolded
        CharQuery.CharRecord later = new CharQuery.CharRecord();
        later.shuowen = "<p>1</p>";
        detail.onResult(9, later);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.togglebutton_header_wys_id).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_wys_id).getVisibility());
    }

    @Test
    public void myWordsRowOpensACharacterWithTraditionalForms() throws Exception {
        DetailActivity detail = open(searchIntent("学")).get();
        // Adding 学 to the word book gives the word list one character row, which the list shows at
        // position 1, after its header.
        detail.findViewById(R.id.header_add_word_button).performClick();
        MyNewWordActivity words = Robolectric.buildActivity(MyNewWordActivity.class).setup().get();
        AppTestSupport.settle();
        ListView list = words.findViewById(R.id.my_new_word_listview_id);
        // Building the row view by hand and clicking it starts the detail screen for 学, whose
        // intent is then opened like a search result.
        list.getAdapter().getView(1, null, list).performClick();
        detail = open(shadowOf(words).getNextStartedActivity()).get();
        assertEquals("[xué]", text(detail, R.id.button_pinyin_0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_fanti).getVisibility());
        assertEquals("學", text(detail, R.id.text_fanti));
        assertEquals("上下结构", text(detail, R.id.text_jiegou));
    }

    @Test
    public void noIdOrMoreThanOneCharacterFinishes() {
        // Without id, the screen finishes during create. The same intent is then given an id but a
        // two-character zi, and the screen still finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("zi", "中");
        assertTrue(Robolectric.buildActivity(DetailActivity.class, intent).create().get().isFinishing());
        intent.putExtra("id", 20013).putExtra("zi", "中国");
        assertTrue(Robolectric.buildActivity(DetailActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void headerBacksAddsTheWordAndChoosesTheFontSize() throws Exception {
        DetailActivity detail = open(searchIntent("中")).get();
        detail.findViewById(R.id.header_add_word_button).performClick();
        // The toast confirms the add; the word list then holds the header, 中 and a footer, so
        // three rows.
        assertEquals("已加入生词本", ShadowToast.getTextOfLatestToast());
        MyNewWordActivity words = Robolectric.buildActivity(MyNewWordActivity.class).setup().get();
        AppTestSupport.settle();
        ListView list = words.findViewById(R.id.my_new_word_listview_id);
        assertEquals(3, list.getAdapter().getCount()); // header, 中, footer
        assertTrue(AppTestSupport.showsText(list.getAdapter().getView(1, null, list), "中"));

        detail.findViewById(R.id.header_font_size_button).performClick();
        // Item index 2 of the font size dialog stores size 3 both in the settings and in the open
        // screen's fontSize field, so the change takes effect in the open screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, SettingsProvider.getFontSize(detail));
        assertEquals(3, (int) ReflectionHelpers.getField(detail, "fontSize"));

        // Back only finishes the screen.
        detail.findViewById(R.id.header_back_button).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fontSizeChangedInTheSettingsIsAppliedOnResume() throws Exception {
        ActivityController<DetailActivity> controller = open(searchIntent("中"));
        // The screen is paused and stopped while SettingActivity switches to the big font, then
        // restarted and resumed; onResume must pick up size 3 from the settings.
        controller.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.fontsize_radiobutton_big_id).performClick();
        controller.restart().resume();
        assertEquals(3, (int) ReflectionHelpers.getField(controller.get(), "fontSize"));
    }

    @Test
    public void readingPlaysFromTheVoicePackageThenOpensItsCharacters() throws Exception {
        // A current voice package at user_version 2, whose row zhong1 holds SOUND.
        packageDb("voice.db", 2, "CREATE TABLE voice(name TEXT PRIMARY KEY, data BLOB)",
                "INSERT INTO voice VALUES(?, ?)", "zhong1", SOUND);
        File played = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.tmp");
        // The player is given the cache file voice.tmp, written from the row. ShadowMediaPlayer
        // needs media info for each source it plays, here 500 ms long with no preparation delay,
        // so the state can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        DetailActivity detail = open(searchIntent("中")).get();
        touch(detail.findViewById(R.id.button_pinyin_0));
        // The bytes reach the file unchanged, and the static player is started.
        assertArrayEquals(SOUND, Files.readAllBytes(played.toPath()));
        MediaPlayer player = ReflectionHelpers.getStaticField(VoicePlayer.class, "sPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The same touch also opens the pinyin results: py carries the reading without its tone
        // mark, and pinyin carries it with the mark.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PinyinResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhong", next.getStringExtra("py"));
        assertEquals("zhōng", next.getStringExtra("pinyin"));
    }

    @Test
    public void readingWithoutACurrentVoicePackagePrompts() throws Exception {
        // With no voice.db, the touch prompts instead of playing; the steps walk through three
        // network states: default mobile data, Wi-Fi and none.
        DetailActivity detail = open(searchIntent("中")).get();
        Button reading = detail.findViewById(R.id.button_pinyin_0);
        touch(reading);
        assertEquals(detail.getString(R.string.mobiledata_download_voice_package), dialogMessage());
        // The negative button closes the dialog, so dialogMessage sees none showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm_negative).performClick();
        assertNull(dialogMessage());
        network(ConnectivityManager.TYPE_WIFI);
        touch(reading);
        assertEquals(detail.getString(R.string.wifi_download_voice), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        network(-1);
        touch(reading);
        // Without any network, only a toast appears and no dialog.
        assertEquals(detail.getString(R.string.without_network_to_download), ShadowToast.getTextOfLatestToast());
        assertNull(dialogMessage());

        // A voice package at user_version 1 with an empty table counts as outdated: on Wi-Fi the
        // prompt offers an upgrade. None of these touches starts a screen.
        packageDb("voice.db", 1, "CREATE TABLE voice(name TEXT PRIMARY KEY, data BLOB)", null);
        network(ConnectivityManager.TYPE_WIFI);
        touch(reading);
        assertEquals(detail.getString(R.string.wifi_upgrade_voice), dialogMessage());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void bigCharacterPlaysTheStrokeAnimationFromTheMoviePackage() throws Exception {
        // The row id 20013 is the code point of 中, so the big character finds its animation.
        moviePackage(20013);
        DetailActivity detail = open(searchIntent("中")).get();
        detail.findViewById(R.id.text_big_word).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The stroke screen is told the id and that its data comes from the database.
        assertEquals(20013, next.getIntExtra("id", 0));
        assertTrue(next.getBooleanExtra("from_db", false));

        // Building BiShunActivity from that intent and settling lets it read the row and load its
        // page.
        BiShunActivity bishun = Robolectric.buildActivity(BiShunActivity.class, next).setup().get();
        AppTestSupport.settle();
        assertEquals("中 笔顺动画", text(bishun, R.id.bishun_title_text));
        // The WebView gets an HTML page through loadDataWithBaseURL; the GIF bytes must appear in
        // it as inline base64 data, encoded without line breaks.
        String page = shadowOf((WebView) bishun.findViewById(R.id.bishun_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("base64," + android.util.Base64.encodeToString(GIF, android.util.Base64.NO_WRAP)));
        bishun.findViewById(R.id.bishun_back_button).performClick();
        assertTrue(bishun.isFinishing());
    }

    @Test
    public void bigCharacterWithoutAnAnimationTellsOrOffersTheMoviePackage() throws Exception {
        // Without movie.db, the big character offers the package the same way the reading offers
        // the voice package: a mobile-data prompt, then a Wi-Fi prompt, then a toast when there is
        // no network.
        DetailActivity detail = open(searchIntent("中")).get();
        View big = detail.findViewById(R.id.text_big_word);
        big.performClick();
        assertEquals(detail.getString(R.string.mobiledata_download_movie), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        network(ConnectivityManager.TYPE_WIFI);
        big.performClick();
        assertEquals(detail.getString(R.string.wifi_download_movie), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        network(-1);
        big.performClick();
        assertEquals(detail.getString(R.string.without_network_to_download), ShadowToast.getTextOfLatestToast());

        // A package that lacks the row for 20013 only toasts that there is no animation; a fresh
        // screen is opened after the package is written.
        moviePackage(20014);
        detail = open(searchIntent("中")).get();
        detail.findViewById(R.id.text_big_word).performClick();
        assertEquals(detail.getString(R.string.without_movie), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void bigCharacterDoesNothingWhileTheMoviePackageIsDeleted() throws Exception {
        moviePackage(20013);
        DetailActivity detail = open(searchIntent("中")).get();
        // DeleteThread keeps a static list of paths being deleted. newProcess does not reset it,
        // so the path is removed in finally to keep it from leaking into later tests.
        List<String> deleting = ReflectionHelpers.getStaticField(DeleteThread.class, "deletingPaths");
        String path = AppPaths.dictswDir + "dict/movie.db";
        deleting.add(path);
        try {
            detail.findViewById(R.id.text_big_word).performClick();
        } finally {
            deleting.remove(path);
        }
        // While the package is listed as being deleted, the click does nothing at all: no screen,
        // no toast and no dialog.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsMoveThePagerAndItsThumb() throws Exception {
        DetailActivity detail = open(searchIntent("中")).get();
        ViewPager pager = detail.findViewById(R.id.detail_viewpager_id);
        Button ciyu = detail.findViewById(R.id.button_ciyu);
        // The selected tab is marked with this red; the test compares resolved colors.
        int red = detail.getResources().getColor(R.color.text_red_ff3b30);
        // Each tab sets the pager page (shiyi 0, ciyu 1, other 2) and colors itself red. Choosing
        // another tab takes the red away from ciyu, and the thumb is animated.
        ciyu.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(red, ciyu.getCurrentTextColor());
        assertTrue(detail.findViewById(R.id.detail_thumb_id).getAnimation() != null);
        detail.findViewById(R.id.button_other).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(red != ciyu.getCurrentTextColor());
        detail.findViewById(R.id.button_shiyi).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void unzippedMoviePackageMakesTheBigCharacterPlay() throws Exception {
        // The screen is opened before the package exists; the package is then written, and the
        // unzip-finished broadcast is sent with type 5 and a true result.
        DetailActivity detail = open(searchIntent("中")).get();
        moviePackage(20013);
        detail.sendBroadcast(new Intent("com.kk.dict.dictsw.action.broadcast_unzip_finished")
                .putExtra("param_unzip_type", 5).putExtra("param_unzip_result", true));
        // settle lets the screen finish handling the broadcast; after that the big character opens
        // the stroke screen without the detail screen being reopened.
        AppTestSupport.settle();
        detail.findViewById(R.id.text_big_word).performClick();
        assertEquals(BiShunActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
