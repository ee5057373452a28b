// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: counts uses and asks the user, once enough are counted, to rate the app.
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lormevan.R;

public class MarketingHelper {
	private static final String RATE_COUNT = "rate_count";
	private static final String RATE_DONE = "rate_done";
	private final Activity activity_;
	private final SharedPreferences prefs_;

	public MarketingHelper(Activity activity, Context ctx) {
		activity_ = activity;
		prefs_ = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public void updateRateCondition() {
		prefs_.edit().putInt(RATE_COUNT, prefs_.getInt(RATE_COUNT, 0) + 1).commit();
	}

	public boolean showRate(int uses) {
		return !prefs_.getBoolean(RATE_DONE, false) && prefs_.getInt(RATE_COUNT, 0) >= uses;
	}

	public AlertDialog createRateDialog(String title, final String packageName) {
		return new AlertDialog.Builder(activity_).setTitle(title).setMessage(R.string.rateText)
				.setPositiveButton(R.string.rateYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs_.edit().putBoolean(RATE_DONE, true).commit();
						activity_.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(activity_.getString(R.string.rateUrlPrefix) + packageName)));
					}
				}).setNegativeButton(R.string.rateNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs_.edit().putBoolean(RATE_DONE, true).commit();
					}
				}).setNeutralButton(R.string.rateLater, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs_.edit().putInt(RATE_COUNT, 0).commit();
					}
				}).create();
	}
}
