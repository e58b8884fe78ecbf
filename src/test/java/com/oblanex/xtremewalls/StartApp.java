/*
 * The start: plays the phone's part and nothing more. It resolves the launcher intent, lets the
 * splash run out, opens what the splash opened, and prints the list's title and rows. Run it with
 * the README's start command; the default test run leaves it out.
 */
package com.oblanex.xtremewalls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanex.coolxtremetones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Host.reset();
        Intent launcher = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        Activity splash = Host.launch(launcher);
        Host.runOutAppThreads();
        ListActivity list = (ListActivity) Host.launch(shadowOf(splash).getNextStartedActivity());
        Host.runOutAppThreads();

        System.out.println(list.getTitle());
        ListView rows = list.getListView();
        for(int i = 0; i < rows.getAdapter().getCount(); i++)
            System.out.println("  " + ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.description)).getText());
    }
}
