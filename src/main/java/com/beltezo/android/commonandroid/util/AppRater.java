/*
 * Counts app launches in a private preferences file and, once enough launches and time have
 * passed, shows a three-button rating dialog. Each call to app_launched raises the counter and
 * records the first-launch time once. It then passes its still-open editor to showRateDialog, so
 * the buttons can later write the opt-out flag through it. Once that flag is set, app_launched
 * returns at once, and nothing is counted or shown again.
 */
package com.beltezo.android.commonandroid.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltezo.android.commonandroid.R;

public class AppRater
{

	/**
	 * Minimum days since the first recorded launch; app_launched turns 1 day into 86,400,000 ms.
	 */
	private final static int DAYS_UNTIL_PROMPT = 1;
	/**
	 * Minimum launch count, so the dialog can first appear on the seventh counted launch.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext)
	{
		// All state lives in the "apprater" file under the keys launch_count, date_firstlaunch and
		// dontshowagain.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
		{
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// The counter is written even when no dialog follows, so launches 1 to 6 only count up.
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 is the getLong default and so marks a first run; the current time is then stored and
		// kept for later calls.
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT)
		{
			// With the first launch at time T, the prompt needs now >= T + 86,400,000 ms. A
			// seventh launch within the first day shows nothing, and the next launch after the day
			// has passed does, because the count stays at or above 7.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
			{
				// The dialog does not block, so the commit below runs right after it appears, and
				// the editor stays live for the buttons.
				showRateDialog(mContext, editor);
			}
		}

		editor.commit();
	}

	/**
	 * Editor may be null; then no button stores the opt-out flag, and the dialog can come back on
	 * later launches.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.common_rate_dialog, null);
		builder.setView(view);
		String app_name = mContext.getString(R.string.app_name);
		builder.setTitle("Rate " + app_name);
		final AlertDialog dialog = builder.create();
		TextView tvRate = (TextView) view.findViewById(R.id.tv_rate);
		tvRate.setText("    If you enjoy using " + app_name + ", please take a moment to rate it. Thanks for your support!");
		tvRate.setTypeface(Typeface.SERIF, Typeface.BOLD);
		Button btnRate = (Button) view.findViewById(R.id.button_rate);
		btnRate.setText("Rate " + app_name);
		btnRate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Opens the store page for this app's own package through a market: link; without a
				// store app to open it, nothing opens.
				try
				{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationInfo().packageName)));
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				// Dismissing after the attempt closes the dialog even when no store app opened.
				dialog.dismiss();

				if (editor != null)
				{
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

			}
		});

		Button btnRemindMe = (Button) view.findViewById(R.id.button_ratelater);
		btnRemindMe.setText("Remind me later");
		btnRemindMe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Only closes the dialog; with the count still at 7 or more and the day passed,
				// the next app_launched shows it again.
				dialog.dismiss();
			}
		});

		Button btnNoThanks = (Button) view.findViewById(R.id.button_dontrate);
		btnNoThanks.setText("No, thanks");
		btnNoThanks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (editor != null)
				{
					// Declining stores the same flag as rating, so either choice ends all future
					// prompts.
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
