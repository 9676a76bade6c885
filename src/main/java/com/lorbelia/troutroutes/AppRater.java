package com.lorbelia.troutroutes;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 1;//Min number of days
	private final static int STREAM_VIEWS_UNTIL_PROMPT = 10;//Min number of stream views

	/**
	 * Counts one stream view. The rating dialog appears once at least 10 views and one day since
	 * the stored start time have passed. After "Rate Now" or "No Thanks" this does nothing.
	 */
	public static void incrementCounter(final MainActivity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("app_rater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment the view count.
		Long count = prefs.getLong("count", 0) + 1;
		editor.putLong("count", count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("datetime", 0);
		// Zero means no start time is stored, either on first run or after "Maybe Later" reset it,
		// so the clock starts now.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("datetime", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (count >= STREAM_VIEWS_UNTIL_PROMPT) {
			// One day is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showAppRatingDialog(activity, editor);
			}
		}
		editor.apply();
	}

	private static void showAppRatingDialog(final MainActivity activity, final SharedPreferences.Editor editor) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Rate TroutRoutes");
		dialog.setMessage("If you are enjoying using TroutRoutes, please take a moment to rate " +
				"us on the Google Play store. Thanks for your support!");
		dialog.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.apply();
				}
				activity.goToPlayStore();
			}
		});
		dialog.setNeutralButton("No Thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.apply();
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					resetCounters(editor);
				}
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * Zeroing both values restarts the 10-view and one-day wait from the next call.
	 */
	private static void resetCounters(SharedPreferences.Editor editor) {
		if (editor != null) {
			editor.putLong("datetime", 0);
			editor.putLong("count", 0);
			editor.apply();
		}
	}
}
