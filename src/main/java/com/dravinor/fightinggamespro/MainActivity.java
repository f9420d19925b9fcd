/*
 * Launch screen that either starts a game image that is already extracted or first extracts it. On
 * a start tap it looks for an iso in internal files/data and hands it to the PPSSPP activity.
 * Otherwise it extracts the first .obb in the app's external obb folder, once write-storage
 * permission is granted, using the signing-certificate hash as the zip password. zip4j extracts on
 * its own thread while an AsyncTask polls the progress monitor to drive the progress bar, then
 * plays the game or calls extractFailed.
 */
package com.dravinor.fightinggamespro;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinor.fightinggamespro.utils.AsyncTaskExecutor;
import com.dravinor.fightinggamespro.utils.HashKeyUtils;
import com.dravinor.fightinggamespro.utils.SmartUtils;

import java.io.File;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onRequestPermissionsResult matches to resume extraction after the user
	 * answers.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 101;
	/**
	 * Base64 SHA digest of the first signing certificate, used as the password for encrypted
	 * archives; null when HashKeyUtils cannot compute it.
	 */
	private String hashKey;
	private ImageView startBtn;
	private LinearLayout layoutDownload;
	private ProgressBar downloading;
	private TextView downloadingText;
	/**
	 * Built once in init and reused; checkStoragePermission sets the OK button each time before
	 * showing it.
	 */
	private AlertDialog.Builder warningStoragePermission;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed before the layout so it is ready whenever unzip runs.
		hashKey = HashKeyUtils.getHashKey(this);
		// Keeps the display awake during a possibly long extraction; playGame clears the flag
		// before leaving.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must get an Activity, since SmartUtils casts the context to Activity for Unity.
		SmartUtils.init(this);
		setContentView(R.layout.activity_main);
		init();
	}

	private void init() {
		startBtn = findViewById(R.id.start);
		startBtn.setOnClickListener(this);
		layoutDownload = findViewById(R.id.layout_download);
		// INVISIBLE rather than GONE keeps the progress area's space, so the layout does not shift
		// when extraction starts.
		layoutDownload.setVisibility(View.INVISIBLE);
		downloading = findViewById(R.id.downloading);
		downloading.setProgress(0);
		downloadingText = findViewById(R.id.text_download);

		warningStoragePermission = new AlertDialog.Builder(this);
		warningStoragePermission.setCancelable(false);
		// Cancel closes the whole activity, because the game cannot be extracted without storage
		// access.
		warningStoragePermission.setNegativeButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		warningStoragePermission.setMessage(getString(R.string.request_permission_storage_message));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the start button is registered with this listener.
		switch (v.getId()) {
			case R.id.start:
				preparing();
				break;
		}
	}

	/**
	 * The iso check comes first, so a finished extraction never needs the permission again;
	 * without permission the flow continues in onRequestPermissionsResult.
	 */
	private void preparing() {
		if (getFileGame() != null) {
			playGame();
		} else {
			if(checkStoragePermission()) {
				extracting();
			}
		}
	}

	/**
	 * Returns the first entry whose absolute path ends in "iso" (no dot is required), in listFiles
	 * order, or null when the folder is missing or nothing matches.
	 */
	private String getFileGame() {
		File directory = new File(getFilesDir(), "data");
		if (directory.exists()) {
			for (File file : directory.listFiles()) {
				if (file.getAbsolutePath().endsWith("iso")) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

	private void extracting() {
		// The UI is switched to the busy state before the obb is looked for; with no .obb present
		// nothing is extracted and the button stays disabled.
		layoutDownload.setVisibility(View.VISIBLE);
		startBtn.setImageResource(R.drawable.unzip);
		startBtn.setClickable(false);
		downloading.setIndeterminate(true);
		// Resolves to external storage/Android/obb/<package name>.
		File directory = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName());
		if (directory.exists() && directory.list().length > 0) {
			for (File file : directory.listFiles()) {
				if (file.getAbsolutePath().endsWith(".obb")) {
					unzip(file.getAbsolutePath());
					// Only the first .obb found is extracted.
					break;
				}
			}
		}
	}

	/**
	 * Precondition: getFileGame must return non-null, because its path is wrapped in a File here.
	 */
	private void playGame() {
		SmartUtils.showAds(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			// The emulator activity is loaded by class name and receives the iso as a file Uri in
			// the intent data; if the class is missing, the exception is only printed and this
			// screen stays.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(getFileGame())), this,
					Class.forName("org.ppsspp.ppsspp.PpssppActivity"));
			startActivity(intent);
			// Finishing removes the launcher from the back stack once the game starts.
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True means storage can be written now; false means the permission dialog was shown and
	 * extraction waits for onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkStoragePermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					warningStoragePermission.setPositiveButton(
							getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
								}
							});
					warningStoragePermission.show();

				} else {
					warningStoragePermission.setPositiveButton(
							getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
								}
							});
					warningStoragePermission.show();
				}
				// Returning false stops preparing from extracting before the user has answered.
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case WRITE_EXTERNAL_STORAGE_PERMISSION: {
				// An empty grantResults, as when the request is interrupted, counts as a denial
				// and shows the toast.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					extracting();
				} else {
					Toast.makeText(this, getString(R.string.permission_storage_denied), Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}

	private void unzip(String pathFile) {
		try {
			ZipFile zipFile = new ZipFile(pathFile);
			// With run-in-thread on, extractAll returns immediately and progress is only visible
			// through the ProgressMonitor.
			zipFile.setRunInThread(true);
			if (zipFile.isEncrypted()) {
				// The password is only set for encrypted archives.
				zipFile.setPassword(hashKey);
			}

			File directory = new File(getFilesDir(), "data");
			// Extracts into files/data, the folder getFileGame scans, so the next tap finds the
			// iso.
			zipFile.extractAll(directory.getAbsolutePath());

			final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
			AsyncTaskExecutor.executeConcurrently(new AsyncTask<ProgressMonitor, Integer, Boolean>() {
				private boolean running = true;
				@Override
				protected Boolean doInBackground(ProgressMonitor... params) {
					ProgressMonitor monitor = params[0];
					// Poll the monitor until the background extraction is idle again
					while (running) {
						try {
							switch (monitor.getState()) {
								case ProgressMonitor.STATE_BUSY:
									// Publishes the current percentage on each poll while zip4j is
									// busy.
									publishProgress(monitor.getPercentDone());
									break;
								case ProgressMonitor.STATE_READY:
									running = false;
									// READY after BUSY means extraction ended; it counts as
									// success only when the result is RESULT_SUCCESS.
									return monitor.getResult() == ProgressMonitor.RESULT_SUCCESS;
								// Any other state ends polling as a failure.
								default:
									running = false;
									return false;
							}
						} catch (Exception e) {
							running = false;
							return false;
						}
					}
					return true;
				}

				@Override
				protected void onProgressUpdate(final Integer... values) {
					super.onProgressUpdate(values);
					final int progress = values[0];
					// At 100 or more the bar goes indeterminate while zip4j finishes.
					if (progress >= 100) {
						downloading.setIndeterminate(true);
					} else {
						downloading.setIndeterminate(false);
						downloading.setProgress(progress);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Formats a value such as 42 as "42%", with the English locale
								// keeping ASCII digits.
								downloadingText.setText(String.format(Locale.ENGLISH, "%d%%", progress));
							}
						});
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					downloading.setIndeterminate(true);
					startBtn.setImageResource(R.drawable.unzip);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// On failure extractFailed deletes the partial iso, so the next tap extracts
					// again.
					if (!result) {
						extractFailed();
					} else if (getApplicationContext() != null) {
						playGame();
					}
				}
			}, progressMonitor);
		} catch (Exception e) {
			e.printStackTrace();
			extractFailed();
		}
	}

	/**
	 * Drops what a failed extraction left, so the next tap extracts again rather than playing it,
	 * and gives the start button back with a message.
	 */
	private void extractFailed() {
		String fileGame = getFileGame();
		if (fileGame != null) {
			new File(fileGame).delete();
		}
		layoutDownload.setVisibility(View.INVISIBLE);
		startBtn.setImageResource(R.drawable.start);
		startBtn.setClickable(true);
		Toast.makeText(this, getString(R.string.extract_failed), Toast.LENGTH_LONG).show();
	}
}
