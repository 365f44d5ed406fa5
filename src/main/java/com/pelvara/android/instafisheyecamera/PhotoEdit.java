/*
 * Shows a photo decoded from a temporary file in the app's external-storage folder, and lets the
 * user save it or share it. Saving writes a new timestamped JPEG and registers it in the media
 * store. Sharing first writes the photo to an export file, then opens a chooser on the main
 * thread. For this app's own package, onCreate also adds a banner ad and, at most every three
 * hours, fetches a feed of recommended apps on a worker thread and hands the parsed list back to
 * the main thread through a Handler. curBitmap is shared by the UI thread, the background writers
 * and goBack, which coordinate through the activity's lock. bSaved decides whether leaving asks
 * for confirmation.
 */
package com.pelvara.android.instafisheyecamera;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.beltezo.android.commonandroid.NetServiceDelegate;
import com.beltezo.android.commonandroid.data.CommonAppFilePath;
import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.beltezo.android.commonandroid.util.SHCommonXmlUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The feed Handler in onCreate calls the NetServiceDelegate callback didReceiveResponse directly;
 * the cancel and failure callbacks have empty bodies.
 */
public class PhotoEdit extends AppCompatActivity implements NetServiceDelegate
{
	ImageButton moveButton ;
	ImageButton shadowButton ;
	/**
	 * Holds the progress dialog of the most recent save. saveCurrentImage dismisses any earlier
	 * one before showing a new one, and the save task dismisses it from onProgressUpdate or
	 * onPostExecute.
	 */
	AlertDialog progressDialog ;
	private GPUImageFilter mFilter;
	/**
	 * Set in onCreate and used by saveCurrentImage to inflate the progress layout, so a save must
	 * not start before onCreate has run.
	 */
	private LayoutInflater mInflater;
	/**
	 * Set as soon as a save starts, and cleared again if the write fails, so goBack() then asks
	 * first.
	 */
	private boolean bSaved = false ;
	/**
	 * The bitmap decoded in onCreate, or null if decoding failed. Both save paths write this
	 * bitmap, not the view's content, and goBack recycles it and sets it to null.
	 */
	private Bitmap curBitmap ;
	/**
	 * Created only when the package-name check in onCreate passes; otherwise it stays null.
	 */
	private AdView adView;


    /**
     * Written by the feed thread and read on the main thread in didReceiveResponse once the
     * Handler message arrives. The thread replaces it with a fully built list rather than adding
     * to it in place.
     */
    protected List<NormalAlertDO> mRecommandList;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart()
	{

		super.onStart();
	}

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
	public void onStop()
	{
		super.onStop();
	}

    /**
     * Ignores its argument and works from mRecommandList. The last-update time is stamped only
     * when the list has items, so an empty or null list lets the next onCreate fetch again. The
     * list is passed to saveRecommandAppInfoList either way.
     */
    @Override
	public void didReceiveResponse(String responseString)
	{
	    if (mRecommandList != null && mRecommandList.size() > 0)
	    {
	    	InstaFrameSpreadUtil.setLastUpdateTime(System.currentTimeMillis(), this);
	    }
	    InstaFrameSpreadUtil.saveRecommandAppInfoList(mRecommandList, this);
	}

	@Override
	public void didCancelUrlConnectiong()
	{

	}

	@Override
	public void didFailToReceiveResponse(String failReason)
	{

	}

