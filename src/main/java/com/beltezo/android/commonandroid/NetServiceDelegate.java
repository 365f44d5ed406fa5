package com.beltezo.android.commonandroid;

/**
 * Hears how a feed request ended.
 */
public interface NetServiceDelegate {

	public void didReceiveResponse(String responseString);

	public void didFailToReceiveResponse(String failReason);

	/**
	 * A cancel is reported through its own call, apart from a failure.
	 */
	public void didCancelUrlConnectiong();
}
