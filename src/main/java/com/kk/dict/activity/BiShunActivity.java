/*
 * Plays a character's stroke-order GIF in a WebView. onCreate reads the code point and the source
 * flag from the intent, then takes one of two paths. The asynchronous path asks MovieRequester and
 * waits for onResult with request code REQUEST_MOVIE. The synchronous path reads MovieCache at
 * once. Both paths end in showMovie, which embeds the bytes as a base64 data URI in a small HTML
 * page.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.dispatch.ActionCallbacks;
import com.kk.dict.dispatch.MovieRequester;
import com.kk.dict.movie.MovieEntries;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.MovieCache;

/**
 * 笔顺动画：播放一个字的笔顺 GIF（WebView 循环播放）。extras：id 为字的码位；
 * from_db 为 true 时从 movie.db 取，否则从 MovieCache 取。
 */
public class BiShunActivity extends Activity implements View.OnClickListener,
        ActionCallbacks.ActionEventListener {

    public static final String PARAM_ID = "id";

    public static final String PARAM_FROM_DB = "from_db";

    /**
     * Request code sent to MovieRequester and checked in onResult, so callbacks for other requests
     * are ignored.
     */
    private static final int REQUEST_MOVIE = 1;

    private Button mBackButton;

    private WebView mMovieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bishun);
        // Defaults to 0 when the extra is absent; the title text is then left as the layout sets
        // it.
        int id = getIntent().getIntExtra(PARAM_ID, 0);
        boolean fromDb = getIntent().getBooleanExtra(PARAM_FROM_DB, false);

        mBackButton = (Button) findViewById(R.id.bishun_back_button);
        mBackButton.setOnClickListener(this);
        mMovieView = (WebView) findViewById(R.id.bishun_webview);
        // Only positive code points build a title; Character.toChars gives two chars for values
        // above 0xFFFF, e.g. 0x20000 becomes a surrogate pair.
        if (id > 0) {
            TextView titleText = (TextView) findViewById(R.id.bishun_title_text);
            titleText.setText(new String(Character.toChars(id)) + " " + getString(R.string.bishun_title));
        }

        if (fromDb) {
            // The GIF shows only later, when onResult receives a MovieEntry; until then the
            // WebView stays blank.
            MovieRequester.getInstance(getApplicationContext()).requestGet(REQUEST_MOVIE, id,
                    MovieEntries.FLAG_DATA, this);
        } else {
            // showMovie turns a null or empty result into a load-failed toast instead of an empty
            // page.
            showMovie(MovieCache.getInstance().getData(id));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "bishun_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBackButton)) {
            finish();
        }
    }

    @Override
    public void onResult(int event, Object result) {
        // The instanceof test also rejects a null result, so in that case nothing is shown and no
        // toast appears.
        if (event == REQUEST_MOVIE && result instanceof MovieEntries.MovieEntry) {
            showMovie(((MovieEntries.MovieEntry) result).data);
        }
    }

    /**
     * GIF 放进页面居中显示，WebView 自己循环播放各帧
     */
    private void showMovie(byte[] data) {
        if (data == null || data.length == 0) {
            Toast.makeText(this, R.string.bishun_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // NO_WRAP keeps the base64 text on one line so no newline breaks the data URI; max-width
        // caps the image at 480px on wide screens.
        String html = "<html><body style=\"margin:0;text-align:center;\">"
                + "<img style=\"width:100%;max-width:480px;\" src=\"data:image/gif;base64,"
                + Base64.encodeToString(data, Base64.NO_WRAP) + "\"/></body></html>";
        // The base URL is null because the page loads nothing from outside; the image is inline.
        mMovieView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
