/*
 * Robolectric tests of the category picture screen. Each test runs a local Pictures server that
 * returns a PNG whose width equals the number at the end of the requested path, so the width on
 * screen tells which row's picture is shown. openLove fills love_images and opens the screen
 * through the main screen's button. The tests then swipe, tap buttons and read server requests,
 * started animations, favourites rows, toasts and started intents. Closing the server in
 * try-with-resources also clears the proxy properties.
 */
package ru.velveria.favorite_girl;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.velveria.favorite_girl.Pictures.shown;
import static ru.velveria.favorite_girl.Pictures.swipe;

@RunWith(RobolectricTestRunner.class)
public class Activity_imagesTest {

    /** Opens the love category with count pictures and waits for the first. */
    private static Activity_images openLove(Pictures server, int count) throws Exception {
        // Pictures.open grants storage permissions, refills the table with urls ending in 1.png up
        // to count.png, and clicks the category button on a freshly launched main screen.
        Activity_images images = Pictures.open(R.id.imageButton_love, "love_images", count);
        // The screen must have made at least two requests on opening, or waitFor fails, so request
        // counts taken later start from a settled value.
        Pictures.waitFor(() -> server.requests.size() >= 2);
        // now_url is read through a supplier on every poll because the screen changes it as it
        // moves; the wait ends when the shown width equals the number at the end of that url.
        Pictures.waitShown(images.iv, () -> images.now_url);
        return images;
    }

    /**
     * A swipe is only a down and an up at the given x with no moves between; 300 to 100 is treated
     * as forward and 100 to 300 as back.
     */
    private static void swipeAndWait(Activity_images images, float fromX, float toX) throws Exception {
        swipe(images.iv, fromX, toX);
        Pictures.waitShown(images.iv, () -> images.now_url);
    }

    @Test
    public void swipesShowEachPictureOnceAndReturnToTheFirst() throws Exception {
        // try-with-resources stops the server and clears the proxy properties even when an
        // assertion fails.
        try (Pictures server = new Pictures()) {
            Activity_images images = openLove(server, 4);
            // The table holds legacy-host.example urls but the request arrives for
            // picture-cdn.example, so the screen changes the host before it downloads.
            assertTrue(server.requests.get(0).startsWith("picture-cdn.example /p/"));
            List<Integer> seen = new ArrayList<>(Arrays.asList(shown(images.iv)));
            for (int i = 1; i < 4; i++) {
                swipeAndWait(images, 300, 100);
                assertSame(images.animation_1, Pictures.lastAnimation(images.iv));
                seen.add(shown(images.iv));
            }
            // Four forward views compared as sets: with four entries and a set of size four, each
            // of pictures 1 to 4 appeared exactly once, in whatever order the screen chose.
            assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), new HashSet<>(seen));

            // At the fourth picture, one more forward swipe and a swipe with no horizontal travel
            // must fetch nothing and leave the picture unchanged.
            int requests = server.requests.size();
            swipe(images.iv, 300, 100);
            swipe(images.iv, 200, 200);
            // A condition that is already true just idles the main looper once, so any work the
            // swipes posted runs before requests are counted.
            Pictures.waitFor(() -> true);
            assertEquals(requests, server.requests.size());
            assertEquals((int) seen.get(3), shown(images.iv));