    /**
     * Reads the stream line by line and ends each line with a carriage return instead of its
     * original terminator, so "a\nb" becomes "a\rb\r".
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String str;
        while((str = reader.readLine()) != null){
            sb.append(str);
            sb.append('\r');
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Set by the feed thread to the raw feed text. The Handler calls didReceiveResponse only when
     * it is non-null.
     */
    private String responseString;
	/**
	 * The isTablet resource picks between two layouts. The temporary photo is then shown, and the
	 * ad and feed steps run only for this app's own package name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mInflater = getLayoutInflater();	
		boolean isTab = getResources().getBoolean(R.bool.isTablet);
		if(!isTab)
		{
		    setContentView(R.layout.photo_editor);
		}
		else
		{
			 setContentView(R.layout.photo_editor_tablet);
		}
		
	
		// The photo is read from .tmp/tmp.jpg inside a folder named after the app in external
		// storage. If the file is missing or unreadable, the exception is logged and bm stays
		// null, so the view is empty and curBitmap is null.
		File path = Environment.getExternalStorageDirectory();
		final File f = new File(path, getString(R.string.app_name)+"/.tmp/tmp.jpg");
		Bitmap bm = null;
		try
		{
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(f));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		ImageView ivv = (ImageView) findViewById(R.id.edit_imageview);
		ivv.setImageBitmap(bm);
		// Both save paths later read curBitmap, so a null here makes them write nothing.
		curBitmap = bm ;
		
		
		RelativeLayout parent = (RelativeLayout)findViewById(R.id.layout_ads);
		
		String packageName = getApplicationInfo().packageName;
		// Both branches give the ad container the same full-width, wrap-content LinearLayout
		// params.
		if (isTab)
		{
            parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
        else
        {
            parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
		// The banner is built only when the running package name equals this app's own name; any
		// other package hides the ad container instead.
		if(packageName.equals("com.pelvara.android.instafisheyecamera"))
	    {
	    	// The ad unit id is the value that getMetaData returns for the key ADMOB_PUBLISHER_ID.
	    	String publisherID = InstaFishEyeHomeActivity.getMetaData(this, "ADMOB_PUBLISHER_ID");
	    	{
	    		
	    	    // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
	    	    adView = new AdView(this);
	    	    adView.setAdUnitId(publisherID);
	    	    AdSize adSize = AdSize.SMART_BANNER;
	    	    adView.setAdSize(adSize);      
                // Centres the banner inside the RelativeLayout container.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
	            parent.addView(adView, params);
		    	

	    		// Initiate a generic request to load it with an ad.
	    	    AdRequest adRequest = new AdRequest.Builder().build();
	    	    adView.loadAd(adRequest);
	    	}
	    }
	    else
	    {
	    	parent.setVisibility(View.GONE);
	    }

	    if(packageName.equals("com.pelvara.android.instafisheyecamera"))
	    {
	 	    // Milliseconds since the last stored update of the recommendation list.
	 	    long sinceLastUpdate = System.currentTimeMillis() - InstaFrameSpreadUtil.getLastUpdateTime(this);
	 	    // 1000 * 60 * 60 * 3 is 10,800,000 ms, which is three hours and fits in an int. For
	 	    // example, a last update two hours ago gives 7,200,000, and the fetch is skipped.
	 	    if (sinceLastUpdate > 1000 * 60 * 60 * 3)
	 	    {
	 	       // Created here on the main thread, so handleMessage runs there. The worker thread
	 	       // sends only an empty message, and the data is read back from the fields.
	 	       final Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (responseString != null)
                            {
                                didReceiveResponse(responseString);
                            }
                        }

                };
	 	    	// The network work runs off the main thread. Any response code other than 200
	 	    	// raises an IOException, which ends the fetch with nothing delivered.
	 	    	new Thread(new Runnable()
                {

                        @Override
                        public void run()
                        {
                                HttpURLConnection connection = null;
                                try
                                {
                                    URL url = new URL("https://feed.example/?feed=rss2");
                                    connection = (HttpURLConnection) url.openConnection();
                                    // The connect timeout is 100,000 ms, which is 100 seconds; no
                                    // read timeout is set.
                                    connection.setConnectTimeout(100000);
                                    connection.connect();
                                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                                    {
                                        throw new IOException();
                                    }
                                    // responseString is set before parsing, so a document that
                                    // parses to null still leaves it set, but then no message is
                                    // sent.
                                    responseString = readStream(connection.getInputStream());
                                    Document document = SHCommonXmlUtility.parstXml(responseString);
                                    if (document != null)
                                    {
                                        // Each item element becomes one NormalAlertDO, in feed
                                        // order.
                                        NodeList nodeList = document.getElementsByTagName("item");
                                        int size = nodeList.getLength();

                                        List<NormalAlertDO> dataList = new ArrayList<NormalAlertDO>();
                                        for (int i = 0; i < size; i++)
                                        {
                                            Element node = (Element) nodeList.item(i);
                                            String title = SHCommonXmlUtility.getXmlValue(node, "title");
                                            String desc = SHCommonXmlUtility.getXmlValue(node, "description");
                                            String content = SHCommonXmlUtility.getXmlValue(node, "content:encoded");

                                            // The description is cut before the first "<span
                                            // class", if there is one. For example, "Nice app<span
                                            // class=x>" gives "Nice app".
                                            int p = desc.indexOf("<span class");
                                            if (p != -1)
                                            {
                                                desc = desc.substring(0, p);
                                            }

                                            String downloadUrl = null, pkgName = null;
                                            // The store link starts at the first occurrence of the
                                            // store-apps prefix in the encoded content and ends
                                            // just before the next double quote.
                                            int bp = content.indexOf("https://play.google.com/store/apps/");
                                            int ep = -1;
                                            if (bp != -1)
                                            {
                                                // find the closing quote of the store link
                                                for (ep = bp; ep < content.length(); ep++)
                                                {
                                                    if (content.charAt(ep) == '\"')
                                                    {
                                                        break;
                                                    }
                                                }
                                                // When no quote follows, the loop stops at
                                                // content.length(), and ep becomes -1 so that the
                                                // item gets no link.
                                                if (ep >= content.length())
                                                {
                                                    ep = -1;
                                                }
                                            }
                                            if (ep != -1)
                                            {
                                                downloadUrl = content.substring(bp, ep);
                                                // The package name is the link's id parameter, without
                                                // any parameter after it. For example,
                                                // ".../details?id=com.a.b&hl=en" gives "com.a.b".
                                                pkgName = Uri.parse(downloadUrl).getQueryParameter("id");
                                                // A link without an id parameter keeps its URL but
                                                // gets an empty package name.
                                                if (pkgName == null)
                                                {
                                                    pkgName = "";
                                                }
                                            }
                                            else
                                            {
                                                // An item with no store link still goes into the
                                                // list, with an empty link and an empty package
                                                // name.
                                                downloadUrl = "";
                                                pkgName = "";
                                            }

                                            NormalAlertDO aAlertDO = new NormalAlertDO();
                                            aAlertDO.setAppName(title);
                                            aAlertDO.setAppDesc(desc);
                                            aAlertDO.setAppLocalUrl(downloadUrl);
                                            aAlertDO.setAppPackageName(pkgName);
                                            dataList.add(aAlertDO);
                                        }

                                        // The field is replaced only after every item has been
                                        // built, so the main thread never sees a half-filled list.
                                        mRecommandList = dataList;

                                        // An empty feed sends no message. didReceiveResponse then
                                        // does not run, and the stored update time stays old.
                                        if (mRecommandList.size() > 0)
                                        {
                                            mHandler.sendEmptyMessage(0);
                                        }
                                    }
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    connection.disconnect();
                                }
                        }
                }).start();
	 	    }
	    }
	    
	}

    /**
     * Shows one recommended app's name and description. Download opens its stored link with
     * ACTION_VIEW and only logs an ActivityNotFoundException; Cancel just closes the dialog.
     */
    protected void popupRecommandWindow(final NormalAlertDO aAlertDO)
    {
        new AlertDialog.Builder(this).setTitle("Recommended new app").
                setMessage(aAlertDO.getAppName() + "\n" + aAlertDO.getAppDesc()).setNegativeButton("Download", new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                        dialog.dismiss();
                        String url = aAlertDO.getAppLocalUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // An item without a store link opens nothing.
                        try
                        {
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                }
        }).setPositiveButton("Cancel", new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                        dialog.dismiss();
                }
        }).show();
    }



    /**
     * onOptionsItemSelected matches these menu items by their title text.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editor, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sends the JPEG at path as a file URI together with shareText, through the system chooser,
	 * without limiting which app receives it. shareToSNS uses it for the "Other" target.
	 */
	public void createInstagramIntent(String path, String shareText)
    {

	    // Create the new Intent using the 'Send' action.
	    Intent share = new Intent(Intent.ACTION_SEND);

	    // Set the MIME type
	    share.setType("image/jpeg");

	    // Create the URI from the media
	    File media = new File(path);
	    Uri uri = Uri.fromFile(media);

	    // Add the URI to the Intent.
	    share.putExtra(Intent.EXTRA_STREAM, uri);

	    share.putExtra(Intent.EXTRA_TEXT, shareText);

	    // Show a chooser for the share target.
	    PhotoEdit.this.startActivity(Intent.createChooser(share, "Share to"));
    }
    
    /**
     * Removes all whitespace from str. The \s* alternative can match empty text, and replacing
     * those empty matches removes nothing, so "# My App" becomes "#MyApp". A null input gives an
     * empty string.
     */
    public static String replaceBlank(String str)
    {  
        String dest = "";  
        if (str!=null)
        {  
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
            Matcher m = p.matcher(str);  
            dest = m.replaceAll("");  
        }  
        return dest;  
    }  
    
    /**
     * Builds one package-targeted ACTION_SEND for each installed activity whose package matches
     * target. If a named target has no match, it shows an install prompt and stops. Otherwise it
     * writes curBitmap to the export path in the background, and only after a successful write
     * does it open the chooser. For "Other", no branch matches and no prompt appears, so the
     * generic chooser is used.
     */
    private void shareToSNS(final String target)
    {
    	// init the list for intents

    	Intent share; 
    	final List<Intent> targetedShareIntents = new ArrayList<Intent>();
    	boolean instagramFound = false;
    	boolean googlepFound = false;
    	boolean facebookFound = false;
    	boolean twitterFound = false;
    	share = new Intent(android.content.Intent.ACTION_SEND);
    	share.setType("image/jpeg");
    	// Lists every activity that accepts an image/jpeg send; only these entries can produce
    	// targeted intents.
    	List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

    	if (!resInfo.isEmpty())
    	{
    		for (ResolveInfo info : resInfo)
    		{
    			String infopackagename = info.activityInfo.packageName;
    			Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
    			    targetedShare.setType("image/jpeg"); // put here your mime type
    			    targetedShare.putExtra(Intent.EXTRA_SUBJECT, "subject to be shared");
    			    // add extras which you require

    			    if( target.equals("Instagram")
    			    		&&(infopackagename.equals("com.instagram.android")))
    			    {
    			    	targetedShare.setPackage(info.activityInfo.packageName);
    			    	// Every targeted intent points at the same export file. The AsyncTask
    			    	// below writes that file before the chooser opens.
    			    	String outputPath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
    			    	targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
    			    	// The share text is "#" followed by the app name with its whitespace
    			    	// removed.
    			    	String shareText = replaceBlank("#" + getString(R.string.app_name));
    			    	targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
    			        targetedShareIntents.add(targetedShare);
    			        instagramFound = true;
    			    }
    			    else if(target.equals("Facebook")
    			    		&&(infopackagename.equals("com.facebook.katana")))
    			    {

    			    	targetedShare.setPackage(info.activityInfo.packageName);
    			    	String outputPath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
    			    	targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
    			        // This branch attaches the image but no text extra.
    			        targetedShareIntents.add(targetedShare);
    			        facebookFound = true;
    			    }
    			    else if(target.equals("Google+")
    			    		&&(infopackagename.equals("com.google.android.apps.plus")))
    			    {

    			    	targetedShare.setPackage(info.activityInfo.packageName);
    			    	String outputPath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
    			    	targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
    			    	String shareText = replaceBlank("#" + getString(R.string.app_name));
    			    	targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
    			        targetedShareIntents.add(targetedShare);
    			        googlepFound = true;
    			    }
    			    else if(target.equals("Twitter")
    			    		&&(infopackagename.equals("com.twitter.android")))
    			    {
    			    	
    			    	targetedShare.setPackage(info.activityInfo.packageName);
    			    	String outputPath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
    			    	targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
    			    	String shareText = replaceBlank("#" + getString(R.string.app_name));
    			    	targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
    			        targetedShareIntents.add(targetedShare);
    			        twitterFound = true;
    			    }
    		}
    	}

    	// These checks run only after the scan. A named target with no matching package shows a
    	// store prompt and returns before any file is written.
    	if(target.equals("Instagram")
        		&&(!instagramFound))
        {
            showDialog(this, "Please install Instagram first", "http://market.android.com/details?id=com.instagram.android");
            return;
        }

        if(target.equals("Google+")
        		&&(!googlepFound))
        {
            showDialog(this, "Please install Google+ first", "http://market.android.com/details?id=com.google.android.apps.plus");
            return;
        }

        if(target.equals("Facebook")
        		&&(!facebookFound))
        {
            showDialog(this, "Please install Facebook first", "http://market.android.com/details?id=com.facebook.katana");
            return;
        }

        if(target.equals("Twitter")
        		&&(!twitterFound))
        {
            showDialog(this, "Please install Twitter first", "http://market.android.com/details?id=com.twitter.android");
            return;
        }

    	// Messaged from onPostExecute only after the export file has been written.
    	final Handler handler = new Handler()
    	{
    	         @Override
    	         public void handleMessage(Message msg)
    	         {
    	        	 Intent chooserIntent = null;
    	             if(!target.equals("Other"))
    	             {
    	            	 // The first targeted intent becomes the chooser's main intent, and the
    	            	 // rest become initial intents. A named target that passed the checks
    	            	 // above has at least one intent, so remove(0) finds an element.
    	            	 chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
    	                 // Convert the ArrayList to an array
    	                 chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
    	                 // send the intent
    	                 PhotoEdit.this.startActivity(chooserIntent);
    	             }
    	             else
    	             {
    	                 String outputPath =
							 CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(getApplicationContext());
    	                 PhotoEdit.this.createInstagramIntent(outputPath,
								replaceBlank("#"+getString(R.string.app_name)));
    	             }
    	         }
    	};
 	   // Writes curBitmap as a JPEG at quality 100 off the main thread. bitmapToFile holds the
 	   // activity lock, so goBack cannot recycle the bitmap in the middle of a write.
 	   new AsyncTask<Object,String,Object>()
		{		
			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected Object doInBackground(Object... arg0)
			{	
				
				// If there is no bitmap, or it was recycled, nothing is written and nothing is
				// shared.
				if (curBitmap != null && curBitmap.isRecycled() == false)
				{
					String inputPath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(getApplicationContext());	
					File file=new File(inputPath);
					// Creates any missing parent folders and deletes an old file, so each share
					// rewrites the export file from scratch.
					if(!file.getParentFile().exists())
					{
						file.getParentFile().mkdirs();
			        }
					if(file.exists())
			        {
						file.delete();
			        }
					try
					{
						if (!bitmapToFile(curBitmap,inputPath,Bitmap.CompressFormat.JPEG,100))
						{
							return null;
						}
						Runtime.getRuntime().gc();
						System.gc();
						// A non-null result is what lets onPostExecute trigger the chooser.
						return inputPath;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				return null;
			}
	
			@Override
			protected void onPostExecute(Object result)
			{
				// Posted only when doInBackground wrote the picture.
				if (result != null)
				{
					handler.sendMessage(new Message());
				}
			}
		}.execute();
    }

    /**
     * Cancel only closes the dialog; Download opens url with ACTION_VIEW.
     */
    private void showDialog(Context context, String msg, final String url)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                }
        });
        builder.setNegativeButton("Download", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                 }
        });
        builder.show();
    }
	
	/**
	 * Home goes to goBack; every other item is matched by its exact title text, such as "Save" or
	 * "Instagram". The method returns true for every item, including ones that match nothing.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle action bar item clicks here. The action bar will
	    // automatically handle clicks on the Home/Up button, so long
	    // as you specify a parent activity in AndroidManifest.xml.
		
		
		if (item.getItemId() == android.R.id.home)
		{
			goBack();
		}
	    if(item.getTitle()!=null)
	    {
	    	if(item.getTitle().equals("Save"))
	    	{
	    		saveCurrentImage();
	    	}
	
	    	else if(item.getTitle().equals("Instagram"))
	    	{
	    		shareToSNS("Instagram");
	    	}
	    	else if(item.getTitle().equals("Google+"))
	    	{
	    		shareToSNS("Google+");
	    	}
	    	else if(item.getTitle().equals("Facebook"))
	    	{
	    		shareToSNS("Facebook");
	    	}
	    	else if(item.getTitle().equals("Twitter"))
	    	{
	    		shareToSNS("Twitter");
	    	}
	    	else if(item.getTitle().equals("Other"))
	    	{
	    		shareToSNS("Other");
	    	}
	    }
	    return true;
	}

	/**
	 * Shows a progress dialog, then in an AsyncTask writes curBitmap as a full-quality JPEG into
	 * the app's folder in external storage and inserts a media store row for it.
	 */
	private void saveCurrentImage()
	{
		bSaved = true ;
		if(progressDialog!=null&&progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEdit.this);
	    // Shows a blocking progress layout. onPostExecute dismisses it, whether or not the save
	    // worked.
	    builder.setView(mInflater.inflate(R.layout.extra_input, null));
	    progressDialog = builder.show();		
	    
		new AsyncTask<Object,String,Object>()
		{		
			@Override
			protected Object doInBackground(Object... arg0)
			{		
				try
				{
					System.gc();
					String outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  +
							getApplicationContext().getString(R.string.app_name);

					// The pattern gives a 17-digit timestamp down to milliseconds, and ".jpg" is
					// appended to form the file name.
					DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					Date date=new Date();
						
		
					outputFilePath = outputFilePath + "/" + dateFormat.format(date)+".jpg";			
					File file=new File(outputFilePath);
					// Creates any missing folder and deletes a file with the same name before
					// writing.
					if(!file.getParentFile().exists())
					{
						file.getParentFile().mkdirs();
			        }
					if(file.exists())
			        {
						file.delete();
			        }
					// A picture that is not written gets no media entry and no toast.
					if (!bitmapToFile(curBitmap,outputFilePath,Bitmap.CompressFormat.JPEG,100))
					{
						throw new IOException("The picture was not written: " + outputFilePath);
					}

				    long timeTaken = System.currentTimeMillis();
				    // The title is the 17-digit timestamp followed directly by the milliseconds
				    // since the epoch, with no separator.
				    String title = dateFormat.format(date) + timeTaken;
				    String tmpDisplayName = dateFormat.format(date) + ".jpg";

				    File currentFile = null;
				    // Seven columns are filled. DATA points the row at the file path, and SIZE is
				    // read after the write, so it is the written length.
				    ContentValues values = new ContentValues(7);

				    values.put(MediaStore.Images.ImageColumns.TITLE, title);
				    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, tmpDisplayName);
				    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timeTaken);
				    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				    currentFile = new File(outputFilePath);
				    values.put(MediaStore.Images.ImageColumns.DATA, outputFilePath);

				    // Inserts into the external images table. A failure is only logged, and the
				    // save still counts as done and still shows the toast.
				    Uri uri = Uri.parse("content://media/external/images/media/");
				    values.put(MediaStore.Images.ImageColumns.SIZE, currentFile.length());
				    try
				    {
				    	getContentResolver().insert(uri, values);
				    }
				    catch (Throwable ex)
				    {
				    	ex.printStackTrace();
				    }
				    // publishProgress hands the path to onProgressUpdate on the main thread. That
				    // closes the dialog and shows the toast before onPostExecute runs.
				    this.publishProgress(outputFilePath);
				    return outputFilePath;
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				// Also closes the dialog when the save failed, because onProgressUpdate never ran
				// in that case.
				if(progressDialog!=null&&progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// A failed save leaves the picture unsaved.
				if (result == null)
				{
					bSaved = false;
				}
			}
	
			@Override
			protected void onProgressUpdate(String... values)
			{
		         super.onProgressUpdate(values);

		         if(progressDialog!=null&&progressDialog.isShowing())
		 		{
		 			progressDialog.dismiss();
		 		}
		         
		         for (String outputPath : values)
					{
						Toast.makeText(getApplicationContext(), "picture has saved to path:"+outputPath, Toast.LENGTH_LONG).show();
					}
			}
		}.execute(new Object());
	}

	/**
	 * If the image is unsaved, asks first. Otherwise it frees the bitmap before finishing, so
	 * nothing may use curBitmap after this. A write of the bitmap in progress ends first, since
	 * both hold this activity's lock.
	 */
	protected void goBack()
	{
        if (bSaved == false)
        {
            showAlertDialog();
        }
        else
        {
        	synchronized (this)
        	{
        		if (curBitmap != null && curBitmap.isRecycled() == false)
        		{
					curBitmap.recycle();
					curBitmap = null;
				}
        	}
            finish();
        }	
	}
	
	/**
	 * Confirm finishes the activity without recycling curBitmap, unlike the saved path in goBack;
	 * Cancel keeps the user here.
	 */
	private void showAlertDialog()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle("Warn");
	    builder.setMessage("You have not saved the picture, Are you sure you want to return to the home page?");
	    builder.setPositiveButton("Confirm",
	            new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog,
	                        int which)
	                {
	                    dialog.dismiss();
	                    finish();
	                }
	            });
	    builder.setNegativeButton("Cancel",
	            new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog,
	                        int which)
	                {
	                    dialog.dismiss();
	                }
	            });
	    builder.show();
	}
	
	
	 /**
	  * Back is consumed and routed through goBack, so it never finishes the activity directly;
	  * other keys get the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {

	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	goBack();
	    	return true;
	    }
	    else 
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	 }
	 
	  /**
	   * Returns what compress returns. A null or recycled bitmap, or a null path, writes nothing
	   * and returns false. It holds this activity's lock, so goBack() does not recycle the bitmap
	   * while it is written.
	   */
	  public synchronized boolean bitmapToFile(Bitmap bitmap ,String outputPath,
			  Bitmap.CompressFormat compressFormat, int quality ) throws IOException
	  {
		  if(bitmap==null || bitmap.isRecycled() || outputPath==null)
		  {
			  return false;
		  }
		  FileOutputStream out = null;
		  boolean result = false;
		  try
		  {
		      out = new FileOutputStream(outputPath);
		      // A failed encode returns false, and can leave an empty or partial file.
		      result = bitmap.compress(compressFormat, quality, out);
		  } 
		  catch (FileNotFoundException e)
		  {
			  // The open failure is logged and rethrown, and both callers catch it as an
			  // IOException.
			  Log.d("BaseImageService", "bitmapToFile error!");
			  throw e;
		  }
		  finally
		  {
			  if(out!=null)
			  {
			      // The stream is closed even when compress throws; a failure while closing is
			      // thrown from this method.
			      out.close();
			  }
		  }
		  return result;
	  }
}
