package com.soltador.logomaker.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltador.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A logo on the device: the paths of its JSON, undo/redo JSON and image files, plus the title,
 * layer count and background flags read from its JSON.
 */
public class LogoVO {

    /** Base name of the files, e.g. "auto_save" for auto_save.json. */
    public String fileName;
    public String dataPath;
    public String iconPath;
    public String undoRedoPath;
    public String title;
    public int layers;
    public boolean isBgImageSet;
    public boolean isTransparent;

    /** Contents of the logo JSON file, or null when it cannot be read. */
    public String getData() {
        return readFile(dataPath);
    }

    /** Contents of the undo/redo JSON file, or null when it cannot be read. */
    public String getUndoRedoData() {
        return readFile(undoRedoPath);
    }

    public File getThumbnailFile() {
        return new File(iconPath);
    }

    /** The logo image decoded, or null when it cannot be read. */
    public Bitmap getThumbnailImage() {
        return BitmapFactory.decodeFile(iconPath);
    }

    private static String readFile(String path) {
        if (path == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } catch (IOException e) {
            Logger.print(e);
            return null;
        }
    }
}
