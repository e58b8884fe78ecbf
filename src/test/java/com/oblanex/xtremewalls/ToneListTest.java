/*
 * The main list has one row per item, ten in all, showing each item's name and thumbnail resource
 * in item order. A tap starts ZoomableImageActivity with the item's ID as the index extra. The
 * edges of getItemAt are pinned too: past the end gives null, below zero throws.
 */
package com.oblanex.xtremewalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToneListTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    @Test
    public void listShowsEachItemsThumbnailAndNameAndTappingOpensIt() throws Exception
    {
        ThumbnailListActivity list = Robolectric.buildActivity(ThumbnailListActivity.class).setup().get();
        // The list loads on an app thread, so its rows exist only after the thread is run out.
        Host.runOutAppThreads();

        ArrayList<Item> items = Host.DM.getItemArrayList();
        ListView rows = list.getListView();
        assertEquals(10, rows.getAdapter().getCount());
        for(int i = 0; i < 10; i++)
        {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(items.get(i).getName(), ((TextView) row.findViewById(R.id.description)).getText().toString());
            ImageView thumbnail = row.findViewById(R.id.thumbnail);
            // The thumbnail is the ImageView's background, not its image; the shadow reports which
            // resource that drawable came from.
            assertEquals(items.get(i).getThumbnail(), shadowOf(thumbnail.getBackground()).getCreatedFromResId());
        }

        shadowOf(rows).performItemClick(3);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ZoomableImageActivity.class.getName(), opened.getComponent().getClassName());
        // The extra carries the item's ID, not the row position; the -1 default makes a missing
        // extra fail.
        assertEquals(items.get(3).getID(), opened.getIntExtra(IConstants.INTENT_MESSAGE_CURRENT_INDEX, -1));
    }

    @Test
    public void anItemPastTheEndIsNullAndANegativeIndexThrows()
    {
        // Index 10 is one past the ten items yet gives null, while -1 throws, so the two edges
        // behave differently.
        assertNull(Host.DM.getItemAt(10));
        assertThrows(IndexOutOfBoundsException.class, () -> Host.DM.getItemAt(-1));
    }
}
