package ru.velveria.favorite_girl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the prebuilt pictures database shipped in assets as db_bd by copying it into the app
 * database directory, as DataBaseHelperSort does for db_bd_sort. One table per category, each with
 * a url column.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    // The app's database directory, taken from the context in the constructor.
    private static String DB_PATH;

    private static String DB_NAME = "db_bd";

    private final Context mContext;

    public DataBaseHelper(Context context) {

        super(context, DB_NAME, null, 1);
        this.mContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Creates an empty database and overwrites it with the asset, unless one is already there.
     */
    public void createDataBase() throws IOException {

        if (!checkDataBase()) {
            this.getReadableDatabase();
            this.close();
            copyDataBase();
        }
    }

    //Перезаписывает БД копией из assets
    public void updateDataBase() throws IOException {

        this.getReadableDatabase();
        this.close();
        copyDataBase();
    }

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            //database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyDataBase() throws IOException {

        InputStream myInput = mContext.getAssets().open(DB_NAME);
        OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Схема приходит из файла в assets

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
