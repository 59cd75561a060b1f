/*
 * Hosts the main screen: a two-tab pager showing the about and audio-list fragments, with a tab
 * indicator, a banner ad and an options menu. onCreate fills the shared static tab titles before
 * anything reads them. It picks a Holo Light theme on large or extra-large screens before calling
 * super, then builds the pager so it opens on the last tab. The menu can play a favourite through
 * MediaTask, restart the splash screen in update mode, exit, or show a contact dialog. The back
 * key asks for confirmation before finishing.
 */
package com.fenrozo.hozaifytchrvivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;

import java.lang.reflect.Field;

public class MainActivity extends FragmentActivity {

	/**
	 * Tab titles shared with the pager adapter; the array length of 2 fixes the tab count, and the
	 * entries are refilled from string resources on each onCreate.
	 */
	public static final String[] CONTENT = new String[2];
	private AdView adView;
	Activity activity;
	AboutFragment aboutFrg;
	NewsFragment newsFrg;

	PageIndicator mIndicator;
	ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Filled before the adapter and indicator are created, since getPageTitle reads these
		// entries.
		CONTENT[0] = getString(R.string.aboutTitle);

		CONTENT[1] = getString(R.string.audioListTitle);

		boolean tabletSize = false;

		Configuration conf = getResources().getConfiguration();
		// Defaults to a small screen if reflection fails, so the masked size matches neither large
		// nor xlarge and the phone path is used.
		int screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
		try {
			Field field = conf.getClass().getDeclaredField("screenLayout");
			screenLayout = field.getInt(conf);
		} catch (Exception ex) {

		}

		// keep only the screen size bits
		int screenType = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// if device is large
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) {

			tabletSize = true;
			// setTheme has to run before super.onCreate and setContentView for the theme to apply
			// to the inflated views.
			setTheme(android.R.style.Theme_Holo_Light);

		}// if device is xlarge
		else if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			tabletSize = true;
			setTheme(android.R.style.Theme_Holo_Light);
		}

		super.onCreate(savedInstanceState);

		if (!tabletSize) {
			// On phones any fullscreen flag on the window is cleared, so the status bar stays
			// visible.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.simple_tabs);
		TestFragmentAdapter mAdapter = new TestFragmentAdapter(
				getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		activity = this;
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator = indicator;
		indicator.setViewPager(mPager);
		// start on the last tab
		mPager.setCurrentItem(mAdapter.getCount() - 1);

		adView = (AdView) this.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				// The banner is made visible only once an ad has loaded; a failed load leaves it
				// as the layout set it.
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {

			}
		});

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()

		// Add a test device to show Test Ads
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		// Load ads into Banner Ads
		adView.loadAd(adRequest);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	class TestFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		private int mCount = CONTENT.length;

		public TestFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the about fragment and position 1 the news fragment; any other
			// position gets an empty Fragment. The created instances are also kept in fields on
			// the activity.
			Fragment fragment;
			if (position == 0) {
				aboutFrg = new AboutFragment();
				fragment = aboutFrg;
			} else {
				if (position == 1) {
					newsFrg = new NewsFragment();
					fragment = newsFrg;
				} else {
					fragment = new Fragment();
				}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The count comes from CONTENT.length, so with two titles the pager has two pages.
			return CONTENT.length;
		}

		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array, e.g. position 3 with two
			// titles gives index 1; the title is shown upper-cased.
			return MainActivity.CONTENT[position % MainActivity.CONTENT.length]
					.toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0, so the tabs carry no icon.
			return 0;
		}
	}

	public void trigerFaviroteMenu() {

		// Lists the favourite entries from FaivorteDataSource.favMedia. The index of the tapped
		// entry is passed to MediaTask, which uses it to set up the current track and open the
		// player.
		AlertDialog favoritesDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.favoraiteMenuDialogTitle))
				.setItems(FaivorteDataSource.favMedia,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								MediaTask favTask = new MediaTask(which);
								favTask.execute();
							}

						}).create();

		favoritesDialog.show();

	}

	public void filltracks(int pos) {
		TracksDataSource tracksDataSource = new TracksDataSource(this);
		tracksDataSource.open();
		tracksDataSource.getAllTracks();
		tracksDataSource.close();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.faivorte:
			trigerFaviroteMenu();
			return true;

		case R.id.refresh:
			// restart from the splash screen in update mode
			Splash.isFromUpdate = true;
			Intent intent = new Intent(this, Splash.class);
			startActivity(intent);
			finish();
			return true;

		case R.id.exit:
			this.finish();
			return true;

		case R.id.aboutus:

			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.aboutTheCompaning))
					.setMessage(getString(R.string.contactUs))
					.setNegativeButton(getString(R.string.agree), null).show();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and replaced by a confirmation dialog; only the Yes button finishes the
		// activity, and No just dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void confirmExit() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.confirmExitTitle))
				.setMessage(getString(R.string.confirmExitBody))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setNegativeButton(getString(R.string.no), null)
				.show();
	}

	public class MediaTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progress;

		int pos = 1;

		public MediaTask(int position) {
			
			pos = position;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		
			
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Sets the player's current track from the chosen favourite index, with the
				// arguments 1 and true, and then starts the player screen. Any exception is
				// swallowed, and the task still returns true.
				MediaPlayerActivity.initCurrentTrackInfo(pos, 1, true);
				Intent intent = new Intent(activity, MediaPlayerActivity.class);
				startActivity(intent);
			} catch (Exception e) {

			}

			return true;
		}

	}

}
