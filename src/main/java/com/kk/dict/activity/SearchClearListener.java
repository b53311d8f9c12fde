/*
 * Click handler for a SearchActivity confirm button that empties the stored search history and
 * then brings the on-screen list and state in line with it.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.SearchHistoryProvider;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Clears the search history, refreshes the list and closes the dialog.
 */
class SearchClearListener implements View.OnClickListener {
    final SearchActivity mActivity;
    final ConfirmDialog mDialog;

    SearchClearListener(SearchActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      SearchHistoryProvider.clear(mActivity);
      // historyItems is reloaded from storage before it goes to the adapter, so the adapter gets
      // the post-clear list; the empty state is then shown without checking the size.
      mActivity.loadHistory();
      mActivity.historyAdapter.setItems(mActivity.historyItems);
      mActivity.historyAdapter.notifyDataSetChanged();

      mActivity.showState(SearchActivity.STATE_EMPTY);
      mDialog.dismiss();
    }
}
