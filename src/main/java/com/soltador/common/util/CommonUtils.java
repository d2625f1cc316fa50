/*
 * Static helpers for the app. They hash the package signing certificates, format words and byte
 * sizes, show a centered toast, read and write a whole text file, check connectivity and open the
 * store page picked by the build platform. The methods share no state except the size constants
 * used by bytes2String. Most failures are caught and printed, so callers get null, false or
 * nothing rather than an exception.
 */
package com.soltador.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.soltador.logomaker.AppConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CommonUtils {

	public final static double SPACE_KB = 1024;
	public final static double SPACE_MB = 1024 * SPACE_KB;
	public final static double SPACE_GB = 1024 * SPACE_MB;

	/**
	 * Hashes each signing certificate with SHA-1 and Base64-encodes the digest without line
	 * breaks. With several signatures only the last one's value is returned, and null comes back
	 * if the lookup or hashing fails.
	 */
	public static String getAppSignature(Context context) {
		String sig = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA1");

				md.update(signature.toByteArray());

				sig = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sig;
	}

	/**
	 * Upper-cases the first character of each space-separated word and keeps the rest. Every word
	 * must be non-empty, because charAt(0) is read unchecked, so leading or doubled spaces are not
	 * accepted.
	 */
	public static String CapsFirst(String str) {
		String[] words = str.split(" ");
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			ret.append(Character.toUpperCase(words[i].charAt(0)));
			ret.append(words[i].substring(1));
			if (i < words.length - 1) {
				ret.append(' ');
			}
		}
		return ret.toString();
	}

	public static String bytes2String(long sizeInBytes) {
		NumberFormat nf = new DecimalFormat();

		nf.setMaximumFractionDigits(0);

		// MB and GB are shown with up to two decimals
		NumberFormat nfDecimal = new DecimalFormat();

		nfDecimal.setMaximumFractionDigits(2);

		try {
			// Example: 1536 bytes is at least SPACE_KB but below SPACE_MB, so 1536 / 1024 = 1.5 is
			// formatted with no decimals as "2 KB". 1572864 bytes falls in the MB branch and gives
			// "1.5 MB".
			if (sizeInBytes < SPACE_KB) {
				return nf.format(sizeInBytes) + " Byte(s)";
			} else if (sizeInBytes < SPACE_MB) {
				return nf.format(sizeInBytes / SPACE_KB) + " KB";
			} else if (sizeInBytes < SPACE_GB) {
				return nfDecimal.format(sizeInBytes / SPACE_MB) + " MB";
			} else {
				return nfDecimal.format(sizeInBytes / SPACE_GB) + " GB";
			}
		} catch (Exception e) {
			return sizeInBytes + " Byte(s)";
		}
	}

	public static void showToast(Context context, String msg) {

		try {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			// Reaches into the toast's own message TextView to center its text; if that view is
			// missing, the exception is caught and the toast is not shown.
			TextView v = toast.getView().findViewById(android.R.id.message);
			v.setGravity(Gravity.CENTER);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String readJsonFromPath(String path) {
		String jsonStr = null;
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			// The whole file is read in one call into a buffer sized from available(), then
			// decoded as UTF-8; null is returned on an IOException.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			jsonStr = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return jsonStr;
	}

	public static boolean writeJsonToPath(String path, String content) {
		boolean result = false;
		Writer writer = null;
		try {
			File file = new File(path);
			// Any existing file is deleted first, and true is returned only when write and close
			// finish without an exception.
			if (file.exists())
				file.delete();

			writer = new BufferedWriter(new FileWriter(file));
			writer.write(content);
			result = true;
		} catch (Exception ex) {
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();

	}

	public static void rateUs(Context context) {

		String storeUriPrefix = "";
		// Only the URI prefix depends on the platform; the package name is appended to it in every
		// case.
		switch (AppConstants.PLATFORM) {

		case AMAZON:
			storeUriPrefix = "amzn://apps/android?p=";
			break;
		case SAMSUNG:
			storeUriPrefix = "samsungapps://productId=";
			break;
		default:
			storeUriPrefix = "market://details?id=";
		}

		final String appPackageName = context.getPackageName();
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUriPrefix + appPackageName)));
	}
}
