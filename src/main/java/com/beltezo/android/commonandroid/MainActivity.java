/*
 * Decides on each launch whether to refresh a remote app-recommendation feed and whether to show a
 * recommendation dialog. A refresh starts only when more than two minutes have passed since the
 * last stored update time. It runs on a background task that downloads RSS, turns each item into a
 * NormalAlertDO and saves the list through SpreadUtil. A launch counter kept by SpreadUtil makes
 * every tenth launch offer the first saved app that is not installed. The counter is then reset.
 */
package com.beltezo.android.commonandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.SHCommonXmlUtility;
import com.beltezo.android.commonandroid.util.SpreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends Activity implements NetServiceDelegate {
	
	private int timeoutInterval;
	private NetService mNet;
	
	/**
	 * Set in onCreate only on launches where the counter is a positive multiple of ten.
	 */
	protected List<NormalAlertDO> mRecommandList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//check to 2 mins
		long lastUpdateTime=SpreadUtil.getLastUpdateTime(this);
		// Example: if the last update was 150000 ms ago, then 150000 > 120000 and a fetch starts;
		// at 60000 ms nothing is requested.
		long diff=System.currentTimeMillis()-lastUpdateTime;
		if(diff > 2*60*1000)
		{
			Toast.makeText(this, "start url request", Toast.LENGTH_LONG).show();
			SpreadHttpRequest req=new SpreadHttpRequest();
			req.execute("http://apps.example/?feed=rss2");
			
		}
		
		// The count is stored as text, so parseInt throws NumberFormatException if the stored
		// value is not a decimal integer.
		int startTimes=Integer.parseInt(SpreadUtil.getStartTimes(this));
		// Counts 10, 20, 30 show the offer and reset the counter; 0 is excluded so a cleared
		// counter never triggers it. Every other launch only increments.
		if(startTimes%10==0&&startTimes>0){
			mRecommandList=SpreadUtil.getRecommandAppInfoList(this);
			// Walks the saved list in order and stops at the first app whose package is not
			// installed, so at most one dialog appears per launch.
			for(int i=0;i<mRecommandList.size();i++){
				NormalAlertDO normalAlert=mRecommandList.get(i);
				boolean exist=SpreadUtil.checkApkExist(this, normalAlert.getAppPackageName());
				if(!exist){
					// show popup window
					popupRecommandWindow(normalAlert);
					break;
				}
			}
			// The counter resets whether or not a dialog was shown, for example when every listed
			// app is already installed.
			SpreadUtil.clearStartTimes(this);
		}else{
			SpreadUtil.countAndSaveStartTimes(this);
		}
		
	}
	
	protected void popupRecommandWindow(final NormalAlertDO normalAlert)
	{	
		// The message is the app name, then its trimmed description on the next line. The Download
		// button opens the stored store link through ACTION_VIEW.
		new AlertDialog.Builder(this).setTitle("Recommended new app").setMessage(normalAlert.getAppName()+"\n"+normalAlert.getAppDesc()).setNegativeButton("Download", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(normalAlert.getAppLocalUrl()));
				// An item without a store link, or a link that nothing here can open, opens nothing.
				try {
					MainActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Only shows a notice, because the parsed list has already been saved from the background
	 * thread.
	 */
	@Override
	public void didReceiveResponse(String recvString) {
		Toast.makeText(this, "finish reading recommand request", Toast.LENGTH_LONG ).show();
	}

	@Override
	public void didCancelUrlConnectiong() {
		
	}

	@Override
	public void didFailToReceiveResponse(String error) {
		
	}
	
	/**
	 * Downloads the feed given as the first execute argument, then parses and saves it off the UI
	 * thread. It reports back to the activity in onPostExecute.
	 */
	class SpreadHttpRequest extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * Written on the background thread and read in onPostExecute after the task completes.
         */
        private String responseString;
        /**
         * InputStream から String
         */
        private String readStream(InputStream is) throws IOException
        {
            // Each line is followed by '\r', so "a\nb\n" becomes "a\rb\r". The cancel check runs
            // once per line and throws, so sendRequest returns false.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuffer buf = new StringBuffer();

            while ( ( line = in.readLine() ) != null )
            {
                if ( isCancelled() )
                {
                    throw new IOException();
                }
                else
                {
                    buf.append(line);
                    buf.append('\r');
                }
            }
            in.close();

            return buf.toString();
        }

        /**
         * HTTPリクエスト
         */
        private boolean sendRequest(String endPoint)
        {
            HttpURLConnection conn = null;
            boolean isSucceed = false;

            try
            {
                /* URLConnection の生成 */
                URL url = new URL(endPoint);
                conn = (HttpURLConnection)url.openConnection();
                // The value is in milliseconds, so a connection attempt may wait up to 100
                // seconds.
                conn.setConnectTimeout(100000);

                conn.connect();

                /* レスポンスメッセージ受信 */
                int response = conn.getResponseCode();
                // A non-200 status throws, so it goes through the same catch as network errors and
                // yields false.
                if ( response != HttpURLConnection.HTTP_OK )
                {
                    throw new IOException();
                }
                else
                {
                    this.responseString = this.readStream(conn.getInputStream());
                    // If parsing gives null, nothing is saved but the request still counts as a
                    // success.
                    Document xmlDoc=SHCommonXmlUtility.parstXml(responseString);
                    if(xmlDoc!=null){
                    	NodeList nlitem=xmlDoc.getElementsByTagName("item");
                    	int itemCount=nlitem.getLength();
                    	String appName,appDesc,appLocalUrl,appPackageName;
                    	List<NormalAlertDO> recommandList=new ArrayList<NormalAlertDO>();
                    	for(int index=0;index<itemCount;index++){
                    		Element item=(Element)nlitem.item(index);
                    		appName=SHCommonXmlUtility.getXmlValue(item, "title");
                    		appDesc=SHCommonXmlUtility.getXmlValue(item, "description");
                    		String contentString=SHCommonXmlUtility.getXmlValue(item, "content:encoded");
                    		// Keeps only the text before the first "<span class". Example: "Great
                    		// app<span class=x>" becomes "Great app".
                    		int descrPos=appDesc.indexOf("<span class");
                    		if(descrPos!=-1)
                    		{
                    			appDesc=appDesc.substring(0, descrPos);
                    		}
                    		// If no store link exists, beginPos is -1, the loop never runs and
                    		// endPos stays -1, so the link and package stay empty.
                    		int beginPos=contentString.indexOf("https://play.google.com/store/apps/");
                    		int endPos=beginPos;
                    		while((endPos>=0)&&(endPos<contentString.length())&&(contentString.charAt(endPos)!='"'))
                    		{
                    			endPos++;
                    		}
                    		// no closing quote found
                    		if(endPos>=contentString.length())
                    		{
                    			endPos=-1;
                    		}
                    		appLocalUrl="";
                    		appPackageName="";
                    		if(endPos!=-1)
                    		{
                    			appLocalUrl=contentString.substring(beginPos, endPos);
                    			// The package is the link's id parameter, without any parameter after it.
                    			String id=Uri.parse(appLocalUrl).getQueryParameter("id");
                    			// A link without an id parameter leaves the package empty.
                    			appPackageName=id!=null?id:"";
                    		}
                    		NormalAlertDO normalAlert=new NormalAlertDO();
                    		normalAlert.setAppName(appName);
                    		normalAlert.setAppDesc(appDesc);
                    		normalAlert.setAppLocalUrl(appLocalUrl);
                    		normalAlert.setAppPackageName(appPackageName);
                    		recommandList.add(normalAlert);
                    	}
                    	// The update time moves only when at least one item was parsed. An empty
                    	// feed still replaces the saved list, but the next launch fetches again.
                    	if(recommandList.size()>0)
                    	{
                    		long curTime=System.currentTimeMillis();
                    		SpreadUtil.setLastUpdateTime(curTime,getApplicationContext());
                    	}
                    	SpreadUtil.saveRecommandAppInfoList(recommandList,getApplicationContext());

                    }

                    isSucceed = true;
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
            finally
            {
                if ( conn != null )
                {
                    // Runs on every path, including errors, so the connection is always released.
                    conn.disconnect();
                }
            }

            return isSucceed;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // With no endpoint argument, the task reports a failure.
            if ( params.length > 0 )
            {
                return this.sendRequest(params[0]);
            }
            else
            {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // A false result is reported as a cancel if the task was cancelled, and as a failure
            // otherwise.
            if( result )
            {
                if ( this.responseString != null ) 
                    MainActivity.this.didReceiveResponse(this.responseString);
            }
            else
            {
                if ( this.isCancelled() )
                	MainActivity.this.didCancelUrlConnectiong();
                else
                	MainActivity.this.didFailToReceiveResponse("Failed to get response.");
            }
        }
    }
   

}
