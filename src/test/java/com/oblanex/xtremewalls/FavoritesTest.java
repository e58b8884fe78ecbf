/*
 * Drives favourites through the list and tone screens. The tone screen's first menu item flips a
 * per-item flag kept in preferences and swaps its own label. The favourites list shows only items
 * whose flag is true. Removing a favourite from inside that list closes the tone screen, an empty
 * list shows a notice and closes, and remove-all sets every flag false. Each check reads the
 * stored preference string directly, so it pins what the app wrote, not only what it shows.
 */
package com.oblanex.xtremewalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.Menu;
import android.widget.ListView;

import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    /**
     * Reads the raw preference under FAVORITE_ plus the item's ID, so a test sees the exact string
     * written, "true" or "false", rather than a derived boolean.
     */
    private static String stored(int index)
    {
        return Host.DM.getValueForKey("FAVORITE_" + Host.DM.getItemAt(index).getID(), Host.context());
    }

    /**
     * Opens the main list, picks the favourites item, then builds a second ThumbnailListActivity
     * from the intent that choice started, which is how the favourites list is opened.
     */
    private static ThumbnailListActivity openFavorites() throws Exception
    {
        ThumbnailListActivity list = Host.openList(null);
        Host.select(list, R.id.mi_favorites);
        return Host.openList(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void menuItemZeroSavesAndRemovesTheFavoriteAndFlipsItsLabel() throws Exception
    {
        // Row 3 of the unfiltered list is item 3, as ToneListTest shows, so stored(3) is this
        // tone's flag.
        ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 3);
        Menu menu = Host.menu(tone);
        assertEquals(tone.getString(R.string.string_mi_saveasfavorites), menu.getItem(0).getTitle().toString());

        // Host.menu builds the menu anew and runs both create and prepare, so the label read after
        // each selection reflects the flag now stored.
        tone.onOptionsItemSelected(menu.getItem(0));
        assertEquals("true", stored(3));
        assertEquals(tone.getString(R.string.string_dialog_favoritesaved), ShadowToast.getTextOfLatestToast());
        menu = Host.menu(tone);
        assertEquals(tone.getString(R.string.string_mi_removefromfavorites), menu.getItem(0).getTitle().toString());

        tone.onOptionsItemSelected(menu.getItem(0));
        assertEquals("false", stored(3));
        assertEquals(tone.getString(R.string.string_dialog_favoriteremoved), ShadowToast.getTextOfLatestToast());
        assertEquals(tone.getString(R.string.string_mi_saveasfavorites), Host.menu(tone).getItem(0).getTitle().toString());
        // Opened from the full list, a removal leaves the tone screen open; the favourites-list
        // test below expects the opposite.
        assertFalse(tone.isFinishing());
    }

    @Test
    public void favoritesListShowsOnlyFavoritesAndAToneRemovedThereCloses() throws Exception
    {
        // Item 8 gets a key holding false, which must still be left out: only items 2 and 7 should
        // be listed, in item order.
        Host.DM.saveAsFavorite(2, true, Host.context());
        Host.DM.saveAsFavorite(7, true, Host.context());
        Host.DM.saveAsFavorite(8, false, Host.context());

        ThumbnailListActivity favorites = openFavorites();
        assertEquals(favorites.getString(R.string.string_title_favoritelist), favorites.getTitle().toString());
        ListView rows = favorites.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Rows follow item order, so favourites row 1 is item 7, the one tapped below.
        assertEquals(Host.DM.getItemAt(2), rows.getAdapter().getItem(0));
        assertEquals(Host.DM.getItemAt(7), rows.getAdapter().getItem(1));

        ZoomableImageActivity tone = Host.tapRow(favorites, 1);
        Menu menu = Host.menu(tone);
        assertEquals(tone.getString(R.string.string_mi_removefromfavorites), menu.getItem(0).getTitle().toString());
        tone.onOptionsItemSelected(menu.getItem(0));
        assertEquals("false", stored(7));
        // Removing from inside the favourites list finishes the tone screen, unlike the same
        // action from the full list.
        assertTrue(tone.isFinishing());
    }

    @Test
    public void anEmptyFavoritesListShowsTheNoticeThenCloses() throws Exception
    {
        // A stored false flag alone still counts as no favourites, so the list is empty.
        Host.DM.saveAsFavorite(4, false, Host.context());
        ThumbnailListActivity favorites = openFavorites();

        // The notice is a ProgressDialog; once loading has run out it is expected dismissed and
        // the list finishing.
        ProgressDialog notice = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(favorites.getString(R.string.string_dialog_notfavoriteitems), shadowOf(notice).getMessage());
        assertFalse(notice.isShowing());
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void removeAllLeavesEveryFavoriteKeyFalseAndCloses() throws Exception
    {
        Host.DM.saveAsFavorite(1, true, Host.context());
        Host.DM.saveAsFavorite(4, true, Host.context());
        ThumbnailListActivity favorites = openFavorites();

        Host.select(favorites, R.id.mi_removeall);

        assertEquals("false", stored(1));
        assertEquals("false", stored(4));
        // Both flags end as "false" rather than being deleted, and getFavoriteList must treat them
        // as absent.
        assertTrue(Host.DM.getFavoriteList(Host.context()).isEmpty());
        assertEquals(favorites.getString(R.string.string_dialog_allfavoritesremoved), ShadowToast.getTextOfLatestToast());
        assertTrue(favorites.isFinishing());
    }
}
