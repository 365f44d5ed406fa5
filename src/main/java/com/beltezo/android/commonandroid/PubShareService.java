/*
 * Holds process-wide shared state in one lazily created instance: a backup-URL flag, a server
 * time, a local time and a loading dialog. getInstance is synchronized, so concurrent first calls
 * still create only one object. The private constructor blocks any other instantiation.
 */
package com.beltezo.android.commonandroid;

import android.app.ProgressDialog;

import java.util.Date;
import java.util.HashMap;

public class PubShareService {


	

	/**
	 * Starts false until a caller sets it.
	 */
	private boolean shoudUseBackupUrl=false;
	private Date serverTime;
	private Date localTime;
	private ProgressDialog pubLoadingView;
	
	public boolean isShoudUseBackupUrl() {
		return shoudUseBackupUrl;
	}

	public void setShoudUseBackupUrl(boolean shoudUseBackupUrl) {
		this.shoudUseBackupUrl = shoudUseBackupUrl;
	}

	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	public Date getLocalTime() {
		return localTime;
	}

	public void setLocalTime(Date localTime) {
		this.localTime = localTime;
	}

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PubShareService INSTANCE = null;

	private PubShareService() {

	}

	public static synchronized PubShareService getInstance() {
		if (INSTANCE == null) {

			INSTANCE = new PubShareService();
			
		}

		return INSTANCE;
	}

	private HashMap<String, String> enLanguageMap;
	private HashMap<String, String> jaLanguageMap;



	public ProgressDialog getPubLoadingView() {
		return pubLoadingView;
	}

	public void setPubLoadingView(ProgressDialog pubLoadingView) {
		this.pubLoadingView = pubLoadingView;
	}
	
}
