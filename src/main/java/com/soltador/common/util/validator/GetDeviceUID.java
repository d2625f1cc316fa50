/*
 * Looks up the device's advertising identifier through Google Play Services on a background thread
 * and reports it to a listener. A caller constructs it with a Context, then calls getDeviceUID
 * once, which stores the listener and starts the task. doInBackground either returns the ID or
 * keeps the exception text. onPostExecute then picks onSuccess or onError on the main thread.
 */
package com.soltador.common.util.validator;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.soltador.common.util.Logger;

import java.io.IOException;

public class GetDeviceUID extends AsyncTask<Void, Void, String> {

	private Context context;
	private GetUIDListener uidListener;
	/**
	 * Last exception text from doInBackground, passed to onError; it stays null when the lookup
	 * returned no ID without throwing.
	 */
	private String message;

	public GetDeviceUID(Context context) {
		this.context = context;

	}

	public void getDeviceUID(GetUIDListener uidListener) {
		this.uidListener = uidListener;
		// An AsyncTask instance can be executed only once, so each GetDeviceUID object serves a
		// single lookup.
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return advertisingInfo.getId();

		} catch (NullPointerException e) {
			Logger.print(e);
			message = e.getMessage();

		} catch (IllegalStateException e) {
			Logger.print(e);
			message = e.getMessage();

		} catch (GooglePlayServicesRepairableException e) {
			Logger.print(e);
			message = e.getMessage();

		} catch (IOException e) {
			Logger.print(e);
			message = e.getMessage();

		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.print(e);
			message = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String gaId) {
		if (uidListener != null) {
			// A null or empty ID counts as failure, so onError can fire with a null message even
			// when nothing was thrown.
			if (TextUtils.isEmpty(gaId))
				uidListener.onError(message);
			else
				uidListener.onSuccess(gaId);
		}
	}

	public interface GetUIDListener {
		void onSuccess(String uid);

		void onError(String message);
	}

}
