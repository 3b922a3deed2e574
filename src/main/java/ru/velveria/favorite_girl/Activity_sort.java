/*
 * Shows the favourite images stored in table_sort one at a time. onCreate opens the bundled
 * database through DataBaseHelperSort, queries the distinct urls with the highest _id first and
 * downloads the first image in the background. onTouch turns horizontal swipes into moves of the
 * shared cursor followed by a new download; position mirrors the cursor row and start_sort stops
 * swipes from overlapping. onClick acts on bitmap_right_sort, the last bitmap put on screen: it
 * saves it to external storage and the gallery, deletes the current url and rebuilds the screen,
 * or writes it to a file and offers it to a share chooser. onDestroy closes the cursor and the
 * helper opened in onCreate.
 */
package ru.velveria.favorite_girl;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class Activity_sort extends MainActivity {
    /**
     * x_down_sort keeps the X of ACTION_DOWN and x_move_sort the X of ACTION_UP; comparing the two
     * gives the swipe direction, so any nonzero horizontal move counts as a swipe.
     */
    float x_sort, x_down_sort, x_move_sort;
    /**
     * greet_long_sort holds the row count of the query and is the upper bound for position when
     * swiping forward.
     */
    int position_sort, arr_position_sort, greet_main_sort, greet_long_sort;
    /**
     * Stays open for the life of the activity; its current row is the image on screen, and it is
     * closed in onDestroy.
     */
    private Cursor cur_main_sort;
    private String query_main_sort;
    Animation animation_1, animation_2;
    ImageView iv_sort;
    RelativeLayout layout_sort;
    TextView txt_example_sort;
    ImageButton btn_send_sort, btn_sort_delete, btn_save_sort;
    DataBaseHelperSort myDbHelper_sort;
    private SQLiteDatabase db_main_sort;
    /**
     * Allows only one swipe at a time. It is cleared when a swipe starts a download and set again
     * once that bitmap is on screen or the download fails.
     */
    boolean start_sort;
    /**
     * Set on the UI thread each time a download succeeds and read by the save and send buttons; it
     * stays null until the first image has arrived.
     */
    Bitmap bitmap_right_sort;
    /**
     * URL of the row on screen, after the host rewrite.
     */
    String now_url, line_sort;
    /**
     * One-based index of the cursor row on screen: 1 is the first row, and with 3 rows it ranges
     * from 1 to 3.
     */
    int position;



    private AdView adView; //Баннер

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);


        // Баннерная реклама___________________________________________________________
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.code_admob));
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout mainLayout = findViewById(R.id.mainLayout_sort);
        mainLayout.addView(adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        iv_sort = findViewById(R.id.imageView_sort);
        btn_send_sort = findViewById(R.id.imageButton_send_sort);
        btn_sort_delete = findViewById(R.id.imageButton_sort_delete);
        btn_save_sort = findViewById(R.id.imageButton_save_sort);

        // Hidden until the first bitmap arrives or its download fails, so no empty frame is shown.
        iv_sort.setVisibility(ImageView.INVISIBLE);


        // Подключаем БД________________________________________________________________
        myDbHelper_sort = new DataBaseHelperSort(this);
        // On first run this copies the database shipped in assets; a failure here ends the
        // activity with an Error, because the screen cannot work without the table.
        try {
            myDbHelper_sort.createDataBaseSort();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        // Writable, because the delete button removes rows through this handle.
        db_main_sort = myDbHelper_sort.getWritableDatabase();
        // Конец подключения к БД__________________________________________


        // Анимация
        animation_1 = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        animation_2 = AnimationUtils.loadAnimation(this, R.anim.slide_right) ;

        start_sort=true;

       //Первый запуск после инициализации БД___________________________________________________________________
        query_main_sort = "SELECT DISTINCT url FROM table_sort ORDER by _id DESC";
        cur_main_sort = db_main_sort.rawQuery(query_main_sort, null);
        // Puts the cursor on row 1 to match position = 1; on an empty result it moves nowhere, and
        // the count check below handles that case.
        cur_main_sort.moveToFirst();

        greet_long_sort = cur_main_sort.getCount();


        // With no rows the buttons are hidden and no listeners are registered, so neither onTouch
        // nor onClick runs on this screen.
        if (greet_long_sort == 0) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "В избранном нет добавленных изображений", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            btn_send_sort.setVisibility(ImageButton.INVISIBLE);
            btn_sort_delete.setVisibility(ImageButton.INVISIBLE);
            btn_save_sort.setVisibility(ImageButton.INVISIBLE);

        } else {
            //Показываем первую картинку________________________________________________________________________

            now_url = cur_main_sort.getString(cur_main_sort.getColumnIndex("url"));
            now_url = now_url.replace("http://legacy-host.example", "http://current-host.example");

            new Thread(new Runnable() {
                public void run() {
                    try {

                        URL url = new URL(now_url);
                        Bitmap bmp = BitmapFactory.decodeStream((InputStream) url.getContent());

                        iv_sort.setVisibility(ImageView.VISIBLE);
                        iv_sort.setImageBitmap(bmp);

                        bitmap_right_sort=bmp;

                        start_sort = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Downloads and decodes off the UI thread, then posts the view changes to it; on
            // failure the view is only made visible again and bitmap_right_sort keeps its old
            // value.
            new Thread() {
                public void run() {
                    try {
                        final Bitmap bitmap = BitmapFactory.decodeStream(new URL(now_url).openStream());

                        iv_sort.post(new Runnable() {
                            public void run() {
                                iv_sort.setVisibility(ImageView.VISIBLE);
                                iv_sort.setImageBitmap(bitmap);

                                bitmap_right_sort=bitmap;

                                start_sort = true;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        iv_sort.post(new Runnable() {
                            public void run() {
                                iv_sort.setVisibility(ImageView.VISIBLE);
                            }
                        });
                    }
                }
            }.start();

            //_______________________________________________________________________________________

            position=1;


            // Listeners are set only when at least one row exists.
            iv_sort.setOnTouchListener(this);
            btn_send_sort.setOnClickListener(this);
            btn_save_sort.setOnClickListener(this);
            btn_sort_delete.setOnClickListener(this);


        }
    }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // X is relative to the image view; only the X axis decides the direction.
            x_sort = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x_down_sort = x_sort;
                    break;

                case MotionEvent.ACTION_UP:
                    x_move_sort = x_sort;

                    // Свайп вправо - листаем назад
                    if (x_move_sort > x_down_sort && position > 1 && start_sort) {
                        start_sort = false;
                        position--;

                        // The old image is hidden until the new bitmap is posted back or the
                        // download fails.
                        iv_sort.setVisibility(ImageView.INVISIBLE);

                        cur_main_sort.moveToPrevious();
                        // Copied to a final local so the thread reads this url even if a later
                        // swipe changes now_url.
                        final String q_left = cur_main_sort.getString(cur_main_sort.getColumnIndex("url"))
                                .replace("http://legacy-host.example", "http://current-host.example");
                        now_url=q_left;

                        new Thread() {
                            public void run() {
                                try {
                                    final URL url = new URL(q_left);
                                    final Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());

                                    iv_sort.post(new Runnable() {
                                        public void run() {

                                            iv_sort.setVisibility(ImageView.VISIBLE);
                                            iv_sort.startAnimation(animation_2);

                                            iv_sort.setImageBitmap(bitmap);
                                            bitmap_right_sort=bitmap;

                                            start_sort = true;
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed download shows the view again and lets the next
                                    // swipe through.
                                    iv_sort.post(new Runnable() {
                                        public void run() {
                                            iv_sort.setVisibility(ImageView.VISIBLE);
                                            start_sort = true;
                                        }
                                    });
                                }
                            }
                        }.start();
                    }

                    // Свайп влево - листаем вперед
                    if (x_move_sort < x_down_sort && position < greet_long_sort && start_sort) {
                        start_sort = false;
                        position++;

                        iv_sort.setVisibility(ImageView.INVISIBLE);

                        cur_main_sort.moveToNext();
                        final String q_right = cur_main_sort.getString(cur_main_sort.getColumnIndex("url"))
                                .replace("http://legacy-host.example", "http://current-host.example");
                        now_url=q_right;

                        new Thread() {
                            public void run() {
                                try {
                                    final URL url = new URL(q_right);
                                    final Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());

                                    iv_sort.post(new Runnable() {
                                        public void run() {
                                            iv_sort.setVisibility(ImageView.VISIBLE);
                                            iv_sort.startAnimation(animation_1);
                                            iv_sort.setImageBitmap(bitmap);

                                            bitmap_right_sort=bitmap;

                                            start_sort = true;

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    iv_sort.post(new Runnable() {
                                        public void run() {
                                            iv_sort.setVisibility(ImageView.VISIBLE);
                                            start_sort = true;
                                        }
                                    });
                                }
                            }
                        }.start();

                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN; without it the view would not receive the
            // ACTION_UP that decides the swipe.
            return true;
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_save_sort:

                // The file always has the name your.jpg in images/ on external storage, so each
                // save overwrites the previous one.
                File sdPath_sv = Environment.getExternalStorageDirectory();

                File sdPathDr_sv = new File(sdPath_sv.getAbsolutePath() + "/images/");
                sdPathDr_sv.mkdirs();


                File sdFile_sv = new File(sdPathDr_sv, "your.jpg");
                FileOutputStream fOut_sv = null;
                try {
                    fOut_sv = new FileOutputStream(sdFile_sv);
                    // JPEG at quality 75; the gallery entry below is made from the same bitmap,
                    // not from this file.
                    bitmap_right_sort.compress(Bitmap.CompressFormat.JPEG, 75, fOut_sv);
                    fOut_sv.flush();
                    fOut_sv.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Also inserts the image into MediaStore so it appears in the gallery. The
                    // toast is shown only if this insert returns the new entry.
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap_right_sort, "your.jpg", "your.jpg") == null) {
                        // Returning here skips the toast; the method ends either way.
                        return;
                    }

                    Toast toast_sv = Toast.makeText(getApplicationContext(),
                            "Сохранено в галерее", Toast.LENGTH_SHORT);
                    toast_sv.setGravity(Gravity.CENTER, 0, 0);
                    toast_sv.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;

            case R.id.imageButton_sort_delete:

                // Removes every row with the stored url of the row on screen, including duplicates
                // that DISTINCT merged, and reopens the screen on the favourites that are left.
                db_main_sort.delete("table_sort", "url = ?", new String[]{cur_main_sort.getString(cur_main_sort.getColumnIndex("url"))});

                Toast toast = Toast.makeText(getApplicationContext(),
                        "Удалено из избранного", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // recreate destroys and rebuilds the activity: onDestroy closes the cursor, and
                // onCreate queries again and starts back at position 1 with the remaining rows.
                recreate();

                break;

            case R.id.imageButton_send_sort:

                // Сохраняем курсовой битмап во временный файл
                String  file_name="img"+Long.toString(new Date().getTime())+".png";

                // The file goes into files/ under the app's private data directory and is only
                // reachable by other apps through the FileProvider uri below.
                File pathDr = new File(getApplicationInfo().dataDir + "/files/");

                if (!pathDr.exists()) {pathDr.mkdirs(); }

                File sdFile= new File(pathDr, file_name);
               try {


                    FileOutputStream fOut = new FileOutputStream(sdFile);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bitmap_right_sort.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing was written, so there is nothing to send.
                    return;
                }
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    try{
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        // getUriForFile throws IllegalArgumentException unless this authority
                        // belongs to a FileProvider declared for the app whose paths include the
                        // file's directory.
                        Uri uri = FileProvider.getUriForFile(Activity_sort.this, "ru.velveria.favorite_girl.fileprovider", sdFile);

                        Activity_sort.this.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("image/*");
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "Отправка файла..."));
                    } catch (ActivityNotFoundException e) {
                        Toast toast_e = Toast.makeText(getApplicationContext(),
                                "Ошибка. Отправка картинки невозможна. Проверьте настройки безопасности телефона.", Toast.LENGTH_LONG);
                        toast_e.setGravity(Gravity.CENTER, 0, 0);
                        toast_e.show();

                    }
                } else {

                    File sdPath_send_low = Environment.getExternalStorageDirectory();

                    File sdPathDr_send_low_build = new File(sdPath_send_low.getAbsolutePath() + "/pictures/");

                    if (!sdPathDr_send_low_build.exists()) {sdPathDr_send_low_build.mkdirs(); }

                    File sdFile_send_low_build = new File(sdPathDr_send_low_build, file_name);
                    try {

                        FileOutputStream fOut_send_low_build = new FileOutputStream(sdFile_send_low_build);
                        bitmap_right_sort.compress(Bitmap.CompressFormat.PNG, 100, fOut_send_low_build);
                        fOut_send_low_build.flush();
                        fOut_send_low_build.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent_send = new Intent(android.content.Intent.ACTION_SEND);
                    intent_send.setType("image/*");
                    // The uri is built from the same directory and file name written just above,
                    // so both must change together.
                    intent_send.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + sdPath_send_low.getAbsolutePath() + "/pictures/" + file_name));
                    startActivity(Intent.createChooser(intent_send, "Отправка файла..."));

                  }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is opened in onCreate whether or not rows were found, so it always needs
        // closing here.
        cur_main_sort.close();
        // Closing the helper also closes the database handle that getWritableDatabase returned in
        // onCreate.
        myDbHelper_sort.close();
    }
}
