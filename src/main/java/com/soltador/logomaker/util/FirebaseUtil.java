/*
 * Connects the logo app to Firebase Realtime Database and Storage. It keeps like, download and
 * view counters under /logos/<key>, runs the queries behind the shared-logo lists, and caches user
 * profiles. It opens a shared logo as a callback chain: archive, then thumbnail, then unzip, then
 * missing shape images, reporting progress through FireBaseListener at 4, 25, 50, 60 or 70, 75 and
 * 100. Sharing goes the other way: zip and thumbnail are copied to the cache, an earlier share is
 * looked up by image name, both files are uploaded and the record is written. Static fields
 * (avatarMap, pos, shapeList, downloadOlderImageTask, scale) are shared by every caller, and the
 * local files likes and downloads record what this device has liked or counted.
 */
package com.soltador.logomaker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soltador.common.util.CommonUtil;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.components.PackageDownloader;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.FirebaseListener;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.LogoVO;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class is never instantiated here, so all state lives in the
 * static fields below.
 */
public class FirebaseUtil {

	protected static final String FIREBASE_LIVE_URL = "gs://your-live-bucket.appspot.com";
	protected static final String FIREBASE_TEST_URL = "gs://your-test-bucket.appspot.com";
	/**
	 * Storage folders for logo archives and thumbnails. IMAGE_DIR is also the local folder name
	 * under the files directory that downloadPackageCategory inspects for already installed
	 * categories.
	 */
	protected static final String ZIP_DIR = "zips";
	protected static final String IMAGE_DIR = "images";
	/**
	 * Database path of the shared logo records. It has a slash on both sides, so LOGOS + key +
	 * "/likes" yields /logos/<key>/likes without further separators.
	 */
	protected static final String LOGOS = "/logos/";
	protected static final String USER_PATH = "users";
	/**
	 * Root of every Storage reference built in this class; it is set to the live bucket.
	 */
	protected static final String FIREBASE_URL = FIREBASE_LIVE_URL;
	/**
	 * Process-wide profile cache keyed by uid, filled only by getAvatarURL. No method here removes
	 * entries, so a profile changed on the server keeps its cached copy until the process ends.
	 */
	public static final Map<String, User> avatarMap = new HashMap<String, User>();

