package ru.velveria.favorite_girl;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a local picture server that the JVM's http.proxyHost and http.proxyPort point the
 * app's hosts at, and ways to start, touch and wait on the app's screens.
 */
final class Pictures implements AutoCloseable {

    /** "host path" of each request, in order. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /** Serves, for a path that ends in a number n, a PNG n pixels wide and 1 high; other paths fail. */
    Pictures() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + path);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(number(path), 1, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port());
    }

    String port() {
        return String.valueOf(server.getAddress().getPort());
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static int number(String url) {
        return Integer.parseInt(url.replaceAll(".*?(\\d+)\\D*$", "$1"));
    }

    /** Width of the picture that the view shows, or 0 while it shows none. */
    static int shown(ImageView view) {
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The animation that was started on the view last. */
    static Animation lastAnimation(View view) {
        List<Animation> started = shadowOf(view).getAnimations();
        return started.get(started.size() - 1);
    }

    /** Runs the main looper until the condition holds; downloads run on threads meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void swipe(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** Starts the activity that the launch intent names, as the launcher does. */
    static MainActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.velveria.favorite_girl");
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Fills the table with count rows on http://legacy-host.example/p/1.png and on, then opens the
     * category from the main screen with the given button, as a person does.
     */
    static Activity_images open(int button, String table, int count) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = launch();
        SQLiteDatabase db = new DataBaseHelper(main).getWritableDatabase();
        db.delete(table, null, null);
        for (int i = 1; i <= count; i++) {
            ContentValues row = new ContentValues();
            row.put("url", "http://legacy-host.example/p/" + i + ".png");
            db.insert(table, null, row);
        }
        main.findViewById(button).performClick();
        return next(main, Activity_images.class);
    }

    /** Waits until the view shows the picture that url names. */
    static void waitShown(ImageView view, Supplier<String> url) throws InterruptedException {
        waitFor(() -> shown(view) == number(url.get()));
    }

    /** Sends the picture on screen with the button: a chooser, or the toast when none can take it. */
    static void assertSends(Activity activity, View button) throws Exception {
        // FileProvider keeps the roots that it found in a static cache; each test has a new data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        button.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("ru.velveria.favorite_girl.fileprovider", stream.getAuthority());
        assertTrue(stream.getLastPathSegment().matches("img\\d+\\.png"));
        assertTrue(new File(activity.getApplicationInfo().dataDir + "/files/" + stream.getLastPathSegment()).length() > 0);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button.performClick();
        assertEquals("Ошибка. Отправка картинки невозможна. Проверьте настройки безопасности телефона.",
                ShadowToast.getTextOfLatestToast());
    }

    /** Saves the picture on screen with the button: images/your.jpg and a MediaStore entry. */
    static void assertSaves(Activity activity, View button, int firstByte) throws Exception {
        button.performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "images/your.jpg");
        assertEquals(firstByte, Files.readAllBytes(saved.toPath())[0] & 0xff);
        assertEquals("Сохранено в галерее", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getUri().toString().startsWith("content://media/"));
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
