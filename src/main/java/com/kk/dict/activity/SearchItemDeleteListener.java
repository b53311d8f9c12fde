/*
 * Click handler for a per-entry ConfirmDialog in SearchActivity that removes one word from stored
 * history and from the shown list.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.SearchHistoryProvider;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Removes one entry from the search history, then closes the dialog.
 */
class SearchItemDeleteListener implements View.OnClickListener {
    final SearchActivity mActivity;
    final ConfirmDialog mDialog;
    final SearchActivity.SearchItem mItem;

    SearchItemDeleteListener(SearchActivity activity, SearchActivity.SearchItem item, ConfirmDialog dialog) {
        mActivity = activity;
        mItem = item;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      // Storage deletes by the word's text, while the in-memory list removes this same item by
      // equals, so both drop the same entry.
      SearchHistoryProvider.delete(mActivity, mItem.word.text);
      mActivity.historyItems.remove(mItem);
      mActivity.historyAdapter.setItems(mActivity.historyItems);
      mActivity.historyAdapter.notifyDataSetChanged();

      // Only when the last entry is gone does the screen switch to STATE_EMPTY; otherwise the
      // shortened list stays visible.
      if (mActivity.historyItems.size() <= 0) {
          mActivity.showState(SearchActivity.STATE_EMPTY);
      }
      mDialog.dismiss();
    }
}
