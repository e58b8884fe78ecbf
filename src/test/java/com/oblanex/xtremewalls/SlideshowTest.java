/*
 * Covers ViewAllAvtivity and the ViewImage slideshow it starts. With storage mounted and show-all
 * set, one copy per item lands in the cache folder, then the slideshow shows them from the last
 * item down, one step every three seconds. Its menu saves and removes the shown item's favourite,
 * and finishing it empties the cache. It also checks the notices for no favourites and no storage,
 * and that backing out of a notice leaves later index lookups mapped to the next screen's items.
 */
package com.oblanex.xtremewalls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import com.android.camera.ViewImage;
import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    /**
     * Waits for the app threads before returning, so any copying or notice is done.
     */
    private static ViewAllAvtivity openViewAll(boolean willShowAll) throws Exception
    {
        Intent intent = new Intent().putExtra(IConstants.WILL_SHOW_ALL_KEY, willShowAll);
        ViewAllAvtivity viewAll = Robolectric.buildActivity(ViewAllAvtivity.class, intent).setup().get();
        Host.runOutAppThreads();
        return viewAll;
    }

    /**
     * An image is identified by its top-left pixel, so the comparisons only mean something if the
     * item images differ there.
     */
    private static int colorOfItem(int index)
    {
        return BitmapFactory.decodeResource(Host.context().getResources(), Host.DM.getItemAt(index).getImage()).getPixel(0, 0);
    }

    /**
     * Reads the same pixel from the bitmap ViewImage decoded from the cached copy, which should
     * match the resource's pixel.
     */
    private static int shownColor(ViewImage slideshow)
    {
        ImageView image = slideshow.findViewById(R.id.image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void slideshowShowsTheCachedCopiesInTurnSavesFavoritesAndCleansUp() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ViewAllAvtivity viewAll = openViewAll(true);
        File cache = new File(ViewAllAvtivity.GetCacheDirPath());
        // Ten copies, one per item, before the slideshow starts.
        assertEquals(10, cache.list().length);

        // The host has no media provider, so the scan's callback never comes: run it as it would.
        viewAll.runOnUiThread(Host.get(viewAll, "_DismissActivityNextRunnable"));
        // The slideshow must be started with both the slideshow and show-all extras set, and the
        // copying screen must finish.
        Intent started = shadowOf(viewAll).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("slideshow", false));
        assertTrue(started.getBooleanExtra(IConstants.WILL_SHOW_ALL_KEY, false));
        assertTrue(viewAll.isFinishing());
        ActivityController<ViewImage> controller = Robolectric.buildActivity(ViewImage.class, started).setup();
        ViewImage slideshow = controller.get();

        // ViewImage sorts the copies by name descending, so index 0 shows item 9, the last of ten.
        assertEquals(colorOfItem(9), shownColor(slideshow));
        // Exactly one step fires: setup() resumed the screen, which posted the runnable for 3000
        // ms, and the runnable reposts itself for another 3000 ms. It moves to (0 + 1) % 10 = 1,
        // which is item 8.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(colorOfItem(8), shownColor(slideshow));

        Menu menu = Host.menu(slideshow);
        assertEquals(slideshow.getString(R.string.string_mi_saveasfavorites), menu.getItem(0).getTitle().toString());
        // ViewImage passes index 1; the favourite must land on item 8, the item shown, by the
        // size-1-i mapping 10 - 1 - 1 = 8.
        slideshow.onOptionsItemSelected(menu.getItem(0));
        assertTrue(Host.DM.isFavorite(Host.DM.getItemAt(8), slideshow));
        assertEquals(slideshow.getString(R.string.string_dialog_favoritesaved), ShadowToast.getTextOfLatestToast());
        menu = Host.menu(slideshow);
        assertEquals(slideshow.getString(R.string.string_mi_removefromfavorites), menu.getItem(0).getTitle().toString());
        slideshow.onOptionsItemSelected(menu.getItem(0));
        assertFalse(Host.DM.isFavorite(Host.DM.getItemAt(8), slideshow));

        // finish() before destroy makes isFinishing true, which ViewImage.onDestroy needs before
        // deleting the copies; a destroy without it would leave the cache full.
        slideshow.finish();
        controller.pause().stop().destroy();
        assertEquals(0, cache.list().length);
    }

    @Test
    public void noFavoritesOrNoStorageShowsANoticeAndCloses() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ViewAllAvtivity noFavorites = openViewAll(false);
        // Favourites only, with none stored, gives the no-favourites notice and finishes.
        assertEquals(noFavorites.getString(R.string.string_dialog_notfavoriteitems),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(noFavorites.isFinishing());

        // Removed storage with show-all gives the slideshow's no-space notice instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ViewAllAvtivity noStorage = openViewAll(true);
        assertEquals(noStorage.getString(R.string.string_dialog_nospaceforslideshow),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(noStorage.isFinishing());
    }

    @Test
    public void backingOutOfTheNoticeLeavesTheNextSlideshowItsFavorites() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent favorites = new Intent().putExtra(IConstants.WILL_SHOW_ALL_KEY, false);
        ViewAllAvtivity backedOut = Robolectric.buildActivity(ViewAllAvtivity.class, favorites).setup().get();
        // Back is sent to the notice before the app threads are run out, then the looper is idled
        // so the cancel takes effect.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertTrue(backedOut.isFinishing());

        // The mapping for index 0 is 10 - 1 - 0 = 9, so IsFavorite must use the ten items of this
        // new screen, not state left from the backed-out one.
        ViewAllAvtivity all = openViewAll(true);
        Host.DM.saveAsFavorite(9, true, all);
        assertTrue(ViewAllAvtivity.IsFavorite(0, all));
    }
}
