/*
 * Fetches the device advertising ID from Google Play services on a background thread and reports
 * it to a listener on the main thread. getUID stores the listener and starts the task.
 * doInBackground returns the id or records the exception message. onPostExecute then calls
 * onSuccess with a non-empty id, or onError with that message.
 */
package com.soltador.promo;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.soltador.common.util.Logger;

import java.io.IOException;

class GetUID extends AsyncTask<Void, Void, String> {

	private Context			context;
	private GetUIDListener	uidListener;
	private String			message;

	public GetUID( Context context ) {
		this.context = context;
	}

	public void getUID( GetUIDListener uidListener ) {
		this.uidListener = uidListener;
		// As an AsyncTask, each instance can be executed once; a second getUID call on the same
		// instance throws IllegalStateException.
		execute();
	}

	@Override
	protected String doInBackground( Void... params ) {
		try {
			// getAdvertisingIdInfo blocks and may not be called on the main thread, which is why
			// it runs in doInBackground.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
			return adInfo.getId();

		} catch ( NullPointerException e ) {
			Logger.print( e );
			// message is written here on the worker thread, and AsyncTask makes that write visible
			// to onPostExecute on the main thread.
			message = e.getMessage();
		} catch ( IllegalStateException e ) {
			Logger.print( e );
			message = e.getMessage();
		} catch ( GooglePlayServicesRepairableException e ) {
			Logger.print( e );
			message = e.getMessage();
		} catch ( IOException e ) {
			Logger.print( e );
			message = e.getMessage();
		} catch ( GooglePlayServicesNotAvailableException e ) {
			Logger.print( e );
			message = e.getMessage();
		} catch ( Exception e ) {
			Logger.print( e );
			message = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute( String uid ) {
		if ( uidListener != null ) {
			// A null or empty id counts as failure; an empty id that came without an exception
			// reports a null message.
			if ( TextUtils.isEmpty( uid )) {
				uidListener.onError( message );
			} else {
				uidListener.onSuccess( uid );
			}
		}
	}

	interface GetUIDListener {
		void onSuccess( String uid );

		void onError( String message );
	}
}
