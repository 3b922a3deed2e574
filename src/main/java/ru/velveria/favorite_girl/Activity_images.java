/*
 * Shows the pictures whose URLs are stored in the table named by the "id_fiesta" extra, one at a
 * time, in a shuffled order, with a banner ad and an interstitial ad. onCreate reads every URL
 * into cur_main, builds the shuffled index array pos and downloads the first picture on background
 * threads. onTouch then moves position through pos on horizontal swipes and downloads the new
 * picture. Each finished download stores its bitmap in bitmap_right, which the save and send
 * buttons write out; the favourite button stores now_url in the separate "table_sort" database.
 */
package ru.velveria.favorite_girl;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Handles touch and clicks for its own views, since onCreate passes this activity as the listener
 * for the picture and all four buttons.
 */
public class Activity_images extends MainActivity {
    //Реклама
    private AdView adView;
    private InterstitialAd interstitial;
    //Все что касается анимации
    float x_down, x_move, x;
    int y;
    String version;
    Animation animation_1, animation_2, animation_3;
    //Кнопки и другие элементы на экране
    ImageButton btn_send, btn_sort, btn_save, btn_activity_sort;
    TextView txt_example;
    //Элементы БД
    private Cursor cur_main, cur_main_sort;
    private SQLiteDatabase db_main, db_main_sort;
    DataBaseHelper myDbHelper;
    DataBaseHelperSort myDbHelperSort, myDbHelper_sort;
    //Запросы
    private String query_main, query_main_sort;
    //картинки и прочее
    ImageView iv, imageView;
    RelativeLayout mLayout, mProgress, relativeLayout;
    ProgressBar progressBar;
    /**
     * bitmap_right always holds the last picture a download thread put on screen. The save and
     * send buttons compress it, so before the first download finishes it is still null.
     */
    Bitmap bitmap_right, bitmap_start;
    /**
     * now_url is the host-rewritten URL of the current row; it is replaced on every swipe before
     * the download starts, so a favourite saved mid-load records the new URL.
     */
    String now_url;

