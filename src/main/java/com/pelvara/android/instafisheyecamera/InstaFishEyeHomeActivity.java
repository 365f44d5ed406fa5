/*
 * Drives the app's start screen: a full-screen layout holding an inflated button grid with a
 * camera button, a gallery button and two recommended-app buttons. The camera and gallery buttons
 * check their permission sets through a shared PermissionUtil. If the permissions are held, they
 * start FishEyeCameraActivity or ActivityGallery at once; if not, they request them, and
 * onRequestPermissionsResult checks again and starts the same screen. The recommend buttons read a
 * stored list of recommended apps and either launch an installed one through its launcher activity
 * or offer a download dialog. The back key is intercepted to show a quit-and-rate dialog, whose
 * quit button ends the process.
 */
package com.pelvara.android.instafisheyecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltezo.android.commonandroid.cursor.KeyCursorManager;
import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.pelvara.android.instafisheyecamera.utils.GridRelativeLayout;
import com.pelvara.android.instafisheyecamera.utils.PermissionUtil;

import java.util.List;

public class InstaFishEyeHomeActivity extends AppCompatActivity {
	public static int SELECT_PICTURE = 1001;
	public static int TAKE_PICTURE = 1002;
	private Context mContext;
	private String savedPath;
	private String responseString;
	GridRelativeLayout gridLayout;
	private KeyCursorManager cursorManager = null;
	int mPosition = -1;
	String mTitle = "";
	protected List<NormalAlertDO> mRecommandList;
	private ImageButton cameraButton;
	private ImageButton galleryButton;
	private ImageButton recommandButton1;
	private ImageButton recommandButton2;

