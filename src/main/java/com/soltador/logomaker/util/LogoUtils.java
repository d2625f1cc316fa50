/*
 * Static helpers for the logo editor: saving a logo plane as a JSON description, an undo/redo JSON
 * file and a cropped image copied to the gallery; a process-wide undo/redo history; bitmap
 * resizing, tinting and hue rotation; and small file, keyboard, sound and network helpers. The
 * history lives in two static stacks that the addAction overloads, undoAction and redoAction
 * change, that saveUndoRedo writes out during saveData, and that the loadUndoRedo overloads
 * replace wholesale. The stacks, didUndo, the single registered listener and hueResultBitmap are
 * shared by every caller in the process. Because saveData writes whatever the stacks hold when it
 * runs, a logo's history should be loaded with loadUndoRedo before editing it and saved
 * afterwards.
 */
package com.soltador.logomaker.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.soltador.analytics.FlurryAnalytics;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.EditActivity;
import com.soltador.logomaker.R;
import com.soltador.logomaker.components.ILogoView;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.components.LogoShape;
import com.soltador.logomaker.components.LogoTextView;
import com.soltador.logomaker.db.LogoDAO;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.FontVO;
import com.soltador.logomaker.vo.LogoVO;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoUtils {

    /**
     * File suffixes passed as the type argument of saveData and saveBackgroundImage; only an exact
     * match with PNG selects PNG output, and any other value is written as JPEG.
     */
    public static final String PNG = ".png";
    public static final String JPG = ".jpg";
    public static final String JSON = ".json";

    public static final String ZIP_FILE = ".zip";
    public static final String ZIP_DIR = "files.zip";
    public static final String ZIP_DIR_UPDATE = "files1.zip";

    public static final String FILES = "files";
    public static final String IMAGE_DIR = "images";
    public static final String IMAGE_DIR_TEMP = "images_temp";
    public static final String IMAGE_UPDATE_DIR = "temp1";
    public static final String FONTS_DIR = "fonts";

    /**
     * Values stored under the "type" key of the saved logo JSON, chosen by whether the save suffix
     * was PNG.
     */
    public static final String IMAGE_PNG = "png";

    public static final String IMAGE_JPG = "jpg";

    /**
     * Undo history: the top is the most recent action. It is static, so every editor screen shares
     * one history until clearAllActions or a loadUndoRedo overload replaces it.
     */
    public static final Stack<ActionVO> actionListUndo = new Stack();
    /**
     * Redo history, filled by undoAction and emptied by every new addAction, so redo only works
     * straight after undos.
     */
    public static final Stack<ActionVO> actionListRedo = new Stack();
    /**
     * Fixed logo name used by autoSave and deleteAutoSaveFile, so each auto-save overwrites the
     * previous one's files.
     */
    public static final String AUTO_SAVE = "auto_save";
    public static final String MASTER_JSON = "masterJsonState.json";
    /**
     * Last result of getHueBitmap, kept so other code can read it without holding the returned
     * reference.
     */
    public static Bitmap hueResultBitmap;
    /**
     * Set by undoAction and cleared by clearAllActions and the CREATE overloads of addAction.
     */
    public static boolean didUndo = false;
    private static final String GOOGLE_SHARE_LINK = "https://play.google.com/store/apps/details?id=";
    private static final String SAMSUNG_SHARE_LINK = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
    private static final String AMAZON_SHARE_LINK = "http://www.amazon.com/gp/mas/dl/android?p=";
    public static final String UNDO_REDO_JSON = "_undoredo.json";
    /**
     * Only one listener is held; setUndoRedoUpdateListener replaces any earlier one.
     */
    protected static UndoRedoUpdateListener updateListener;

    /**
     * Writes three files into the saved-files directory: <logoName>.json with the plane's JSON
     * plus metadata, <logoName>_undoredo.json with both stacks, and <logoName><type> with the
     * rendered image, then copies the image to the gallery directory. Any exception or
     * OutOfMemoryError is logged and swallowed, so the returned LogoVO can be only partly filled:
     * paths set before the failure stay set, later ones stay unset.
     */
    public static LogoVO saveData(final Context context, LogoPlane logoPlane, final String logoName, final String logoTitle, final String type
            , boolean isBgImageSet) {
        final LogoVO logoVO = new LogoVO();
        logoVO.fileName = logoName;
        try {
            final boolean isPng = type.equals(PNG);
            final File file = AppManager.getSavedFileLocation(context);
            final File dataFile = new File(file, logoName + JSON);
            logoVO.dataPath = dataFile.getPath();
            FileWriter fileWriter = new FileWriter(dataFile);
            JSONObject json = logoPlane.getJSONData();
            // The metadata keys are added to the plane's own JSON, so they sit beside the layer
            // data in the same object.
            json.put("lo_id", AppManager.viewCount);
            json.put("title", logoTitle);
            json.put("layers", logoPlane.getLogoViewCount());
            json.put("platform", "Android");
            json.put("store", AppConstants.PLATFORM.name());
            json.put("version", "v2.5.11");
            json.put("type", isPng ? IMAGE_PNG : IMAGE_JPG);
            json.put("height", logoPlane.getHeight());
            json.put("isBgImageSet", isBgImageSet);
            fileWriter.write(json.toString());
            fileWriter.close();


            final String undoRedoPath = logoName + UNDO_REDO_JSON;
            File undoRedoFile = new File(file, undoRedoPath);
            logoVO.undoRedoPath = undoRedoFile.getPath();
            // The width is read from what logoPlane.getJSONData produced, while the height is the
            // value put just above; a missing "width" key throws JSONException here, after the
            // data file is already written and before any image is made.
            saveUndoRedo(undoRedoFile, logoTitle, json.getInt("width"), json.getInt("height"));

            final int width = logoPlane.getWidth();
            final int height = logoPlane.getHeight();
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // On a transparent plane a PNG keeps transparency, but JPEG has no alpha channel, so a
            // white fill is drawn instead. Either way the checkerboard background is put back
            // afterwards so the on-screen editor looks unchanged.
            if (logoPlane.isTransparent()) {
                if (isPng) {
                    logoPlane.setBackgroundColor(Color.TRANSPARENT);
                    logoPlane.draw(canvas);
                } else {
                    logoPlane.setBackgroundColor(Color.WHITE);
                    logoPlane.draw(canvas);
                }
                logoPlane.setBackgroundResource(R.drawable.transparent_bg);
            } else {
                canvas.drawColor(logoPlane.getBgColor());
                logoPlane.draw(canvas);
            }
            // The top strip of the plane, one pixel shorter than the colour picker height, is cut
            // off. For example, with a 1000 px high plane and a 120 px picker, margin is 119 and
            // the image keeps rows 119 to 999, 881 rows in all.
            final int margin = context.getResources().getDimensionPixelSize(R.dimen.color_picker_height) - 1;
            final Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, 0, margin, bitmap.getWidth(), bitmap.getHeight() - margin);
            File imageFile = new File(file, logoName + type);
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            cropedBitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            cropedBitmap.recycle();
            logoVO.iconPath = imageFile.getPath();

            final File imageFileLocation = AppManager.getGalleryFileLocation(context);
            File destImageFile = new File(imageFileLocation, logoName + type);
            LogoUtils.copyFile(imageFile, destImageFile);
            // The media scanner broadcast lets gallery apps index the new copy. A failure here is
            // only printed and does not undo the save.
            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                final File destFile = new File(destImageFile.getAbsolutePath());
                Uri contentUri = Uri.fromFile(destFile);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            Logger.print(e);
        } catch (Exception e) {
            Logger.print(e);
        } catch (OutOfMemoryError e) {
            Logger.print(e);
        }
        return logoVO;
    }

    /**
     * Stretches the bitmap to exactly width by height, without keeping the aspect ratio, by
     * scaling about the target's centre. For example, 200x100 into 100x100 gives scaleX 0.5 and
     * scaleY 1, pivot (50,50), and a draw position of (-50,0). After scaling, x = -50 maps to 50 +
     * (-50 - 50) * 0.5 = 0 and x = 150 maps to 100, so the source fills the target. Half sizes use
     * integer division, so odd source sizes can shift the image by up to half a pixel.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {

        Bitmap resizedImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float scaleX = width / (float) bitmap.getWidth();
        float scaleY = height / (float) bitmap.getHeight();

        float pivotX = width / 2.0f;
        float pivotY = height / 2.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(resizedImg);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, pivotX - (bitmap.getWidth() / 2), pivotY - (bitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizedImg;
    }

    /**
     * Recolours the bundled shapes into files/images/<category>/, every category in one call. The last
     * category and file are saved to preferences before each step, so an interrupted run resumes
     * where it stopped. An empty saved value means start from the first category.
     */
    public static void repaint(Context context) {
        try {
            final ArrayList<ShapeVO> categories = LogoDAO.getInstace(context).getAllCategory();
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            String lastCategory = SharedPreference.getString(context, "LAST_CATEGORY_FROM_V_24", "");
            String lastFile = SharedPreference.getString(context, "LAST_FILE_FROM_V_24", "");
            // Each flag is true only when a position was saved. A category is skipped while its
            // name differs from the saved one, and a shape is skipped until its name matches the
            // saved file. The matching shape itself is painted again, because it may not have
            // finished before the interruption.
            boolean lastCategoryNotFound = !TextUtils.isEmpty(lastCategory);
            boolean lastFileNotFound = !TextUtils.isEmpty(lastFile);


            final File localDir = new File(context.getFilesDir(), IMAGE_DIR);
            if (!localDir.exists()) {
                localDir.mkdir();
            }
            for (final ShapeVO categoryVO : categories) {
                // Categories are matched by name, but the output folder below is named by
                // getCategory().
                if (lastCategoryNotFound && (!lastCategory.equals(categoryVO.name))) {
                    continue;
                }
                final File categoryDir = new File(localDir, categoryVO.getCategory());
                if (!categoryDir.exists()) {
                    categoryDir.mkdir();
                }
                // The position is stored before the work it names, so after an interruption the
                // resume point is the category or file that was in progress, not the next one.
                SharedPreference.putString(context, "LAST_CATEGORY_FROM_V_24", categoryVO.name);
                final ArrayList<ShapeVO> shapes = LogoDAO.getInstace(context).getShapes(categoryVO.name);
                for (final ShapeVO shapeVO : shapes) {
                    // lastFileNotFound is not reset per category: once the saved file has been
                    // found, every later shape in every later category is painted.
                    if (lastFileNotFound) {
                        if (lastFile.equals(shapeVO.name)) {
                            lastFileNotFound = false;
                        } else {
                            continue;
                        }
                    }
                    SharedPreference.putString(context, "LAST_FILE_FROM_V_24", shapeVO.name);
                    Logger.print(shapeVO.toString());
                    paintShape(shapeVO.isColor, shapeVO.getFile(context), new File(categoryDir, shapeVO.name), shapeVO.color, paint);
                }

                if (categoryVO.getCategory().equals(categories.get(categories.size() - 1).getCategory())) {
                    File tempDir = new File(context.getFilesDir(), IMAGE_DIR_TEMP);
                    final int tempCount = new File(tempDir, categoryVO.getCategory()).listFiles().length;
                    final int lastCount = categoryDir.listFiles().length;
                }
                // The categories after the resumed one are processed as well.
                lastCategoryNotFound = false;
            }
            // The finished flag is set and the temporary images folder removed only after all
            // categories are done. An exception anywhere jumps to the catch, leaving the saved
            // position in place for the next call.
            AppConstants.repainted = true;
            SharedPreference.putBoolean(context, "REPAINT_FINISHED_FROM_V_24", true);
            deleteFile(new File(context.getFilesDir(), IMAGE_DIR_TEMP));
        } catch (Exception e) {
            Logger.print(e);
        }
    }


    /**
     * Colour shapes (isColor true) are copied as they are. Other shapes are decoded and drawn with
     * a SRC_ATOP colour filter, which fills every non-transparent pixel with the given colour and
     * keeps the source alpha, and the result is written as PNG to dest. The shared Paint's filter
     * is cleared after drawing so the next call starts without one.
     */
    private static void paintShape(final Boolean isColor, final File source, File dest, final int color, final Paint paint) {
        if (isColor) {
            LogoUtils.copyFile(source, dest);
        } else {
            final Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            final Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(resultBitmap);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            paint.setColorFilter(null);
            try {
                final FileOutputStream fileOutputStream = new FileOutputStream(dest);
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                Logger.print(e);
            }
        }
    }

    /**
     * Streams the source into the destination in 1024-byte chunks, replacing any existing
     * destination. Errors are only printed, so a failure part-way can leave a truncated
     * destination and the caller is not told.
     */
    public static void copyFile(File sourceFile, File destFile) {
        try (InputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destFile)) {

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a file or a whole folder tree depth-first. Children go before their folder because a
     * non-empty directory cannot be deleted; the return value of delete is ignored.
     */
    public static void deleteFile(File folder) {
        if (folder.isDirectory()) {
            for (File fileName : folder.listFiles()) {
                deleteFile(fileName);
            }
        }
        folder.delete();
    }

    /**
     * Builds one FontVO per file in the fonts directory and sorts the list in reverse of FontVO's
     * natural order.
     */
    public static ArrayList<FontVO> getFontList(Context context) {
        ArrayList<FontVO> fontList = new ArrayList<FontVO>();
        try {
            final File[] list = AppManager.getFontsDirectory(context).listFiles();
            String paidFonts = null;
            try {
                // The paid font names are joined into one string, for example "[a.ttf, b.ttf]",
                // which checkToDisplayName receives. It stays null when the resource is missing.
                paidFonts = Arrays.toString(context.getResources().getStringArray(R.array.paid_font_list));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            for (final File file : list) {
                FontVO fontVO = new FontVO();
                fontVO.name = file.getName();
                fontVO.path = file.getPath();
                fontVO.setDisplayName(fontVO.name);
                fontVO.checkToDisplayName(paidFonts);
                fontList.add(fontVO);
            }

        } catch (Exception e) {
            Logger.print(e);
        }
        Collections.sort(fontList, Collections.reverseOrder());
        return fontList;
    }

    /**
     * Renders the plane like saveData, but always as PNG into the share directory, and writes no
     * JSON. Transparency is decided by the background colour being exactly Color.TRANSPARENT
     * rather than by isTransparent().
     */
    public static void tempSaveData(Context context, LogoPlane logoPlane, String shareFileName) {
        final int width = logoPlane.getWidth();
        final int height = logoPlane.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        if (logoPlane.getBgColor() == Color.TRANSPARENT) {
            logoPlane.setBackgroundColor(Color.TRANSPARENT);
            logoPlane.draw(canvas);
            logoPlane.setBackgroundResource(R.drawable.transparent_bg);
        } else {
            canvas.drawColor(logoPlane.getBgColor());
            logoPlane.draw(canvas);
        }
        // The same top-strip crop as saveData, so the shared image matches the saved one.
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.color_picker_height) - 1;
        final Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, 0, margin, bitmap.getWidth(), bitmap.getHeight() - margin);
        final File shareLocation = AppManager.getShareFileLocation(context);
        File shareFile = new File(shareLocation, shareFileName + PNG);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(shareFile);
            cropedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String tag) {
        FlurryAnalytics.trackFlurryEvent(tag);
    }

    /**
     * Saves under the fixed auto_save name with a fixed title, as PNG and with isBgImageSet false,
     * and sets AppManager.AUTO_SAVE so other code knows an auto-save exists.
     */
    public static void autoSave(Context context, LogoPlane logoPlane) {
        AppManager.AUTO_SAVE = true;
        Logger.print("Auto saved files");
        LogoUtils.saveData(context, logoPlane, LogoUtils.AUTO_SAVE, "Auto Saved", LogoUtils.PNG, false);
    }

    /**
     * Clears the auto-save flag and removes the auto-save JSON and PNG from the saved-files
     * directory.
     */
    public static void deleteAutoSaveFile(Context context) {
        AppManager.AUTO_SAVE = false;
        final File file = AppManager.getSavedFileLocation(context);
        deleteFile(new File(file, AUTO_SAVE + JSON));
        deleteFile(new File(file, AUTO_SAVE + PNG));
    }

    /**
     * Serializes both stacks into one JSON object with metadata. Stack iteration runs from bottom
     * to top, so each array lists the oldest action first; the loaders append in array order,
     * which puts the newest action back on top.
     */
    private static void saveUndoRedo(File undoRedoFile, String currentTitle, int width, int height) {

        try {
            JSONArray undoArray = new JSONArray();
            for (ActionVO actionVO : actionListUndo) {
                undoArray.put(actionVO.getJSONObject());
            }
            JSONArray redoArray = new JSONArray();
            for (ActionVO actionVO : actionListRedo) {
                redoArray.put(actionVO.getJSONObject());
            }
            JSONObject saveJSON = new JSONObject();
            saveJSON.put("redoData", redoArray);
            saveJSON.put("undoData", undoArray);
            saveJSON.put("title", currentTitle);
            saveJSON.put("platform", "Android");
            saveJSON.put("store", AppConstants.PLATFORM.name());
            saveJSON.put("version", "v2.5.11");
            saveJSON.put("width", width);
            saveJSON.put("height", height);
            FileWriter fileWriter = new FileWriter(undoRedoFile);
            fileWriter.write(saveJSON.toString());
            fileWriter.close();

        } catch (IOException e) {
            Logger.print(e);
        } catch (JSONException e) {
            Logger.print(e);
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Entry point of the loader chain: a LogoVO path leads to a file, the file to text, the text
     * to a JSONObject. A bad or missing path is logged and the stacks keep their current contents.
     */
    public static void loadUndoRedo(LogoVO logoVO) {
        try {
            loadUndoRedo(new File(logoVO.undoRedoPath));
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Lines are joined without separators, which is enough for JSON written by saveUndoRedo
     * because JSONObject.toString emits a single line.
     */
    public static void loadUndoRedo(File undoRedoFile) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(undoRedoFile));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            loadUndoRedo(stringBuilder.toString());
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * If the text is not valid JSON the stacks are not cleared, because clearing happens only
     * inside the JSONObject overload.
     */
    public static void loadUndoRedo(String data) {
        try {
            loadUndoRedo(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces both stacks. A missing key leaves that stack empty. If an entry fails to parse, the
     * catch stops the loading, so the entries read before it stay and the rest are lost.
     */
    public static void loadUndoRedo(JSONObject jsonObject) {
        try {
            actionListUndo.clear();
            actionListRedo.clear();
            if (jsonObject.has("redoData")) {
                JSONArray redoArray = jsonObject.getJSONArray("redoData");
                for (int i = 0; i < redoArray.length(); i++) {
                    actionListRedo.add(new ActionVO(redoArray.getJSONObject(i)));
                }
            }
            if (jsonObject.has("undoData")) {
                JSONArray undoArray = jsonObject.getJSONArray("undoData");
                for (int i = 0; i < undoArray.length(); i++) {
                    actionListUndo.add(new ActionVO(undoArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Same result as the File overload, but both stacks are cleared only after the file has been
     * read, so a missing file leaves the current history untouched.
     */
    public static void loadUndoRedo(File undoRedoFile, float version) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(undoRedoFile));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            actionListUndo.clear();
            actionListRedo.clear();
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            if (jsonObject.has("redoData")) {
                JSONArray redoArray = jsonObject.getJSONArray("redoData");
                for (int i = 0; i < redoArray.length(); i++) {
                    actionListRedo.add(new ActionVO(redoArray.getJSONObject(i)));
                }
            }
            if (jsonObject.has("undoData")) {
                JSONArray undoArray = jsonObject.getJSONArray("undoData");
                for (int i = 0; i < undoArray.length(); i++) {
                    actionListUndo.add(new ActionVO(undoArray.getJSONObject(i)));
                }
            }
        } catch (FileNotFoundException e) {
            Logger.print(e);
        } catch (IOException e) {
            Logger.print(e);
        } catch (JSONException e) {
            Logger.print(e);
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    public static void clearAllActions() {
        actionListRedo.clear();
        actionListUndo.clear();
        didUndo = false;
    }

    /**
     * Every call marks the document changed and bumps the ad counter, even when the action is then
     * dropped.
     */
    public static void addAction(ActionVO actionVO) {
        EditActivity.isDataChanged = true;
        Logger.print("Add Action: " + actionVO);
        EditActivity.adCount++;
        try {
            // An action whose new value equals its old value changes nothing and is not recorded.
            // If the comparison throws, for example because newValue is null while oldValue is
            // set, the action is dropped as well.
            if (actionVO.oldValue != null) {
                if (actionVO.newValue.equals(actionVO.oldValue)) {
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
        actionListUndo.push(actionVO);
        // A new action starts a new branch of history, so the redo stack is discarded.
        actionListRedo.clear();
        if (updateListener != null) {
            updateListener.onUndoRedoUpdated();
        }
    }

    /**
     * Moves the top redo action back onto the undo stack and returns it for the caller to reapply.
     * It returns null when there is nothing to redo.
     */
    public static ActionVO redoAction() {
        ActionVO actionVO;
        if (actionListRedo.size() > 0) {
            actionVO = actionListRedo.pop();
            actionListUndo.push(actionVO);
            Logger.print("Redo: " + actionVO);
            if (updateListener != null) {
                updateListener.onUndoRedoUpdated();
            }
            return actionVO;
        }
        return null;
    }

    /**
     * Moves the top undo action onto the redo stack and returns it for the caller to revert,
     * setting didUndo. It returns null and leaves didUndo unchanged when the stack is empty.
     */
    public static ActionVO undoAction() {
        ActionVO actionVO;
        if (actionListUndo.size() > 0) {
            didUndo = true;
            actionVO = actionListUndo.pop();
            actionListRedo.push(actionVO);
            Logger.print("Undo: " + actionVO);
            return actionVO;
        }
        return null;
    }

    /**
     * Records a CREATE action for a shape. The view's JSON gets its current index in the plane as
     * zOrder, so reapplying it can put the view back at the same stacking position; the view's tag
     * becomes the action name.
     */
    public static void addAction(LogoShape imageView, LogoPlane logoPlane) {

        final ActionVO actionVO = new ActionVO(Action.CREATE);
        JSONObject json = imageView.getJSONData();
        try {
            json.put("zOrder", logoPlane.getIndex(imageView));
        } catch (Exception e) {
            Logger.print(e);
        }
        actionVO.newValue = json;
        actionVO.name = (String) imageView.getTag();
        didUndo = false;
        LogoUtils.addAction(actionVO);
    }

    /**
     * Same as the shape overload, for a text view.
     */
    public static void addAction(LogoTextView logoTextView, LogoPlane logoPlane) {
        final ActionVO actionVO = new ActionVO(Action.CREATE);
        JSONObject json = logoTextView.getJSONData();
        try {
            json.put("zOrder", logoPlane.getIndex(logoTextView));
        } catch (Exception e) {
            Logger.print(e);
        }
        actionVO.newValue = json;
        actionVO.name = (String) logoTextView.getTag();
        didUndo = false;
        LogoUtils.addAction(actionVO);
    }

    /**
     * Records one DELETE action holding the JSON of every selected view under "data", so one undo
     * restores the whole selection. Unlike the CREATE overloads it sets no name and leaves didUndo
     * as it is.
     */
    public static void addAction(ArrayList<ILogoView> selectedViews) {
        try {
            JSONArray deletedArray = new JSONArray();
            for (ILogoView iLogoView : selectedViews) {
                deletedArray.put(iLogoView.getJSONData());
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", deletedArray);
            final ActionVO actionVO = new ActionVO(Action.DELETE);
            actionVO.newValue = jsonObject;
            LogoUtils.addAction(actionVO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasUndoAction() {
        return actionListUndo.size() > 0;
    }

    public static boolean hasRedoAction() {
        return actionListRedo.size() > 0;
    }

    public static void setUndoRedoUpdateListener(UndoRedoUpdateListener updateListener) {
        LogoUtils.updateListener = updateListener;
    }

    public static void btnClicked(Context context) {
        SmallSoundPlayer.getInstance(context).play(SmallSoundPlayer.SOUND_BUTTON_CLICKED);
    }

    public static void textSymbolClicked(Context context) {
        SmallSoundPlayer.getInstance(context).play(SmallSoundPlayer.ADD_TEXT_SYMBOL_CLICKED);
    }

    /**
     * True only when there is an active network and it reports itself connected; no network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Chooses the share message and store link by build platform; any platform without its own
     * case uses the default message and link.
     */
    public static String getShareText(Context context) {
        switch (AppConstants.PLATFORM) {
            case SAMSUNG:
                return context.getString(R.string.share_msg_samsung) + "\n" + SAMSUNG_SHARE_LINK + "com.example.logomaker";
            case AMAZON:
                return context.getString(R.string.share_msg_amazon) + "\n" + AMAZON_SHARE_LINK + "com.example.logomaker";
            default:
                return context.getString(R.string.share_msg_android) + "\n" + GOOGLE_SHARE_LINK + "com.example.logomaker";
        }
    }

    /**
     * Resizes the photo to the board size, which may distort it, and writes it under pathName in
     * the background image directory, as PNG only when type equals PNG.
     */
    public static void saveBackgroundImage(Context context, Bitmap selectedPhotoBitmap, String pathName, String type) {
        final boolean isPng = type.equals(PNG);
        File destImageFile = new File(AppManager.getImageBackgroundDir(context), pathName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        final Rect boardDimension = LogoUtils.getBoardDimension(context);

        final Bitmap resizeBitmap = LogoUtils.resizeBitmap(selectedPhotoBitmap, boardDimension.width(), boardDimension.height());
        resizeBitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);

        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        resizeBitmap.recycle();
    }

    public static void hideKeyPad(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyPad(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Board size is the full screen width, and the screen height minus the editor controls, the
     * action bar and the status bar. For example, 1920 - 160 - 168 - 72 = 1520 px.
     */
    public static Rect getBoardDimension(Context context) {
        final Resources resources = context.getResources();
        int statusBarHeight = 0;
        // The status bar height is looked up from the platform's own resources by name.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resources.getDimensionPixelSize(resourceId);
        int controlsHeight = resources.getDimensionPixelSize(R.dimen.controls_height);

        // The action bar size comes from the current theme attribute; 0 is used if the theme
        // doesn't define it.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels - controlsHeight - actionBarSize - statusBarHeight;
        return new Rect(0, 0, width, height);
    }

    /**
     * Draws the view into a new ARGB bitmap of the given size. Content beyond that size is
     * clipped, and null is returned if creating the bitmap fails.
     */
    public static Bitmap getBitmap(ViewGroup itemView, int logoWidth, int logoHeight) {

        Bitmap returnedBitmap = null;
        try {
            // Create a bitmap backed canvas to draw the view into
            returnedBitmap = Bitmap.createBitmap(logoWidth, logoHeight, Bitmap.Config.ARGB_8888);
            itemView.draw(new Canvas(returnedBitmap));

        } catch (Exception e) {
            Logger.print(e);
        }
        return returnedBitmap;
    }

    /**
     * Rotates hue by hueValue degrees, clamped to -180..180. The result is also kept in
     * hueResultBitmap.
     */
    public static Bitmap getHueBitmap(Bitmap originalBitmap, int width, int height, int hueValue) {

        // Example: a hueValue of 250 is clamped to 180, which gives pi radians, cos -1 and sin 0.
        float angleInDegrees = cleanValue(hueValue, 180f);

        float angleInRadians = angleInDegrees / 180f * (float) Math.PI;
        float cosVal = (float) Math.cos(angleInRadians);
        float sinVal = (float) Math.sin(angleInRadians);

        // A 4x5 colour matrix whose RGB part is built from cos and sin of the angle; alpha passes
        // through unchanged. At 0 degrees (cos 1, sin 0) each diagonal entry sums to 1 and each
        // off-diagonal entry to 0, so the colours are left unchanged.
        float[] mat = new float[]{
                0.213f + cosVal * 0.787f + sinVal * -0.213f,
                0.715f + cosVal * -0.715f + sinVal * -0.715f,
                0.072f + cosVal * -0.072f + sinVal * 0.928f,
                0, 0,
                0.213f + cosVal * -0.213f + sinVal * 0.143f,
                0.715f + cosVal * 0.285f + sinVal * 0.140f, 0.072f + cosVal * -0.072f + sinVal * -0.283f,
                0, 0,
                0.213f + cosVal * -0.213f + sinVal * -0.787f,
                0.715f + cosVal * -0.715f + sinVal * 0.715f,
                0.072f + cosVal * 0.928f + sinVal * 0.072f,
                0, 0, 0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        ColorMatrix matrix = new ColorMatrix(mat);
        // The source is first stretched to width by height and then drawn into the destination
        // rectangle of the same size, so no second scaling happens.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, originalBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        RectF rectf = new RectF();
        rectf.set(0, 0, width, height);
        originalBitmap = LogoUtils.resizeBitmap(originalBitmap, width, height);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(originalBitmap, null, rectf, paint);
        hueResultBitmap = resultBitmap;
        return resultBitmap;
    }

    /**
     * Clamps p_val into -p_limit..p_limit, for example 250 to 180, -200 to -180 and 90 to 90.
     */
    protected static float cleanValue(final float p_val, final float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }


    /**
     * True when the current plane's JSON has a non-empty "bgImage", or when any action in either
     * stack is a background-image action. History counts too, because undo or redo can bring such
     * an image back. If an exception occurs the result is whatever had been found before it.
     */
    public static boolean checkBgImageUsedInLogo(LogoPlane logoPlane) {
        boolean flag = false;
        try {
            final JSONObject logoData = logoPlane.getJSONData();
            if (logoData != null) {
                final String bgImagePath = logoData.optString("bgImage", null);
                flag = !TextUtils.isEmpty(bgImagePath);
            }
            if (!flag) {
                flag = checkUndoRedoHasBgBitmap(actionListUndo);
                if (!flag) {
                    flag = checkUndoRedoHasBgBitmap(actionListRedo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * Looks for any action whose serialized JSON has "bgImage" under the key "a"; null actions and
     * null JSON are skipped.
     */
    private static boolean checkUndoRedoHasBgBitmap(Stack<ActionVO> actionList) {
        for (final ActionVO actionVO : actionList) {
            if (actionVO != null) {
                JSONObject jsonObject = actionVO.getJSONObject();
                if (jsonObject != null) {
                    final String action = jsonObject.optString("a", "");
                    if ("bgImage".equals(action)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }


    /**
     * Callback run after addAction records an action and after redoAction moves one, so the UI can
     * refresh the undo and redo button states.
     */
    public interface UndoRedoUpdateListener {

        public abstract void onUndoRedoUpdated();

    }
}
