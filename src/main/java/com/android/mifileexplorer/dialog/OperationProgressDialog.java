/*
 * Shows the progress of a running file operation in two phases: a spinner while it prepares, then
 * a progress bar with counts, speed and time left. The constructor builds every view through
 * updateFooterVisibility. show() resets the dialog to the preparing phase. onStart and onStop
 * toggle the started flag, and every public update method checks it, so calls made before the
 * dialog starts or after it stops change nothing. The first update() after start switches to the
 * progress box. The static showing flag blocks a second show() until dismiss() runs.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiSpinner;

/**
 * 进度提示框
 * 
 */
public class OperationProgressDialog extends BaseDialog {

	/**
	 * Static, so it is shared by every instance: while one dialog is showing, show() on any other
	 * instance does nothing.
	 */
	private static boolean showing = false;
	private ProgressBar progressBar;
	private LinearLayout progressBox;
	private LinearLayout prepareBox;
	private MiSpinner loadingSpinner;
	private TextView progressText;
	private TextView speedText;
	private TextView timeText;
	private TextView descriptionText;
	private TextView currentFileText;	
	private TextView fromText;
	private TextView toText;
	private ImageView pauseButton;
	/**
	 * Decides whether values are shown as plain numbers or as formatted sizes, and whether the
	 * destination row is shown.
	 */
	private OperationType operation = OperationType.NONE;
	private String fromLabel;
	private String toLabel;
	/**
	 * Set in onStart and cleared in onStop and at the start of show(); every update path returns
	 * early while it is false.
	 */
	private boolean started;
	
	/**
	 * 构造函数
	 * @param context Context
	 */
	public OperationProgressDialog(Context context) {
		super(context, false);
		// Must run before any other method, since they all dereference the view fields it assigns.
		updateFooterVisibility();
	}

	/**
	 * 更新进度数值显示
	 * @param total 总进度
	 * @param done 已完成进度
	 * @param speed 速率
	 */
	private void updateProgress(long total, long done, float speed) {
		// This is done/total, e.g. 400 of 1000 gives
		// 40. A zero total yields float infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		int percentage = (int)(100.0f * done / total);
		
		// Calls setProgress only when the whole-number percentage has changed.
		if (progressBar.getProgress() != percentage) {
			progressBar.setProgress(percentage);
		}
		
		String progressString;
		
		// For these four operations the two values appear as raw numbers, e.g. "3 / 10". Every
		// other operation formats them as sizes through formatSize.
		if (operation == OperationType.DELETE || operation == OperationType.RENAME 
			|| operation == OperationType.BACKUP || operation == OperationType.RESTORE) {			
			progressString = done + " / " + total;
		} else {			
			progressString = PathUtils.formatSize(done) + " / " + PathUtils.formatSize(total); 
		}
		
		if (!progressString.equals(progressText.getText())) {
			progressText.setText(progressString);
		}
		
		// At a speed of 10 or less, the time and speed texts keep their previous values, which
		// show() clears to "". Example: total 1000, done 400, speed 100 gives 600 / 100 = 6, plus
		// 1 gives 7. With 50 left at speed 100 the float 0.5 truncates to 0, and the +1 lifts it
		// to 1.
		if (speed > 10.0f) {
			int timeLeft = (int)((total - done) / speed);
			timeLeft += 1;
			
			// Skipped when done exceeds total far enough that the result is zero or negative.
			if (timeLeft > 0) {
				String time = PathUtils.formatDuration(timeLeft);
				
				// The speed text is refreshed only inside this branch, so it changes only when the
				// formatted time changes.
				if (!time.equals(timeText.getText())) {
					timeText.setText(time);
					String speedStr;
					
					if (operation == OperationType.DELETE || operation == OperationType.RENAME 
						|| operation == OperationType.BACKUP || operation == OperationType.RESTORE) {
						speedStr = (long)speed + "/s";
					} else {
						speedStr = PathUtils.formatSize((long)speed) + "/s";
					}
					
					speedText.setText(speedStr);
				}
			}
		}
	}
	
