/*
 * Shows a narrow dialog-style screen that downloads a category's audio archive into a cache file,
 * extracts it to a storage folder and reports the outcome through the activity result. onCreate
 * reads the category from the intent, prepares the cache path and starts the background task. The
 * task streams bytes into that file while publishing percentages, then unzips the archive and
 * deletes it. The fields total and fileLength are written on the worker thread and read in
 * onProgressUpdate on the UI thread.
 */
package com.jalnotia.americanenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAudioActivity extends Activity {
	String des;
	DownloadFile download;
	int fileLength;
	/**
	 * Running count of bytes written; it is never reset, so it counts one download per activity
	 * instance.
	 */
	long total = 0;
	ProgressBar progressBar;
	TextView txtDownloadStatus;
	GeneralEntry categoryEntry = new GeneralEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_download_audio);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setLayout(
				UtilFunction.getSreenWidth(this, 0.9),
				LayoutParams.WRAP_CONTENT);
		setFinishOnTouchOutside(false);

		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(
				Def.EXTRA_CATEFORY_ENTRY);
		// Without a category the screen ends with RST_CODE_FAIL before any file or task exists.
		if (categoryEntry == null) {
			setResult(Def.RST_CODE_FAIL);
			finish();
			return;
		}
		// Cache file for the downloaded archive
		File fileDes = UtilStorage.createCacheFile(this, 3 * 1024 * 1024,
				Def.SDCARD_FOLDER, Def.SDCARD_AUDIO_FOLDER, Def.SDCARD_AUDIO_TMP_FILENAME, false);
		// If no cache file can be made, the activity finishes without setting a result here.
		if (fileDes == null) {
			finish();
			return;
		}
		des = fileDes.getAbsolutePath();
		progressBar = findViewById(R.id.progressBar);
		txtDownloadStatus = findViewById(R.id.txtDownloadStatus);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);
		findViewById(R.id.tv_not_now).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// download is assigned before onCreate returns, so it is set by the time
						// this click runs; the task checks isCancelled after each read and removes
						// the partial file.
						download.cancel(true);
						finish();
					}
				});
		download = new DownloadFile();
		download.execute();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the screen closes only through the not-now view or when the task
		// ends.
		return;
	}

	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... aurl) {
			String errorMessage = null;
			File file = new File(des);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			InputStream input = null;
			try {
				URL url = new URL(categoryEntry
						.getUrlAudio(DownloadAudioActivity.this));
				// This connection only supplies the length (-1 when unknown); the bytes come from
				// a second stream opened by openStream.
				URLConnection conection = url.openConnection();
				conection.connect();
				fileLength = conection.getContentLength();
				input = new BufferedInputStream(url.openStream());
			} catch (Exception e) {
				errorMessage = getString(R.string.error_downloading);
			}
			// A null input means opening failed, so nothing is written and the error message set
			// above is returned.
			if (input != null) {
				OutputStream output = null;
				try {
					output = new FileOutputStream(des);
					byte data[] = new byte[8192];
					int count;
					// Each read fills up to 8192 bytes; -1 marks the end of the stream.
					while ((count = input.read(data)) != -1) {
						if (isCancelled())
							break;
						total += count;
						// Percent of bytes received so far; 1,572,864 of 3,145,728 bytes gives 50.
						// total is a long, so total * 100 is computed in long arithmetic. An unknown
						// length (-1) or 0 gives no percent.
						if (fileLength > 0)
							publishProgress((int) ((total * 100) / fileLength));
						output.write(data, 0, count);
					}
					// The streams are closed here before unzipping reads the archive; the finally
					// block closes them again quietly on any path.
					output.flush();
					output.close();
					input.close();
					// A cancelled download is not extracted; its partial archive is removed below.
					if (!isCancelled()) {
						// Any exception while writing or extracting falls to the catch below and
						// becomes the download error.
						File extractDir = UtilStorage.getStorageDirByMinFreeSpace(
								DownloadAudioActivity.this,
								Def.SDCARD_FOLDER + File.separator
										+ Def.SDCARD_AUDIO_FOLDER,
								5 * 1024 * 1024,
								true);
						UnZipTask unZipTask = new UnZipTask(DownloadAudioActivity.this,
								des, extractDir.getAbsolutePath());
						if (!unZipTask.doUnzip())
							errorMessage = getString(R.string.error_downloading);
						file.delete();
					}
				} catch (Exception e) {
					errorMessage = getString(R.string.error_downloading);
				} finally {
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(input);
				}
			}
			// On success the archive was already deleted after unzipping; this removes it after an
			// error or a cancel.
			if (errorMessage!=null || isCancelled()) {
				file.delete();
			}
			return errorMessage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			super.onPostExecute(errorMessage);
			// A non-null message means failure; the dialog cannot be dismissed by tapping outside,
			// so the OK button sets RST_CODE_FAIL and closes the screen.
			if (errorMessage != null) {
				new AlertDialog.Builder(DownloadAudioActivity.this)
						.setTitle(R.string.error_title)
						.setMessage(errorMessage)
						.setPositiveButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										setResult(Def.RST_CODE_FAIL);
										finish();
									}
								}).setCancelable(false).show();
			} else {
				setResult(Def.RST_CODE_OK);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// progress[0] is the percent from doInBackground, 0 to 100.
			progressBar.setProgress(progress[0]);
			// Sizes are shown in MB with two decimals; for example 1,572,864 bytes gives 1.50.
			String status = String.format("%.2f",
					(float) total / (1024 * 1024))
					+ "MB / "
					+ String.format("%.2f", (float) fileLength / (1024 * 1024))
					+ "MB";
			// When every byte has arrived, the status switches to extracting and the not-now view
			// is hidden, so unzipping cannot be cancelled from it. Progress is only published when
			// the length is known, so an unknown length never reaches this branch.
			if (total == fileLength && txtDownloadStatus != null) {
				txtDownloadStatus.setText(R.string.extracting);
				findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);
			} else if (status != null && txtDownloadStatus != null) {
				txtDownloadStatus.setText(status);
			}
		}
	}
}
