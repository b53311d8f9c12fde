/*
 * Shows the about screen with AppPaths.versionName filled into a string resource, and reports each
 * resume and pause of the page to Analytics.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.kk.dict.common.AppPaths;
import com.kk.dict.dictsw.R;
import com.kk.dict.stat.Analytics;

/**
 * 关于页面：显示应用名和版本号。
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView versionText = (TextView) findViewById(R.id.text_version);
        versionText.setText(getString(R.string.about_version, AppPaths.versionName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Analytics.onPause in onPause; the about_resume event is logged on every
        // return to the page, not only on first open.
        Analytics.onResume(this);
        Analytics.onEvent(this, "about_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }
}
