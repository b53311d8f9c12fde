/*
 * Home screen that starts the animated title drawable, triggers a feedback sync and routes button
 * clicks to the settings, search, trade and vocabulary screens. Clicks on the surrounding layouts
 * are routed too, and most clicks log an analytics event. Leaving takes two back presses within
 * two seconds. UrlHandler, created on the UI thread in onCreate, stores the URL carried by
 * MSG_SET_URL messages, and openEventPage hands that stored URL to EventActivity.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.ErrorReporter;
import com.umeng.fb.FeedbackAgent;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private static final int MSG_SET_URL = 1;

    private ImageView titleImage; // 标题，动画按钮
    private ImageView settingButton; // 设置
    private Button searchButton; // 搜索按钮
    private ImageView favButton; // 收藏

    private long lastBackPressTime = 0; // 上次返回键按下的时间
    private AnimationDrawable titleAnimation;

    /**
     * Created in onCreate, so it is bound to the main thread's looper and handleMessage writes url
     * on that thread.
     */
    private UrlHandler handler;

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        handler = new UrlHandler();


        syncFeedback();

        titleImage = (ImageView) findViewById(R.id.main_title_btn_id);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        titleAnimation = (AnimationDrawable) titleImage.getDrawable();
        titleAnimation.start();
        settingButton = (ImageView) findViewById(R.id.main_setting_btn_id);
        searchButton = (Button) findViewById(R.id.main_search_btn_id);
        favButton = (ImageView) findViewById(R.id.main_fav_btn_id);

        titleImage.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        findViewById(R.id.fav_layout).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);
        favButton.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "main_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Settings and favourites respond both to their icon and to the enclosing layout, matched
        // by view id, so either tap opens the same screen.
        if (v.equals(settingButton) || v.getId() == R.id.setting_layout) {
            // 打开设置界面
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            // 统计信息
            Analytics.onEvent(this,
                    "main_setting_click");

        } else if (v.equals(searchButton)) {
            // 打开搜索界面
            Intent i = new Intent(this, SearchActivity.class);
            startActivity(i);
            // 统计主界面点击查词的次数
            Analytics.onEvent(this,
                    "main_search_click");
        } else if (v.equals(titleImage)) {
            Intent i = new Intent(this, TradeActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.main_fav_btn_id || v.getId() == R.id.fav_layout) {
            // 打开生词本
            Intent intent = new Intent(this, VocabularyActivity.class);
            intent.putExtra("SHOW_SLIDINGVIEW", true);
            startActivity(intent);
            Analytics.onEvent(this,
                    "main_vocabulary_click");
        }
    }

    /**
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always only shows the hint and records
        // the time, and only a second press within 2000 ms exits. Example: presses at 0 ms and
        // 1500 ms exit, while presses at 0 ms and 2500 ms show the hint again and reset the timer.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.main_back_key_up_hint_text,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }

    private void syncFeedback() {
        new FeedbackAgent(this).sync();
    }

    private void openEventPage() {
        Intent intent = new Intent(MainActivity.this, EventActivity.class);
        // url stays null until a MSG_SET_URL message has been handled.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private class UrlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_URL:
                    url = (String) msg.obj;
                    break;

                default:
                    // Any other message code is reported.
                    ErrorReporter.report();
                    break;
            }
        }
    }
}