            // Back swipes retrace seen from index 2 down to 0, ending on the first picture, and
            // each starts animation_2.
            for (int i = 2; i >= 0; i--) {
                swipeAndWait(images, 100, 300);
                assertSame(images.animation_2, Pictures.lastAnimation(images.iv));
                assertEquals((int) seen.get(i), shown(images.iv));
            }
        }
    }

    @Test
    public void bannerIsAddedAndALoadedInterstitialShowsAtPosition19() throws Exception {
        try (Pictures server = new Pictures()) {
            // Twenty rows so that a nineteenth forward swipe has a picture to move to.
            Activity_images images = openLove(server, 20);
            ViewGroup layout = images.findViewById(R.id.mainLayout_images);
            assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
            // The interstitial field is read by reflection so the test can see it replaced after
            // the ad is shown.
            Field interstitial = Activity_images.class.getDeclaredField("interstitial");
            interstitial.setAccessible(true);
            Object first = interstitial.get(images);
            for (int position = 1; position <= 19; position++) {
                swipeAndWait(images, 300, 100);
                // The InterstitialAd log tag gets no entry on swipes 1 to 18 and exactly one on
                // swipe 19.
                assertEquals(position == 19 ? 1 : 0, ShadowLog.getLogsForTag("InterstitialAd").size());
            }
            InterstitialAd fresh = (InterstitialAd) interstitial.get(images);
            assertNotSame(first, fresh);
            assertTrue(fresh.isLoaded());

            // With a new ad that has not loaded, going back to 18 and forward to 19 again adds no
            // log entry.
            interstitial.set(images, new InterstitialAd(images));
            swipeAndWait(images, 100, 300);
            swipeAndWait(images, 300, 100);
            assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
    }

    @Test
    public void addToFavouritesInsertsTheRewrittenUrlOnEachTap() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_images images = openLove(server, 3);
            // Two taps must give two rows; the rows are not merged when they hold the same url.
            images.btn_sort.performClick();
            images.btn_sort.performClick();
            assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
            Cursor rows = new DataBaseHelperSort(images).getReadableDatabase()
                    .rawQuery("SELECT url FROM table_sort", null);
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                // Each stored url equals now_url, which carries the picture-cdn.example host, so
                // the changed url is what gets saved.
                assertEquals(images.now_url, rows.getString(0));
            }
            assertTrue(images.now_url.startsWith("http://picture-cdn.example/p/"));
        }
    }

    @Test
    public void saveWritesThePictureAndDoesNotCrashBeforeOneArrives() throws Exception {
        try (Pictures server = new Pictures()) {
            // With the proxy port set to 1 the first screen gets no picture from the server, so
            // this save tap runs before any picture exists and must not throw.
            System.setProperty("http.proxyPort", "1");
            Pictures.open(R.id.imageButton_love, "love_images", 1).btn_save.performClick();

            // The real port is restored before the second screen so its picture arrives.
            System.setProperty("http.proxyPort", server.port());
            Activity_images images = openLove(server, 1);
            Pictures.assertSaves(images, images.btn_save, 0x89);
        }
    }

    @Test
    public void sendSharesThePictureThroughTheFileProvider() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_images images = openLove(server, 1);
            Pictures.assertSends(images, images.btn_send);
        }
    }

    @Test
    public void favouritesButtonOpensFavourites() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_images images = openLove(server, 1);
            images.btn_activity_sort.performClick();
            assertEquals(Activity_sort.class.getName(),
                    shadowOf(images).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sendImageSavesTheBitmapAndOffersItUnlessSavingFails() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_images images = openLove(server, 1);
            // A 3 by 1 bitmap is passed straight in; the chooser must carry the title and a JPEG
            // send intent whose stream is a MediaStore uri.
            images.sendImage(images, Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888), "title");
            Intent chooser = shadowOf(images).getNextStartedActivity();
            assertEquals("title", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
            // Exactly one file in the files directory has a 36-character name of hex digits and
            // hyphens, the textual form of a UUID.
            assertEquals(1, images.getFilesDir().list((dir, name) -> name.matches("[0-9a-f-]{36}")).length);

            // A null bitmap must start no activity at all.
            images.sendImage(images, null, "title");
            assertNull(shadowOf(images).getNextStartedActivity());
        }
    }

    @Test
    public void noteCategoryHasTransparentBackgrounds() throws Exception {
        try (Pictures server = new Pictures()) {
            Activity_images note = Pictures.open(R.id.imageButton_note, "note_images", 1);
            // The note category has a transparent background on all six views, while the love
            // category keeps a white layout.
            for (View view : new View[]{note.mLayout, note.mProgress, note.imageView, note.relativeLayout,
                    note.progressBar, note.btn_sort}) {
                assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
            }
            Activity_images love = Pictures.open(R.id.imageButton_love, "love_images", 1);
            assertEquals(Color.WHITE, ((ColorDrawable) love.mLayout.getBackground()).getColor());
        }
    }
}
