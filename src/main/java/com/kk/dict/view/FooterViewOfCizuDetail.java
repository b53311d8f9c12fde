/*
 * Provides a footer for a word-detail screen with a search button and two prompt groups, one for
 * the main dictionary package and one for the full package. Each group has a collapse toggle, a
 * prompt text, download and update buttons, and a progress line. A download or update click
 * records updateMode and calls startPackageDownload, which checks the network before starting or
 * confirming a download. The host registers DownloadStateReceiver with registerDownloadReceiver
 * and removes it with unregisterDownloadReceiver. That receiver turns download and unzip
 * broadcasts for the type in downloadType into a state for applyState, which sets what each group
 * shows.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.dictsw.R;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.NetworkUtil;
import com.kk.dict.util.DownloadUtil;
import com.kk.dict.util.DictUtil;

/**
 * Extends LinearLayout so the inflated layout attaches directly as its children, and handles
 * clicks for all five buttons itself.
 */
public class FooterViewOfCizuDetail extends LinearLayout implements View.OnClickListener {

	/**
	 * Footer states passed to applyState: 2 to 5 drive the main-package group, 6 to 9 drive the
	 * full-package group, and 1 hides both toggles and both prompt contents.
	 */
	private static final int STATE_NONE = 1;

	private static final int STATE_TOGGLE = 2;

	private static final int STATE_DOWNLOAD = 3;

	private static final int STATE_UPDATE = 4;

	private static final int STATE_DOWNLOADING = 5;

	private static final int STATE_FULL_TOGGLE = 6;

	private static final int STATE_FULL_DOWNLOAD = 7;

	private static final int STATE_FULL_UPDATE = 8;

	private static final int STATE_FULL_DOWNLOADING = 9;

	/**
	 * Package type that the receiver and toggle listener react to; the code treats 3 as the main
	 * package and 8 as the full package, and any other value touches neither group.
	 */
	int downloadType;

	private Button searchButton;

	private ToggleButton promptToggle;

	private View promptContent;

	private TextView promptText;

	private Button downloadButton;

	private Button updateButton;

	private TextView downloadStepText;

	private ToggleButton fullPromptToggle;

	private View fullPromptContent;

	private TextView fullPromptText;

	private Button fullDownloadButton;

	private Button fullUpdateButton;

	private TextView fullDownloadStepText;

	private OnFooterButtonClickListener buttonClickListener;

	/**
	 * Set by onClick before each start: true after an update button, false after a download
	 * button. The receiver reads it on pause or failure to choose between the update and download
	 * prompts; one flag serves both packages, so the last click decides.
	 */
	private boolean updateMode;

	private DownloadStateReceiver downloadReceiver;

	/**
	 * Confirmation message resources for the four action buttons, set in initViews and passed to
	 * startPackageDownload, which shows them only on mobile data.
	 */
	private int downloadTextId;

	private int updateTextId;

	private int fullDownloadTextId;

	private int fullUpdateTextId;

	/**
	 * Must be an Activity, since initViews casts it to get the layout inflater; it is also used to
	 * register the receiver and to show toasts and the dialog.
	 */
	Context context;

	/**
	 * Builds the children and starts hidden; the footer reappears through show or through any
	 * applyState call.
	 */
	public FooterViewOfCizuDetail(Context context) {
		super(context);
		this.context = context;
		initViews();
		setVisibility(View.GONE);
	}

