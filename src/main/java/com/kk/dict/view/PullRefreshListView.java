/*
 * Extends ListView with a pull-down-to-refresh header row and a load-more footer row, and reports
 * both actions to an OnRefreshListener. onTouchEvent tracks a drag that starts with the list at
 * its top and grows the header's top padding with the drag. Releasing past a density-scaled
 * threshold calls refresh, while footer clicks and scrolling to rest on the footer call loadMore.
 * mRefreshing and mLoadingMore keep the two actions from running at once and stay set until the
 * host calls refreshComplete or loadMoreComplete. mFooterCanRefresh stops further pages and
 * switches the footer text.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.dictsw.R;

/**
 * 下拉刷新、底部加载更多的列表。
 * 列表恰好有一行表头（下拉时显示的提示行，位置 0）和一行不可选中的表尾（加载更多）：
 * 点击表尾或滚动停在表尾时加载下一页，下拉表头超过一定距离后松开即刷新。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface OnRefreshListener {
        void onRefresh(PullRefreshListView listView);

        void onLoadMore(PullRefreshListView listView);
    }

    private static final int PULL_THRESHOLD_DP = 60;

    /**
     * Used only to skip loading more once the activity is finishing; when it is null, that check
     * is skipped.
     */
    private Activity mActivity;
    private OnRefreshListener mListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private LinearLayout mFooterView;
    private TextView mFooterText;

    private boolean mRefreshing;
    private boolean mLoadingMore;
    /**
     * Starts true, so pages after the first can load until the host says otherwise.
     */
    private boolean mFooterCanRefresh = true;

    /**
     * True while the current gesture began at, or has reached, the top of the list. mStartY is
     * where tracking began and mPullDistance is the last computed pull height.
     */
    private boolean mTracking;
    private float mStartY;
    private int mPullDistance;

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 表头：外层一直在列表里，提示文字只在下拉或刷新时显示
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // false keeps the header row at position 0 from being selected as an item.
        addHeaderView(mHeaderView, null, false);

        // 表尾：不可选中，点击自己加载更多
        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, 24, 0, 24);
        mFooterText.setText(R.string.pull_refresh_load_more);
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnClickListener(this);
        addFooterView(mFooterView, null, false);

        setOnScrollListener(this);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnActionListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * @param canRefresh false 时表尾显示没有更多，不再加载下一页
     */
    public void setFooterCanRefresh(boolean canRefresh) {
        mFooterCanRefresh = canRefresh;
        // While a page is loading, the footer keeps its loading text; loadMoreComplete applies the
        // stored flag afterwards.
        if (!mLoadingMore) {
            mFooterText.setText(canRefresh ? R.string.pull_refresh_load_more : R.string.pull_refresh_no_more);
        }
    }

    public void refreshComplete() {
        mRefreshing = false;
        // Also resets the pull distance, so the next gesture starts from zero.
        hideHeader();
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        mFooterText.setText(mFooterCanRefresh ? R.string.pull_refresh_load_more : R.string.pull_refresh_no_more);
    }

    @Override
    public void onClick(View v) {
        if (v == mFooterView) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滚动停下时表尾在屏幕内，就加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            // The footer is the last adapter position, so this fires when the footer is on screen
            // at rest; loadMore still applies its own guards.
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void loadMore() {
        // Ignored while either action is running, when no more pages are allowed, or when no
        // listener is set.
        if (mListener == null || !mFooterCanRefresh || mLoadingMore || mRefreshing) {
            return;
        }
        // 只有表头和表尾时没有可续的页
        if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        if (mActivity != null && mActivity.isFinishing()) {
            return;
        }
        // The flag is set before the callback, so a footer tap during the host's request is
        // ignored until loadMoreComplete.
        mLoadingMore = true;
        mFooterText.setText(R.string.pull_refresh_loading);
        mListener.onLoadMore(this);
    }

    private void refresh() {
        if (mListener == null || mRefreshing || mLoadingMore) {
            // A release past the threshold while a page is loading just collapses the header
            // instead of starting a second action.
            hideHeader();
            return;
        }
        // The header stays open with fixed padding until refreshComplete hides it.
        mRefreshing = true;
        mHeaderText.setText(R.string.pull_refresh_refreshing);
        mHeaderText.setPadding(0, 24, 0, 24);
        mHeaderText.setVisibility(View.VISIBLE);
        mListener.onRefresh(this);
    }

    private void hideHeader() {
        mPullDistance = 0;
        mHeaderText.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only if the list is already at its top when the finger goes
                // down.
                mTracking = isAtTop();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts tracking once it scrolls to the top, and the
                // pull is measured from that point.
                if (!mTracking && isAtTop()) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                if (mTracking && !mRefreshing) {
                    // 手指移动距离的一半作为表头的下拉高度
                    mPullDistance = (int) ((ev.getY() - mStartY) / 2);
                    if (mPullDistance > 0) {
                        mHeaderText.setText(mPullDistance > getThreshold()
                                ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
                        // The pull distance becomes the header's top padding, so the header text
                        // slides down with the finger.
                        mHeaderText.setPadding(0, mPullDistance, 0, 24);
                        mHeaderText.setVisibility(View.VISIBLE);
                    } else {
                        hideHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking && !mRefreshing) {
                    // Example: at density 2 the threshold is 120 px, so the finger must travel
                    // more than 240 px for a release to refresh.
                    if (mPullDistance > getThreshold()) {
                        refresh();
                    } else {
                        hideHeader();
                    }
                }
                // Cleared on every up or cancel, so the next gesture must qualify again.
                mTracking = false;
                break;
            default:
                break;
        }
        // The event is always passed on, so normal scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Positions 0 and 1 both count because the header occupies position 0. A list with no children
     * is treated as being at the top.
     */
    private boolean isAtTop() {
        // 收起的表头高度为 0，列表不算它可见，这时第一行应用在顶端也算到顶
        return getFirstVisiblePosition() <= getHeaderViewsCount()
                && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private int getThreshold() {
        // Converts the 60 dp threshold to pixels; at density 1.5 it is 90 px.
        return (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }
}
