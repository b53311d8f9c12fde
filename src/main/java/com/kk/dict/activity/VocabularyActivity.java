/*
 * Screen with two entries, one opening MyNewWordActivity and one opening NewWordActivity, each
 * started only when its data source reports a non-zero count; otherwise a toast is shown and the
 * screen stays. The boolean extra EXTRA_SHOW_SLIDINGVIEW decides how the screen is left: when
 * true, both the title button and Back start MainActivity with FLAG_ACTIVITY_CLEAR_TOP; when false
 * or absent they simply finish.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.HistoryContract;
import com.kk.dict.dictsw.provider.MyNewWordProvider;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dictsw.provider.ReviewCountProvider;
import com.kk.dict.dispatch.ActionCallbacks;
import com.kk.dict.stat.Analytics;

/**
 * @desc: VocabularyActivity contains our favourite words and history.
 */
public class VocabularyActivity extends Activity implements View.OnClickListener, ActionCallbacks.ActionEventListener {

    private Button mTitleButton;
    private View mMyNewWordView, mHistoryView;
    /**
     * Read once in onCreate from the launching intent, defaulting to false.
     */
    private boolean mShowSlidingView;
    private int mMyNewWordCount;
    private int mHistoryCount;

    public static final int REQUEST_CODE_WORD_LIST   = 0x53;
    public static final String EXTRA_SHOW_SLIDINGVIEW = "SHOW_SLIDINGVIEW";
    public static final int REQUEST_CODE_DETAIL = 0x66;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocabulary);

        initData();

        mShowSlidingView = getIntent().getBooleanExtra(EXTRA_SHOW_SLIDINGVIEW, false);

        mTitleButton = (Button) findViewById(R.id.button_title);

        mMyNewWordView = findViewById(R.id.my_new_word_view_id);
        mHistoryView = findViewById(R.id.recommend_view_id);

        mTitleButton.setOnClickListener(this);

        mMyNewWordView.setOnClickListener(this);
        mHistoryView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both counts are read again on every resume, so they follow changes made in the screens
        // opened from here.
        mMyNewWordCount = MyNewWordProvider.getCount(this);
        mHistoryCount = ReviewCountProvider.getCount(this);
        Analytics.onResume(this);
        Analytics.onEvent(this, "vocabulary_resume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        if(v.equals(mTitleButton)) {
            if (mShowSlidingView) {
                Intent intent = new Intent(VocabularyActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (v.equals(mMyNewWordView)) {
            // The count is queried fresh on each click; zero shows a toast and keeps this screen
            // open.
            if (MyNewWordProvider.getCount(this) == 0) {
              Toast.makeText(this, R.string.into_my_new_word_null_toast_text, Toast.LENGTH_SHORT).show();
            } else {
              startActivity(new Intent(this, MyNewWordActivity.class));
            }
        } else if (v.equals(mHistoryView)) {
            // History opens only if HistoryContract has records; when it is empty,
            // SettingsProvider.isEmpty picks one of two toast messages. The analytics event is
            // logged only when the list actually opens.
            if (HistoryContract.getCount(this) == 0) {
                if (SettingsProvider.isEmpty(this)) {
                    Toast.makeText(this, R.string.into_new_word_null_toast_text, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.into_new_word_record_history, Toast.LENGTH_SHORT).show();
                }
            } else {
                startActivity(new Intent(this, NewWordActivity.class));
                Analytics.onEvent(VocabularyActivity.this, "vocabulary_history_click");
            }
        }
    }

    /**
     * Back behaves the same as the title button, so both exits act alike for a given launch
     * intent.
     */
    @Override
    public void onBackPressed() {
        if (mShowSlidingView) {
            Intent intent = new Intent(VocabularyActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override public void onResult(int eventId, Object obj) {
    }
}
