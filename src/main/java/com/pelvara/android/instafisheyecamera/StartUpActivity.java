/*
 * Splash screen that waits DEFAULT_DT milliseconds on a background thread, then messages a
 * main-thread Handler. The Handler opens InstaFishEyeHomeActivity and finishes the splash.
 */
package com.pelvara.android.instafisheyecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class StartUpActivity extends Activity
{
	private StartUpActivity mActivity;
	/**
	 * 850 ms; onCreate copies it before starting the thread.
	 */
	long  DEFAULT_DT =  850 ;
	long  lastUpdateTime ;
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there.
	 */
	Handler mStartAppHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// A splash that was left, or replaced after a rotation, opens nothing.
			if (isFinishing() || isDestroyed())
			{
				return;
			}
			Intent intent =new Intent(mActivity, InstaFishEyeHomeActivity.class);
			mActivity.startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_start);
	    final long delay = DEFAULT_DT  ;
		mActivity=this;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{
					// An interrupt only cuts the wait short; the message is still sent.
					e.printStackTrace();
				}
				
				mStartAppHandler.sendEmptyMessage(0);
			}
		}).start();
	}

}
