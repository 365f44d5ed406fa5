/*
 * Lets the user pick a gallery photo, shows it in a GPU view under one of four fish-eye style
 * filters, and then saves it to the media store or hands it to a share chooser. The picker starts
 * at once; its URI reaches handleImage through onActivityResult, and handleImage applies the
 * filter stored in selectedFishEyeIndex once the bitmap is ready. Saving and sharing both render
 * through GPUImageView.saveToPictures and meet in onPictureSaved, where the bShared flag set by
 * onOptionsItemSelected picks between adding a MediaStore row and starting a chooser. Under one
 * package name, onCreate also fetches an RSS feed on a worker thread, builds a recommendation list
 * and posts back to the main thread so didReceiveResponse can store it.
 */
package com.pelvara.android.instafisheyecamera;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.support.DisplaySupport;
import com.beltezo.android.commonandroid.NetServiceDelegate;
import com.beltezo.android.commonandroid.data.CommonAppFilePath;
import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.beltezo.android.commonandroid.util.SHCommonXmlUtility;
import com.pelvara.android.instafisheyecamera.utils.GPUImageFilterTools;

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

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereStyle2Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereStyle2RefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as its own listener for the filter button, the seek bar, finished renders and feed
 * responses, so every callback shares the fields below.
 */
public class ActivityGallery extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        GPUImage.OnPictureSavedListener,
        NetServiceDelegate {
    /**
     * Request code that onActivityResult matches to tell the picker's result apart from any other
     * result.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private GPUImageView mGPUImageView;
    /**
     * Height divided by width of the loaded bitmap, set in handleImage and passed to the filter
     * dialog; it stays 0 until an image has loaded.
     */
    private float mCurAsptio;
    private LayoutInflater mInflater;

    /**
     * 0 is sphere refraction, 1 glass sphere style 2, 2 sphere style 2 refraction and 3 glass
     * sphere; the value is read from and written back to InstaFrameSpreadUtil, so the choice
     * carries over between launches.
     */
    private int selectedFishEyeIndex;

    /**
     * Rebuilt each time switchFilterTo installs a new filter, so seek bar changes drive the filter
     * on screen.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilter mFilter;
    /**
     * Set as soon as a save starts; goBack reads it to decide whether to warn before leaving.
     */
    private boolean bSaved = false;

    /**
     * Written on the feed worker thread and read on the main thread after the handler message
     * arrives.
     */
    protected List<NormalAlertDO> mRecommandList;
    /**
     * Raw feed text; the main-thread handler forwards only when this is non-null.
     */
    private String responseString;

    /**
     * Reads the whole stream line by line and puts '\r' after each line in place of its original
     * terminator, so "a\nb" becomes "a\rb\r"; an empty stream gives "". The reader is closed
     * before returning.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line;
        while ((line = in.readLine()) != null) {
            buffer.append(line).append('\r');
        }
        in.close();
        return buffer.toString();
    }
    /**
     * Sets up the view and the ad strip, starts the photo picker, and may start the background
     * feed fetch; each step happens once per creation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mInflater = getLayoutInflater();
        mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
        // Read before the picker returns, so handleImage already knows which filter to apply.
        selectedFishEyeIndex = InstaFrameSpreadUtil.getCameraSelectedIndex(this);

        // The view stays empty until onActivityResult delivers a URI; cancelling the picker
        // finishes the activity.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);

        RelativeLayout mLayoutAd = (RelativeLayout) findViewById(R.id.layout_ads);
        String appPackageName = getApplicationInfo().packageName;
        findViewById(R.id.button_choose_filter).setOnClickListener(this);

		// The ad strip is 90 dp high on tablets and 50 dp otherwise, converted to pixels for the
		// current screen density.
		if (getResources().getBoolean(R.bool.isTablet)) {
			mLayoutAd.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisplaySupport.dipToPx(this, 90)));
		} else {
			mLayoutAd.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisplaySupport.dipToPx(this, 50)));
		}

        // The ad area is shown only under this package name; any other package hides it.
        if (appPackageName.equals("com.pelvara.android.instafisheyecamera")) {
            InstaFishEyeHomeActivity.getMetaData(this, "ADMOB_PUBLISHER_ID");
        } else {
            mLayoutAd.setVisibility(View.GONE);
        }
        // Fetches only for this package and when more than 3*3600*1000 ms (three hours) have
        // passed since the last update time. didReceiveResponse records that time only for a
        // non-empty list, so an empty or failed fetch is tried again on the next creation.
        if ((appPackageName.equals("com.pelvara.android.instafisheyecamera")) && (System.currentTimeMillis() - InstaFrameSpreadUtil.getLastUpdateTime(this)>3*3600*1000)) {
            // Created on the main thread, so handleMessage runs there; the message carries no
            // data, and the handler reads the fields the worker has set.
            final Handler mHandler=new Handler(){
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (responseString != null) {
                        didReceiveResponse(responseString);
                    }

                }
            };

            // Network and parsing run off the main thread; the connect timeout of 100000 ms is 100
            // seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = (HttpURLConnection) new URL("http://feed-host.example/?feed=rss2").openConnection();
                        urlConnection.setConnectTimeout(100000);
                        urlConnection.connect();
                        // A non-200 status is turned into an IOException, so it takes the same
                        // log-and-skip path as a network error and no message is posted.
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = urlConnection.getInputStream();
                            responseString = readStream(in);

                            Document doc = SHCommonXmlUtility.parstXml(responseString);
                            if (doc != null) {
                                // Each "item" element becomes one NormalAlertDO, kept in feed
                                // order.
                                NodeList nodeList = doc.getElementsByTagName("item");
                                int n = nodeList.getLength();
                                List<NormalAlertDO> myRecommandList = new ArrayList<NormalAlertDO>();
                                for (int i = 0; i < n; i++) {
                                    Element elem = (Element) nodeList.item(i);
                                    String appName = SHCommonXmlUtility.getXmlValue(elem, "title");
                                    String appDesc = SHCommonXmlUtility.getXmlValue(elem, "description");
                                    String content = SHCommonXmlUtility.getXmlValue(elem, "content:encoded");
                                    // The description is cut at the first "<span class", so "Nice
                                    // app<span class=x>" keeps "Nice app"; without that marker the
                                    // text is kept whole.
                                    int startIndex = appDesc.indexOf("<span class");
                                    if (startIndex != -1) {
                                        appDesc = appDesc.substring(0, startIndex);
                                    }
                                    String mark = "https://play.google.com/store/apps/";
                                    // If the store prefix is absent, beginPos and endPos are both
                                    // -1, the scan is skipped and the link and package stay "".
                                    // Otherwise the scan moves forward to the first double quote
                                    // after the prefix.
                                    int beginPos = content.indexOf(mark);
                                    int endPos = beginPos;
                                    // find the closing quote of the store link
                                    while (endPos >= 0 && endPos < content.length()) {
                                        if (content.charAt(endPos) == '"') {
                                            break;
                                        } else {
                                            endPos++;
                                        }
                                    }
                                    // No closing quote before the end of content counts as no link
                                    // at all.
                                    if (endPos >= content.length()) {
                                        endPos = -1;
                                    }
                                    String appLocalUrl = "";
                                    String appPackageName = "";
                                    if (endPos != -1) {
                                        // The substring stops just before the quote, so a link
                                        // ending in "?id=a.b&hl=en" yields the package "a.b".
                                        appLocalUrl = content.substring(beginPos, endPos);
                                        // the package is the link's id parameter, without any parameter after it
                                        String id = Uri.parse(appLocalUrl).getQueryParameter("id");
                                        appPackageName = id != null ? id : "";
                                    }
                                    NormalAlertDO app = new NormalAlertDO();
                                    app.setAppName(appName);
                                    app.setAppDesc(appDesc);
                                    app.setAppLocalUrl(appLocalUrl);
                                    app.setAppPackageName(appPackageName);
                                    myRecommandList.add(app);
                                }
                                // The field only ever receives a fully built list, assigned after
                                // the loop ends.
                                mRecommandList = myRecommandList;

                                // A message is posted only for a non-empty list, so an empty feed
                                // never reaches didReceiveResponse.
                                if (mRecommandList.size() > 0) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        } else {
                            throw new IOException();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            }).start();

        }
    }

    /**
     * Only the picker request is handled here; a picked image goes to handleImage, and any other
     * result code closes the screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    handleImage(data.getData());
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called once a render from saveImage or shareImage has been written. bShared, as set when the
     * render started, decides whether to record a saved picture or start sharing.
     */
    @Override
    public void onPictureSaved(final Uri uri) {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Save path: registers destPath in the external images table so the picture shows up in
        // gallery apps.
        if(!bShared){
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            long dateTaken = System.currentTimeMillis();
            // The title is the 17-digit formatted time followed by the raw millisecond count.
            String title =  df.format(date) + dateTaken;

            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, destFileName);
            values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATA, destPath);
            // A failed insert is caught and logged, and the toast is still shown.
            Uri url = Uri.parse("content://media/external/images/media/");
            values.put(MediaStore.Images.Media.SIZE, new File(destPath).length());
            try {
            url = getContentResolver().insert(url, values);
            } catch (final Throwable t) {
                t.printStackTrace();
            }

            Toast.makeText(this, "Saved: " + destPath, Toast.LENGTH_SHORT).show();

        }else{
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // For a named target the list holds at least one intent, because shareToSNS renders
            // only after finding that target's app. The first intent becomes the chooser's main
            // intent and the rest are offered as initial intents.
            if(!shareTarget.equals("Other")){
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}) );
                chooserIntent.putExtra(Intent.EXTRA_TEXT, PhotoEdit.replaceBlank("#"+getString(R.string.app_name)));
                startActivity(chooserIntent);
            }else{
                // "Other" sends the file at EXPORT_IMAGE_TMP_PATH to any app that accepts images,
                // with a hashtag built from the app name.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                String selectedImagePath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
                Log.d("fisheye-test", "web path:" + selectedImagePath);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedImagePath)));
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT,  PhotoEdit.replaceBlank("#"+getString(R.string.app_name)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Please Chose"));
            }
        }
    }
    /**
     * Marks the picture as saved, shows a dialog built from the extra_input layout as a progress
     * indicator, and starts the render. The dialog is kept in progressDialog so onPictureSaved can
     * dismiss it.
     */
    private void saveCurrentImage() {
        bSaved = true;
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = mInflater.inflate(R.layout.extra_input, null);
        builder.setView(view);
        progressDialog = builder.show();
        saveImage();
    }
    /**
     * Renders into a ".export" folder under the app name as export.jpg; onPictureSaved then starts
     * the chooser.
     */
    private void shareImage() {
        mGPUImageView.saveToPictures(getString(R.string.app_name)+"/.export/", "export" + ".jpg", this);
    }
    String destPath;
    String destFileName;
    /**
     * The file name is the current millisecond count plus ".jpg". destPath and destFileName are
     * set before the render starts, because onPictureSaved reads them for the MediaStore row and
     * the toast.
     */
    private void saveImage() {
        String fileName = System.currentTimeMillis() + ".jpg";
        destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getApplicationContext().getString(R.string.app_name);
        destFileName = fileName;
        destPath = destPath + "/"+ fileName;
        mGPUImageView.saveToPictures(getString(R.string.app_name), fileName,
                this);
    }
    /**
     * Direct pass-through to saveToPictures with a caller-chosen album and name, with this
     * activity as listener.
     */
    private void saveImageTo(String targetAlbum, String targetName) {
        mGPUImageView.saveToPictures(targetAlbum, targetName, this);
    }
    /**
     * Returns false at once for a null bitmap or path, and otherwise returns compress's result. A
     * missing file is logged and rethrown, and the stream is closed in every case.
     */
    public boolean bitmapToFile(Bitmap bm, String filePath, Bitmap.CompressFormat format, int quality) throws IOException
    {
        if (bm == null || filePath == null)
            return false;

        FileOutputStream stream = null;
        boolean result = false;
        try {
            stream = new FileOutputStream(filePath);
            result = bm.compress(format, quality, stream);
        } catch (FileNotFoundException e) {
            Log.d("BaseImageService", "bitmapToFile error!");
            throw e;
        } finally {
            if (stream != null)
                stream.close();
        }
        return result;
    }

    /**
     * Installs the filter only when none is set yet or the new one is of another class. Picking
     * the same filter type again keeps the current instance and its adjusted strength, and a null
     * filter never replaces an existing one.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    /**
     * Forwards the seek bar value to the current adjuster, then asks the view to draw again so the
     * change shows at once.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * The handler passed to setImage is treated as the signal that the bitmap is loaded. Only then
     * is the aspect known and the stored filter applied.
     */
    private void handleImage(Uri selectedImage) {
        mGPUImageView.setImage(selectedImage,new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("fisheye-test", "set over");
                if(mGPUImageView.mGPUImage != null && mGPUImageView.mGPUImage.mCurrentBitmap != null && !mGPUImageView.mGPUImage.mCurrentBitmap.isRecycled()){
                    Bitmap bitmap = mGPUImageView.mGPUImage.mCurrentBitmap;
                    // For example, a 1920x1080 landscape bitmap gives 1080/1920 = 0.5625.
                    float aspect=(float) bitmap.getHeight()/(float)bitmap.getWidth();
                    mCurAsptio = aspect;
                    // An index outside 0 to 3 applies no filter.
                    if(selectedFishEyeIndex == 0){
                        switchFilterTo(new GPUImageSphereRefractionFilter(aspect,GPUImage.FISHEYERADIUSFORPICTURE, new PointF(0.5f,0.5f), 0.5f));
                    }else if(selectedFishEyeIndex == 1){
                        switchFilterTo(new GPUImageGlassSphereStyle2Filter(new PointF(0.5f,0.5f), 0.393f,aspect,0.71f));
                    }else if(selectedFishEyeIndex == 2){
                        switchFilterTo(new GPUImageSphereStyle2RefractionFilter(aspect,GPUImage.FISHEYERADIUSFORPICTURE, new PointF(0.5f,0.5f), -0.71f));
                    }else if(selectedFishEyeIndex == 3){
                        switchFilterTo(new GPUImageGlassSphereFilter(aspect,GPUImage.FISHEYERADIUSFORPICTURE, new PointF(0.5f,0.5f), 0.5f));
                    }
                }
            }
        });
    }

    /**
     * Opens the filter picker with the current aspect and maps the chosen filter back to an index.
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.button_choose_filter) {

            GPUImageFilterTools.showDialog(this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                @Override
                public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
                    // The chosen filter's class gives the index; any class not listed here becomes
                    // 1.
                    if(filter instanceof GPUImageSphereRefractionFilter){
                        selectedFishEyeIndex = 0;
                    }else if(filter instanceof GPUImageSphereStyle2RefractionFilter){
                        selectedFishEyeIndex = 2;
                    }else if(filter instanceof GPUImageGlassSphereFilter){
                        selectedFishEyeIndex = 3;
                    }else{
                        selectedFishEyeIndex = 1;
                    }
                    // The index is stored before the filter is applied, so the next opened image
                    // starts with this choice.
                    InstaFrameSpreadUtil.setCameraSelectedIndex(getApplicationContext(), selectedFishEyeIndex);
                    switchFilterTo(filter);
                }
            },false,mCurAsptio);
        }
    }
    /**
     * Item titles from menu_editor are matched as plain strings in onOptionsItemSelected, so they
     * must read exactly "Save", "Other" and the four share target names.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_editor, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True while the pending render is for sharing; onPictureSaved reads it to pick its branch.
     */
    private boolean bShared;
    /**
     * Builds one targeted intent for the requested target if its app is installed. Then it either
     * offers a download dialog or shows a "Sharing" dialog and starts the render.
     */
    private void shareToSNS(String target){
        shareTarget = target;
        targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        PackageManager pm = getPackageManager();
        boolean twitterInstalled = false;
        boolean instagramInstalled = false;
        boolean facebookInstalled = false;
        boolean googlePlusInstalled = false;
        // Lists every activity that accepts an image/jpeg send; only the one whose package matches
        // the requested target gets an intent.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent,
                0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("image/jpeg");
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject to be shared");
                if (shareTarget.equals("Instagram") && packageName.equals("com.instagram.android")) {
                    targetedShareIntent.setPackage(packageName);
                    String selectedImagePath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedImagePath)));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, PhotoEdit.replaceBlank("#"+getString(R.string.app_name)));
                    targetedShareIntents.add(targetedShareIntent);
                    instagramInstalled = true;
                } else if (shareTarget.equals("Facebook") && packageName.equals("com.facebook.katana")) {
                    targetedShareIntent.setPackage(packageName);
                    String selectedImagePath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedImagePath)));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, PhotoEdit.replaceBlank("#"+getString(R.string.app_name)));
                    targetedShareIntents.add(targetedShareIntent);
                    facebookInstalled = true;
                } else if (shareTarget.equals("Google+") && packageName.equals("com.google.android.apps.plus")) {
                    targetedShareIntent.setPackage(packageName);
                    String selectedImagePath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedImagePath)));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, PhotoEdit.replaceBlank("#"+getString(R.string.app_name)));
                    targetedShareIntents.add(targetedShareIntent);
                    googlePlusInstalled = true;
                } else if (shareTarget.equals("Twitter") && packageName.equals("com.twitter.android")) {
                    targetedShareIntent.setPackage(packageName);
                    String selectedImagePath = CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(this);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedImagePath)));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, PhotoEdit.replaceBlank("#"+getString(R.string.app_name)));
                    targetedShareIntents.add(targetedShareIntent);
                    twitterInstalled = true;
                }
            }
        }
        // A named target whose app was not found gets an install prompt instead of a render;
        // "Other" always goes on to render.
        if (shareTarget.equals("Instagram") && !instagramInstalled) {
            showDialog(this, "Please install Instagram first",
                    "http://market.android.com/details?id=com.instagram.android");
        } else if (shareTarget.equals("Google+") && !googlePlusInstalled) {
            showDialog(this, "Please install Google+ first",
                    "http://market.android.com/details?id=com.google.android.apps.plus");
        } else if (shareTarget.equals("Facebook") && !facebookInstalled) {
            showDialog(this, "Please install Facebook first",
                    "http://market.android.com/details?id=com.facebook.katana");
        } else if (shareTarget.equals("Twitter") && !twitterInstalled) {
            showDialog(this, "Please install Twitter first",
                    "http://market.android.com/details?id=com.twitter.android");
        } else {
            // An older progress dialog is dismissed first, so only one is tracked in
            // progressDialog.
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View contentV = mInflater.inflate(R.layout.extra_input, null);
            ((TextView)contentV.findViewById(R.id.textview_message)).setText("Sharing");
            builder.setView(contentV);
            progressDialog = builder.show();
            shareImage();
        }
    }

    /**
     * Shared by the save and share paths and dismissed in onPictureSaved.
     */
    AlertDialog progressDialog;
    private String shareTarget;
    /**
     * Rebuilt on each share and consumed by onPictureSaved, which removes the first entry.
     */
    List<Intent> targetedShareIntents;
    /**
     * The positive button, labelled "Cancel", only dismisses the dialog. The negative "Download"
     * button opens url with ACTION_VIEW.
     */
    private void showDialog(Context cxt, String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setMessage(msg);
        builder.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Download",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * bShared is set to true before dispatch, and only Save puts it back to false after starting
     * its render. A null title ends handling after the home check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId()==android.R.id.home){
            goBack();
        }
        bShared = true;
        if(item.getTitle()==null){
            return true;
        }
        if(item.getTitle().equals("Save")){
            saveCurrentImage();
            bShared = false;
        }else if(item.getTitle().equals("Instagram")){
            shareToSNS("Instagram");
        }else if(item.getTitle().equals("Google+")){
            shareToSNS("Google+");
        }else if(item.getTitle().equals("Facebook")){
            shareToSNS("Facebook");
        }else if(item.getTitle().equals("Twitter")){
            shareToSNS("Twitter");
        }else if(item.getTitle().equals("Other")){
            shareToSNS("Other");
        }
        return true;
    }
    /**
     * Goes straight back once a save has started; otherwise it asks for confirmation first.
     */
    protected void goBack(){
        if(!bSaved){
            showAlertDialog();
        }else{
            finish();
        }
    }
    /**
     * "Confirm" closes the activity without saving and "Cancel" keeps the user on this screen.
     */
    private void showAlertDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setTitle("Warn");
        alertDialog
                .setMessage("You have not saved the picture, Are you sure you want to return to the home page?");
        alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Back goes through the same unsaved-picture check as the up button, and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the update time only for a non-empty list, which holds off the next fetch for three
     * hours. The list is stored whether or not it is empty.
     */
    @Override
    public void didReceiveResponse(String responseString) {
        if (mRecommandList != null && mRecommandList.size()>0) {
            InstaFrameSpreadUtil.setLastUpdateTime(System.currentTimeMillis(), this);
        }
        InstaFrameSpreadUtil.saveRecommandAppInfoList(mRecommandList,this);
    }

    /**
     * Does nothing; fetch failures are only logged inside the worker thread.
     */
    @Override
    public void didFailToReceiveResponse(String responseString) {
    }

    @Override
    public void didCancelUrlConnectiong() {
    }
}
