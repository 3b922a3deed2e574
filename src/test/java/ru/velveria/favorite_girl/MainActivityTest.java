/*
 * Robolectric tests of the main screen and the two database helpers. The app is started through
 * its launch intent, so each launch also updates the my_settings counters, may refresh the
 * pictures database and may ask for storage permission. The tests check the category buttons and
 * the extras they send, the pressed look on touch, the start counter that triggers the rating
 * dialog, and the permission answers. They also check excutePost against a local HTTP server and
 * how each helper copies, keeps and refreshes its database.
 */
package ru.velveria.favorite_girl;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Thirteen categories, each with an imageButton_ id, a drawable and a _press drawable of the
     * same name, and a table named with the suffix _images.
     */
    static final String[] CATEGORIES = {"love", "think", "kompl", "miss", "night", "morning", "grust",
            "sorry", "hi", "other", "heart", "flower", "note"};

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Looks resources up by name so a loop can build ids from category names; getIdentifier
     * returns 0 for a name that does not exist.
     */
    private int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
    }

    private static long rows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void startFromLaunchIntentShowsThirteenButtons() throws Exception {
        MainActivity main = Pictures.launch();
        for (String category : CATEGORIES) {
            assertTrue(category, main.findViewById(id("imageButton_" + category, "id")).isShown());
        }
    }

    @Test
    public void startUpdatesPicturesWhileUpdateCountIsZeroAndKeepsFavourites() throws Exception {
        Pictures.launch();
        ContentValues row = new ContentValues();
        row.put("url", "http://example/added");
        SQLiteDatabase pictures = new DataBaseHelper(app).getWritableDatabase();
        SQLiteDatabase favourites = new DataBaseHelperSort(app).getWritableDatabase();
        pictures.insert("love_images", null, row);
        favourites.insert("table_sort", null, row);

        Pictures.launch();
        assertEquals(4, rows(pictures, "love_images"));
        assertEquals(1, rows(favourites, "table_sort"));

        settings().edit().putInt("update_22", 0).commit();
        Pictures.launch();
        assertEquals(3, rows(pictures, "love_images"));
        assertEquals(1, rows(favourites, "table_sort"));
    }

    @Test
    public void storagePermissionIsAskedForOnlyWithoutRationale() throws Exception {
        MainActivity asked = Pictures.launch();
        assertEquals("Для отправки и сохранения картинок необходимо разрешить приложению записывать и отправлять файлы",
                ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(asked).getLastRequestedPermission();
        assertEquals(MainActivity.NUMBER_OF_REQUEST, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        ShadowToast.reset();
        // When a rationale should be shown for the write permission, only a different toast
        // appears and no request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity rationale = Pictures.launch();
        assertEquals("Вы не разрешили приложению записывать и отправлять файлы", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rationale).getLastRequestedPermission());

        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions granted, the launch shows no toast and makes no request.
        MainActivity granted = Pictures.launch();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void eachButtonOpensItsCategory() throws Exception {
        MainActivity main = Pictures.launch();
        for (String category : CATEGORIES) {
            main.findViewById(id("imageButton_" + category, "id")).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Activity_images.class.getName(), intent.getComponent().getClassName());
            assertEquals(category + "_images", intent.getStringExtra("id_fiesta"));
            // Only the note button adds id_note, with the value 10; for the others the default -1
            // comes back.
            assertEquals(category.equals("note") ? 10 : -1, intent.getIntExtra("id_note", -1));
        }
    }

    @Test
    public void touchShowsPressedLookAndTheClickStillHappens() throws Exception {
        MainActivity main = Pictures.launch();
        for (String category : CATEGORIES) {
            ImageButton button = main.findViewById(id("imageButton_" + category, "id"));
            // Drawables are compared by constant state because separate getDrawable calls return
            // different objects for the same resource.
            Object normal = app.getDrawable(id(category, "drawable")).getConstantState();
            Object pressed = app.getDrawable(id(category + "_press", "drawable")).getConstantState();

            // A down event switches to the _press drawable, and a cancel switches back without
            // starting anything.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertSame(category, pressed, button.getBackground().getConstantState());
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
            assertSame(category, normal, button.getBackground().getConstantState());

            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            // On ACTION_UP the view posts its click to the main looper, so the looper is idled
            // before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(category, normal, button.getBackground().getConstantState());
            assertEquals(category + "_images", shadowOf(main).getNextStartedActivity().getStringExtra("id_fiesta"));
        }
    }

    @Test
    public void countersRiseAtEachStartAndTheRatingPromptShowsAtNineteen() throws Exception {
        // Permissions are granted so these launches make no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One launch raises both counters by one: 17 to 18 and 5 to 6.
        settings().edit().putInt("metrik_start", 17).putInt("update_22", 5).commit();
        Pictures.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(18, settings().getInt("metrik_start", 0));
        assertEquals(6, settings().getInt("update_22", 0));

        MainActivity main = Pictures.launch();
        assertEquals(19, settings().getInt("metrik_start", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The dialog appears on the launch that begins with metrik_start at 19; the launch that
        // raised it from 18 to 19 showed none.
        main = Pictures.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Если Вам понравилось это приложение, пожалуйста оцените его в GooglePlay",
                shadowOf(dialog).getMessage());
        // The positive button opens the Play Store details page for this package through
        // ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ru.velveria.favorite_girl", market.getDataString());

        // Back at 19 the dialog shows again; the negative button only dismisses it.
        settings().edit().putInt("metrik_start", 19).commit();
        main = Pictures.launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void permissionDenialOrEmptyAnswerShowsToast() throws Exception {
        MainActivity main = Pictures.launch();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String denied = "Вы не разрешили устройству запись и отправку файлов. Сохранение и отправка картинок невозможна. Для устранения переустановите приложение.";
        // One denied result among the answers, or an empty result array, must show the denial
        // toast.
        int[][] answers = {{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, {}};
        for (int[] answer : answers) {
            ShadowToast.reset();
            main.onRequestPermissionsResult(MainActivity.NUMBER_OF_REQUEST, asked, answer);
            assertEquals(denied, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // All results granted, or an answer for another request code, shows nothing.
        main.onRequestPermissionsResult(MainActivity.NUMBER_OF_REQUEST, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void excutePostSendsParamsAndReturnsReplyOrNull() throws Exception {
        // The server stores each request body decoded as windows-1251 and answers "a\nb", with
        // status 200 only on /ok.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] received = new String[1];
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received[0] = new String(in.readAllBytes(), "windows-1251");
            }
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] reply = "a\nb".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Each reply line is returned followed by \r, so "a\nb" becomes "a\rb\r". The Cyrillic
            // parameter must reach the server unchanged.
            assertEquals("a\rb\r", MainActivity.excutePost(base + "/ok", "x=1&y=Маша"));
            assertEquals("x=1&y=Маша", received[0]);
            // A status of 500 gives null.
            assertNull(MainActivity.excutePost(base + "/error", "x=1"));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, the connection fails and excutePost again returns null.
        assertNull(MainActivity.excutePost(base + "/ok", "x=1"));
    }

    @Test
    public void favouritesHelperCopiesOnceUpdatesAndOpens() throws Exception {
        DataBaseHelperSort helper = new DataBaseHelperSort(app);
        // As on devices since Android 9, where a database keeps a write-ahead log beside its file.
        helper.setWriteAheadLoggingEnabled(true);
        // The first call copies the asset; the second finds the database and keeps the inserted
        // row.
        helper.createDataBaseSort();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("url", "http://example/added");
        db.insert("table_sort", null, row);
        helper.createDataBaseSort();
        assertEquals(1, rows(db, "table_sort"));
        // updateDataBaseSort always recopies, so the table goes back to the asset's empty
        // table_sort; the helper is reopened to count.
        helper.updateDataBaseSort();
        assertEquals(0, rows(helper.getWritableDatabase(), "table_sort"));

        // openDataBaseSort fills the private myDataBase_sort, and the helper's close() must close
        // that database too.
        helper.openDataBaseSort();
        Field opened = DataBaseHelperSort.class.getDeclaredField("myDataBase_sort");
        opened.setAccessible(true);
        SQLiteDatabase sort = (SQLiteDatabase) opened.get(helper);
        assertEquals(0, rows(sort, "table_sort"));
        helper.close();
        assertFalse(sort.isOpen());
    }

    @Test
    public void picturesHelperCopiesOnceAndUpdates() throws Exception {
        DataBaseHelper helper = new DataBaseHelper(app);
        helper.setWriteAheadLoggingEnabled(true);
        // The second createDataBase keeps the emptied note_images, and updateDataBase restores its
        // 3 asset rows.
        helper.createDataBase();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("note_images", null, null);
        helper.createDataBase();
        assertEquals(0, rows(db, "note_images"));
        helper.updateDataBase();
        assertEquals(3, rows(helper.getWritableDatabase(), "note_images"));
    }
}