	/**
	 * 显示进度相关信息
	 * @param descr 描述
	 */
	private void showPreparing(String descr) {
		// Runs its body once per show: the progress box stays hidden until the first started
		// update makes it visible. If either path is not local, the pause button is hidden. The OK
		// button, labelled with the "background" string, appears here.
		if (started && progressBox.getVisibility() != LinearLayout.VISIBLE) {
			
			if (!PathUtils.isLocalPath(fromLabel) || !PathUtils.isLocalPath(toLabel)) {
				pauseButton.setVisibility(ImageView.GONE);
			}
			
			progressBox.setVisibility(View.VISIBLE);
			prepareBox.setVisibility(View.GONE);
			loadingSpinner.reset();
			setOkVisible(true);
			descriptionText.setText(descr);
		}
	}

	/**
	 * 更新文件显示标签
	 */
	private void updateFileLabels() {
		// Reads fromLabel and toLabel, so setLabels must come first. The current-file line shows
		// the file name of the destination label.
		if (started) {
			String next = PathUtils.getFileName(toLabel);
			
			if (!next.equals(currentFileText.getText())) {
				currentFileText.setText(next);
			}
			
			next = com.android.mifileexplorer.BrowseController.getDisplayPath(fromLabel, false);
			
			if (!next.equals(fromText.getText())) {
				fromText.setText(next);
			}
			
			// These operations hide the destination row in setOperationType, so its text is not
			// refreshed for them.
			if (operation == OperationType.DELETE || operation == OperationType.RENAME || operation == OperationType.RESTORE) {
				// do nothing
			} else {
				next = com.android.mifileexplorer.BrowseController.getDisplayPath(toLabel, false);
				
				if (!next.equals(toText.getText())) {
					toText.setText(next);
				}
			}
		}
	}

	/**
	 * 设置进度尺寸
	 * @param remaining 已处理大小
	 */
	public void setLoadingSize(long remaining) {
		// Updates the spinner text during the preparing phase, e.g. a formatted size while items
		// are counted.
		if (started) {
			String value = PathUtils.formatSize(remaining);
			loadingSpinner.setText(value);
		}
	}
	
	/**
	 * 设置进度百分比显示
	 * @param total 已完成进度
	 * @param remaining 总进度
	 */
	public void setLoadingPercent(long total, long remaining) {
		if (started) {
			// The first argument as a percentage of the second. The spinner's progress uses a 0 to
			// 360 scale: 250 of 1000 gives 25%, and Math.round(360 * 0.25) gives 90.
			int prc = (int)(100.0f * total / remaining);
			loadingSpinner.setText(prc + "%");
			loadingSpinner.setProgress(Math.round(360f * (prc / 100f)));
		}
	}
	
	
	/**
	 * 更新进度显示
	 * @param total 总进度
	 * @param done 已完成进度
	 * @param speed 速率
	 * @param descr 描述
	 */
	public void update(long total, long done, float speed, String descr) {
		// showPreparing goes first, so the progress box is visible before its labels and numbers
		// are filled in.
		if (started) {
			showPreparing(descr);
			updateFileLabels();
			updateProgress(total, done, speed);
		}
	}