	static final public String ADWHIRL_META_DATA_KEY = "ADMOB_PUBLISHER_ID";
	static final public String ADMOB_PUBLISHER_INTERSTITIALAD_KEY = "ADMOB_PUBLISHER_INTERSTITIALAD_ID";
	/**
	 * Reads one entry of the manifest's application meta-data as a string. Any failure is printed
	 * and turns into a null return, so callers must handle null. This covers an unknown package,
	 * an absent meta-data bundle, and a missing key, whose null get result throws on toString
	 * inside the try.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData.get(name).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag and the hidden action bar are applied before setContentView, so the
        // screen is shown without a status bar or title bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        setContentView(R.layout.activity_main);
		 // This must be assigned before any click listener below can fire, since both permission
		 // paths and onRequestPermissionsResult call it; the field itself is declared further
		 // down.
		 permissionUtil = new PermissionUtil();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the grid gets its sizing only from the match-parent params
		// it is added with on the next line.
		gridLayout = (GridRelativeLayout) inflater.inflate(R.layout.activity_main_buttongroup, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((RelativeLayout) findViewById(R.id.layout_buttongroup)).addView(gridLayout, params);

		// Keeps this activity as the context that the recommend listener passes to
		// InstaFrameSpreadUtil.
		mContext = this;
		cursorManager = new KeyCursorManager(this);

		// The buttons are looked up in gridLayout rather than the activity, because they live in
		// the separately inflated grid.
		cameraButton = (ImageButton) gridLayout.findViewById(R.id.button_camera);
		galleryButton = (ImageButton) gridLayout.findViewById(R.id.button_gallery);
		recommandButton1 = (ImageButton) gridLayout.findViewById(R.id.button_recommand1);
		recommandButton2 = (ImageButton) gridLayout.findViewById(R.id.button_recommand2);

        cameraButton.setOnClickListener(new OnClickListener(){
            @Override
			public void onClick(View v){
				// If already granted, the camera screen opens at once. Otherwise
				// PERMISSION_CAMERA_REQUEST routes the user's answer back to
				// onRequestPermissionsResult, which opens the screen after a grant.
				if (permissionUtil.verifyPermissions(InstaFishEyeHomeActivity.this,permissionUtil.getCameraPermissions())) {
					Intent intent = new Intent(getApplicationContext(), FishEyeCameraActivity.class);
					startActivity(intent);
				}else {
					ActivityCompat.requestPermissions(InstaFishEyeHomeActivity.this, permissionUtil.getCameraPermissions(), PERMISSION_CAMERA_REQUEST);
				}
			}

        });

        galleryButton.setOnClickListener(new OnClickListener(){
            @Override
			public void onClick(View v){
				// Same pattern as the camera button, using the gallery permission set and
				// PERMISSION_GALLERY_REQUEST.
				if (permissionUtil.verifyPermissions(InstaFishEyeHomeActivity.this,permissionUtil.getGalleryPermissions())) {
					Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
					startActivity(intent);
				}else {
					ActivityCompat.requestPermissions(InstaFishEyeHomeActivity.this, permissionUtil.getGalleryPermissions(), PERMISSION_GALLERY_REQUEST);
				}
			}

        });

        // Each recommend button takes its entry of the stored recommended list; with none,
        // nothing happens.
        OnClickListener recommandListener = new OnClickListener(){
            @Override
			public void onClick(View v){
				// The list is re-read from InstaFrameSpreadUtil on every tap rather than cached
				// when the screen is created.
				mRecommandList = InstaFrameSpreadUtil.getRecommandAppInfoList(mContext);
				// Any view other than recommandButton1, in practice recommandButton2, maps to
				// index 1.
				mPosition = (v == recommandButton1) ? 0 : 1;
				// Example: with a stored list of one entry, button 2 gets position 1, size 1 <= 1
				// holds and the tap returns, while button 1 still works with index 0.
				if (mRecommandList == null || mRecommandList.size() <= mPosition) {
					return;
				}
				NormalAlertDO normalAlert = mRecommandList.get(mPosition);
				// An installed app is launched directly; a NameNotFoundException from openApp is
				// only printed, so that tap does nothing visible.
				if (isAppInstalled(normalAlert.getAppPackageName())) {
					try {
						openApp(normalAlert.getAppPackageName());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					popupRecommandWindow(normalAlert);
				}
			}

        };
        recommandButton1.setOnClickListener(recommandListener);
        recommandButton2.setOnClickListener(recommandListener);

        TextView textViewVersion = (TextView) findViewById(R.id.str_version);
        textViewVersion.setText("Ver: " + InstaFrameSpreadUtil.getAppVersion(this));


    }

	/**
	 * Shared by both click listeners and onRequestPermissionsResult; it is created in onCreate.
	 */
	private PermissionUtil permissionUtil;
	/**
	 * The two codes must differ, because the result callback uses them to tell which screen to
	 * open.
	 */
	public static final int PERMISSION_CAMERA_REQUEST = 2001;
	public static final int PERMISSION_GALLERY_REQUEST =  2002;

//	if needed permission granted by the user, it will go to the next code stage
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// grantResults is not read. Each case asks PermissionUtil again, so the screen opens only
		// if verifyPermissions now passes, and a denial leaves the user on this screen.
		switch (requestCode) {
			case PERMISSION_CAMERA_REQUEST:
				if (permissionUtil.verifyPermissions(this,permissionUtil.getCameraPermissions() )) {
					Intent intent = new Intent(getApplicationContext(), FishEyeCameraActivity.class);
					startActivity(intent);
				}
				break;
			case PERMISSION_GALLERY_REQUEST:
				if (permissionUtil.verifyPermissions(this,permissionUtil.getGalleryPermissions() )) {
					// ActivityGallery makes its own pick.
					Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
					startActivity(intent);
				}

				break;

			default:
				// Request codes not issued by this screen are left to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


    /**
     * A package counts as installed when the package manager can return its info.
     * NameNotFoundException is printed and leaves pi null, which gives false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null;
    }

    /**
     * Runs a MAIN/LAUNCHER query restricted to the package, takes the first matching activity and
     * starts it through an explicit ComponentName. getPackageInfo throws NameNotFoundException for
     * an unknown package, and the caller catches it.
     */
    private void openApp(String packageName) throws PackageManager.NameNotFoundException {

        PackageManager manager = getPackageManager();
        PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(info.packageName);
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        ResolveInfo app = list.iterator().next();
        if (app != null) {
            String className = app.activityInfo.name;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName(packageName, className);
            i.setComponent(componentName);
            startActivity(i);
        }
    }


    protected void popupRecommandWindow(final NormalAlertDO  normalAlert) {

        // The title is fixed; the message is the app name, a line break, then its description. The
        // Download button opens the same entry's getAppLocalUrl.
        new AlertDialog.Builder(this).setTitle("Recommended new app").setMessage(normalAlert.getAppName()+ "\n" +normalAlert.getAppDesc())
                .setNegativeButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(normalAlert.getAppLocalUrl()));
                        // An item without a store link, or a link that nothing here can open,
                        // opens nothing.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Action for 'Download' button.
                    }
                })
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'Cancel' button.
                        dialog.dismiss();
                    }
                })
                .show();
    }

	//////////// Create a Exit Dialog////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed by returning true, so it never finishes this screen directly; it only
		// opens the quit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showRateDialog(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static and driven only by the Context passed in, so that context must be able to show
	 * dialogs, such as an Activity. It inflates common_rate_dialog and fills its text and three
	 * buttons using R.string.app_name. The dialog is created before the buttons are wired so that
	 * each listener can dismiss it.
	 */
	public static void showRateDialog(final Context mContext) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.common_rate_dialog, null);
		builder.setView(v);
		final String appName = mContext.getString(R.string.app_name);
		builder.setTitle("Quit " + appName);

		final AlertDialog dialog = builder.create();
		TextView popupChoice = (TextView) v.findViewById(R.id.tv_rate);
		popupChoice.setText("    Are you sure you want to quit " +appName+ " now? " +
				"And If you enjoy using " +appName+ ", please take a moment to rate it. " +
				"Thanks for your support!");
		popupChoice.setTypeface(Typeface.SERIF, Typeface.BOLD);

		// create a 'Rate" button at the pop dialog
		Button rateAppButton = (Button) v.findViewById(R.id.button_rate);
		rateAppButton.setText("Rate " + appName);
		rateAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// This builds a store link from this app's own package name. The market scheme
				// needs a store app that can handle it, otherwise nothing opens.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ mContext.getApplicationInfo().packageName)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// The dialog is dismissed whether or not the store could be opened.
				dialog.dismiss();
			}
		});

		///Quit app
		Button cancelAppButton = (Button) v.findViewById(R.id.button_ratelater);
		cancelAppButton.setText("Quit App");
		cancelAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Kills this app's process outright instead of finishing the activity, so the
				// normal finish path of the activity is skipped; the dialog is dismissed first.
				Process.killProcess(Process.myPid());
			}
		});

		///cancel rate
		Button noRateAppButton = (Button) v.findViewById(R.id.button_dontrate);
		noRateAppButton.setText("Cancel");
		noRateAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
