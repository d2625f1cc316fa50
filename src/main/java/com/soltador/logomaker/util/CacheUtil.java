/*
 * Persists lists of LogoShare records as JSON arrays, one file per Type under
 * AppManager.getCacheDirs(), and reads them back. saveToFile serializes each record's toMap() plus
 * its key and user, then overwrites that type's file. For RECENT it also writes the first ten
 * entries to the RECENT_SHOT file, and it then sets the enum's loaded flag that isLoaded reports.
 * loadFromFile rebuilds LogoShare objects, or returns null when the file is missing or cannot be
 * parsed; LoadData runs it in the background and reports to a CompleteListener. FragmentType
 * arguments are first mapped to a Type by getType.
 */
package com.soltador.logomaker.util;

import android.os.AsyncTask;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.enums.FragmentType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         This class is responsible for storing and accessing cached logo
 *         share lists in files
 * 
 */
public class CacheUtil {

	/**
	 * Kinds of cached lists
	 * 
	 */
	public enum Type {
		/**
		 * Each constant starts unloaded, and loaded is mutable state on the shared enum constant.
		 * Only saveToFile sets it, so it means a save succeeded in this process, not that a file
		 * exists on disk.
		 */
		RECENT("RECENT", false), RECENT_SHOT("RECENT_SHOT", false), POPULAR("POPULAR", false), SHARED("SHARED", false);

		private String NAME;
		private boolean loaded;

		Type(String name, boolean loaded) {
			this.NAME = name;
			this.loaded = loaded;
		}

		public String getName() {
			return NAME;
		}

		public boolean isLoaded() {
			return loaded;
		}
	}

	/**
	 * 
	 * @param type
	 *            decide the type of list from
	 *            {@link com.soltador.logomaker.util.CacheUtil.Type}
	 */
	public static ArrayList<LogoShare> loadFromFile(Type type) {
		try {
			// The file name is the hex string of NAME's String.hashCode(), and saveToFile builds
			// it with the same expression; the two must stay identical or saved lists are never
			// found.
			File f = new File(AppManager.getCacheDirs(), Integer.toHexString(type.getName().hashCode()));
			BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
			String line;
			StringBuilder stringBuilder = new StringBuilder();

			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			// An empty or malformed file throws JSONException here, and a missing file throws
			// FileNotFoundException above; both end in the null return.
			JSONArray jArr = new JSONArray(stringBuilder.toString());
			ArrayList<LogoShare> logoShareList = new ArrayList<LogoShare>();
			for (int i = 0; i < jArr.length(); i++) {
				LogoShare logoShare = new LogoShare();
				JSONObject object = jArr.getJSONObject(i);
				// The opt getters fill absent keys with defaults (empty string, 0 or false), so
				// entries lacking a field still load.
				logoShare.zipUrl = object.optString("zipUrl");
				logoShare.likes = object.optLong("likes");
				logoShare.uuid = object.optString("uuid");
				logoShare.imageUrl = object.optString("imageUrl");
				logoShare.downloadCount = object.optLong("downloadCount");
				logoShare.viewCount = object.optLong("viewCount");
				logoShare.store = object.optString("store");
				logoShare.timeStamp = object.optLong("timeStamp");
				logoShare.platform = object.optString("platform");
				logoShare.isPremium = object.optBoolean("isPremium");
				logoShare.zipFile = object.optString("zipFile");
				logoShare.version = object.optString("version");
				logoShare.approved = object.optBoolean("approved");
				logoShare.imageFile = object.optString("imageFile");
				logoShare.key = object.optString("key");
				logoShare.user = new User();
				// "user" is written only for logos whose author was found; the others get an
				// empty user.
				JSONObject userObject = object.has("user") ? object.getJSONObject("user") : new JSONObject();

				// The user's uuid is taken from the logo, not from the stored user object.
				logoShare.user.uuid = logoShare.uuid;
				logoShare.user.username = userObject.optString("username");
				logoShare.user.avatarUrl = userObject.optString("avatarUrl");
				logoShareList.add(logoShare);
			}
			return logoShareList;
		} catch (IOException | JSONException e) {
			// null makes LoadData call onError; an empty array instead yields an empty list.
			return null;
		}
	}

