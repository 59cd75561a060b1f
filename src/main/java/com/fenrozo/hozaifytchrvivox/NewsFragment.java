/*
 * Shows the tracks held in the shared static TracksDataSource.tracksList in a ListView, with three
 * image buttons that switch between all, favourite and downloaded tracks and a search box that
 * narrows the rows by title. onCreateView builds the views and loads tracksList from the database
 * for the current filter only when that list is null or empty, then wraps it in a SpecialAdapter.
 * Each filter button reloads tracksList through TracksDataSource and sets a new adapter. Each
 * keystroke runs SoundTrackFilter, which builds a fresh adapter from the matching tracks and picks
 * the empty-list message from currentFilter. Tapping a row starts a MediaTask that opens
 * MediaPlayerActivity at that track's stored position.
 */
package com.fenrozo.hozaifytchrvivox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.Track;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;
import com.fenrozo.hozaifytchrvivox.utility.MediaPlayerHolderValues;

import java.util.ArrayList;

public final class NewsFragment extends Fragment implements View.OnClickListener {
	private ListView list;
	private Activity activity;
	private TextView txtEmptyList;
	private ImageButton btnFilterFavotraite;
	private ImageButton btnFilterDownloaded;
	private ImageButton btnFilterAll;
	private EditText edTxtSearch;
	private TracksDataSource traks;
	/**
	 * Set by onCreateView and by each filter button; the search results install a local adapter
	 * instead, so this field keeps the last button-set adapter, and that adapter's filter is what
	 * the search box runs.
	 */
	SpecialAdapter adapter;

	private Animation animFadeOut;
	private Animation animFadeIn;
	private TextView txtListTitle;

	private int index = 0;
	private String[] news = {};
	private Integer[] newsTypes = {};

	/**
	 * The most recent MediaTask started from a row tap.
	 */
	private MediaTask task = null;
	private boolean isFilterPress = false;
	/**
	 * 1 = all tracks, 2 = favourites, 3 = downloaded. It picks the highlighted button, the hint,
	 * the empty text and which query fills tracksList. It starts at 1, so a new fragment shows all
	 * tracks.
	 */
	private int currentFilter = 1;

	private View fragView = null;

	public NewsFragment newInstance(String content) {
		NewsFragment fragment = new NewsFragment();

		return fragment;
	}

	public NewsFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens, even though the search box is on
		// it.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initilization();

		fragView = inflater.inflate(R.layout.news, container, false);

		edTxtSearch = (EditText) fragView.findViewById(R.id.edTxtSearch);

