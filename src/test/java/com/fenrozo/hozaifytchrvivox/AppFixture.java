package com.fenrozo.hozaifytchrvivox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.Track;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;
import com.fenrozo.hozaifytchrvivox.utility.MediaPlayerHolderValues;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What each test shares: the app's static state as a fresh process has it, the device's decoder,
 * background tasks run on demand, and a track server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
	static final int DURATION = 60000;
	PausedExecutorService background;
	TrackServer server;

	@Before
	public void freshProcess() throws Exception {
		Splash.isFromUpdate = false;
		Splash.currentStatus = 3;
		TracksDataSource.tracksList = new Track[0];
		FaivorteDataSource.favMedia = new String[0];
		FaivorteDataSource.favUrls = new String[0];
		FaivorteDataSource.favTrackID = new int[0];
		MediaPlayerHolderValues.trackID = -1;
		MediaPlayerHolderValues.needresumeing = false;
		MediaPlayerHolderValues.lastSeekPosition = 0;
		MediaPlayerActivity.currentTrack = 1;
		MediaPlayerActivity.currentTracks = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		server = new TrackServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores tracks as a sync would, each at server/files/title.wav, and loads the lists. */
	void storeTracks(String... titles) {
		TracksDataSource tracks = new TracksDataSource(RuntimeEnvironment.getApplication());
		tracks.open();
		for (int i = 0; i < titles.length; i++) {
			tracks.insertTrack(titles[i], server.file(titles[i] + ".wav", 2048), "1", i + 3, i);
		}
		tracks.getAllTracks();
		tracks.close();
	}

	/** Runs the background tasks and the main looper until both are quiet. */
	void settle() {
		for (int i = 0; i < 5; i++) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A file of the app's download folder, which this makes where it is missing. */
	static File inDownloads(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), MediaPlayerActivity.downloadFolder);
		folder.mkdirs();
		return new File(folder, name);
	}

	void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
