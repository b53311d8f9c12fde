/*
 * Lists the user's saved words and lets them open or delete entries. Each onResume asks
 * DataManager to load the list under action 17, and onResult hands it to NewWordAdapter, which
 * holds the same list object, then refreshes the count and controls. The delete-mode checkbox
 * switches rows between opening on tap, with a long-press delete dialog, and showing a per-row
 * delete button plus a delete-all button. Single deletes return as action 19 and clear-all as
 * action 18; a list emptied either way ends the screen.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.kk.dict.dictsw.provider.DataCallbacks.DataListener;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.MyNewWordProvider.MyNewWordTag;
import com.kk.dict.dispatch.ActionCallbacks.ActionEventListener;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.view.ConfirmDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的生词本界面
 */
public class MyNewWordActivity extends Activity implements View.OnClickListener, DataListener {	
	private Button titleButton;
	private ListView wordListView;
	private CheckBox deleteModeCheckBox;
	
	private Button deleteAllButton; 
	
	private TextView countText; // 显示单词的数量
	
	private NewWordAdapter adapter;
	
	private boolean deleteMode; //删除模式
	
	/**
	 * Set only by the action 17 reply, so it is null until the first load; updateCountText and the
	 * other onResult branches depend on that load having happened.
	 */
	private List<MyNewWordTag> words; // 词库中的单词列表
	
