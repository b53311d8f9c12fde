/*
 * Shows recommended apps, fetched from a paged JSON endpoint, in a pull-to-refresh list. loadPage
 * builds the request URL and starts an AppListTask, which downloads on a worker thread and parses
 * on the main thread in onProgressUpdate, filling the shared mAppList. Parsing then posts one of
 * three result codes to StateHandler, which switches between the list, waiting and error layouts
 * and ends any pending refresh or load-more on the list view. mLoading allows one request at a
 * time, while mRefreshing and mLoadingMore record which gesture started it and steer both parsing
 * and the final UI.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.NetworkUtil;
import com.kk.dict.util.ResultHolder;
import com.kk.dict.util.WebUtils;
import com.kk.dict.view.AppIconLoader;
import com.kk.dict.view.PullRefreshListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a pull-to-refresh list of recommended apps, loaded page by page from the server.
 */
public class TradeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
                       PullRefreshListView.OnRefreshListener {

    /**
     * Codes posted to StateHandler: RESULT_EMPTY on any empty or failed load-more, so existing
     * rows stay shown, and RESULT_ERROR on an empty or failed first page, retry or refresh.
     */
    private static final int RESULT_ERROR = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_EMPTY = 3;
    /**
     * Compared with the HTTP code from WebUtils.requestUrl and with the JSON "status" field; both
     * must equal 200 before rows are parsed.
     */
    private static final int HTTP_OK = 200;

    /**
     * Base request URL ending in '?', so loadPage can append the query parameters directly.
     */
    private static final String API_URL = "https://apps.example/appRecommend/list.do?";
    private static final String PARAM_START_INDEX = "startIndex";
    private static final String PARAM_LIMIT = "limit";

    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_SLOGAN = "slogan";
    private static final String KEY_URL = "url";


    /**
     * Rows asked for per page; also the step onLoadMore adds to mStartIndex and the yardstick
     * StateHandler uses to decide that no more pages exist.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Offset of the page being requested: retry and refresh reset it to 0, and each load-more
     * raises it by PAGE_SIZE. Example: two load-mores after the first page give 20.
     */
    private int mStartIndex;
    private StateHandler mStateHandler;

    private Button mTitleButton;
    private LinearLayout mContainer;
    private PullRefreshListView mListView;
    private LinearLayout mWaitingLayout, mErrorLayout;
    private Button mRetryButton;

    private AppListAdapter mAdapter;
    /**
     * Set by loadPage and cleared on every exit path of onProgressUpdate; while it is true,
     * further loadPage calls return at once, so a second task is never started.
     */
    private volatile boolean mLoading;
    /**
     * Set when a pull-down refresh started the current request; StateHandler clears it, ends the
     * header animation and shows the refresh toast.
     */
    private boolean mRefreshing;
    /**
     * Set when a load-more started the current request; it turns empty or failed results into
     * RESULT_EMPTY instead of RESULT_ERROR and keeps the new page from clearing mAppList.
     */
    private boolean mLoadingMore;
    private final String LOG_TAG = "kkdict_trade";

    /**
     * Rows the adapter shows; cleared only when a first page or refresh returns at least one row,
     * and appended to on each parsed entry.
     */
    private List<AppInfo> mAppList = new LinkedList<AppInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade);

        mStateHandler = new StateHandler(this);

        mTitleButton = (Button) findViewById(R.id.button_title);
        mContainer = (LinearLayout) findViewById(R.id.linear_container);
        mListView = (PullRefreshListView) findViewById(R.id.list_app);
        mWaitingLayout = (LinearLayout) findViewById(R.id.linear_waiting);
        mErrorLayout = (LinearLayout) findViewById(R.id.linear_error);
        mRetryButton = (Button) findViewById(R.id.button_retry);

        mTitleButton.setOnClickListener(this);
        mRetryButton.setOnClickListener(this);

        mAdapter = new AppListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setActivity(this);
        mListView.setOnActionListener(this);
        mListView.setOnItemClickListener(this);


        // Fetches the first page at once; mStartIndex is still 0 here because int fields start at
        // zero.
        loadPage(mStartIndex); 


        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "trade_page_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter before teardown so the list no longer holds it.
        mListView.setAdapter(null);
        super.onDestroy();
    }

    private void initData() {

    }
    /**
     * Starts one AppListTask for the page at startidx unless a request is already running.
     * Example: startidx 10 asks for startIndex=10&limit=10, plus an r value from a Random seeded
     * with the current time, which makes successive request URLs differ.
     */
    private void loadPage(int startidx) {
        if (mLoading)
            return;
        mLoading = true;
        String url = API_URL + PARAM_START_INDEX+"="+startidx+"&"+PARAM_LIMIT+"="+PAGE_SIZE
                + "&r=" + new Random(System.currentTimeMillis()).nextInt();
        AppListTask task = new AppListTask(this);
        // From Honeycomb on, execute() runs tasks one by one on a shared serial executor; the
        // thread pool lets this fetch run alongside other AsyncTasks, while older versions use
        // plain execute().
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            task.execute(url);
        }
    }

    @Override
    public void onClick(View view) {
        // The title button returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above an existing MainActivity in the task instead of stacking another copy.
        if (view.equals(mTitleButton)) {
            Intent intent = new Intent(TradeActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view.equals(mRetryButton)) {
            // Retry swaps the error layout for the waiting layout and fetches again from offset 0.
            mWaitingLayout.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
            mStartIndex = 0;
            loadPage(mStartIndex);
        }
    }

    /**
     * Pull-down handler: without network it ends the refresh at once with a toast; otherwise it
     * marks a refresh, turns the footer back on in case an earlier short page switched it off, and
     * reloads from offset 0.
     */
    @Override
    public void onRefresh(PullRefreshListView listView) {
        if (listView.equals(mListView)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                mRefreshing = true;
                mListView.setFooterCanRefresh(true);
                mStartIndex = 0;
                loadPage(mStartIndex);
            } else {
                Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
                mListView.refreshComplete();
            }
        }
    }

    /**
     * Footer handler: it advances the offset by PAGE_SIZE before fetching, so with 10 rows shown
     * it requests startIndex=10; without network it only ends the footer animation with a toast.
     */
    @Override
    public void onLoadMore(PullRefreshListView listView) {
        if (listView.equals(mListView)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                mLoadingMore = true;
                mStartIndex += PAGE_SIZE;
                loadPage(mStartIndex);
            } else {
                Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
                mListView.loadMoreComplete();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first row of the list is the pull-to-refresh header.
        position -= 1;
        // A header tap gives -1 after the shift and is ignored; for item rows, position indexes
        // mAppList directly.
        if (position >= 0) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                String url = mAppList.get(position).url;
                WebUtils.openUrl(TradeActivity.this, url);
            } else {
                Toast.makeText(TradeActivity.this,
                        R.string.trade_download_without_network,
                        Toast.LENGTH_SHORT).show();
            }
            // Put back to the raw list position before logging, so a tap on the first app is
            // reported as 1.
            position++;
            Analytics.onEvent(TradeActivity.this,
                    "trade_page_item_click", "trade_page_item_position",
                    String.valueOf(position));
        }
    }

    /**
     * Binds mAppList entries to row_listview_item rows and loads each icon through an
     * AppIconLoader built on the application context.
     */
    private class AppListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        private AppIconLoader mImageLoader;

        public AppListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageLoader = new AppIconLoader(mContext.getApplicationContext());
        }

        @Override
        public int getCount() {
            return mAppList.size();
        }

        /**
         * Returns the position itself rather than an AppInfo; onItemClick reads mAppList directly
         * instead of calling this.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused only when its id is the row layout's root id; any other
            // view is replaced by a freshly inflated row.
            if (view == null || view.getId() != R.id.linear_row_item) {
                view = mInflater.inflate(R.layout.row_listview_item, null);
            }

            TextView appNameView = (TextView)view.findViewById(R.id.text_app_name);
            ImageView appIconView = (ImageView)view.findViewById(R.id.image_app_icon);
            TextView appExplanationView = (TextView)view.findViewById(R.id.text_app_explanation);
            ImageView splitLineView = (ImageView)view.findViewById(R.id.image_split_line);

            AppInfo appInfo = mAppList.get(position);

            appNameView.setText(appInfo.name);
            appExplanationView.setText(appInfo.slogan);

            // The last row hides its divider line and every other row shows it; both branches are
            // set, so a recycled row never keeps a stale state.
            if (position == mAppList.size() - 1) {
                splitLineView.setVisibility(View.GONE);
            } else {
                splitLineView.setVisibility(View.VISIBLE);
            }

            mImageLoader.load(appInfo.iconUrl, appIconView, R.drawable.app_default);

            return view;
        }
    }

    /**
     * Fetches one page. doInBackground runs the blocking request off the main thread, and
     * publishProgress hands the status code and body to onProgressUpdate, which runs on the main
     * thread and does all parsing and shared-state changes there; the task's own result is always
     * null.
     */
    private class AppListTask extends AsyncTask<Object, Object, Object> {
        private Context mContext;

        AppListTask(Context context) {
            mContext = context;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            String strUrl = (String)arg0[0];

            long tid = Thread.currentThread().getId();
            Log.i(LOG_TAG, "Thread: " + tid + "  GET Url: " + strUrl);
            // The holder starts empty; requestUrl puts the response body into value and returns
            // the HTTP status code that onProgressUpdate compares with HTTP_OK.
            ResultHolder<String> resultHolder = new ResultHolder<String>(null);
            int retCode = WebUtils.requestUrl(strUrl, resultHolder);
            Log.i(LOG_TAG, "Thread: " + tid + "  RetCode: " + retCode +
                    "  Response: " + resultHolder.value);

            publishProgress(retCode, resultHolder.value);

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            int result = (Integer)values[0];
            String response = (String)values[1];
            // Rows are parsed only when the HTTP code is 200 and the body is non-empty; every
            // other case falls to the final else.
            if (result == HTTP_OK && !TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt(KEY_STATUS);
                    if (status == HTTP_OK) {
                        JSONArray jsonArray = jsonObj.getJSONArray(KEY_DATA);
                        int len = jsonArray.length();
                        // An empty data array is read by gesture: during load-more it means the
                        // list has ended (RESULT_EMPTY, rows kept), while for a first page or
                        // refresh it is treated as an error.
                        if (mLoadingMore) {
                            if (len == 0) {
                                mStateHandler.sendEmptyMessage(RESULT_EMPTY);
                                mLoading = false;
                                return;
                            }
                        } else {
                            if (len == 0) {
                                mStateHandler.sendEmptyMessage(RESULT_ERROR);
                                mLoading = false;
                                return;
                            } else {
                                // Old rows are dropped only once a refresh or first page has
                                // returned data, so a failed refresh leaves the previous list in
                                // place.
                                mAppList.clear();
                            }
                        }

                        // Each entry must hold all four string keys; a missing key throws
                        // JSONException into the catch below, and the rows already added in this
                        // loop stay in mAppList.
                        for (int k = 0; k < len; k++) {
                            AppInfo appInfo = new AppInfo();
                            JSONObject appObj = (JSONObject)jsonArray.get(k);
                            appInfo.name = appObj.getString(KEY_APP_NAME);
                            appInfo.iconUrl = appObj.getString(KEY_ICON_URL);
                            appInfo.slogan = appObj.getString(KEY_SLOGAN);
                            appInfo.url = appObj.getString(KEY_URL);

                            mAppList.add(appInfo);
                        }

                        mStateHandler.sendEmptyMessage(RESULT_SUCCESS);
                        mLoading = false;
                    } else {
                        // A JSON status other than 200 is handled like other failures:
                        // RESULT_EMPTY during load-more, RESULT_ERROR otherwise.
                        if (mLoadingMore) {
                            mStateHandler.sendEmptyMessage(RESULT_EMPTY);
                        } else {
                            mStateHandler.sendEmptyMessage(RESULT_ERROR);
                        }
                        mLoading = false;
                        return;
                    }
                } catch (Exception e) {
                    // The reported location is the top frame of a Throwable created right here in
                    // the catch block, while e.toString() carries the exception's class and
                    // message.
                    StackTraceElement trace = new Throwable().getStackTrace()[0];
                    String errorLocation = trace.getFileName() + ":" + trace.getLineNumber();
                    Analytics.reportError(errorLocation, e.toString());
                    if (mLoadingMore) {
                        mStateHandler.sendEmptyMessage(RESULT_EMPTY);
                    } else {
                        mStateHandler.sendEmptyMessage(RESULT_ERROR);
                    }
                    mLoading = false;
                    return;
                }
            } else {
                // Non-200 HTTP codes and empty bodies follow the same load-more split as the other
                // failures.
                if (mLoadingMore) {
                    mStateHandler.sendEmptyMessage(RESULT_EMPTY);
                } else {
                    mStateHandler.sendEmptyMessage(RESULT_ERROR);
                }
                mLoading = false;
                return;
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views;
     * each case sets layout visibility and ends whichever list gesture is pending.
     */
    private class StateHandler extends Handler {
        private Context mContext;

        StateHandler (Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides the list and shows the error layout with its retry button; both the
                // refresh and load-more indicators are ended, since either gesture may have led
                // here.
                case RESULT_ERROR: {
                    mRefreshing = false;
                    mLoadingMore = false;
                    mContainer.setVisibility(View.GONE);
                    mWaitingLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);

                    mListView.refreshComplete();
                    mListView.loadMoreComplete();

                    break;
                }
                case RESULT_SUCCESS: {
                    mContainer.setVisibility(View.VISIBLE);
                    mWaitingLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.GONE);

                    int size = mAppList.size();
                    // Turns off the load-more footer when the page came back short or the list has
                    // reached 200 rows. Example: mStartIndex 10 and 17 rows gives 17 < 20, so no
                    // further loading; 20 rows leaves the footer on, and onRefresh turns it back
                    // on.
                    if (size < mStartIndex + PAGE_SIZE || size >= 200) {
                        mListView.setFooterCanRefresh(false);
                    }

                    mAdapter.notifyDataSetChanged();

                    // The success toast appears only when a pull-down started the request, not
                    // after the first load or a retry.
                    if (mRefreshing) {
                        mRefreshing = false;
                        mListView.refreshComplete();

                        Toast.makeText(mContext, R.string.refresh_succ,
                                Toast.LENGTH_SHORT).show();
                    }

                    if (mLoadingMore) {
                        mLoadingMore = false;
                        mListView.loadMoreComplete();

                    }

                    break;
                }

                // Keeps the current rows visible and ends both gestures; the footer rule matches
                // the success case. Example: a load-more at offset 20 with 20 rows gives 20 < 30,
                // so the footer is turned off.
                case RESULT_EMPTY: {
                    mContainer.setVisibility(View.VISIBLE);
                    mWaitingLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.GONE);

                    if (mRefreshing) {
                        mRefreshing = false;
                        mListView.refreshComplete();

                        Toast.makeText(mContext, R.string.refresh_succ,
                                Toast.LENGTH_SHORT).show();
                    }

                    if (mLoadingMore) {
                        mLoadingMore = false;
                        mListView.loadMoreComplete();
                    }
                    int size = mAppList.size();
                    if (size < mStartIndex + PAGE_SIZE || size >= 200) {
                        mListView.setFooterCanRefresh(false);
                    }

                    break;
                }
                // Any other message code is unexpected and goes to ErrorReporter.
                default:
                    ErrorReporter.report();
                    break;
            }
        }
    }

    /**
     * Back opens MainActivity with CLEAR_TOP instead of finishing, the same as the title button.
     */
    @Override
    public void onBackPressed() {
      Intent intent = new Intent(TradeActivity.this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }

    /**
     * One parsed entry holding the appName, iconUrl, slogan and url strings from the JSON; url is
     * opened on tap, and the other three fill the row.
     */
    public static class AppInfo {
        public String name;
        public String iconUrl;
        public String slogan;
        public String url;
    }
}
