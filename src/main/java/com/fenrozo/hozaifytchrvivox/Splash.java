/*
 * Splash screen that loads tracks and favourites into their data sources and then closes, usually
 * opening MainActivity. onCreate takes one of two paths: when MySQLiteHelper reports no update is
 * required and isFromUpdate is false, init() reads the database and posts a delayed start;
 * otherwise DownloadTask fetches the track list from a JSON service, rewrites the tracks table,
 * reloads both lists and finishes. Status text is pushed to the UI thread through a Handler that
 * calls changeStatus. The back key opens a dialog that can skip the loading and go straight to the
 * main screen.
 */
package com.fenrozo.hozaifytchrvivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.MySQLiteHelper;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;
import com.fenrozo.hozaifytchrvivox.utility.TextViewPlus;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

	/**
	 * Delay in milliseconds before init's posted start runs.
	 */
	private static final long SPLASH_DISPLAY_LENGTH = 2000;

	Activity activity;
	// An array used to store articles in it
	public static String[] articles;

	// Data source for favorites
	private FaivorteDataSource faivorteDataSource;

	// Data source for tracks
	private TracksDataSource tracksDataSource;

	MySQLiteHelper helper;

	int myProgress = 0;

	private TextViewPlus loadStatus;

	/**
	 * SyncSounds sets it to 3, which is the only value changeStatus shows a message for.
	 */
	public static Integer currentStatus = 3;

	public static boolean isFromUpdate = false;

	private DownloadTask downloadTask;

	/**
	 * Created with the activity on the UI thread. It runs init's delayed start, and confirmExit
	 * removes that start from it.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.splash);

		loadStatus = (TextViewPlus) findViewById(R.id.load_status);

		// Favorites intialization
		faivorteDataSource = new FaivorteDataSource(this);

		// Tracks intialization
		tracksDataSource = new TracksDataSource(this);

		helper = new MySQLiteHelper(this);

		// Either flag sends the screen down the download path.
		if (helper.isUpdateRequiredforEStory() == false && isFromUpdate == false) {
			init();
		} else {
			downloadTask = new DownloadTask();
			downloadTask.execute(new Void[] {});
		}

	}

	/**
	 * Forces a sync from outside onCreate. The favourites source is built on this activity and the
	 * tracks source on the given context.
	 */
	public void update(Context context) {
		isFromUpdate = true;

		// Favorites intialization
		faivorteDataSource = new FaivorteDataSource(this);

		// Tracks intialization
		tracksDataSource = new TracksDataSource(context);

		downloadTask = new DownloadTask();
		downloadTask.execute(new Void[] {});
	}

	/**
	 * Only status 3 has a message, and every other value clears the text.
	 */
	public void changeStatus() {
		switch (currentStatus) {
		case 3:
			loadStatus.setText(R.string.preparingSounds);
			break;
		default:
			loadStatus.setText("");
			break;
		}
	}

	public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progress = null;

		Handler myHandle = null;

		protected void onPostExecute(final Boolean success) {
			AsynfinilizeMethod();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onPreExecute() {
			// Built in onPreExecute, which runs on the UI thread, so handleMessage and
			// changeStatus run there even though the messages are sent from doInBackground.
			myHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					changeStatus();
				}
			};
		}

		protected Boolean doInBackground(final Void... args) {

			try {

				// Each message only makes the UI thread call changeStatus with whatever
				// currentStatus holds at that moment.
				myHandle.sendMessage(myHandle.obtainMessage());

				myHandle.sendMessage(myHandle.obtainMessage());

				// SyncSounds catches its own failures, so the loads below still run from whatever
				// the table holds.
				SyncSounds();

				myHandle.sendMessage(myHandle.obtainMessage());

				// Get Tracks
				tracksDataSource.open();
				tracksDataSource.getAllTracks();
				tracksDataSource.close();

				// Get Favorites
				faivorteDataSource.open();
				faivorteDataSource.getAllFavorites();
				faivorteDataSource.close();

			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute ignores this result and closes the splash either way.
				return false;
			}

			return true;
		}
	}

	/**
	 * Loads both lists on the calling thread, then posts the start of MainActivity after
	 * SPLASH_DISPLAY_LENGTH.
	 */
	private void init() {

		// Get Favorites
		faivorteDataSource.open();
		faivorteDataSource.getAllFavorites();
		faivorteDataSource.close();

		// Get Tracks
		tracksDataSource.open();
		tracksDataSource.getAllTracks();
		tracksDataSource.close();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				finish();

				// If isFromUpdate is true when the delay ends, the splash closes without opening
				// the main screen.
				if (!isFromUpdate) {
					Intent mainIntent = new Intent(Splash.this,
							MainActivity.class);

					startActivity(mainIntent);
				}
			}
		}, SPLASH_DISPLAY_LENGTH);

	}

	/**
	 * Runs from onPostExecute on the UI thread. By then SyncSounds has already cleared
	 * isFromUpdate, so MainActivity is opened.
	 */
	private void AsynfinilizeMethod() {

		if (!isFromUpdate) {
			Intent mainIntent = new Intent(this, MainActivity.class);

			startActivity(mainIntent);
		}

		finish();
	}

	private void SyncSounds() {

		try {

			currentStatus = 3;

			URL url = new URL(
					"https://api.example/Handlers/JsonRequestHandler.ashx?lang=ar&catid=9156&action=getaudiofiles&pwd=YOUR_PASSWORD");

			JSONObject object = new JSONObject();

			RestJsonClient jsonClient = new RestJsonClient();
			object = jsonClient.connect(url.toString());

			// The table is emptied only when the response has at least one key, so an empty
			// response keeps the stored tracks.
			if (object.length() > 0) {
				tracksDataSource.truncateTracks();
			}

			tracksDataSource.open();

			if (object != null && object.length() > 0) {
				JSONObject subItemObject;
				JSONArray subItem;

				// Every inserted track gets category "1".
				String currentCategoryID = "1";

				if (!object.isNull("Data")) {
					if (object.getJSONArray("Data").length() > 0) {
						subItem = object.getJSONArray("Data");

						// Items with an empty URL are skipped, but j still advances, so the index
						// passed as the last insert argument has gaps. For example, if item 1 has
						// no URL, the stored indices are 0 and 2.
						for (int j = 0; j < subItem.length(); j++) {
							subItemObject = subItem.getJSONObject(j);

							if (subItemObject.getString("URL") != null
									&& subItemObject.getString("URL").length() > 0)
								tracksDataSource.insertTrack(
										subItemObject.getString("Name"),
										subItemObject.getString("URL"),
										currentCategoryID,
										subItemObject.getInt("FlexField1"), j);
						}
					}
				}

				// The update is recorded only after a non-empty response.
				helper.changeLastUpdate();

				isFromUpdate = false;
			}

		} catch (JSONException e) {
			// doInBackground runs off the UI thread, so the dialog is built on the UI thread, unless
			// the splash is already closing
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing())
						new AlertDialog.Builder(Splash.this)
								.setTitle(getString(R.string.problemWhileLoadingTitle))
								.setMessage(getString(R.string.makeSureOfNetConnection))
								.setNeutralButton(getString(R.string.agree), null).show();
				}
			});
			e.printStackTrace();
		} catch (Exception e) {
			// a sync that fails otherwise is reported here, and doInBackground still loads the lists
			e.printStackTrace();
		} finally {
			// Cleared whatever the outcome, together with closing the tracks source.
			isFromUpdate = false;

			tracksDataSource.close();
		}
	}

	private void confirmExit() {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.cancelLoadingTitle))
				.setMessage(getString(R.string.cancelLoadingBody))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Stop the sync and init()'s delayed start, so that only this start opens the main screen
								if (downloadTask != null)
									downloadTask.cancel(true);
								// Run for its database loads; the delayed start it posts is
								// dropped by the next line.
								init();
								handler.removeCallbacksAndMessages(null);

								Intent mainIntent = new Intent(Splash.this,
										MainActivity.class);

								startActivity(mainIntent);

								finish();
							}
						}).setNegativeButton(getString(R.string.no), null)
				.show();
	}

	/**
	 * The back key is consumed here, so it shows the cancel dialog instead of closing the splash.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
