/*
 * Shows a splash screen that, on first run or after an upgrade, unzips the bundled files.zip asset
 * into the app's files directory with a progress bar, then opens MainActivity. onCreate picks the
 * path from preference flags. When the version code is above 12 and the upgrade flag is unset, it
 * moves shape images used by saved logos into temp1, resets the flags and extracts. When
 * extraction has not finished, it only extracts. Otherwise it opens MainActivity after a short
 * delay and repaints. UnZipAssets runs Decompress off the UI thread; Decompress reports progress
 * through publish, copies temp1 images back into images, and its finally block starts
 * MainActivity.
 */
package com.soltador.logomaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.LogoVO;
import com.soltador.logomaker.vo.ShapeVO;
import com.soltador.promo.CrossPromotion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen to extract assets files on first running
 * Or just repaintImages() images if files already extracted
 * updated from older version
 */
public class SplashScreenActivity extends Activity {

  /**
   * Filled by ButterKnife.bind in onCreate through SplashScreenActivity_ViewBinding, so they are
   * null before that call.
   */
  @BindView(R.id.progres_bar) ProgressBar mProgressBar;
  @BindView(R.id.extract_finename) TextView mTextView;
  @BindView(R.id.info_view) LinearLayout mInfoView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);
    ButterKnife.bind(this);
    // Determinate mode is needed for the 0–100 values that onProgressUpdate passes to setProgress
    // to show.
    mProgressBar.setIndeterminate(false);
    try {
      SharedPreferences preferences = getSharedPreferences("version", Activity.MODE_PRIVATE);
      int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

      // Stored in the "version" preferences file and set to true inside the upgrade branch, so
      // that branch runs once per install.
      boolean onUpdate = preferences.getBoolean("IS_UPDATE_FROM_V_24", false);
      AppConstants.repainted = SharedPreference.getBoolean(this, "REPAINT_FINISHED_FROM_V_24", false);
      File masterJson = new File(getFilesDir(), "masterJsonState.json");
      // The default state is copied from assets only when absent, so an existing user state file
      // is kept.
      if (!masterJson.exists()) {
        copy(getAssets().open("masterJsonState.json"), new FileOutputStream(masterJson));
      }
      if (versionCode > 12 && !onUpdate) {
        //move user saved files
        SharedPreference.putBoolean(this, "Update", true);
        // getSavedGallery is skipped when CrossPromotion.IS_FIRST_LAUNCH is true.
        if (!CrossPromotion.IS_FIRST_LAUNCH) {
          getSavedGallery();
        }
        // Both completion flags are reset so the fresh extraction and the repaint that follows it
        // run again.
        SharedPreference.putBoolean(this, "REPAINT_FINISHED_FROM_V_24", false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_UPDATE_FROM_V_24", true);
        editor.apply();
        SharedPreference.putBoolean(this, "EXTRACT_FINISHED_FROM_V_24", false);
        new UnZipAssets().execute();
      } else if (!SharedPreference.getBoolean(this, "EXTRACT_FINISHED_FROM_V_24", false)) {
        new UnZipAssets().execute();
      } else {
        // Nothing is extracted on this path, so the progress area is hidden.
        mInfoView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            startMainActivity();
          }
        }, 200);
        // Runs right after the 200 ms post, so any repaint thread starts before MainActivity opens
        // and is not waited on.
        repaintImages();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A failed check still leaves the splash: extraction if it has not finished, else the main
      // screen.
      if (!SharedPreference.getBoolean(this, "EXTRACT_FINISHED_FROM_V_24", false)) {
        new UnZipAssets().execute();
      } else {
        startMainActivity();
      }
    }
  }

  /**
   * Reloads the repaint flag. If it is false, LogoUtils.repaint runs on a plain background thread.
   * If it is true, the images_temp folder left by Decompress is deleted.
   */
  private void repaintImages() {
    AppConstants.repainted = SharedPreference.getBoolean(SplashScreenActivity.this, "REPAINT_FINISHED_FROM_V_24", false);
    if (!AppConstants.repainted) {
      new Thread() {
        @Override public void run() {
          LogoUtils.repaint(SplashScreenActivity.this);
        }
      }.start();
    } else {
      File imageTemp = new File(getFilesDir(), "images_temp");
      if (imageTemp.exists()) {
        //delete old
        LogoUtils.deleteFile(imageTemp);
      }
    }
  }

  /**
   * Copies src into dst in 1024-byte chunks, then closes both streams.
   */
  public void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);

    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }

  /**
   * Copies until read reports end of stream; neither stream is closed here, so the caller owns
   * both.
   */
  public void copy(InputStream in, OutputStream out) throws IOException {

    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
  }

  private void startMainActivity() {
    startActivity(new Intent(this, MainActivity.class));
    // finish removes the splash from the back stack, so pressing back in MainActivity does not
    // return here.
    finish();
  }

  /**
   * Copies src to dest, then deletes src. Because delete comes last, a failed copy keeps src. Only
   * the immediate parent is created, with mkdir, so its own parent must already exist. Errors are
   * logged and not rethrown.
   */
  private void moveFile(File src, File dest) {
    FileInputStream inputStream;
    FileOutputStream outputStream;
    try {
      if(!dest.getParentFile().exists()){
        dest.getParentFile().mkdir();
        dest.createNewFile(); //create file
      }
      inputStream = new FileInputStream(src);
      outputStream = new FileOutputStream(dest);
      byte[] buffer = new byte[1024];
      int length;
      while ((length = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
      }
      inputStream.close();

      outputStream.flush();
      outputStream.close();
      src.delete();
    } catch (FileNotFoundException e) {
      Logger.print(e);
    } catch (Exception e) {
      Logger.print(e);
    }
  }

  /**
   * Each saved .json file becomes its own LogoVO. A name like "a_undoredo.json" sets undoRedoPath;
   * "a.json" sets dataPath. For data files, each "data" element with a "shape" is checked. For
   * undo/redo files, CREATE and DELETE actions in redoData and undoData are checked. checkFile
   * moves each existing shape image into temp1.
   */
  private void getSavedGallery() {
    List<LogoVO> logoDatas = new ArrayList<>();
    File saveLocation = AppManager.getSavedFileLocation(this);
    File[] files = saveLocation.listFiles(new FilenameFilter() {
      @Override public boolean accept(File dir, String filename) {
        return filename.endsWith(".json");
      }
    });
    List<File> fileList = new ArrayList<File>(Arrays.asList(files));
    for (File file : fileList) {
      LogoVO logoVO = new LogoVO();
      String fileName = file.getName();
      if (fileName.endsWith("_undoredo.json")) {
        logoVO.undoRedoPath = file.getPath();
      } else {
        logoVO.dataPath = file.getPath();
      }
      logoDatas.add(logoVO);
    }
    for (LogoVO logo : logoDatas) {
      try {
        if (logo.dataPath != null) {
          JSONObject obj = new JSONObject(logo.getData());
          if (obj.has("data")) {
            JSONArray data = obj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
              JSONObject jsonObject = (JSONObject) data.get(i);
              if (jsonObject.has("shape")) {
                ShapeVO shapeVO = new ShapeVO();
                shapeVO.setJSONData(jsonObject.getJSONObject("shape"));
                File file = shapeVO.getFile(this);
                checkFile(file, shapeVO);
              }
            }
          }
        } else if (logo.undoRedoPath != null) {
          JSONObject obj = new JSONObject(logo.getUndoRedoData());
          if (obj.has("redoData")) {
            JSONArray data = obj.getJSONArray("redoData");
            try {
              for (int i = 0; i < data.length(); i++) {
                ActionVO actionVO = new ActionVO(data.getJSONObject(i));
                // Only CREATE and DELETE actions are read; their newValue must be a JSONObject,
                // and any failure stops just this array's loop.
                if (actionVO.action.equals(Action.CREATE) || actionVO.action.equals(Action.DELETE)) {
                  JSONObject jsonObject = (JSONObject) actionVO.newValue;
                  if (jsonObject.has("shape")) {
                    ShapeVO shapeVO = new ShapeVO();
                    shapeVO.setJSONData(jsonObject.getJSONObject("shape"));
                    File file = shapeVO.getFile(this);
                    checkFile(file, shapeVO);
                  }
                }
              }
            } catch (Exception exce) {
              exce.printStackTrace();
            }
          }
          if (obj.has("undoData")) {
            JSONArray data = obj.getJSONArray("undoData");
            try {
              for (int i = 0; i < data.length(); i++) {
                ActionVO actionVO = new ActionVO(data.getJSONObject(i));
                if (actionVO.action.equals(Action.CREATE) || actionVO.action.equals(Action.DELETE)) {
                  JSONObject jsonObject = (JSONObject) actionVO.newValue;
                  if (jsonObject.has("shape")) {
                    ShapeVO shapeVO = new ShapeVO();
                    shapeVO.setJSONData(jsonObject.getJSONObject("shape"));
                    File file = shapeVO.getFile(this);
                    checkFile(file, shapeVO);
                  }
                }
              }
            } catch (Exception exce) {
              exce.printStackTrace();
            }
          }
        }
      } catch (JSONException j) {
        Logger.print(j);
      } catch (Exception e1) {
        Logger.print(e1);
      }
    }
    // The referenced images are already safe in temp1, so both image folders are cleared before
    // extraction writes new ones.
    LogoUtils.deleteFile(new File(getFilesDir(), "images"));
    LogoUtils.deleteFile(new File(getFilesDir(), "images_temp"));
  }

  /**
   * Moves an existing shape image to temp1/<category>/<name>, taken from the shape JSON. temp1 is
   * created first because moveFile makes only one directory level.
   */
  private void checkFile(File file, ShapeVO shapeVO) {
    if (file.exists()) {
      File fileDir = new File(getFilesDir(), "temp1");
      if (!fileDir.exists()) {
        fileDir.mkdir();
      }
      JSONObject jsonObject = shapeVO.getJSONData();
      String fileName = jsonObject.optString("name");
      String category = jsonObject.optString("category");
      String path = fileDir.getAbsolutePath() + File.separator + category + File.separator + fileName;
      File destFile = new File(path);
      moveFile(file, destFile);
    }
  }

  /**
   * Extracts a zip stream into destDir and reports each entry's progress and file name through
   * unzipTask.
   */
  private class Decompress {
    private InputStream inputStream;
    private File destDir;
    UnZipAssets unzipTask;

    public Decompress(InputStream in, File dest, UnZipAssets unzipAssets) {
      inputStream = in;
      destDir = dest;
      unzipTask = unzipAssets;
    }

    public void unzip() {
      try {
        if (!destDir.exists()) {
          destDir.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        int size = inputStream.available();
        int read = 0;
        while (entry != null) {
          read += entry.getCompressedSize();
          File filePath = new File(destDir, entry.getName());
          String canonicalPath = destDir.getCanonicalPath();
          // Canonical paths resolve "../" parts. An entry landing outside destDir throws, which
          // the catch below logs, so the finished flag is never set.
          if (!filePath.getCanonicalPath().startsWith(canonicalPath)) {
            Log.d("SplashScreenActivity", "Security Exception");
            throw new SecurityException("Entry is out side of the target dir:" + entry.getName());
          }
          int progress = (int) Math.ceil(((float) read / (float) size) * 100);
          unzipTask.publish(progress, filePath.getName());
          if (!entry.isDirectory()) {
            // if the entry is a file, extracts it
            FileOutputStream fos = new FileOutputStream(filePath);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = zipIn.read(buffer)) > 0) {
              fos.write(buffer, 0, len);
            }
            fos.close();
            // Only a top-level entry named exactly logo.db is moved into the app's database path.
            if(entry.getName().equals("logo.db")){
              moveFile(filePath,getDatabasePath("logo.db"));
            }
          } else {
            // if the entry is a directory, make the directory
            if (!filePath.exists()) {
              filePath.mkdirs();
            }
          }
          entry = zipIn.getNextEntry();
        }
        zipIn.closeEntry();
        zipIn.close();
        File imgFile = new File(getFilesDir(), "images");
        boolean isUpdate = SharedPreference.getBoolean(SplashScreenActivity.this, "Update", false);
        if (isUpdate) {
          File f = new File(getFilesDir(), "temp1");
          if (f.exists()) {
            for (File categoryDir : f.listFiles()) {
              for (File shapeFile : categoryDir.listFiles()) {
                String path = shapeFile.getPath();
                // Swaps the temp1 segment for images. For example, files/temp1/icons/a.png is
                // copied to files/images/icons/a.png.
                path = path.replace(File.separator + "temp1" + File.separator, File.separator + "images" + File.separator);
                File toFile = new File(path);
                LogoUtils.copyFile(shapeFile, toFile);
              }
            }
          }
          // Cleared so a later extraction does not copy temp1 again.
          SharedPreference.putBoolean(SplashScreenActivity.this, "Update", false);
        }
        // Renamed to images_temp, which repaintImages deletes once the repaint flag is true.
        imgFile.renameTo(new File(getFilesDir(), "images_temp"));
        // Only a complete extraction is marked finished and repainted; after a failure the next
        // launch extracts again.
        SharedPreference.putBoolean(SplashScreenActivity.this, "EXTRACT_FINISHED_FROM_V_24", true);
        repaintImages();
      } catch (Exception e) {
        Logger.print(e);
      } finally {
        // Runs on success and on failure, so the bar ends at 100 and the main screen still opens.
        unzipTask.publish(100, "");
        startMainActivity();
      }
    }
  }

  /**
   * doInBackground runs Decompress on a worker thread. publish hands values to onProgressUpdate,
   * which runs on the UI thread.
   */
  private class UnZipAssets extends AsyncTask<Void, Object[], Void> {
    @Override protected Void doInBackground(Void... params) {
      try {
        new Decompress(getAssets().open("files.zip"), getFilesDir(), this).unzip();
      } catch (IOException e) {
        Logger.print(e);
      }
      return null;
    }

    protected void publish(int progress, String fileName) {
      // Wrapped as Object[][] so the varargs call passes a single Object[] that onProgressUpdate
      // reads back as values[0].
      Object[][] data = new Object[][] { { progress, fileName } };
      publishProgress(data);
    }

    @Override protected void onProgressUpdate(Object[]... values) {
      Object[] data = values[0];
      // data[0] is the boxed Integer from publish and data[1] the file name shown in the message.
      int progress = (int) data[0];
      mProgressBar.setProgress(progress);
      mTextView.setText(SplashScreenActivity.this.getString(R.string.extract_db_message, data[1]));
    }
  }
}
