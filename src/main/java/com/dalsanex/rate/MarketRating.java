/*
 * Counts app launches in the default shared preferences and, on every APP_LAUNCH-th launch, asks
 * the user to rate the app in a dialog. Each constructor bumps the stored count and checks for the
 * dialog straight away, so one instance is meant per launch, built from a context that can show
 * dialogs. Answering the dialog can write an opt-out flag that stops all later prompts.
 */
package com.dalsanex.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

public class MarketRating {
	private static int APP_LAUNCH = 5;
	private final Context context;
	private final SharedPreferences prefs;
	private int launchCount;
	Resources resources;

	public MarketRating(Context ctx) {
		context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		resources = context.getResources();
		// The count is read, incremented and written back with commit(), so a first run stores 1.
		launchCount = launchCount() + 1;
		launchCount(launchCount);
		showDialog();
	}

	public MarketRating(Context ctx, int launches) {
		context = ctx;
		// APP_LAUNCH is static, so this interval also applies to later instances built with the
		// one-argument constructor in the same process.
		APP_LAUNCH = launches;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		resources = context.getResources();
		launchCount = launchCount() + 1;
		launchCount(launchCount);
		showDialog();

	}

	public int launchCount() {
		return prefs.getInt("launchCount", 0);
	}

	public boolean launchCount(int count) {
		Editor e = prefs.edit();
		e.putInt("launchCount", count);
		return e.commit();
	}

	public long lastDialogShown() {
		return prefs.getLong("marketRatingLastDialogShown", 0);
	}

	public boolean lastDialogShown(Long time) {
		Editor e = prefs.edit();
		e.putLong("marketRatingLastDialogShown", time);
		return e.commit();
	}

	public boolean hasUserRequestedNotToDisturb() {
		return prefs.getBoolean("marketRatingHasRequestedNotToDisturb", false);
	}

	public boolean hasUserRequestedNotToDisturb(boolean request) {
		Editor e = prefs.edit();
		e.putBoolean("marketRatingHasRequestedNotToDisturb", request);
		return e.commit();
	}

	public void showDialog() {
		// With an interval of 5 the dialog shows on launches 5, 10, 15 and so on; an interval of 0
		// makes the modulo throw ArithmeticException.
		if (!hasUserRequestedNotToDisturb() && (launchCount % APP_LAUNCH) == 0) {
			final CheckBox check = new CheckBox(context);
			check.setText("Do not show this message again");
			check.setChecked(false);
			new AlertDialog.Builder(context)
					.setMessage(
							resources
									.getString(R.string.marketRatingMessage))
					.setView(check)

					.setTitle("Like Us ?")

					.setPositiveButton("Alright",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The flag is set before leaving for the store, so accepting
									// ends all future prompts.
									hasUserRequestedNotToDisturb(true);
									Intent i = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ context.getPackageName()));
									context.startActivity(Intent
											.createChooser(i, "Lets Go"));
									dialog.dismiss();
								}
							})
					.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Later only opts out when the checkbox is ticked; otherwise
									// the prompt returns after another interval.
									if (check.isChecked())
										hasUserRequestedNotToDisturb(true);
									dialog.dismiss();
								}
							}).create().show();

		}
	}
}