    /**
     * Reads the current likes value once, adds or subtracts one depending on isLiked, and hands
     * the result to updateLike, which writes it and then updates the local record. For example, a
     * stored 5 with isLiked false writes 4; the value is not clamped, so a stored 0 with isLiked
     * false writes -1.
     */
    public static void like(Context context, boolean isLiked, String key) {
        DatabaseReference postRef = FirebaseDatabase.getInstance().getReference(LOGOS + key + "/likes");
        postRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null snapshot ends the chain here, so neither the server count nor the local
                // likes file changes.
                if(dataSnapshot==null) return;

                long count = 0;
                // A missing node counts as 0. The cast to long relies on the database returning
                // whole numbers as Long.
                if(dataSnapshot.getValue()!=null){
                    count = (long)dataSnapshot.getValue();
                }
                if(isLiked){
                    count+=1;
                }
                else{
                    count-=1;
                }
                Logger.print("postTransaction:onComplete:" + dataSnapshot);

                // Narrowed to int for the write; the local likes file is touched only after the
                // server write completes, inside updateLike.
                updateLike(context, isLiked, postRef, (int)count, key);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged: no write, no local change and no callback to
                // the caller.
                Logger.print("postTransaction:onComplete:" + databaseError);
            }
        });
    }

    /**
     * Writes the new count, and once the write completes, whether it succeeded or failed, passes
     * the same count to addLike so the preference and the likes file follow.
     */
    private static void updateLike(final Context context, final boolean isLiked, DatabaseReference postRef,  final int count, final String key){
        postRef.setValue(count)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        addLike(context, isLiked, key, count);
                    }
                });
    }

    /**
     * Keeps the likes file as one key per line: liking appends the key, unliking rewrites the file
     * without any line equal to key. The LIKES preference is overwritten with count, so it holds
     * the count of whichever logo was liked or unliked last. Liking the same key twice appends it
     * twice, and a single unlike then removes both copies because every matching line is skipped.
     */
    public static void addLike(Context context, boolean isLiked, String key, int count) {
        try {
            SharedPreference.putInt(context, "LIKES", count);
            File file = new File(context.getFilesDir(), "likes");
            // Creating the file first means the unlike branch can open a reader even before
            // anything was ever liked.
            if (!file.exists())
                file.createNewFile();

            // Unliking copies every line except key to temp_likes and then moves that copy over
            // likes; lines are trimmed on the way, so surrounding whitespace is dropped from the
            // whole file.
            if(!isLiked){
                File tempFile = new File(context.getFilesDir(), "temp_likes");

                BufferedReader reader = new BufferedReader(new FileReader(file));
                BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));

                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmedLine = line.trim();
                    if(trimmedLine.equals(key)) continue;
                    writer.write(trimmedLine + "\n");
                }

                writer.close();
                reader.close();

                // The filtered copy takes the place of likes, and both streams are closed before
                // the rename.
                tempFile.renameTo(file);
            }
            else {
                // The second argument opens the file in append mode, so earlier liked keys are
                // kept.
                FileWriter fw = new FileWriter(file, true);

                fw.append(key).append("\n");
                //flush and close the writer
                fw.flush();
                fw.close();

            }
        } catch (IOException e) {
            // IO errors are only printed; by then the LIKES preference may already hold the new
            // count while the file is unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Scans the likes file and returns true at the first trimmed line equal to key. Any exception,
     * including a missing file before the first like, yields false.
     */
    public static boolean isLiked(Context context, String key) {

        try{
            String line;
            File file = new File(context.getFilesDir(), "likes");
            BufferedReader reader = new BufferedReader(new FileReader(file));

            while ((line = reader.readLine()) != null) {
                line=line.trim();
                Logger.print(line);
                if(line.equals(key)) return true;
            }
        }
        catch (Exception e){
            // Every line read is logged above, so a long likes file produces one log line per
            // entry.
            Logger.print(e);
        }
        return false;
    }

	/**
	 * Raises the shared downloadCount of a logo at most once per device. The key is checked in the
	 * local downloads file and appended to it before the server is read, so a repeat call returns
	 * at once even if the server update from the first call later failed.
	 */
	public static void downloadCount(Context context, final String key) {
		if(isAlreadyDownloaded(context, key)) return;
		addDownloadCount(context, key);
		// Same path as LOGOS + key + "/downloadCount", written out as a literal.
		DatabaseReference postRef = FirebaseDatabase.getInstance().getReference("/logos/"+key+"/downloadCount");
		postRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(dataSnapshot==null) return;
				long downloadCount = 0;
				if(dataSnapshot.getValue()!=null){
					// A missing counter starts at 0 and becomes 1 after the increment; a stored 7
					// becomes 8.
					downloadCount = (long)dataSnapshot.getValue();
				}

				downloadCount += 1;

				Logger.print("postTransaction:onComplete:" + dataSnapshot);

				// Narrowed to int before writing, as in like.
				updateDownloadCount(postRef, (int)downloadCount);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Logger.print("postTransaction:onComplete:" + databaseError);
			}
		});
	}


	/**
	 * Writes the count and only logs whether the write succeeded; no result reaches the caller.
	 */
	private static void updateDownloadCount(DatabaseReference postRef, int downloadCount){
		postRef.setValue(downloadCount)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						try {
							Logger.print("Status: " + task.isSuccessful());
						} catch (Exception e) {
							Logger.print(e);
						}
					}
				});
	}


	/**
	 * Same scan as isLiked but over the downloads file; a missing file before the first download
	 * gives false.
	 */
	private static boolean isAlreadyDownloaded(Context context, String key) {

		try{
			String line;
			File file = new File(context.getFilesDir(), "downloads");
			BufferedReader reader = new BufferedReader(new FileReader(file));

			while ((line = reader.readLine()) != null) {
				line=line.trim();
				Logger.print(line);
				if(line.equals(key)) return true;
			}
		}
		catch (Exception e){
			Logger.print(e);
		}
		return false;
	}

	/**
	 * Appends key as one line to downloads, creating the file on first use; errors are printed and
	 * the server update still goes ahead.
	 */
	private static void addDownloadCount(Context context, String key) {
		try {
			File file = new File(context.getFilesDir(), "downloads");
			if (!file.exists())
				file.createNewFile();
			FileWriter fw = new FileWriter(file, true);

			fw.append(key).append("\n");
			//flush and close the writer
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Adds one view on every call, since there is no local record as there is for downloads. A
     * missing value is written as 1; otherwise the stored value plus one, so 41 becomes 42.
     */
    public static void updateViewCount(final String key) {
        final DatabaseReference postRef = FirebaseDatabase.getInstance().getReference("/logos/"+key + "/viewCount");
        postRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long viewCount = 1;
                if(dataSnapshot.getValue()!=null){
                    viewCount = (long)dataSnapshot.getValue();
                    viewCount += 1;
                }
                Logger.print("postTransaction:onComplete:" + dataSnapshot);

                postRef.setValue(viewCount)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                try {
                                    Logger.print("Status: " + task.isSuccessful());
                                } catch (Exception e) {
                                    Logger.print(e);
                                }
                            }
                        });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.print("postTransaction:onComplete:" + databaseError);
            }
        });
    }

	/**
	 * Orders every logo record by downloadCount with no limit, so the whole /logos/ node is
	 * fetched; the query and listener go to GetAllLogos together with fragmentType.
	 */
	public static void getPopularLogos(FragmentType fragmentType, FirebaseListener<LogoShare> listener) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference(LOGOS);
        Query query = db.orderByChild("downloadCount");
        new GetAllLogos(fragmentType).execute(query, listener);
	}

	public static void getPopularLogos(FragmentType fragmentType, FirebaseListener<LogoShare> listener, int start) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference(LOGOS);
        // Ordering is ascending, so limitToLast(start) keeps the start records with the highest
        // downloadCount; start 20 returns the 20 most downloaded logos. start is a count, not an
        // offset.
        Query query = db.orderByChild("downloadCount").limitToLast(start);
		new GetAllLogos(fragmentType).execute(query, listener);
	}

	public static void getLatestLogos(FragmentType fragmentType, FirebaseListener<LogoShare> listener, int start) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference(LOGOS);
        // Keeps records whose approved child is true. Records with equal values are ordered by key
        // and push keys sort by creation time, so limitToLast(start) gives the newest start
        // approved logos.
        Query query = db.orderByChild("approved").equalTo( true).limitToLast(start);
        new GetAllLogos(fragmentType).execute(query, listener);
	}

	public static void getLatestLogos(FirebaseListener<LogoShare> listener, int start) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference(LOGOS);
        Query query = db.orderByChild("approved").equalTo( true).limitToLast(start);
        // Same query as the overload above, with no fragment type passed on.
        new GetAllLogos(null).execute(query, listener);
	}

	public static void getUserLogos(String uuid, FirebaseListener<LogoShare> listener) {
        // Delegates with a null fragment type.
        getUserLogos(null, uuid, listener);
	}

    public static void getUserLogos(FragmentType fragmentType, String uuid, FirebaseListener<LogoShare> listener) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference(LOGOS);
        // Returns every record whose uuid child equals uuid, with no limit and no approved filter.
        Query query = db.orderByChild("uuid").equalTo(uuid);
        new GetAllLogos(fragmentType).execute(query, listener);
    }

    /**
     * Serves a profile from avatarMap when present; otherwise reads users/<uuid> once, stamps the
     * uuid onto the User, caches it and reports it. A missing profile or a cancelled read reports
     * null and is not cached, so the next call for that uid queries again.
     */
    public static void getAvatarURL(final String uuid, final FireBaseListener listener){
		// On a cache hit the listener is called before this method returns; on a miss it is called
		// later from the database callback.
		if(avatarMap.containsKey(uuid)) listener.onAvatarURLLoaded(avatarMap.get(uuid));
		else {
			FirebaseDatabase db = FirebaseDatabase.getInstance();
			db.getReference(USER_PATH).child(uuid)
					.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot dataSnapshot) {
                        	// The uuid field is set from the key, since the profile is stored
                        	// under users/<uid>.
                        	User user = dataSnapshot.getValue(User.class);

							if(user!=null) {
							    user.uuid = uuid;
								avatarMap.put(uuid, user);
								listener.onAvatarURLLoaded(user);
							}
							else listener.onAvatarURLLoaded(null);
						}

						@Override
						public void onCancelled(DatabaseError databaseError) {
							listener.onAvatarURLLoaded(null);
						}
					});
		}
	}

	/**
	 * Creates the users/<uid> record only when none exists, so an existing profile is not
	 * overwritten with fresh sign-in data. A cancelled read does nothing. user must not be null,
	 * because getUid() is called on it directly.
	 */
	public static void checkFirebaseUser(final FirebaseUser user) {
		FirebaseDatabase db = FirebaseDatabase.getInstance();
		db.getReference(USER_PATH).child(user.getUid())
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						User storedUser = dataSnapshot.getValue(User.class);
						if(storedUser==null){
							addFirebaseUser(user);
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {

					}
				});
	}

	/**
	 * Writes a profile built from the sign-in's display name, email and photo URL under
	 * users/<uid>, replacing whatever was stored there.
	 */
	public static void addFirebaseUser(FirebaseUser user) {
		if(user==null) return;

		DatabaseReference users = FirebaseDatabase.getInstance().getReference(USER_PATH);
		User newUser = new User(user.getDisplayName(), user.getEmail(), user.getPhotoUrl());
		try {
			if (TextUtils.isEmpty(newUser.username) && !TextUtils.isEmpty(newUser.email))
				newUser.username = newUser.email.substring(0, newUser.email.indexOf("@"));
		}catch (Exception e){}
		// The completion only logs, whether or not the write succeeded.
		users.child(user.getUid()).setValue(newUser.toMap(), new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference ref) {
				Logger.print("User details added");
			}
		});
	}

	/**
	 * First step of opening a shared logo: downloads zips/<zipFile> into the download location as
	 * <key>.zip and, on success, reports 25 and moves on to the thumbnail. Any failure, from the
	 * request or thrown while setting it up, ends the chain with onError.
	 */
	public static void downloadZipFromFirebase(final Context context, final LogoShare data, final FireBaseListener listener) {

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReferenceFromUrl(FIREBASE_URL);
            StorageReference pathReference = storageRef.child(ZIP_DIR).child(data.zipFile);
            // Naming the archive after the record key lets unZipFiles, and later the json file
            // names, all follow that key.
            final File localFile = new File(AppManager.getDownloadLocation(context), data.key+ ".zip");
            // Creates an empty target file; if the download folder is missing this throws and the
            // catch below reports onError.
            localFile.createNewFile();
            pathReference.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // 25 marks the archive as saved; the chain continues only from this
                            // success callback.
                            listener.onProgress(25);
                           downloadImageFromFirebase(context, data.key, data.imageFile, localFile, listener);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Logger.print(exception);
                            listener.onError(exception.getMessage());
                        }
                    });
            // Reported once the download has been started, after both callbacks are registered.
            listener.onProgress(4);
        }catch(Exception e){
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
	}


	/**
	 * Second step: downloads images/<imgFileName> next to the archive, named key plus the original
	 * extension, so key abc and image u_logo.png give abc.png. On success it reports 50 and unzips
	 * the archive.
	 */
	private static void downloadImageFromFirebase(final Context context, final String key, String imgFileName,  final File zipFile, final FireBaseListener listener) {
		try {
			FirebaseStorage storage = FirebaseStorage.getInstance();
			StorageReference storageRef = storage.getReferenceFromUrl(FIREBASE_URL);
			StorageReference pathReference = storageRef.child(IMAGE_DIR).child(imgFileName);
			// lastIndexOf(".", length) searches back from the end, so the last dot is used; a name
			// with no dot gives -1, substring throws and onError is reported.
			final File localFile = new File(AppManager.getDownloadLocation(context), key + imgFileName.substring(imgFileName.lastIndexOf(".", imgFileName.length())));
			localFile.createNewFile();
			pathReference.getFile(localFile)
					.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
						@Override
						public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
							Logger.print(taskSnapshot.getStorage());
							listener.onProgress(50);
							unZipFiles(context, key, zipFile, listener);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							Logger.print(exception);
							listener.onError(exception.getMessage());
						}
					});
		}catch(Exception e){
			e.printStackTrace();
			listener.onError(e.getMessage());
		}
	}

    /**
     * Chunk size for reading and writing zip streams here, also used as the BufferedInputStream
     * buffer size in zip.
     */
    public static final int BUFFER_SIZE = 1024;

    /**
     * Extracts the archive into its own folder, renaming json entries after the key: a name
     * containing _undoredo.json becomes <key>_undoredo.json, any other name containing .json
     * becomes <key>.json, and other entries keep their names. It then records the three paths in a
     * LogoVO, publishes it through AppManager.setData, deletes the archive and moves on to the
     * shape images.
     */
    private static void unZipFiles(Context context, String fileName, File file, FireBaseListener listener){
		try {

			File outputDir = file.getParentFile();
			// The trailing separator stops the prefix test below from matching a sibling folder
			// whose name merely starts with the same text.
			String basePath = outputDir.getCanonicalPath() + File.separator;
			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(fis);
			// Each pass handles one entry and must fetch the next one itself before continue, or
			// the loop would never end.
			ZipEntry ze = zis.getNextEntry();
			LogoVO data = new LogoVO();
			data.fileName = fileName;
			while(ze!=null){
				String fileNameNew = ze.getName();
				// The _undoredo.json test must come first, because such names also contain .json
				// and would otherwise be renamed to <key>.json.
				if(fileNameNew.contains("_undoredo.json")){
					fileNameNew = fileName+"_undoredo.json";
					listener.onProgress(70);
				}
				else if(fileNameNew.contains(".json")){
					fileNameNew = fileName+".json";
					listener.onProgress(60);
				}
				File newfile = new File(outputDir, fileNameNew);
				// Entries whose resolved path lies outside outputDir, such as a name starting with
				// ../, are skipped rather than written.
				if(!newfile.getCanonicalPath().startsWith(basePath)) {
					ze = zis.getNextEntry();
					continue;
				}
				// Directory entries only create the folder; nothing is read from them.
				if(ze.isDirectory()) {
					if(!newfile.exists()) newfile.mkdirs();
					ze = zis.getNextEntry();
					continue;
				}
				FileOutputStream fos = new FileOutputStream(newfile);
				int len;
				byte[] buffer = new byte[BUFFER_SIZE];
				// ZipInputStream.read returns -1 at the end of the current entry, so this copies
				// exactly one entry's bytes.
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				ze = zis.getNextEntry();

			}
			zis.closeEntry();
			zis.close();

			// The thumbnail is <key>.png when that file exists, otherwise <key>.jpg, which is
			// chosen without checking that it exists; this matches the naming in
			// downloadImageFromFirebase.
			File parentDir = file.getParentFile();
			File f = new File(parentDir, fileName+".png");
			if(f.exists())
				data.iconPath = f.getPath();
			else data.iconPath = new File(parentDir, fileName+".jpg").getPath();

			// These paths are set whether or not the archive held such entries.
			data.dataPath = new File(parentDir, fileName+".json").getPath();
			data.undoRedoPath = new File(parentDir, fileName+"_undoredo.json").getPath();

			// The LogoVO is published before the shape checks, so AppManager already holds it
			// while images are still being fetched.
			AppManager.setData(data);

			// The archive is deleted only after a full extraction; on an exception it stays and
			// onError is reported.
			file.delete();

			listener.onProgress(75);

			// 75 marks extraction done; from here progress jumps straight to 100 when all shape
			// images are present.
			downloadResourceImages(context, data, listener);

		}catch(Exception e){
			e.printStackTrace();
			listener.onError(e.getMessage());
		}
	}


	/**
	 * Collects the shapes a logo uses whose local file is absent: each data[] entry with a shape,
	 * plus the shape of each CREATE or DELETE action in redoData and undoData. If any are missing,
	 * DownloadResourceImages fetches them and checkForOlderImages runs in its completion;
	 * otherwise checkForOlderImages runs at once. Duplicates are kept, so a shape used twice is
	 * listed twice.
	 */
	private static void downloadResourceImages(final Context context, final LogoVO data, final FireBaseListener listener) {

		ArrayList<ShapeVO> shapeVOArrayList = new ArrayList<ShapeVO>();

		try{
			// A parse failure of the layer data is swallowed and the history below is still
			// scanned.
			JSONObject json = new JSONObject(data.getData());
			if(json.has("data")){
				JSONArray dataArray = json.getJSONArray("data");
				for(int i=0; i<dataArray.length(); i++){
					JSONObject jo = (JSONObject)dataArray.get(i);
					if(jo.has("shape")){
						ShapeVO shapeVO = new ShapeVO();
						shapeVO.setJSONData(jo.getJSONObject("shape"));
						File file = shapeVO.getFile(context);
						if(file==null || !file.exists()) shapeVOArrayList.add(shapeVO);
					}
				}
			}
		}
		catch(Exception e){}

		// Each history array has its own try, so a bad redo entry stops only the redo loop and the
		// undo loop still runs.
		try{
			JSONObject json = new JSONObject(data.getUndoRedoData());
			if(json.has("redoData")){
				JSONArray dataArray = json.getJSONArray("redoData");

				try{
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jo = (JSONObject)dataArray.get(i);
						ActionVO vo = new ActionVO(jo);
						// Only CREATE and DELETE actions carry whole layers in newValue; other
						// actions hold positions or zoom values and are ignored.
						if(vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)){
							JSONObject value = (JSONObject)vo.newValue;
							if(value.has("shape")){
								ShapeVO shapeVO = new ShapeVO();
								shapeVO.setJSONData(value.getJSONObject("shape"));
								File file = shapeVO.getFile(context);
								if(file==null  || !file.exists()) shapeVOArrayList.add(shapeVO);
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
			if(json.has("undoData")){
				JSONArray dataArray = json.getJSONArray("undoData");

				try{
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jo = (JSONObject)dataArray.get(i);
						ActionVO vo = new ActionVO(jo);
						if(vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)){
							JSONObject value = (JSONObject)vo.newValue;
							if(value.has("shape")){
								ShapeVO shapeVO = new ShapeVO();
								shapeVO.setJSONData(value.getJSONObject("shape"));
								File file = shapeVO.getFile(context);
								if(file==null || !file.exists()) shapeVOArrayList.add(shapeVO);
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}
		catch(Exception e){}

		// The completion callback calls super first and then checks again for files still missing.
		if(shapeVOArrayList.size()>0) {
				DownloadResourceImages task = new DownloadResourceImages();
				task.getResource(context, shapeVOArrayList, new FirebaseActionListener() {
					@Override
					public void onComplete(String message) {
						super.onComplete(message);
						checkForOlderImages(context, data, listener);
					}
				});
		}
		else{
			// With nothing missing, the same check runs directly, which reports completion.
			checkForOlderImages(context, data, listener);
		}
	}


	/**
	 * Gathers the category of every shape referenced in data, redoData and undoData, removes
	 * duplicates, drops categories whose folder files/images/<category> already has files, and
	 * passes the rest to PackageDownloader; checkForOlderImages runs in its completion.
	 */
	private static void downloadPackageCategory(final Context context, final LogoVO data, final FireBaseListener listener) {

		ArrayList<String> shapeCategory = new ArrayList<String>();

		try{
			JSONObject json = new JSONObject(data.getData());
			if(json.has("data")){
				JSONArray dataArray = json.getJSONArray("data");
				for(int i=0; i<dataArray.length(); i++){
					JSONObject jo = (JSONObject)dataArray.get(i);
					if(jo.has("shape")){
						ShapeVO shapeVO = new ShapeVO();
						shapeVO.setJSONData(jo.getJSONObject("shape"));
						shapeCategory.add(shapeVO.getCategory());
					}
				}
			}
		}
		catch(Exception e){}

		try{
			JSONObject json = new JSONObject(data.getUndoRedoData());
			if(json.has("redoData")){
				JSONArray dataArray = json.getJSONArray("redoData");

				try{
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jo = (JSONObject)dataArray.get(i);
						ActionVO vo = new ActionVO(jo);
						if(vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)){
							JSONObject value = (JSONObject)vo.newValue;
							if(value.has("shape")){
								ShapeVO shapeVO = new ShapeVO();
								shapeVO.setJSONData(value.getJSONObject("shape"));
								shapeCategory.add(shapeVO.getCategory());
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
			if(json.has("undoData")){
				JSONArray dataArray = json.getJSONArray("undoData");

				try{
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jo = (JSONObject)dataArray.get(i);
						ActionVO vo = new ActionVO(jo);
						if(vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)){
							JSONObject value = (JSONObject)vo.newValue;
							if(value.has("shape")){
								ShapeVO shapeVO = new ShapeVO();
								shapeVO.setJSONData(value.getJSONObject("shape"));
								shapeCategory.add(shapeVO.getCategory());
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}
		catch(Exception e){}

		// Passing through a HashSet removes duplicates but not order: [a, b, a] becomes a and b in
		// any order.
		HashSet<String> hs = new HashSet<>();
		hs.addAll(shapeCategory);
		shapeCategory.clear();
		shapeCategory.addAll(hs);

		// The folder tested is <files dir>/images/<category>, the same IMAGE_DIR name used in
		// Storage.
		for(int i=0; i<shapeCategory.size(); i++){
			String imageDirectory = context.getFilesDir().getPath()+File.separator+IMAGE_DIR
					+File.separator+shapeCategory.get(i);

			if(new File(imageDirectory).exists()){
				// Removing at i shifts the next category into slot i, so i-- makes the loop look
				// at it next instead of skipping it.
				if(new File(imageDirectory).listFiles().length>0){
					shapeCategory.remove(i);
					i--;
				}
			}
		}

		// The downloader is called even when no category remains, with an empty array.
		PackageDownloader task = new PackageDownloader();

		String[] categoryList = shapeCategory.toArray(new String[0]);
		task.downloadPackage(context, categoryList, new FirebaseActionListener() {
			@Override
			public void onComplete(String message) {
				super.onComplete(message);
				checkForOlderImages(context, data, listener);
			}
		});
	}

	/**
	 * Rescans the same three sources as downloadResourceImages for shapes still missing on disk.
	 * With none missing it reports 100 and onComplete. Otherwise, with a network, it resets the
	 * shared cursor and list and starts downloadMissingLogo; offline, it shows a dialog and the
	 * listener gets neither completion nor error.
	 */
	private static void checkForOlderImages(final Context context, final LogoVO data, final FireBaseListener listener) {
		ArrayList<ShapeVO> shapeVOArrayList = new ArrayList<ShapeVO>();

		try{
			JSONObject json = new JSONObject(data.getData());
			if(json.has("data")){
				JSONArray dataArray = json.getJSONArray("data");
				for(int i=0; i<dataArray.length(); i++){
					JSONObject jo = (JSONObject)dataArray.get(i);
					if(jo.has("shape")){
						ShapeVO shapeVO = new ShapeVO();
						shapeVO.setJSONData(jo.getJSONObject("shape"));
						File file = shapeVO.getFile(context);
						if(file==null || !file.exists()) shapeVOArrayList.add(shapeVO);
					}
				}
			}
		}
		catch(Exception e){}

		try{
			JSONObject json = new JSONObject(data.getUndoRedoData());
			if(json.has("redoData")){
				JSONArray dataArray = json.getJSONArray("redoData");

				try{
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jo = (JSONObject)dataArray.get(i);
						ActionVO vo = new ActionVO(jo);
						if(vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)){
							JSONObject value = (JSONObject)vo.newValue;
							if(value.has("shape")){
								ShapeVO shapeVO = new ShapeVO();
								shapeVO.setJSONData(value.getJSONObject("shape"));
								File file = shapeVO.getFile(context);
								if(file==null  || !file.exists()) shapeVOArrayList.add(shapeVO);
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
			if(json.has("undoData")){
				JSONArray dataArray = json.getJSONArray("undoData");

				try{
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jo = (JSONObject)dataArray.get(i);
						ActionVO vo = new ActionVO(jo);
						if(vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)){
							JSONObject value = (JSONObject)vo.newValue;
							if(value.has("shape")){
								ShapeVO shapeVO = new ShapeVO();
								shapeVO.setJSONData(value.getJSONObject("shape"));
								File file = shapeVO.getFile(context);
								if(file==null || !file.exists()) shapeVOArrayList.add(shapeVO);
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}
		catch(Exception e){}

		// Reaching this branch ends the open-logo chain that started in downloadZipFromFirebase.
		if(shapeVOArrayList.size()==0) {
			listener.onProgress(100);
			listener.onComplete("Completed");
		}
		else{
			if (CommonUtil.isNetworkAvailable(context)) {
				// pos, shapeList and the task are static, so this restarts any walk already under
				// way from index 0 of the new list.
				pos = 0;
				downloadOlderImageTask = new DownloadOlderImages();
				shapeList = shapeVOArrayList;
				downloadMissingLogo(context, listener);
			} else {
				// The dialog is the only signal for this case; the progress stays at 75.
				showErrorMessage(context, "You need a working Internet Connection to download saved images. Please check your internet connection and try again.");
			}
		}
	}

	/**
	 * Shows a one-button dialog; any failure, for example a Context that cannot host a window, is
	 * ignored.
	 */
	private static void showErrorMessage(Context context, String msg){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setMessage(msg)
					.setPositiveButton(R.string.btn_ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		catch (Exception e){}
	}

	/**
	 * Index into shapeList of the next shape to fetch; advanced only by downloadMissingLogo.
	 */
	private static int pos = 0;
	/**
	 * Created anew for each walk started by checkForOlderImages.
	 */
	private static DownloadOlderImages downloadOlderImageTask;
	/**
	 * List being walked by downloadMissingLogo; set by checkForOlderImages just before a walk
	 * starts.
	 */
	private static ArrayList<ShapeVO> shapeList;

	/**
	 * Walks shapeList one shape at a time. A shape whose file exists by now is skipped by
	 * recursing at once; otherwise DownloadOlderImages fetches it and its completion advances pos
	 * and recurses. With three shapes where the second already exists: fetch 0, skip 1, fetch 2,
	 * then pos 3 equals size 3 and 100 and onComplete are reported.
	 */
	private static void downloadMissingLogo(final Context context, final FireBaseListener listener) {
		// A null list skips this test and the get below throws, which is caught and printed with
		// no listener call.
		if(shapeList!=null && pos==shapeList.size()){
			listener.onProgress(100);
			listener.onComplete("Completed");
			return;
		}
		try {
			File f = shapeList.get(pos).getFile(context);
			// Each existing file adds one level of direct recursion before the next fetch.
			if(f!=null && f.exists()) {
				pos++;
				downloadMissingLogo(context, listener);
			}
			else downloadOlderImageTask.getShape(context, shapeList.get(pos), new FirebaseActionListener() {
				@Override
				public void onComplete(String message) {
					pos++;
					downloadMissingLogo(context, listener);
				}
			});

		}
		catch(IndexOutOfBoundsException ie) {
			// Exceptions are printed and the walk ends without calling the listener.
			ie.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}


    /**
     * Copies an iterable into a new list in iteration order; an empty iterable gives an empty
     * list.
     */
    public static <T> ArrayList<T>getArrayList(Iterable<T> iterable){
        ArrayList<T>arrayList = new ArrayList<>();
        Iterator<T> itr = iterable.iterator();
        while(itr.hasNext()){
            arrayList.add(itr.next());
        }
        return arrayList;
    }
	/**
	 * Packs the logo's data json and undo/redo json into cache/<uid>_<name>.zip, copies the
	 * thumbnail to cache/<uid>_<thumbnail name>, and hands both to checkForDuplicate, which
	 * decides between a new record and an update. Any exception here, including having no
	 * signed-in user, is only printed and the listener is not called.
	 */
	public static void shareLogoToPublic(final LogoVO logoVO, final Context context, final FireBaseListener listener) {

        try {
			// Computed before anything is written, from the same two json files that go into the
			// archive.
			boolean isPremium = isPremium(logoVO);

			List<File> files = new ArrayList<>();

			File dataFile = new File(logoVO.dataPath);
			files.add(dataFile);
			files.add(new File(logoVO.undoRedoPath));

			// For a dataPath ending in abc.json this gives abc, so the archive becomes
			// <uid>_abc.zip.
			String zipFile = dataFile.getName().replace(".json", "");
			// getCurrentUser() returns null when nobody is signed in, which makes this line throw
			// into the catch below.
			final String uuid = FirebaseAuth.getInstance().getCurrentUser().getUid();

			final File zip = new File(context.getCacheDir(), uuid + "_" + zipFile + ".zip");

			// mkdir creates only the last folder level.
			if(!zip.getParentFile().exists())zip.getParentFile().mkdir();
			zip(files, zip);

			// The uid prefix makes the image name distinct per user, and checkForDuplicate looks
			// up earlier shares by exactly this name.
			final File image = new File(context.getCacheDir(), uuid + "_" +logoVO.getThumbnailFile().getName());
			LogoUtils.copyFile(logoVO.getThumbnailFile(), image);

			checkForDuplicate(zip, image, uuid, isPremium, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as a shape in data, or in a CREATE or DELETE action of redoData or
	 * undoData, does not have isFree set to true. optBoolean defaults to false, so a shape without
	 * the flag counts as premium. With no shapes, or json that fails to parse, the result is
	 * false.
	 */
	private static boolean isPremium(LogoVO data){
		boolean isPremium = false;

        try {
			JSONObject json = new JSONObject(data.getData());
			if (json.has("data")) {
				JSONArray dataArray = json.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jo = (JSONObject) dataArray.get(i);
					if (jo.has("shape")) {
						// The first non-free shape ends the scan; the history is not read at all
						// in that case.
						if(!jo.getJSONObject("shape").optBoolean("isFree", false))return true;
					}
				}
			}
		} catch (Exception e) {}

		try{
			JSONObject json = new JSONObject(data.getUndoRedoData());
			if(json.has("redoData")){
				JSONArray dataArray = json.getJSONArray("redoData");
				try {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jo = dataArray.getJSONObject(i);
						ActionVO vo = new ActionVO(jo);
						if (vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)) {
							JSONObject value = (JSONObject) vo.newValue;
							if (value.has("shape")) {
								if(!value.getJSONObject("shape").optBoolean("isFree", false))return true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(json.has("undoData")){
				JSONArray dataArray = json.getJSONArray("undoData");
				try {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jo = dataArray.getJSONObject(i);
						ActionVO vo = new ActionVO(jo);
						if (vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)) {
							JSONObject value = (JSONObject) vo.newValue;
							if (value.has("shape")) {
								if(!value.getJSONObject("shape").optBoolean("isFree", false))return true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {}
        // Reached only when no non-free shape was found, so this is always false.
        return isPremium;
	}

	/**
	 * Looks up logo records whose imageFile equals this image name. No match, or a cancelled
	 * query, shares as a new record; otherwise the first key of the returned map is reused so that
	 * record is overwritten. HashMap order is arbitrary, so with several matches any one of them
	 * may be picked.
	 */
	private static void checkForDuplicate(final File zip, final File image, final String uuid, final boolean isPremium, final FireBaseListener listener){

		FirebaseDatabase db = FirebaseDatabase.getInstance();
		DatabaseReference logos = db.getReference().child(LOGOS);
		logos.orderByChild("imageFile")
				.equalTo(image.getName())
				.addListenerForSingleValueEvent(
						new ValueEventListener() {
							@Override
							public void onDataChange(DataSnapshot dataSnapshot) {
								// A null value means no record has this image name yet.
								Object obj = dataSnapshot.getValue();
								if(obj==null) shareOnFirebase(zip, image, uuid, isPremium, false, null, listener);
								else {
									String key = null;
									// An object node with children arrives as a map of record key
									// to record.
									if(obj instanceof HashMap){

                                        HashMap<String, Object> hm = (HashMap<String, Object>)obj;
										Object[] arrkeys = hm.keySet().toArray();
										if(arrkeys.length>0) key = (String)arrkeys[0];
									}
									// A null or empty key falls back to a new record.
									boolean isupdate = !TextUtils.isEmpty(key);
									shareOnFirebase(zip, image, uuid, isPremium, isupdate, key, listener);
								}
							}

							@Override
							public void onCancelled(DatabaseError databaseError) {
								// A failed lookup still shares, as a new record.
								shareOnFirebase(zip, image, uuid, isPremium, false, null, listener);
							}
						}
				);
	}

	/**
	 * Uploads the thumbnail first, as image/jpeg, and puts its download URL into
	 * logoShare.imageUrl before the record is written. An upload failure reports onShared(false,
	 * ...) and nothing is written.
	 */
	private static void shareOnFirebase(final File zip, File image, String uuid, boolean isPremium,  final boolean isUpdate, final String key, final FireBaseListener listener) {
		// The record stores the image and archive file names, which the download path later uses
		// as Storage object names.
		final LogoShare logoShare = new LogoShare(image.getName(), zip.getName(), uuid, isPremium);
		uploadFile(image, FirebaseStorage.getInstance().getReferenceFromUrl(FIREBASE_URL).child(IMAGE_DIR),
				new StorageMetadata.Builder().setContentType("image/jpeg").build(), new FirebaseActionListener() {
					@Override
					public void onComplete(String message) {
						// message can be null when reading the upload metadata threw, as described
						// for uploadFile.
						logoShare.imageUrl = message;
						shareOnFirebase(zip, logoShare, isUpdate, key, listener);
					}

					@Override
					public void onError(String err) {
						listener.onShared(false, isUpdate, err);
					}
				});
	}

	/**
	 * Starts the archive upload without waiting for it and without a listener, then writes the
	 * record to logos/<key> when updating or to a new push key otherwise. onShared reports only
	 * the result of the database write.
	 */
	private static void shareOnFirebase(File zip, LogoShare logoShare, final boolean isUpdate, String key, final FireBaseListener listener) {
		final FirebaseDatabase db = FirebaseDatabase.getInstance();
		DatabaseReference logos = db.getReference().child(LOGOS);
		uploadFile(zip, FirebaseStorage.getInstance().getReferenceFromUrl(FIREBASE_URL).child(ZIP_DIR),
				new StorageMetadata.Builder().setContentType("application/zip").build(), null);
		// push() creates a new time-ordered key, which getLatestLogos relies on for newest-first
		// lists.
		final DatabaseReference firebaseDatabaseReference = isUpdate ? logos.child(key) : logos.push();
		firebaseDatabaseReference
				.setValue(logoShare.toMap(), new DatabaseReference.CompletionListener() {
					@Override
					public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
						if (databaseError == null) {
							listener.onShared(true, isUpdate, null);
							Logger.print("Logo shared successfully");
						} else {
							listener.onShared(false, isUpdate, databaseError != null ? databaseError.getMessage() : "Error");
							Logger.print("Logo shared failed!");
						}
					}
				});
	}


	/**
	 * Uploads the file under storageReference, using the file's own name as the object name. The
	 * listener gets the download URL once it resolves, or null if reading the metadata throws. It
	 * gets onError if the upload fails, and no call if the URL lookup fails. The listener may be
	 * null.
	 */
	public static void uploadFile(File file, StorageReference storageReference, StorageMetadata metadata, final FireBaseListener listener) {
        // The last path segment is the file name, so cache/u_abc.zip is stored as u_abc.zip under
        // the given folder.
        Uri uri = Uri.fromFile(file);
        StorageReference imageRef = storageReference.child(uri.getLastPathSegment());
        UploadTask uploadTask = imageRef.putFile(uri, metadata);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                // For 512 of 2048 bytes this logs 25.0; with a total of 0 the double division
                // gives NaN, which is only logged.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                Logger.print("Upload is " + progress + "% done");
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                Logger.print("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // The listener is optional, which lets shareOnFirebase start the archive upload
                // without a callback.
                if(listener!=null)listener.onError(exception.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                try {
                    // Fetching the download URL is a second asynchronous request made after the
                    // upload succeeds.
                    taskSnapshot.getMetadata().getReference().getDownloadUrl()
                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUrl) {
									if(listener!=null)listener.onComplete(downloadUrl.toString());
                                    Logger.print("File uploaded successfully! with link: " + downloadUrl);
                                }
                            });
                }catch (Exception e){
					// Reached only when reading the metadata or reference throws; the listener
					// then gets onComplete with null.
					if(listener!=null)listener.onComplete(null);
                }
            }
        });
    }


	/**
	 * Writes each file as a top-level entry named by its file name alone, dropping folders. A file
	 * that cannot be read, or whose name repeats an earlier entry, is logged and left out while
	 * the rest are still written. The output stream is closed in every case.
	 */
	public static void zip(List<File> absFiles, File zippedFile) throws IOException {

		ZipOutputStream zipOutputStream = new ZipOutputStream(
				new BufferedOutputStream(
						new FileOutputStream(zippedFile)
				)
		);

		try {
			BufferedInputStream bufferedInputStream = null;
			byte data[] = new byte[BUFFER_SIZE];

			// Files are written in list order, so the data json comes before the undo/redo json.
			for (File absFile : absFiles) {

				try {
					bufferedInputStream = new BufferedInputStream(new FileInputStream(absFile), BUFFER_SIZE);
					// Only the bare name is kept, which is why unZipFiles can match entries by
					// name.
					ZipEntry zipEntry = new ZipEntry(absFile.getName());

					zipOutputStream.putNextEntry(zipEntry);

					int count;
					while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
						zipOutputStream.write(data, 0, count);
					}

				} catch (Exception e) {
					Logger.print(e);
				} finally {

					bufferedInputStream.close();

				}
			}

		} catch (Exception e) {
			Logger.print(e);
		} finally {

			// Closing the zip stream writes the central directory; without it the archive would
			// not be readable.
			zipOutputStream.close();

		}
	}

	/**
	 * Removes only the logos/<key> record; the files in Storage are not touched here, and the
	 * result is only logged.
	 */
	public static void deleteLogo(LogoShare logoShare) {
		FirebaseDatabase db = FirebaseDatabase.getInstance();
		DatabaseReference firebaseDatabaseReference = db.getReference().child(LOGOS).child(logoShare.key);
		firebaseDatabaseReference.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Logger.print(databaseError);
                Logger.print(databaseReference);
            }
        });
	}

    /**
     * Shared by downloadSharedLogo and downloadSharedLogo1; it holds the factor computed by the
     * last call.
     */
    private static float scale;
    /**
     * Refits a downloaded logo to a widgth by height canvas. The factor is the smaller of the two
     * ratios so the whole design fits, and positions are scaled and shifted by the centring
     * margin. Both the layer data file and the undo/redo history are rewritten in place, and
     * onEdit is called with the same LogoVO afterwards, even if rewriting failed.
     */
    public static void downloadSharedLogo(final LogoVO data, int widgth, int height, final FireBaseListener listener){
        float offsetX;
        float offsetY;
        try{

            if(data.dataPath!=null) {
                JSONObject json = new JSONObject(data.getData());
                if (json.has("data")) {
                    int h = json.getInt("height");
                    int w = json.getInt("width");
                    // A saved 540 by 540 design on a 1080 by 720 canvas gives min(2.0, 1.333) =
                    // 1.333, so offsetX = |(1080 - 720) / 2| = 180 and offsetY = 0.
                    scale = Math.min(widgth / (float) w, height / (float) h);
                    offsetX = Math.abs((widgth - scale * w) / 2);
                    offsetY = Math.abs((height - scale * h) / 2);

                    // A factor of 1 needs no change, and 0 (a zero width or height passed in) is
                    // skipped, so the layer data is written back unscaled in both cases.
                    if(scale!=0 && scale!=1){
                        json.put("height",  (h * scale));
                        json.put("width", (w * scale));

                        JSONArray layerArray = json.getJSONArray("data");
                        for(int l=0; l<layerArray.length(); l++){
                            JSONObject layerJson = (JSONObject)layerArray.get(l);
                                // With the numbers above, a layer at x 100 becomes 133.3 - 180 =
                                // -46.7; values here stay fractional, while the history below
                                // casts to int.
                                layerJson.put("x", (layerJson.getInt("x") * scale) - offsetX);
                                layerJson.put("y", (layerJson.getInt("y") * scale) - offsetY);
                                if (layerJson.has("zoom")) {
                                    layerJson.put("zoom", (layerJson.getInt("zoom") * scale));
                                }
                        }
                    }
                }
                // The data file is rewritten even when there is no data array, with the parsed
                // content unchanged.
                File dataFile = new File(data.dataPath);
                FileWriter fileWriter = new FileWriter(dataFile, false);
                fileWriter.write(json.toString());
                fileWriter.close();
            }

            // The history is handled independently of the data file, with its own width and
            // height.
            if(data.undoRedoPath!=null) {
                JSONObject json = new JSONObject(data.getUndoRedoData());

                int h = json.getInt("height");
                int w = json.getInt("width");

                scale = Math.min(widgth / (float) w, height / (float) h);
                offsetX = Math.abs((widgth - scale * w) / 2);
                offsetY = Math.abs((height - scale * h) / 2);
                // Unlike the data branch, a zero factor is replaced by 1, but offsetX and offsetY
                // keep the values computed with 0, which are half the canvas size.
                if(scale==0){
                    scale = 1;
                }


                json.put("width", (w * scale));
                json.put("height", (h * scale));

                // Rebuilt from scratch, so entries dropped by the continue below disappear from
                // the saved history.
                JSONArray redoArray = new JSONArray();
                if(json.has("redoData")) {
                    JSONArray dataArray = json.getJSONArray("redoData");
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject jo = (JSONObject) dataArray.get(i);
                            ActionVO vo = new ActionVO(jo);

                            // Actions without a type are left out of the rewritten history rather
                            // than copied.
                            if (vo != null && vo.action == null) continue;


                            // CREATE may hold one layer or an array of layers, and both forms are
                            // scaled and shifted the same way.
                            if (vo.action.equals(Action.CREATE)) {
                                if (vo.newValue instanceof JSONArray) {
                                    JSONArray array = (JSONArray) vo.newValue;
                                    for (int m = 0; m < array.length(); m++) {
                                        JSONObject layerJson = (JSONObject) array.get(m);
                                            layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                            layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                            if (layerJson.has("zoom")) {
                                                layerJson.put("zoom", (int) (layerJson.optInt("zoom") * scale));
                                            }
                                    }
                                } else {
                                    JSONObject layerJson = (JSONObject) vo.newValue;
                                    layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                    layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                    if (layerJson.has("zoom")) {
                                        layerJson.put("zoom", (int) (layerJson.optInt("zoom") * scale));
                                    }
                                }
                            } else if (vo.action.equals(Action.DELETE)) {
                                // DELETE keeps its removed layers in newValue.data.
                                JSONObject deleteData = (JSONObject) vo.newValue;
                                JSONArray dataArrayValue = deleteData.getJSONArray("data");

                                for (int k = 0; k < dataArrayValue.length(); k++) {
                                    JSONObject layerJson = (JSONObject) dataArrayValue.get(k);
                                    layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                    layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                    if (layerJson.has("zoom")) {
                                        layerJson.put("zoom", (int) (layerJson.optInt("zoom") * scale));
                                    }
                                }
                            } else if (vo.action.equals(Action.MOVE)) {
                                // Both the new and the old position are converted, so undoing and
                                // redoing the move land on the same scaled canvas.
                                JSONObject ob = (JSONObject) vo.newValue;

                                    ob.put("x", (int) ((ob.optInt("x")) * scale - offsetX));
                                    ob.put("y", (int) ((ob.optInt("y")) * scale - offsetY));

                                ob = (JSONObject) vo.oldValue;
                                    ob.put("x", (int) ((ob.optInt("x")) * scale - offsetX));
                                    ob.put("y", (int) ((ob.optInt("y")) * scale - offsetY));

                            } else if (vo.action.equals(Action.MOVE_ALL_OBJECT)) {
                                // Every layer in both the new and the old arrays is shifted, as
                                // for a single MOVE.
                                JSONArray ob = (JSONArray) vo.newValue;

                                for (int k = 0; k < ob.length(); k++) {
                                    JSONObject layerJson = (JSONObject) ob.get(k);
                                        layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                        layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                }
                                JSONArray oldArray = (JSONArray) vo.oldValue;
                                for (int k = 0; k < oldArray.length(); k++) {
                                    JSONObject layerJson = (JSONObject) oldArray.get(k);
                                        layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                        layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                }
                            }
                            else if (vo.action.equals(Action.ZOOM)) {
                                            // Zoom values are parsed through their string form; a
                                            // fractional value such as 1.5 makes parseInt throw,
                                            // and the catch keeps the action unscaled.
                                            vo.newValue = (int) (Integer.parseInt(vo.newValue + "") * scale);
                                            vo.oldValue  = (int) (Integer.parseInt(vo.oldValue + "") * scale);
                            }
                            // The rebuilt action replaces the original entry in order, so the
                            // history length only shrinks by skipped entries.
                            redoArray.put(vo.getJSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An action that cannot be rescaled is kept as read, and the rest
                            // of the history is still processed.
                            redoArray.put(dataArray.opt(i));
                        }
                    }
                }

                // Processed exactly like redoData, including keeping entries that fail to convert.
                JSONArray undoArray = new JSONArray();
                if(json.has("undoData")) {
                    JSONArray dataArray = json.getJSONArray("undoData");

                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject jo = (JSONObject) dataArray.get(i);
                            ActionVO vo = new ActionVO(jo);

                            if (vo != null && vo.action == null) continue;


                            if (vo.action.equals(Action.CREATE)) {
                                if (vo.newValue instanceof JSONArray) {
                                    JSONArray array = (JSONArray) vo.newValue;
                                    for (int m = 0; m < array.length(); m++) {
                                        JSONObject layerJson = (JSONObject) array.get(m);
                                            layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                            layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                            if (layerJson.has("zoom")) {
                                                layerJson.put("zoom", (int) (layerJson.optInt("zoom") * scale));
                                            }
                                    }
                                } else {
                                    JSONObject layerJson = (JSONObject) vo.newValue;
                                    layerJson.put("x", (int) (layerJson.optInt("x") * scale - offsetX));
                                    layerJson.put("y", (int) (layerJson.optInt("y") * scale - offsetY));
                                    if (layerJson.has("zoom")) {
                                        layerJson.put("zoom", (int) (layerJson.optInt("zoom") * scale));
                                    }
                                }
                            } else if (vo.action.equals(Action.DELETE)) {
                                JSONObject deleteData = (JSONObject) vo.newValue;
                                JSONArray dataArrayValue = deleteData.getJSONArray("data");

                                for (int k = 0; k < dataArrayValue.length(); k++) {
                                    JSONObject layerJson = (JSONObject) dataArrayValue.get(k);
                                    layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                    layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                    if (layerJson.has("zoom")) {
                                        layerJson.put("zoom", (int) (layerJson.optInt("zoom") * scale));
                                    }
                                }
                            } else if (vo.action.equals(Action.MOVE)) {
                                JSONObject ob = (JSONObject) vo.newValue;
                                    ob.put("x", (int) ((ob.optInt("x")) * scale - offsetX));
                                    ob.put("y", (int) ((ob.optInt("y")) * scale - offsetY));

                                ob = (JSONObject) vo.oldValue;
                                    ob.put("x", (int) ((ob.optInt("x")) * scale - offsetX));
                                    ob.put("y", (int) ((ob.optInt("y")) * scale - offsetY));
                            } else if (vo.action.equals(Action.MOVE_ALL_OBJECT)) {
                                JSONArray ob = (JSONArray) vo.newValue;

                                for (int k = 0; k < ob.length(); k++) {
                                    JSONObject layerJson = (JSONObject) ob.get(k);
                                        layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                        layerJson.put("y", (int) ((layerJson.optInt("y")) * scale - offsetY));
                                }

                                JSONArray oldArray = (JSONArray) vo.oldValue;
                                for (int k = 0; k < oldArray.length(); k++) {
                                    JSONObject layerJson = (JSONObject) oldArray.get(k);
                                        layerJson.put("x", (int) ((layerJson.optInt("x")) * scale - offsetX));
                                        layerJson.put("y", (int)((layerJson.optInt("y")) * scale - offsetY));
                                }

                            } else if (vo.action.equals(Action.ZOOM)) {
                                            vo.newValue = (int) (Integer.parseInt(vo.newValue + "") * scale);
                                            vo.oldValue = (int) (Integer.parseInt(vo.oldValue + "") * scale);
                            }
                            undoArray.put(vo.getJSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                            undoArray.put(dataArray.opt(i));
                        }
                    }
                }

                // A copy of the parsed history with both arrays replaced; all other fields,
                // including the new width and height, come from json.
                JSONObject backup = new JSONObject(json.toString());

                backup.put("undoData", undoArray);
                backup.put("redoData", redoArray);

                File dataFile = new File(data.undoRedoPath);
                // Opened without append, so the history file is replaced rather than extended.
                FileWriter fileWriter = new FileWriter(dataFile);
                fileWriter.write(backup.toString());
                fileWriter.close();

            }
        }
        catch(Exception e){e.printStackTrace();}
		// Called whether or not either file was rewritten, since exceptions above are only
		// printed.
		if(listener!=null) listener.onEdit(data);
    }

    /**
     * Rewrites only the undo/redo file: widths and positions are multiplied by the factor with no
     * centring shift, and shape zoom values by the factor and by 1.818. Ids of shape and text
     * layers seen in CREATE or DELETE actions go into shapeMap, so later ZOOM actions naming those
     * ids get the same treatment, while ZOOM on other ids is left alone. No listener is called.
     */
    public static void downloadSharedLogo1(final LogoVO data, int widgth, int height, final FireBaseListener listener){
        int offsetX;
        int offsetY;
        try{
                // Without a history path nothing is written.
                if(data.undoRedoPath==null) return;
                JSONObject json = new JSONObject(data.getUndoRedoData());

                int h = json.getInt("height");
                int w = json.getInt("width");

                // Same factor as in downloadSharedLogo, for example min(1080/540, 720/540) =
                // 1.333; zero is replaced by 1 below.
                scale = Math.min(widgth / (float) w, height / (float) h);
                if(scale==0){
                    scale = 1;
                }

                json.put("width", (w * scale));
                json.put("height", (h * scale));

                offsetX = (int) Math.abs((widgth - scale * w) / 2);
                offsetY = (int) Math.abs((height - scale * h) / 2);

                // Ids of created shapes and texts whose later zoom actions are rescaled
                HashMap<String, String> shapeMap = new HashMap<String, String>();

                // As in downloadSharedLogo, actions without a type are left out of the rebuilt
                // array.
                JSONArray redoArray = new JSONArray();
                if(json.has("redoData")) {
                    JSONArray dataArray = json.getJSONArray("redoData");
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject jo = (JSONObject) dataArray.get(i);
                            ActionVO vo = new ActionVO(jo);

                            if (vo != null && vo.action == null) continue;

                            // DELETE is treated like CREATE here, reading the layers straight from
                            // newValue.
                            if (vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)) {
                                if (vo.newValue instanceof JSONArray) {
                                    JSONArray array = (JSONArray) vo.newValue;

                                    for (int m = 0; m < array.length(); m++) {
                                        JSONObject layerJson = (JSONObject) array.get(m);
                                        // A shape zoom of 100 with a factor of 0.5 becomes 100 *
                                        // 0.5 * 1.818 = 90.9, stored as a fraction.
                                        if(layerJson.optString("type", "").equals("shape")){
                                            layerJson.put("zoom",  layerJson.getInt("zoom")*scale*1.818f);
                                            shapeMap.put(layerJson.getString("id"), "shape");
                                        } else if(layerJson.optString("type", "").equals("text")){
                                            // Text layers are registered with the same marker so
                                            // their later ZOOM actions are scaled, but their own
                                            // zoom at creation is not changed.
                                            shapeMap.put(layerJson.getString("id"), "shape");
                                        }
                                    }
                                } else {
                                    JSONObject layerJson = (JSONObject) vo.newValue;
                                    if(layerJson.optString("type", "").equals("shape")){
                                        layerJson.put("zoom",  layerJson.getInt("zoom")*scale*1.818f);
                                        shapeMap.put(layerJson.getString("id"), "shape");
                                    }  else if(layerJson.optString("type", "").equals("text")){
                                        shapeMap.put(layerJson.getString("id"), "shape");
                                    }
                                }
                            } else if (vo.action.equals(Action.MOVE)) {
                                JSONObject ob = (JSONObject) vo.newValue;
                                // Positions are only multiplied, with no offset, and are stored as
                                // fractions.
                                ob.put("x",  ob.getInt("x")*scale);
                                ob.put("y",  ob.getInt("y")*scale);
                                ob = (JSONObject) vo.oldValue;
                                ob.put("x",  ob.getInt("x")*scale);
                                ob.put("y",  ob.getInt("y")*scale);
                            } else if (vo.action.equals(Action.MOVE_ALL_OBJECT)) {
                                JSONArray array = (JSONArray) vo.newValue;
                                for (int m = 0; m < array.length(); m++) {
                                    JSONObject layerJson = (JSONObject) array.get(m);
                                    layerJson.put("x",  layerJson.getInt("x")*scale);
                                    layerJson.put("y",  layerJson.getInt("y")*scale);
                                }
                                JSONArray oldArray = (JSONArray) vo.oldValue;
                                for (int m = 0; m < array.length(); m++) {
                                    JSONObject layerJson = (JSONObject) oldArray.get(m);
                                    layerJson.put("x",  layerJson.getInt("x")*scale);
                                    layerJson.put("y",  layerJson.getInt("y")*scale);
                                }

                            } else if (vo.action.equals(Action.ZOOM)) {
                                // shapeMap is filled while redoData is processed before undoData,
                                // so an id first seen in redo also counts in undo, but not the
                                // other way round.
                                if(shapeMap.containsKey(vo.name)) {
                                    String val = shapeMap.get(vo.name);
                                    if(val!=null && val.equals("shape")) {
                                        // The result is a float, for example 0.5 * 60 * 1.818 =
                                        // 54.54.
                                        vo.newValue  = scale * Integer.parseInt(vo.newValue+"")*1.818f;
                                        vo.oldValue = scale * Integer.parseInt(vo.oldValue+"")*1.818f;
                                    }
                                }
                            }
                            redoArray.put(vo.getJSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                            redoArray.put(dataArray.opt(i));
                        }
                    }
                }

                // Processed like redoData, sharing the same shapeMap.
                JSONArray undoArray = new JSONArray();
                if(json.has("undoData")) {
                    JSONArray dataArray = json.getJSONArray("undoData");

                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject jo = (JSONObject) dataArray.get(i);
                            ActionVO vo = new ActionVO(jo);

                            // Actions without a type are left out here as well.
                            if (vo != null && vo.action == null) continue;

                            if (vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)) {

                                if (vo.newValue instanceof JSONArray) {
                                    JSONArray array = (JSONArray) vo.newValue;

                                    for (int m = 0; m < array.length(); m++) {
                                        JSONObject layerJson = (JSONObject) array.get(m);
                                        if(layerJson.optString("type", "").equals("shape")){
                                            layerJson.put("zoom",  layerJson.getInt("zoom")*scale*1.818f);
                                            shapeMap.put(layerJson.getString("id"), "shape");
                                        } else if(layerJson.optString("type", "").equals("text")){
                                            shapeMap.put(layerJson.getString("id"), "shape");
                                        }
                                    }
                                } else {
                                    JSONObject layerJson = (JSONObject) vo.newValue;
                                    if(layerJson.optString("type", "").equals("shape")){
                                        layerJson.put("zoom",  layerJson.getInt("zoom")*scale*1.818f);
                                        shapeMap.put(layerJson.getString("id"), "shape");
                                    }  else if(layerJson.optString("type", "").equals("text")){
                                        shapeMap.put(layerJson.getString("id"), "shape");
                                    }
                                }
                            } else if (vo.action.equals(Action.MOVE)) {
                                JSONObject ob = (JSONObject) vo.newValue;
                                ob.put("x",  ob.getInt("x")*scale);
                                ob.put("y",  ob.getInt("y")*scale);
                                ob = (JSONObject) vo.oldValue;
                                ob.put("x",  ob.getInt("x")*scale);
                                ob.put("y",  ob.getInt("y")*scale);
                            } else if (vo.action.equals(Action.MOVE_ALL_OBJECT)) {
                                JSONArray array = (JSONArray) vo.newValue;
                                for (int m = 0; m < array.length(); m++) {
                                    JSONObject layerJson = (JSONObject) array.get(m);
                                    layerJson.put("x",  layerJson.getInt("x")*scale);
                                    layerJson.put("y",  layerJson.getInt("y")*scale);
                                }
                                JSONArray oldArray = (JSONArray) vo.oldValue;
                                for (int m = 0; m < array.length(); m++) {
                                    JSONObject layerJson = (JSONObject) oldArray.get(m);
                                    layerJson.put("x",  layerJson.getInt("x")*scale);
                                    layerJson.put("y", layerJson.getInt("y")*scale);
                                }

                            } else if (vo.action.equals(Action.ZOOM)) {
                                if(shapeMap.containsKey(vo.name)) {
                                    String val = shapeMap.get(vo.name);
                                    if(val!=null && val.equals("shape")) {
                                        vo.newValue  = scale * Integer.parseInt(vo.newValue+"")*1.818f;
                                        vo.oldValue = scale * Integer.parseInt(vo.oldValue+"")*1.818f;
                                    }
                                }
                            }

                            undoArray.put(vo.getJSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                            undoArray.put(dataArray.opt(i));
                        }
                    }
                }

                // Copy of the history with both rebuilt arrays, written over the original file.
                JSONObject backup = new JSONObject(json.toString());

                backup.put("undoData", undoArray);
                backup.put("redoData", redoArray);

                File dataFile = new File(data.undoRedoPath);
                FileWriter fileWriter = new FileWriter(dataFile);
                fileWriter.write(backup.toString());
                fileWriter.close();
        }
        catch(Exception e){e.printStackTrace();}
    }

	/**
	 * Finds the data json and undo/redo json in the download location whose first 13 characters
	 * match the first 13 of key, such as key 1234567890123_x and file 1234567890123_undoredo.json.
	 * When key starts with auto, any json file matches, and the last one listed wins. key needs at
	 * least 13 characters and each json file name at least 14, or substring throws.
	 */
	public static LogoVO getFinalJsonData(Context context, String key){
		// listFiles returns files in no guaranteed order, which decides the winner when several
		// files match.
		File[] files = AppManager.getDownloadLocation(context).listFiles();
		LogoVO data = new LogoVO();
		for(File file : files){
			String fileName = file.getName();
			// The same prefix for every file; it is recomputed on each pass.
			String keyPrefix = key.substring(0, 13);
			if(fileName.contains(".json")) {
				// The last 14 characters are compared because _undoredo.json is 14 characters
				// long; any other json name is taken as the layer data.
				if(fileName.substring(fileName.length()-14, fileName.length()).equals("_undoredo.json")) {
					if(keyPrefix.equals(fileName.substring(0, 13))){
						data.undoRedoPath = file.getPath();
					}
					else if(keyPrefix.startsWith("auto")){
						data.undoRedoPath = file.getPath();
					}
				}
				else {
					// The same prefix rule picks the layer data file, which unZipFiles names
					// <key>.json.
					if(keyPrefix.equals(fileName.substring(0, 13))){
						data.dataPath = file.getPath();
					}
					else if(keyPrefix.startsWith("auto")){
						data.dataPath = file.getPath();
					}
				}
			}
		}
		return data;
	}

}
