package ru.velveria.favorite_girl;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite database shipped in assets as db_bd_sort by copying it into the app
 * database directory. The version is fixed at 1, and onCreate and onUpgrade do nothing because the
 * schema comes from the asset file.
 */
public class DataBaseHelperSort extends SQLiteOpenHelper {

    // The app's database directory, taken from the context in the constructor.
    private static String DB_PATH_SORT;

    private static String DB_NAME_SORT ="db_bd_sort";

    private SQLiteDatabase myDataBase_sort;

    private final Context mContext_sort;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelperSort(Context context) {

        super(context, DB_NAME_SORT, null, 1);
        this.mContext_sort = context;
        DB_PATH_SORT = context.getDatabasePath(DB_NAME_SORT).getParent() + "/";
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBaseSort() throws IOException{

        boolean dbExist_sort = checkDataBaseSort();

        if(dbExist_sort){
            //do nothing - database already exist
        }else{

            //By calling this method an empty database will be created into the default system path
            // of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();
            this.close();

            try {

                // Overwrites the file that was just created. IOException is rethrown as Error, so
                // a caller catching IOException never sees a copy failure.
                copyDataBaseSort();

            } catch (IOException e) {

                throw new Error("Error copying database");

            }
        }
    }

    //Перезаписывает БД копией из assets
    public void updateDataBaseSort() throws IOException{
        // Overwrites unconditionally and discards any rows added or deleted since the last copy.
        this.getReadableDatabase();
        this.close();

        try {

            copyDataBaseSort();

        } catch (IOException e) {

            throw new Error("Error copying database");

        }
    }


    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBaseSort(){

        SQLiteDatabase checkDBSort = null;

        try{
            String myPathSort = DB_PATH_SORT + DB_NAME_SORT;
            // Any SQLiteException, including one from an unreadable file, counts as absent and
            // leads to a fresh copy.
            checkDBSort = SQLiteDatabase.openDatabase(myPathSort, null, SQLiteDatabase.OPEN_READWRITE);

        }catch(SQLiteException e){

            //database does't exist yet.

        }

        if(checkDBSort != null){

            checkDBSort.close();

        }

        return checkDBSort != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream. */
    private void copyDataBaseSort() throws IOException{

        //Open your local db as the input stream
        InputStream myInputSort = mContext_sort.getAssets().open(DB_NAME_SORT);

        // Path to the just created empty db
        String outFileNameSort = DB_PATH_SORT + DB_NAME_SORT;

        //Open the empty db as the output stream
        OutputStream myOutputSort = new FileOutputStream(outFileNameSort);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        while ((length = myInputSort.read(buffer))>0){
            myOutputSort.write(buffer, 0, length);
        }

        //Close the streams
        myOutputSort.flush();
        myOutputSort.close();
        myInputSort.close();

    }

    public void openDataBaseSort() throws SQLException {

        //Open the database
        String myPathSort = DB_PATH_SORT + DB_NAME_SORT;
        myDataBase_sort = SQLiteDatabase.openDatabase(myPathSort, null, SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {

        // myDataBase_sort is set only by openDataBaseSort, so it may be null here.
        if(myDataBase_sort != null)
            myDataBase_sort.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //Данный метод не выполняем ничего - это заглушка
        //но он должен присутствовать в данном классе

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Данный метод не выполняет ничего

    }

}
