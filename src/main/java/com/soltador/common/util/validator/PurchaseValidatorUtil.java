/*
 * Runs tamper and purchase checks for the app and reports findings through a listener.
 * Construction loads a package blacklist from a stored file, a bundled asset or a server reply,
 * and starts an advertising-ID lookup. doSignatureCheck, isValidOrderId and checkValidPayload then
 * test the signing certificate, installed blacklisted packages, the order ID prefix and the
 * purchase payload. Failures set static flags and append tags and codes to two builders shared by
 * all checks, and the listener receives them as events. getInstance keeps one shared instance.
 */
package com.soltador.common.util.validator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.soltador.LogoMaker.R;
import com.soltador.common.util.HttpClient;
import com.soltador.common.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseValidatorUtil {

	private Context mContext;
	// replaced by the value of R.string.test_string in checkSignature()
	private static String MY_CERTIFICATE_STRING = "ABC";
	/**
	 * Only ever set to true in this class, so once a check fails the flag stays set for the rest
	 * of the process.
	 */
	public static boolean isInvalidCertificate = false;
	public static boolean isInvalidGpa = false;
	public static final String LOG_CUSTOM_EVENT_APP_VALIDATION = "AppValidation";
	public static final String LOG_CUSTOM_EVENT_ATTRIBUTE_TYPE = "Type";

	private static final String BLACK_LIST_JSON_FILE_NAME = "BlackList_V1.0.json";
	private static final String BLACK_LIST_URL = System.getProperty("logomaker.blacklist.url", "https://www.validation-host.example/app/AppValidation/" + BLACK_LIST_JSON_FILE_NAME);

	/**
	 * Tags accumulate across checks, e.g. "CERT_LP_", while mErrorCodeBuilder collects the
	 * matching codes, e.g. "CL"; neither is cleared, so repeated checks append again.
	 */
	private StringBuilder mLogStrBuilder = new StringBuilder();
	private StringBuilder mErrorCodeBuilder = new StringBuilder();
	private PurchaseValidatorListener mListener;
	/**
	 * Static, so every instance shares it; each parseJson call clears and refills it, and the last
	 * JSON parsed wins.
	 */
	private static ArrayList<String> mLuckyPackageList = new ArrayList<String>();
	private String mUid = "";
	private static String ORDER_PREFIX = "GPA.";
	private static PurchaseValidatorUtil _instance;

	public PurchaseValidatorUtil(Context mContext) {
		this.mContext = mContext;
		// The download finishes asynchronously, so the stored file or the asset is parsed right
		// away and a later server reply replaces the list.
		checkAndDownloadFile();
		assignUid();
	}

	public void setPurchaseValidatorListener(PurchaseValidatorListener mListener) {
		this.mListener = mListener;
	}

	private void checkAndDownloadFile() {
		downloadFile();
		File rootDir = mContext.getFilesDir();
		File blackListJSONFile = new File(rootDir, BLACK_LIST_JSON_FILE_NAME);
		// The bundled asset is used only when no stored copy exists; once saved, later runs read
		// the stored file.
		if (blackListJSONFile.exists()) {
			try {
				readJsonFile(blackListJSONFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			moveJsonFile();
		}
	}

	/**
	 * 
	 * Download the file from server and store in internal memory.
	 */
	private void downloadFile() {
		new HttpClient().execute(BLACK_LIST_URL, new HttpClient.OnComplete() {

			@Override
			public void onComplete(String str, String errorTxt) {

				// An empty or failed reply keeps whatever list was loaded locally.
				if (!TextUtils.isEmpty(str)) {
					parseJson(str);
					saveFile(str);
				} else {
					Logger.print("json not download from server");
				}
			}
		});
	}

	/**
	 * Move the JSON file from Assets folder to internal store and parse the
	 * json for the black list
	 */
	private void moveJsonFile() {
		try {
			InputStream in = mContext.getAssets().open(BLACK_LIST_JSON_FILE_NAME);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder sb = new StringBuilder();
			// Line breaks are dropped while joining, which leaves valid JSON intact.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			parseJson(sb.toString());
			saveFile(sb.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void saveFile(String str) {
		try {
			FileOutputStream outputStream = mContext.openFileOutput(BLACK_LIST_JSON_FILE_NAME, Context.MODE_PRIVATE);
			outputStream.write(str.getBytes());
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse to get the black list
	 * 
	 * @param BlackListJSONFile
	 *            - the stored black list json file
	 * @throws IOException
	 */
	private void readJsonFile(File BlackListJSONFile) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(BlackListJSONFile));

		String line = null;
		StringBuilder sb = new StringBuilder();
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		parseJson(sb.toString());

	}

	/**
	 * 
	 * @param jsonStr
	 *            - parse json object to get the black list
	 */
	private void parseJson(String jsonStr) {
		try {
			// Removing the list from itself empties it; malformed JSON then throws before anything
			// is added, leaving the list empty.
			mLuckyPackageList.removeAll(mLuckyPackageList);
			JSONObject jobj = new JSONObject(jsonStr);
			JSONArray jArray = jobj.optJSONArray("blacklistPackageName");
			for (int i = 0; i < jArray.length(); i++) {
				mLuckyPackageList.add(jArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * checks whether payload present in returned response is matching.
	 */
	public void checkValidPayload(String payLoad, String savedPayLoad) {
		// payLoad must be non-null. A mismatch only logs an event and leaves the flags and
		// builders untouched.
		if (!payLoad.equals(savedPayLoad) && mListener != null) {
			mListener.logCustomEvent(PurchaseValidator.PAYLOAD_MISMATCH.name());
		}
	}

	/**
	 * checks whether the app is patched apk. Like, lucky patcher or with other
	 * hax methods.
	 * 
	 */
	public void doSignatureCheck(Context pContext) {
		checkSignature(pContext);
		checkLuckyPatcher(pContext);
		// The builder may still hold entries from earlier checks, so earlier failures are reported
		// again here.
		if (!TextUtils.isEmpty(mLogStrBuilder.toString()) && mListener != null) {
			mListener.logCustomEvent(getLogString());
			mListener.print(getLogString());
		}
	}

	// if order is empty, ignore(no issue)

	/**
	 * check cracked via GPA. if GPA orderId fails to match, no need to check
	 * further and it is atlast hax apk
	 * 
	 * @param pOrderId
	 */
	public void isValidOrderId(String pOrderId, boolean isPurchase) {
		// A missing order ID is treated as no issue.
		if (TextUtils.isEmpty(pOrderId))
			return;
		try {
			// "GPA.12-34" passes and "1299-34" fails; an ID shorter than four characters throws
			// here and is caught below, so nothing is recorded.
			if (pOrderId.substring(0, 4).equals(ORDER_PREFIX)) {
				if (mListener != null)
					mListener.print("ORDER ID: " + pOrderId);
			} else {
				// The flag and builders change only while a listener is registered.
				if (mListener != null) {
					isInvalidGpa = true;
					mLogStrBuilder.append(PurchaseValidator.GPA_MISMATCH.getShortForm());
					mLogStrBuilder.append("_");
					mErrorCodeBuilder.append(PurchaseValidator.GPA_MISMATCH.getErrorCode());
					mListener.logCustomEvent(isPurchase ? PurchaseValidator.GPA_MISMATCH.name() : PurchaseValidator.GPA_MISMATCH_RESTORE.name());
					mListener.logCustomEvent(getLogString());
					mListener.print(getLogString());
					mListener.print("ORDER ID: " + pOrderId);
				}// else mListener is null no need to log
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkSignature(Context pContext) {
		try {
			// The expected certificate comes from a string resource and replaces the static
			// default.
			MY_CERTIFICATE_STRING = pContext.getString(R.string.test_string);
			Signature[] sigs = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

			int flags = pContext.getApplicationContext().getApplicationInfo().flags;
			// Any non-zero flags value after masking means a debuggable build, which skips the
			// certificate comparison.
			flags &= ApplicationInfo.FLAG_DEBUGGABLE;

			if (flags != 0) {
				return;
			}
			// Only the first signing certificate is compared.
			String MY_SIG = sigs[0].toCharsString();
			if (!MY_SIG.equals(MY_CERTIFICATE_STRING) && mListener != null) {
				isInvalidCertificate = true;
				mLogStrBuilder.append(PurchaseValidator.CERT_FAILED.getShortForm());
				mLogStrBuilder.append("_");
				mErrorCodeBuilder.append(PurchaseValidator.CERT_FAILED.getErrorCode());
				mListener.logCustomEvent(PurchaseValidator.CERT_FAILED.name());
				mListener.print(PurchaseValidator.CERT_FAILED.name());
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (mListener != null) {
				isInvalidCertificate = true;
				mLogStrBuilder.append(PurchaseValidator.CERT_FAILED.getShortForm());
				mLogStrBuilder.append("_");
				mErrorCodeBuilder.append(PurchaseValidator.CERT_FAILED.getErrorCode());
				mListener.logCustomEvent(PurchaseValidator.CERT_FAILED.name());
				mListener.print(PurchaseValidator.CERT_FAILED.name());
			}
		}
	}

	private void checkLuckyPatcher(Context pContext) {
		// Unlike the other two checks, this one sets no static flag.
		if (isLuckyPatcherInstalled(pContext) && mListener != null) {
			mLogStrBuilder.append(PurchaseValidator.LP_FOUND.getShortForm());
			mLogStrBuilder.append("_");
			mErrorCodeBuilder.append(PurchaseValidator.LP_FOUND.getErrorCode());
			mListener.logCustomEvent(PurchaseValidator.LP_FOUND.name());

		}
	}

	private boolean isLuckyPatcherInstalled(Context pContext) {
		boolean isLuckfound = false;
		// Stops at the first installed package on the list; an empty list yields false.
		for (int i = 0; i < mLuckyPackageList.size(); i++) {
			boolean packageFound = packageExists(mLuckyPackageList.get(i), pContext);
			if (packageFound) {
				isLuckfound = true;
				break;
			}
		}

		return isLuckfound;
	}

	private boolean packageExists(final String packageName, Context pContext) {
		ApplicationInfo info;
		// Any exception, including a package that is not installed, counts as absent.
		try {
			info = pContext.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (Exception e) {
			return false;
		}
		return info != null;
	}

	/**
	 * on complete return the string return null on exception
	 */
	public String getLogString() {
		String checkStr = null;
		try {
			checkStr = new String(mLogStrBuilder.toString());
			// Strips one trailing separator, e.g. "CERT_LP_" becomes "CERT_LP". For an empty
			// builder, substring(-1) throws after checkStr is already "", so "" is returned.
			if (checkStr.substring(checkStr.length() - 1).equals("_")) {
				checkStr = checkStr.substring(0, checkStr.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkStr;
	}

	public String getErrorCode() {
		return mErrorCodeBuilder.toString();
	}

	public String getUuid() {
		return mUid;
	}

	public void assignUid() {
		// A UID from an earlier lookup is reused, and the listener is notified at once.
		if (!TextUtils.isEmpty(mUid)) {
			if (mListener != null)
				mListener.onGetUidResponse();
			return;
		}
		// Both outcomes notify the listener, which is read when the callback runs, not when it is
		// registered; on error mUid stays empty.
		new GetDeviceUID(mContext).getDeviceUID(new GetDeviceUID.GetUIDListener() {

			@Override
			public void onSuccess(String uid) {
				mUid = uid;
				if (mListener != null)
					mListener.onGetUidResponse();

			}

			@Override
			public void onError(String message) {
				if (mListener != null)
					mListener.onGetUidResponse();

			}
		});
	}

	public static PurchaseValidatorUtil getInstance(Context context) {
		// Only the first caller's context is kept; contexts passed later are ignored.
		if (_instance == null) {
			_instance = new PurchaseValidatorUtil(context);
		}
		return _instance;
	}

	public interface PurchaseValidatorListener {
		void logCustomEvent(String event);

		void print(String str);

		void onGetUidResponse();
	}

}
