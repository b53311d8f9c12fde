/*
 * Feeds a list of word search results as a flat sequence of rows: header rows carry a section
 * name, and content rows carry up to four word entries shown side by side. Callers supply the rows
 * through setItems before the list asks for views. getView sends each row, by type, to a binder
 * that reuses the recycled view when its root id matches and inflates a new one otherwise. Each
 * filled cell stores its WordEntry as the view tag, so a tap opens the detail screen for that
 * word, may record it in history, and logs an analytics event chosen by the hosting activity's
 * class. The last header and content views bound are kept so callers can read their heights.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HanziSearchResultActivity;
import com.kk.dict.activity.PinyinSearchResultActivity;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.HistoryContract;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.stat.Analytics;

import java.util.List;

/**
 * 汉字类型的搜索结果
 */
public class WordListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Set by setItems; getCount, getItem and getView dereference it, so it must be set before the
	 * list queries the adapter.
	 */
	private List<ListRow> items;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Overwritten on every getView, so the heights reported are those of whichever header or
     * content row was bound most recently, and 0 until one is bound.
     */
    private View headerView, contentView;
    
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CONTENT = 2;
    public static final int ITEMS_PER_ROW = 4;
    
    public static class WordEntry {
    	public String word, pinyin;
    	public int zipin;
    }
    
    /**
     * type is TYPE_HEADER with a String in data, or TYPE_CONTENT with a List of WordEntry in data;
     * the binders cast data accordingly.
     */
    public static class ListRow {
        public int type;
    	public Object data;
    	public int extra;
    }
    
    public WordListAdapter(Context context) {
        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setItems(List<ListRow> items) {
    	this.items = items;
    }

    public int getHeaderHeight() {
        return headerView == null? 0 : headerView.getHeight();
    }

    public int getContentHeight() {
        return contentView == null ? 0 : contentView.getHeight();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null for an unknown row type, which is reported before the null is returned.
        View view = null;
		ListRow row = items.get(position);
		switch (row.type) {
		case TYPE_HEADER:
			view = bindHeader(convertView, row.data);
            headerView = view;
			break;
		case TYPE_CONTENT:
			view = bindContent(position, convertView, row.data);
            contentView = view;
			break;

		default:
			ErrorReporter.reportUnknownType(row.type); // something wrong
			break;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag was set by bindContent; empty cells have their listener removed, so only cells
		// holding an entry reach here.
		WordEntry entry = (WordEntry)v.getTag();
		Intent intent = new Intent(this.context, DetailActivity.class);
		// The id extra is derived from the character by DictUtil.getCharCode; the other extras
		// pass the entry fields through unchanged.
		intent.putExtra("id", DictUtil.getCharCode(entry.word));
		intent.putExtra("zi", entry.word);
		intent.putExtra("pinyin", entry.pinyin);
		intent.putExtra("zipin", entry.zipin);
		context.startActivity(intent);

        // add to history.
        if (SettingsProvider.isHistoryEnabled(context)) {
            HistoryContract.HistoryRecord record = new HistoryContract.HistoryRecord(entry.word, entry.pinyin, entry.zipin, 4);
            DataManager.getInstance(context).addHistory(context, record);
        }

		// Compares exact classes, so a subclass of either result activity, or any other host, logs
		// no event.
		if (context.getClass().equals(PinyinSearchResultActivity.class)) {
            Analytics.onEvent(context, "searchresult_pinyin_result_word_click");
		}else if (context.getClass().equals(HanziSearchResultActivity.class)) {
            Analytics.onEvent(context, "searchresult_hanzi_result_word_click");
		}
	}
	
	private View bindHeader(View convertView, Object data) {
		FrameLayout v;
		// A recycled view is reused only if its root id marks it as a header layout, because
		// content views come through the same recycle path.
		if(convertView == null || convertView.getId() != R.id.frame_list_header) {
			v = (FrameLayout) inflater.inflate(R.layout.word_list_header, null);
		} else {
			v = (FrameLayout) convertView;
		}

		String name = (String) data;
		((TextView)v.findViewById(R.id.text_header)).setText(name);
		
		return v;
	}
	
	/**
	 * Fills the four fixed cells from the row's entries. For a list of 2 entries, cells 0 and 1
	 * are shown, while cells 2 and 3 lose their tag, listener and text and become invisible, so a
	 * recycled view keeps no stale words or click targets.
	 */
	@SuppressWarnings("unchecked")
    private View bindContent(int position, View convertView, Object data) {
		LinearLayout v;
		if(convertView == null || convertView.getId() != R.id.linear_list_content) {
			v = (LinearLayout) inflater.inflate(R.layout.word_list_content, null);
		} else {
			v = (LinearLayout) convertView;
		}

		LinearLayout item_0 = (LinearLayout) v.findViewById(R.id.linear_text_0);
		LinearLayout item_1 = (LinearLayout) v.findViewById(R.id.linear_text_1);
		LinearLayout item_2 = (LinearLayout) v.findViewById(R.id.linear_text_2);
		LinearLayout item_3 = (LinearLayout) v.findViewById(R.id.linear_text_3);

		TextView pinyin_0 = (TextView) v.findViewById(R.id.text_pinyin_0);
		TextView word_0 = (TextView) v.findViewById(R.id.text_word_0);
		TextView pinyin_1 = (TextView) v.findViewById(R.id.text_pinyin_1);
		TextView word_1 = (TextView) v.findViewById(R.id.text_word_1);
		TextView pinyin_2 = (TextView) v.findViewById(R.id.text_pinyin_2);
		TextView word_2 = (TextView) v.findViewById(R.id.text_word_2);
		TextView pinyin_3 = (TextView) v.findViewById(R.id.text_pinyin_3);
		TextView word_3 = (TextView) v.findViewById(R.id.text_word_3);
		ImageView bottomline = (ImageView) v.findViewById(R.id.image_bottom_line);

		List<WordEntry> entries = (List<WordEntry>)data;
		int size = entries.size();
		
		// Cell 0 is only ever filled, never cleared, so this depends on each content row holding
		// at least one entry.
		if(size > 0) {
			WordEntry entry = entries.get(0);
			item_0.setTag(entry);
			item_0.setOnClickListener(this);
			pinyin_0.setText(entry.pinyin);
			word_0.setText(entry.word);
			item_0.setVisibility(View.VISIBLE);
		}
		
		if(size > 1) {
			WordEntry entry = entries.get(1);
			item_1.setTag(entry);
			item_1.setOnClickListener(this);
			pinyin_1.setText(entry.pinyin);
			word_1.setText(entry.word);
			item_1.setVisibility(View.VISIBLE);
		} else {
			item_1.setTag(null);
			item_1.setOnClickListener(null);
			pinyin_1.setText("");
			word_1.setText("");
			// INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells stay in
			// their columns.
			item_1.setVisibility(View.INVISIBLE);
		}
		
		if(size > 2) {
			WordEntry entry = entries.get(2);
			item_2.setTag(entry);
			item_2.setOnClickListener(this);
			pinyin_2.setText(entry.pinyin);
			word_2.setText(entry.word);
			item_2.setVisibility(View.VISIBLE);
		} else {
			item_2.setTag(null);
			item_2.setOnClickListener(null);
			pinyin_2.setText("");
			word_2.setText("");
			item_2.setVisibility(View.INVISIBLE);
		}
		
		if(size > 3) {
			WordEntry entry = entries.get(3);
			item_3.setTag(entry);
			item_3.setOnClickListener(this);
			pinyin_3.setText(entry.pinyin);
			word_3.setText(entry.word);
			item_3.setVisibility(View.VISIBLE);
		} else {
			item_3.setTag(null);
			item_3.setOnClickListener(null);
			pinyin_3.setText("");
			word_3.setText("");
			item_3.setVisibility(View.INVISIBLE);
		}
		
		// The divider is hidden on the last row of a section, meaning a content row before a
		// header or the last row in the list.
		if(isSectionEnd(position)) {
			bottomline.setVisibility(View.INVISIBLE);
		} else {
			bottomline.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
	/**
	 * Returns true for the final row, or for a content row directly followed by a header. For
	 * example, with rows [header, content, content, header, content], positions 2 and 4 are
	 * section ends.
	 */
	private boolean isSectionEnd(int position) {
		// Checking the bounds first ensures position + 1 is never read past the end of the list.
		if(position >= items.size()-1) {
			return true;
		} else {
			ListRow current = items.get(position);
			ListRow next = items.get(position + 1);
	        return current.type == TYPE_CONTENT && next.type == TYPE_HEADER;
		}
	}
}
