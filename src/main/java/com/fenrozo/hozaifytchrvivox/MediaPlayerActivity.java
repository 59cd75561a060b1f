/*
 * Plays tracks from the shared static array currentTracks, one at a time. It reads a copy stored
 * under the external-storage download folder when one exists and otherwise streams from the track
 * URL; it also downloads tracks, shares them, toggles favorites and registers a downloaded file as
 * ringtone, alarm or notification sound. onCreate wires the views, the sidebar menu, swipe
 * handling, the ad banner and a status notification, and onStart then builds the button and
 * call-state listeners and calls playPause. playPause either toggles the existing MediaPlayer or
 * goes through playTrack, which prepares a new one asynchronously; startPlayProgressUpdater then
 * reposts itself every second to refresh the seek bar and time labels and to install the
 * completion listener that chooses the next track. The two AsyncTask download classes write into
 * the same folder that playTrack checks, so a finished download is played locally the next time.
 */
package com.fenrozo.hozaifytchrvivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenrozo.hozaifytchrvivox.database.FaivorteDataSource;
import com.fenrozo.hozaifytchrvivox.database.Track;
import com.fenrozo.hozaifytchrvivox.database.TracksDataSource;
import com.fenrozo.hozaifytchrvivox.sidebarlayout.AnimationLayout;
import com.fenrozo.hozaifytchrvivox.utility.MediaPlayerHolderValues;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

/**
 * The activity registers itself as seek-bar listener, sidebar listener and sidebar item-click
 * listener. Track completion is handled by the listener that startPlayProgressUpdater sets on each
 * player, not by the onCompletion method at the end of the class.
 */