	private String placeholder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_new_word);
		
		titleButton = (Button) findViewById(R.id.button_title);	
		deleteModeCheckBox = (CheckBox) findViewById(R.id.checkbox_show_delete);		
		wordListView = (ListView) findViewById(R.id.my_new_word_listview_id);
		
		deleteAllButton = (Button) findViewById(R.id.my_new_word_delete_all_btn_id);
		
		titleButton.setOnClickListener(this);
		
		deleteModeCheckBox.setOnCheckedChangeListener(new DeleteModeListener());
		
		deleteAllButton.setOnClickListener(this);
		
		// The header row holds the count text and sits above the adapter's items in the list.
		View view = LinearLayout.inflate(this, R.layout.new_word_header_view, null);
		countText = (TextView) view.findViewById(R.id.new_word_count_text);
		
		wordListView.addHeaderView(view);
		
		View footerView = getLayoutInflater().inflate(R.layout.watermark, null);
		wordListView.addFooterView(footerView);
		
		// The adapter starts with its own empty list, so nothing is shown until the first load
		// replaces it.
		adapter = new NewWordAdapter();
		wordListView.setAdapter(adapter);
		
		placeholder = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 异步回调加载生词数据
		DataManager.getInstance(this).requestLoad(17,
				this, this);
			
		Analytics.onResume(this);
		Analytics.onEvent(this,
				"my_new_word_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	
	/**
	 * 更新控件按钮
	 */
	private void updateControls() {
		// Delete-all is hidden after each load. An empty list also hides the checkbox; otherwise
		// the checkbox is unchecked, which fires DeleteModeListener if it had been checked.
		deleteAllButton.setVisibility(View.GONE);
		if (words.size() == 0) {
			deleteModeCheckBox.setVisibility(View.INVISIBLE);
		} else {
			deleteModeCheckBox.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		}else if(v.equals(deleteAllButton)){
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(R.string.delete_all_my_new_word);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new MyNewWordDismissListener(this,dialog));
			dialog.setPositiveListener(new MyNewWordClearListener(this,dialog));
			dialog.show();
		}
	}
	
	/**
	 * @see DataListener#onResult(int, Object)
	 */
	@Override
	public void onResult(int actionCode, Object result) {
		switch (actionCode) {
		case 17 :
			// The adapter gets this same list object, so later removals from words also change
			// what the adapter shows.
			words = (List<MyNewWordTag>) result;
			adapter.setWords(words);
			adapter.notifyDataSetChanged();
			updateCountText();
			updateControls();
			break;
		case 18 :
			// Only a true result clears the list and closes the screen; false leaves everything as
			// it was.
			boolean deleted = (Boolean) result;
			if (deleted) {
				words.clear();
				Toast.makeText(this,
						R.string.my_new_word_deleteall_toast_text,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case 19:
			MyNewWordTag deleteItem = (MyNewWordTag)result;
			if(deleteItem!=null){
				// Removal relies on MyNewWordTag equality; once the last word is gone the screen
				// shows the cleared toast and finishes.
				words.remove(deleteItem);
				if(words.size()==0){
					Toast.makeText(this,
							R.string.my_new_word_deleteall_toast_text,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				adapter.notifyDataSetChanged();
				updateCountText();
			}
			break;
		default:
			ErrorReporter.reportUnknownType(actionCode);
			break;
		}
	}
	/**
	 * 更新单词的数量
	 */
	private void updateCountText() {
		Resources res = getResources();
		String template = res.getString(R.string.my_new_word_count_text);
		// Example: with three words, the count template is formatted with 3.
		String text = String.format(template, words.size());
		countText.setText(text);
	}
	
	
	/**
	 * 单词列表的适配器
	 *
	 */
	private class NewWordAdapter extends BaseAdapter {
		//列表内对象
		private List<MyNewWordTag> words = new LinkedList<MyNewWordTag>();
		
		public NewWordAdapter() {

		}

		public void setWords(List<MyNewWordTag> wordList){
			// Keeps the caller's list itself rather than a copy.
			this.words = wordList;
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
			// Ids are positions, so they shift after a deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LinearLayout.inflate(MyNewWordActivity.this, R.layout.new_word_item, null);
			}
			TextView item_word = (TextView) convertView.findViewById(R.id.vocabulary_item_word_text_id);
			TextView item_pinyin = (TextView)convertView.findViewById(R.id.vocabulary_item_pinyin_text_id);
			TextView item_date = (TextView)convertView.findViewById(R.id.vocabulary_item_date_text_id);
			TextView delete_word = (TextView) convertView.findViewById(R.id.vocabulary_item_detele_btn_id);
			TextView gonext_word = (TextView) convertView.findViewById(R.id.vocabulary_item_gonext_btn_id);
			MyNewWordTag wordTag = words.get(position);
			// Rows are recycled, so each branch resets every tag, listener, visibility and
			// background that the other branch sets; without this, a reused row would keep the
			// previous mode's handlers.
			if(deleteModeCheckBox.isChecked()){
				delete_word.setVisibility(View.VISIBLE);
				// The delete button carries the word as its tag for DeleteWordClickListener.
				delete_word.setTag(wordTag);
				delete_word.setOnClickListener(new DeleteWordClickListener());
				gonext_word.setVisibility(View.GONE);
				convertView.setTag(null);
				convertView.setClickable(false);
				convertView.setOnClickListener(null);
				convertView.setLongClickable(false);
				convertView.setOnLongClickListener(null);
				// Each bound row also sets delete-all visibility to match the checkbox.
				deleteAllButton.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(android.R.color.transparent);
			}else{
				delete_word.setVisibility(View.GONE);
				delete_word.setTag(null);
				delete_word.setOnClickListener(null);
				gonext_word.setVisibility(View.VISIBLE);
				// In normal mode the row itself carries the word as its tag, which
				// WordClickListener reads; the long-press dialog receives this same view.
				convertView.setTag(wordTag);
				convertView.setClickable(true);
				convertView.setOnClickListener(new WordClickListener());
				deleteAllButton.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.button_default_selector);
				convertView.setLongClickable(true);
				convertView.setOnLongClickListener(new WordLongClickListener());
			}
			item_word.setText(wordTag.word);
			//更新时间
			item_date.setText(DictUtil.formatDate(wordTag.time, MyNewWordActivity.this));
			//更新拼音
			if(wordTag.type!=4){
				item_pinyin.setVisibility(View.GONE);
			}else{
				
				String template = getResources().getString(R.string.vocabulary_item_pinyin);
				if(TextUtils.isEmpty(wordTag.pinyin)){
					wordTag.pinyin =  getResources().getString(R.string.without_content);
				}
				item_pinyin.setText(String.format(template,DictUtil.formatPinyin(wordTag.pinyin)));
				item_pinyin.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	
	/** 删除词条按钮* */
	private class DeleteWordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the word that getView set in delete mode; the delete reply returns to
			// onResult as action 19.
			MyNewWordTag tag = (MyNewWordTag) v.getTag();
			DataManager.getInstance(MyNewWordActivity.this)
					.deleteWord(19,
							MyNewWordActivity.this, tag, MyNewWordActivity.this);
		}
	}
	
	/**
	 * 打开生词的详细内容
	 */
	private class WordClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			MyNewWordTag tag = (MyNewWordTag)v.getTag();
			// Only type 4 entries open DetailActivity; taps on any other type do nothing.
			switch(tag.type){
				case 4:
					Intent detailIntent = new Intent(MyNewWordActivity.this, DetailActivity.class);
					// The id extra is computed from the word by DictUtil.getCharCode.
					detailIntent.putExtra("id", DictUtil.getCharCode(tag.word));
					detailIntent.putExtra("zi", tag.word);
					detailIntent.putExtra("pinyin", tag.pinyin);
					detailIntent.putExtra("zipin", tag.zipin);
					startActivity(detailIntent);
					break;
			}
			
		}
	}

	class WordLongClickListener implements View.OnLongClickListener {
		final MyNewWordActivity activity = MyNewWordActivity.this;

		private WordLongClickListener() {
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press asks for confirmation, and the positive listener receives the pressed
			// row view, whose tag is the word. Returning true consumes the press so no click
			// follows.
			final ConfirmDialog dialog = new ConfirmDialog(
					MyNewWordActivity.this);
			dialog.setMessage(R.string.delete_my_new_word_item_longclick);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new MyNewWordItemDismissListener(this, dialog));
			dialog.setPositiveListener(new MyNewWordItemDeleteListener(this, v, dialog));
			dialog.show();

			return true;
		}
	}
	
	/** 默认的单词搜索监听器* */
	private class DefaultSearchCallback implements ActionEventListener {

		/**
		 * @see ActionEventListener#onResult(int, Object)
		 */
		@Override
		public void onResult(int actionCode, Object result) {
			// Every action code that reaches this listener is reported as unknown.
			ErrorReporter.reportUnknownType(actionCode);
		}

	}
	
	
	/**
	 * 选择框的监听器
	 *
	 */
	private class DeleteModeListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				deleteAllButton.setVisibility(View.VISIBLE);
			} else {
				deleteAllButton.setVisibility(View.GONE);
			}
			// Rebinding all rows makes getView switch each one between delete mode and normal
			// mode.
			adapter.notifyDataSetChanged();
		}
	}
	
}
