/*
 * Shows the characters that share a decomposition with one given character, grouped by total
 * stroke count. onCreate rebuilds the source character from intent extras, loads the four
 * stroke-range labels and sends an asynchronous list request. The reply arrives in onResult under
 * action code 12. There buildResultRows turns the records, assumed to be in ascending stroke
 * order, into header rows, content rows and per-range jump targets for the list view.
 * onGotoAllWord repeats the request with the full decomposition string, and its reply takes the
 * same path and replaces every row.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.dictsw.R;
import com.kk.dict.dispatch.ActionCallbacks.ActionEventListener;
import com.kk.dict.dispatch.DictionaryRequester;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.view.WordListAdapter;
import com.kk.dict.view.WordListAdapter.ListRow;
import com.kk.dict.view.WordListAdapter.WordEntry;
import com.kk.dict.view.HanziListView;
import com.kk.dict.view.HanziListView.BushouTypeInfo;
import com.kk.dict.view.HanziListView.GotoAllWordClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 汉字搜索结果窗口，按笔画数分类显示拆字查询到的汉字
 */
public class HanziSearchResultActivity extends Activity implements
        View.OnClickListener, ActionEventListener, GotoAllWordClickListener {
    /**
     * Intent extra keys that a caller fills to describe the source character; onCreate reads each
     * of them into currentWord.
     */
    public final static String EXTRA_ID = "id";
    public final static String EXTRA_ZI = "zi";
    public final static String EXTRA_PINYIN = "pinyin";
    public final static String EXTRA_BUSHOU = "bushou";
    public final static String EXTRA_ZONGBIHUA = "zongbihua";
    public final static String EXTRA_ZIPIN = "zipin";
    public final static String EXTRA_CHAIZIBISHUN = "chaizibishun";

    private Button titleButton; // title按钮
    private TextView searchHeaderText;
    private TextView resultCountText; // 汉字统计显示文本
    private HanziListView resultListView; // 汉字列表结果框
    private String chaizi; // 搜索汉字拆字
    private CharQuery.CharRecord currentWord; // 当前搜索字对象
    /**
     * Both four-entry arrays are filled from the same four string resources. The length of the
     * names array sets how many range slots buildResultRows allocates, and the labels array
     * supplies the text of those slots.
     */
    private String[] bihuashuTypeNames;
    private List<CharQuery.CharRecord> searchResults; // 搜索的结果
    /**
     * Indexed by stroke-range slot 0 to 3; a slot stays null when no result falls in that range.
     */
    private BushouTypeInfo[] buwaiBihuashuHeaders; // 部外笔画数headers
    private long scrollGap;
    private Resources resources;
    private String[] bihuashuTypeLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_hanzi);

        // Assigned before initBihuashuTypeLabels, which reads its strings through this field.
        resources = getResources();

        currentWord = new CharQuery.CharRecord();
        // An id of 0, which is also the default when the extra is missing, ends the activity
        // before any view is looked up or any request is sent.
        currentWord.id = getIntent().getIntExtra(EXTRA_ID, 0);
        if (currentWord.id == 0) {
            finish();
            return;
        }
        currentWord.zi = getIntent().getStringExtra(EXTRA_ZI);
        currentWord.pinyin = getIntent().getStringExtra(EXTRA_PINYIN);
        currentWord.bushou = getIntent().getStringExtra(EXTRA_BUSHOU);
        currentWord.zongbihua = getIntent().getIntExtra(EXTRA_ZONGBIHUA, 0);
        // A missing frequency defaults to 1, while the id and stroke-count extras default to 0.
        currentWord.zipin = getIntent().getIntExtra(EXTRA_ZIPIN, 1);
        currentWord.chaizibishun = getIntent().getStringExtra(
                EXTRA_CHAIZIBISHUN);

        titleButton = (Button) findViewById(R.id.button_title);
        searchHeaderText = (TextView) findViewById(R.id.search_hanzi_header_id);
        resultCountText = (TextView) findViewById(R.id.result_count_text_id);
        resultListView = (HanziListView) findViewById(R.id.search_word_result);

        initBihuashuTypeLabels();
        // 获取视图滚动的间隔
        loadScrollGap();

        initBihuashuTypeNames();
        resultListView.setTitleVisibility(View.GONE);
        // 设置弹出窗口的标题
        resultListView
                .setPopupWindowHeaderText(R.string.bushou_popupwindow_title_text_zongbihuashu);

        // runSearch reads chaizibishun, so the EXTRA_CHAIZIBISHUN extra must be present; a null
        // value throws at indexOf.
        runSearch();

        titleButton.setOnClickListener(this);
        resultListView.setOnGotoAllWordClickListener(this);
        searchHeaderText.setText(currentWord.zi);
    }

    /**
     * 调用请求，执行搜索
     */
    private void runSearch() {
        // The part before the first "#" becomes the radical. Because the test is index > 0, a "#"
        // at position 0 or no "#" at all leaves bushou empty. Example: "ab#cd" gives bushou "ab"
        // and chaizi "abcd".
        int index = currentWord.chaizibishun.indexOf("#");
        String bushou = ""; // 拆字的部首
        if (index > 0) {
            bushou = currentWord.chaizibishun.substring(0, index);
        }

        chaizi = currentWord.chaizibishun.replace("#", "");
        // 每个分支都取完整的拆字作为查询参数
        String realChaizi = chaizi;
        if (chaizi.length() <= 10) {
            realChaizi = chaizi;
        }
        if (chaizi.length() - bushou.length() <= 5) {
            realChaizi = chaizi;
        }
        if (bushou.length() == 0) {
            realChaizi = chaizi;
        }
        if (TextUtils.isEmpty(realChaizi)) {
            realChaizi = chaizi;
        }

        if (bushou.length() == 0) {
            realChaizi = chaizi;
        }
        resultListView.setIsShowAll(true);

        // Action code 12 is the code onResult matches, and because the listener is this activity,
        // the reply lands there.
        DictionaryRequester.getInstance(this).requestListLoad(
                12, realChaizi, 4147L, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Analytics resume call here is paired with the pause call in onPause.
        Analytics.onResume(this);
        Analytics
                .onEvent(this, "searchresult_hanzi_result_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        }
    }

    /**
     * @see ActionEventListener#onResult(int, Object)
     */
    @Override
    public void onResult(int actionResult, Object obj) {
        switch (actionResult) {
        case 12:
            // The reply object is cast unchecked to the record list, and buildResultRows reads it
            // through the searchResults field.
            searchResults = (List<CharQuery.CharRecord>) obj;
            // Rows must be built before setTypeButtons, because buildResultRows is what fills
            // buwaiBihuashuHeaders.
            List<ListRow> rows = buildResultRows();
            resultCountText.setText(String
                    .format(
                            getResources().getString(
                                    R.string.hanzi_search_result_count_text),
                            searchResults.size()));
            // 设置类型按钮和列表项的数据
            resultListView.setTypeButtons("", buwaiBihuashuHeaders);
            resultListView.setListItems(rows);
            break;
        default:
            // Any action code other than 12 is reported rather than silently dropped.
            ErrorReporter.reportUnknownType(actionResult);
            break;
        }
    }

    /**
     * 初始化笔画数类型的名字
     */
    private void initBihuashuTypeNames() {
        bihuashuTypeNames = new String[4];
        bihuashuTypeNames[0] = getResources().getString(R.string.bihuashutype_1);
        bihuashuTypeNames[1] = getResources().getString(R.string.bihuashutype_2);
        bihuashuTypeNames[2] = getResources().getString(R.string.bihuashutype_3);
        bihuashuTypeNames[3] = getResources().getString(R.string.bihuashutype_4);

    }

    /**
     * 加载滚动的间隔
     */
    private void loadScrollGap() {
        // Reads ScrollView's ANIMATED_SCROLL_GAP static field through DictUtil; a result of 0
        // falls back to 250.
        scrollGap = DictUtil.getStaticFieldValue(
                "android.widget.ScrollView", "ANIMATED_SCROLL_GAP");
        if (scrollGap == 0) {
            scrollGap = 250L;
        }
    }

    /**
     * 初始化笔画数类型的标签
     */
    private void initBihuashuTypeLabels() {
        bihuashuTypeLabels = new String[4];
        bihuashuTypeLabels[0] = resources
                .getString(R.string.bihuashutype_1);
        bihuashuTypeLabels[1] = resources
                .getString(R.string.bihuashutype_2);
        bihuashuTypeLabels[2] = resources
                .getString(R.string.bihuashutype_3);
        bihuashuTypeLabels[3] = resources
                .getString(R.string.bihuashutype_4);
    }

    /**
     * 按笔画数构造结果列表的行数据
     * @return 列表行
     */
    private List<ListRow> buildResultRows() {
        // Walks searchResults once. Each rise in stroke count flushes the pending words, adds a
        // header row and a jump entry in maps. The first count in a higher range also records a
        // type header that points at that header row. Example: strokes 3, 3, 7 give rows [header
        // 3, content of 2 words, header 7, content of 1 word], with headers[0].index 0,
        // headers[1].index 2, and headers 2 and 3 null.
        List<ListRow> rows = new ArrayList<ListRow>();

        buwaiBihuashuHeaders = new BushouTypeInfo[bihuashuTypeNames.length];
        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
        List<WordEntry> tempWords = new LinkedList<WordEntry>();
        // The -1 sentinels make the first record always open a new group and a new range.
        int lastStrokes = -1;
        int lastTypeIndex = -1;
        int bihuashuTypeIndex = -1;

        for (CharQuery.CharRecord wordObject : searchResults) {
            int strokes = wordObject.zongbihua;
            // A count that is not above the previous one, including a lower count out of order,
            // joins the current group without a new header.
            if (strokes > lastStrokes) {
                if (tempWords.size() > 0) {
                    ListRow wordsRow = new ListRow();
                    wordsRow.type = WordListAdapter.TYPE_CONTENT; // 汉字行
                    wordsRow.data = tempWords;
                    wordsRow.extra = bihuashuTypeIndex;
                    rows.add(wordsRow);
                    tempWords = new LinkedList<WordEntry>();
                }
                // 按笔画数划分笔画数类型
                switch (wordObject.zongbihua) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    bihuashuTypeIndex = 0;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    bihuashuTypeIndex = 1;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    bihuashuTypeIndex = 2;
                    break;
                default:
                    bihuashuTypeIndex = 3;
                    break;
                }

                // A slot is recorded once, when the range first rises. Its index is rows.size()
                // before the header is added, so it points at the header row itself.
                if (bihuashuTypeIndex > lastTypeIndex) {
                    // 新的笔画数类型
                    buwaiBihuashuHeaders[bihuashuTypeIndex] = new BushouTypeInfo();
                    buwaiBihuashuHeaders[bihuashuTypeIndex].text = bihuashuTypeLabels[bihuashuTypeIndex];
                    buwaiBihuashuHeaders[bihuashuTypeIndex].index = rows.size();
                    lastTypeIndex = bihuashuTypeIndex;
                }
                String unitStr = resources
                        .getString(R.string.bihuashu_unit);
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("text", String.format(unitStr, strokes));
                // listViewindex is likewise the position the header row is about to take in rows.
                item.put("listViewindex", rows.size());
                maps.add(item);
                ListRow bihuashuHeaderRow = new ListRow();
                bihuashuHeaderRow.type = WordListAdapter.TYPE_HEADER; // 笔画数标题行
                bihuashuHeaderRow.data = String.format(unitStr, strokes);
                bihuashuHeaderRow.extra = bihuashuTypeIndex;
                rows.add(bihuashuHeaderRow);
            }
            // The pending list is flushed when it is already full before the next word is added,
            // so each content row holds at most ITEMS_PER_ROW words. A fresh list is allocated
            // because the emitted row keeps the old one as its data.
            if (tempWords.size() >= WordListAdapter.ITEMS_PER_ROW) {
                ListRow wordsRow = new ListRow();
                wordsRow.type = WordListAdapter.TYPE_CONTENT;
                wordsRow.data = tempWords;
                wordsRow.extra = bihuashuTypeIndex;
                rows.add(wordsRow);
                tempWords = new LinkedList<WordEntry>();
            }
            WordEntry word = new WordEntry();
            word.word = wordObject.zi;
            // Multiple readings come joined by "#" and are shown comma-separated. A null
            // pinyin would throw here.
            word.pinyin = wordObject.pinyin.replace("#", ",");
            word.zipin = wordObject.zipin;
            tempWords.add(word);

            lastStrokes = strokes;
        }
        // Words still pending after the loop form the last content row; with no results nothing is
        // added and rows stays empty.
        if (tempWords.size() > 0) {
            ListRow wordsRow = new ListRow();
            wordsRow.type = WordListAdapter.TYPE_CONTENT;
            wordsRow.data = tempWords;
            wordsRow.extra = bihuashuTypeIndex;
            rows.add(wordsRow);
        }
        // maps carries one text and position pair per distinct stroke count, for the list view's
        // stroke-count jumps.
        resultListView.setBuwaiBihuashuInfos(maps);
        return rows;
    }

    /**
     * 获取所有字
     */
    @Override
    public void onGotoAllWord() {
        // Uses the full decomposition string. The reply comes back to onResult under code 12 and
        // rebuilds every row and type header.
        DictionaryRequester.getInstance(this).requestListLoad(
                12, chaizi, 4147L, this);
    }

}
