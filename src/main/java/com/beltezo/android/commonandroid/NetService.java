/*
 * Runs one HTTP request on an AsyncTask and sends the outcome to a NetServiceDelegate. On HTTP 200
 * the delegate gets the whole body; otherwise it gets a cancel or failure callback. The body is
 * read line by line, joined with '\r' and written to the debug log. The connect timeout and the
 * delegate come from the outer instance's fields, which are read when the task runs.
 */
package com.beltezo.android.commonandroid;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetService {

	class SpreadHttpRequest extends AsyncTask<String, Integer, Boolean> {
		private String responseString;

		/**
		 * InputStream から String
		 */
		private String readStream(InputStream is) throws IOException {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line = "";
			StringBuffer buf = new StringBuffer();

			while ((line = in.readLine()) != null) {
				// A cancel is checked once per line; throwing makes sendRequest return false.
				if (isCancelled()) {
					throw new IOException();
				} else {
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
		private boolean sendRequest(String endPoint) {
			HttpURLConnection conn = null;
			boolean isSucceed = false;

			try {
				/* URLConnection の生成 */
				URL url = new URL(endPoint);
				conn = (HttpURLConnection) url.openConnection();
				// Timeout in milliseconds, taken from the outer field at connection time.
				conn.setConnectTimeout(timeoutInterval);

				conn.connect();

				/* レスポンスメッセージ受信 */
				int response = conn.getResponseCode();
				if (response != HttpURLConnection.HTTP_OK) {
					throw new IOException();
				} else {
					this.responseString = this.readStream(conn.getInputStream());
					// Logs the whole body under one debug tag.
					Log.d("netservice-test", responseString);
					isSucceed = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return isSucceed;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (params.length > 0) {
				return this.sendRequest(params[0]);
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, so every delegate callback arrives there.
			if (result) {
				if (this.responseString != null) {
					delegate.didReceiveResponse(this.responseString);
				}
			} else {
				if (this.isCancelled()) {
					delegate.didCancelUrlConnectiong();
				} else {
					delegate.didFailToReceiveResponse("Failed to get response.");
				}
			}
		}

	}

	/**
	 * Receives exactly one of the three callbacks for each finished request.
	 */
	private NetServiceDelegate delegate;
	private int timeoutInterval;
}
