/*
 * Exercises MediaPlayerActivity against three stored tracks, A, B and C, served by the fixture's
 * track server, with the shadow media player reporting every source as 60000 ms long. open sets
 * the static current track before launch and then idles 200 ms of main-looper time so the player's
 * prepare and start have run; click waits the same after each button. The activity's private
 * mMediaPlayer is read by reflection to check what it really plays, and the phone-call tests count
 * the listeners held by the shadow TelephonyManager.
 */
package com.fenrozo.hozaifytchrvivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;
import com.fenrozo.hozaifytchrvivox.utility.MediaPlayerHolderValues;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MediaPlayerActivityTest extends AppFixture {
	private MediaPlayerActivity player;

	@Before
	public void threeTracks() {
		storeTracks("A", "B", "C");
	}

	private MediaPlayerActivity open(int track) {
		// The current track is static state, so it has to be set before the activity is launched.
		MediaPlayerActivity.initCurrentTrackInfo(track, 1, false);
		player = launch(MediaPlayerActivity.class);
		wait(200);
		return player;
	}

	/**
	 * Null once the activity has released its player, as the offline and resume tests expect.
	 */
	private MediaPlayer media() {
		return ReflectionHelpers.getField(player, "mMediaPlayer");
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		wait(200);
	}

	private String label(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * Compares button images by the drawable resource id they were created from.
	 */
	private int image(int id) {
		return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void streamsTheTrackWithPlayPauseAndNextPreviousWrapping() {
		open(2);
		// With no downloaded copy, the player streams from the stored track URL.
		assertEquals(DataSource.toDataSource(TracksDataSource.tracksList[2].getUrl()), shadowOf(media()).getDataSource());
		assertTrue(media().isPlaying());
		assertEquals("C", label(R.id.songTitle));
		assertEquals(R.drawable.new_btn_pause, image(R.id.btnPlay));
		NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the playing title in its text.
		assertEquals("Playing: C", shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());

		click(R.id.btnPlay);
		assertFalse(media().isPlaying());
		assertEquals(R.drawable.new_btn_play, image(R.id.btnPlay));
		click(R.id.btnPlay);
		assertTrue(media().isPlaying());

		// Next from the last track, index 2, wraps to index 0, and previous from index 0 wraps
		// back to 2.
		click(R.id.btnNext);
		assertEquals("A", label(R.id.songTitle));
		assertEquals(0, MediaPlayerActivity.currentTrack.intValue());
		click(R.id.btnPrevious2);
		assertEquals("C", label(R.id.songTitle));
		assertTrue(media().isPlaying());
	}

	@Test
	public void skipsFiveSecondsWithinTheTrackAndSeekingUpdatesTheTimeLabels() {
		open(0);
		// Backward at position 0 stays at 0 instead of going negative; forward adds 5 seconds.
		click(R.id.btnBackward);
		assertEquals(0, media().getCurrentPosition() / 1000);
		click(R.id.btnForward);
		assertEquals(5, media().getCurrentPosition() / 1000);
		click(R.id.btnBackward);
		assertEquals(0, media().getCurrentPosition() / 1000);
		wait(1000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.songProgressBar);
		// Progress values are milliseconds: seeking to 20000 of 60000 shows 40 seconds left and a
		// one-minute total.
		player.onProgressChanged(bar, 20000, true);
		assertEquals("00:00:40", label(R.id.txtVwDurationMunis));
		assertEquals("00:01:00", label(R.id.songTotalDurationLabel));

		// At 58 s a 5 s forward skip would pass the 60 s end, so the player moves on to the next
		// track, B.
		player.onProgressChanged(bar, 58000, true);
		wait(200);
		click(R.id.btnForward);
		assertEquals("B", label(R.id.songTitle));
	}

	@Test
	public void completionRepeatsShufflesOrMovesOnWrapping() {
		open(2);
		// Letting track C run its full length completes it and wraps to A.
		wait(DURATION);
		assertEquals("A", label(R.id.songTitle));

		// With repeat on, completion replays A and keeps playing.
		click(R.id.btnRepeat);
		assertEquals(R.drawable.btn_repeat_focused, image(R.id.btnRepeat));
		wait(DURATION);
		assertEquals("A", label(R.id.songTitle));
		assertTrue(media().isPlaying());

		// Turning shuffle on turns repeat off; after each of twelve completions the label must
		// match whichever track currentTrack now points at, so the random pick and the shown title
		// never disagree.
		click(R.id.btnShuffle);
		assertEquals(R.drawable.btn_shuffle_focused, image(R.id.btnShuffle));
		assertEquals(R.drawable.btn_repeat, image(R.id.btnRepeat));
		for (int i = 0; i < 12; i++) {
			wait(DURATION);
			assertEquals(MediaPlayerActivity.currentTracks[MediaPlayerActivity.currentTrack].getTitle(), label(R.id.songTitle));
			assertTrue(media().isPlaying());
		}
	}

	@Test
	public void playsTheDownloadedCopyAndOfflineSaysItCannot() throws Exception {
		// A file named after the title in the download folder makes the player open that local
		// path and toast that it reads from memory.
		File copy = inDownloads("A.wav");
		copy.createNewFile();
		open(0);
		assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), shadowOf(media()).getDataSource());
		assertEquals(player.getString(R.string.readingFromLocalMemory), ShadowToast.getTextOfLatestToast());

		// With no active network, B has no local copy to fall back on, so a dialog names it in
		// place of {0} and no media player is held.
		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.btnNext);
		assertEquals(player.getString(R.string.cannotListen).replace("{0}", "B"), message(dialog()));
		assertNull(media());
	}

	@Test
	public void favouriteTurnsOnAndOffAndIsStored() {
		open(1);
		// Turning the favourite on stores the title and track id in FaivorteDataSource's static
		// arrays; turning it off empties them again.
		click(R.id.btnfaivorte);
		assertEquals(R.drawable.btn_favoirte_focused, image(R.id.btnfaivorte));
		assertEquals("B", FaivorteDataSource.favMedia[0]);
		assertEquals(TracksDataSource.tracksList[1].getId(), FaivorteDataSource.favTrackID[0]);
		click(R.id.btnfaivorte);
		assertEquals(R.drawable.btn_favoirte, image(R.id.btnfaivorte));
		assertEquals(0, FaivorteDataSource.favMedia.length);
	}

	@Test
	public void shareSendsTheDownloadedFileElseTheLink() throws Exception {
		open(0);
		// Share starts a chooser; without a local file the wrapped intent is plain text holding
		// the store link, and a warning toast is shown.
		click(R.id.btnPlaylist);
		Intent link = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", link.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.fenrozo.hozaifytchrvivox", link.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(player.getString(R.string.bluetoothShareWarning), ShadowToast.getTextOfLatestToast());

		File file = inDownloads("A.wav");
		file.createNewFile();
		// Once the file exists, the shared intent is audio with the file's path as its stream.
		click(R.id.btnPlaylist);
		Intent audio = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", audio.getType());
		assertEquals(file.getPath(), ((android.net.Uri) audio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void backKeepsThePositionAndTheNextOpenOffersToResume() {
		open(1);
		// Back at 20 s finishes the activity but sets needresumeing, so the position outlives the
		// activity in static state.
		media().seekTo(20000);
		wait(200);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertTrue(MediaPlayerHolderValues.needresumeing);

		// Reopening the same track does not play at once but asks first; confirming resumes at 20
		// s.
		open(1);
		assertNull(media());
		assertEquals(player.getString(R.string.continueReadingBody), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		wait(200);
		assertEquals(20, media().getCurrentPosition() / 1000);
		assertTrue(media().isPlaying());
	}

	@Test
	public void eachStartKeepsOneCallListenerAndTheClosedPlayerNone() {
		// The activity is built by hand so its lifecycle can be driven: a stop and restart must
		// leave exactly one call listener, and destroy must leave none.
		MediaPlayerActivity.initCurrentTrackInfo(0, 1, false);
		ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		controller.pause().stop().restart().resume();
		TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(1, callListeners(telephony));
		controller.pause().stop().destroy();
		assertEquals(0, callListeners(telephony));
	}

	/**
	 * Calls getListenersForFlags on the shadow TelephonyManager by reflection for the call-state
	 * flag and counts what it returns.
	 */
	private static int callListeners(TelephonyManager telephony) {
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(telephony), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		int count = 0;
		for (Object listener : listeners) {
			count++;
		}
		return count;
	}

	@Test
	public void aCallPausesPlaybackAndItsEndResumesIt() {
		open(0);
		TelephonyManager telephony = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses playback; going back to idle resumes it and the play button shows pause
		// again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(media().isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(media().isPlaying());
		assertEquals(R.drawable.new_btn_pause, image(R.id.btnPlay));
	}
}