		// Filter work runs on a background thread and its result is published back on the UI
		// thread, so the list changes shortly after each keystroke, not at once.
		TextWatcher filterTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter field is read at each change, so after a filter button it is the
				// newly set adapter. Its filter reads TracksDataSource.tracksList, not the
				// adapter's own rows.
				adapter.getFilter().filter(s);
			}

		};

		edTxtSearch.addTextChangedListener(filterTextWatcher);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/GESSLight.otf");
		edTxtSearch.setTypeface(font);

		list = (ListView) fragView.findViewById(R.id.list);
		// The ListView shows this view whenever the adapter has no rows. Its text is switched per
		// filter and per search result.
		list.setEmptyView(fragView.findViewById(android.R.id.empty));
		txtEmptyList = (TextView) fragView.findViewById(android.R.id.empty);

		btnFilterFavotraite = (ImageButton) fragView
				.findViewById(R.id.btnFavoraitListItems);
		btnFilterFavotraite.setOnClickListener(this);
		btnFilterAll = (ImageButton) fragView
				.findViewById(R.id.btnAllListItems);
		btnFilterAll.setOnClickListener(this);
		btnFilterDownloaded = (ImageButton) fragView
				.findViewById(R.id.btnDownloadedListItems);
		btnFilterDownloaded.setOnClickListener(this);

		animFadeOut = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fade_out);
		animFadeIn = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fade_in);

		traks = new TracksDataSource(getActivity());

		// The database is queried only when tracksList is null or empty, so a list that is already
		// loaded is reused as it stands. For example, if Splash has loaded all tracks, filter 1
		// finds a length above 0 and skips the query.
		if (currentFilter == 1) {
			btnFilterFavotraite.setBackgroundResource(R.drawable.fav_list);
			btnFilterDownloaded
					.setBackgroundResource(R.drawable.download_list);
			btnFilterAll.setBackgroundResource(R.drawable.all_list_selected);
			edTxtSearch.setHint(getActivity().getString(R.string.searchAll));
			txtEmptyList.setText(R.string.emptynamenote);
			if (TracksDataSource.tracksList == null
					|| TracksDataSource.tracksList.length == 0) {
				traks.open();
				traks.getAllTracks();
				traks.close();
			}
		} else if (currentFilter == 2) {
			btnFilterFavotraite
					.setBackgroundResource(R.drawable.fav_list_selected);
			btnFilterDownloaded
					.setBackgroundResource(R.drawable.download_list);
			btnFilterAll.setBackgroundResource(R.drawable.all_list);
			edTxtSearch.setHint(getActivity().getString(R.string.searchFav));
			txtEmptyList.setText(R.string.favFileEmpty);
			if (TracksDataSource.tracksList == null
					|| TracksDataSource.tracksList.length == 0) {
				traks.open();
				traks.getFavoraiteSongs();
				traks.close();
			}
		} else if (currentFilter == 3) {
			btnFilterFavotraite.setBackgroundResource(R.drawable.fav_list);
			btnFilterDownloaded
					.setBackgroundResource(R.drawable.download_list_selected);
			btnFilterAll.setBackgroundResource(R.drawable.all_list);
			edTxtSearch
					.setHint(getActivity().getString(R.string.searchDownloaded));
			txtEmptyList.setText(R.string.downloadedFileEmpty);
			if (TracksDataSource.tracksList == null
					|| TracksDataSource.tracksList.length == 0) {
				traks.open();
				traks.getDownloadedSongs();
				traks.close();
			}
		}

		// Built over whatever tracksList holds at this point.
		adapter = new SpecialAdapter(getActivity(),
				TracksDataSource.tracksList);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The item comes from the adapter currently on the list, which after a search is
				// the filtered one. getPosition is the track's own stored position, not the row
				// index: a search leaving a single track whose position is 5 shows it on row 0 but
				// passes 5.
				Track selectedTrack = (Track) list.getAdapter().getItem(
						position);
				task = new MediaTask(selectedTrack.getPosition());
				task.execute(new Void[] {});

			}
		});

		// Kept for MediaTask.isOnline, which reads it from the inner class.
		activity = getActivity();

		return fragView;
	}

	/**
	 * Switches among the three filter buttons by view id; clicks from any other view do nothing.
	 * Each branch also clears the shared MediaPlayerHolderValues.needresumeing flag.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnFavoraitListItems) {
			// Pressing the active filter again does nothing. Each branch reloads tracksList from
			// the database, clears the search text and sets a new adapter. The new currentFilter is
			// stored before the clearing, whose filter run sets the empty text from it.
			if (currentFilter != 2) {
				txtEmptyList.setText(R.string.favFileEmpty);
				MediaPlayerHolderValues.needresumeing = false;
				list.startAnimation(animFadeOut);
				btnFilterFavotraite
						.setBackgroundResource(R.drawable.fav_list_selected);
				btnFilterDownloaded
						.setBackgroundResource(R.drawable.download_list);
				btnFilterAll.setBackgroundResource(R.drawable.all_list);
				currentFilter = 2;
				edTxtSearch.setText("");
				edTxtSearch
						.setHint(getActivity().getString(R.string.searchFav));

				isFilterPress = true;

				traks.open();
				traks.getFavoraiteSongs();
				traks.close();
				adapter = new SpecialAdapter(getActivity(),
						TracksDataSource.tracksList);
				list.setAdapter(adapter);

				list.startAnimation(animFadeIn);
			}
		} else if (v.getId() == R.id.btnAllListItems) {
			// The same steps as the favourites branch in a different order. currentFilter is still
			// set before setText(""), so the filter run that the clearing triggers picks the
			// all-tracks empty message.
			if (currentFilter != 1) {
				txtEmptyList.setText(R.string.emptynamenote);
				MediaPlayerHolderValues.needresumeing = false;
				list.startAnimation(animFadeOut);
				btnFilterFavotraite.setBackgroundResource(R.drawable.fav_list);
				isFilterPress = true;
				btnFilterDownloaded
						.setBackgroundResource(R.drawable.download_list);
				btnFilterAll.setBackgroundResource(R.drawable.all_list_selected);
				traks.open();
				traks.getAllTracks();
				traks.close();
				adapter = new SpecialAdapter(getActivity(),
						TracksDataSource.tracksList);
				list.setAdapter(adapter);
				currentFilter = 1;
				edTxtSearch.setText("");
				edTxtSearch.setHint(getActivity().getString(R.string.searchAll));
				list.startAnimation(animFadeIn);
			}
		} else if (v.getId() == R.id.btnDownloadedListItems) {
			if (currentFilter != 3) {
				txtEmptyList.setText(R.string.downloadedFileEmpty);
				MediaPlayerHolderValues.needresumeing = false;
				list.startAnimation(animFadeOut);
				isFilterPress = true;
				btnFilterFavotraite.setBackgroundResource(R.drawable.fav_list);
				btnFilterDownloaded
						.setBackgroundResource(R.drawable.download_list_selected);
				btnFilterAll.setBackgroundResource(R.drawable.all_list);
				traks.open();
				traks.getDownloadedSongs();
				traks.close();
				adapter = new SpecialAdapter(getActivity(),
						TracksDataSource.tracksList);
				list.setAdapter(adapter);
				currentFilter = 3;
				edTxtSearch.setText("");
				edTxtSearch.setHint(getActivity().getString(
						R.string.searchDownloaded));
				list.startAnimation(animFadeIn);
			}
		}
	}

	private void initilization() {
	}

	/**
	 * Carries the chosen track position into doInBackground, which prepares MediaPlayerActivity's
	 * static track info and starts that activity with a slide transition. onPreExecute and
	 * onPostExecute do nothing.
	 */
	public class MediaTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progress;
		/**
		 * The default of 1 is always replaced by the constructor argument.
		 */
		int pos = 1;

		public MediaTask(int position) {
			pos = position;
		}

		protected void onPostExecute(final Boolean success) {

		}

		protected void onPreExecute() {

		}

		protected Boolean doInBackground(final Void... args) {

			try {
				// Sets the track info before the activity starts, so the new screen can read it
				// when it opens.
				MediaPlayerActivity.initCurrentTrackInfo(pos, 1, false);
				Intent intent = new Intent(getActivity(),
						MediaPlayerActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
			}

			// Returns true even when the start threw, because the catch above drops the exception.
			return true;
		}

		/**
		 * Returns true only when an active network exists and reports itself connected. It returns
		 * false when there is no network, when the network is not connected, or when the lookup
		 * throws, for example while activity is still null.
		 */
		boolean isOnline() {
			try {
				ConnectivityManager cm = (ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni == null || !ni.isConnected()) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Caches a row's three TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView text;
		TextView ayaNo;
		TextView noOfAya;
	}

	/**
	 * Matches by case-insensitive substring of the title against the shared tracksList, not
	 * against the adapter's rows, so each search starts from the full list for the current filter.
	 */
	private class SoundTrackFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			constraint = constraint.toString().toLowerCase();

			FilterResults newFilterResults = new FilterResults();
			// one reading of the shared list, which a filter button may replace meanwhile
			Track[] tracksList = TracksDataSource.tracksList;

			if (constraint != null && constraint.length() > 0) {
				ArrayList<Track> auxData = new ArrayList<Track>();

				// For example, the constraint "Ab" becomes "ab", and the title "The Abyss"
				// lowercased is "the abyss", which contains "ab", so that track is kept.
				for (int i = 0; i < tracksList.length; i++) {
					if (tracksList[i].getTitle()
							.toLowerCase().contains(constraint)) {
						auxData.add(tracksList[i]);
					}
				}

				newFilterResults.count = auxData.size();
				newFilterResults.values = auxData;
			} else {
				// An empty query returns the array itself, with its full length as the count.
				newFilterResults.count = tracksList.length;
				newFilterResults.values = tracksList;
			}

			return newFilterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A non-empty query stored an ArrayList and an empty query stored the array. This test
			// matches the one in performFiltering, so the cast below meets the type that was
			// stored.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<Track> resultData = (ArrayList<Track>) results.values;

				// Copied into an array because SpecialAdapter takes a Track[].
				Track[] arrayOfTracks = new Track[resultData.size()];

				int i = 0;
				for (Track temp : resultData) {
					arrayOfTracks[i] = temp;
					i++;
				}
				// The "no result" message is set only when nothing matches. Any currentFilter
				// other than 1 or 2 gets the downloaded wording.
				if (resultData.size() == 0) {
					if (currentFilter == 1) {
						txtEmptyList.setText(getActivity().getString(
								R.string.noResultForSearchAll));
					} else if (currentFilter == 2) {
						txtEmptyList.setText(getActivity().getString(
								R.string.noResultForSearchFav));
					} else {
						txtEmptyList.setText(getActivity().getString(
								R.string.noResultForSearchDownloaded));
					}
				}

				// A local adapter, so the adapter field is left as it was and the next keystroke
				// still runs that adapter's SoundTrackFilter.
				SpecialAdapter adapter = new SpecialAdapter(getActivity(), arrayOfTracks);
				list.setAdapter(adapter);
			} else {
				if (currentFilter == 1) {
					txtEmptyList.setText(getActivity().getString(
							R.string.emptynamenote));
				} else if (currentFilter == 2) {
					txtEmptyList.setText(getActivity().getString(
							R.string.favFileEmpty));
				} else {
					txtEmptyList.setText(getActivity().getString(
							R.string.downloadedFileEmpty));
				}

				// Clearing the query rebuilds the list from the current tracksList and restores
				// the normal empty message for the active filter.
				SpecialAdapter adapter = new SpecialAdapter(getActivity(),
						TracksDataSource.tracksList);
				list.setAdapter(adapter);
			}
		}
	}

	/**
	 * Row i shows the title with newlines turned into spaces, its 1-based row number and the
	 * track's getNoOfAya value.
	 */
	private class SpecialAdapter extends BaseAdapter {

		ProgressDialog progress;

		private LayoutInflater mInflater;
		private Track[] data;
		Filter filter;
		Context context;
		private int[] colors = new int[] { 0x33ebf1f6, 0x3389c3eb };

		public SpecialAdapter(Context context, Track[] items) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			data = items;
		}

		/**
		 * Creates one SoundTrackFilter on first use and reuses it for later calls on this adapter.
		 */
		public Filter getFilter() {
			if (filter == null)
				filter = new SoundTrackFilter();

			return filter;
		}

		public int getCount() {
			return data.length;
		}

		public Object getItem(int position) {
			return data[position];
		}

		/**
		 * Ids are row indices, so they change whenever a search reorders or removes rows.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.news_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.headline);
				holder.ayaNo = (TextView) convertView
						.findViewById(R.id.newsType);
				holder.noOfAya = (TextView) convertView
						.findViewById(R.id.txtVwnoOfAya);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The background is set on every bind, so recycled rows get it too.
			convertView.setBackgroundResource(R.anim.listitem_bg);

			holder.text.setText(data[position].getTitle().replace("\n", " "));
			// Bind the data to the ListView items
			holder.ayaNo.setText(String.valueOf(position + 1));
			holder.noOfAya.setText(String.valueOf(data[position].getNoOfAya()));
			return convertView;
		}

	}
}
