/*
 * The splash, opened from the launcher intent, fills its progress bar and, once the app's threads
 * end, starts the tone list and finishes. Backing out or stopping it during the wait starts
 * nothing. A stop followed by a restart still starts the list exactly once.
 */
package com.oblanex.xtremewalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    @Test
    public void launcherLeadsThroughTheSplashToTheList() throws Exception
    {
        Intent launcher = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        Activity splash = Host.launch(launcher);
        assertTrue(splash instanceof SplashActivity);

        // Joins the splash's worker thread, then runs what it posted, so the bar and the started
        // intent can be read.
        Host.runOutAppThreads();

        ProgressBar bar = splash.findViewById(R.id.progress_horizontal);
        // The bar must end full, at its max.
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(ThumbnailListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOrStopDuringTheSplashOpensNothing() throws Exception
    {
        // Two splashes run side by side, one backed out and one stopped, and a single
        // runOutAppThreads waits for both.
        ActivityController<SplashActivity> backed = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<SplashActivity> stopped = Robolectric.buildActivity(SplashActivity.class).setup();
        backed.get().onBackPressed();
        stopped.pause().stop();

        Host.runOutAppThreads();

        assertNull(shadowOf(backed.get()).getNextStartedActivity());
        assertNull(shadowOf(stopped.get()).getNextStartedActivity());
    }

    @Test
    public void aSplashStoppedAndStartedAgainOpensTheListOnce() throws Exception
    {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The whole stop-and-restart cycle runs before the wait; the second getNextStartedActivity
        // returning null shows only one list was started.
        splash.pause().stop().restart().start().resume();

        Host.runOutAppThreads();

        assertEquals(ThumbnailListActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
