/*
 * Splash screen that makes sure the Shuowen database file is in place before MainActivity opens.
 * UpdateThread waits, may delete the database, and copies it from the assets when it is missing or
 * older than the version in the asset info file. It then reports progress and failures as messages
 * to SplashMessageHandler, which updates the view on the main thread. MSG_UPDATE_DONE is always
 * sent last. If no failure message came before it, the handler starts MainActivity and closes the
 * splash. The static skipSplash flag makes later launches in the same process skip this work.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kk.dict.dictsw.R;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.util.BuglyUtils;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.service.ServiceController;
import com.kk.dict.stat.Analytics;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import sdk.startup.StartupInitializer;

public class SplashActivity extends Activity {
	private static final int MSG_SDCARD_NOT_FOUND = 1;
	private static final int MSG_SDCARD_FULL = 2;
	private static final int MSG_SDCARD_REBOOT = 3;
	private static final int MSG_UPDATING = 4;
	private static final int MSG_UPDATE_DONE = 5;

	private static final String DB_FILE_NAME = "zidian_shuowen.db";
	private static final String INFO_FILE_NAME = "zidian_shuowen.info";
	private static final String PREFS_NAME = "share";
	private static final String KEY_IS_FIRST = "isFirst";

	/**
	 * Static, so it stays set across new activity instances until the process ends.
	 */
	private static boolean skipSplash = false;

	private SplashMessageHandler messageHandler;
	private SplashView splashView;
	private SplashGuildView guildView;
	/**
	 * Written only by the handler on the main thread; it blocks the move to MainActivity and lets
	 * Back leave the screen.
	 */
	private boolean updateFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.updateOnlineConfig(this);

		if (skipSplash) {
			startMainActivity();
			finish();
		} else {
			messageHandler = new SplashMessageHandler();

			splashView = new SplashView(this);
			setContentView(splashView);

			if (!BuglyUtils.isSdCardAvailable()) {
				// Both messages are queued in order, so updateFailed is already true when
				// MSG_UPDATE_DONE is handled and MainActivity is not started.
				messageHandler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
				messageHandler.sendEmptyMessage(MSG_UPDATE_DONE);
				Analytics.onEvent(this, "splash_update_database", "splash_key_result", "splash_value_without_sdcard");
			} else {
				new UpdateThread().start();
			}
		}

		// Runs on every create, including the skip path.
		StartupInitializer.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.onResume(this);
		Analytics.onEvent(this, "splash_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored during the update and after success; it leaves only after a failure.
		if (updateFailed) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		// ServiceController.onStop is called only below API level 14.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ServiceController.onStop(this);
		}
		super.onStop();
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private boolean isFirstLaunch() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Returns true when the key has never been written.
		return settings.getBoolean(KEY_IS_FIRST, true);
	}

	private void setFirstLaunch(boolean isFirstLaunch) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_IS_FIRST, isFirstLaunch);
		editor.commit();
	}

	private class UpdateThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Sleeps for a second before any work, so the splash stays visible at least that long.
			BuglyUtils.sleep(1000);

			// Deletion runs before the existence check, so a cleared database takes the not-exists
			// path below and is copied fresh.
			deleteOldDatabase();

			Map<String, String> dbMap = new HashMap<String, String>();

			ShuowenDatabase shuowenDB = ShuowenDatabase.getInstance();
			if (shuowenDB.exists()) {
				int oldDBVersion = shuowenDB.getVersion();
				int newDBVersion = readVersionFromAssets(INFO_FILE_NAME);
				// An installed version 3 against an asset version 4 triggers a copy; an equal or
				// higher installed version does not. The database is closed before its file is
				// overwritten.
				if (oldDBVersion < newDBVersion) {
					shuowenDB.close();
					dbMap.put(DB_FILE_NAME, shuowenDB.getDirectory() + shuowenDB.getFileName());
				}
			} else {
				dbMap.put(DB_FILE_NAME, shuowenDB.getDirectory() + shuowenDB.getFileName());
			}

			if (dbMap.size() > 0) {
				// MSG_UPDATING is sent only when a copy is about to happen.
				messageHandler.sendEmptyMessage(MSG_UPDATING);
				updateDatabases(dbMap);
			}

			messageHandler.sendEmptyMessage(MSG_UPDATE_DONE);
		}

		private void deleteOldDatabase() {
			if (ErrorReporter.shouldClearDatabase()) {
				ShuowenDatabase oldShuowenDB = ShuowenDatabase.getInstance();
				String oldDBName = oldShuowenDB.getDirectory() + oldShuowenDB.getFileName();
				File dbFile = new File(oldDBName);
				if (dbFile.exists()) {
					dbFile.delete();
				}
			}
		}

		private boolean updateDatabases(Map<String, String> dbMap) {
			String assetName;
			String targetFileName;
			boolean result = false;
			
			// Needs at least 64 MB of free storage
			if (BuglyUtils.getAvailableSpace(SplashActivity.this) >= 64L * 1024 * 1024) {
				// The result starts true; the first failed copy sends MSG_SDCARD_REBOOT, logs the
				// failure and stops the loop.
				result = true;
				for (String key : dbMap.keySet()) {
					assetName = key;
					targetFileName = dbMap.get(key);
					if (!copyAssetToFile(assetName, targetFileName)) {
						messageHandler.sendEmptyMessage(MSG_SDCARD_REBOOT);
						result = false;
						Analytics.onEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_failed");
						break;
					}
				}
				if (result) {
					Analytics.onEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_succ");
				}
			} else {
				// With less than 64 MB free, no file is copied and the full-storage failure is
				// shown.
				messageHandler.sendEmptyMessage(MSG_SDCARD_FULL);
				Analytics.onEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_sdcard_full");
			}

			return result;
		}

		private boolean copyAssetToFile(String assetName, String filePath) {

			boolean isSuccess = false;

			File file = new File(filePath);
			if (file.exists()) {
				// If an existing file cannot be deleted, the copy is not attempted.
				if (!file.delete()) {
					return false;
				}
			}

			try (InputStream in = SplashActivity.this.getAssets().open(assetName);
					OutputStream out = new FileOutputStream(file)) {

				byte[] buf = new byte[4 * 1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				in.close();
				out.close();
				isSuccess = true;

			} catch (IOException e) {
				StackTraceElement elem = new Throwable().getStackTrace()[0];
				Analytics.reportError(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
				// a partly written database is not left for the next start to open
				file.delete();
			}

			return isSuccess;
		}

		private int readVersionFromAssets(String assetName) {
			int version = 0;

			byte[] buffer;
			try (InputStream in = SplashActivity.this.getAssets().open(assetName)) {
				// The whole info file is read into one buffer sized by available(), and its text
				// is parsed as a decimal integer, so "5" gives 5.
				int size = in.available();
				buffer = new byte[size];
				in.read(buffer);
				in.close();
			} catch (IOException e) {
				StackTraceElement elem = new Throwable().getStackTrace()[0];
				Analytics.reportError(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
				// A read failure returns 0, which never triggers an update for an existing
				// database.
				return version;
			}

			try {
				// Any non-digit text, such as a trailing newline, makes valueOf throw, and the
				// version stays 0.
				version = Integer.valueOf(new String(buffer));
			} catch (NumberFormatException e) {
				StackTraceElement elem = new Throwable().getStackTrace()[0];
				Analytics.reportError(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
			}

			return version;
		}
	}

	private class SplashMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SDCARD_NOT_FOUND:
				// Each failure case sets updateFailed before UpdateThread sends MSG_UPDATE_DONE,
				// so the handler stays on the splash with the reason shown.
				updateFailed = true;
				if (splashView == null) {
					guildView.setFailedPrompt(R.string.splash_open_failed);
					guildView.setFailedReason(R.string.splash_sdcard_notfound);
				} else {
					splashView.setFailedPrompt(R.string.splash_open_failed);
					splashView.setFailedReason(R.string.splash_sdcard_notfound);
				}
				break;
			case MSG_SDCARD_FULL:
				updateFailed = true;
				if (splashView == null) {
					guildView.setFailedPrompt(R.string.splash_update_failed);
					guildView.setFailedReason(R.string.splash_sdcard_full);
				} else {
					splashView.setFailedPrompt(R.string.splash_update_failed);
					splashView.setFailedReason(R.string.splash_sdcard_full);
				}
				break;
			case MSG_SDCARD_REBOOT:
				updateFailed = true;

				if (splashView == null) {
					guildView.setFailedPrompt(R.string.splash_update_failed);
					guildView.setFailedReason(R.string.splash_sdcard_reboot);
				} else {
					splashView.setFailedPrompt(R.string.splash_update_failed);
					splashView.setFailedReason(R.string.splash_sdcard_reboot);
				}
				break;
			case MSG_UPDATING:
				if (splashView != null) {
					splashView.setIsUpdating(true);
				}
				break;
			case MSG_UPDATE_DONE:
				if (!updateFailed) {
					// Set only on success, so a later launch in this process goes straight to
					// MainActivity.
					skipSplash = true;
					startMainActivity();
					finish();
				}
				// The view is still updated after finish(), on whichever splash view is present.
				if (splashView == null) {
					guildView.setUpdateComplete(updateFailed);
				} else {
					splashView.setIsUpdating(false);
					splashView.setUpdateComplete(updateFailed);
				}
				break;
			default:
				// Unknown message types are reported and otherwise ignored.
				ErrorReporter.reportUnknownType(msg.what);
			}
		}
	}
}
