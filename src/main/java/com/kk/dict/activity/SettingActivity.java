/*
 * Settings screen that reads and writes preferences through SettingsProvider: word show mode,
 * history saving, notification display and font size. It also opens the download, feedback and
 * about screens and the app market. One onClick handles every button and toggle by comparing the
 * view it receives. onResume reloads the toggle states each time the screen comes back. The font
 * radio group is set once when the views are built. Activity results go to ResultHandler.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.util.BuglyUtils;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.ResultHandler;
import com.kk.dict.stat.Analytics;
import com.umeng.fb.FeedbackAgent;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ResultHandler resultHandler;

	private Button closeButton;
	private ToggleButton commonWordsToggle;
	private ToggleButton historyToggle;
	private ToggleButton notificationToggle;
	private RelativeLayout downloadButton;
	private RelativeLayout feedbackButton;
	private RelativeLayout aboutButton;
	private Button guliButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_mainpage);
		initViews();
		// The handler is created after the views; onActivityResult passes every result to it.
		resultHandler = new ResultHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toggles are refreshed on each resume, not only on create, so values changed while
		// this screen was hidden are shown when it returns.
		refreshToggles();
		Analytics.onResume(this);
		Analytics.onEvent(this, "setting_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resultHandler.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		downloadButton = (RelativeLayout) findViewById(R.id.setting_functionpackagedownload_button_id);
		downloadButton.setOnClickListener(this);
		guliButton = (Button) findViewById(R.id.setting_guli_button_id);
		guliButton.setOnClickListener(this);
		feedbackButton = (RelativeLayout) findViewById(R.id.setting_feedback_button_id);
		feedbackButton.setOnClickListener(this);
		aboutButton = (RelativeLayout) findViewById(R.id.setting_about_button_id);
		aboutButton.setOnClickListener(this);
		historyToggle = (ToggleButton) findViewById(R.id.setting_record_history_togglebutton_id);
		historyToggle.setOnClickListener(this);
		notificationToggle = (ToggleButton) findViewById(R.id.setting_notification_togglebutton_id);
		notificationToggle.setOnClickListener(this);
		commonWordsToggle = (ToggleButton) findViewById(R.id.setting_commonlyallword_togglebutton_id);
		commonWordsToggle.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.setting_close_button_id);
		closeButton.setOnClickListener(this);

		RadioGroup fontGroup = (RadioGroup)findViewById(R.id.fontsize_radiogroup_id);
		// The stored font size 1 to 3 maps to child index 0 to 2; a stored 2 checks index 1. This
		// needs the children in small, medium, big order, and a value outside 1 to 3 makes
		// getChildAt return null.
		RadioButton fontButton = (RadioButton)fontGroup.getChildAt(SettingsProvider.getFontSize(this)- 1);
		fontButton.setChecked(true);
		// The listener is attached after the initial check, so restoring the saved size does not
		// save it again, show a toast or log an event.
		fontGroup.setOnCheckedChangeListener(new FontSizeChangeListener());
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			this.finish();
		} else if (v.equals(commonWordsToggle)) {

			// A ToggleButton flips its own state before onClick runs, so isChecked is already the
			// new value: checked stores mode 2, unchecked stores mode 1.
			if (commonWordsToggle.isChecked()) {
				this.commonWordsToggle.setChecked(true);
				SettingsProvider.setShowMode(this, 2);
			} else {
				this.commonWordsToggle.setChecked(false);
				SettingsProvider.setShowMode(this, 1);
			}
			Analytics.onEvent(this, "setting_word_common_all");
		} else if (v.equals(historyToggle)) {
			SettingsProvider.setSaveHistory(this, historyToggle.isChecked());
			Analytics.onEvent(this, "setting_save_history");
		} else if (v.equals(downloadButton)) {
			Intent downloadIntent = new Intent(this, DownloadActivity.class);
			startActivity(downloadIntent);

		} else if (v.equals(feedbackButton)) {
			new FeedbackAgent(this).startFeedbackActivity();
		} else if (v.equals(aboutButton)) {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
		} else if (v.equals(guliButton)) {
			// If openMarket returns false, the feedback screen opens instead.
			if (!BuglyUtils.openMarket(this)) {
				new FeedbackAgent(this).startFeedbackActivity();
			}
		} else if (v.equals(notificationToggle)) {
			boolean isChecked = notificationToggle.isChecked();
			SettingsProvider.setShowNotification(this, isChecked);
			// The new state is logged as the text "true" or "false".
			Analytics.onEvent(this, "setting_show_notification_click", "setting_show_notification_result", String.valueOf(isChecked));
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen the same way the close button does.
		this.finish();
	}

	private void refreshToggles() {
		// Only mode 2 shows as checked; any other stored value shows unchecked.
		if (SettingsProvider.getShowMode(this) == 2) {
			this.commonWordsToggle.setChecked(true);
		} else {
			this.commonWordsToggle.setChecked(false);
		}
		if (SettingsProvider.isHistoryEnabled(this)) {
			this.historyToggle.setChecked(true);
		} else {
			this.historyToggle.setChecked(false);
		}
		if (SettingsProvider.isShowNotification(this)) {
			notificationToggle.setChecked(true);
		} else {
			notificationToggle.setChecked(false);
		}
	}

	private class FontSizeChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.fontsize_radiobutton_small_id:
					// The toast appears only when setFontSize returns true, but the analytics
					// event is logged either way.
					if (SettingsProvider.setFontSize(SettingActivity.this, 1)) {
						Toast.makeText(SettingActivity.this, R.string.fontsize_change_small, Toast.LENGTH_SHORT).show();
					}
					Analytics.onEvent(SettingActivity.this, "setting_fontsize_small");
					break;
				case R.id.fontsize_radiobutton_medium_id:
					if (SettingsProvider.setFontSize(SettingActivity.this, 2)) {
						Toast.makeText(SettingActivity.this, R.string.fontsize_change_medium, Toast.LENGTH_SHORT).show();
					}
					Analytics.onEvent(SettingActivity.this, "setting_fontsize_middle");
					break;
				case R.id.fontsize_radiobutton_big_id:
					if (SettingsProvider.setFontSize(SettingActivity.this, 3)) {
						Toast.makeText(SettingActivity.this, R.string.fontsize_change_big, Toast.LENGTH_SHORT).show();
					}
					Analytics.onEvent(SettingActivity.this, "setting_fontsize_large");
					break;
				default:
					// Any other checked id is reported instead of being stored.
					ErrorReporter.reportUnknownType(checkedId);
					break;
			}
		}
	}
}