	/**
	 * 设置操作类型
	 * @param operation OperationType
	 */
	public void setOperationType(OperationType operation) {
		this.operation = operation;
		// Delete, rename and restore have no destination, so the "to" row and its text are hidden.
		// Any other type shows them again.
		if (this.operation == OperationType.DELETE || this.operation == OperationType.RENAME || this.operation == OperationType.RESTORE) {
			progressBox.findViewById(R.id.to_row).setVisibility(View.GONE);
			toText.setVisibility(View.GONE);
		} else {
			progressBox.findViewById(R.id.to_row).setVisibility(View.VISIBLE);
			toText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化显示视图
	 */
	public void updateFooterVisibility() {
		// Inflates the layout and rebinds every view field, so a second call replaces the content
		// view and all references. It also applies the skin's colours and drawables and labels the
		// OK button with the "background" string.
		setContentView(R.layout.dialog_operation);
		setTitleResWithIcon(R.string.file_operation, 0);
		progressBox = (LinearLayout) findViewById(R.id.operation_progress_box);
		prepareBox = (LinearLayout) findViewById(R.id.operation_prepare_box);
		int primaryText = SkinResources.getColorProperty("dialog_primary_text");
		int secondaryText = SkinResources.getColorProperty("dialog_secondary_text");
		descriptionText = (TextView) findViewById(R.id.operation_descr);
		currentFileText = (TextView) findViewById(R.id.operation_current);
		progressBar = (ProgressBar) findViewById(R.id.operation_progress_bar);
		progressBar.setProgressDrawable(SkinResources.loadDrawable(R.drawable.progress_bar, false));
		progressText = (TextView) findViewById(R.id.operation_progress);
		progressText.setTextColor(secondaryText);		
		speedText = (TextView) findViewById(R.id.operation_speed);
		speedText.setTextColor(secondaryText);
		timeText = (TextView) findViewById(R.id.operation_time);
		timeText.setTextColor(secondaryText);		
		fromText = (TextView) findViewById(R.id.operation_from);
		fromText.setTextColor(secondaryText);
		toText = (TextView) findViewById(R.id.operation_to);
		toText.setTextColor(secondaryText);
		pauseButton = (ImageView) findViewById(R.id.operation_pause);
		loadingSpinner = (MiSpinner) findViewById(R.id.loading_progress);
		loadingSpinner.setTextColor(primaryText);	
		loadingSpinner.setTextSize(Dimens.spinnerTextSize);
		setViewTextRes(R.id.operation_from_text, R.string.from);
		setViewTextRes(R.id.operation_to_text, R.string.to);
		okButton.setText(AppStrings.getPlainString(R.string.background));
	}

	/**
	 * 设置标签信息
	 * @param from 来源地址
	 * @param to 目标地址
	 */
	public void setLabels(String from, String to) {
		// Stored only; they are read by showPreparing and updateFileLabels during later update()
		// calls.
		this.fromLabel = from;
		this.toLabel = to;
	}

	/**
	 * 设置搁置监听器
	 * @param listener OnClickListener
	 * @return BaseDialog
	 */
	public BaseDialog setPauseListener(View.OnClickListener listener) {
		// Returns this so the call can be chained.
		pauseButton.setOnClickListener(listener);
		return this;
	}
	
	@Override
	public void dismiss() {
		// Clears the shared flag so the next show() on any instance works, and stops the spinner.
		showing = false;
		loadingSpinner.reset();
		super.dismiss();
	}

	/**
	 * 搁置时设置动作按钮
	 * @param paused 是否已暂停
	 */
	public void setPaused(boolean paused) {
		// Shows the resume icon while paused and the pause icon otherwise.
		pauseButton.setImageDrawable(SkinResources.loadDrawable(paused ? R.drawable.icon_resume : R.drawable.icon_pause, false));		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	public void show() {
		// Restores the preparing phase before showing: the progress box is hidden, the prepare box
		// and pause button are visible, OK is hidden, and the speed and time texts are cleared.
		// The "to" row is first made visible, then setOperationType hides it again for operations
		// that have no destination.
		if (!showing) {
			started = false;
			progressBox.findViewById(R.id.to_row).setVisibility(View.VISIBLE);
			setOperationType(operation);
			progressBox.setVisibility(View.GONE);
			prepareBox.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			setOkVisible(false);
			// Spins until showPreparing or dismiss resets it.
			loadingSpinner.startSpinning();
			speedText.setText("");
			timeText.setText("");
			showing = true;
			super.show();
		}
	}
}
