package com.fenrozo.hozaifytchrvivox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start under its host here: launches Splash as the launcher does, runs the looper and
 * the background tasks, follows each started activity up to the main screen and prints it.
 * Run by: mvn -q test -Dtest=Start -Dapi.base=http://127.0.0.1:8765
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// the device's decoder: every source plays for 60 s after 100 ms of preparation
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(Splash.class, launch).setup().get();
		while (!(activity instanceof MainActivity)) {
			Intent next = null;
			for (int round = 0; round < 50 && next == null; round++) {
				background.runAll();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) {
				throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
			}
			System.out.println(activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		StringBuilder titles = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
		}
		System.out.println(titles);
		ListView list = (ListView) activity.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		System.out.println("Audio list (" + rows.getCount() + " tracks):");
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println("  " + text(row, R.id.newsType) + ". " + text(row, R.id.headline) + "  ("
					+ text(row, R.id.txtVwnoOfAya) + ")");
		}
		if (rows.getCount() == 0) {
			System.out.println("  " + ((TextView) activity.findViewById(android.R.id.empty)).getText());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
