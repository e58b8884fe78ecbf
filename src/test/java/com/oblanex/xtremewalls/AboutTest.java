/*
 * Choosing About in the list's options menu must start AboutActivity, which carries the about
 * title and shows both the app's name and its installed version name somewhere in its layout.
 */
package com.oblanex.xtremewalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    @Test
    public void aboutInTheListMenuShowsTheAppNameAndVersion() throws Exception
    {
        ThumbnailListActivity list = Host.openList(null);
        Host.select(list, R.id.mi_about);
        Activity about = Host.launch(shadowOf(list).getNextStartedActivity());

        assertTrue(about instanceof AboutActivity);
        assertEquals(about.getString(R.string.string_title_about), about.getTitle().toString());
        List<String> texts = new ArrayList<>();
        // The search starts at the content frame, so it covers the layout the screen set and not
        // the window's title.
        collectTexts(about.findViewById(android.R.id.content), texts);
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.app_name)));
        // The expected version is read from the package manager, so the check follows the
        // installed version without a hard-coded value.
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts.toString(), texts.contains(versionName));
    }

    /**
     * Walks the view tree depth first and adds each TextView's text in layout order; any other
     * view that is not a ViewGroup adds nothing.
     */
    private static void collectTexts(View view, List<String> texts)
    {
        if(view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
