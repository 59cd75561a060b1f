package com.fenrozo.hozaifytchrvivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.MySQLiteHelper;
import com.fenrozo.hozaifytchrvivox.database.Track;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;

import org.junit.Test;

public class SplashTest extends AppFixture {

	private void serve(String... entries) {
		server.catalogue = "{\"Data\":[" + String.join(",", entries) + "]}";
	}

	private String entry(String name, String url, int count) {
		return "{\"Name\":\"" + name + "\",\"URL\":\"" + url + "\",\"FlexField1\":" + count + "}";
	}

	private Splash sync() {
		Splash splash = launch(Splash.class);
		settle();
		return splash;
	}

	private void assertOpensMain(Splash splash) {
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartSyncsSkippingEmptyUrlsThenLaterStartsReadTheStore() {
		serve(entry("Dawn", server.file("dawn.wav", 10), 7), entry("Lost", "", 4), entry("Dusk", server.file("dusk.wav", 10), 2));
		Splash splash = launch(Splash.class);
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		TextView status = (TextView) splash.findViewById(R.id.load_status);
		assertEquals(splash.getString(R.string.preparingSounds), status.getText().toString());
		assertOpensMain(splash);
		assertEquals(1, server.catalogueRequests);
		assertEquals(2, TracksDataSource.tracksList.length);
		assertEquals("Dusk", TracksDataSource.tracksList[1].getTitle());
		assertEquals("2", TracksDataSource.tracksList[1].getNoOfAya());
		assertFalse(new MySQLiteHelper(splash).isUpdateRequiredforEStory());

		TracksDataSource.tracksList = new Track[0];
		Splash later = launch(Splash.class);
		settle();
		wait(1900);
		assertNull(shadowOf(later).getNextStartedActivity());
		wait(200);
		assertOpensMain(later);
		assertEquals(1, server.catalogueRequests);
		assertEquals(2, TracksDataSource.tracksList.length);
	}

	@Test
	public void anAnswerWithoutContentKeepsTheStoredTracks() {
		serve(entry("Dawn", server.file("dawn.wav", 10), 7));
		sync();
		server.catalogue = "";
		Splash.isFromUpdate = true;
		assertOpensMain(sync());
		assertEquals(2, server.catalogueRequests);
		assertEquals("Dawn", TracksDataSource.tracksList[0].getTitle());
	}

	@Test
	public void anUnexpectedAnswerSaysSoAndOpensTheMainScreenWithWhatWasStored() {
		serve(entry("Dawn", server.file("dawn.wav", 10), 7), "{\"Name\":\"Odd\",\"URL\":\"odd.wav\"}");
		Splash splash = sync();
		assertEquals(splash.getString(R.string.makeSureOfNetConnection), message(dialog()));
		assertOpensMain(splash);
		assertEquals("Dawn", TracksDataSource.tracksList[0].getTitle());
	}

	@Test
	public void backAsksToCancelLoadingAndYesOpensTheMainScreenWithLocalData() {
		storeTracks("Stored");
		TracksDataSource.tracksList = new Track[0];
		serve(entry("Synced", server.file("synced.wav", 10), 1));
		Splash splash = launch(Splash.class);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialog();
		assertEquals(splash.getString(R.string.cancelLoadingBody), message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensMain(splash);
		wait(2100);
		settle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("Stored", TracksDataSource.tracksList[0].getTitle());
	}
}
