/*
 * Shows a quit-confirmation dialog that reuses the rating layout. One button opens this app's
 * store page, one dismisses the dialog and ends the app's own process, and one only closes the
 * dialog. It keeps no state and writes no preferences, so the dialog can appear on every call.
 */
package com.beltezo.android.commonandroid.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltezo.android.commonandroid.R;

public class CommonUtil
{

	/**
	 * Everything is built before dialog.show() at the end, so each listener can refer to the final
	 * dialog.
	 */
	public static void showRateDialog(final Context mContext)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.common_rate_dialog, null);
		builder.setView(view);
		String app_name = mContext.getString(R.string.app_name);
		builder.setTitle("Quit " + app_name);
		final AlertDialog dialog = builder.create();
		TextView tvRate = (TextView) view.findViewById(R.id.tv_rate);
		tvRate.setText("    Are you sure you want to quit " + app_name + " now? And If you enjoy using " + app_name + ", please take a moment to rate it. Thanks for your support!");
		tvRate.setTypeface(Typeface.SERIF, Typeface.BOLD);
		Button btnRate = (Button) view.findViewById(R.id.button_rate);
		btnRate.setText("Rate " + app_name);
		btnRate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Without a store app to open the market: link, nothing opens.
				try
				{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationInfo().packageName)));
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				// Rating does not quit: the app keeps running after the dialog closes.
				dialog.dismiss();
			}
		});

		// The button with id button_ratelater is relabelled here as the quit action.
		Button btnRemindMe = (Button) view.findViewById(R.id.button_ratelater);
		btnRemindMe.setText("Quit App");
		btnRemindMe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				// Ends the process found by myPid(), which is this app itself, right after the
				// dismiss call.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		Button btnNoThanks = (Button) view.findViewById(R.id.button_dontrate);
		btnNoThanks.setText("Cancel");
		btnNoThanks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Cancel only closes the dialog and leaves the app running.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
