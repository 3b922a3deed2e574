/*
 * Robolectric tests of the favourites screen. open() inserts urls into table_sort in the given
 * order and starts the screen directly, then waits for the first picture. The tests check that
 * rows are browsed newest first and that a swipe is ignored while a download is pending. They also
 * cover a failed download, the empty table, deleting duplicate rows, save, send, and a picture
 * added from the category screen.
 */
package ru.velveria.favorite_girl;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.velveria.favorite_girl.Pictures.shown;
import static ru.velveria.favorite_girl.Pictures.swipe;

@RunWith(RobolectricTestRunner.class)
public class Activity_sortTest {

    /** The screen that open() started; it follows the screen through recreate(). */
    private ActivityController<Activity_sort> screen;

    /**
     * createDataBaseSort copies the asset only when no database file exists, so rows already
     * inserted in the same test are kept.
     */
    private static SQLiteDatabase favourites() throws Exception {
        DataBaseHelperSort helper = new DataBaseHelperSort(RuntimeEnvironment.getApplication());
        helper.createDataBaseSort();
        return helper.getWritableDatabase();
    }

    /** Puts the urls into table_sort in this order and opens the screen as the favourites button does. */
    private Activity_sort open(String... urls) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SQLiteDatabase db = favourites();
        for (String url : urls) {
            ContentValues row = new ContentValues();
            row.put("url", url);
            db.insert("table_sort", null, row);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_sort.class);
        // setup() runs the screen through create, start and resume before the test touches it.
        screen = Robolectric.buildActivity(Activity_sort.class, intent).setup();
        Activity_sort sort = screen.get();
        // With no rows no picture ever appears, and waiting would time out.
        if (urls.length > 0) {
            Pictures.waitShown(sort.iv_sort, () -> sort.now_url);
        }
        return sort;
    }

    private static void swipeAndWait(Activity_sort sort, float fromX, float toX) throws Exception {
        swipe(sort.iv_sort, fromX, toX);
        Pictures.waitShown(sort.iv_sort, () -> sort.now_url);
    }

    @Test
    public void swipesBrowseFavouritesNewestFirstOneAtATime() throws Exception {
        try (Pictures server = new Pictures()) {
            // Rows 1, 2 and 3 are inserted in that order and picture 3 is shown first, so the
            // newest row comes first.
            Activity_sort sort = open("http://legacy-host.example/p/1.png",
                    "http://legacy-host.example/p/2.png", "http://legacy-host.example/p/3.png");
            assertEquals(3, shown(sort.iv_sort));
            // The legacy host is requested as current-host.example here, not as
            // picture-cdn.example as on the category screen.
            assertEquals("current-host.example /p/3.png", server.requests.get(0));

            // Two forward swipes before any wait move only one step, to picture 2, because the
            // second arrives while the download is still pending.
            swipe(sort.iv_sort, 300, 100);
            swipe(sort.iv_sort, 300, 100);
            Pictures.waitShown(sort.iv_sort, () -> sort.now_url);
            assertEquals(2, shown(sort.iv_sort));
            assertEquals(sort.animation_1, Pictures.lastAnimation(sort.iv_sort));
            swipeAndWait(sort, 300, 100);
            assertEquals(1, shown(sort.iv_sort));

            // At the oldest picture a forward swipe fetches nothing. The two back swipes to 2 and
            // 3 fetch one picture each, and a back swipe at the newest fetches none: requests + 1
            // + 1 + 0.
            int requests = server.requests.size();
            swipe(sort.iv_sort, 300, 100);
            assertEquals(requests, server.requests.size());
            swipeAndWait(sort, 100, 300);
            assertEquals(2, shown(sort.iv_sort));
            assertEquals(sort.animation_2, Pictures.lastAnimation(sort.iv_sort));
            swipeAndWait(sort, 100, 300);
            assertEquals(3, shown(sort.iv_sort));
            swipe(sort.iv_sort, 100, 300);
            assertEquals(requests + 2, server.requests.size());
        }
    }

    @Test
    public void aFailedDownloadLeavesTheNextSwipeThrough() throws Exception {
        try (Pictures server = new Pictures()) {
            // The server cannot build a picture for none.png, so the download of the middle row
            // fails.
            Activity_sort sort = open("http://legacy-host.example/p/1.png",
                    "http://legacy-host.example/p/none.png", "http://legacy-host.example/p/3.png");
            swipe(sort.iv_sort, 300, 100);
            // After the failed download the view becomes visible again, and the next forward swipe
            // moves on to picture 1.
            Pictures.waitFor(() -> sort.iv_sort.getVisibility() == View.VISIBLE);
            swipeAndWait(sort, 300, 100);
            assertEquals(1, shown(sort.iv_sort));
        }
    }

    @Test
    public void emptyFavouritesSayItAndIgnoreInput() throws Exception {
        Activity_sort sort = open();
        assertEquals("В избранном нет добавленных изображений", ShadowToast.getTextOfLatestToast());
        for (View button : new View[]{sort.btn_send_sort, sort.btn_sort_delete, sort.btn_save_sort}) {
            assertEquals(View.INVISIBLE, button.getVisibility());
            // performClick returns false only when no click listener is set, so the buttons are
            // hidden and also have no listeners.
            assertFalse(button.performClick());
        }
        // The picture view consumes no touch while the table is empty.
        assertFalse(sort.iv_sort.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void deleteRemovesEveryRowOfThePictureOnScreenAndShowsWhatIsLeft() throws Exception {
        try (Pictures server = new Pictures()) {
            // The newest row, url 2, is stored twice; one delete tap must remove both copies and
            // keep only row 1.
            Activity_sort sort = open("http://picture-cdn.example/p/1.png",
                    "http://legacy-host.example/p/2.png", "http://legacy-host.example/p/2.png");
            sort.btn_sort_delete.performClick();
            assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
            assertEquals("http://picture-cdn.example/p/1.png",
                    DatabaseUtils.stringForQuery(favourites(), "SELECT group_concat(url) FROM table_sort", null));

            // Idling the main looper lets the screen recreate itself; screen.get() then returns
            // the new instance.
            shadowOf(Looper.getMainLooper()).idle();
            Activity_sort after = screen.get();
            Pictures.waitShown(after.iv_sort, () -> after.now_url);
            assertEquals(1, shown(after.iv_sort));
            swipe(after.iv_sort, 300, 100);
            // With one row left, a forward swipe leaves position at 1.
            assertEquals(1, after.position);
        }
    }

    @Test
    public void saveWritesThePictureAsJpeg() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_sort sort = open("http://picture-cdn.example/p/1.png");
            // The first byte of the saved file must be 0xff on this screen, where the category
            // screen's test expects 0x89.
            Pictures.assertSaves(sort, sort.btn_save_sort, 0xff);
        }
    }

    @Test
    public void sendSharesThePictureThroughTheFileProvider() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_sort sort = open("http://picture-cdn.example/p/1.png");
            Pictures.assertSends(sort, sort.btn_send_sort);
        }
    }

    @Test
    public void aPictureAddedOnThePictureScreenIsShownFirst() throws Exception {
        try (Pictures server = new Pictures()) {
            // This test adds a favourite on the category screen and then follows its favourites
            // button.
            Activity_images images = Pictures.open(R.id.imageButton_love, "love_images", 3);
            Pictures.waitShown(images.iv, () -> images.now_url);
            images.btn_sort.performClick();
            images.btn_activity_sort.performClick();
            Activity_sort sort = Pictures.next(images, Activity_sort.class);
            Pictures.waitShown(sort.iv_sort, () -> sort.now_url);
            // The favourite just added is the newest row, so it is the first one the favourites
            // screen shows.
            assertEquals(images.now_url, sort.now_url);
            assertEquals(shown(images.iv), shown(sort.iv_sort));
        }
    }
}
