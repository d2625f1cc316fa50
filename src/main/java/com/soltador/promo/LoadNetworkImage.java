/*
 * Downloads a promo image on a background thread through a per-app file cache and reports the
 * bitmap and any error message to a callback on the main thread. Each load overload sets the cache
 * folder from the app name, then starts the task with a URL built by PromoUtils. doInBackground
 * returns a cached file that has not expired and still decodes; otherwise it downloads the URL
 * into that file and decodes it. Each instance can run only once.
 */
package com.soltador.promo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.soltador.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LoadNetworkImage extends AsyncTask<String, Void, Bitmap> {

	private OnComplete	onComplete;
	private String errorMessage;
	private String dirName;

	public LoadNetworkImage(OnComplete onComplete) {
		this.onComplete = onComplete;
	}

	public void load(AppsVO mItem, int adapterPosition) {
		dirName = mItem.appName;
		// The adapter position is passed on to PromoUtils, which picks the image URL from the item
		// and that position.
		execute(PromoUtils.getPromoAppImage(mItem, adapterPosition));
	}


	public void load(TargetVO targetApp) {
		dirName = targetApp.appName;
		execute(PromoUtils.getTargetAppIcon(targetApp));
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		File cache = null;
		try {
			URL url = new URL(params[0]);
			Logger.print("CrossPromo", "Trying to load URL: " + url + " (" + PromoUtils.getHashCode(url) + ")");
			// The file name is a hash of the URL, so the same URL under the same app name maps to
			// the same cache file.
			cache = new File(PromoUtils.getCacheDirectory(dirName),
					PromoUtils.getHashCode(url));
			if (cache.exists()) {
				Logger.print("CrossPromo", "is present in Cache? YES");
				// An expired file, or one that no longer decodes, falls through to a fresh
				// download into the same file.
				if ( PromoUtils.isExpired(cache)) {
					Logger.print("CrossPromo", "is Cache Expired? YES");
					// cache expired
				} else {
					Logger.print("CrossPromo", "is Cache Expired? NO");
					// cache not expired
					Bitmap bitmap = BitmapFactory.decodeFile(cache.getAbsolutePath());
					if (bitmap != null) {// bitmap can be null, if the cached
						// file is not a complete image
						Logger.print("CrossPromo", "is valid Bitmap? YES");
						return bitmap;
					} else {
						Logger.print("CrossPromo", "is valid Bitmap? NO");
					}
				}
			} else {
				Logger.print("CrossPromo", "is present in Cache? NO");
				// The empty file is created before the download; if the download fails, it stays,
				// decodes to null next time, and so triggers another download.
				cache.createNewFile();
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream connInputStream = connection.getInputStream();
			
			Logger.print("CrossPromo", "save to cache");
			//save to cache
			FileOutputStream fileOutputStream = new FileOutputStream(cache);
			byte[] buffer = new byte[1024];
			int read;
			// The loop copies 1 KB chunks until read returns -1 at the end of the stream.
			while ((read = connInputStream.read(buffer)) > -1) {
				fileOutputStream.write(buffer, 0, read);
			}
			fileOutputStream.close();
			connInputStream.close();
			//createBitmap
			Logger.print("CrossPromo", "create bitmap from file");
			// Bytes that are not a valid image decode to null, so the callback then gets a null
			// bitmap with a null message.
			return BitmapFactory.decodeFile(cache.getAbsolutePath());
		} catch (IOException e) {
			Logger.printE("CrossPromo", e.getMessage());
			Logger.print(e);
			// errorMessage is set on the worker thread and read in onPostExecute, which AsyncTask
			// runs after doInBackground returns.
			errorMessage = e.getMessage();
		} catch (Exception e) {
			Logger.printE("CrossPromo", e.getMessage());
			Logger.print(e);
			errorMessage = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (onComplete != null) {
			// The callback fires on success and on failure alike; a null bitmap signals failure,
			// with the message when an exception caused it.
			onComplete.onFinished(result, errorMessage);
		}
	}

	interface OnComplete {
		void onFinished(Bitmap bitmap, String message);
	}

}
