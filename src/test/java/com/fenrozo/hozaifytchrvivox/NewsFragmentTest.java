/*
 * Checks the main activity's audio list against three stored tracks: each row shows its 1-based
 * number, its title and the count stored with it, and the filter buttons and the search box change
 * both the rows and the empty-view text. rows renders every adapter row fresh and joins number,
 * title and count into one string; tap clicks a row and requires the player to be started.
 */
package com.fenrozo.hozaifytchrvivox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;

import org.junit.Before;
import org.junit.Test;

public class NewsFragmentTest extends AppFixture {
	private MainActivity main;
	private ListView list;

	@Before
	public void openTheAudioList() {
		// storeTracks gives Alpha, Beta and Gamma the counts 3, 4 and 5.
		storeTracks("Alpha", "Beta", "Gamma");
		main = launch(MainActivity.class);
		list = (ListView) main.findViewById(R.id.list);
	}

	private String rows() {
		ListAdapter adapter = list.getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			shown.append(text(row, R.id.newsType)).append(' ').append(text(row, R.id.headline)).append(' ')
					.append(text(row, R.id.txtVwnoOfAya)).append(';');
		}
		return shown.toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String empty() {
		return ((TextView) list.getEmptyView()).getText().toString();
	}

	private void search(String text) {
		((EditText) main.findViewById(R.id.edTxtSearch)).setText(text);
	}

	private void tap(int row) {
		list.performItemClick(null, row, row);
		settle();
		assertEquals(MediaPlayerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsShowNumberTitleAndCountAndATapOpensThePlayerOnThatTrack() {
		// Tapping row 1 opens the player on index 1 with the list in the same order.
		assertEquals("1 Alpha 3;2 Beta 4;3 Gamma 5;", rows());
		tap(1);
		assertEquals(1, MediaPlayerActivity.currentTrack.intValue());
		assertEquals("Beta", MediaPlayerActivity.currentTracks[1].getTitle());
	}

	@Test
	public void filtersShowFavouritesDownloadedOrAllWithTheirEmptyMessages() throws Exception {
		main.findViewById(R.id.btnFavoraitListItems).performClick();
		// With no favourites yet, the favourites filter shows no rows and its own empty message.
		assertEquals("", rows());
		assertEquals(main.getString(R.string.favFileEmpty), empty());

		main.findViewById(R.id.btnDownloadedListItems).performClick();
		assertEquals(main.getString(R.string.downloadedFileEmpty), empty());
		// The new file shows once the downloaded filter is picked again after All; numbering
		// counts within the filtered list, so Gamma is 1.
		inDownloads("Gamma.wav").createNewFile();
		main.findViewById(R.id.btnAllListItems).performClick();
		main.findViewById(R.id.btnDownloadedListItems).performClick();
		assertEquals("1 Gamma 5;", rows());

		FaivorteDataSource favourites = new FaivorteDataSource(main);
		favourites.open();
		// A favourite stored under the title Beta is enough for Beta to show under the favourites
		// filter.
		favourites.insertFaviroteTrack("Beta", "", 1);
		favourites.close();
		main.findViewById(R.id.btnFavoraitListItems).performClick();
		assertEquals("1 Beta 4;", rows());
		// All restores the three rows, and filtering has left the three tracks in
		// TracksDataSource.tracksList.
		main.findViewById(R.id.btnAllListItems).performClick();
		assertEquals(3, TracksDataSource.tracksList.length);
		assertEquals("1 Alpha 3;2 Beta 4;3 Gamma 5;", rows());
	}

	@Test
	public void searchFiltersByTitleAndSaysWhenNothingMatches() {
		// Search ignores case and matches inside titles: AMM finds Gamma, and tapping filtered row
		// 0 opens the player on Gamma's full-list index 2.
		search("AMM");
		assertEquals("1 Gamma 5;", rows());
		tap(0);
		assertEquals(2, MediaPlayerActivity.currentTrack.intValue());

		// No match shows the no-result message; clearing the search brings back all three rows and
		// the default empty message.
		search("zzz");
		assertEquals("", rows());
		assertEquals(main.getString(R.string.noResultForSearchAll), empty());
		search("");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.emptynamenote), empty());
	}
}