    //остальное
    String line, id_fiesta, rez;
    /**
     * position indexes pos, not the cursor: pos[position] is the cursor row shown, and greet_long
     * is the row count, so position stays in 0..greet_long-1.
     */
    int id_note, start_dr, position, greet_main, pol, widthDis, greet_long, textSize, arr_position, pos[];
    boolean start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images);
        //объявляем наш админ банер
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.code_admob));
        adView.setAdSize(AdSize.SMART_BANNER);

        RelativeLayout layout = findViewById(R.id.mainLayout_images);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // создаем и загружаем полноэкранный баннер
        interstitial = new InterstitialAd(this);
        // The interstitial is loaded here ahead of time; displayInterstitial shows it only once
        // loading has finished.
        interstitial.setAdUnitId(getResources().getString(R.string.page_admob));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interstitialRequest);

        iv = findViewById(R.id.imageView_images);

        btn_send = findViewById(R.id.imageButton_send);

        btn_sort = findViewById(R.id.imageButton_sort);
        btn_save = findViewById(R.id.imageButton_save);

        btn_activity_sort = findViewById(R.id.imageButton_btn_sort);
        mLayout = findViewById(R.id.mainLayout_images);
        mProgress = findViewById(R.id.layoutMain);

        imageView = findViewById(R.id.imageView_images);
        relativeLayout = findViewById(R.id.relativeLayout_images);
        progressBar = findViewById(R.id.progressBar);

        // The picture stays hidden until a download thread makes it visible, so an empty or stale
        // view never shows.
        iv.setVisibility(View.INVISIBLE);

        final Intent intent = getIntent();
        // id_fiesta is put straight into the SQL as a table name, so it must name an existing
        // table with a url column.
        id_fiesta = intent.getStringExtra("id_fiesta");
        id_note = intent.getIntExtra("id_note", 1);

        // Both extras default to 1 when missing; the URL query below runs only when start_dr is 1.
        start_dr = intent.getIntExtra("start_dr", 1);

        // When id_note is 10, the listed views get transparent backgrounds; any other value keeps
        // the layout colours.
        if (id_note == 10) {
            mLayout.setBackgroundColor(Color.TRANSPARENT);
            mProgress.setBackgroundColor(Color.TRANSPARENT);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            btn_sort.setBackgroundColor(Color.TRANSPARENT);
        }
        //открываем нашу основную БД
        myDbHelper = new DataBaseHelper(this);
        // A failure to prepare the main database is rethrown as an Error, which ends the activity
        // instead of going on without data.
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        db_main = myDbHelper.getWritableDatabase();

        //Объявляем нашу БД для избранных картинок
        myDbHelper_sort = new DataBaseHelperSort(this);
        // The favourites database is prepared here as well; its helper is only used to create it,
        // and the favourite button opens its own helper.
        try {
            myDbHelper_sort.createDataBaseSort();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        //animation
        animation_1 = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        animation_2 = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        // Swiping starts at position 0, which is the first entry of the shuffled order, not
        // necessarily the first row of the table.
        position = 0;
        arr_position = 0;
        start = true;


        // greet_long gets the number of URL rows, which sizes pos and bounds forward swipes.
        if (start_dr == 1) {
            // объявляем наш основной запрос по имени таблицы

            query_main = "SELECT url FROM " + id_fiesta;
            cur_main = db_main.rawQuery(query_main, null);
            cur_main.moveToFirst();
            greet_long = cur_main.getCount();
        }
        // pos first holds 0..greet_long-1 in order, so each row appears exactly once.
        pos = new int[greet_long];
        for (int i = 0; i < greet_long; i++) {
            pos[i] = i;
        }
        // Each slot j is swapped with a random slot, so pos stays a permutation. Example with 3
        // rows: pos [0,1,2]; j=0 swaps with 2 giving [2,1,0], j=1 swaps with 1 leaving it, j=2
        // swaps with 0 giving [0,1,2] or another order depending on the draws.
        Random r = new Random();
        for (int j = 0; j < greet_long; j++) {
            int rand = r.nextInt(greet_long);
            int temp = pos[j];
            pos[j] = pos[rand];
            pos[rand] = temp;
        }

        // The first picture shown is row pos[0], with its stored host prefix rewritten before the
        // URL is used.
        cur_main.moveToPosition(pos[position]);
        now_url = cur_main.getString(cur_main.getColumnIndex("url"))
                .replace("http://legacy-host.example", "http://picture-cdn.example");


        //Получаем картинку и скидываем в ее в ImageView
        final Thread GetImg_start = new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream is = (InputStream) new URL(now_url).getContent();
                    bitmap_start = BitmapFactory.decodeStream(is);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageBitmap(bitmap_start);
                    bitmap_right = bitmap_start;
                    start = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This thread fetches now_url with URL.getContent and sets the view directly from the
        // thread.
        GetImg_start.start();

        // A second download of the same URL posts its result to the UI thread through iv.post; on
        // failure it only makes the view visible again.
        Thread background = new Thread() {
            public void run() {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(now_url).openStream());
                    // View changes must run on the UI thread, so the decoded bitmap is handed over
                    // with post.
                    iv.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bitmap);
                            bitmap_right = bitmap;
                            start = true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    iv.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        background.start();


        // Swipes are detected on the picture view itself; onTouch returns true so the view keeps
        // getting the move and up events after the down event.
        iv.setOnTouchListener(this);

        btn_send.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_sort.setOnClickListener(this);
        btn_activity_sort.setOnClickListener(this);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are used; move events just update x. When the up point
        // equals the down point, neither branch runs and no picture changes.
        x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x_down = x;
                break;
            case MotionEvent.ACTION_UP:
                x_move = x;
                // A finger moving right steps back one picture and plays the slide_right
                // animation.
                if (x_move > x_down) {
                    // Backward steps are taken only from position 1 upward, so a backward swipe
                    // never lands below position 0, the first picture.
                    if (position > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        start = false;
                        position = position - 1;
                        iv.setVisibility(View.INVISIBLE);
                        // The URL is read from the cursor on the UI thread and copied to the final
                        // q_left, because the download thread cannot read the cursor safely and
                        // now_url can change again.
                        cur_main.moveToPosition(pos[position]);
                        final String q_left = cur_main.getString(cur_main.getColumnIndex("url"))
                                .replace("http://legacy-host.example", "http://picture-cdn.example");
                        now_url = q_left;

                        // The download runs off the UI thread because network access on the main
                        // thread is refused on Android; the result comes back through iv.post.
                        Thread background_left = new Thread() {
                            public void run() {
                                try {
                                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(q_left).openStream());
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setVisibility(View.VISIBLE);
                                            // The animation starts just before the new bitmap is
                                            // set, so the picture slides in.
                                            iv.startAnimation(animation_2);
                                            iv.setImageBitmap(bitmap);
                                            bitmap_right = bitmap;
                                            start = true;
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed download shows the view again and hides the
                                    // progress bar.
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        };
                        background_left.start();
                    }
                }
                // A finger moving left steps forward one picture. At the last shuffled entry,
                // position greet_long-1, nothing happens.
                if (x_move < x_down) {
                    // следующий элемент должен оставаться в пределах массива pos
                    if (position < greet_long - 1) {
                        progressBar.setVisibility(View.VISIBLE);

                        iv.setVisibility(View.INVISIBLE);

                        start = false;
                        position = position + 1;


                        cur_main.moveToPosition(pos[position]);

                        // Every forward step landing on a multiple of 19 (19, 38, 57 and so on)
                        // shows the interstitial if it is loaded, then creates and loads a fresh
                        // one for the next time, since the shown one was already used.
                        if (position % 19 == 0) {
                            displayInterstitial();
                            // создаем и загружаем полноэкранный баннер
                            interstitial = new InterstitialAd(this);
                            interstitial.setAdUnitId(getResources().getString(R.string.page_admob));
                            AdRequest interstitialRequest = new AdRequest.Builder().build();
                            interstitial.loadAd(interstitialRequest);
                        }

                        // The cursor is moved again after the ad code so it is on the row for the
                        // new position when the URL is read.
                        cur_main.moveToPosition(pos[position]);
                        final String q_right = cur_main.getString(cur_main.getColumnIndex("url"))
                                .replace("http://legacy-host.example", "http://picture-cdn.example");
                        now_url = q_right;

                        // Same pattern as the backward download: q_right is a final copy of the
                        // URL, and success and failure both post UI updates that hide the progress
                        // bar.
                        Thread background_right = new Thread() {
                            public void run() {
                                try {
                                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(q_right).openStream());
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setVisibility(View.VISIBLE);
                                            iv.startAnimation(animation_1);
                                            iv.setImageBitmap(bitmap);
                                            bitmap_right = bitmap;
                                            start = true;
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }

                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        };
                        background_right.start();

                    }

                }
                break;
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        // The buttons are told apart by view id, so any view given this listener with another id
        // does nothing here.
        switch (v.getId()) {
            case R.id.imageButton_btn_sort:
                Intent intentSort = new Intent(this, Activity_sort.class);
                startActivity(intentSort);
                break;
            case R.id.imageButton_sort:
                // откроем нашу дополнительную БД
                myDbHelperSort = new DataBaseHelperSort(this);
                // The favourites database is opened for each press and closed straight after the
                // insert, so no connection to it stays open between presses.
                try {
                    myDbHelperSort.createDataBaseSort();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                db_main_sort = myDbHelperSort.getWritableDatabase();

                // Only the current URL is stored. Each press inserts a new row, and nothing here
                // checks whether the URL is already a favourite.
                ContentValues cv = new ContentValues();
                cv.put("url", now_url);

                // вставляем запись
                db_main_sort.insert("table_sort", "url", cv);

                // The database is closed before its helper; both are closed on every press.
                db_main_sort.close(); // Закрываем БД
                myDbHelperSort.close(); // Закрываем соединение с БД

                Toast toastSort = Toast.makeText(getApplicationContext(), "Добавлено в избранное", Toast.LENGTH_SHORT);
                toastSort.setGravity(Gravity.CENTER, 0, 0);
                toastSort.show();


                break;

            case R.id.imageButton_save:
                // The file is written to an "images" folder on external storage; mkdirs is safe to
                // call when the folder already exists.
                final File path = Environment.getExternalStorageDirectory();
                File file = new File(path.getAbsolutePath() + "/images/");

                file.mkdirs();
                // The same file name is used for every save, so each save overwrites the last
                // file.
                final File dest = new File(file, "your.jpg");
                try {

                    FileOutputStream out = new FileOutputStream(dest);
                    // PNG is lossless, so the quality value 75 is ignored by compress.
                    bitmap_right.compress(Bitmap.CompressFormat.PNG, 75, out);

                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // The toast is shown only if the gallery insert returns the new entry.
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap_right, "your.jpg", "your.jpg") == null) {
                        return;
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), "Сохранено в галерее", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imageButton_send:
                // The name uses the current time in milliseconds, so each send writes a new file;
                // for example, a time of 1234 gives img1234.png.
                String fname = "img" + Long.toString((new Date()).getTime()) + ".png";
                File filesDir = new File(getApplicationInfo().dataDir + "/files/");
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                File dest_send = new File(filesDir, fname);
                try {
                    FileOutputStream out = new FileOutputStream(dest_send);
                    bitmap_right.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing was written, so there is nothing to send.
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        Uri photoURI = FileProvider.getUriForFile(this, "ru.velveria.favorite_girl.fileprovider", dest_send);
                        // The FileProvider authority must match the provider declared in the
                        // manifest, or getUriForFile throws IllegalArgumentException.
                        revokeUriPermission(photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        startActivity(Intent.createChooser(sendIntent, "Отправка файла..."));

                    } catch (ActivityNotFoundException e) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Ошибка. Отправка картинки невозможна. Проверьте настройки безопасности телефона.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // On older versions the picture is written again to a "pictures" folder on
                    // external storage so the receiving app can read it by file path.
                    final File shareDir = Environment.getExternalStorageDirectory();
                    File shareFile = new File(shareDir.getAbsolutePath() + "/pictures/");

                    if (!shareFile.exists()) {
                        shareFile.mkdirs();
                    }

                    dest_send = new File(shareFile, fname);
                    try {
                        FileOutputStream out = new FileOutputStream(dest_send);
                        bitmap_right.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Intent intent_shared = new Intent(android.content.Intent.ACTION_SEND);
                    intent_shared.setType("image/*");
                    // The URI is built from the same folder and name used for the copy just
                    // written, so it points at that copy.
                    intent_shared.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareDir.getAbsolutePath() + "/pictures/" + fname));
                    startActivity(Intent.createChooser(intent_shared, "Отправка файла..."));


                }
        }

    }

    //Запуск баннера полноэкранного
    public void displayInterstitial() {
        // Shows nothing if the ad is still loading or failed to load, so calling it is never
        // blocked by a missing ad.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    //Отправка картинки через выбор приложения
    public void sendImage(Context context, Bitmap bitmap, String title) {
        // A random UUID names the saved file, so repeated sends never overwrite each other; a null
        // URI means saving failed and nothing is sent.
        Uri uri = saveBitmap(context, bitmap, UUID.randomUUID().toString());
        if (uri == null) {
            return;
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("image/jpeg");
        context.startActivity(Intent.createChooser(i, title));
    }

    /**
     * Writes the bitmap into the app's files folder as PNG at quality 90, then also adds it to the
     * gallery and returns the gallery URI; any exception is caught and turns into null.
     */
    private Uri saveBitmap(Context context, Bitmap bitmap, String name) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(context.getFilesDir().toString() + "/" + name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.close();
            // The returned URI is the gallery entry from insertImage, not the file just written
            // under the files folder.
            return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the main cursor and helper are released here; the favourites database was already
        // closed after each insert.
        cur_main.close();
        myDbHelper.close();
    }
}
