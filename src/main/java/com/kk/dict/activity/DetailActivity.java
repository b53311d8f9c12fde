/*
 * Shows the detail of one character whose id, character, pinyin and zipin arrive as intent extras;
 * the activity closes at once when the id is 0 or the character is longer than one char. Work is
 * asynchronous: onCreate sends a movie check (code 36) and a word search (code 1), and onResult
 * fills the header fields, the pinyin buttons and the web content of the first of three pager
 * pages as replies arrive, replacing charRecord and then requesting detail codes 7 and 9. Tapping
 * the big character plays a stroke movie or offers to download package 5. Pinyin buttons play a
 * voice or offer the voice package. A broadcast receiver follows download, unzip and delete
 * progress, re-running the queries when a package becomes usable.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.dispatch.MovieRequester;
import com.kk.dict.dispatch.ActionCallbacks;
import com.kk.dict.dispatch.DictionaryRequester;
import com.kk.dict.data.HtmlHeader;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.kangxi.KangxiEntries;
import com.kk.dict.db.voice.VoiceDatabase;
import com.kk.dict.xiangjie.XiangjieDatabase;
import com.kk.dict.xiangjie.XiangjieQuery;
import com.kk.dict.xinhuazidian.XinhuaDatabase;
import com.kk.dict.xinhuazidian.XinhuaQuery;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.provider.WordProvider;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.MovieCache;
import com.kk.dict.util.NetworkUtil;
import com.kk.dict.util.PinyinVoice;
import com.kk.dict.util.ViewUtil;
import com.kk.dict.util.VoicePlayer;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.DetailContentView;
import com.kk.dict.view.FooterViewOfDetail;
import com.kk.dict.view.HeaderView;
import com.kk.dict.view.WordLineView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own listener for five interfaces: clicks on the big character, replies from
 * the requesters, content readiness checks, the header back button and word line clicks; every
 * requester call passes this as the callback.
 */