public class MediaPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnBufferingUpdateListener,
		View.OnClickListener, AnimationLayout.Listener, AdapterView.OnItemClickListener {

	/**
	 * Name of the SharedPreferences file in which both download tasks set the boolean
	 * "sura_<index>" to true when their onPostExecute runs.
	 */
	private static final String DownloadedSuras = "DownloadedSuras";
	private MediaPlayer mMediaPlayer;
	private ProgressDialog mProgressDialog;
	/**
	 * Dialog id that DownloadFileAsync passes to showDialog and dismissDialog; onCreateDialog
	 * builds the horizontal progress dialog for it.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Index into currentTracks of the track being played. nextTrack, prevTrack and the completion
	 * listener wrap it between 0 and currentTracks.length - 1, and MediaPlayerHolderValues.trackID
	 * stores this index, not a track id.
	 */
	public static Integer currentTrack = 1;
	/**
	 * Position in the favorites list when the screen was opened from favorites; otherwise
	 * initCurrentTrackInfo sets it to the same value as currentTrack.
	 */
	public static Integer favCurrentTrack = 0;
	private NotificationManager mNotificationManager;
	private ProgressDialog mProgress;

	private static String basicFolder = "Vivox/";
	private static String basicReciter = "Hozyfithr";
	/**
	 * Path relative to the external-storage root. Every local-copy check and download target is
	 * built as root + "/" + downloadFolder + "/" + last URL segment, so playback, sharing, tone
	 * setting and both download tasks all agree on where a track's file lives.
	 */
	public static String downloadFolder = basicFolder + basicReciter;

	private DownloadFileAsync downloadFile;
	private DownloadMultiFilesAsync downloadMultiFile;

	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private ImageButton btnShare;
	private ImageButton btnRepeat;
	private ImageButton btnShuffle;
	private ImageButton btnDownload;
	private ImageButton btnFaviorte;
	private ImageButton btnBack;

	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private TextView songDurationMunis;

	private FaivorteDataSource faivorteDataSource;
	/**
	 * Filled by initCurrentTrackInfo from TracksDataSource.tracksList. Every method here indexes
	 * it with currentTrack, so it must be set before onStart reaches playPause.
	 */
	public static Track[] currentTracks;

	private String reciterName = "";
	private String sharedStringtitle = "";
	/**
	 * Text body that shareSura sends, with sharedStringtitle as the subject, when the track has no
	 * local copy to attach.
	 */
	private String sharedStringAppURL = "https://play.google.com/store/apps/details?id=com.fenrozo.hozaifytchrvivox";

	/**
	 * The repeat and shuffle click handlers each switch the other flag off, so at most one of
	 * isRepeat and isShuffle is true at a time.
	 */
	private boolean isRepeat = false;
	private boolean isShuffle = false;
	private boolean isFaivorte = false;


	private ImageView singerImage;
	private ImageView loader;

	private FrameLayout mLoadingStatus;


	private TextView typeOfReading;
	/**
	 * One flag per track index, 0 to 113. Each DownloadSura overload clears all of them, and
	 * startDownload walks them to find the next selected index.
	 */
	final boolean[] selected_suras = new boolean[114];

	/**
	 * All three DownloadSura overloads set this to true. That keeps both onPostExecute methods
	 * from calling startDownload after those downloads finish.
	 */
	private boolean isSingleDownload = false;

	private String filename;
	/**
	 * Data source for the player: playTrack sets it to a local file path or to the track URL just
	 * before setDataSource. The single-file DownloadSura overloads also overwrite it with the URL
	 * they download.
	 */
	private String path;
	/**
	 * Duration in milliseconds of the current track, refreshed on each progress tick;
	 * time_format_decreasing reads it to work out the remaining time.
	 */
	private int totalDuration;
	/**
	 * Set to true by playTrack when a local copy exists or the device is online, and by shareSura
	 * when a local file is found. The back button and back key save a resume position only while
	 * it is true.
	 */
	private boolean isfileaccessable = false;
	private int current_downloading = -1;
	/**
	 * Index of the track being downloaded. It picks the title shown in the progress dialog and the
	 * "sura_<index>" preference key, and the multi-file task updates it for each file it handles.
	 */
	private int current_downloading_index = -1;
	ProgressDialog mProgressMultiPleFile;

	private int requestCodeForMultiDownload = 1;

	/**
	 * When true, the next playPause call skips its pause/start toggle once, so returning to the
	 * activity in onStart does not pause a player that is already running.
	 */
	private boolean isFromStart = false;

	TelephonyManager telephonyManager;
	PhoneStateListener listener;
	/**
	 * Set when an incoming or active call paused a playing track. The call-state listener resumes
	 * playback on IDLE only if it is set, and onStart clears it.
	 */
	private boolean pausedByRinging = false;


	/**
	 * Created while the activity is constructed on the main thread, so the progress runnables it
	 * posts run on the UI thread and may touch views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Swipe limits for MyGestureDetector: minimum horizontal travel and maximum vertical drift in
	 * pixels, and minimum horizontal speed in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	@Override
	public void onClick(View v) {
	}
	/**
	 * A touch on the content while the sidebar is opening closes the sidebar, and returning true
	 * consumes that touch.
	 */
	@Override
	public boolean onContentTouchedWhenOpening()
	{
		mLayout.closeSidebar();
		return true;
	}

	private AnimationLayout mLayout;
	protected ListView mList;


	NotificationManager notificationManager;
	String[] items;
	int[] icons;
	
	/**
	 * items and icons are parallel arrays of five entries. onItemClick switches on position + 1,
	 * so entry 0 is case 1 (download current) through entry 4, which is case 5 (notification
	 * tone); any reordering must change both arrays and the switch together.
	 */
	public void refreshMenuItems(){
		items=new String[5];
		items[0]=getString(R.string.downloadCurrent);
		items[1]=getString(R.string.downloadMulti);
		items[2]=getString(R.string.setRingTone);
		items[3]=getString(R.string.setAlarm);
		items[4]=getString(R.string.setNotificationTone);
		icons = new int[5];
		icons[0]=R.drawable.single_download;
		icons[1]=R.drawable.multiple_download;
		icons[2]=R.drawable.ringtone;
		icons[3]=R.drawable.alarm;
		icons[4]=R.drawable.ringtone_info;
		}

	private Animation animRotate;

/**
 * Runs once per creation. All per-start wiring (button listeners, the call-state listener,
 * starting playback) is done in onStart through initUIComponents and playPause instead.
 */
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.player);
		// Rotation played on the loader image while a track prepares; playTrack starts it and
		// onPrepared clears it.
		animRotate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.loader_rotate);

		reciterName = getString(R.string.app_name);
		sharedStringtitle = getString(R.string.fullName);
		loader=(ImageView)findViewById(R.id.loading);

		//menu stuff
		refreshMenuItems();
		// The sidebar layout reports open and close events back through the
		// AnimationLayout.Listener methods of this activity.
		mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
		mLayout.setOnClickListener(this);
		mLayout.setOnTouchListener(gestureListener);
		mLayout.setListener(this);
		// The adapter receives the same arrays that refreshMenuItems just filled, so the rows
		// follow the order that onItemClick expects.
		MenuAdapter adapter = new MenuAdapter(this, R.layout.menu_bg_layout,
				items, icons);
		mList = (ListView) findViewById(R.id.sidebar_list);
		mList.setAdapter(adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setVisibility(View.VISIBLE);
		mList.setOnItemClickListener(this);

		//end menu stuff
		// gesture detection
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Feeds every touch to gestureDetector, so a horizontal fling over the content opens or
		// closes the sidebar through MyGestureDetector.onFling.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};


		RelativeLayout animation_layout_content = (RelativeLayout) findViewById(R.id.animation_layout_content);
		animation_layout_content.setOnClickListener(this);
		animation_layout_content.setOnTouchListener(gestureListener);


		btnPlay = (ImageButton)findViewById(R.id.btnPlay);
		btnForward = (ImageButton)findViewById(R.id.btnForward);
		btnBackward = (ImageButton)findViewById(R.id.btnBackward);
		mLoadingStatus=(FrameLayout)findViewById(R.id.loadingStatus);
		btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnPrevious = (ImageButton)findViewById(R.id.btnPrevious2);
		btnShare = (ImageButton)findViewById(R.id.btnPlaylist);
		btnRepeat = (ImageButton)findViewById(R.id.btnRepeat);
		btnShuffle = (ImageButton)findViewById(R.id.btnShuffle);
		btnDownload = (ImageButton)findViewById(R.id.btndownload);

		// The download button opens and closes the sidebar menu; the actual download and tone
		// actions start from onItemClick.
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLayout.toggleSidebar();
			}
		});


		btnFaviorte = (ImageButton)findViewById(R.id.btnfaivorte);
		btnBack = (ImageButton)findViewById(R.id.btnBack);

		songTitleLabel = (TextView)findViewById(R.id.songTitle);
		singerImage = (ImageView)findViewById(R.id.singerMediaPlayerImage);

		songProgressBar = (SeekBar)findViewById(R.id.songProgressBar);
		songCurrentDurationLabel = (TextView)findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView)findViewById(R.id.songTotalDurationLabel);
		songDurationMunis = (TextView)findViewById(R.id.txtVwDurationMunis);

		faivorteDataSource = new FaivorteDataSource(this);
		tracksDataSource = new TracksDataSource(this);
		songProgressBar.setOnSeekBarChangeListener(this); // Important


		// The banner is made visible only once an ad has loaded; a failed load leaves its
		// visibility unchanged.
		adView = (AdView)this.findViewById(R.id.adView1);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {

			}
		});
		// Requests carry the emulator test-device flag, so an emulator is served test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);

		String ns = Context.NOTIFICATION_SERVICE;
		notificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.noticon;        // icon from resources
		CharSequence tickerText = reciterName;              // ticker-text
		long when = System.currentTimeMillis();         // notification time

		Notification notification = new Notification(icon, tickerText, when);

		// message for notification
		CharSequence contentText = "Playing...";
		// When currentTracks is not yet filled or currentTrack is out of range, the exception is
		// swallowed and the text stays "Playing...".
		try{
			contentText = "Playing: " +currentTracks[currentTrack].getTitle();
		}catch(Exception ex){}
		CharSequence contentTitle = reciterName;      
		// when we touch notification
		Intent notificationIntent = new Intent(this, MediaPlayerActivity.class);
		// CLEAR_TOP makes a tap on the notification return to an existing instance of this
		// activity instead of stacking a new one above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,0);

		notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText,contentIntent);

		// Id 1 is the value that destroyInstance passes to notificationManager.cancel, so both
		// places must change together.
		int mNotificationId = 1;
		// Pass the Notification to the NotificationManager:
		notificationManager.notify(mNotificationId, notification);
		Log.d(null, "notification set");

	}

	/**
	 * Handles a sidebar tap. Case 1 confirms and downloads the current track; case 2 opens the
	 * multi-download picker; cases 3 to 5 set a ringtone, an alarm or a notification tone. Each
	 * tone case first checks for a local copy and, when there is none, offers a download whose
	 * callback sets the tone only on success.
	 */
	@Override
	public void onItemClick(AdapterView<?> parrent, View view, int position,
			long id) {

		switch (position+1) {
		case 1:
			new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.cofirmDownloadTitle))
			.setMessage(getString(R.string.cofirmDownloadBody))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					DownloadSura(currentTrack);
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
			break;
		case 2:
			Intent intent = new Intent(this,MultiDownloadActivity.class);
			startActivityForResult(intent, requestCodeForMultiDownload);
			break;
		case 3:
			// The local file name is the last path segment of the URL; for example
			// ".../audio/001.mp3" split on "/" ends with "001.mp3". An index out of range here
			// throws out of onItemClick, since this method has no try.
			String[] temp=currentTracks[currentTrack].getUrl().split("/");
			String filename= temp[temp.length-1];

			final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+downloadFolder+"/"+filename);
			// Copied to a final local so the dialog and download callbacks can read it.
			final String currrentFile=filename;
			if(!file.exists()){
				new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.cofirmDownloadTitle))
				.setMessage(getString(R.string.cofirmDownloadBodyBeforeRingTone))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// DownloadFileAsync calls onFinished from its onPostExecute on the UI
						// thread, so setRingTone may show toasts directly. No call is made when
						// the download hits a socket timeout.
						DownloadSura(currentTrack,new CallBack<String>() {
							
							@Override
							public void onFinished(boolean succeeded, String result, String error) {
								if(succeeded){
									setRingTone(false,currrentFile);
								}else{
									Toast.makeText(MediaPlayerActivity.this, getString(R.string.errorDownloadBeforeRingTone), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				}else{
					new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.setRingTone))
					.setMessage(getString(R.string.confirmSeRingToneBody))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setRingTone(false,currrentFile);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			}
			break;
		case 4:
			String[] temp1=currentTracks[currentTrack].getUrl().split("/");
			String filename1= temp1[temp1.length-1];
			final File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+downloadFolder+"/"+filename1);
			final String currentFile =filename1;
			if(!file1.exists()){
				new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.cofirmDownloadTitle))
				.setMessage(getString(R.string.cofirmDownloadBodyBeforeAlarmTone))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Same download-then-act flow as the ringtone case, but a successful
						// download leads to setAlarm.
						DownloadSura(currentTrack,new CallBack<String>() {
							
							@Override
							public void onFinished(boolean succeeded, String result, String error) {
								if(succeeded){
									setAlarm(currentFile);
								}else{
									Toast.makeText(MediaPlayerActivity.this, getString(R.string.errorDownloadBeforeAlarmTone), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				}else{
					new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.setAlarm))
					.setMessage(getString(R.string.confirmSetAlarmToneBody))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setAlarm(currentFile);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			}
			break;
		case 5:
			String[] temp2=currentTracks[currentTrack].getUrl().split("/");
			String filename2= temp2[temp2.length-1];
			final File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+downloadFolder+"/"+filename2);
			final String currentFile1 =filename2;
			if(!file2.exists()){
				new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.cofirmDownloadTitle))
				.setMessage(getString(R.string.cofirmDownloadBodyBeforeNotificationTone))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Same flow again; passing true to setRingTone marks the file as a
						// notification sound instead of a ringtone.
						DownloadSura(currentTrack,new CallBack<String>() {
							
							@Override
							public void onFinished(boolean succeeded, String result, String error) {
								if(succeeded){
									setRingTone(true,currentFile1);
								}else{
									Toast.makeText(MediaPlayerActivity.this, getString(R.string.errorDownloadBeforeNotificationTone), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				}else{
					new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.setNotificationTone))
					.setMessage(getString(R.string.confirmSetNotificationBody))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setRingTone(true,currentFile1);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			}
			break;
		}
		// Runs after every choice, while any dialog shown above stays on screen; the toggle closes
		// the sidebar the item was picked from.
		mLayout.toggleSidebar();
	}


	/**
	 * Turns horizontal flings into sidebar moves. A fling drifting more than 250 px vertically is
	 * ignored. For example, a start x of 400 and an end x of 250 is a 150 px leftward swipe, which
	 * opens the sidebar if it is not opening, provided the horizontal speed exceeds 200 px/s; the
	 * mirror rightward swipe closes it. Returning false leaves the touch unconsumed for the views
	 * underneath.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if(!mLayout.isOpening()){
						mLayout.toggleSidebar();
					}

				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if(mLayout.isOpening()){
						mLayout.toggleSidebar();
					} 
				}
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Returning false from onDown means this detector does not claim the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	}

	@Override
	public void onSidebarOpened() {

	}

	@Override
	public void onSidebarClosed() {

	}

	/**
	 * Builds the sidebar rows from its own references to the items and icons arrays, and the row
	 * count comes from items.length.
	 */
	private class MenuAdapter extends ArrayAdapter<String> {

		int[] icons;
		String[] items;

		public MenuAdapter(Context context, int textViewResourceId,
				String[] objects, int[] icns) {
			super(context, textViewResourceId, objects);
			icons = icns;
			items = objects;
		}

		@Override
		public View getView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			View mySRow = convertView;
			// A recycled row is reused as it is, and a new one is inflated only when none is
			// offered. The text and icon are reset on every call, so a recycled row never shows
			// stale values.
			if (mySRow == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService (LAYOUT_INFLATER_SERVICE);
				mySRow = inflater.inflate(R.layout.menu_bg_layout, parent, false);
			}

			TextView text;
			text = (TextView) mySRow.findViewById(R.id.textView_menu_item);
			text.setText(items[position]);
			ImageView icon = (ImageView) mySRow.findViewById(R.id.imageView_meu_icon);
			icon.setImageResource(icons[position]);
			return mySRow;
		}

		@Override
		public int getCount() {
			return items.length;
		}

	}
	/**
	 * Registers a downloaded file in MediaStore and makes it the default ringtone, or the default
	 * notification sound when isNotification is true. The folder is built from the storage root
	 * with "/mnt" removed, so "/mnt/sdcard" becomes "/sdcard/" + downloadFolder. Nothing is
	 * registered when the file is absent; a toast says so instead.
	 */
	private void setRingTone(boolean isNotification,String fileName) {
	    File SDCardRoot = Environment.getExternalStorageDirectory();
	    String CurrentPath = SDCardRoot.getPath().replace("/mnt","") +"/"+downloadFolder;
	    if (CurrentPath != null)
	        {    
	            /* Get the audio file */     
	        File  soundFile  =    new File(CurrentPath, fileName);

	        /* Check out the file */
	        if  (soundFile.exists())
	        {
	            /* Add the file to the ContentResolver */
	        	ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, currentTracks[currentTrack].getTitle());
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
				values.put(MediaStore.Audio.AudioColumns.ARTIST, "Sample Studio");
				// Exactly one of IS_RINGTONE and IS_NOTIFICATION is true, so the file shows up in
				// the matching system picker only.
				if(isNotification){
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);	
				}else{
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
				}
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
				values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

				//Insert it into the database
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
				// Removing any existing row for the same DATA path first lets the same file be
				// registered again, for example as a ringtone after it was already a notification
				// sound.
				getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});
				Uri newUri = getContentResolver().insert(uri, values);

				// insert returns null when the provider refuses the row; the default tone is then
				// left unchanged and only a failure toast is shown.
				if(newUri==null){
					Toast.makeText(MediaPlayerActivity.this, getString(R.string.toneNotSet), Toast.LENGTH_SHORT).show();
				}else if(isNotification){
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
					Toast.makeText(MediaPlayerActivity.this, getString(R.string.successNotification), Toast.LENGTH_SHORT).show();
				}else{
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);

					Toast.makeText(MediaPlayerActivity.this, getString(R.string.successRingTone), Toast.LENGTH_SHORT).show();
				}
	        }else{
	        	Toast.makeText(MediaPlayerActivity.this, "File does not exist", Toast.LENGTH_SHORT).show();
	        }
	    }

	}
	/**
	 * Same registration as setRingTone, but only IS_ALARM is true and the result becomes the
	 * default alarm sound.
	 */
	private void setAlarm(String fileName) {
	    File SDCardRoot = Environment.getExternalStorageDirectory();
	    String CurrentPath = SDCardRoot.getPath().replace("/mnt","") +"/"+downloadFolder;

	    if (CurrentPath != null)     
	    {    
	        /* Get the audio file */     
	        File  soundFile  =    new File(CurrentPath, fileName);

	        /* Check out the file */
	        if  (soundFile.exists())
	        {
	            /* Add the file to the ContentResolver */  
	        	ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, currentTracks[currentTrack].getTitle());
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
				values.put(MediaStore.Audio.AudioColumns.ARTIST, "Sample Studio");	
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
				values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

				//Insert it into the database
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
				getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});
				Uri newUri = getContentResolver().insert(uri, values);
				if(newUri==null){
					Toast.makeText(MediaPlayerActivity.this, getString(R.string.toneNotSet), Toast.LENGTH_SHORT).show();
				}else{
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
					Toast.makeText(MediaPlayerActivity.this, getString(R.string.successAlarmTone), Toast.LENGTH_SHORT).show();
				}

	        }else{
	        	Toast.makeText(MediaPlayerActivity.this, "File does not exist", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	/**
	 * Receives the track indices picked in MultiDownloadActivity through the int array extra
	 * "MULTIDOWNLOAD". A null or empty array, or any result other than RESULT_OK, does nothing.
	 * Otherwise "{0}" in the header text is replaced by the count, for example 3 picked tracks
	 * give "3", and a confirmation starts one batch download.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == requestCodeForMultiDownload) {
			if (resultCode == RESULT_OK) {
				final int[] listOfFilesToDownload = data.getIntArrayExtra("MULTIDOWNLOAD");
				if (listOfFilesToDownload != null
						&& listOfFilesToDownload.length > 0) {

					new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_light_frame).setTitle(getString(R.string.cofirmDownloadTitle))
					.setMessage(getString(R.string.headerMultiFilesBody).replace("{0}", listOfFilesToDownload.length+"")+"\n"+ getString(R.string.cofirmDownloadMultiFilesBody))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DownloadSura(listOfFilesToDownload);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
				}
			}
		}
	}
	/**
	 * Any exception from the connectivity service, or a missing active network, gives false.
	 */
	boolean isOnline() {
		boolean isOnline = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				isOnline = true;
			}
		} catch (Exception e) {
		}
		return isOnline;

	} 

	/**
	 * Runs on every start. Normally isFromStart is set so that playPause keeps an existing player
	 * as it is. After a call paused playback, isFromStart is false instead: playPause then finds
	 * the player paused and starts it again. Exceptions are swallowed, so a missing track list
	 * leaves the screen idle.
	 */
	protected void onStart() {
		super.onStart();
		try{
			initUIComponents();
			if(pausedByRinging==false)
				isFromStart = true;
			else{
				pausedByRinging=false;
				isFromStart=false;
			}
			playPause();
			isfaviorite();
		}catch(Exception ex){

		}
	}

	/**
	 * Compares the current track id with each entry of FaivorteDataSource.favTrackID and sets the
	 * heart icon and isFaivorte from the result. When favMedia is null or empty, the button and
	 * flag keep their previous state.
	 */
	private void isfaviorite(){
		if(FaivorteDataSource.favMedia!=null && FaivorteDataSource.favMedia.length>0){
			boolean itemexist = false;
			for (int i = 0 ; i<FaivorteDataSource.favTrackID.length ; i++ )
			{
				if(currentTracks[currentTrack].getId()==FaivorteDataSource.favTrackID[i])
				{
					itemexist = true;
					break;
				}
			}
			if(itemexist){
				isFaivorte = true;
				btnFaviorte.setImageResource(R.drawable.btn_favoirte_focused);
			}else{
				isFaivorte = false;
				btnFaviorte.setImageResource(R.drawable.btn_favoirte);
			}
		}
	}
	/**
	 * When opened from favorites, position indexes favTrackID; the loop then finds the index in
	 * tracksList whose id matches. If several match, the last one wins, and if none matches,
	 * currentTrack keeps its old value. Both paths then point currentTracks at tracksList.
	 */
	public static void initCurrentTrackInfo( int position,int cat, boolean fromFaivorate) {
		if(fromFaivorate)
		{
			favCurrentTrack = position;
			for(int i=0;i<TracksDataSource.tracksList.length;i++){
				if(TracksDataSource.tracksList[i].getId()==FaivorteDataSource.favTrackID[position])
					currentTrack = i;
			}
		}else{
			currentTrack = position;
			favCurrentTrack = currentTrack;
		}
		currentTracks = TracksDataSource.tracksList;
	}
	/**
	 * Splits milliseconds into hours, minutes and seconds by integer division. For example,
	 * 3,725,000 ms is 1 hour with 125,000 ms left, which is 2 minutes with 5,000 ms left, giving
	 * "01:02:05".
	 */
	private String time_format(Integer timeToConvert) {
		Integer hours = (timeToConvert) / (60*60*1000);
		Integer minutes = (timeToConvert - hours * 60*60*1000) / (60*1000);
		Integer seconds = (timeToConvert - (hours * 60*60*1000 + minutes*60*1000)) / 1000;

		return String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
	}
	/**
	 * Shows remaining time as totalDuration minus timeToConvert. A Calendar is set to the total
	 * hours, minutes and seconds on a fixed day, and the elapsed parts are then subtracted.
	 * Example: a total of 300,000 ms (00:05:00) and a position of 65,000 ms (00:01:05) give
	 * 00:03:55. It depends on totalDuration having been refreshed by startPlayProgressUpdater.
	 */
	private String time_format_decreasing(Integer timeToConvert) {

		Calendar calender = Calendar.getInstance();

		Integer totalHours = totalDuration/(60*60*1000);
		Integer totalMins = (totalDuration - totalHours*60*60*1000)/(60*1000);
		Integer totalSec = (totalDuration- (totalHours*60*60*1000 + totalMins*60*1000))/1000;

		calender.set(2012, 1, 1, totalHours, totalMins, totalSec);

		Integer hours = (timeToConvert) / (60*60*1000);
		Integer minutes = (timeToConvert - hours * 60*60*1000) / (60*1000);
		Integer seconds = (timeToConvert - (hours * 60*60*1000 + minutes*60*1000)) / 1000;

		calender.add(Calendar.HOUR, hours * -1);
		calender.add(Calendar.MINUTE, minutes * -1);
		calender.add(Calendar.SECOND, seconds * -1);

		return String.format("%02d", calender.get(Calendar.HOUR))+":"+String.format("%02d", calender.get(Calendar.MINUTE))+":"+String.format("%02d", calender.get(Calendar.SECOND));

	}
	TracksDataSource tracksDataSource;
	private AdView adView;

	/**
	 * Creates the download folder (failures are ignored) and replaces every control listener.
	 * Because onStart calls it each time, listeners are rebuilt on every return to the screen.
	 */
	private void initUIComponents(){
		try{
			File SDCardRoot = Environment.getExternalStorageDirectory();
			String downloadpath = SDCardRoot.getAbsolutePath() + "/"+downloadFolder;
			File downloadDirectory = new File(downloadpath);
			downloadDirectory.mkdirs();
		}catch(Exception e){
		}

		// Clearing isFromStart makes this playPause call actually toggle between pause and start.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isFromStart = false;
				playPause();
			}});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nextTrack();
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prevTrack();
			}
		});

		// Seeks 5 s forward, clamped to the duration: from 58,000 ms in a 60,000 ms track it goes
		// to 60,000.
		btnForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mMediaPlayer != null)
				{
					// get current song position  
					int currentPosition = mMediaPlayer.getCurrentPosition(); 

					// check if seekForward time is 5 sec.  
					if(currentPosition + 5000 <= mMediaPlayer.getDuration())
					{  
						// forward mMediaPlayer 5 sec.  
						mMediaPlayer.seekTo(currentPosition + 5000);
					}else{
						// forward to end position  
						mMediaPlayer.seekTo(mMediaPlayer.getDuration());
					}
				}
			}});

		// Seeks 5 s back, clamped at 0: from 3,000 ms it goes to 0.
		btnBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mMediaPlayer != null)
				{		
					// get current song position  
					int currentPosition = mMediaPlayer.getCurrentPosition(); 

					// check if seekBackward time is 5 sec.  
					if(currentPosition - 5000 >= 0)
					{  
						// backward 5 sec.  
						mMediaPlayer.seekTo(currentPosition - 5000);

					}else{
						// backward to starting position  
						mMediaPlayer.seekTo(0);
					}
				}
			}});

		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					shareSura(currentTrack);
				} catch (Exception e) {
				}
			}
		});

		// Before leaving, saves the position and track index so that playPause can offer to resume
		// this track next time. The player must be read before destroyInstance, because
		// destroyInstance releases it and sets it to null.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(isfileaccessable){//in case of continue reading later
					if(mMediaPlayer!=null){
						MediaPlayerHolderValues.lastSeekPosition=mMediaPlayer.getCurrentPosition();
						MediaPlayerHolderValues.needresumeing=true;
						MediaPlayerHolderValues.trackID=currentTrack;
					}
				}
				destroyInstance();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);  
				onBackPressed();
			}
		});

		// Flips the favorite state, writes it to the favorites database and updates the icon;
		// isFaivorte mirrors the database row for the current track.
		btnFaviorte.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(isFaivorte){
					isFaivorte = false;
					deleteCurrentToFaivorte();
					Toast.makeText(getApplicationContext(), getString(R.string.deleteFromFavoraite), Toast.LENGTH_SHORT).show();
					btnFaviorte.setImageResource(R.drawable.btn_favoirte);
				}else{
					isFaivorte = true;
					addCurrentToFaivorte();
					Toast.makeText(getApplicationContext(), getString(R.string.addingToFavoraite), Toast.LENGTH_SHORT).show();
					btnFaviorte.setImageResource(R.drawable.btn_favoirte_focused);
				}
			}
		});


		btnRepeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(isRepeat){
					isRepeat = false;
					Toast.makeText(getApplicationContext(), getString(R.string.deactivateRepeat), Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				}else{
					isRepeat = true;
					Toast.makeText(getApplicationContext(), getString(R.string.activateRepeat), Toast.LENGTH_SHORT)
					.show();
					isShuffle = false;
					btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}
			}
		});


		btnShuffle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(isShuffle){
					isShuffle = false;
					Toast.makeText(getApplicationContext(), getString(R.string.deactivateShuffle), Toast.LENGTH_SHORT).show();
					btnShuffle.setImageResource(R.drawable.btn_shuffle);

				}else{
					isShuffle = true;
					Toast.makeText(getApplicationContext(), getString(R.string.activateShuffle), Toast.LENGTH_SHORT).show();
					isRepeat = false;
					btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
					btnRepeat.setImageResource(R.drawable.btn_repeat);

				}
			}

		});

		// Getting the service again on each start, and swapping the listener, keeps a single
		// call-state listener registered.
		telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// the listener of an earlier onStart gives way to the new one
		if(telephonyManager!=null && listener!=null)
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		// Ringing or off-hook pauses the player, and sets pausedByRinging only if it was actually
		// playing. IDLE resumes and restarts the progress loop only when that flag is set, so a
		// track the user had paused stays paused after the call.
		listener=new PhoneStateListener(){

			public void onCallStateChanged(int state, String incomingNumber) {
				switch(state){
				case TelephonyManager.CALL_STATE_IDLE:
					if(pausedByRinging){
						pausedByRinging=false;
						isFromStart=false;
						if (mMediaPlayer != null){
							mMediaPlayer.start();
							//update the UI (drawable)
							startPlayProgressUpdater();
							if(mMediaPlayer.isPlaying()){
								btnPlay.setImageResource(R.drawable.new_btn_pause);
							}else{
								btnPlay.setImageResource(R.drawable.new_btn_play);
							}
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (mMediaPlayer != null){
						if(mMediaPlayer.isPlaying()){
							pausedByRinging=true;
						} 
						mMediaPlayer.pause();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (mMediaPlayer != null){
						if(mMediaPlayer.isPlaying()){
							pausedByRinging=true;
						}
						mMediaPlayer.pause();
					}
					break;
				default:break;
				}
			}
		};
		if(telephonyManager!=null)
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Deletes the current track's favorite row. When the delete succeeds, the static favMedia
	 * cache is cleared before getAllFavorites is called again. The finally block closes the data
	 * source on every path, including the early return and a swallowed exception.
	 */
	private void deleteCurrentToFaivorte(){
		try	{
			faivorteDataSource.open();
			boolean deleted =faivorteDataSource.deleteFavoriteItem(currentTracks[currentTrack].getId());
			if(deleted)
				FaivorteDataSource.favMedia = null;

			faivorteDataSource.getAllFavorites();
			return;
		}catch(Exception ex){}
		finally{
			faivorteDataSource.close();
		}
	}
	/**
	 * Inserts the current track's title, URL and id as a favorite, clears favMedia and calls
	 * getAllFavorites again; the finally block always closes the data source.
	 */
	private void addCurrentToFaivorte(){
		try	{
			faivorteDataSource.open();
			faivorteDataSource.insertFaviroteTrack(currentTracks[currentTrack].getTitle(),currentTracks[currentTrack].getUrl(),currentTracks[currentTrack].getId());
			FaivorteDataSource.favMedia = null;
			faivorteDataSource.getAllFavorites();
			return;
		}catch(Exception ex){}
		finally{
			faivorteDataSource.close();}
	}
	public void onSurfaceCreated(){

	}

	/**
	 * Advances with wrap-around: with 114 tracks, index 113 goes to 0. It refreshes the favorite
	 * icon before starting the new track from position 0.
	 */
	public void nextTrack(){
		try{

			if (currentTrack == currentTracks.length - 1) 
				currentTrack = 0;
			else 
				currentTrack++;
			isfaviorite();
			playTrack(currentTrack,0);
		}
		catch(Exception e){

		}
	}

	/**
	 * Steps back with wrap-around: index 0 goes to currentTracks.length - 1.
	 */
	public void prevTrack() {
		try{
			
			if (currentTrack == 0) 
				currentTrack = currentTracks.length - 1;
			else 
				currentTrack--;

			isfaviorite();
			playTrack(currentTrack,0);
		}catch(Exception ex){
			
		}
	}

	/**
	 * With a player, it toggles play and pause unless isFromStart asks to skip the toggle once,
	 * then restarts the progress loop and sets the play/pause icon. Without a player, it either
	 * asks whether to resume at the saved position (only when the saved index equals currentTrack)
	 * or plays from 0.
	 */
	public void playPause(){
		try{
			
			if (mMediaPlayer != null){
				if(!isFromStart){
					if(mMediaPlayer.isPlaying()){
						mMediaPlayer.pause();
					}else{
						mMediaPlayer.start();
					}
				}
				isFromStart = false;

				startPlayProgressUpdater();
				if (mMediaPlayer != null){
					if(mMediaPlayer.isPlaying()){
						btnPlay.setImageResource(R.drawable.new_btn_pause);
					}else{
						btnPlay.setImageResource(R.drawable.new_btn_play);
					}
				}
			}else{
				if(MediaPlayerHolderValues.trackID==currentTrack && MediaPlayerHolderValues.needresumeing){
					// Cleared before the dialog is shown, so the resume prompt is offered only
					// once per saved position.
					MediaPlayerHolderValues.needresumeing=false;

					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.continueReadingTitle))
					.setMessage(getString(R.string.continueReadingBody))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							playTrack(currentTrack, MediaPlayerHolderValues.lastSeekPosition);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							playTrack(currentTrack, 0);
						}
					}).show();
				}else{
					isfaviorite();
					playTrack(currentTrack,0);
				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * Shares the track's local file as audio when it exists. Otherwise, it shares the app's title
	 * and link as plain text. The warning toast appears whenever the text fallback is used or any
	 * step throws.
	 */
	public void shareSura(int suraId) {
		boolean notexist = false;
		try {
			File SDCardRoot = Environment.getExternalStorageDirectory();
			String[] temp = currentTracks[suraId].getUrl().split("/");
			String filename= temp[temp.length-1];

			File audioFile = new File(SDCardRoot.getAbsolutePath()+"/"+downloadFolder +"/"+filename);

			if(audioFile.exists()){
				isfileaccessable = true;
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
				myIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(audioFile));
				startActivity(Intent.createChooser(myIntent,getString(R.string.shareByTitle)));
			}else{
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,sharedStringtitle);
				intent.putExtra(android.content.Intent.EXTRA_TEXT,sharedStringAppURL);
				startActivity(Intent.createChooser(intent,getString(R.string.shareByTitle))); 
				notexist = true;
			}
		} catch (Exception e) {
			notexist = true;
		}finally{
			if(notexist)
				Toast.makeText(getApplicationContext(), getString(R.string.bluetoothShareWarning), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Chooses the source, local copy or URL, and prepares a new MediaPlayer asynchronously.
	 * Controls stay hidden and the loader spins until onPrepared starts playback. When neither a
	 * local copy nor a network is available, it shows an error dialog and releases any existing
	 * player. sura is an index into currentTracks, and seekTime is a start position in
	 * milliseconds.
	 */
	public void playTrack(final Integer sura,final Integer seekTime) {

		isfileaccessable = false;
		try {
			songTitleLabel.setText(currentTracks[sura].getTitle());

			File SDCardRoot = Environment.getExternalStorageDirectory();
			String[] temp = currentTracks[sura].getUrl().split("/");
			String filename= temp[temp.length-1];

			File file = new File(SDCardRoot.getAbsolutePath()+"/"+downloadFolder +"/"+filename);
			if (file.exists()){
				isfileaccessable = true;
				path = file.getAbsolutePath();
				Toast.makeText(getApplicationContext(), getString(R.string.readingFromLocalMemory), Toast.LENGTH_SHORT).show();
			}else{
				if(isOnline()){
					isfileaccessable = true;
				}
				path = currentTracks[sura].getUrl();
			}
			// Reached only if no earlier line threw, so an out-of-range index leaves currentTrack
			// unchanged.
			currentTrack = sura;

		} catch (Exception e) {}

		if(isfileaccessable){

			try {
				if (mMediaPlayer!=null){
					// The previous player is released before a new one is created, so only one
					// MediaPlayer exists at a time.
					mMediaPlayer.release();
					mMediaPlayer = null;
				}

				mMediaPlayer = new MediaPlayer();
				// A partial wake lock keeps the CPU running during playback with the screen off;
				// it requires the WAKE_LOCK permission.
				mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer _mp, int _what,int _extra) {

						if (_what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
							// Only a system error, together with an unknown error, triggers
							// deletion of the local copy and a replay.
							if(_extra == MediaPlayer.MEDIA_ERROR_SYSTEM){
								// the downloaded copy cannot be played: delete it and play the track again
								File SDCardRoot = Environment.getExternalStorageDirectory();
								String[] temp = currentTracks[currentTrack].getUrl().split("/");
								String filename= temp[temp.length-1];
								File file = new File(SDCardRoot.getAbsolutePath()+"/"+downloadFolder +"/"+filename);
								if (file.delete()){
									playTrack(currentTrack,0);
									Toast.makeText(MediaPlayerActivity.this,getString(R.string.errorInDownloadedFile),Toast.LENGTH_LONG).show();
									return true;
								}
							}
						}
						return false;
					}
				});

				// Listeners are set before setDataSource and prepareAsync, so the prepared and
				// error callbacks cannot be missed.
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


					public void onPrepared(MediaPlayer _mp) {
						mLoadingStatus.setVisibility(View.GONE);
						btnFaviorte.setVisibility(View.VISIBLE);
						btnRepeat.setVisibility(View.VISIBLE);
						btnShuffle.setVisibility(View.VISIBLE);
						btnShare.setVisibility(View.VISIBLE);
						loader.clearAnimation();
						_mp.start();
						// The seek bar's maximum is the duration in milliseconds, so a progress
						// value can be passed straight to seekTo.
						songProgressBar.setMax(mMediaPlayer.getDuration());
						startPlayProgressUpdater();
						if (mMediaPlayer != null){
							if(mMediaPlayer.isPlaying()){
								btnPlay.setImageResource(R.drawable.new_btn_pause);
							}else{
								btnPlay.setImageResource(R.drawable.new_btn_play);
							}
						}
						/* just in case of resuming a title */
						if (seekTime > 0){
							mMediaPlayer.seekTo(seekTime);
							String current_duration = time_format(mMediaPlayer.getCurrentPosition());
							songCurrentDurationLabel.setText(current_duration);
							songDurationMunis.setText(time_format_decreasing(mMediaPlayer.getCurrentPosition()));
						}
					}
				});
				loader.startAnimation(animRotate);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepareAsync returns at once; playback begins later in onPrepared, so the lines
				// below set up the loading state that onPrepared undoes.
				mMediaPlayer.prepareAsync();
				mLoadingStatus.setVisibility(View.VISIBLE);
				songCurrentDurationLabel.setText("00:00:00");
				songDurationMunis.setText("00:00:00");
				songTotalDurationLabel.setText("00:00:00");

				songProgressBar.setProgress(0);
				btnFaviorte.setVisibility(View.GONE);
				btnRepeat.setVisibility(View.GONE);
				btnShuffle.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
			} catch (Exception e) {

				// Covers failures from setDataSource or prepareAsync, such as a bad path or URL.
				new AlertDialog.Builder(this).setTitle(getString(R.string.problemWhilePlaying)).setMessage(getString(R.string.cannotListen).replace("{0}", currentTracks[currentTrack].getTitle()))
				.setNeutralButton(getString(R.string.agree), null).show();
				mMediaPlayer.stop();

				if (mMediaPlayer != null){
					if(mMediaPlayer.isPlaying()){
						btnPlay.setImageResource(R.drawable.new_btn_pause);
					}else{
						btnPlay.setImageResource(R.drawable.new_btn_play);
					}
				}
			}
		}else{
			if (mMediaPlayer != null){
				if(mMediaPlayer.isPlaying()){
					btnPlay.setImageResource(R.drawable.new_btn_pause);
				}else{
					btnPlay.setImageResource(R.drawable.new_btn_play);
				}
			}
			songCurrentDurationLabel.setText("00:00:00");
			songDurationMunis.setText("00:00:00");
			songTotalDurationLabel.setText("00:00:00");
			songProgressBar.setProgress(0);
			new AlertDialog.Builder(this).setTitle(getString(R.string.problemWhilePlaying)).setMessage(getString(R.string.cannotListen).replace("{0}", currentTracks[currentTrack].getTitle()))
			.setNeutralButton(getString(R.string.agree), null).show();
			if (mMediaPlayer != null){
				mMediaPlayer.stop();

				if(mMediaPlayer.isPlaying()){
					btnPlay.setImageResource(R.drawable.new_btn_pause);
				}else{
					btnPlay.setImageResource(R.drawable.new_btn_play);
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Only user drags seek. The updater's own setProgress calls arrive with fromTouch false, so
	 * they do not seek again and cause a feedback loop.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		// check for media player
		if(fromTouch){
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(progress);
				String current_duration = time_format(mMediaPlayer.getCurrentPosition());
				songCurrentDurationLabel.setText(current_duration);
				songDurationMunis.setText(time_format_decreasing(progress));
			}
		}
	}

	/**
	 * One tick of the progress loop: it updates the bar, the total, elapsed and remaining labels,
	 * and the completion listener, then posts itself again after 1000 ms. The loop ends on the
	 * first tick that finds the player missing or not playing, and playPause, playTrack and the
	 * call listener start it again.
	 */
	public void startPlayProgressUpdater() {
		try{
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
				songProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
				totalDuration = mMediaPlayer.getDuration();
				String total_duration = time_format(mMediaPlayer.getDuration());
				songTotalDurationLabel.setText(total_duration);

				String current_duration = time_format(mMediaPlayer.getCurrentPosition());
				songCurrentDurationLabel.setText(current_duration);
				songDurationMunis.setText(time_format_decreasing(mMediaPlayer.getCurrentPosition()));

				// Every branch ends at playTrack(currentTrack, 0): repeat keeps the same index,
				// and sequential mode advances with wrap-around from the last index to 0.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer _mediaPlayer) {
						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								mMediaPlayer.stop();
							}
						}


						
						if(isRepeat){
							//already the same track
							playPause();
						}else if(isShuffle){
							Random rand = new Random();
							// Picks a uniform index in 0..length-1. The sequential branches below
							// are skipped, so the track drawn here is the one played.
							currentTrack = rand.nextInt(currentTracks.length);
							playPause();
						}else if (currentTrack == currentTracks.length-1) {
							currentTrack = 0;
						}else{
							currentTrack = currentTrack +1;
						}
						isfaviorite();
						playTrack(currentTrack,0);
					}
				});

				if (mMediaPlayer.isPlaying()) {
					Runnable notification = new Runnable() {
						public void run() {
							startPlayProgressUpdater();
						}
					};
					// A one-second delay sets the refresh rate of the labels and the seek bar.
					handler.postDelayed(notification,1000);
				}else{
					mMediaPlayer.pause();
				}
			}
		}
		catch(Exception ex){
			
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {

	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes an opening sidebar first, so the slide-out transition does not start with the menu
	 * still shown, then finishes the activity.
	 */
	public void onBackPressed() {
		if(mLayout.isOpening()){
			mLayout.closeSidebar();
		}
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The back key saves the same resume state as the back button, then releases everything
	 * through destroyInstance, which also finishes the activity. Returning true consumes the key,
	 * so the default back handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isfileaccessable){
				if(mMediaPlayer!=null){
					MediaPlayerHolderValues.lastSeekPosition=mMediaPlayer.getCurrentPosition();
					MediaPlayerHolderValues.needresumeing=true;
					MediaPlayerHolderValues.trackID=currentTrack;
				}
			}
			destroyInstance();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Delegates to destroyInstance, which makes the required super.onDestroy call on both of its
	 * paths.
	 */
	protected void onDestroy() {
		destroyInstance();

	}

	/**
	 * Shared teardown for the back button, the back key and onDestroy, so it may run more than
	 * once. The null check on mMediaPlayer prevents a second release. It cancels both download
	 * tasks, unregisters the call listener, finishes the activity and removes notification 1.
	 */
	private void destroyInstance(){
		try
		{
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if(mNotificationManager!=null)
				mNotificationManager.cancelAll();

			if (downloadFile != null) {
				downloadFile.cancel(true);
			}
			if (downloadMultiFile != null) {
				downloadMultiFile.cancel(true);
			}
			if(telephonyManager!=null && listener!=null)
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

			finish();
			notificationManager.cancel(1);
			super.onDestroy();

		}
		catch(Exception e){
			super.onDestroy();
		}
	}

	/**
	 * Builds the single-file progress dialog. A title is added only for indices 1 to 114;
	 * otherwise the dialog shows no message.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			if(mProgressDialog!=null&&(current_downloading_index>0&&current_downloading_index<115)){
				mProgressDialog.setMessage(getString(R.string.downloadingTheFile)+ " " +currentTracks[current_downloading_index].getTitle());
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	/**
	 * Starts a single download and reports the result to callBack from onPostExecute. Any running
	 * single download is cancelled before the new task starts, so only the latest one writes its
	 * result.
	 */
	private void DownloadSura(int sura,CallBack<String> callBack) {
		try {
			isSingleDownload = true;
			Arrays.fill(selected_suras, false);
			current_downloading_index = sura;

			if (mProgressDialog != null) {
				mProgressDialog.setMessage(getString(R.string.downloadingTheFile) + " "+ currentTracks[sura].getTitle());
			}

			path = currentTracks[current_downloading_index].getUrl();

			// if another download is running, cancel it
			if(downloadFile!=null){
				downloadFile.cancel(true);
				downloadFile = new DownloadFileAsync(callBack);
				downloadFile.execute(path);
			}else{
				downloadFile = new DownloadFileAsync(callBack);
				downloadFile.execute(path);
			}

		} catch (Exception e) {
		}
	}
	/**
	 * Same as the callback overload but with no callback, so onPostExecute only shows the progress
	 * and error messages.
	 */
	private void DownloadSura(int sura) {
		try {
			isSingleDownload = true;
			Arrays.fill(selected_suras, false);
			current_downloading_index = sura;

			if (mProgressDialog != null) {
					mProgressDialog.setMessage(getString(R.string.downloadingTheFile) + " "+ currentTracks[sura].getTitle());
			}

			path = currentTracks[current_downloading_index].getUrl();

			// if another download is running, cancel it
			if(downloadFile!=null){
				downloadFile.cancel(true);
				downloadFile = new DownloadFileAsync();
				downloadFile.execute(path);
			}else{
				downloadFile = new DownloadFileAsync();
				downloadFile.execute(path);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Hands all picked indices to one DownloadMultiFilesAsync, which fetches them one after
	 * another. A batch already running is cancelled first.
	 */
	private void DownloadSura(int[] sura) {
		try {
			isSingleDownload = true;
			Arrays.fill(selected_suras, false);

			// if another download is running, cancel it
			if(downloadMultiFile!=null){
				downloadMultiFile.cancel(true);
				downloadMultiFile = new DownloadMultiFilesAsync();
				downloadMultiFile.execute(sura);
			}else{
				downloadMultiFile = new DownloadMultiFilesAsync();
				downloadMultiFile.execute(sura);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Scans selected_suras by recursion, skipping indices whose flag is false, and starts a
	 * DownloadFileAsync for a selected one. The scan stops below the last index, 113.
	 */
	private void startDownload() {
		// select next uncheck the item

		try {
			if (current_downloading_index < selected_suras.length - 1) {
				if (selected_suras[current_downloading_index]) {
					if (mProgressDialog != null
							&& current_downloading_index > 0
							&& current_downloading_index < 115) {
							mProgressDialog.setMessage(getString(R.string.download) + " "
									+ currentTracks[current_downloading_index].getTitle());
					}

					path = currentTracks[current_downloading_index - 1].getUrl();

					// if another download is running, cancel it
					if(downloadFile!=null)
						downloadFile.cancel(true);
					downloadFile = new DownloadFileAsync();
					downloadFile.execute(path);
				} else {
					current_downloading_index++;
					startDownload();
				}
			}
			current_downloading_index++;
		} catch (Exception ex) {
		}
	}

	/**
	 * Downloads a list of track indices in sequence on a background thread, using a track list
	 * freshly read from TracksDataSource rather than currentTracks. Progress goes to one dialog as
	 * "percent, message" strings. A timeout or other exception ends the whole batch and deletes
	 * the file being written at that moment.
	 */
	class DownloadMultiFilesAsync extends AsyncTask<int[], String, String> {
		private boolean isSuccess = false;
		private boolean isNullException = false;
		private boolean isSocketException = false;
		String partialFilePath = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressMultiPleFile = new ProgressDialog(MediaPlayerActivity.this);
			mProgressMultiPleFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressMultiPleFile.setCancelable(true);
			mProgressMultiPleFile.setMessage(getString(R.string.initMultiDownload));
			mProgressMultiPleFile.show();
		}

		@Override
		protected String doInBackground(int[]... sura) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			// The database is opened and closed inside doInBackground, so the read happens off the
			// UI thread.
			tracksDataSource.open();
			Track[]tracksList = tracksDataSource.getAllTracksForDownload();
			tracksDataSource.close();
			try {
				for(int i=0;i<sura[0].length;i++){
					// Cancellation is checked before each file and after each 1 KB read, so
					// cancel(true) stops the batch within one buffer.
					if(isCancelled()) return null;
					// Offline entries are skipped silently, and the loop goes on to the next
					// index.
					if(isOnline()){

						current_downloading_index = sura[0][i];

						URL url = new URL(tracksList[sura[0][i]].getUrl());
						URLConnection conexion = url.openConnection();
						conexion.setConnectTimeout(120000);
						conexion.setReadTimeout(120000);
						conexion.connect();

						int lenghtOfFile = conexion.getContentLength();
						input = new BufferedInputStream(conexion.getInputStream());

						File SDCardRoot = Environment.getExternalStorageDirectory();
						String[] temp = url.toString().split("/");
						String filename= temp[temp.length-1];

						String filePath = SDCardRoot.getAbsolutePath()+"/"+downloadFolder +"/"+filename;
						output = new FileOutputStream(filePath);
						partialFilePath = filePath;

						byte data[] = new byte[1024];
						long total = 0;
						while ((count = input.read(data)) != -1) {
							if(isCancelled()) break;
							total += count;
							// publishing the progress and the message
							publishProgress(""+(int)((total*100)/lenghtOfFile)+", "+ getString(R.string.downloadingTheFile)+ " " +tracksList[current_downloading_index].getTitle() +" ("+(i+1)+"/"+sura[0].length+")");

							output.write(data, 0, count);
						}
						output.flush();
						output.close();
						input.close();
						// a cancelled file is deleted, so that no part of it passes for a download
						if(isCancelled()) new File(filePath).delete();
						// isSuccess reflects only the last file attempted. partialFilePath is cleared
						// so that a later failure deletes no finished file.
						isSuccess = true;
						partialFilePath = "";
					}
				} // end for

			} catch (SocketTimeoutException e) {
				isSocketException = true;
				try {
					output.close();
					input.close();
				} catch (Exception e1) {}
				new File(partialFilePath).delete();

			}catch (Exception e) {
				try {
					output.flush();
					output.close();
					input.close();
					new File(partialFilePath).delete();
					isSuccess = false;
				} catch (IOException e1) {
					e1.printStackTrace();
				}catch(NullPointerException nullExp){isNullException = true;}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Element 0 is the integer percent and element 1 the message, matching the format
			// built in doInBackground.
			String[] splitProgress = progress[0].split(",");
			mProgressMultiPleFile.setMessage(splitProgress[1]);
			mProgressMultiPleFile.setProgress(Integer.parseInt(splitProgress[0]));
		}

		/**
		 * On the UI thread, it dismisses the dialog and records "sura_<current_downloading_index>"
		 * as true. At most one outcome is reported, checked in order: timeout dialog,
		 * incomplete-download toast, null-stream toast.
		 */
		@Override
		protected void onPostExecute(String unused) {
			try {
				if (!isCancelled()) {
					mProgressMultiPleFile.dismiss();
					SharedPreferences settings = getSharedPreferences(DownloadedSuras, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("sura_" + current_downloading_index,true);
					editor.commit();
					if (isSocketException) {
						new AlertDialog.Builder(MediaPlayerActivity.this).setMessage(getString(R.string.errorInDownloading)).setNeutralButton(getString(R.string.agree), null).show();
					}else if(!isSuccess){
						Toast.makeText(MediaPlayerActivity.this, getString(R.string.notCompleteDownloadedFile), Toast.LENGTH_SHORT).show();
					}else if(isNullException){
						Toast.makeText(MediaPlayerActivity.this, getString(R.string.errorInDownloading), Toast.LENGTH_SHORT).show();
					}
					else if (!isSingleDownload) {
						startDownload();
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Downloads one URL into the download folder, showing the DIALOG_DOWNLOAD_PROGRESS dialog. The
	 * optional CallBack receives the success flag in onPostExecute, and the ringtone, alarm and
	 * notification flows rely on it.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		private boolean isSuccess = false;
		private boolean isNullException = false;
		private boolean isSocketException = false;
		String partialFilePath = "";
		private CallBack<String> callBack;

		public DownloadFileAsync(CallBack<String> callBack) {
			this.callBack=callBack;
		}
		public DownloadFileAsync() {
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog routes to onCreateDialog, which creates mProgressDialog, the dialog that
			// onProgressUpdate then fills.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				// When offline or already cancelled, nothing is fetched and isSuccess stays false,
				// so a callback receives false.
				if (isOnline()&&!isCancelled()) {
					URL url = new URL(aurl[0]);
					URLConnection conexion = url.openConnection();
					conexion.setConnectTimeout(120000);
					conexion.setReadTimeout(120000);
					conexion.connect();

					// used for a 0-100% progress bar
					int lenghtOfFile = conexion.getContentLength();

					input = new BufferedInputStream(conexion.getInputStream());

					File SDCardRoot = Environment.getExternalStorageDirectory();
					String[] temp = url.toString().split("/");
					String filename= temp[temp.length-1];

					String filePath = SDCardRoot.getAbsolutePath()+"/"+downloadFolder +"/"+filename;
					output = new FileOutputStream(filePath);
					partialFilePath = filePath;

					byte data[] = new byte[1024];
					long total = 0;
					while ((count = input.read(data)) != -1) {
						if(isCancelled()) break;
						total += count;
						// publishing the progress....
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					// a cancelled file is deleted, so that no part of it passes for a download
					if(isCancelled()) new File(filePath).delete();
					isSuccess = true;
				}
			} catch (SocketTimeoutException e) {
				isSocketException = true;
				try {
					output.close();
					input.close();
				} catch (Exception e1) {}
				// Removes the partly written file, so playTrack does not later take it for a local
				// copy.
				new File(partialFilePath).delete();

			} catch (Exception e) {
				try {
					output.flush();
					output.close();
					input.close();
					new File(partialFilePath).delete();
					isSuccess = false;
				} catch (IOException e1) {
					e1.printStackTrace();
				}catch(NullPointerException nullExp){
					isNullException = true;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String unused) {
			try {
				if (!isCancelled()) {
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					SharedPreferences settings = getSharedPreferences(DownloadedSuras, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("sura_" + current_downloading_index,true);
					editor.commit();
					if (isSocketException) {
						new AlertDialog.Builder(MediaPlayerActivity.this).setMessage(getString(R.string.errorInDownloading))
						.setNeutralButton(getString(R.string.agree), null).show();
					} else {
						if(callBack!=null){
							callBack.onFinished(isSuccess, "", "");
							if(!isSuccess){
								Toast.makeText(MediaPlayerActivity.this, getString(R.string.notCompleteDownloadedFile), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if(isNullException) {Toast.makeText(MediaPlayerActivity.this, getString(R.string.errorInDownloading), Toast.LENGTH_SHORT).show();}
						else if (!isSingleDownload) {
							startDownload();
						}
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Playback completion is handled by the anonymous listener that startPlayProgressUpdater sets
	 * on each player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

	}
}
