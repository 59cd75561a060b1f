/*
 * Opens MultiDownloadActivity the way the player does, from item 1 of its sidebar list, and drives
 * it with the intent captured from startActivityForResult. Three tracks are stored and only Beta
 * has a file in the download folder. The tests tick rows and search, then either download the
 * selection, which goes back to the player as an array of indices, or cancel.
 */
package com.fenrozo.hozaifytchrvivox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MultiDownloadTest extends AppFixture {
	private MediaPlayerActivity player;
	private ShadowActivity.IntentForResult request;
	private MultiDownloadActivity multi;
	private ListView list;

	@Before
	public void openFromThePlayerSidebar() throws Exception {
		storeTracks("Alpha", "Beta", "Gamma");
		// Only Beta has a local file, so only its row marks it as downloaded.
		inDownloads("Beta.wav").createNewFile();
		MediaPlayerActivity.initCurrentTrackInfo(0, 1, false);
		player = launch(MediaPlayerActivity.class);
		((ListView) player.findViewById(R.id.sidebar_list)).performItemClick(null, 1, 1);
		request = shadowOf(player).getNextStartedActivityForResult();
		multi = Robolectric.buildActivity(MultiDownloadActivity.class, request.intent).setup().get();
		list = (ListView) multi.findViewById(R.id.listMultiDownload);
	}

	/**
	 * Builds a fresh row from the adapter each time, so it reflects the current filter and ticks
	 * rather than a reused view.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String counter() {
		return ((TextView) multi.findViewById(R.id.txtVwNoOfDownloaded)).getText().toString();
	}

	@Test
	public void theSelectionGoesBackToThePlayerWhichDownloadsEachTrack() {
		assertEquals("Beta", ((TextView) row(1).findViewById(R.id.txtVwTitle)).getText().toString());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.txtDownloaded).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.txtDownloaded).getVisibility());

		// Ticks Alpha, then filters to Gamma, which becomes row 0 of the filtered list, and ticks
		// it, so the counter reads 2.
		row(0).performClick();
		((EditText) multi.findViewById(R.id.edTxtSearch)).setText("gam");
		assertEquals(1, list.getAdapter().getCount());
		row(0).performClick();
		assertEquals(multi.getString(R.string.selectedValueToDownload).replace("{0}", "2"), counter());
		((EditText) multi.findViewById(R.id.edTxtSearch)).setText("");
		assertTrue(((CheckBox) row(2).findViewById(R.id.chBoxIsSelected)).isChecked());
		multi.findViewById(R.id.btnDownloadSelected).performClick();
		assertTrue(multi.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(multi).getResultCode());
		Intent result = shadowOf(multi).getResultIntent();
		// The result holds indices into the full list, 0 and 2, not into the filtered one.
		assertArrayEquals(new int[] { 0, 2 }, result.getIntArrayExtra("MULTIDOWNLOAD"));

		// Feeding the result back shows the player's confirmation with the count; confirming
		// downloads each file at the 2048 bytes the fixture stores.
		shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertTrue(message(dialog()).startsWith(player.getString(R.string.headerMultiFilesBody).replace("{0}", "2")));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2048, inDownloads("Alpha.wav").length());
		assertEquals(2048, inDownloads("Gamma.wav").length());
	}

	@Test
	public void untickingCountsDownAndNoSelectionAlertsWhileCancelReturnsNothing() {
		// Ticking and unticking one box counts 1, then back to none.
		CheckBox box = (CheckBox) row(0).findViewById(R.id.chBoxIsSelected);
		box.performClick();
		assertEquals(multi.getString(R.string.selectedValueToDownload).replace("{0}", "1"), counter());
		box.performClick();
		assertEquals(multi.getString(R.string.noSelectedValueToDownload), counter());
		// Downloading with nothing selected shows an alert and keeps the screen open.
		multi.findViewById(R.id.btnDownloadSelected).performClick();
		assertEquals(multi.getString(R.string.minimumSelection), message(dialog()));
		assertFalse(multi.isFinishing());

		// Cancel finishes with RESULT_CANCELED and an intent without the selection extra.
		multi.findViewById(R.id.btnCancel).performClick();
		assertTrue(multi.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(multi).getResultCode());
		assertFalse(shadowOf(multi).getResultIntent().hasExtra("MULTIDOWNLOAD"));
	}
}
