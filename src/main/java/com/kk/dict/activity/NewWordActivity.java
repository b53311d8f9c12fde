/*
 * Shows the saved word list in a ListView with a count header and a watermark footer, and lets the
 * user open or delete entries. Each onResume asks DataManager for the list under id 14. onResult
 * takes that list, plus the results for id 15 (a true result empties the list) and id 16 (one
 * deleted record), and keeps one List instance shared with WordAdapter. The show-delete checkbox
 * switches every row between open mode and delete mode. In open mode a tap opens DetailActivity
 * and a long press asks to delete. In delete mode a row shows its own delete button and the
 * delete-all button appears. When a deletion leaves the list empty, the screen shows a toast and
 * closes.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DataCallbacks;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.HistoryContract;
import com.kk.dict.dictsw.provider.HistoryContract.HistoryRecord;
import com.kk.dict.dispatch.ActionCallbacks;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.DictUtil;
import com.kk.dict.view.ConfirmDialog;

import java.util.LinkedList;
import java.util.List;

public class NewWordActivity extends Activity implements View.OnClickListener,
        DataCallbacks.DataListener {
    private Button titleButton;

    private Button deleteAllButton;

    private CheckBox showDeleteCheckBox;

    private ListView wordListView;

    private WordAdapter adapter;

    /**
     * The same List instance the adapter holds after onResult id 14, so removals here show in the
     * rows on the next notifyDataSetChanged. It stays null until the first load result arrives.
     */
    private List<HistoryRecord> words;

    /**
     * Lives in the list header, so it scrolls with the rows; updateCountText fills it after every
     * change.
     */
    private TextView countText;

    /**
     * Never read or written.
     */
    private boolean deleting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_word);
        titleButton = (Button) findViewById(R.id.button_title);
        showDeleteCheckBox = (CheckBox) findViewById(R.id.checkbox_show_delete);
        wordListView = (ListView) findViewById(R.id.vocabulary_history_listview_id);
        deleteAllButton = (Button) findViewById(R.id.vocabulary_delete_all_btn_id);
        titleButton.setOnClickListener(this);
        showDeleteCheckBox.setOnCheckedChangeListener(new ShowDeleteCheckListener());
        deleteAllButton.setOnClickListener(this);
        // Header and footer are added before setAdapter, as older ListView versions require.
        View header = LinearLayout.inflate(this, R.layout.new_word_header_view, null);
        countText = (TextView) header.findViewById(R.id.new_word_count_text);
        wordListView.addHeaderView(header);
        View view = getLayoutInflater().inflate(R.layout.watermark, null);
        wordListView.addFooterView(view);
        // The adapter starts with its own empty list, so getCount works before the first load
        // result arrives.
        adapter = new WordAdapter();
        wordListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from DetailActivity; the
        // result comes back through onResult as id 14.
        DataManager.getInstance(this).load(14, this, this);
        Analytics.onResume(this);
        Analytics.onEvent(this, "new_word_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Runs after each load. The delete-all button starts hidden, and an empty list hides the
     * checkbox (INVISIBLE keeps its layout space). A non-empty list unchecks the checkbox, which
     * puts the rows back in open mode; the change listener only fires if the checkbox was checked.
     */
    private void updateViews() {
        deleteAllButton.setVisibility(View.GONE);
        if (words.size() == 0) {
            showDeleteCheckBox.setVisibility(View.INVISIBLE);
        } else {
            showDeleteCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(deleteAllButton)) {
            // Asks before clearing everything; the yes and no handlers are separate classes that
            // are given both this activity and the dialog.
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.delete_all_new_word);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new NewWordDismissListener(this, dialog));
            dialog.setPositiveListener(new NewWordClearListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
        case 14:
            // Unchecked cast: id 14 is the load started in onResume. The same list object is
            // handed to the adapter, so later edits to words are what the adapter shows.
            words = (List<HistoryRecord>) result;
            adapter.setWords(words);
            adapter.notifyDataSetChanged();
            updateCountText();
            updateViews();
            break;
        // A false result leaves the screen unchanged.
        case 15:
            boolean deleted = (Boolean) result;
            if (deleted) {
                words.clear();
                Toast.makeText(this, R.string.new_word_deleteall_toast_text, Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        case 16:
            // A null record leaves the list and count untouched.
            HistoryRecord record = (HistoryRecord) result;
            if (record != null) {
                // List.remove matches by equals, so the returned record must equal the row's
                // record. Example: with three words, one deletion updates the count to 2; deleting
                // the last word instead shows the toast and finishes.
                words.remove(record);
                if (words.size() == 0) {
                    Toast.makeText(this, R.string.new_word_deleteall_toast_text,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                adapter.notifyDataSetChanged();
                updateCountText();
            }
            break;
        default:
            ErrorReporter.reportUnknownType(id);
            break;
        }
    }

    private void updateCountText() {
        // The string resource is a format pattern filled with the list size, so three words put 3
        // into it.
        String text = String.format(getResources().getString(R.string.new_word_count_text), words.size());
        countText.setText(text);
    }

    /**
     * Binds one row per record. Ids are just positions, so they shift as records are removed.
     */
    private class WordAdapter extends BaseAdapter {
        private List<HistoryContract.HistoryRecord> words;

        public WordAdapter() {
            words = new LinkedList<HistoryContract.HistoryRecord>();
        }

        public void setWords(List<HistoryContract.HistoryRecord> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Rows are recycled, so both branches below set every tag, listener, visibility and
            // background. Leaving one out would carry the previous mode's state into a reused row.
            if (convertView == null) {
                view = LinearLayout.inflate(NewWordActivity.this, R.layout.new_word_item, null);
            } else {
                view = convertView;
            }

            TextView wordText = (TextView) view.findViewById(R.id.vocabulary_item_word_text_id);
            TextView pinyinText = (TextView) view.findViewById(R.id.vocabulary_item_pinyin_text_id);
            TextView dateText = (TextView) view.findViewById(R.id.vocabulary_item_date_text_id);
            TextView deleteBtn = (TextView) view.findViewById(R.id.vocabulary_item_detele_btn_id);
            TextView goNextBtn = (TextView) view.findViewById(R.id.vocabulary_item_gonext_btn_id);

            HistoryRecord record = words.get(position);
            // The mode is read from the checkbox on each bind. That is why ShowDeleteCheckListener
            // only needs notifyDataSetChanged to switch all rows.
            if (showDeleteCheckBox.isChecked()) {
                deleteBtn.setVisibility(View.VISIBLE);
                // The delete button carries its record as a tag for DeleteClickListener.
                deleteBtn.setTag(record);
                deleteBtn.setOnClickListener(new DeleteClickListener());
                goNextBtn.setVisibility(View.GONE);
                view.setTag(null);
                view.setClickable(false);
                view.setOnClickListener(null);
                view.setLongClickable(false);
                view.setOnLongClickListener(null);
                // The delete-all button's visibility is also set on each bound row, so it follows
                // the checkbox whenever rows are redrawn.
                deleteAllButton.setVisibility(View.VISIBLE);
                view.setBackgroundResource(android.R.color.transparent);
            } else {
                deleteBtn.setVisibility(View.GONE);
                deleteBtn.setTag(null);
                deleteBtn.setOnClickListener(null);
                goNextBtn.setVisibility(View.VISIBLE);
                // In open mode the row itself carries the record for WordClickListener.
                view.setTag(record);
                view.setClickable(true);
                view.setOnClickListener(new WordClickListener());
                deleteAllButton.setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.button_default_selector);
                view.setLongClickable(true);
                view.setOnLongClickListener(new ItemLongClickListener());
            }

            wordText.setText(record.word);

            dateText.setText(DictUtil.formatDate(record.time, NewWordActivity.this));

            // Only records of type 4 show a pinyin line; all other types hide it.
            if (record.type != 4) {
                pinyinText.setVisibility(View.GONE);
            } else {
                String pinyinFormatter = getResources().getString(
                        R.string.vocabulary_item_pinyin);
                if (TextUtils.isEmpty(record.pinyin)) {
                    // The placeholder is written into the record itself, so later taps pass that
                    // text to DetailActivity as the pinyin extra.
                    record.pinyin = getResources().getString(R.string.without_content);
                }
                pinyinText.setText(String.format(pinyinFormatter, DictUtil.formatPinyin(record.pinyin)));
                pinyinText.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    private class WordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HistoryRecord record = (HistoryRecord) v.getTag();
            // Taps on records of any other type do nothing.
            if (record.type == 4) {
                Intent intent = new Intent(NewWordActivity.this, DetailActivity.class);
                // DetailActivity gets a char code derived from the word, plus the record's own
                // fields.
                intent.putExtra("id", DictUtil.getCharCode(record.word));
                intent.putExtra("zi", record.word);
                intent.putExtra("pinyin", record.pinyin);
                intent.putExtra("zipin", record.zipin);
                startActivity(intent);
            }
        }
    }

    private class ShowDeleteCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deleteAllButton.setVisibility(View.VISIBLE);
            } else {
                deleteAllButton.setVisibility(View.GONE);
            }
            // Rebinding the rows lets getView switch each one to the new mode.
            adapter.notifyDataSetChanged();
        }

    }

    private class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag was set when getView bound the row in delete mode. The result returns to
            // onResult as id 16, which ignores a null record.
            HistoryRecord record = (HistoryRecord) v.getTag();
            DataManager.getInstance(NewWordActivity.this).deleteWord(16, NewWordActivity.this, record, NewWordActivity.this);
        }

    }

    class ItemLongClickListener implements View.OnLongClickListener {
        final NewWordActivity activity = NewWordActivity.this;

        @Override
        public boolean onLongClick(View v) {
            // Hands this listener and the long-pressed row to the delete handler. Returning true
            // consumes the long press, so the row's click does not also fire.
            final ConfirmDialog dialog = new ConfirmDialog(NewWordActivity.this);
            dialog.setMessage(R.string.delete_new_word_item_longclick);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new NewWordItemDismissListener(this, dialog));
            dialog.setPositiveListener(new NewWordItemDeleteListener(this, v, dialog));
            dialog.show();
            return true;
        }

    }

    /**
     * Never created; any result only reports its id.
     */
    private class ResultCallback implements ActionCallbacks.ActionEventListener {

        @Override
        public void onResult(int id, Object result) {
            ErrorReporter.reportUnknownType(id);
        }

    }

}
