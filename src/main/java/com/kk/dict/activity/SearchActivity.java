/*
 * Runs a dictionary search screen where the user types Latin pinyin or one Chinese character and
 * gets live suggestions, or sees saved search history when the box is empty. Each edit reaches
 * afterTextChanged, which either shows a prompt state or starts a SearchTask (type 1 for Latin
 * text, type 2 for one character). The task builds and enriches SearchItem lists off the UI
 * thread, and showResults applies them only if the box still holds the same text. History is read
 * on the UI thread by loadHistory into historyItems; HistoryLoadTask then copies it, adds database
 * details and swaps it back in. showState toggles the prompt, both lists and their adapters;
 * submitSearch, guarded by the searching flag, opens result screens, and single-character lookups
 * return through onResult.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.dispatch.ActionCallbacks;
import com.kk.dict.dispatch.DictionaryRequester;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.HistoryContract.HistoryRecord;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.provider.SearchHistoryProvider;
import com.kk.dict.dictsw.provider.SearchHistoryProvider.SearchHistoryItem;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.NetworkUtil;
import com.kk.dict.util.PinyinUtil;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * One object serves as the listener for clicks, list taps and long presses, editor actions, text
 * changes and asynchronous lookup results, so each handler must first tell its source apart by the
 * view or id it receives.
 */
public class SearchActivity extends Activity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, ActionCallbacks.ActionEventListener, AdapterView.OnItemLongClickListener {

    /**
     * The STATE_ values are the only inputs showState handles; any other value goes to
     * ErrorReporter. STATE_EMPTY alone has package access.
     */
    static final int STATE_EMPTY = 1;
    private static final int STATE_HISTORY = 2;
    private static final int STATE_HISTORY_WITH_INPUT = 3;
    private static final int STATE_NO_HISTORY_PROMPT = 4;
    private static final int STATE_PINYIN_PROMPT = 5;
    private static final int STATE_HANZI_PROMPT = 6;
    private static final int STATE_CIZU_DOWNLOAD_PROMPT = 7;
    private static final int STATE_CIZU_UPDATE_PROMPT = 8;
    private static final int STATE_CIZU_NOT_FOUND = 9;
    private static final int STATE_RESULTS = 10;
    private static final int STATE_HANZI_LENGTH_PROMPT = 11;

    /**
     * buildPinyinItems looks at no more than this many candidates (indices 0 to 18) before
     * dropping duplicates, so a pinyin suggestion list holds at most 19 rows.
     */
    private static final int MAX_RESULT_COUNT = 19;

    /**
     * Caps the slice of chaizibishun used as the lookup string in the type 2 search; for example,
     * with '#' at index 25 only the first 20 characters are kept.
     */
    private static final int MAX_PREVIEW_LENGTH = 20;

    /**
     * True from the moment submitSearch starts a character lookup until handleLookupResult runs.
     * While set, afterTextChanged ignores edits and further submissions do nothing.
     */
    private boolean searching;

    /**
     * Raw text as last seen by afterTextChanged, not trimmed; every reader trims it before
     * deciding anything.
     */
    private String inputText;
    /**
     * Trimmed text captured just before each edit, compared with the trimmed new text so that
     * edits which only add or remove surrounding spaces start no new search.
     */
    private String previousText;

    private ImageView backButton;

    private EditText searchInput;

    private Button clearButton;

    private Button searchButton;

    private TextView noHistoryPrompt;

    private TextView historyPrompt;

    private TextView deleteAllButton;

    private ListView historyList;

    private InputMethodManager inputMethodManager;

    private ListView resultList;

    private boolean keyboardShown;

    private View searchContent;

    /**
     * Filled with bare records by loadHistory, then replaced whole by the enriched list that
     * HistoryLoadTask delivers.
     */
    List<SearchItem> historyItems;

    HistoryAdapter historyAdapter;

    /**
     * For pinyin input, holds the candidates from buildPinyinItems until the type 1 task copies
     * them; showResults then replaces it with the task's output.
     */
    private List<SearchItem> resultItems;

    /**
     * A second HistoryAdapter instance; it keeps its own copy of the rows, so changes to
     * resultItems show only after setItems and notifyDataSetChanged.
     */
    private HistoryAdapter resultAdapter;

    private SearchKeys pendingKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        inputText = "";
        previousText = "";

        backButton = (ImageView) findViewById(R.id.button_back);
        searchInput = (EditText) findViewById(R.id.edit_search_input);
        clearButton = (Button) findViewById(R.id.button_clear_input);
        searchButton = (Button) findViewById(R.id.button_do_search);
        noHistoryPrompt = (TextView) findViewById(R.id.text_without_history_prompt);
        historyPrompt = (TextView) findViewById(R.id.text_history_prompt);
        historyList = (ListView) findViewById(R.id.list_history);
        resultList = (ListView) findViewById(R.id.list_result);
        searchContent = findViewById(R.id.search_content_id);

        backButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);

        clearButton.setOnClickListener(this);

        searchButton.setOnClickListener(this);

        noHistoryPrompt.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and added before setAdapter, which ListView on
        // older Android versions requires.
        View footer = inflater.inflate(R.layout.delete_all_history_button, null);
        deleteAllButton = (TextView) footer.findViewById(R.id.text_delete_all_hostory);
        deleteAllButton.setOnClickListener(this);
        // Stays hidden until showState picks one of the two history states.
        deleteAllButton.setVisibility(View.GONE);
        historyList.addFooterView(footer);

        historyItems = new ArrayList<SearchItem>();
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
        // The same listener serves both lists; onItemClick decides which list was tapped from the
        // input text, not from the parent view.
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);

        resultItems = new ArrayList<SearchItem>();
        resultAdapter = new HistoryAdapter();
        resultList.setAdapter(resultAdapter);
        // The result list gets no long-click listener, so only history rows can be deleted one at
        // a time.
        resultList.setOnItemClickListener(this);

        inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Touching a list, prompt or the content area hides the keyboard; the listener returns
        // false, so scrolls and clicks still go through.
        historyList.setOnTouchListener(new HideKeyboardOnTouch());
        resultList.setOnTouchListener(new HideKeyboardOnTouch());
        noHistoryPrompt.setOnTouchListener(new HideKeyboardOnTouch());
        historyPrompt.setOnTouchListener(new HideKeyboardOnTouch());
        searchContent.setOnTouchListener(new HideKeyboardOnTouch());

        // Starts as an empty SearchKeys holding a zero-capacity list.
        pendingKeys = new SearchKeys("", new ArrayList<String>(0));

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "search_resume");
        searchInput.requestFocus();
        // History is reloaded only when the box is empty, so returning with text keeps the current
        // results. loadHistory fills the list synchronously, and startHistoryLoad then fetches
        // details in the background.
        if (TextUtils.isEmpty(searchInput.getText())) {
            loadHistory();
            startHistoryLoad();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(clearButton)) {
            // Setting empty text fires afterTextChanged with an empty string, which clears the
            // results and reloads history.
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (v.equals(searchButton)) {
            // inputText is untrimmed, so text made only of spaces is treated as empty here and
            // only a hint toast is shown.
            if (TextUtils.isEmpty(inputText.trim())) {
                Toast.makeText(this, R.string.search_hint_text, Toast.LENGTH_SHORT).show();
            } else {
                submitSearch(inputText.trim());
            }
        } else if (v.equals(noHistoryPrompt)) {
            // showState makes this prompt clickable only in the two cizu package prompt states, so
            // taps reach here mainly from those screens.
            startPackageDownload();
        } else if (v.equals(deleteAllButton)) {
            // Nothing is deleted here; deletion is left to the dialog's positive listener, while
            // the negative listener only receives the dialog.
            ConfirmDialog deleteDialog = new ConfirmDialog(this);
            deleteDialog.setMessage(R.string.delete_search_history_all_click);
            deleteDialog.setNegativeText(R.string.no);
            deleteDialog.setPositiveText(R.string.yes);
            deleteDialog.setNegativeListener(new SearchDismissListener(this, deleteDialog));
            deleteDialog.setPositiveListener(new SearchClearListener(this, deleteDialog));
            deleteDialog.show();
            Analytics.onEvent(this, "search_clear_history_click");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchItem item;
        // The same listener serves both lists. Input other than spaces means the result list is
        // showing, and empty or blank input means history is showing. Taps past the end of the
        // list, such as on the delete-all footer, are ignored.
        if (inputText.trim().length() > 0) {
            if (resultItems.size() <= position) {
                return;
            }
            item = resultItems.get(position);
        } else {
            if (historyItems.size() <= position) {
                return;
            }
            item = historyItems.get(position);
        }
        // Rows with empty text do nothing at all, including no analytics and no keyboard change.
        if (TextUtils.isEmpty(item.word.text)) {
            // do nothing
        } else {
            // Type 1 rows open the pinyin result screen and record a type 1 history entry, and
            // type 2 rows go to openItem. Rows of other types open nothing but still log the tap
            // and hide the keyboard.
            if (item.word.type == 1) {
                Intent searchIntent = new Intent(SearchActivity.this, PinyinSearchResultActivity.class);
                searchIntent.putExtra("search", item.word.text);
                startActivity(searchIntent);
                if (SettingsProvider.isHistoryEnabled(this)) {
                    SearchHistoryProvider.addRecord(this, item.word.text, 1);
                }
            } else if (item.word.type == 2) {
                openItem(position, item);
            }
            if (inputText.trim().length() > 0) {
                Analytics.onEvent(SearchActivity.this, "search_content_click");
            } else {
                Analytics.onEvent(SearchActivity.this, "search_history_click");
            }
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Opens DetailActivity for a type 2 row. How the extras are filled depends on whether the row
     * came from the result list (input present) or from history, and on its position.
     */
    private void openItem(int position, SearchItem item) {
        if (inputText.trim().length() > 0) {
            // Position 0 of a type 2 result list is always the typed character itself, because
            // SearchTask adds it first. It is read again from the database by character code
            // instead of taken from item.detail. Only this path also adds a DataManager history
            // record.
            if (position == 0) {
                int code = DictUtil.getCharCode(item.word.text);
                CharQuery.CharRecord detail = ShuowenDatabase.getInstance().getWordById(code, 51L);
                Intent detailIntent = new Intent(this, DetailActivity.class);
                // Here "zipin" carries the frequency value. In the other branches it is
                // WordDetail.frequency, which holds that same field.
                detailIntent.putExtra("id", detail.id);
                detailIntent.putExtra("zi", detail.zi);
                detailIntent.putExtra("pinyin", detail.pinyin);
                detailIntent.putExtra("zipin", detail.zipin);
                startActivity(detailIntent);
                if (SettingsProvider.isHistoryEnabled(this)) {
                    SearchHistoryProvider.addRecord(this, detail.zi, 2);
                    HistoryRecord record = new HistoryRecord(detail.zi, detail.pinyin, detail.zipin, 4);
                    DataManager.getInstance(this).addHistory(this, record);
                }
            } else {
                // The other result rows carry details from fillDetailsByPinyin, and their id is
                // the character code from DictUtil rather than a database id.
                WordDetail detail = (WordDetail) item.detail;
                if (detail != null) {
                    Intent detailIntent = new Intent(this, DetailActivity.class);
                    detailIntent.putExtra("id", DictUtil.getCharCode(item.word.text));
                    detailIntent.putExtra("zi", item.word.text);
                    detailIntent.putExtra("pinyin", detail.pinyin);
                    detailIntent.putExtra("zipin", detail.frequency);
                    startActivity(detailIntent);
                    if (SettingsProvider.isHistoryEnabled(this)) {
                        HistoryRecord record = new HistoryRecord(item.word.text, detail.pinyin, detail.frequency, 4);
                        DataManager.getInstance(this).addHistory(this, record);
                        SearchHistoryProvider.addRecord(this, item.word.text, 2);
                    }
                }
            }
        } else {
            int code = DictUtil.getCharCode(item.word.text);
            WordDetail detail = (WordDetail) item.detail;
            if (detail != null) {
                Intent detailIntent = new Intent(this, DetailActivity.class);
                detailIntent.putExtra("id", code);
                detailIntent.putExtra("zi", item.word.text);
                detailIntent.putExtra("pinyin", detail.pinyin);
                detailIntent.putExtra("zipin", detail.frequency);
                startActivity(detailIntent);
                if (SettingsProvider.isHistoryEnabled(this)) {
                    // History taps record only the search-history entry and, unlike the result
                    // paths, add no DataManager record.
                    SearchHistoryProvider.addRecord(this, item.word.text, 2);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        // Only the keyboard's search action is handled; other actions return false so default
        // handling runs. The result is false when a valid pinyin search opened its screen and true
        // otherwise.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(inputText.trim())) {
                Toast.makeText(this, R.string.search_hint_text, Toast.LENGTH_SHORT).show();
                consumed = true;
            } else {
                consumed = submitSearch(inputText.trim());
            }
        }
        return consumed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Trimmed before the edit is applied; afterTextChanged compares against this to skip
        // searches when only spacing changed.
        previousText = s.toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // While a submitted character lookup is pending, edits change neither inputText nor the
        // screen.
        if (searching) {
            return;
        }
        inputText = s.toString();

        if (inputText.length() > 0) {

            // Input made only of spaces clears the results and shows history with the clear
            // button, or the no-history prompt when there is none.
            if (TextUtils.isEmpty(inputText.trim())) {
                resultItems.clear();
                resultAdapter.setItems(resultItems);
                resultAdapter.notifyDataSetChanged();
                if (historyItems.size() > 0) {
                    showStateIfTextMatches(STATE_HISTORY_WITH_INPUT, inputText);
                } else {
                    showStateIfTextMatches(STATE_NO_HISTORY_PROMPT, inputText);
                }
            } else if (!previousText.equals(inputText.trim())) {
                // Latin input is lowercased, and its candidates are built here on the UI thread;
                // the type 1 task then only adds counts. The untrimmed text is passed as the
                // query, so the later staleness check compares it with the box exactly.
                if (DictUtil.isLatinText(inputText.trim())) {
                    resultItems = buildPinyinItems(inputText.trim().toLowerCase());
                    startSearchTask(1, inputText);
                } else {
                    // A single non-Latin character starts a type 2 search; longer non-Latin input
                    // only shows the length prompt and starts no task.
                    if (inputText.trim().length() == 1) {
                        startSearchTask(2, inputText);
                    }else if(inputText.trim().length() > 1){
                        showState(STATE_HANZI_LENGTH_PROMPT);
                    }
                }
            }
        } else {
            // Empty input drops the results and returns to history, loading both the bare list and
            // its details.
            resultItems.clear();
            loadHistory();
            startHistoryLoad();
        }
    }

    @Override
    public void onResult(int actionId, Object result) {
        // Action id 4 is the id submitSearch passes to requestSearchWord, so its result is cast to
        // a CharRecord.
        switch (actionId) {
            case 4:
                handleLookupResult((CharQuery.CharRecord) result);
                break;
            default:
                ErrorReporter.reportUnknownType(actionId);
                break;
        }
    }

    /**
     * Drops a state change whose text is out of date. Example: a task started for "ma" ends after
     * the user typed "man", so the box no longer equals "ma" and the screen is left as it is.
     */
    private void showStateIfTextMatches(int state, String text) {
        String query = searchInput.getText().toString();
        if (query.equals(text)) {
            showState(state);
        }
    }

    /**
     * Each case sets the clear button, the prompt, the history header, the footer and both lists
     * together. A visible list gets its adapter attached, and a hidden list mostly has its adapter
     * detached. The prompt is clickable only in the two cizu package prompt states.
     */
    void showState(int state) {
        switch (state) {
            // With empty input the clear button is hidden and the prompt shows the no-history text
            // without being clickable.
            case STATE_EMPTY:
                clearButton.setVisibility(View.GONE);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_history_prompt);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            // Differs from STATE_HISTORY_WITH_INPUT only in hiding the clear button; the latter is
            // used when the box holds only spaces.
            case STATE_HISTORY:
                clearButton.setVisibility(View.GONE);
                noHistoryPrompt.setVisibility(View.GONE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.VISIBLE);
                deleteAllButton.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);
                historyList.setAdapter(historyAdapter);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            case STATE_HISTORY_WITH_INPUT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setVisibility(View.GONE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.VISIBLE);
                deleteAllButton.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);
                historyList.setAdapter(historyAdapter);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            // Unlike the other prompt states, this one hides the result list but leaves its
            // adapter attached.
            case STATE_NO_HISTORY_PROMPT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_history_prompt);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                break;
            case STATE_PINYIN_PROMPT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_input_pinyin_not_content_prompt);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            case STATE_HANZI_PROMPT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_input_hanzi_not_content_prompt);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            // Clickable, so a tap on the prompt reaches startPackageDownload through onClick.
            case STATE_CIZU_DOWNLOAD_PROMPT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_input_cizu_database_download_prompt);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(true);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            case STATE_CIZU_UPDATE_PROMPT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_input_cizu_database_update_prompt);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(true);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            case STATE_CIZU_NOT_FOUND:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_input_cizu_not_content_prompt);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            // The only state that shows the result list and attaches resultAdapter; the history
            // list is hidden and detached.
            case STATE_RESULTS:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setVisibility(View.GONE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.VISIBLE);
                resultList.setAdapter(resultAdapter);
                break;

            // Shown when non-Latin input is longer than one character, either while typing or on
            // submit.
            case STATE_HANZI_LENGTH_PROMPT:
                clearButton.setVisibility(View.VISIBLE);
                noHistoryPrompt.setText(R.string.without_search_input_hanzi_length);
                noHistoryPrompt.setVisibility(View.VISIBLE);
                noHistoryPrompt.setClickable(false);
                historyPrompt.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                historyList.setAdapter(null);
                resultList.setVisibility(View.GONE);
                resultList.setAdapter(null);
                break;
            default:
                ErrorReporter.reportUnknownType(state);
                break;
        }
    }

    /**
     * Runs on the UI thread and rebuilds historyItems in place with null details. The adapter
     * holds its own copy, so the visible rows change only when HistoryLoadTask calls setItems.
     */
    final void loadHistory() {
        historyItems.clear();
        List<SearchHistoryItem> itemList = SearchHistoryProvider.loadRecords(this);
        for (SearchHistoryItem item : itemList) {
            SearchItem searchItem = new SearchItem();
            searchItem.word = item;
            searchItem.detail = null;
            historyItems.add(searchItem);
        }
    }

    /**
     * Copies historyItems in the background, adds details from the database, then hands the result
     * to showHistory on the UI thread.
     */
    private class HistoryLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return loadHistoryItems(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showHistory((List<SearchItem>) result);
        }

        /**
         * The copy can meet a concurrent change from loadHistory on the UI thread. In that case an
         * empty list is returned, which showHistory shows as STATE_EMPTY.
         */
        protected List loadHistoryItems(Object... params) {
            List<SearchItem> itemList = new ArrayList<SearchItem>(historyItems.size());
            try {
                for (SearchItem search : historyItems) {
                    SearchItem item = new SearchItem();
                    item.word = search.word;
                    itemList.add(item);
                }
            } catch (ConcurrentModificationException e) {
                itemList.clear();
                return itemList;
            }
            // Type 2 entries are looked up in one batched getWordsByList call and matched back by
            // the zi field.
            List<String> words = new ArrayList<String>();
            for (SearchItem item : itemList) {
                if (item.word.type == 2) {
                    words.add(item.word.text);
                }
            }
            List<CharQuery.CharRecord> detailList = ShuowenDatabase.getInstance().getWordsByList(words, 5168L);
            for (SearchItem item : itemList) {
                if (item.word.type == 2) {
                    // Every record is scanned, so if two records share the same zi, the later one
                    // wins.
                    for (CharQuery.CharRecord word : detailList) {
                        if (item.word.text.equals(word.zi)) {
                            WordDetail detail = new WordDetail();
                            detail.pinyin = DictUtil.formatPinyin(word.pinyin);
                            detail.radical = word.bushou;
                            detail.strokeCount = word.zongbihua;
                            detail.frequency = word.zipin;
                            item.detail = detail;
                        }
                    }
                } else {
                    // Non-character entries get a count from getCounts; the adapter reads it, as
                    // an Integer, only for type 1 rows.
                    item.detail = ShuowenDatabase.getInstance().getCounts(item.word.text).count;
                }
            }
            return itemList;
        }

        /**
         * Replaces historyItems with the enriched list, then either shows and refreshes the
         * history list or falls back to STATE_EMPTY when it is empty.
         */
        protected void showHistory(List<SearchItem> items) {
            super.onPostExecute(items);
            historyItems = items;
            if (historyItems.size() > 0) {
                showState(STATE_HISTORY);
                historyAdapter.setItems(historyItems);
                historyAdapter.notifyDataSetChanged();
            } else {
                showState(STATE_EMPTY);
            }
        }

    }

    /**
     * Renders a SearchItem row whose layout depends on word.type. Types 1 and 2 fill the search
     * text with detail lines; types 3 to 6 put the word in the cizu field.
     */
    class HistoryAdapter extends BaseAdapter {
        private List<SearchItem> items;

        private TextView pinyinText;

        private TextView contentText;

        private TextView detailText;

        private TextView cizuText;

        public HistoryAdapter() {
            items = new ArrayList<SearchItem>();
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not reach the view until setItems runs again.
         */
        public void setItems(List<SearchItem> theItems) {
            items.clear();
            for (SearchItem item : theItems) {
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; each type branch resets every field it hides, so stale
            // text from a recycled row does not show through.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.history_item, null);
            }
            pinyinText = (TextView)
                    convertView.findViewById(R.id.text_search);
            contentText = (TextView)
                    convertView.findViewById(R.id.text_content);
            detailText = (TextView)
                    convertView.findViewById(R.id.text_detail);
            cizuText = (TextView)
                    convertView.findViewById(R.id.text_cizu);
            SearchItem item = items.get(position);
            pinyinText.setText(item.word.text);
            Resources resources = getResources();
            switch (item.word.type) {
                case 1:
                    pinyinText.setText(item.word.text);
                    pinyinText.setVisibility(View.VISIBLE);
                    cizuText.setVisibility(View.GONE);
                    cizuText.setText("");
                    // The hanzi count appears only when a count was loaded and the text passes
                    // PinyinUtil.isPinyin; otherwise only the pinyin text is shown.
                    if (item.detail != null && PinyinUtil.isPinyin(item.word.text)) {
                        contentText.setText(R.string.search_pinyin_item);
                        detailText.setText(String.format(resources.getString(
                                R.string.search_hanzi_count), (Integer) item.detail));
                        contentText.setVisibility(View.VISIBLE);
                        detailText.setVisibility(View.VISIBLE);
                    } else {
                        contentText.setVisibility(View.GONE);
                        contentText.setText("");
                        detailText.setVisibility(View.GONE);
                        detailText.setText("");
                    }
                    break;
                case 2:
                    pinyinText.setText(item.word.text);
                    pinyinText.setVisibility(View.VISIBLE);
                    cizuText.setVisibility(View.GONE);
                    cizuText.setText("");
                    if (item.detail == null) {
                        contentText.setVisibility(View.GONE);
                        contentText.setText("");
                    } else {
                        String ptemplate = resources.getString(R.string.search_hanzi_item);
                        WordDetail detail = (WordDetail) item.detail;
                        // Empty pinyin or radical is replaced by the without_content string before
                        // formatting with the stroke count.
                        String pinyin = !TextUtils.isEmpty(detail.pinyin) ? detail.pinyin : getResources().getString(R.string.without_content);
                        String radical = !TextUtils.isEmpty(detail.radical) ? detail.radical : getResources().getString(R.string.without_content);
                        contentText.setText(String.format(ptemplate, pinyin,
                                radical, detail.strokeCount));
                        contentText.setVisibility(View.VISIBLE);
                    }
                    detailText.setVisibility(View.GONE);
                    detailText.setText("");
                    break;
                // Types 3, 4 and 5 differ only in the label string shown under the word; type 6
                // shows the word with no label.
                case 3:
                    cizuText.setVisibility(View.VISIBLE);
                    cizuText.setText(item.word.text);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    contentText.setText("");
                    contentText.setVisibility(View.GONE);
                    detailText.setText(R.string.detail_chengyu);
                    detailText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    cizuText.setVisibility(View.VISIBLE);
                    cizuText.setText(item.word.text);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    contentText.setText("");
                    contentText.setVisibility(View.GONE);
                    detailText.setText(R.string.detail_ciyu);
                    detailText.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    cizuText.setVisibility(View.VISIBLE);
                    cizuText.setText(item.word.text);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    contentText.setText("");
                    contentText.setVisibility(View.GONE);
                    detailText.setText(R.string.detail_ciyu_online);
                    detailText.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    cizuText.setVisibility(View.VISIBLE);
                    cizuText.setText(item.word.text);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    contentText.setText("");
                    contentText.setVisibility(View.GONE);
                    detailText.setText("");
                    detailText.setVisibility(View.GONE);
                    break;
                default:
                    ErrorReporter.reportUnknownType(item.word.type);
                    break;
            }
            return convertView;
        }

    }

    /**
     * Pairs a history record's text and type with a detail value. The detail is a WordDetail for
     * type 2, a count for other types, or null while not yet loaded.
     */
    class SearchItem {
        public SearchHistoryItem word;

        public Object detail;

        private SearchItem() {
        }
    }

    /**
     * Values copied from a CharRecord, with pinyin already passed through DictUtil.formatPinyin.
     */
    private class WordDetail {
        public String pinyin;
        public String radical;
        public int strokeCount;
        /**
         * Holds the record's frequency value; it is sent as the "zipin" extra.
         */
        public int frequency;
    }

    /**
     * taskType 1 adds counts to the pinyin candidates and 2 builds character suggestions; query is
     * the raw box text when the task was created.
     */
    private class SearchTask extends AsyncTask<Object, Object, List<SearchItem>> {

        private String query;
        private int taskType;

        public SearchTask(int type, String query) {
            taskType = type;
            this.query = query;
        }

        @Override
        protected List<SearchItem> doInBackground(Object... params) {
            return searchInBackground(params);
        }

        @Override
        protected void onPostExecute(List<SearchItem> result) {
            showResults(result);
        }

        /**
         * Runs on a worker thread. Any path can return an empty list, and showResults turns that
         * into the prompt for the task type.
         */
        protected List<SearchItem> searchInBackground(Object... params) {
            List<SearchItem> items = new ArrayList<SearchItem>(resultItems.size());
            switch (taskType) {
                case 1:
                    try {
                        // resultItems can be replaced or cleared on the UI thread during the copy;
                        // in that case the task returns an empty list.
                        for (SearchItem word : resultItems) {
                            SearchItem item = new SearchItem();
                            item.word = word.word;
                            item.detail = word.detail;
                            items.add(item);
                        }
                    } catch (ConcurrentModificationException e) {
                        items.clear();
                        return items;
                    }
                    // The database lookups are skipped and the list emptied if the box changed in
                    // the meantime, since showResults would discard the list anyway.
                    if (isInputUnchanged(query)) {
                        items = fillHanziCounts(items);
                    } else {
                        items.clear();
                    }
                    break;
                case 2:
                    // Multi-character text yields an empty list.
                    if (query.trim().length() > 1) {
                        break;
                    }
                    // Uses inputText as it is now; if it no longer matches query, the
                    // isInputUnchanged check below empties the result.
                    String text = inputText.trim();
                    int code = DictUtil.getCharCode(text);
                    CharRecord charDetail = ShuowenDatabase.getInstance().getWordById(code, 32769L);
                    // An id of zero or less means no such character, leaving the list empty and
                    // leading to the hanzi prompt.
                    if (charDetail.id > 0) {
                        // related characters come from the part of the decomposition before '#'
                        int maxLength = charDetail.chaizibishun.indexOf("#");
                        String prefix;
                        // Example: with '#' at index 3 the first three characters become the
                        // lookup string. With '#' at index 0 or absent, only the typed character
                        // is used. The typed character is put in front when the slice does not
                        // already contain it.
                        if (maxLength > 0) {
                            if (maxLength < MAX_PREVIEW_LENGTH) {
                                prefix = charDetail.chaizibishun.substring(0, maxLength);
                            } else {
                                prefix = charDetail.chaizibishun.substring(0, MAX_PREVIEW_LENGTH);
                            }
                            if (prefix.indexOf(text) < 0) {
                                prefix = text + prefix;
                            }
                        } else {
                            prefix = text;
                        }
                        List<CharRecord> words = ShuowenDatabase.getInstance().getWords(prefix, 18L);
                        // No matching words leaves the list empty, even though the character
                        // itself exists.
                        if (words.size() <= 0) {
                            break;
                        }
                        // The typed character always comes first; openItem depends on this for its
                        // position 0 case.
                        SearchItem item = new SearchItem();
                        item.word = new SearchHistoryItem();
                        item.word.text = text;
                        item.word.type = 2;
                        items.add(item);
                        try {
                            for (CharRecord word : words) {
                                // The typed character is skipped here so it does not appear twice.
                                if (!word.zi.equals(text)) {
                                    SearchItem aItem = new SearchItem();
                                    aItem.word = new SearchHistoryItem();
                                    aItem.word.text = word.zi;
                                    aItem.word.type = 2;
                                    items.add(aItem);
                                }
                            }
                        } catch (ConcurrentModificationException e) {
                            items.clear();
                            return items;
                        }
                        if (isInputUnchanged(query)) {
                            items = fillDetailsByPinyin(items);
                        } else {
                            items.clear();
                        }
                    }
                    break;
                default:
                    items = fillWordDetails(items);
                    break;
            }
            return items;
        }

        /**
         * Runs on the UI thread. A result whose query no longer equals the box is dropped entirely
         * and resultItems is left as it was.
         */
        protected void showResults(List<SearchItem> items) {
            super.onPostExecute(items);
            String query = searchInput.getText().toString();
            if (query.equals(this.query)) {
                resultItems = items;
                if (resultItems.size() > 0) {
                    showStateIfTextMatches(STATE_RESULTS, query);
                    resultAdapter.setItems(resultItems);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    switch (taskType) {
                        case 1:
                            showStateIfTextMatches(STATE_PINYIN_PROMPT, query);
                            break;
                        case 2:
                            showStateIfTextMatches(STATE_HANZI_PROMPT, query);
                            break;
                        default:
                            ErrorReporter.reportUnknownType(taskType);
                            break;
                    }
                }
            }
        }

        /**
         * Looks up each item one at a time: a count for type 1 text that passes isPinyin, a full
         * WordDetail for type 2.
         */
        private List<SearchItem> fillWordDetails(List<SearchItem> items) {
            for (SearchItem item : items) {
                switch (item.word.type) {
                    case 1:
                        if (PinyinUtil.isPinyin(item.word.text)) {
                            item.detail = ShuowenDatabase.getInstance().getCounts(item.word.text).count;
                        }
                        break;
                    case 2:
                        item.detail = loadWordDetail(item.word.text);
                        break;
                    default:
                        ErrorReporter.reportUnknownType(item.word.type);
                        break;
                }
            }
            return items;
        }

        /**
         * Every candidate gets a count, even those failing isPinyin; the adapter shows the count
         * only for text that passes.
         */
        private List<SearchItem> fillHanziCounts(List<SearchItem> items) {
            for (SearchItem item : items) {
                item.detail = ShuowenDatabase.getInstance().getCounts(item.word.text).count;
            }
            return items;
        }

        /**
         * Fetches all items in one batched query and then matches each item to its record by text.
         */
        private List<SearchItem> fillDetailsByPinyin(List<SearchItem> items) {
            List<String> words = new ArrayList<String>(items.size());
            for (SearchItem item : items) {
                words.add(item.word.text);
            }
            List<CharRecord> details = ShuowenDatabase.getInstance().getWordsByList(words, 5168L);
            for (SearchItem item : items) {
                item.detail = findWordDetail(item.word.text, details);
            }
            return items;
        }

        /**
         * Builds the WordDetail from a single getWord call.
         */
        private WordDetail loadWordDetail(String word) {
            WordDetail detail = new WordDetail();
            CharRecord charDetail = ShuowenDatabase.getInstance().getWord(word, 5168L);
            detail.pinyin = DictUtil.formatPinyin(charDetail.pinyin);
            detail.radical = charDetail.bushou;
            detail.strokeCount = charDetail.zongbihua;
            detail.frequency = charDetail.zipin;
            return detail;
        }

        /**
         * When no record matches, an empty WordDetail with null strings and zero counts is
         * returned, so detail is never null on this path and the row shows placeholders.
         */
        private WordDetail findWordDetail(String word, List<CharRecord> details) {
            WordDetail detail = new WordDetail();
            for (CharRecord charDetail : details) {
                if (charDetail.zi.equals(word)) {
                    detail.pinyin = DictUtil.formatPinyin(charDetail.pinyin);
                    detail.radical = charDetail.bushou;
                    detail.strokeCount = charDetail.zongbihua;
                    detail.frequency = charDetail.zipin;
                    break;
                }
            }
            return detail;
        }
    }

    /**
     * Invalid pinyin gives an empty list, so the type 1 task ends with STATE_PINYIN_PROMPT.
     * Otherwise the order is the query, its prefixes, then its suffixes. Example: 25 candidates
     * with 3 repeats among the first 19 give 16 rows.
     */
    private List<SearchItem> buildPinyinItems(String query) {
        List<SearchItem> items = new ArrayList<SearchItem>();
        if (PinyinUtil.isValidPinyin(query)) {
            SearchItem item = new SearchItem();
            item.word = new SearchHistoryItem();
            item.word.text = query;
            item.word.type = 1;
            items.add(item);
            List<String> prefixes = PinyinUtil.getPrefixes(query);
            for (String prefix : prefixes) {
                SearchItem aItem = new SearchItem();
                aItem.word = new SearchHistoryItem();
                aItem.word.text = prefix;
                aItem.word.type = 1;
                items.add(aItem);
            }
            List<String> suffixes = PinyinUtil.getSuffixes(query);
            for (String suffix : suffixes) {
                SearchItem aItem = new SearchItem();
                aItem.word = new SearchHistoryItem();
                aItem.word.text = suffix;
                aItem.word.type = 1;
                items.add(aItem);
            }
            List<SearchItem> uniqueItems = new ArrayList<SearchItem>();
            int size = items.size();
            for (int i = 0; i < size && i != MAX_RESULT_COUNT; i++) {
                SearchItem item1 = items.get(i);
                if (!containsWord(uniqueItems, item1.word.text)) {
                    uniqueItems.add(item1);
                }
            }
            items = uniqueItems;
        }
        return items;
    }

    /**
     * Returns false only when a valid pinyin search opened its screen. A repeat call while
     * searching is set does nothing and returns true.
     */
    private boolean submitSearch(String searchText) {
        boolean processed = true;
        if (!searching) {
            searching = true;
            if (DictUtil.isLatinText(searchText)) {
                // Lowercased before validation and storage, so "MA" and "ma" are checked and saved
                // as the same entry.
                searchText = searchText.toLowerCase();
                if (PinyinUtil.isValidPinyin(searchText)) {
                    if (SettingsProvider.isHistoryEnabled(this)) {
                        SearchHistoryProvider.addRecord(this, searchText, 1);
                    }
                    Intent searchIntent = new Intent(SearchActivity.this, PinyinSearchResultActivity.class);
                    searchIntent.putExtra("search", searchText);
                    startActivity(searchIntent);
                    Analytics.onEvent(SearchActivity.this, "search_pinyin_lookup");
                    searching = false;
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    processed = false;
                } else {
                    Toast.makeText(this, R.string.search_pinyin_not_exist, Toast.LENGTH_SHORT).show();
                    Analytics.onEvent(SearchActivity.this, "search_error_pinyin_lookup");
                    searching = false;
                }
            } else {
                if (searchText.length() == 1) {
                    int code = DictUtil.getCharCode(searchText);
                    // The lookup is asynchronous; searching stays true until onResult passes the
                    // record to handleLookupResult.
                    DictionaryRequester.getInstance(this).requestSearchWord(4, code, 37939L, this);
                } else {
                    showState(STATE_HANZI_LENGTH_PROMPT);
                    searching = false;
                }
            }
        }
        return processed;
    }

    /**
     * Handles the download of package 3. If that download is already running, it is brought to the
     * foreground instead of started again.
     */
    private void startPackageDownload() {
        if (DictDownloader.isDownloading(3)) {
            DictDownloader.moveToForeground(3);
            Toast.makeText(this, R.string.package_downloading_search_page, Toast.LENGTH_SHORT).show();
        } else {
            // On mobile data the user is asked to confirm first; the dialog's positive (是)
            // listener is the one that downloads.
            if (NetworkUtil.isMobileConnected(this)) {
                showDownloadDialog(R.string.mobiledata_download_ciku_package);
            } else if (NetworkUtil.isNetworkAvailable(this)) {
                // Checks isDownloading again and also requires DictUtil.canDownload; when
                // canDownload refuses, nothing is started and no toast appears.
                if (!DictDownloader.isDownloading(3)) {
                    if (DictUtil.canDownload(this, 3)) {
                        DictDownloader.startDownload(this, 3, false);
                        Toast.makeText(this, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the positive listener starts the download; the negative one just receives the dialog.
     */
    private void showDownloadDialog(int message) {
        ConfirmDialog downloadDialog = new ConfirmDialog(this);
        downloadDialog.setMessage(message);
        downloadDialog.setNegativeText(R.string.no);
        downloadDialog.setPositiveText(R.string.yes);
        downloadDialog.setNegativeListener(new SearchDialogCloseListener(this, downloadDialog));
        downloadDialog.setPositiveListener(new SearchDownloadListener(this, downloadDialog));
        downloadDialog.show();
    }

    /**
     * A linear scan comparing text exactly; the lists it checks hold at most 19 entries.
     */
    private boolean containsWord(List<SearchItem> dest, String word) {
        boolean contains = false;
        for (SearchItem search : dest) {
            if (search.word.text.equals(word)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private class HideKeyboardOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        }
    }

    private void startHistoryLoad() {
        HistoryLoadTask task = new HistoryLoadTask();
        // From API 11 on, plain execute runs tasks one after another, so the thread pool lets the
        // history load and searches run at the same time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    private void startSearchTask(int type, String query) {
        SearchTask task = new SearchTask(type, query);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // Only the history list has this listener, so positions are checked against historyItems.
        // A press on the footer falls outside the range and returns false, leaving it to its own
        // click handling.
        if (position >= 0 && position < historyItems.size()) {
            SearchItem item = historyItems.get(position);
            ConfirmDialog deleteDialog = new ConfirmDialog(this);
            deleteDialog.setMessage(R.string.delete_search_history_item_longclick);
            deleteDialog.setNegativeText(R.string.no);
            deleteDialog.setPositiveText(R.string.yes);
            deleteDialog.setNegativeListener(new SearchCancelListener(this, deleteDialog));
            // The item is captured at press time and handed to the delete listener along with the
            // dialog.
            deleteDialog.setPositiveListener(new SearchItemDeleteListener(this, item, deleteDialog));
            deleteDialog.show();
            handled = true;
        }
        return handled;
    }

    /**
     * Holds a text together with a list of candidate strings.
     */
    private class SearchKeys {
        public String text;
        public List<String> candidates;

        public SearchKeys(String text, List<String> candidates) {
            this.text = text;
            this.candidates = candidates;
        }
    }

    /**
     * Called from SearchTask's worker thread, where it reads the EditText's contents. An
     * IndexOutOfBoundsException while reading is reported and treated as changed input.
     */
    private boolean isInputUnchanged(String query) {
        boolean unchanged = false;
        Editable input = searchInput.getText();
        try {
            if (input.toString().equals(query)) {
                unchanged = true;
            }
        } catch (IndexOutOfBoundsException e) {
            // Element 0 of a new Throwable's stack is this method's own frame, so the report
            // carries this file and line along with the query.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), "Children thread query value is :" + query);
        }
        return unchanged;
    }

    /**
     * An id above zero means the character was found: a type 2 history entry is recorded and
     * HanziSearchResultActivity opens with every field of the record. searching is cleared in both
     * outcomes, so edits and submissions work again.
     */
    private void handleLookupResult(CharRecord detail) {
        if (detail.id > 0) {
            if (SettingsProvider.isHistoryEnabled(this)) {
                SearchHistoryProvider.addRecord(this, detail.zi, 2);
            }
            Intent detailIntent = new Intent(this, HanziSearchResultActivity.class);
            detailIntent.putExtra("id", detail.id);
            detailIntent.putExtra("zi", detail.zi);
            detailIntent.putExtra("pinyin", detail.pinyin);
            detailIntent.putExtra("bushou", detail.bushou);
            detailIntent.putExtra("zongbihua", detail.zongbihua);
            detailIntent.putExtra("zipin", detail.zipin);
            detailIntent.putExtra("chaizibishun", detail.chaizibishun);
            startActivity(detailIntent);
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            Analytics.onEvent(this, "search_hanzi_lookup");
        } else {
            Toast.makeText(this, R.string.search_without_result, Toast.LENGTH_SHORT).show();
            Analytics.onEvent(this, "search_error_char_lookup");
        }
        searching = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
