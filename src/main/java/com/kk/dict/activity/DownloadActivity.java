/*
 * Runs the dictionary package download page, where three rows (types 1, 2 and 5) each show one
 * view state. Taps on a row start, resume, pause or upgrade that package through DictDownloader,
 * and a long press offers a delete. Row states come from two places: computePackageState reads the
 * downloader and the disk when the page opens, and DownloadStateReceiver turns download, unzip,
 * delete and pause broadcasts into new states while work runs. The receiver and the row refresh
 * share the per-type progress fields, and the receiver stores a progress value before it redraws
 * that row. The storage picker leads to a move confirmation, and PackageMoveTask copies the
 * package folder to another storage root, records it and broadcasts a restart on success.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.stat.Analytics;
import com.kk.dict.common.AppPaths;
import com.kk.dict.util.DownloadUtil;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.NetworkUtil;
import com.kk.dict.util.StoragePathManager;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.LoadingDialog;
import com.kk.dict.view.StoragePickerDialog;

import java.io.File;
import java.util.List;

/**
 * Serves as the click, toggle and storage-picker listener itself, so each callback tells its
 * source apart by comparing the incoming view with the fields found in initViews.
 */
public class DownloadActivity extends Activity implements View.OnClickListener,
                                                          CompoundButton.OnCheckedChangeListener,
                                                          StoragePickerDialog.OnPathSelectedListener {
	/* package view states */
	private static final int STATE_INITIAL = 0;
	/**
	 * Row states passed to updatePackageViews; only these values have a case there, and any other
	 * value goes to the default branch and is reported as unknown.
	 */
	private static final int STATE_NOT_DOWNLOADED = 1;
	/**
	 * Package-visible, unlike the other states, so code outside this class in the same package can
	 * pass it to refreshStateByType.
	 */
	static final int STATE_DOWNLOADING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_DELETE_FAILED = 4;
	private static final int STATE_UNZIPPING = 6;
	private static final int STATE_DOWNLOADED = 7;
	private static final int STATE_DELETING = 9;
	private static final int STATE_UPGRADABLE = 10;

	/**
	 * Created in registerDownloadReceiver and unregistered in onDestroy; the null check there
	 * covers a destroy that happens before registration.
	 */
	private DownloadStateReceiver downloadStateReceiver;
	/**
	 * Last known percentage per package type, with -1 meaning no value; updatePackageViews shows
	 * an empty step text for any negative value. Download and unzip progress share one field per
	 * type, so whichever phase ran last wins.
	 */
	private int xiangjieProgress = -1, voiceProgress = -1, cikuProgress = -1,
			movieProgress = -1, kangxiProgress = -1, shuowenProgress = -1,
			cikuFullProgress = -1, ziyuanzixingProgress = -1;
	
	/* UI controllers */
	private Button titleBackButton;
	/**
	 * Mirrors SettingsProvider.isAutoDownload; it is set in initDownloadStates and written back in
	 * onCheckedChanged.
	 */
	private ToggleButton autoDownloadToggle;
	private RelativeLayout downloadPathLayout;
	private TextView sdcardUsageText;
	private View xiangjiePackageView;
	private TextView xiangjieStatusText;
	private ImageView downloadXiangjieImage;
	private ProgressBar downloadXiangjieProgress;
	private TextView xiangjieStepText;
	private ProgressBar deleteXiangjieProgress;
	private ImageView continueXiangjieImage;
	private ImageView upgradeXiangjieImage;
	private View voicePackageView;
	private TextView voiceStatusText;
	private ImageView downloadVoiceImage;
	private ProgressBar downloadVoiceProgress;
	private TextView voiceStepText;
	private ProgressBar deleteVoiceProgress;
	private ImageView continueVoiceImage;
	private ImageView upgradeVoiceImage;
	private View moviePackageView;
	private TextView movieStatusText;
	private ImageView downloadMovieImage;
	private ProgressBar downloadMovieProgress;
	private TextView movieStepText;
	private ProgressBar deleteMovieProgress;
	private ImageView continueMovieImage;
	private ImageView upgradeMovieImage;

	/**
	 * Views must be looked up before listeners are bound, since bindListeners calls methods on the
	 * fields that initViews fills. The receiver is registered before the initial states are drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.download);
		
		initViews();
		bindListeners();
		registerDownloadReceiver();
		initDownloadStates();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The analytics resume call here is paired with the pause call in onPause.
		Analytics.onResume(this);
		
		Analytics.onEvent(this, "download_page_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Analytics.onPause(this);
	}

	/**
	 * Unregisters before super.onDestroy so that no broadcast reaches a receiver whose activity is
	 * being torn down.
	 */
	@Override
	protected void onDestroy() {
		unregisterDownloadReceiver();
		
		super.onDestroy();
	}

	/**
	 * Each download, continue and upgrade image starts an action for its row's type; tapping a
	 * row's progress bar or step text pauses that type. Those two views are clickable only in the
	 * downloading state.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(titleBackButton)) {
			finish();
		} else if (v.equals(downloadPathLayout)) {
			// The storage picker is offered only on Ice Cream Sandwich or later; older systems get
			// a toast instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Toast.makeText(this, R.string.sdcard_system_too_old,
						Toast.LENGTH_SHORT).show();
			} else {
				List<StoragePathManager.StorageInfo> storageList = StoragePathManager
						.getStorageList(this);
				int storageCount = storageList.size();
				// A picker with a single entry would offer no choice, so it is shown only when at
				// least two storage locations are reported.
				if (storageCount > 1) {
					StoragePickerDialog dialog = new StoragePickerDialog(this,
							storageList);
					dialog.setOnPathSelectedListener(this);
					dialog.show();
				} else {
					Toast.makeText(this, R.string.sdcard_only_one_prompt,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.equals(downloadXiangjieImage)) {
			// The numbers passed here are package types; 1, 2 and 5 are the three rows this page
			// draws.
			startDownload(1);
			
			Analytics.onEvent(this, "download_page_xiangjie");
		} else if (v.equals(downloadVoiceImage)) {
			startDownload(2);
			
			Analytics.onEvent(this, "download_page_voice");
		} else if (v.equals(downloadMovieImage)) {
			startDownload(5);
			
			Analytics.onEvent(this, "download_page_movie");
		} else if (v.equals(continueXiangjieImage)) {
			resumeDownload(1);
			
			Analytics.onEvent(this, "download_page_xiangjie_continue");
		} else if (v.equals(continueVoiceImage)) {
			resumeDownload(2);
			
			Analytics.onEvent(this, "download_page_voice_continue");
		} else if (v.equals(continueMovieImage)) {
			resumeDownload(5);
			
			Analytics.onEvent(this, "download_page_movie_continue");
		} else if (v.equals(downloadXiangjieProgress)
				|| v.equals(xiangjieStepText)) {
			// Pausing goes straight to the downloader; the row changes only when the pause
			// broadcast arrives in DownloadStateReceiver.
			DictDownloader.pauseDownload(this, 1);
			
			Analytics.onEvent(this, "download_page_xiangjie_pause");
		} else if (v.equals(downloadVoiceProgress)
				|| v.equals(voiceStepText)) {
			DictDownloader.pauseDownload(this, 2);
			
			Analytics.onEvent(this, "download_page_voice_pause");
		} else if (v.equals(downloadMovieProgress)
				|| v.equals(movieStepText)) {
			DictDownloader.pauseDownload(this, 5);
			
			Analytics.onEvent(this, "download_page_movie_pause");
		} else if (v.equals(upgradeXiangjieImage)) {
			startUpgrade(1);
			
			Analytics.onEvent(this, "download_page_xiangjie_upgrade");
		} else if (v.equals(upgradeVoiceImage)) {
			startUpgrade(2);
			
			Analytics.onEvent(this, "download_page_voice_upgrade");
		} else if (v.equals(upgradeMovieImage)) {
			startUpgrade(5);
			
			Analytics.onEvent(this, "download_page_movie_upgrade");
		}
	}

	/**
	 * Stores the new auto-download choice in settings; the analytics event is sent for any button
	 * that reports to this listener.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(autoDownloadToggle)) {
			autoDownloadToggle.setChecked(isChecked);
			SettingsProvider.setAutoDownload(this, isChecked);
		}
		
		Analytics.onEvent(this, "download_page_wifi_auto");
	}

	/**
	 * The casts must match the widget types in R.layout.download, or a ClassCastException is
	 * thrown during onCreate.
	 */
	private void initViews() {
		titleBackButton = (Button) findViewById(R.id.button_title);
		autoDownloadToggle = (ToggleButton) findViewById(R.id.toggle_download_auto);
		downloadPathLayout = (RelativeLayout) findViewById(R.id.relative_download_path);
		sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);
		xiangjiePackageView = findViewById(R.id.package_xiangjie);
		xiangjieStatusText = (TextView) findViewById(R.id.text_download_status_xiangjie);
		downloadXiangjieImage = (ImageView) findViewById(R.id.image_download_xiangjie);
		downloadXiangjieProgress = (ProgressBar) findViewById(R.id.progress_download_xiangjie);
		xiangjieStepText = (TextView) findViewById(R.id.text_download_step_xiangjie);
		deleteXiangjieProgress = (ProgressBar) findViewById(R.id.progress_delete_xiangjie);
		continueXiangjieImage = (ImageView) findViewById(R.id.image_continue_xiangjie);
		upgradeXiangjieImage = (ImageView) findViewById(R.id.image_upgrade_xiangjie);
		voicePackageView = findViewById(R.id.package_voice);
		voiceStatusText = (TextView) findViewById(R.id.text_download_status_voice);
		downloadVoiceImage = (ImageView) findViewById(R.id.image_download_voice);
		downloadVoiceProgress = (ProgressBar) findViewById(R.id.progress_download_voice);
		voiceStepText = (TextView) findViewById(R.id.text_download_step_voice);
		deleteVoiceProgress = (ProgressBar) findViewById(R.id.progress_delete_voice);
		continueVoiceImage = (ImageView) findViewById(R.id.image_continue_voice);
		upgradeVoiceImage = (ImageView) findViewById(R.id.image_upgrade_voice);
		moviePackageView = findViewById(R.id.package_movie);
		movieStatusText = (TextView) findViewById(R.id.text_download_status_movie);
		downloadMovieImage = (ImageView) findViewById(R.id.image_download_movie);
		downloadMovieProgress = (ProgressBar) findViewById(R.id.progress_download_movie);
		movieStepText = (TextView) findViewById(R.id.text_download_step_movie);
		deleteMovieProgress = (ProgressBar) findViewById(R.id.progress_delete_movie);
		continueMovieImage = (ImageView) findViewById(R.id.image_continue_movie);
		upgradeMovieImage = (ImageView) findViewById(R.id.image_upgrade_movie);
	}

	/**
	 * Each row gets its own LongPressDeleteListener; the listener decides which delete prompt to
	 * show by comparing the view it receives with the three row fields.
	 */
	private void bindListeners() {
		titleBackButton.setOnClickListener(this);
		autoDownloadToggle.setOnCheckedChangeListener(this);
		downloadPathLayout.setOnClickListener(this);
		xiangjiePackageView.setOnLongClickListener(new LongPressDeleteListener());
		downloadXiangjieImage.setOnClickListener(this);
		continueXiangjieImage.setOnClickListener(this);
		upgradeXiangjieImage.setOnClickListener(this);
		downloadXiangjieProgress.setOnClickListener(this);
		xiangjieStepText.setOnClickListener(this);
		voicePackageView.setOnLongClickListener(new LongPressDeleteListener());
		downloadVoiceImage.setOnClickListener(this);
		continueVoiceImage.setOnClickListener(this);
		upgradeVoiceImage.setOnClickListener(this);
		downloadVoiceProgress.setOnClickListener(this);
		voiceStepText.setOnClickListener(this);
		moviePackageView.setOnLongClickListener(new LongPressDeleteListener());
		downloadMovieImage.setOnClickListener(this);
		continueMovieImage.setOnClickListener(this);
		upgradeMovieImage.setOnClickListener(this);
		downloadMovieProgress.setOnClickListener(this);
		movieStepText.setOnClickListener(this);
	}

	/**
	 * Long presses reach this listener only when updatePackageViews has made the row
	 * long-clickable, which happens in the upgradable and downloaded states.
	 */
	private class LongPressDeleteListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (v.equals(xiangjiePackageView)) {
				showDeletePrompt(R.string.delete_xiangjie_prompt, 1);
			} else if (v.equals(voicePackageView)) {
				showDeletePrompt(R.string.delete_voice_prompt, 2);
			} else if (v.equals(moviePackageView)) {
				showDeletePrompt(R.string.delete_movie_prompt, 5);
			}

			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}
	}

	/**
	 * The filter covers all nine progress broadcasts the receiver handles; a broadcast that is not
	 * listed here never reaches onReceive.
	 */
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kk.dict.dictsw.action.broadcast_download_start");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_download_step");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_download_finished");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_start");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_step");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_finished");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_delete_start");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_delete_finished");
		filter.addAction("com.kk.dict.dictsw.action.broadcast_download_pause");

		downloadStateReceiver = new DownloadStateReceiver();
		registerReceiver(downloadStateReceiver, filter);
	}
	
	/**
	 * Safe to call before registration has happened, because the receiver stays null until then.
	 */
	private void unregisterDownloadReceiver() {
		if (downloadStateReceiver != null) {
			unregisterReceiver(downloadStateReceiver);
		}
	}

	/**
	 * Each broadcast carries a package type under an action-specific key. A missing key gives type
	 * 0, which setDownloadProgress, setUnzipProgress and refreshStateByType each report as
	 * unknown.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Progress is stored before refreshStateByType because the refresh reads the progress
			// field while it redraws the row.
			if (action.equals("com.kk.dict.dictsw.action.broadcast_download_start")) {
				int type = intent.getIntExtra("param_download_type", 0);
				setDownloadProgress(type, 0);
				refreshStateByType(type, STATE_DOWNLOADING);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_download_step")) {
				int type = intent.getIntExtra("param_download_type", 0);
				int step = intent.getIntExtra("param_download_step", 0);
				setDownloadProgress(type, step);
				refreshStateByType(type, STATE_DOWNLOADING);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_download_finished")) {
				int type = intent.getIntExtra("param_download_type", 0);
				int newState;
				// After a successful download the row stays in the downloading look at 100
				// percent; the unzip broadcasts that follow switch it to unzipping and then to
				// downloaded.
				if (intent.getBooleanExtra("param_download_result", false)) {
					/* successful */
					setDownloadProgress(type, 100);
					newState = STATE_DOWNLOADING;
				} else {
					/* failed: the state the page shows on opening, without the running task */
					clearDownloadProgress(type);
					newState = computeStoredState(type);
				}
				refreshStateByType(type, newState);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_start")) {
				int type = intent.getIntExtra("param_unzip_type", 0);
				setUnzipProgress(type, 0);
				refreshStateByType(type, STATE_UNZIPPING);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_step")) {
				int type = intent.getIntExtra("param_unzip_type", 0);
				int step = intent.getIntExtra("param_unzip_step", 0);
				setUnzipProgress(type, step);
				refreshStateByType(type, STATE_UNZIPPING);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_finished")) {
				int type = intent.getIntExtra("param_unzip_type", 0);
				int newState;
				// A successful unzip marks the row downloaded; a failed one reverts to whatever
				// the disk shows, such as paused when a resume is still possible.
				if (intent.getBooleanExtra("param_unzip_result", false)) {
					/* unzip successful */
					newState = STATE_DOWNLOADED;
					setUnzipProgress(type, 100);
				} else {
					/* unzip failed */
					newState = computeStoredState(type);
					clearUnzipProgress(type);
				}
				refreshStateByType(type, newState);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_delete_start")) {
				int type = intent.getIntExtra("param_delete_type", 0);
				refreshStateByType(type, STATE_DELETING);
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_delete_finished")) {
				int type = intent.getIntExtra("param_delete_type", 0);
				// A successful delete puts the row back to not downloaded without checking the
				// disk again.
				if (intent.getBooleanExtra("param_delete_result", false)) {
					// successfully
					refreshStateByType(type, STATE_NOT_DOWNLOADED);
				} else {
					// failed: the row leaves the deleting state for what is still on disk
					refreshStateByType(type, computeStoredState(type));
				}
			} else if(action.equals("com.kk.dict.dictsw.action.broadcast_download_pause")) {
				// The pause state hides the progress bar, so the stored percentage stays in the
				// field but is not shown.
				int type = intent.getIntExtra("param_download_type", 0);
				refreshStateByType(type, STATE_PAUSED);
			}
		}
	}

	/**
	 * Draws the starting state of every row from the downloader and disk, so reopening the page
	 * during a running download shows it as downloading.
	 */
	private void initDownloadStates() {
		autoDownloadToggle
				.setChecked(SettingsProvider.isAutoDownload(this));
		refreshSdcardPath();
		refreshXiangjieState(computePackageState(1));
		refreshVoiceState(computePackageState(2));
		refreshMovieState(computePackageState(5));
	}

	/**
	 * Same-path selections are ignored. A move is offered only when no package of any type is
	 * downloading or being deleted, because those tasks work in the current folder.
	 */
	@Override
	public void onPackagePathChanged(String oldPath, final String newPath) {
		if (!oldPath.equals(newPath)) {
			// Both checks cover all eight package types, not only the three rows drawn on this
			// page.
			if (!isAnyDownloading() && !isAnyDeleting()) {
				ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setMessage(R.string.move_package_prompt);
				dialog.setNegativeText(R.string.no);
				dialog.setPositiveText(R.string.yes);
				dialog.setNegativeListener(new DownloadDismissListener(this, dialog));
				dialog.setPositiveListener(new DownloadStartTaskListener(this, dialog, oldPath, newPath));
				dialog.show();
			} else {
				Toast.makeText(this, R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public boolean isAnyDownloading() {
		boolean anyDownloading = false;
		// all package types
		int[] types = new int[] { 1, 2, 3, 5, 6, 7, 8, 9 };
		for (int type : types) {
			if (DictDownloader.isDownloading(type)) {
				anyDownloading = true;
				break;
			}
		}

		return anyDownloading;
	}
	
	/**
	 * Uses isDeleting, the same check computePackageState uses to choose
	 * STATE_DELETING.
	 */
	public boolean isAnyDeleting() {
		// Stops at the first type whose delete is still running; with none running it returns
		// false.
		boolean anyDeleting = false;
		// all package types
		int[] types = new int[] { 1, 2, 3, 5, 6, 7, 8, 9 };
		for (int type : types) {
			if (DictDownloader.isDeleting(type)) {
				anyDeleting = true;
				break;
			}
		}

		return anyDeleting;
	}

	/**
	 * Starts a fresh download of a package type, asking for confirmation when the connection is
	 * mobile data.
	 */
	public void startDownload(final int type) {/* add download task */
		// Mobile data is checked before general availability, so a mobile connection always gets
		// the confirm dialog and never starts directly.
		if (NetworkUtil.isMobileConnected(this)) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(getDownloadPromptRes(type));
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new DownloadCloseListener(this, dialog));
			dialog.setPositiveListener(new DownloadPackageListener(this, type, dialog));
			dialog.show();
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			// On other networks the download starts only if this type is not already downloading
			// and DictUtil allows it; otherwise the tap does nothing. The row changes when the
			// start broadcast arrives.
			if (!DictDownloader.isDownloading(type) && DictUtil.canDownload(this, type)) {
				DictDownloader.startDownload(this, type, false);
			}
		} else {
			Toast.makeText(this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same flow as startDownload with upgrade wording in the dialog; on non-mobile networks it
	 * starts the download directly with the same false flag.
	 */
	public void startUpgrade(final int type) {
		if (NetworkUtil.isMobileConnected(this)) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(getUpgradePromptRes(type));
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new DownloadCancelListener(this, dialog));
			dialog.setPositiveListener(new DownloadRetryListener(this, type,dialog));
			dialog.show();
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			if (!DictDownloader.isDownloading(type) && DictUtil.canDownload(this, type)) {
				DictDownloader.startDownload(this, type, false);
			}
		} else {
			Toast.makeText(this, R.string.without_network_to_download,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as startDownload with continue wording; on the direct path it also redraws the row
	 * as downloading at once instead of waiting for the start broadcast.
	 */
	public void resumeDownload(final int type) {
		if (NetworkUtil.isMobileConnected(this)) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(getResumePromptRes(type));
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new DownloadSkipListener(this, dialog));
			dialog.setPositiveListener(new DownloadInstallListener(this, type, dialog));
			dialog.show();
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			if (!DictDownloader.isDownloading(type) && DictUtil.canDownload(this, type)) {
				DictDownloader.startDownload(this, type, false);
				// The row keeps its stored progress here, so the step text shows the last
				// percentage received, or nothing if the value is -1.
				refreshStateByType(type, STATE_DOWNLOADING);
			}
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps a type to its mobile-data download warning. The default is the type 1 string, so an
	 * unknown type is reported but still returns a valid resource id.
	 */
	private int getDownloadPromptRes(int type) {
		int resId = R.string.mobiledata_download_detail_package;
		switch (type) {
		case 1:
			resId = R.string.mobiledata_download_detail_package;
			break;
		case 2:
			resId = R.string.mobiledata_download_voice_package;
			break;
		case 5:
			resId = R.string.mobiledata_download_movie_package;
			break;
		case 3:
			resId = R.string.mobiledata_download_ciku_package;
			break;
		case 7:
			resId = R.string.mobiledata_download_kangxi_package;
			break;
		case 6:
			resId = R.string.mobiledata_download_shuowen_package;
			break;
		case 8:
			resId = R.string.mobiledata_download_ciku_full_package;
			break;
		case 9:
			resId = R.string.mobiledata_download_ziyuanzixing_package;
			break;
		default:
			ErrorReporter.reportUnknownType(type);
		}

		return resId;
	}

	/**
	 * Same mapping for upgrade warnings, again falling back to the type 1 string for an unknown
	 * type.
	 */
	private int getUpgradePromptRes(int type) {
		int resId = R.string.mobiledata_upgrade_xiangjie_package;
		switch (type) {
			case 1:
				resId = R.string.mobiledata_upgrade_xiangjie_package;
				break;
			case 2:
				resId = R.string.mobiledata_upgrade_voice_package;
				break;
			case 5:
				resId = R.string.mobiledata_upgrade_movie_package;
				break;
			case 3:
				resId = R.string.mobiledata_upgrade_ciku_package;
				break;
			case 7:
				resId = R.string.mobiledata_upgrade_kangxi_package;
				break;
			case 6:
				resId = R.string.mobiledata_upgrade_shuowen_package;
				break;
			case 8:
				resId = R.string.mobiledata_upgrade_ciku_full_package;
				break;
			case 9:
				resId = R.string.mobiledata_upgrade_ziyuanzixing_package;
				break;
			default:
				ErrorReporter.reportUnknownType(type);
		}
		
		return resId;
	}
	
	/**
	 * Same mapping for resume warnings, with the type 1 string as the fallback.
	 */
	private int getResumePromptRes(int type) {
		int resId = R.string.mobiledata_download_xiangjie_package_continue;
		switch (type) {
		case 1:
			resId = R.string.mobiledata_download_xiangjie_package_continue;
			break;
		case 2:
			resId = R.string.mobiledata_download_voice_package_continue;
			break;
		case 5:
			resId = R.string.mobiledata_download_movie_package_continue;
			break;
		case 3:
			resId = R.string.mobiledata_download_ciku_package_continue;
			break;
		case 7:
			resId = R.string.mobiledata_download_kangxi_package_continue;
			break;
		case 6:
			resId = R.string.mobiledata_download_shuowen_package_continue;
			break;
		case 8:
			resId = R.string.mobiledata_download_ciku_full_package_continue;
			break;
		case 9:
			resId = R.string.mobiledata_download_ziyuanzixing_package_continue;
			break;
		default:
			ErrorReporter.reportUnknownType(type);
		}
		
		return resId;
	}

	/**
	 * Stores a download step converted by DownloadUtil.calcDownloadProgress into the type's shared
	 * progress field; the raw step is not stored.
	 */
	private void setDownloadProgress(int type, int progress) {
		switch (type) {
		case 1:
			xiangjieProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 2:
			voiceProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 3:
			cikuProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 5:
			movieProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 6:
			shuowenProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 7:
			kangxiProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 8:
			cikuFullProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		case 9:
			ziyuanzixingProgress = DownloadUtil.calcDownloadProgress(type, progress);
			break;
		default:
			ErrorReporter.reportUnknownType(type);
			break;
		}
	}

	/**
	 * Resets the type's progress to -1 so that the next downloading view shows no percentage.
	 */
	private void clearDownloadProgress(int type) {
		switch (type) {
		case 1:
			xiangjieProgress = -1;
			break;
		case 2:
			voiceProgress = -1;
			break;
		case 3:
			cikuProgress = -1;
			break;
		case 5:
			movieProgress = -1;
			break;
		case 6:
			shuowenProgress = -1;
			break;
		case 7:
			kangxiProgress = -1;
			break;
		case 8:
			cikuFullProgress = -1;
			break;
		case 9:
			ziyuanzixingProgress = -1;
			break;
		default:
			ErrorReporter.reportUnknownType(type);
			break;
		}
	}

	/**
	 * Unzip steps pass through calcUnzipProgress instead, but land in the same field the download
	 * phase used.
	 */
	private void setUnzipProgress(int type, int progress) {
		switch (type) {
		case 1:
			xiangjieProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 2:
			voiceProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 3:
			cikuProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 5:
			movieProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 6:
			shuowenProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 7:
			kangxiProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 8:
			cikuFullProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		case 9:
			ziyuanzixingProgress = DownloadUtil.calcUnzipProgress(type, progress);
			break;
		default:
			ErrorReporter.reportUnknownType(type);
			break;
		}
	}

	/**
	 * Same reset as clearDownloadProgress; both clear the one field that a type shares across
	 * phases.
	 */
	private void clearUnzipProgress(int type) {
		switch (type) {
		case 1:
			xiangjieProgress = -1;
			break;
		case 2:
			voiceProgress = -1;
			break;
		case 3:
			cikuProgress = -1;
			break;
		case 5:
			movieProgress = -1;
			break;
		case 6:
			shuowenProgress = -1;
			break;
		case 7:
			kangxiProgress = -1;
			break;
		case 8:
			cikuFullProgress = -1;
			break;
		case 9:
			ziyuanzixingProgress = -1;
			break;
		default:
			ErrorReporter.reportUnknownType(type);
			break;
		}
	}

	/**
	 * Only types 1, 2 and 5 have rows on this page; state changes for the other known types are
	 * accepted silently, and only unknown types are reported.
	 */
	final void refreshStateByType(int type, int state) {
		switch (type) {
		case 1:
			refreshXiangjieState(state);
			break;
		case 2:
			refreshVoiceState(state);
			break;
		case 5:
			refreshMovieState(state);
			break;
		case 3:
			break;
		case 7:
			break;
		case 6:
			break;
		case 8:
			break;
		case 9:
			break;
		default:
			ErrorReporter.reportUnknownType(type);
			break;
		}
	}

	/**
	 * Shows the current storage root plus the package folder name inside the sdcard_current_path
	 * template.
	 */
	private void refreshSdcardPath() {
		String storagePath = SettingsProvider.getStorageDir(this);
		String dictPathTmpl = getResources().getString(
				R.string.sdcard_current_path);
		// For example, a root of /storage/emulated/0 gives /storage/emulated/0/kkdict_dictsw/ as
		// the formatted argument.
		String dictPath = String.format(dictPathTmpl, storagePath
				+ "/kkdict_dictsw/");
		sdcardUsageText.setText(dictPath);
	}

	/**
	 * Passes xiangjieProgress by value, so the row shows whatever the field held when this call
	 * was made.
	 */
	private void refreshXiangjieState(int state) {
		updatePackageViews(state, xiangjiePackageView, xiangjieStatusText,
				downloadXiangjieImage, upgradeXiangjieImage, continueXiangjieImage,
				downloadXiangjieProgress, deleteXiangjieProgress,
				xiangjieStepText, xiangjieProgress);
	}

	private void refreshVoiceState(int state) {
		updatePackageViews(state, voicePackageView, voiceStatusText,
				downloadVoiceImage, upgradeVoiceImage, continueVoiceImage,
				downloadVoiceProgress, deleteVoiceProgress,
				voiceStepText, voiceProgress);
	}

	private void refreshMovieState(int state) {
		updatePackageViews(state, moviePackageView, movieStatusText,
				downloadMovieImage, upgradeMovieImage, continueMovieImage,
				downloadMovieProgress, deleteMovieProgress,
				movieStepText, movieProgress);
	}

	/**
	 * Sets each control of a row for one state. Every case except the delete-failed one writes
	 * long-clickable, status text, the visibility of all buttons and bars, and clickability, so
	 * the result does not depend on the row's earlier state.
	 */
	private void updatePackageViews(int state, View packageView,
			TextView statusText, ImageView downloadImage, ImageView upgradeImage,
			ImageView continueImage, ProgressBar downloadProgress,
			ProgressBar deleteProgress, TextView stepText, int progress) {
		switch (state) {
		// Long-click stays off here because there is nothing on disk to delete.
		case STATE_NOT_DOWNLOADED:
			packageView.setLongClickable(false);

			statusText
					.setText(R.string.setting_download_no_text);
			downloadImage.setVisibility(View.VISIBLE);
			continueImage.setVisibility(View.GONE);
			
			downloadProgress.setVisibility(View.GONE);
			downloadProgress.setClickable(false);
			
			deleteProgress.setVisibility(View.GONE);
			
			stepText.setVisibility(View.GONE);
			stepText.setClickable(false);
			// The step text is cleared so that an old percentage does not show again on a later
			// visible state.
			stepText.setText("");
			
			upgradeImage.setVisibility(View.GONE);
			upgradeImage.setClickable(false);
			break;
		case STATE_UPGRADABLE:
			// Upgradable and downloaded are the only states with long-click enabled, so a delete
			// can be requested only from them.
			packageView.setLongClickable(true);
			
			statusText.setText(R.string.setting_download_upgrade_text);
			downloadImage.setVisibility(View.GONE);
			continueImage.setVisibility(View.GONE);
			
			downloadProgress.setVisibility(View.GONE);
			downloadProgress.setClickable(false);
			
			deleteProgress.setVisibility(View.GONE);
			
			stepText.setVisibility(View.GONE);
			stepText.setClickable(false);
			stepText.setText("");
			
			upgradeImage.setVisibility(View.VISIBLE);
			upgradeImage.setClickable(true);
			break;
		case STATE_DOWNLOADING:
			packageView.setLongClickable(false);

			statusText
					.setText(R.string.setting_download_downloading_text);
			downloadImage.setVisibility(View.GONE);
			continueImage.setVisibility(View.GONE);

			downloadProgress.setVisibility(View.VISIBLE);
			// In the downloading state the progress bar and step text are clickable, and onClick
			// treats a tap on either one as a pause.
			downloadProgress.setClickable(true);
			deleteProgress.setVisibility(View.GONE);
			stepText.setVisibility(View.VISIBLE);
			stepText.setClickable(true);
			// A progress of -1 shows an empty step text; 42 shows 42%.
			stepText.setText((progress >= 0) ? progress + "%" : "");
			upgradeImage.setVisibility(View.GONE);
			upgradeImage.setClickable(false);
			break;
		case STATE_DOWNLOADED:
			packageView.setLongClickable(true);

			statusText.setText(R.string.setting_download_ok_text);
			downloadImage.setVisibility(View.GONE);
			continueImage.setVisibility(View.GONE);
			
			downloadProgress.setVisibility(View.GONE);
			downloadProgress.setClickable(false);
			
			deleteProgress.setVisibility(View.GONE);
			
			stepText.setVisibility(View.GONE);
			stepText.setClickable(false);
			stepText.setText("");
			
			upgradeImage.setVisibility(View.GONE);
			upgradeImage.setClickable(false);
			break;
		case STATE_UNZIPPING:
			packageView.setLongClickable(false);

			statusText
					.setText(R.string.setting_download_downloading_text);
			downloadImage.setVisibility(View.GONE);
			continueImage.setVisibility(View.GONE);
			
			downloadProgress.setVisibility(View.VISIBLE);
			// Unzipping uses the downloading status text and shows the same bar, but the bar and
			// text are not clickable, so a tap on them does not pause an unzip.
			downloadProgress.setClickable(false);
			
			deleteProgress.setVisibility(View.GONE);
			
			stepText.setVisibility(View.VISIBLE);
			stepText.setClickable(false);
			stepText.setText((progress >= 0) ? progress + "%" : "");
			
			upgradeImage.setVisibility(View.GONE);
			upgradeImage.setClickable(false);
			break;
		case STATE_DELETING:
			packageView.setLongClickable(false);

			statusText
					.setText(R.string.setting_download_deleteing_text);
			downloadImage.setVisibility(View.GONE);
			continueImage.setVisibility(View.GONE);
			
			downloadProgress.setVisibility(View.GONE);
			downloadProgress.setClickable(false);
			
			deleteProgress.setVisibility(View.VISIBLE);
			
			stepText.setVisibility(View.GONE);
			stepText.setClickable(false);
			stepText.setText("");
			
			upgradeImage.setVisibility(View.GONE);
			upgradeImage.setClickable(false);
			break;
		// This state changes no views, so the row keeps whatever it showed before.
		case STATE_DELETE_FAILED:
			break;
		// Only the continue image is visible; it leads to resumeDownload. The step text is hidden
		// but keeps its text.
		case STATE_PAUSED:
			packageView.setLongClickable(false);

			statusText
					.setText(R.string.setting_download_pause_text);
			downloadImage.setVisibility(View.GONE);
			continueImage.setVisibility(View.VISIBLE);
			
			downloadProgress.setVisibility(View.GONE);
			downloadProgress.setClickable(false);
			
			deleteProgress.setVisibility(View.GONE);
			
			stepText.setVisibility(View.GONE);
			stepText.setClickable(false);
			
			upgradeImage.setVisibility(View.GONE);
			upgradeImage.setClickable(false);
			break;
		// Unknown states are reported through ErrorReporter and leave the row unchanged.
		default:
			ErrorReporter.reportUnknownType(state);
		}
	}

	/**
	 * Order matters: an active download wins over deleting, and both win over what is on disk. An
	 * existing dict file gives DOWNLOADED or UPGRADABLE. With no dict file, canResume decides
	 * between PAUSED (resume possible) and NOT_DOWNLOADED.
	 */
	private int computePackageState(final int type) {
		int state;
		if (DictDownloader.isDownloading(type)) {
			state = STATE_DOWNLOADING;
		} else if (DictDownloader.isDeleting(type)) {
			state = STATE_DELETING;
		} else {
			state = computeStoredState(type);
		}
		
		return state;
	}

	/**
	 * The state of what is on disk, leaving aside a running task or a delete.
	 */
	private int computeStoredState(final int type) {
		int state;
		if (DictDownloader.dictFileExists(type)) {
			// Either check is enough to offer an upgrade; a file that needs neither counts as
			// downloaded.
			if (DictDownloader.needsUpgrade(this, type) || DictDownloader.hasUpdate(this, type)) {
				state = STATE_UPGRADABLE;
			} else {
				state = STATE_DOWNLOADED;
			}
		} else {
			// With no dict file, a resumable partial download is shown as paused so that the
			// continue image is offered.
			if (DictDownloader.canResume(this, type)) {
				state = STATE_PAUSED;
			} else {
				state = STATE_NOT_DOWNLOADED;
			}
		}
		return state;
	}

	/**
	 * Confirms a delete of one package type; the actual delete is left to the positive listener,
	 * and the row changes through the delete broadcasts.
	 */
	private void showDeletePrompt(int promptRes, final int type) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(promptRes);
		dialog.setNegativeText(R.string.no);
		dialog.setPositiveText(R.string.yes);
		dialog.setNegativeListener(new DownloadDialogCloseListener(this, dialog));
		dialog.setPositiveListener(new DownloadDeleteListener(this, type ,dialog));
		dialog.show();
	}

	/**
	 * Copies the package folder from one storage root to another off the main thread, behind a
	 * dialog that cannot be cancelled. It reports one of three result codes to the main thread.
	 */
	class PackageMoveTask extends AsyncTask {
		private static final int RESULT_NO_SPACE = 1;
		private static final int RESULT_FAILED = 2;
		private static final int RESULT_SUCCESS = 3;

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so it is non-null by the time
		 * the result arrives.
		 */
		private LoadingDialog progressDialog;
		private Context context;
		private String sourceRoot;
		private String targetRoot;

		public PackageMoveTask(Context context, String sourceRoot,
				String targetRoot) {
			this.context = context;
			this.sourceRoot = sourceRoot;
			this.targetRoot = targetRoot;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new LoadingDialog(context);
			progressDialog.setTitle(R.string.package_move_prompt);
			progressDialog.setMessage(R.string.package_moving);
			// A non-cancelable dialog blocks the page until the copy finishes and onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			int result;
			// The package folder is always the kkdict_dictsw directory under a storage root, here
			// on the source side and on the target side below.
			String sourceDictPath = sourceRoot + "/kkdict_dictsw/";
			long packageSize = DownloadUtil
					.getDirSize(new File(sourceDictPath));
			// keep 64 MB spare on the target storage
			if (DownloadUtil.getFreeSpace(targetRoot) <= packageSize
					+ 67108864L) {
				// The check fails when free space is not strictly greater than the package size
				// plus 64 MB: a 100 MB package needs more than 164 MB free, and exactly 164 MB
				// gives RESULT_NO_SPACE.
				result = RESULT_NO_SPACE;
			} else {
				String targetDictPath = targetRoot + "/kkdict_dictsw/";
				File targetDirFile = new File(targetDictPath);
				// Any existing target folder is removed first so that the copy starts from an
				// empty directory.
				DictUtil.deleteFile(targetDirFile);
				if (DownloadUtil.copyDir(sourceDictPath, targetDictPath)) {
					// The source folder is deleted only after a successful copy, so a failed copy
					// leaves the original package in place.
					DictUtil.deleteFile(new File(sourceDictPath));
					result = RESULT_SUCCESS;
				} else {
					result = RESULT_FAILED;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// doInBackground returns an int that is autoboxed into the Object result, which makes
			// this unboxing cast valid.
			switch ((Integer) result) {
			case RESULT_NO_SPACE:
				Toast.makeText(context,
						R.string.move_target_storage_not_enough,
						Toast.LENGTH_SHORT).show();
				break;
			case RESULT_FAILED:
				Toast.makeText(context, R.string.move_package_failed,
						Toast.LENGTH_SHORT).show();
				break;
			case RESULT_SUCCESS:
				Toast.makeText(context, R.string.move_package_successful,
						Toast.LENGTH_SHORT).show();

				// The new root is written to settings, to AppPaths.storageRoot and to the path
				// text, so each of them points at the moved folder.
				SettingsProvider.setStoragePath(context, targetRoot);
				AppPaths.storageRoot = targetRoot;
				refreshSdcardPath();

				// The restart broadcast is sent only after the new storage root has been saved.
				Intent restartIntent = new Intent("com.kk.dict.dictsw.action.broadcast_self_restart");
				context.sendBroadcast(restartIntent);
				break;
			default:
				// Reached only if the result is not one of the three codes that doInBackground
				// assigns.
				ErrorReporter.report();
			}
		}
	}
}
