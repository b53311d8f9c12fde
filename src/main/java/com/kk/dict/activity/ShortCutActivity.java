/*
 * Opens the package named by PACKAGE_NAME if it is installed. Otherwise it copies the APK bundled
 * in the assets into an "apk/" folder under AppPaths.dictswDir and passes that file to
 * ApkInstaller. The copy and install run on InstallThread. onCreate closes the activity right
 * away, so the thread keeps running after the screen is gone and holds on to the activity as its
 * Context.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lib.app.pkg.PackageChecker;
import com.lib.app.pkg.PackageLauncher;
import com.kk.dict.common.AppPaths;
import com.kk.dict.util.ApkInstaller;
import com.kk.dict.stat.Analytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShortCutActivity extends Activity {
	private static final String PACKAGE_NAME = "com.kk.dict";
	private static final String APK_NAME = "kkdict.apk";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (PackageChecker.isInstalled(this, PACKAGE_NAME)) {
			PackageLauncher.launch(this, PACKAGE_NAME);
		} else {
			new InstallThread(this).start();
		}
		// This closes the activity straight away in both cases.
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		Analytics.onEvent(this, "shortcut_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	private class InstallThread extends Thread {
		private Context context;

		public InstallThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			String apkDir = AppPaths.dictswDir + "apk/";
			File dir = new File(apkDir);
			if (!dir.exists()) {
				// The directory is created if missing, so the output file can be opened in it.
				dir.mkdirs();
			}
			String apkPath = apkDir + APK_NAME;
			File file = new File(apkPath);
			if (file.exists()) {
				file.delete();
			}

			if (copyAssetToFile(APK_NAME, apkPath)) {
				boolean isSuccess = ApkInstaller.install(context, apkPath);
				// The install result is logged as "true" or "false"; a failed copy is logged as
				// "Failed".
				Analytics.onEvent(context, "install_normal", "install_normal_key", String.valueOf(isSuccess));
			} else {
				Analytics.onEvent(context, "install_normal", "install_normal_key", "Failed");
			}
		}
		private boolean copyAssetToFile(String assetName, String filePath) {
			boolean isSuccess = false;

			File file = new File(filePath);
			if (file.exists()) {
				if (!file.delete()) {
					return false;
				}
			}

			// Both streams are closed by try-with-resources even if the copy throws; the explicit
			// close calls run only on success.
			try (BufferedInputStream in = new BufferedInputStream(ShortCutActivity.this.getAssets().open(assetName), 256 * 1024);
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 64 * 1024)) {

				byte[] buf = new byte[64 * 1024];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				in.close();
				out.close();
				isSuccess = true;

			} catch (IOException e) {
				// Frame 0 of a new Throwable is this method, so the report names this file and
				// line.
				StackTraceElement elem = new Throwable().getStackTrace()[0];
				Analytics.reportError(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
				// A partly written APK is removed, so it is never passed to the installer.
				file.delete();
			}

			return isSuccess;
		}
	}
}
