/*
 * Main screen of the app: on start it asks for storage permissions, prepares two databases, counts
 * launches in shared preferences and wires up thirteen category image buttons. onCreate runs a
 * fixed sequence: permission check, preference reads, database update and creation, a one-time
 * rating dialog, counter writes, then button lookup and listener setup. Each button gets its own
 * touch listener that swaps its background while it is pressed, and the activity's onClick starts
 * Activity_images with a category string in the "id_fiesta" extra. The permission result arrives
 * later in onRequestPermissionsResult, matched by NUMBER_OF_REQUEST. A static excutePost helper
 * sends a POST body and returns the response text.
 */
package ru.velveria.favorite_girl;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implements both listener interfaces, but only onClick does work: every button gets its own
 * anonymous touch listener in onCreate rather than this activity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Opened in onCreate from the private "my_settings" file; onCreate reads both counters from it
     * and writes them back.
     */
    private SharedPreferences mSettings;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on a result
     * carrying this same code.
     */
    public static final int NUMBER_OF_REQUEST = 23402;
    /**
     * These three static names are assigned only inside onCreate, so they stay null until the
     * first MainActivity has been created.
     */
    public static String APP_PREFERENCES;
    public static String APP_PREFERENCES_SET;
    public static String APP_PREFERENCES_UPDATE;
    /**
     * Launch counter. It stays at the int default of 0 when the key is missing, so the first
     * launch reads 0 and stores 1.
     */
    int set_otz;
    /**
     * Zero only when the "update_22" key has never been saved. onCreate uses that to run
     * updateDataBase once and then stores a nonzero value.
     */
    int set_update;

    /**
     * Both helpers are created in onCreate before any button is wired up, so their setup has
     * finished by the time a category can be opened.
     */
    DataBaseHelper myDbHelper;
    DataBaseHelperSort myDbHelper_sort;

    ImageButton btn_love;
    ImageButton btn_think;
    ImageButton btn_kompl;
    ImageButton btn_miss;
    ImageButton btn_night;
    ImageButton btn_morning;
    ImageButton btn_grust;
    ImageButton btn_sorry;
    ImageButton btn_hi;
    ImageButton btn_other;
    ImageButton btn_heart;
    ImageButton btn_flower;
    ImageButton btn_note;

    /**
     * Steps run in a fixed order: permissions, preferences, databases, rating dialog, counter
     * writes, then buttons. Any IOException from the database helpers is rethrown as an Error,
     * which ends onCreate before the buttons exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runtime permission requests exist only from API 23 (M). On older versions the check is
        // skipped and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckRead = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheckWrite = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Nothing happens when both read and write are already granted. Any other mix, such as
            // read granted and write denied, falls into the else branch.
            if (permissionCheckRead == PackageManager.PERMISSION_GRANTED &&
                    permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
            } else {
                // The rationale test looks only at write permission. If the system says to show a
                // rationale (the user refused before), the code only shows a centered toast and
                // does not ask again on this launch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast significanceMessage = Toast.makeText(getApplicationContext(),
                            "Вы не разрешили приложению записывать и отправлять файлы",
                            Toast.LENGTH_LONG);
                    significanceMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    significanceMessage.show();


                } else {
                    // First-time path: the toast explains why the permission is needed, then the
                    // system dialog is shown.
                    Toast significanceMessage = Toast.makeText(getApplicationContext(),
                            "Для отправки и сохранения картинок необходимо разрешить приложению записывать и отправлять файлы",
                            Toast.LENGTH_LONG);
                    significanceMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    significanceMessage.show();
                    // Write is listed first, so grantResults[0] in onRequestPermissionsResult
                    // refers to write permission.
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            NUMBER_OF_REQUEST);
                }
            }
        }
        // The key names must be set before mSettings is opened and read below, because the static
        // fields are null until here.
        APP_PREFERENCES = "my_settings";
        APP_PREFERENCES_SET = "metrik_start";
        APP_PREFERENCES_UPDATE = "update_22";

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // contains() guards each read, so a missing key leaves the field at 0. That gives the same
        // value getInt's default would.
        if (mSettings.contains(APP_PREFERENCES_SET)) {
            set_otz = mSettings.getInt(APP_PREFERENCES_SET, 0);
        }
        if (mSettings.contains(APP_PREFERENCES_UPDATE)) {
            set_update = mSettings.getInt(APP_PREFERENCES_UPDATE, 0);
        }

//++++++++++++++++++++++++++++++++++++++++++++ метод создания базы данных+++++++++++++++++++
        myDbHelper = new DataBaseHelper(this);


        // True only when "update_22" has never been stored, normally the first launch. The counter
        // is incremented and saved further down, so later launches skip this call.
        if (set_update == 0){
            try {

                // Runs before createDataBase below, so on that first launch the update step comes
                // first.
                myDbHelper.updateDataBase();

            } catch (IOException ioe) {

                // Turning the IOException into an Error stops onCreate here. Nothing after this
                // line runs, so neither the counters nor the buttons are set up.
                throw new Error("Unable to create database");

            }
        }


        // Called on every launch, after the optional update above.
        try {

            myDbHelper.createDataBase();

        } catch (IOException ioe) {

            throw new Error("Unable to create database");

        }

        //++++++++++++++++++++++++++++++++++++++++++++ метод создания базы данных1+++++++++++++++++++


        myDbHelper_sort = new DataBaseHelperSort(this);

        // The second helper is set up after the first has finished, on every launch, with the same
        // Error on IOException.
        try {

            myDbHelper_sort.createDataBaseSort();

        } catch (IOException ioe) {

            throw new Error("Unable to create database");

        }

        //++++++++++++++++++++++++++++++++++++++++++++оставить отзыв+++++++++++++++++++
        if (set_otz == 19) {
            // The dialog appears when the stored counter reads 19, which is the twentieth launch:
            // the first launch reads 0 and stores 1. Since the counter keeps rising, it appears
            // only once.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Если Вам понравилось это приложение, пожалуйста оцените его в GooglePlay");
            builder.setPositiveButton("Оценить приложение",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id=ru.velveria.favorite_girl"));
                            startActivity(goToMarket);
                        }
                    });
            // The negative button has an empty handler. Choosing it only closes the dialog, and
            // the dialog will not return because the counter passes 19.
            builder.setNegativeButton("Недостойно оценки",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            builder.show();
        }

        // Both counters go up by one on every launch, after their checks above. The values checked
        // on this launch are therefore the ones saved by the previous launch.
        set_otz++;
        set_update = set_update + 1;

        // Both puts use this one editor, so the second apply() also carries the first value. Each
        // apply() writes to memory at once and to disk in the background.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(APP_PREFERENCES_SET, set_otz);
        editor.apply();

        editor.putInt(APP_PREFERENCES_UPDATE, set_update);
        editor.apply();


        //добавление кнопок
        btn_love = findViewById(R.id.imageButton_love);
        // Every lookup must find its view in activity_main. A missing id returns null, and the
        // setOnClickListener calls below would then throw.
        btn_think = findViewById(R.id.imageButton_think);
        btn_kompl = findViewById(R.id.imageButton_kompl);
        btn_miss = findViewById(R.id.imageButton_miss);
        btn_night = findViewById(R.id.imageButton_night);
        btn_morning = findViewById(R.id.imageButton_morning);
        btn_grust = findViewById(R.id.imageButton_grust);
        btn_sorry = findViewById(R.id.imageButton_sorry);
        btn_hi = findViewById(R.id.imageButton_hi);
        btn_other = findViewById(R.id.imageButton_other);
        btn_heart = findViewById(R.id.imageButton_heart);
        btn_flower = findViewById(R.id.imageButton_flower);
        btn_note = findViewById(R.id.imageButton_note);



        //нажатие на кнопки
        btn_love.setOnClickListener(this);
        // All thirteen buttons share this activity's onClick, which tells them apart by view id.
        btn_think.setOnClickListener(this);
        btn_kompl.setOnClickListener(this);
        btn_miss.setOnClickListener(this);
        btn_night.setOnClickListener(this);
        btn_morning.setOnClickListener(this);
        btn_grust.setOnClickListener(this);
        btn_sorry.setOnClickListener(this);
        btn_hi.setOnClickListener(this);
        btn_other.setOnClickListener(this);
        btn_heart.setOnClickListener(this);
        btn_flower.setOnClickListener(this);
        btn_note.setOnClickListener(this);


        //устанавливаем обработчик
        btn_love.setOnTouchListener(
                new View.OnTouchListener() {
                    // While the finger is down, the button shows its "_press" drawable. UP or
                    // CANCEL, such as a finger sliding off, restores the normal drawable.
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_love.setBackgroundResource(R.drawable.love_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_love.setBackgroundResource(R.drawable.love);

                                break;
                        }
                        // Returning false leaves the event unconsumed, so the button's own
                        // handling still runs and the click still reaches onClick.
                        return false;
                    }
                });

        // The same press and release background swap is repeated for each remaining button, each
        // with its own pair of drawables.
        btn_think.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_think.setBackgroundResource(R.drawable.think_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_think.setBackgroundResource(R.drawable.think);

                                break;
                        }
                        return false;
                    }
                });
        btn_kompl.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_kompl.setBackgroundResource(R.drawable.kompl_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_kompl.setBackgroundResource(R.drawable.kompl);

                                break;
                        }
                        return false;
                    }
                });
        btn_miss.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_miss.setBackgroundResource(R.drawable.miss_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_miss.setBackgroundResource(R.drawable.miss);

                                break;
                        }
                        return false;
                    }
                });
        btn_night.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_night.setBackgroundResource(R.drawable.night_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_night.setBackgroundResource(R.drawable.night);

                                break;
                        }
                        return false;
                    }
                });
        btn_morning.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_morning.setBackgroundResource(R.drawable.morning_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_morning.setBackgroundResource(R.drawable.morning);

                                break;
                        }
                        return false;
                    }
                });
        btn_grust.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_grust.setBackgroundResource(R.drawable.grust_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_grust.setBackgroundResource(R.drawable.grust);

                                break;
                        }
                        return false;
                    }
                });
        btn_sorry.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_sorry.setBackgroundResource(R.drawable.sorry_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_sorry.setBackgroundResource(R.drawable.sorry);

                                break;
                        }
                        return false;
                    }
                });
        btn_hi.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_hi.setBackgroundResource(R.drawable.hi_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_hi.setBackgroundResource(R.drawable.hi);

                                break;
                        }
                        return false;
                    }
                });
        btn_other.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_other.setBackgroundResource(R.drawable.other_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_other.setBackgroundResource(R.drawable.other);

                                break;
                        }
                        return false;
                    }
                });
        btn_heart.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_heart.setBackgroundResource(R.drawable.heart_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_heart.setBackgroundResource(R.drawable.heart);

                                break;
                        }
                        return false;
                    }
                });
        btn_flower.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_flower.setBackgroundResource(R.drawable.flower_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_flower.setBackgroundResource(R.drawable.flower);

                                break;
                        }
                        return false;
                    }
                });
        btn_note.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // pressed
                                btn_note.setBackgroundResource(R.drawable.note_press);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // released
                                btn_note.setBackgroundResource(R.drawable.note);

                                break;
                        }
                        return false;
                    }
                });



    }

    /**
     * Maps the clicked view's id to a category string and starts Activity_images with it. An id
     * that is not listed does nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imageButton_love:
                // Only the first eight categories, love through sorry, reset their background here
                // as well. The touch listener's ACTION_UP has already restored it.
                btn_love.setBackgroundResource(R.drawable.love);

                Intent intent = new Intent(this, Activity_images.class);

                // The receiving activity reads the category from the "id_fiesta" key. For example,
                // the love button sends "love_images".
                intent.putExtra("id_fiesta", "love_images");

                startActivity(intent);
                break;
            case R.id.imageButton_think:
                btn_think.setBackgroundResource(R.drawable.think);
                Intent intent1 = new Intent(this, Activity_images.class);

                intent1.putExtra("id_fiesta", "think_images");

                startActivity(intent1);
                break;
            case R.id.imageButton_kompl:
                btn_kompl.setBackgroundResource(R.drawable.kompl);
                Intent intent2 = new Intent(this, Activity_images.class);

                intent2.putExtra("id_fiesta", "kompl_images");

                startActivity(intent2);
                break;
            case R.id.imageButton_miss:
                btn_miss.setBackgroundResource(R.drawable.miss);
                Intent intent3 = new Intent(this, Activity_images.class);

                intent3.putExtra("id_fiesta", "miss_images");

                startActivity(intent3);
                break;
            case R.id.imageButton_night:
                btn_night.setBackgroundResource(R.drawable.night);
                Intent intent4 = new Intent(this, Activity_images.class);

                intent4.putExtra("id_fiesta", "night_images");

                startActivity(intent4);
                break;
            case R.id.imageButton_morning:
                btn_morning.setBackgroundResource(R.drawable.morning);
                Intent intent5 = new Intent(this, Activity_images.class);

                intent5.putExtra("id_fiesta", "morning_images");

                startActivity(intent5);
                break;
            case R.id.imageButton_grust:
                btn_grust.setBackgroundResource(R.drawable.grust);
                Intent intent6 = new Intent(this, Activity_images.class);

                intent6.putExtra("id_fiesta", "grust_images");

                startActivity(intent6);
                break;
            case R.id.imageButton_sorry:
                btn_sorry.setBackgroundResource(R.drawable.sorry);
                Intent intent7 = new Intent(this, Activity_images.class);

                intent7.putExtra("id_fiesta", "sorry_images");

                startActivity(intent7);
                break;
            case R.id.imageButton_hi:
                // The remaining buttons start the activity without touching their background. They
                // rely on the touch listener alone.
                Intent intent9 = new Intent(this, Activity_images.class);

                intent9.putExtra("id_fiesta", "hi_images");

                startActivity(intent9);
                break;
            case R.id.imageButton_other:
                Intent intent10 = new Intent(this, Activity_images.class);

                intent10.putExtra("id_fiesta", "other_images");

                startActivity(intent10);
                break;
            case R.id.imageButton_heart:
                Intent intent11 = new Intent(this, Activity_images.class);

                intent11.putExtra("id_fiesta", "heart_images");

                startActivity(intent11);
                break;
            case R.id.imageButton_flower:
                Intent intent12 = new Intent(this, Activity_images.class);

                intent12.putExtra("id_fiesta", "flower_images");

                startActivity(intent12);
                break;
            case R.id.imageButton_note:
                Intent intent13 = new Intent(this, Activity_images.class);

                intent13.putExtra("id_fiesta", "note_images");
                // Only the note category adds a second extra, the int 10 under "id_note".
                intent13.putExtra("id_note", 10);

                startActivity(intent13);
                break;
        }

    }



    /**
     * Sends params as a POST body and returns the response body, with each line followed by '\r'.
     * For example, a reply of lines "a" and "b" gives "a\rb\r". It returns null on any exception,
     * and it blocks while the network round trip runs.
     */
    public static String excutePost(String targetURL, String params){

        URL url;
        HttpURLConnection connection = null;
        try{

            // A malformed URL throws here and is caught below, so the method returns null instead
            // of throwing.
            url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // The header says windows-1251, and the body bytes below are encoded with that same
            // charset, so the header matches the bytes sent.
            connection.setRequestProperty("Content-Type", "text/html; charset=windows-1251");
            // The length is the byte count of params in windows-1251, the charset declared above,
            // and the body below is those same bytes.
            connection.setRequestProperty("Content-Length",
                    Integer.toString(params.getBytes("windows-1251").length));
            // setDoOutput(true) must come before getOutputStream, or the connection would not
            // accept a request body.
            connection.setRequestProperty("Content-Language", "en-US");

            // Turning off caches makes each call reach the server instead of being answered from a
            // stored copy.
            connection.setUseCaches (false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

//Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

            // Writes the raw encoded bytes. DataOutputStream adds no length prefix or framing of
            // its own here.
            wr.write(params.getBytes("windows-1251"));
            wr.flush();

            // Prints only the stream object's string form to standard output, not the data that
            // was sent.
            System.out.println(connection.getOutputStream().toString());
            wr.close ();

//Get Response

            InputStream is = connection.getInputStream();
            // The reply is decoded with the platform default charset, not windows-1251, so
            // non-ASCII replies depend on that default.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips line terminators, and the loop appends '\r' after every line,
            // including the last.
            StringBuffer response = new StringBuffer();
            while((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch(Exception e) {
            // Any failure, whether connection, write or read, is logged and turned into a null
            // return. Callers must check for null.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the failure path. connection stays null only when the
            // URL or openConnection step failed first.
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Receives the answer to the request made in onCreate. It is called only after the user
     * responds to the system dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case NUMBER_OF_REQUEST:
                // Only the first result, write permission, is checked. An empty array, which can
                // happen when the request is interrupted, counts as denied and shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                else {
                    // The long toast says that saving and sending pictures is impossible and
                    // suggests reinstalling the app.
                    Toast significanceMessage = Toast.makeText(getApplicationContext(),
                            "Вы не разрешили устройству запись и отправку файлов. Сохранение и отправка картинок невозможна. Для устранения переустановите приложение.",
                            Toast.LENGTH_LONG);
                    significanceMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    significanceMessage.show();





                }
                // Results with any other request code fall through the switch without any action.
                return;
        }
    }
    /**
     * Required by View.OnTouchListener. Returning false would leave events unconsumed, but the
     * buttons use their own anonymous listeners instead.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
