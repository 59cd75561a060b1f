/*
 * Checks the AnimationLayout sidebar of the player and the actions in its list, with tracks A and
 * B stored and B, index 1, playing. swipe sends down, move and up events 50 ms apart and then
 * waits the animation out. pick clicks a sidebar item, confirms its dialog, runs background work
 * and waits for the sidebar to close again.
 */
package com.fenrozo.hozaifytchrvivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrozo.hozaifytchrvivox.sidebarlayout.AnimationLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SidebarTest extends AppFixture {
	private MediaPlayerActivity player;
	private AnimationLayout layout;

	@Before
	public void openThePlayer() {
		storeTracks("A", "B");
		MediaPlayerActivity.initCurrentTrackInfo(1, 1, false);
		player = launch(MediaPlayerActivity.class);
		layout = (AnimationLayout) player.findViewById(R.id.animation_layout);
		wait(200);
	}

	private void swipe(float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		// The extra 100 ms past DURATION lets the animation's end action run, which hides a closed
		// sidebar and calls the listener.
		wait(AnimationLayout.DURATION + 100);
	}

	private void assertOpen(boolean open) {
		View sidebar = player.findViewById(R.id.sidebar_list);
		assertEquals(open, layout.isOpening());
		assertEquals(open, sidebar.isShown());
		// Open means the content is shifted left by exactly the sidebar's width; closed means no
		// shift at all.
		assertEquals(open ? -sidebar.getWidth() : 0, (int) player.findViewById(R.id.animation_layout_content).getTranslationX());
	}

	private void pick(int item) {
		ListView menu = (ListView) player.findViewById(R.id.sidebar_list);
		menu.performItemClick(null, item, item);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		wait(AnimationLayout.DURATION + 100);
	}

	@Test
	public void opensByTheButtonOrALeftwardFlingAndClosesByARightwardFlingOrATouch() {
		assertOpen(false);
		player.findViewById(R.id.btndownload).performClick();
		wait(AnimationLayout.DURATION + 100);
		assertOpen(true);
		// A touch at x 50, on the content left of its shifted edge, closes the sidebar; a leftward
		// swipe from 300 to 100 opens it, and a rightward one from 20 to 220 closes it.
		swipe(50, 60);
		assertOpen(false);
		swipe(300, 100);
		assertOpen(true);
		swipe(20, 220);
		assertOpen(false);
	}

	@Test
	public void downloadsThisTrackIntoTheDownloadFolder() {
		player.findViewById(R.id.btndownload).performClick();
		// Item 0 downloads the playing track; afterwards its dialog is gone and the sidebar is
		// closed.
		pick(0);
		assertEquals(2048, inDownloads("B.wav").length());
		assertFalse(dialog().isShowing());
		assertFalse(layout.isOpening());
	}

	@Test
	public void aDownloadCutShortLeavesNoFile() throws Exception {
		File saved = inDownloads("cut.wav");
		// Points B at a download the server cuts short; afterwards no file named cut.wav may
		// remain in the download folder.
		MediaPlayerActivity.currentTracks[1].setUrl(server.dropped("cut.wav", 8192, saved));
		pick(0);
		assertFalse(saved.exists());
	}

	@Test
	public void tonesDownloadTheTrackFirstWhenItIsMissing() {
		// Items 2, 3 and 4 set the ringtone, alarm and notification tones; B has no local copy at
		// first, so the ringtone pick must download it before setting it.
		pick(2);
		assertTrue(inDownloads("B.wav").exists());
		assertEquals(player.getString(R.string.successRingTone), ShadowToast.getTextOfLatestToast());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
		pick(3);
		assertEquals(player.getString(R.string.successAlarmTone), ShadowToast.getTextOfLatestToast());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_ALARM));
		pick(4);
		assertEquals(player.getString(R.string.successNotification), ShadowToast.getTextOfLatestToast());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_NOTIFICATION));
	}
}
