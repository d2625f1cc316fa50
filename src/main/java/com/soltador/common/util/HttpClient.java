/*
 * Fetches the text at one URL on a background thread and reports it through an OnComplete
 * callback, turning a null result into the error "Error".
 */
package com.soltador.common.util;

import android.os.AsyncTask;

public class HttpClient extends AsyncTask<String, Void, String> {

	private OnComplete onComplete;

	public interface OnComplete {
		void onComplete(String result, String error);
	}

	public void setOnCompleteListener(OnComplete onComplete) {
		this.onComplete = onComplete;
	}

	@Override
	protected String doInBackground(String... urls) {

		// Only the first argument is fetched; any further URLs are ignored.
		return CommonUtil.loadStringFromURL(urls[0]);
	}

	@Override
	protected void onPostExecute(final String result) {
		if (onComplete == null)
			return;

		try {
			if (result == null)
				onComplete.onComplete(null, "Error");
			else
				onComplete.onComplete(result, null);
		} catch (Exception exception) {
			// Exceptions thrown by the callback are caught here so they do not escape
			// onPostExecute.
			Logger.print(exception);

		}

	}

	public void execute(final String path, final OnComplete onComplete) {
		execute(new String[] { path });
		if (onComplete != null)
			this.onComplete = onComplete;
	}

	public static HttpClient createInstance() {
		return new HttpClient();
	}

}