	public FooterViewOfCizuDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		setVisibility(View.GONE);
	}

	/**
	 * A full dictionary without the main one is rejected: it is reported and nothing changes.
	 * Otherwise both toggles are unchecked, which can fire ToggleCheckedListener and show a prompt
	 * content, and then STATE_NONE makes the footer visible with both groups hidden.
	 */
	public void resetToggles(boolean hasMainDict, boolean hasFullDict) {
		if (!hasMainDict && hasFullDict) {
			ErrorReporter.report(" params error !!!");
		} else {
			promptToggle.setChecked(false);
			fullPromptToggle.setChecked(false);
			applyState(STATE_NONE);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	public void setFooterButtonClickListener(OnFooterButtonClickListener listener) {
		buttonClickListener = listener;
	}

	/**
	 * Pair each call with unregisterDownloadReceiver; the field holds only the receiver from the
	 * latest call.
	 */
	public void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_download_start");
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_download_step");
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_download_pause");
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_download_finished");
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_start");
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_step");
		intentFilter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_finished");
		downloadReceiver = new DownloadStateReceiver();
		context.registerReceiver(downloadReceiver, intentFilter);
	}

	/**
	 * Does nothing when registerDownloadReceiver was never called.
	 */
	public void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			context.unregisterReceiver(downloadReceiver);
		}
	}

	/**
	 * Inflating with this as the root attaches the layout here and returns this view, so the
	 * lookups find this footer's own children. Both toggles get separate listener instances, which
	 * behave the same because they read only shared fields.
	 */
	private void initViews() {
		LinearLayout mainView = (LinearLayout) ((Activity) context).getLayoutInflater()
				.inflate(R.layout.footer_cizu_detail, this);
		searchButton = (Button) mainView.findViewById(R.id.footer_cizu_detail_baidu_search_button_id);
		promptToggle = (ToggleButton) mainView.findViewById(R.id.footer_cizu_detail_prompt_ciku_togglebutton_id);
		fullPromptToggle = (ToggleButton) mainView
				.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_togglebutton_id);
		promptContent = mainView.findViewById(R.id.footer_cizu_detail_prompt_ciku_content_view_id);
		promptText = (TextView) mainView.findViewById(R.id.footer_cizu_detail_prompt_ciku_text_id);
		downloadButton = (Button) mainView.findViewById(R.id.footer_cizu_detail_action_download_ciku_button_id);
		updateButton = (Button) mainView.findViewById(R.id.footer_cizu_detail_action_update_ciku_button_id);
		downloadStepText = (TextView) mainView.findViewById(R.id.footer_cizu_detail_download_ciku_step_text_id);

		fullPromptContent = mainView.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_content_view_id);
		fullPromptText = (TextView) mainView.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_text_id);
		fullDownloadButton = (Button) mainView
				.findViewById(R.id.footer_cizu_detail_action_download_ciku_full_button_id);
		fullUpdateButton = (Button) mainView.findViewById(R.id.footer_cizu_detail_action_update_ciku_full_button_id);
		fullDownloadStepText = (TextView) mainView
				.findViewById(R.id.footer_cizu_detail_download_ciku_full_step_text_id);

		// The flags set here replace the button's existing paint flags, giving underlined,
		// anti-aliased text.
		downloadButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		updateButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		fullDownloadButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		fullUpdateButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		searchButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		fullDownloadButton.setOnClickListener(this);
		fullUpdateButton.setOnClickListener(this);
		promptToggle.setOnCheckedChangeListener(new ToggleCheckedListener());
		fullPromptToggle.setOnCheckedChangeListener(new ToggleCheckedListener());
		downloadTextId = R.string.mobiledata_download_ciku_package;
		updateTextId = R.string.mobiledata_upgrade_ciku_package;
		fullDownloadTextId = R.string.mobiledata_download_ciku_full_package;
		fullUpdateTextId = R.string.mobiledata_upgrade_ciku_full_package;
	}

	/**
	 * On mobile data a running download is only brought to the foreground with a toast; otherwise
	 * a yes/no dialog with promptTextId starts it on yes. On wifi it starts without a dialog, but
	 * only when DictUtil.canDownload agrees; if it refuses, nothing is shown from here. With
	 * neither network a toast says so. The package started is always downloadType, whichever
	 * group's button was clicked.
	 */
	private void startPackageDownload(final int promptTextId) {
		if (NetworkUtil.isMobileConnected(context)) {
			// 移动网络下弹框提示是否下载
			if (DictDownloader.isDownloading(downloadType)) {
				DictDownloader.moveToForeground(downloadType);
				Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
			} else {
				// Kept final so both listeners below can dismiss it.
				final ConfirmDialog dialog = new ConfirmDialog(context);
				dialog.setMessage(promptTextId);
				dialog.setNegativeText(R.string.no);
				dialog.setPositiveText(R.string.yes);
				dialog.setPositiveListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DictDownloader.startDownload(context, downloadType, false);
						Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
				dialog.setNegativeListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		} else if (NetworkUtil.isWifiConnected(context)) {
			if (DictDownloader.isDownloading(downloadType)) {
				DictDownloader.moveToForeground(downloadType);
				Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
			} else {
				if (DictUtil.canDownload(context, downloadType)) {
					DictDownloader.startDownload(context, downloadType, false);
					Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends the value and a percent sign to the prefix, so 42 shows the prefix followed by
	 * "42%", while a negative value shows the prefix alone. The text goes to the main group for
	 * type 3 and the full group for type 8; other types change nothing.
	 */
	private void setDownloadStepText(int progress) {
		String text = getResources().getString(R.string.download_step_text_before_prompt);
		if (progress >= 0) {
			text = text + progress + "%";
		}
		if (downloadType == 3) {
			downloadStepText.setText(text);
		} else if (downloadType == 8) {
			fullDownloadStepText.setText(text);
		}
	}

	/**
	 * The footer is made visible first for every state, including STATE_NONE and unknown values,
	 * and at most one group is then shown. In the download, update and downloading states the
	 * content shows exactly one of download button, update button or step text. STATE_NONE and the
	 * toggle-only states leave the content's children as they were, so those settings reappear
	 * when the content is shown again.
	 */
	private void applyState(int state) {
		setVisibility(View.VISIBLE);
		switch (state) {
			case STATE_NONE:
				promptToggle.setVisibility(View.GONE);
				promptContent.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.GONE);
				fullPromptContent.setVisibility(View.GONE);
				break;
			case STATE_TOGGLE:
				promptToggle.setVisibility(View.VISIBLE);
				promptContent.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.GONE);
				fullPromptContent.setVisibility(View.GONE);
				break;
			case STATE_DOWNLOAD:
				promptToggle.setVisibility(View.VISIBLE);
				promptContent.setVisibility(View.VISIBLE);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(R.string.footer_cizu_operation_download_text);
				downloadButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				downloadStepText.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.GONE);
				fullPromptContent.setVisibility(View.GONE);
				break;
			case STATE_UPDATE:
				promptToggle.setVisibility(View.VISIBLE);
				promptContent.setVisibility(View.VISIBLE);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(R.string.footer_cizu_operation_update_text);
				downloadButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
				downloadStepText.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.GONE);
				fullPromptContent.setVisibility(View.GONE);
				break;
			case STATE_DOWNLOADING:
				promptToggle.setVisibility(View.VISIBLE);
				promptContent.setVisibility(View.VISIBLE);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(R.string.footer_cizu_operation_text_downloading);
				downloadButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				downloadStepText.setVisibility(View.VISIBLE);
				fullPromptToggle.setVisibility(View.GONE);
				fullPromptContent.setVisibility(View.GONE);
				break;
			case STATE_FULL_TOGGLE:
				promptToggle.setVisibility(View.GONE);
				promptContent.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.VISIBLE);
				fullPromptContent.setVisibility(View.GONE);
				break;
			case STATE_FULL_DOWNLOAD:
				promptToggle.setVisibility(View.GONE);
				promptContent.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.VISIBLE);
				fullPromptContent.setVisibility(View.VISIBLE);
				fullPromptText.setVisibility(View.VISIBLE);
				fullPromptText.setText(R.string.footer_cizu_full_operation_download_text);
				fullDownloadButton.setVisibility(View.VISIBLE);
				fullUpdateButton.setVisibility(View.GONE);
				fullDownloadStepText.setVisibility(View.GONE);
				break;
			case STATE_FULL_UPDATE:
				promptToggle.setVisibility(View.GONE);
				promptContent.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.VISIBLE);
				fullPromptContent.setVisibility(View.VISIBLE);
				fullPromptText.setVisibility(View.VISIBLE);
				fullPromptText.setText(R.string.footer_cizu_full_operation_update_text);
				fullDownloadButton.setVisibility(View.GONE);
				fullUpdateButton.setVisibility(View.VISIBLE);
				fullDownloadStepText.setVisibility(View.GONE);
				break;
			case STATE_FULL_DOWNLOADING:
				promptToggle.setVisibility(View.GONE);
				promptContent.setVisibility(View.GONE);
				fullPromptToggle.setVisibility(View.VISIBLE);
				fullPromptContent.setVisibility(View.VISIBLE);
				fullPromptText.setVisibility(View.VISIBLE);
				fullPromptText.setText(R.string.footer_cizu_full_operation_text_downloading);
				fullDownloadButton.setVisibility(View.GONE);
				fullUpdateButton.setVisibility(View.GONE);
				fullDownloadStepText.setVisibility(View.VISIBLE);
				break;
			default:
				ErrorReporter.reportUnknownType(state);
		}
	}

	/**
	 * Views are matched against the stored buttons. Each action button sets updateMode before
	 * starting, so a later pause or failure broadcast restores the matching prompt.
	 * buttonClickListener must be set before search is clicked, or the call fails with a
	 * NullPointerException.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(updateButton)) {
			// update main package
			updateMode = true;
			startPackageDownload(updateTextId);
		} else if (v.equals(downloadButton)) {
			// download main package
			updateMode = false;
			startPackageDownload(downloadTextId);
		} else if (v.equals(fullUpdateButton)) {
			// update full package
			updateMode = true;
			startPackageDownload(fullUpdateTextId);
		} else if (v.equals(fullDownloadButton)) {
			// download full package
			updateMode = false;
			startPackageDownload(fullDownloadTextId);
		} else if (v.equals(searchButton)) {
			// baidu search
			buttonClickListener.onSearchClicked();
		}
	}

	/**
	 * A broadcast is handled only if its background extra is explicitly false (a missing extra
	 * reads as true) and its type extra equals downloadType (a missing extra reads as 0). While
	 * work runs, a checked toggle gives the toggle-only state with the prompt collapsed; otherwise
	 * the downloading state shows the step text.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new download shows 0% and the downloading prompt.
			if (action.equals("com.kk.dict.dictsw.action.broadcast_download_start")) {
				boolean isBackground = intent.getBooleanExtra("param_download_background", true);
				if (!isBackground) {
					int type = intent.getIntExtra("param_download_type", 0);
					if (type == downloadType) {
						int status = STATE_NONE;
						if (type == 3) {
							status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_DOWNLOADING;
						} else if (type == 8) {
							status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_DOWNLOADING;
						}
						setDownloadStepText(0);
						applyState(status);
					}
				}
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_download_step")) {
				boolean isBackground = intent.getBooleanExtra("param_download_background", true);
				if (!isBackground) {
					int type = intent.getIntExtra("param_download_type", 0);
					if (type == downloadType) {
						// The raw step is converted for this type by
						// DownloadUtil.calcDownloadProgress, and the result is shown followed by a
						// percent sign.
						int currentStep = intent.getIntExtra("param_download_step", 0);
						int progress = DownloadUtil.calcDownloadProgress(downloadType, currentStep);
						int status = STATE_NONE;
						if (type == 3) {
							status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_DOWNLOADING;
						} else if (type == 8) {
							status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_DOWNLOADING;
						}
						setDownloadStepText(progress);
						applyState(status);
					}
				}
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_download_finished")) {
				boolean isBackground = intent.getBooleanExtra("param_download_background", true);
				if (!isBackground) {
					int type = intent.getIntExtra("param_download_type", 0);
					if (type == downloadType) {
						int status = STATE_NONE;
						// On success the status stays STATE_NONE, which hides both prompts. The
						// step text is set to the value calcDownloadProgress gives for step 100.
						int progress = 0;
						// A missing result extra counts as a failure. On failure or cancel,
						// updateMode picks the update or download prompt, unless the toggle is
						// checked, which keeps the toggle-only state.
						boolean result = intent.getBooleanExtra("param_download_result", false);
						if (result) {
							// 下载成功后隐藏提示
							progress = DownloadUtil.calcDownloadProgress(downloadType, 100);
						} else {
							if (updateMode) {
								if (type == 3) { // 取消/失败 了主包更新下载
									status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_UPDATE;
								} else if (type == 8) { // 取消/失败 了完整包更新下载
									status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_UPDATE;
								}
							} else {
								if (type == 3) { // 取消/失败 了主包下载
									status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_DOWNLOAD;
								} else if (type == 8) { // 取消/失败 了完整包下载
									status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_DOWNLOAD;
								}
							}
						}
						setDownloadStepText(progress);
						applyState(status);
					}
				}
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_download_pause")) {
				boolean isBackground = intent.getBooleanExtra("param_download_background", true);
				if (!isBackground) {
					int type = intent.getIntExtra("param_download_type", 0);
					if (type == downloadType) {
						// A pause gives the same prompt as a failure, with the step text reset to
						// 0%, so the user can restart from that group's button.
						int status = STATE_NONE;
						if (updateMode) {
							if (type == 3) {
								status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_UPDATE;
							} else if (type == 8) {
								status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_UPDATE;
							}
						} else {
							if (type == 3) {
								status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_DOWNLOAD;
							} else if (type == 8) {
								status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_DOWNLOAD;
							}
						}

						setDownloadStepText(0);
						applyState(status);
					}
				}
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_start")) {
				boolean isBackground = intent.getBooleanExtra("param_unzip_background", true);
				if (!isBackground) {
					int type = intent.getIntExtra("param_unzip_type", 0);
					if (type == downloadType) {
						int status = STATE_NONE;
						// Unzip progress comes from calcUnzipProgress. Its scale may differ from
						// the download steps, so the value is passed through rather than taken as
						// a percentage.
						int progress = DownloadUtil.calcUnzipProgress(downloadType, 0);
						if (type == 3) {
							status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_DOWNLOADING;
						} else if (type == 8) {
							status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_DOWNLOADING;
						}
						setDownloadStepText(progress);
						applyState(status);
					}
				}
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_step")) {
				// Unzip steps keep the downloading state, so the same step line that showed
				// download progress now shows unzip progress.
				boolean isBackground = intent.getBooleanExtra("param_unzip_background", true);
				if (!isBackground) {
					int type = intent.getIntExtra("param_unzip_type", 0);
					if (type == downloadType) {
						int currentStep = intent.getIntExtra("param_unzip_step", 0);
						int progress = DownloadUtil.calcUnzipProgress(downloadType, currentStep);
						int status = STATE_NONE;
						if (type == 3) {
							status = promptToggle.isChecked() ? STATE_TOGGLE : STATE_DOWNLOADING;
						} else if (type == 8) {
							status = fullPromptToggle.isChecked() ? STATE_FULL_TOGGLE : STATE_FULL_DOWNLOADING;
						}
						setDownloadStepText(progress);
						applyState(status);
					}
				}
			} else if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_finished")) {
			}
		}
	};

	/**
	 * Checking a toggle collapses the prompt content of the group chosen by downloadType, and
	 * unchecking shows it again. The button argument is not read, so either toggle acts on that
	 * group. Unchecking also shows content that applyState had hidden, for example in
	 * STATE_TOGGLE, exposing whichever children were last set visible.
	 */
	private class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				if (downloadType == 3) {
					promptContent.setVisibility(View.GONE);
				} else if (downloadType == 8) {
					fullPromptContent.setVisibility(View.GONE);
				}
			} else {
				if (downloadType == 3) {
					promptContent.setVisibility(View.VISIBLE);
				} else if (downloadType == 8) {
					fullPromptContent.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Implemented by the host to handle the search button; it is the only callback this footer
	 * makes.
	 */
	public interface OnFooterButtonClickListener {
		public void onSearchClicked();
	}

}
