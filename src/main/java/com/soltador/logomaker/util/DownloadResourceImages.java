/*
 * Fetches every shape in a list whose local file is missing, streaming each one from
 * BASE_URL/assets/<category>/<name> into filesDir/images/<category>/<name>. When the first attempt
 * asks for it, the shape is retried once against ALTERNATE_BASE_URL. getResource stores the
 * context, list and listener in fields and starts DownloadResources on AsyncTask's thread pool.
 * The task shows a non-cancelable ProgressDialog, sets AppConstants.repainted, downloads the
 * shapes one by one while publishing per-file progress, and returns whether any shape ended with a
 * null result. onPostExecute dismisses the dialog and calls listener.onComplete("Complete") only
 * when that result is true.
 */
package com.soltador.logomaker.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.soltador.common.util.CommonUtils;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * this class is responsible for downloading assets from the server if they are
 * not available in the device
 * 
 */
public class DownloadResourceImages {
	private ArrayList<ShapeVO> mShapeList;
	private Context context;
	private FireBaseListener listener;

	public void getResource(Context context, ArrayList<ShapeVO> shapeList,FireBaseListener listener) {
		this.mShapeList = shapeList;
		this.context = context;
		this.listener = listener;
		new DownloadResources().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void saveBitmap(Bitmap bitmap, ShapeVO shapeVO) {
		try {
			String category = shapeVO.getCategory();
			String name = shapeVO.name;
			File directory;
			if (AppConstants.repainted) {
				directory = new File(context.getFilesDir(), "images");
			} else {
				directory = new File(context.getFilesDir(), "images_temp");
			}
			if (!directory.exists()) {
				directory.mkdir();
			}
			File categoryDirectory = new File(directory, category);
			if (!categoryDirectory.exists()) {
				categoryDirectory.mkdir();
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(new File(categoryDirectory, name));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (os != null) {
					os.close();
				}
			}
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	@SuppressLint("StaticFieldLeak")
	class DownloadResources extends AsyncTask<String, Integer, Boolean> {

		private InputStream inputStream;
		private OutputStream outputStream;
		private HttpURLConnection httpURLConnection;
		private File downloadFilePath;
		private ProgressDialog mProgressDialog;
		private String progressMsg;
		/**
		 * This makes a socket timeout trigger at most one alternate-server attempt per shape;
		 * doInBackground resets it before each missing shape.
		 */
		boolean checkAlternateServer = false;
		private int progressValue = 0;
		private String CHK_ALTERNATE_SERVER = "Check Alternate Server";
		/**
		 * This stays null if the resource lookup fails; a second timeout then returns null, which
		 * counts like any other null result.
		 */
		private String TIME_OUT_EXCEPTION;

		DownloadResources() {
			try {
				TIME_OUT_EXCEPTION = context.getString(R.string.try_after_sometime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(context.getResources().getString(R.string.pro_downloading_temp));

				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				TextView progressBoxText = mProgressDialog.findViewById(android.R.id.message);
				// CENTER_HORIZONTAL and CENTER_VERTICAL are distinct bit flags, so adding them
				// equals OR-ing them into Gravity.CENTER.
				progressBoxText.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unused")
		protected Boolean doInBackground(String... files) {
			AppConstants.repainted = true;
			try {
				String imageBaseUrl = AppManager.BASE_URL + "assets/";
				String alternatebaseUrl = AppManager.ALTERNATE_BASE_URL + "assets/";
				boolean isThereAnyNoDataImage = false;
				for (int i = 0; i < mShapeList.size(); i++) {
					ShapeVO shapeVO = mShapeList.get(i);
					if (!shapeVO.getFile(context).exists()) {
						checkAlternateServer = false;
						progressMsg = getDownloadingCategoryString(shapeVO.name);
						// downloadFile returns null after a completed copy as well as on 404, I/O
						// error or cancel. Its only non-null results are CHK_ALTERNATE_SERVER, the
						// timeout message and the no-internet message.
						String downloadResult = downloadFile(imageBaseUrl + shapeVO.getCategory().replace(" ", "%20") + "/" + shapeVO.name, shapeVO);
						if (!TextUtils.isEmpty(downloadResult)) {
							// Only CHK_ALTERNATE_SERVER triggers the retry. A second
							// CHK_ALTERNATE_SERVER or any message string leaves the flag
							// untouched, while a null from either attempt sets it.
							if (downloadResult.equals(CHK_ALTERNATE_SERVER))
								downloadResult = downloadFile(alternatebaseUrl + shapeVO.getCategory().replace(" ", "%20") + "/" + shapeVO.name, shapeVO);
						}
						if (downloadResult == null) {
							isThereAnyNoDataImage = true;
						}
					}
				}
				return isThereAnyNoDataImage;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On an unexpected exception the shapes not fetched count as missing.
			return true;
		}

		private String downloadFile(String fileUrl, ShapeVO shapeVO) {
			try {
				File directory = new File(context.getFilesDir(), "images");
				if (!directory.exists()) {
					directory.mkdir();
				}
				directory = new File(directory, shapeVO.getCategory());
				if (!directory.exists()) {
					directory.mkdir();
				}
				downloadFilePath = new File(directory + File.separator + shapeVO.name);
				URL url = new URL(fileUrl);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(30 * 1000); // 30 sec
				httpURLConnection.connect();
				// A 404 means no retry; any other non-200 status, such as 500, sends
				// doInBackground to the alternate server.
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					return null;
				} else if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return CHK_ALTERNATE_SERVER;
				} else {
					// getContentLength is -1 when the server sends no length; no progress is then
					// published and the dialog stays indeterminate.
					int lengthOfFile = httpURLConnection.getContentLength();
					long bytesRead = 0;
					inputStream = httpURLConnection.getInputStream();
					outputStream = new FileOutputStream(downloadFilePath);
					byte[] buffer = new byte[1024];
					int numOfBytesRead;
					while ((numOfBytesRead = inputStream.read(buffer)) != -1) {
						// On cancel the partially written file is left on disk.
						if (isCancelled()) {
							inputStream.close();
							return null;
						}
						bytesRead += numOfBytesRead;
						if (lengthOfFile > 0) {
							mProgressDialog.setProgressNumberFormat(CommonUtils.bytes2String(bytesRead) + "/" + CommonUtils.bytes2String(lengthOfFile));
							// Each file fills 0 to 80 of the 100-step bar: 512 KB of 1024 KB gives
							// 524288*80/1048576 = 40. The multiply is done in long so large files
							// do not overflow int.
							progressValue = (int) ((bytesRead * 80) / lengthOfFile);
							publishProgress(progressValue);
						}
						outputStream.write(buffer, 0, numOfBytesRead);
					}
				}
			} catch (SocketTimeoutException timex) {
				timex.printStackTrace();
				Log.d("TimeOutException", "TimeOutException");
				// The first timeout for this shape asks for the alternate server; a timeout there
				// logs the Answers event and returns the localized try-later message.
				if (!checkAlternateServer) {
					checkAlternateServer = true;
					return CHK_ALTERNATE_SERVER;
				} else {
					FabricLog.logFabricCustomEvent(FabricLog.SOCKET_TIME_OUT_EXCEPTION);
					return TIME_OUT_EXCEPTION;
				}
			} catch (UnknownHostException uhex) {

				// An unknown host returns the internet-connection message, which is neither null
				// nor the retry sentinel, so it neither retries nor sets the flag.
				return context.getResources().getString(R.string.please_check_your_internet_connection);

			} catch (IOException iox) {
				iox.printStackTrace();
			} finally {
				try {
					if (outputStream != null) outputStream.close();
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpURLConnection != null) httpURLConnection.disconnect();
			}
			return null;
		}

		/**
		 * This runs on the main thread; the first update switches the dialog from indeterminate to
		 * a 0 to 100 bar showing the current shape's message.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setMessage(progressMsg);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(values[0]);
		}

		protected void onPostExecute(Boolean isThereNoDataImages) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A false result means no shape was missing or every attempt ended with a message
			// string; the dialog is then dismissed without notifying the listener.
			if (isThereNoDataImages && listener != null) {
				listener.onComplete("Complete");
			}
		}

		/**
		 * Falls back to the generic downloading text when the formatted resource is not found;
		 * doInBackground passes the shape name here.
		 */
		private String getDownloadingCategoryString(String category) {
			String downloadingText = "";
			try {
				downloadingText = context.getResources().getString(R.string.pro_downloading_resource, CommonUtils.CapsFirst(category));
			} catch (Resources.NotFoundException nfe) {
				downloadingText = context.getResources().getString(R.string.pro_downloading_temp);
				nfe.printStackTrace();
			}

			return downloadingText;
		}
	}
}