public class DetailActivity extends Activity implements View.OnClickListener, ActionCallbacks.ActionEventListener,
    DetailContentView.OnLoadListener, HeaderView.BackListener, WordLineView.OnWordLineClickListener {

    /**
     * Intent extra keys read in onCreate; a missing id reads as 0, which makes the activity
     * finish, and a missing zipin reads as 1.
     */
    public static final String PARAM_ID = "id";

    public static final String PARAM_ZI = "zi";

    public static final String PARAM_ZIPIN = "zipin";

    public static final String PARAM_PINYIN = "pinyin";

    public static final String PARAM_IS_QUERY_ALL = "IsQueryAll";

    /**
     * State codes for showPackageDialog: 0 only shows a toast, and 1 to 4 open a confirm dialog
     * whose text getPackageDialogMessage picks from the state.
     */
    public static final int STATE_NO_NETWORK = 0;

    public static final int STATE_WIFI_UPDATE = 1;

    public static final int STATE_MOBILEDATA_UPDATE = 2;

    public static final int STATE_WIFI_DOWNLOAD = 3;

    public static final int STATE_MOBILEDATA_DOWNLOAD = 4;

    /**
     * Size of pinyinButtons, matching the eight button ids bound in initViews; showWordInfo fills
     * buttons by the index of each '#'-separated pinyin.
     */
    public static final int MAX_PINYIN_COUNT = 8;

    /**
     * Preference file and key holding showTongyiziFirst; a missing key reads as true, and
     * onWordLineClick writes false.
     */
    private static final String PREF_NAME_TONGYIZI = "share_tongyizi";

    private static final String KEY_IS_SHOW_FIRST = "isShowFirst";

    /**
     * Copied from the intent extra; it keys the movie check, the word search, the MovieCache
     * lookup and the id passed to BiShunActivity.
     */
    private int wordId;

    private HeaderView headerView;

    private TextView bigWordText;

    private Button[] pinyinButtons;

    private TextView bushouText;

    private TextView jiegouText;

    private TextView bihuaText;

    private TextView buwaiText;

    private TextView wubiText;

    private TextView fantiText;

    private LinearLayout fantiLayout;

    private Button ciyuButton;

    private Button otherButton;

    private Button shiyiButton;

    /**
     * Tab indicator under the three tab buttons, sized in initThumb and slid by
     * TabPageChangeListener.
     */
    private View thumbView;

    private ViewPager viewPager;

    /**
     * Views served by DetailPagerAdapter by index: page 0 is the inflated detail_shiyi layout
     * holding the toggle, dot line and content view, and pages 1 and 2 are text pages.
     */
    private List<View> pages;

    /**
     * Fold switch for the first page: checked means contentView and dotLine are hidden, unchecked
     * means shown, as applied by updateFold.
     */
    private ToggleButton shiyiToggle;

    private DetailContentView contentView;
    
    private View dotLine;
    
    private View footerLine;
    
    private FooterViewOfDetail footerView;

    private VoiceTouchListener voiceTouchListener;

    private TabClickListener tabClickListener;

    private ToggleCheckedListener toggleCheckedListener;

    private DownloadStateReceiver downloadReceiver;

    /**
     * Entries stored by onResult for codes 37, 6000, 5000 and 1000; onFontSizeSelected reads
     * xinhuaEntry and xiangjieEntry.
     */
    private XinhuaQuery.Entry xinhuaEntry;

    /**
     * Starts as a record built from intent extras in onCreate, is replaced as a whole by the code
     * 1 reply, and gets its shuowen updated by the code 9 reply.
     */
    private CharRecord charRecord;

    private KangxiEntries.KangxiEntry kangxiEntry;

    private CharRecord syncedCharRecord;

    private XiangjieQuery.Entry xiangjieEntry;

    /**
     * Whether package 5 is on disk; read at creation and refreshed after a successful delete or
     * unzip broadcast of type 5.
     */
    private boolean moviePackageInstalled;

    /**
     * Reply of the code 36 movie check; with movieCached it decides both the big character
     * background and whether playMovie opens the player.
     */
    private boolean movieExists = false;

    private boolean movieCached = false;

    private Resources resources;

    /**
     * Gate whether progress for download types 7 and 6 is shown by the receiver; onDestroy resets
     * both to false.
     */
    private boolean showOtherDownload;

    private boolean showDictDownload;

    /**
     * Last font size applied; onResume compares it with the saved setting and re-renders when they
     * differ.
     */
    private int fontSize;

    private boolean firstLoaded;

    /**
     * Read from the preference file at the end of onCreate, defaulting to true.
     */
    private boolean showTongyiziFirst;

    private WordLineView wordLineView;
    
    /**
     * Sets up the screen; every init call after the length check relies on initViews having bound
     * the view fields first, so their order must stay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        
        resources = getResources();
        Intent intent = getIntent();
        wordId = intent.getIntExtra(PARAM_ID, 0);
        charRecord = new CharRecord();
        charRecord.id = wordId;
        charRecord.zi = getIntent().getStringExtra(PARAM_ZI);
        charRecord.pinyin = getIntent().getStringExtra(PARAM_PINYIN);
        charRecord.zipin = getIntent().getIntExtra(PARAM_ZIPIN, 1);
        // Example: an id of 0, or a character value of two chars, ends here; finish does not stop
        // this method, so the else branch is what keeps the rest from running, and
        // downloadReceiver then stays null for onDestroy.
        if (wordId == 0 || charRecord.zi.length() > 1) {
            finish();
        } else {
            // The check is tagged 36 so that onResult's case 36 can recognise the Boolean reply
            // and refresh the big character background.
            moviePackageInstalled = DictDownloader.dictFileExists(5);
            MovieRequester.getInstance(getApplicationContext()).requestCheck(
                    36, wordId, this);
            
            initViews();
            initListeners();
            updateBigWordBackground();
            registerDownloadReceiver();
            initThumb();
            selectFirstTab();
        
            initToggle();
            initActionBar();
            // The search runs after the views exist because its reply, handled as code 1, writes
            // straight into them.
            queryWord();
            // This baseline lets onResume detect a font size changed elsewhere while this screen
            // was in the background.
            fontSize = SettingsProvider.getFontSize(this);
            showTongyiziFirst = isShowFirst();
        }
    }
    
    /**
     * Opens page 0 and highlights its tab by hand; TabPageChangeListener starts its own position
     * at 0 to match this.
     */
    private void selectFirstTab() {
        viewPager.setCurrentItem(0);
        shiyiButton.setTextColor(resources.getColor(R.color.text_red_ff3b30));
    }

    /**
     * Re-applies the font only when the saved size differs from fontSize, then gives the header a
     * WordInfo built from the current charRecord, so a record replaced by code 1 is reflected on
     * the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int size = SettingsProvider.getFontSize(this);
        if (fontSize != size) {
            onFontSizeSelected(size);
        }
        WordProvider.WordInfo wordInfo = new WordProvider.WordInfo(charRecord.zi,
                charRecord.pinyin, charRecord.zipin, 4);
        headerView.setWordInfo(wordInfo);

        Analytics.onResume(this);
        Analytics.onEvent(this, "detail_resume");
    }

    /**
     * Decision tree for a tap on the big character: while package 5 is being deleted nothing
     * happens; with the package installed the player opens only if the movie is in the database or
     * the cache, else a toast says there is none; without the package a running download only
     * gives a toast, and otherwise a confirm dialog offers the download with a message matching
     * the network type.
     */
    private void playMovie() {

        if (!DictDownloader.isDeleting(5))
            if (moviePackageInstalled) {
                if (movieExists || movieCached) {
                    Intent intent = new Intent(this, BiShunActivity.class);
                    intent.putExtra("id", wordId);
                    // from_db is movieExists alone, so a movie found only in MovieCache opens with
                    // from_db false.
                    intent.putExtra("from_db", movieExists);
                    startActivity(intent);
                    Analytics.onEvent(this, "detail_movie_play");
                } else {
                    Toast.makeText(this, R.string.without_movie,
                            Toast.LENGTH_SHORT).show();
                    Analytics.onEvent(this,
                            "detail_movie_without_prompt");
                }
            } else {
                if (DictDownloader.isDownloading(5)) {
                    Toast.makeText(this,
                            R.string.package_downloading_before_dialog,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                int messageId;
                // Mobile data is tested before general availability, so whenever a mobile
                // connection is reported the dialog warns about mobile data; with no network at
                // all a toast replaces the dialog.
                if (NetworkUtil.isMobileConnected(this)) {
                    messageId = R.string.mobiledata_download_movie;
                } else if (NetworkUtil.isNetworkAvailable(this)) {
                    messageId = R.string.wifi_download_movie;
                } else {
                    Toast.makeText(this, R.string.without_network_to_download,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(messageId);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new DetailDismissListener(this, dialog));
                dialog.setPositiveListener(new DetailDownloadListener(this, dialog));
                dialog.show();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * States 1 to 4 share one path: if package 1 is already downloading, that download is moved to
     * the foreground with a toast instead of a dialog; otherwise a confirm dialog opens. Unknown
     * states are reported and nothing is shown.
     */
    private void showPackageDialog(int state) {
        switch (state) {
            case STATE_NO_NETWORK:
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                break;
            case STATE_WIFI_UPDATE:
            case STATE_MOBILEDATA_UPDATE:
            case STATE_WIFI_DOWNLOAD:
            case STATE_MOBILEDATA_DOWNLOAD:
                if (DictDownloader
                        .isDownloading(1)) {
                    DictDownloader
                            .moveToForeground(1);
                    Toast.makeText(this, R.string.package_downloading,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(getPackageDialogMessage(state));
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new DetailCancelListener(this, dialog));
                dialog.setPositiveListener(new DetailPackageDownloadListener(this, dialog));
                dialog.show();
                break;
            default:
                ErrorReporter.reportUnknownType(state);
                break;
        }
    }

    private int getPackageDialogMessage(int state) {
        // This default covers STATE_WIFI_DOWNLOAD as well as any unexpected state.
        int message = R.string.detail_xiangjie_header_toast_title_download_wifi;

        // Example: STATE_MOBILEDATA_UPDATE (2) picks the update_mobiledata text; an unknown state
        // is reported but still returns the initial wifi download text.
        switch (state) {
            case STATE_WIFI_UPDATE:
                message = R.string.detail_xiangjie_header_toast_title_update_wifi;
                break;
            case STATE_MOBILEDATA_UPDATE:
                message = R.string.detail_xiangjie_header_toast_title_update_mobiledata;
                break;
            case STATE_WIFI_DOWNLOAD:
                break;
            case STATE_MOBILEDATA_DOWNLOAD:
                message = R.string.detail_xiangjie_header_toast_title_download_mobiledata;
                break;
            default:
                ErrorReporter.reportUnknownType(state);
                break;
        }
        return message;
    }

    /**
     * Clears both progress flags and unregisters the receiver before the superclass call; the null
     * check covers the early finish in onCreate, where no receiver was registered.
     */
    @Override
    protected void onDestroy() {
        showOtherDownload = false;
        showDictDownload = false;
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    /**
     * Dispatches replies by the code given with each request; unknown codes are reported through
     * ErrorReporter and otherwise ignored.
     */
    @Override
    public void onResult(int event, Object result) {
        switch (event) {
            case 1:
                // The search reply replaces the intent-built record, so every later read of
                // charRecord sees the full record, and the detail request uses that record with
                // codes 7 and 9.
                charRecord = ((CharRecord) result);
                DictionaryRequester.getInstance(this).requestSearchDetail(
                        7, charRecord,
                        9,
                        51L, this);
                showWordInfo();
                // Content is shown first from the code 1 record; a code 9 reply later replaces it
                // through the same method.
                showContent(charRecord);
                break;
            case 7:
                LinkedHashMap map = ((LinkedHashMap) result);

                break;
            case 9:
                CharRecord record = (CharRecord) result;
                showContent(record);
                // Copying shuowen back keeps onFontSizeSelected re-rendering the newest content
                // rather than the first one.
                charRecord.shuowen = record.shuowen;
                break;
            case 36:
                // Only a Boolean reply updates the movie state; the cache is checked at the same
                // moment so both flags describe one moment before the background is redrawn.
                if (result instanceof Boolean) {
                    movieExists = ((Boolean) result);
                    movieCached = MovieCache.getInstance().contains(wordId);
                    updateBigWordBackground();
                }
                break;
            case 37:
                xinhuaEntry = ((XinhuaQuery.Entry) result);
                break;
            case 1000:
                xiangjieEntry = ((XiangjieQuery.Entry) result);
                break;
            case 5000:
                syncedCharRecord = ((CharRecord) result);
                break;
            case 6000:
                kangxiEntry = (KangxiEntries.KangxiEntry) result;
                break;
            default:
                ErrorReporter.reportUnknownType(event);
                break;
        }
    }

    /**
     * Only bigWordText is registered with this listener, so other views reaching here are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(bigWordText)) {
            playMovie();
            Analytics.onEvent(this, "detail_movie_click");

        }
    }

    /**
     * Returns true when nothing was ever saved.
     */
    private boolean isShowFirst() {
        SharedPreferences sp = getSharedPreferences(PREF_NAME_TONGYIZI, MODE_PRIVATE);
        return sp.getBoolean(KEY_IS_SHOW_FIRST, true);
    }

    private void setShowFirst(boolean show) {
        SharedPreferences sp = getSharedPreferences(PREF_NAME_TONGYIZI, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_SHOW_FIRST, show);
        // commit writes synchronously, so a following isShowFirst call already sees the new value.
        editor.commit();
    }
    
    /**
     * Reports readiness only for this activity's contentView while its section is unfolded; a
     * folded section or any other view counts as ready.
     */
    @Override
    public boolean onContentCheck(DetailContentView content) {
        if (content.equals(contentView)) {
            if (!shiyiToggle.isChecked()) {
                return isContentReady(content);
            }
        }
        return true;
    }

    /**
     * Binds every view field, builds the three pages and sets the adapter last, since the adapter
     * count comes from pages.size().
     */
    private void initViews() {

        View layout;

        headerView = (HeaderView) findViewById(R.id.detail_header_id);
        headerView.setTitleText(R.string.detail_page);

        bigWordText = (TextView) findViewById(R.id.text_big_word);
        bigWordText.setText(charRecord.zi);
       
        // All eight slots are filled here, so later loops over the array never meet a null button.
        pinyinButtons = new Button[MAX_PINYIN_COUNT];
        pinyinButtons[0] = (Button) findViewById(R.id.button_pinyin_0);
        pinyinButtons[1] = (Button) findViewById(R.id.button_pinyin_1);
        pinyinButtons[2] = (Button) findViewById(R.id.button_pinyin_2);
        pinyinButtons[3] = (Button) findViewById(R.id.button_pinyin_3);
        pinyinButtons[4] = (Button) findViewById(R.id.button_pinyin_4);
        pinyinButtons[5] = (Button) findViewById(R.id.button_pinyin_5);
        pinyinButtons[6] = (Button) findViewById(R.id.button_pinyin_6);
        pinyinButtons[7] = (Button) findViewById(R.id.button_pinyin_7);
        
        bushouText = (TextView) findViewById(R.id.text_bushou);
        jiegouText = (TextView) findViewById(R.id.text_jiegou);
        bihuaText = (TextView) findViewById(R.id.text_bihua);
        buwaiText = (TextView) findViewById(R.id.text_buwai);
        wubiText = (TextView) findViewById(R.id.text_wubi);
        fantiText = (TextView) findViewById(R.id.text_fanti);
        fantiLayout = (LinearLayout) findViewById(R.id.linear_fanti);
        ciyuButton = (Button) findViewById(R.id.button_ciyu);
        otherButton = (Button) findViewById(R.id.button_other);
        shiyiButton = (Button) findViewById(R.id.button_shiyi);
        thumbView = findViewById(R.id.detail_thumb_id);
        
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager_id);
        pages = new LinkedList<View>();
        // Inflated without a parent because the pager adapter adds and removes this view itself.
        layout = getLayoutInflater().inflate(R.layout.detail_shiyi, null);
        shiyiToggle = (ToggleButton) layout
        .findViewById(R.id.togglebutton_header_wys_id);
        dotLine = layout.findViewById(R.id.line_dot_wys_id);
        contentView = (DetailContentView) layout
        .findViewById(R.id.detail_wys_id);
        pages.add(layout);
        // 词语、成语两页：本程序没有它们的数据，只显示“暂无”
        for (int textId : new int[] { R.string.detail_ciyu_empty, R.string.detail_other_empty }) {
            TextView emptyPage = (TextView) getLayoutInflater().inflate(R.layout.detail_empty_page, null);
            emptyPage.setText(textId);
            pages.add(emptyPage);
        }
        
        viewPager.setAdapter(new DetailPagerAdapter());
    }

    private void initActionBar() {
    }
    
    private void initThumb() {
        // the tab indicator takes a third of the screen width
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)thumbView.getLayoutParams();
        params.width = ViewUtil.getScreenWidth(this)/3;
        // Example: a 1080-pixel-wide screen gives a 360-pixel indicator; the slide in
        // TabPageChangeListener moves it by whole multiples of its own width, so three positions
        // cover the screen.
        thumbView.setLayoutParams(params);
    }

    /**
     * Ready when the web load has finished or the view has already been laid out with a nonzero
     * height.
     */
    private boolean isContentReady(DetailContentView content) {
        return content.isLoadFinished() || (content.getHeight() != 0);
    }

    /**
     * One shared listener instance serves each role; pinyin buttons get only their touch listener
     * here, and their click listeners are set later in showWordInfo once the pinyin is known.
     */
    private void initListeners() {
        
        voiceTouchListener = new VoiceTouchListener();
        tabClickListener = new TabClickListener();
        toggleCheckedListener = new ToggleCheckedListener();

        headerView.setOnBackClickListener(this);
        bigWordText.setOnClickListener(this);

        // Every one of the eight buttons gets the touch listener, including those still hidden for
        // lack of a pinyin.
        for (Button button : pinyinButtons) {
            button.setOnTouchListener(voiceTouchListener);
        }

        shiyiButton.setOnClickListener(tabClickListener);
        ciyuButton.setOnClickListener(tabClickListener);
        otherButton.setOnClickListener(tabClickListener);
        shiyiToggle.setOnCheckedChangeListener(toggleCheckedListener);
        
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    //whether movie  
    private void updateBigWordBackground() {
        if (DictDownloader.isDeleting(5)) {
            bigWordText.setBackgroundResource(R.drawable.detail_word_bg);
        } else {
            if (moviePackageInstalled) {
                if (movieExists || movieCached) {
                    bigWordText
                            .setBackgroundResource(R.drawable.detail_word_play_selector);
                } else {
                    bigWordText.setBackgroundResource(R.drawable.detail_word_bg);
                }
            } else {
                bigWordText.setBackgroundResource(R.drawable.detail_word_play_selector);
            }
        }
    }

    // downloadDetailState.
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_download_start");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_download_step");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_download_pause");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_download_finished");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_unzip_start");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_unzip_step");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_unzip_finished");
        intentFilter
                .addAction("com.kk.dict.dictsw.action.broadcast_delete_finished");
        downloadReceiver = new DownloadStateReceiver();
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Tagged 1 so onResult's case 1 takes the reply; it is also rerun after a successful unzip of
     * type 6 to refresh the screen.
     */
    private void queryWord() {
        DictionaryRequester.getInstance(this).requestSearchWord(1, wordId, 81014L,
                this);
    }

    /**
     * Fills the header from charRecord. The pinyin field is '#'-separated: a value "a#b" makes
     * buttons 0 and 1 visible with labels "[a]" and "[b]", each tagged with its raw pinyin for
     * VoiceTouchListener, while the other buttons keep their layout visibility.
     */
    private void showWordInfo() {
        String label;
        
        if (!TextUtils.isEmpty(charRecord.pinyin)) {
            String[] pys = charRecord.pinyin.split("#");
            for (int i = 0; i < pys.length; i++) {
                label = "[" + pys[i] + "]";
                pinyinButtons[i].setTag(pys[i]);
                // The click target gets the voice name with all digits removed plus the raw
                // pinyin, both passed on as extras by PinyinClickListener.
                pinyinButtons[i].setOnClickListener(new PinyinClickListener(
                        PinyinVoice.getVoiceName(pys[i]).replaceAll("[0-9]", ""), pys[i]));
                pinyinButtons[i].setText(label);
                pinyinButtons[i].setVisibility(View.VISIBLE);
            }
        }

        bushouText.setText(charRecord.bushou);
        jiegouText.setText(getJiegouName(charRecord.jiegou));
        wubiText.setText(charRecord.wubi);
        // The row is made invisible rather than gone, so it keeps its space in the layout.
        if (TextUtils.isEmpty(charRecord.fzi)) {
            fantiLayout.setVisibility(View.INVISIBLE);
        } else {
            fantiLayout.setVisibility(View.VISIBLE);
            // Removing '#' joins multiple values, so "x#y" shows as "xy".
            fantiText.setText(charRecord.fzi.replace("#", ""));
        }
        String bihua = resources.getString(R.string.bihua);
        // One format string serves both counts, so both fields show the same pattern.
        bihuaText.setText(String.format(bihua, charRecord.zongbihua));
        buwaiText.setText(String.format(bihua, charRecord.buwaibihua));
    }

    /**
     * 有释义时显示释义，没有释义时隐藏折叠按钮.
     */
    private void showContent(CharRecord record) {        
        // The content view reports load events back to this activity through the OnLoadListener
        // methods.
        contentView.setOnWebViewLoadFinishedListener(this);
        if (TextUtils.isEmpty(record.shuowen)) {
            // With no content the toggle is hidden and checked, which makes updateFold hide the
            // content view and dot line.
            shiyiToggle.setVisibility(View.GONE);
            shiyiToggle.setChecked(true);
            contentView.setShow(DetailContentView.SHOW_NONE);
        } else {
            // Content that arrives after a record without it brings back the unfolded toggle.
            if (shiyiToggle.getVisibility() != View.VISIBLE) {
                shiyiToggle.setVisibility(View.VISIBLE);
                shiyiToggle.setChecked(false);
            }
            // The character HTML header is prepended so the web view gets its styling before the
            // body.
            String html = HtmlHeader.getCharHeader(this) + record.shuowen;
            contentView.setWebContent(html);
            contentView.setShow(DetailContentView.SHOW_CONTENT);
        }
        // Applies the fold state left by the branches above; the toggle change listener may
        // already have done so, and repeating it is harmless.
        updateFold(shiyiToggle);
    }

    /**
     * Offers the voice package (type 2) only when it is not already downloading; the message
     * reflects mobile data, another network or no network, and with no network a toast replaces
     * the dialog.
     */
    private void downloadVoice() {
        if (DictDownloader.isDownloading(2)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog,
                    Toast.LENGTH_SHORT).show();
        } else {
            final int messageId;
            if (NetworkUtil.isMobileConnected(this)) {
                messageId = R.string.mobiledata_download_voice_package;
            } else if (NetworkUtil.isNetworkAvailable(this)) {
                messageId = R.string.wifi_download_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(messageId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new VoiceDismissListener(this, dialog));
            dialog.setPositiveListener(new VoiceDownloadListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Same flow as downloadVoice but for upgrading the installed voice package, with upgrade
     * messages and its own dialog listeners.
     */
    private void upgradeVoice() {

        if (DictDownloader.isDownloading(2)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog,
                    Toast.LENGTH_SHORT).show();
        } else {
            final int messageId;
            if (NetworkUtil.isMobileConnected(this)) {
                messageId = R.string.mobiledata_upgrade_voice_package;
            } else if (NetworkUtil.isNetworkAvailable(this)) {
                messageId = R.string.wifi_upgrade_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(messageId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DetailCloseListener(this, dialog));
            dialog.setPositiveListener(new DetailRetryDownloadListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Maps structure codes 1 to 9 to string resources; example: 4 gives jiegou_left_right. Any
     * other code is reported and yields an empty string, which leaves the field blank.
     */
    private String getJiegouName(int jiegou) {
        
        String str = "";

        switch (jiegou) {
            case 1:
                str = getResources().getString(R.string.jiegou_single);
                break;
            case 2:
                str = getResources().getString(R.string.jiegou_up_down);
                break;
            case 3:
                str = getResources().getString(R.string.jiegou_up_middle_down);
                break;
            case 4:
                str = getResources().getString(R.string.jiegou_left_right);
                break;
            case 5:
                str = getResources().getString(R.string.jiegou_left_and_right);
                break;
            case 6:
                str = getResources().getString(R.string.jiegou_half_rounded);
                break;
            case 7:
                str = getResources().getString(R.string.jiegou_all_rounded);
                break;
            case 8:
                str = getResources().getString(R.string.jiegou_nest);
                break;
            case 9:
                str = getResources().getString(R.string.jiegou_grade);
                break;
            default:
                ErrorReporter.reportUnknownType(jiegou);
                break;
        }
        return str;
    }

    /**
     * Starts unchecked, which is the unfolded state.
     */
    private void initToggle() {
        shiyiToggle.setChecked(false);
    }

    /**
     * 折叠状态的处理
     */
    private void updateFold(ToggleButton toggleButton) {
        if (toggleButton.isChecked()) {
            if (toggleButton.equals(shiyiToggle)) {
                contentView.setVisibility(View.GONE);
                dotLine.setVisibility(View.GONE);
            }
        } else {
            if (toggleButton.equals(shiyiToggle)) {
                contentView.setVisibility(View.VISIBLE);
                dotLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    /**
     * Stores the new size and, when charRecord has content, reloads it through the font change
     * path with the character header.
     */
    @Override
    public void onFontSizeSelected(int currentSize) {
        fontSize = currentSize;
        if (XinhuaDatabase.getInstance().isDatabaseExists()
                && !XinhuaDatabase.getInstance().needsUpgrade()) {
            if (xiangjieEntry != null && xiangjieEntry.id > 0 && xinhuaEntry != null) {
                String html = HtmlHeader.getXinhuaHeader(this) + xinhuaEntry.zhujie;
            }
        }
        if (!TextUtils.isEmpty(charRecord.shuowen)) {
            String html = HtmlHeader.getCharHeader(this) + charRecord.shuowen;
            contentView.setWebContentOfFontSizeChange(html);
            // Forcing the view visible before updateFold means the fold state decides the final
            // visibility, so a folded section stays hidden.
            contentView.setVisibility(View.VISIBLE);
            updateFold(shiyiToggle);
        }
    }

    /**
     * Persists false in the preference file before hiding the word line, so the stored choice
     * holds even when no word line view is present.
     */
    @Override
    public void onWordLineClick() {
        this.setShowFirst(false);
        if (wordLineView != null) {
            wordLineView.hide();
        }        
    }

    /**
     * Dispatches on the broadcast action; the delete check stands apart from the if-else chain,
     * which cannot clash because each broadcast has one action. Type 1 progress shows only when
     * the broadcast says it is not a background task, and types 7 and 6 only when their flags are
     * set.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        private DownloadStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_delete_finished")) { // delete
                boolean result = intent
                        .getBooleanExtra("param_delete_result", false);
                // Failed deletes are ignored, and only type 5 refreshes the install flag and
                // re-runs the code 36 movie check.
                if (!result) {
                    return;
                }
                int type = intent.getIntExtra(
                        "param_delete_type", 0);
                switch (type) {
                    case 5:
                        moviePackageInstalled = DictDownloader.dictFileExists(5);
                        MovieRequester.getInstance(
                                getApplicationContext()).requestCheck(
                                36, wordId,
                                DetailActivity.this);
                        break;
                    default:
                        break;
                }
            }
            if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_download_start")) { // starting
                int type = intent.getIntExtra(
                        "param_download_type", 0);
                intent
                        .getBooleanExtra(
                                "param_download_background",
                                true);
                switch (type) {
                    case 1:
                        break;
                    case 7:
                        if (showOtherDownload) {
                            
                        }
                        break;
                    case 6:
                        if (showDictDownload) {
                            
                        }
                        break;
                    default:
                        break;
                }
            } else if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_download_step")) { // step
                int type = intent.getIntExtra(
                        "param_download_type", 0);
                int step = intent.getIntExtra(
                        "param_download_step", 0);
                boolean background = intent
                        .getBooleanExtra(
                                "param_download_background",
                                true);
                switch (type) {
                    case 1:
                        // The background extra defaults to true, so a broadcast without it shows
                        // no progress for type 1.
                        if (!background) {
                            ViewUtil.showDownloadProgress(1,
                                    step);
                        }
                        break;
                    case 7:
                        if (showOtherDownload) {
                            ViewUtil.showDownloadProgress(7,
                                    step);
                        }
                        break;
                    case 6:
                        if (showDictDownload) {
                            ViewUtil.showDownloadProgress(6,
                                    step);
                        }
                        break;
                    default:
                        break;
                }
            } else if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_download_finished")) { // finished
                int type = intent.getIntExtra(
                        "param_download_type", 0);
                boolean result = intent
                        .getBooleanExtra(
                                "param_download_result",
                                false);
                boolean background = intent
                        .getBooleanExtra(
                                "param_download_background",
                                true);
                switch (type) {
                    case 1:
                        if (!background) {
                            if (result) {
                                // A successful finish sets the visible progress to 100.
                                ViewUtil.showDownloadProgress(
                                        1,
                                        100);
                            } else {
                                if (XiangjieDatabase.getInstance()
                                        .isDatabaseExists()) {
                                }
                            }
                        }
                        break;
                    case 7:
                        if (showOtherDownload) {
                            if (result) {
                                ViewUtil.showDownloadProgress(
                                        7, 100);
                            }
                        }
                        break;
                    case 6:
                        if (showDictDownload) {
                            if (result) {
                                ViewUtil.showDownloadProgress(
                                        6, 100);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_download_pause")) {
                int type = intent.getIntExtra(
                        "param_download_type", 0);
                boolean background = intent
                        .getBooleanExtra(
                                "param_download_background",
                                true);
                switch (type) {
                    case 1:
                        if (!background) {
                            if (XiangjieDatabase.getInstance()
                                    .isDatabaseExists()) {
                            }
                        }
                        break;
                    case 7:
                        if (showOtherDownload) {

                        }
                        break;
                    case 6:
                        if (showDictDownload) {

                        }
                        break;
                    default:
                        break;
                }
            } else if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_unzip_start")) { // unzip_start
            
                int type = intent.getIntExtra(
                        "param_unzip_type", 0);
                boolean background = intent
                        .getBooleanExtra(
                                "param_unzip_background",
                                true);
                switch (type) {
                    case 1:
                        if (!background) {
                            // Unzip start resets the shown unzip progress to 0 for the same three
                            // types.
                            ViewUtil.showUnzipProgress(
                                    1, 0);
                        }
                        break;
                    case 7:
                        if (showOtherDownload) {
                            ViewUtil.showUnzipProgress(
                                    7, 0);
                        }
                        break;
                    case 6:
                        if (showDictDownload) {
                            ViewUtil.showUnzipProgress(
                                    6, 0);
                        }
                        break;
                    default:
                        break;
                }
            } else if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_unzip_step")) { // unzip_step
        
                int type = intent.getIntExtra(
                        "param_unzip_type", 0);
                int step = intent.getIntExtra(
                        "param_unzip_step", 0);
                boolean background = intent
                        .getBooleanExtra(
                                "param_unzip_background",
                                true);
                switch (type) {
                    case 1:
                        if (!background) {
                            ViewUtil.showUnzipProgress(
                                    1, step);
                        }
                        break;
                    case 7:
                        if (showOtherDownload) {
                            ViewUtil.showUnzipProgress(
                                    7, step);
                        }
                        break;
                    case 6:
                        if (showDictDownload) {
                            ViewUtil.showUnzipProgress(
                                    6, step);
                        }  
                        break;
                    default:
                        break;
                }
                
            } else if (action
                    .equals("com.kk.dict.dictsw.action.broadcast_unzip_finished")) {
                int type = intent.getIntExtra(
                        "param_unzip_type", 0);
                boolean result = intent
                        .getBooleanExtra(
                                "param_unzip_result",
                                false);
                switch (type) {
                    case 1:
                        if (!result) {
                            if (XiangjieDatabase.getInstance()
                                    .isDatabaseExists()) {
                            }
                        }
                        break;
                    case 7:
                        if (!result) {
                            if (showOtherDownload) {

                            }
                        }
                        break;
                    case 6:
                        // A successful unzip of type 6 re-runs the word search so the screen picks
                        // up the new data.
                        if (result) {
                            queryWord();
                        } else {
                            if (showDictDownload) {

                            }
                        }
                        break;
                    case 5:
                        // A successful unzip of type 5 refreshes the install flag and re-checks
                        // the movie, which in turn redraws the big character background.
                        if (result) {
                            moviePackageInstalled = DictDownloader.dictFileExists(5);
                            MovieRequester.getInstance(
                                    getApplicationContext()).requestCheck(
                                    36, wordId,
                                    DetailActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the fold whenever the toggle changes, including changes made in code by showContent
     * and initToggle.
     */
    private class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private ToggleCheckedListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            updateFold((ToggleButton) buttonView);
        }
    }

    /**
     * Handles presses on pinyin buttons: a gray background on down and transparent on up, then on
     * up the voice package is offered for download if missing, offered for upgrade if outdated,
     * and otherwise the sound for the button's tagged pinyin is played.
     */
    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer index bits, so multi-touch variants of the same action
            // still match these cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundResource(R.color.gray_f6f6f6);
                    // Consuming the down event keeps the following up event coming to this
                    // listener.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(DetailActivity.this,
                            "detail_voice_click");
                    if (!VoiceDatabase.getInstance().isInstalled()) {
                        downloadVoice();
                    } else {
                        if (VoiceDatabase.getInstance().needsUpgrade()) {
                            upgradeVoice();
                        } else {
                            VoicePlayer.play(PinyinVoice.getVoiceName((String) v.getTag()));
                            // performClick passes on to the PinyinClickListener set in
                            // showWordInfo, and it is reached only after the voice starts.
                            v.performClick();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Maps each tab button to its page index 0, 1 or 2; the highlight and indicator are updated by
     * TabPageChangeListener when the page changes.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(shiyiButton)) {
                viewPager.setCurrentItem(0);
            } else if (v.equals(ciyuButton)) {
                viewPager.setCurrentItem(1);
                Analytics.onEvent(DetailActivity.this, "detail_zuci_click");
            } else if (v.equals(otherButton)) {
                viewPager.setCurrentItem(2);
                Analytics.onEvent(DetailActivity.this, "detail_chengyu_click");
            }
        }
    }
    
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener{
        
        /**
         * Starts at 0 to match selectFirstTab, and always holds the last selected page.
         */
        private int currentPosition = 0;
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }

        /**
         * Slides the indicator from the old to the new page in units of its own width, then
         * recolors the old tab gray and the new one red. Example: going from page 0 to 2 moves it
         * two widths, two thirds of the screen, in 100 ms.
         */
        @Override
        public void onPageSelected(int position) {
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, currentPosition,
                    Animation.RELATIVE_TO_SELF, position,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(100);
            animationSet.addAnimation(translateAnimation);
            // fillAfter keeps the indicator at the end position, because the animation does not
            // move the view's layout.
            animationSet.setFillAfter(true);
            thumbView.startAnimation(animationSet);

            Button[] tabs = new Button[] { shiyiButton, ciyuButton, otherButton };
            tabs[currentPosition].setTextColor(resources.getColor(R.color.text_gray_333333));
            tabs[position].setTextColor(resources.getColor(R.color.text_red_ff3b30));
            // Updated last, since the lines above need the previous position for the start of the
            // slide and the tab to unhighlight.
            currentPosition = position;
        }
        
    }

    /**
     * Opens PinyinResultActivity with the digit-free voice name as "py" and the raw pinyin as
     * "pinyin".
     */
    private class PinyinClickListener implements View.OnClickListener {
        private String py;

        private String pinyin;

        public PinyinClickListener(String py, String pinyin) {
            this.py = py;
            this.pinyin = pinyin;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DetailActivity.this, PinyinResultActivity.class);
            intent.putExtra("py", py);
            intent.putExtra("pinyin", pinyin);
            startActivity(intent);
        }
    }
    
    /**
     * Serves the fixed pages list: instantiateItem adds the stored view and returns that same view
     * as its key, isViewFromObject compares by identity, and destroyItem removes the view for that
     * position.
     */
    private class DetailPagerAdapter extends PagerAdapter{

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
            
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState receives nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
            
        }
        
    }
}
