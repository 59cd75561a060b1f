/*
 * Lets the user pick several tracks to download and returns them to the caller as an activity
 * result. onCreate resets the static selection list and the counter view that DownloadListAdapter
 * writes to, and loads the downloadable tracks from TracksDataSource. It ties the search box to
 * SoundTrackFilter, which swaps in a new adapter over the matching tracks. The download button
 * returns the selected track positions under the MULTIDOWNLOAD extra with RESULT_OK, while cancel
 * clears the list and returns RESULT_CANCELED.
 */
package com.fenrozo.hozaifytchrvivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.Track;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;

import java.util.ArrayList;

public class MultiDownloadActivity extends Activity implements View.OnClickListener{

	EditText edTxtSearch;
	/**
	 * Shared with DownloadListAdapter; holds the getPosition values of the checked tracks, one
	 * entry per track.
	 */
	public static ArrayList<Integer> listOfCheckFile;

	private static TextView txtVwDownloadCounter;

	Track[] tracksForDownload;

	DownloadListAdapter adapter;

	ListView mlist;

	Button mBtnCancel, mBtnDownload;

	/**
	 * Static so adapter rows can update the counter; it works only after onCreate has assigned the
	 * view.
	 */
	public static void setDownloadedText(String text) {
		txtVwDownloadCounter.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final Context context = this;

		setContentView(R.layout.activity_multi_download);

		edTxtSearch = (EditText) findViewById(R.id.edTxtSearch); 		

		// Created before the adapter so rows never find the list null.
		listOfCheckFile = new ArrayList<Integer>(); 

		txtVwDownloadCounter = (TextView) findViewById(R.id.txtVwNoOfDownloaded);



		final TextWatcher filterTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 

				// Each keystroke refilters the list; with empty text the filter restores the full
				// track array.
				adapter.getFilter().filter(s);

			}

		};

		edTxtSearch.addTextChangedListener(filterTextWatcher);



		final TracksDataSource tracks = new TracksDataSource(context);
		tracks.open();
		// The tracks are read into an array before close, so the adapter and the filter work from
		// that array afterwards.
		tracksForDownload = tracks.getAllTracksForDownload();
		adapter = new DownloadListAdapter(context,
				R.id.listMultiDownload, tracksForDownload);
		tracks.close();
		mlist = (ListView) findViewById(R.id.listMultiDownload);
		mlist.setAdapter(adapter);

		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(this);

		mBtnDownload = (Button) findViewById(R.id.btnDownloadSelected);
		mBtnDownload.setOnClickListener(this);

	}		

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btnCancel)
		{
			listOfCheckFile = new ArrayList<Integer>();
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		else if(v.getId() == R.id.btnDownloadSelected)
		{

			if(listOfCheckFile.size() != 0)
			{
				// Copies the boxed list into an int array in selection order, e.g. ticking tracks
				// 4 and then 9 returns {4, 9}.
				int[] listOfFilesToDownload = new int[listOfCheckFile.size()];				
				for(int i=0; i < listOfFilesToDownload.length; i++)
				{
					listOfFilesToDownload[i] = listOfCheckFile.get(i);
				}

				getIntent().putExtra("MULTIDOWNLOAD", listOfFilesToDownload);
				setResult(RESULT_OK, getIntent());
				finish();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.minimumSelection)); 
				builder.setCancelable(true);				
				builder.setNeutralButton(R.string.agree,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();				
				alert.show();
			}				
			// The selection is emptied after either branch, so a later press of the download
			// button starts from an empty list.
			listOfCheckFile = new ArrayList<Integer>();
		}

	}


	public class SoundTrackFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {


			constraint = constraint.toString().toLowerCase();
			FilterResults newFilterResults =new FilterResults();
			if(constraint != null && constraint.length() > 0)
			{
				ArrayList<Track> auxData = new ArrayList<Track>();

				for (int i = 0; i < tracksForDownload.length; i++) {
					// The match is a case-insensitive substring test on the title, e.g. typing
					// "Sur" keeps any title that contains "sur" in any letter case.
					if (tracksForDownload[i].getTitle().toLowerCase().contains(constraint))
						auxData.add(tracksForDownload[i]);
				}

				newFilterResults.count = auxData.size();
				newFilterResults.values = auxData;
			}
			else
			{
				newFilterResults.count = tracksForDownload.length;
				newFilterResults.values = tracksForDownload;
			}			
			return newFilterResults;
		}

		protected void publishResults(CharSequence constraint, FilterResults results) {
			if(constraint != null && constraint.length() > 0)
			{
				@SuppressWarnings("unchecked")
				ArrayList<Track> resultData = (ArrayList<Track>) results.values;				
				Track[] arrayOfTracks = new Track[resultData.size()];
				int i = 0;
				for(Track t : resultData) {
					arrayOfTracks[i] = t;
					i++;
				}

				// A new adapter is built over the matching tracks instead of updating the old one.
				// Ticks survive the swap because they live in the static list, not in the adapter.
				DownloadListAdapter adapter = new DownloadListAdapter(MultiDownloadActivity.this,
						R.id.listMultiDownload, arrayOfTracks);

				mlist.setAdapter(adapter);


			}
			else
			{
				DownloadListAdapter adapter = new DownloadListAdapter(MultiDownloadActivity.this,
						R.id.listMultiDownload, tracksForDownload);

				mlist.setAdapter(adapter);
			}
		}
	}

}