	public static void saveToFile(FragmentType fragmentType, ArrayList<LogoShare> logoShareList) {
		Type type = getType(fragmentType);
		if (type == null) {
			return;
		}
		saveToFile(type, logoShareList);
	}

	/**
	 * 
	 * @param type
	 *            decide the type of list from
	 *            {@link com.soltador.logomaker.util.CacheUtil.Type}
	 */
	public static void saveToFile(Type type, ArrayList<LogoShare> logoShareList) {
		try {

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = null;
			// A null list throws NullPointerException out of the method, since only IOException
			// and JSONException are caught.
			for (LogoShare logoShare : logoShareList) {
				jsonObject = new JSONObject(logoShare.toMap());
				jsonObject.put("key", logoShare.key);

				if (logoShare.user != null) {
					jsonObject.put("user", new JSONObject(logoShare.user.toMap()));
				}
				jsonArray.put(jsonObject);
			}
			// FileWriter truncates, so each save replaces the whole list for this type.
			File f = new File(AppManager.getCacheDirs(), Integer.toHexString(type.getName().hashCode()));
			FileWriter fileWriter = new FileWriter(f);
			fileWriter.write(jsonArray.toString());
			fileWriter.close();
			// RECENT_SHOT gets min(10, length) entries: 25 saved shares give 10, 4 give 4, and an
			// empty list writes an empty array.
			if (type == Type.RECENT) {
				// the first entries of RECENT are also saved as RECENT_SHOT
				int arrayLength = 10;
				if (jsonArray.length() > arrayLength) {

				} else {
					arrayLength = jsonArray.length();
				}

				JSONArray cacheTemp = new JSONArray();
				for (int i = 0; i < arrayLength; i++) {
					cacheTemp.put(jsonArray.getJSONObject(i));
				}
				f = new File(AppManager.getCacheDirs(), Integer.toHexString(Type.RECENT_SHOT.getName().hashCode()));
				fileWriter = new FileWriter(f);
				fileWriter.write(cacheTemp.toString());
				fileWriter.close();
				Type.RECENT_SHOT.loaded = true;
			}
			// This is reached only after every write succeeded; on an exception the flag keeps its
			// earlier value.
			type.loaded = true;
		} catch (IOException | JSONException e) {
			Logger.print(e);
		}
	}

	public static boolean isLoaded(FragmentType fragmentType) {
		Type type = getType(fragmentType);
		if (type != null) {
			return type.isLoaded();
		}
		return false;
	}

	/**
	 * NEW maps to RECENT, and POPULAR and SHARED map to their namesakes; null and every other
	 * FragmentType give null. RECENT_SHOT is reachable only through the Type-based calls.
	 */
	private static Type getType(FragmentType fragmentType) {
		Type type = null;
		if (fragmentType == null) {
			return type;
		}
		switch (fragmentType) {
		case NEW:
			type = Type.RECENT;
			break;
		case POPULAR:
			type = Type.POPULAR;
			break;
		case SHARED:
			type = Type.SHARED;
		}
		return type;
	}

	/**
	 * loads the cache file for type in the background
	 * 
	 */
	public static class LoadData extends AsyncTask<Void, Void, ArrayList<LogoShare>> {

		Type type;
		CompleteListener listener;

		public LoadData(FragmentType fragmentType, CompleteListener listener) {
			type = getType(fragmentType);
			this.listener = listener;
		}

		public LoadData(Type type, CompleteListener listener) {
			this.type = type;
			this.listener = listener;
		}

		@Override
		protected ArrayList<LogoShare> doInBackground(Void[] params) {
			return loadFromFile(type);
		}

		@Override
		protected void onPostExecute(ArrayList<LogoShare> result) {
			// This runs on the main thread and the listener must be non-null. Any non-null list,
			// even an empty one, counts as success.
			if (result != null) {
				listener.onComplete(result);
			} else {
				listener.onError();
			}
		}
	}

	public interface CompleteListener {

		public void onComplete(ArrayList<LogoShare> list);

		public void onError();
	}
}
