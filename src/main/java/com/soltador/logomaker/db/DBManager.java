package com.soltador.logomaker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens logo.db, the shape catalogue that SplashScreenActivity extracts from files.zip into the
 * app's database path. The file comes ready-made, so no table is ever created or changed here.
 */
public class DBManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "logo.db";
    private static final int DATABASE_VERSION = 1;

    private static DBManager instance;

    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the extracted file.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A new catalogue replaces the file itself.
    }
}
