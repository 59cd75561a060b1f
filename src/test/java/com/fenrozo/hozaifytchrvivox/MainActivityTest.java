/*
 * Drives MainActivity through Robolectric from the fixture's fresh static state: each test
 * launches it, then presses back, picks a menu item or taps an image, and checks the dialogs,
 * started intents and track lists that result. Tracks stored with storeTracks are the only rows
 * the lists see. settle must run before any check that depends on background tasks or on work
 * posted to the main looper.
 */
package com.fenrozo.hozaifytchrvivox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;

import org.junit.Test;

public class MainActivityTest extends AppFixture {

	/**
	 * Reads the next intent queued by startActivity and compares its target class by name; each
	 * call consumes that intent, so a second call sees the one started after it.
	 */
	private void assertStarted(Class<?> type, Activity from) {
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensOnTheAudioListWithTabsAndBannerAndBackAsksBeforeExit() {
		MainActivity main = launch(MainActivity.class);
		// Runs the paused background executor and the main looper, so the pager and the tabs
		// reflect loading that finishes after launch.
		settle();
		// Page 1 is the audio list, the second tab, so the activity opens past the about tab at
		// index 0.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		// The indicator's first child holds one TextView per tab, in pager order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("ABOUT", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("AUDIO LIST", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

		// Back is sent as a raw key-down so the activity's own onKeyDown decides to ask first,
		// instead of finishing at once.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.confirmExitBody), message(dialog()));
		// Only confirming the dialog finishes the activity; settle lets the click's posted work
		// run before the check.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void favouritesMenuListsFavouritesAndAPickOpensThePlayerOnThatTrack() {
		// Titles are stored at positions 0 to 2, so Three sits at index 2 of
		// TracksDataSource.tracksList.
		storeTracks("One", "Two", "Three");
		MainActivity main = launch(MainActivity.class);
		FaivorteDataSource favourites = new FaivorteDataSource(main);
		favourites.open();
		// The favourite carries the URL and id of the stored track, which is what ties the pick
		// back to index 2 below.
		favourites.insertFaviroteTrack("Three", TracksDataSource.tracksList[2].getUrl(), TracksDataSource.tracksList[2].getId());
		// With argument 2 no row comes back here, while argument 1 returns the stored title.
		assertEquals(0, favourites.getAllFavorites(2).length);
		assertArrayEquals(new String[] { "Three" }, favourites.getAllFavorites(1));
		favourites.close();
		shadowOf(main).clickMenuItem(R.id.faivorte);
		AlertDialog list = dialog();
		assertArrayEquals(new CharSequence[] { "Three" }, shadowOf(list).getItems());
		// Picking the only item must start the player with currentTrack at the track's index in
		// the full list, 2, not its index 0 in the favourites list.
		shadowOf(list).clickOnItem(0);
		settle();
		assertStarted(MediaPlayerActivity.class, main);
		assertEquals(2, MediaPlayerActivity.currentTrack.intValue());
	}

	@Test
	public void refreshSyncsAgainThroughTheSplash() {
		storeTracks("Old");
		// The server's catalogue lists one track, New, with a 9-byte file; after the sync the old
		// track must be gone, not kept beside it.
		server.catalogue = "{\"Data\":[{\"Name\":\"New\",\"URL\":\"" + server.file("new.wav", 9) + "\",\"FlexField1\":1}]}";
		MainActivity main = launch(MainActivity.class);
		// Refresh finishes the main activity and starts the splash rather than syncing in place.
		shadowOf(main).clickMenuItem(R.id.refresh);
		assertTrue(main.isFinishing());
		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		// Robolectric does not run started intents, so a Splash is launched by hand in place of
		// the one just requested.
		Splash updating = launch(Splash.class);
		settle();
		assertStarted(MainActivity.class, updating);
		// One catalogue request shows that the splash synced exactly once.
		assertEquals(1, server.catalogueRequests);
		assertEquals("New", TracksDataSource.tracksList[0].getTitle());
		assertEquals(1, TracksDataSource.tracksList.length);
	}

	@Test
	public void aboutUsShowsItsDialogAndExitCloses() {
		MainActivity main = launch(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.aboutus);
		assertEquals(main.getString(R.string.contactUs), message(dialog()));
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutTabImagesOpenTheStoreLinks() {
		MainActivity main = launch(MainActivity.class);
		// Both about-tab images start ACTION_VIEW intents on store pages, checked by their data
		// strings.
		main.findViewById(R.id.reviewimagebutton).performClick();
		Intent review = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.fenrozo.hozaifytchrvivox", review.getDataString());
		main.findViewById(R.id.otherappimagebutton).performClick();
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer",
				shadowOf(main).getNextStartedActivity().getDataString());
	}
}
