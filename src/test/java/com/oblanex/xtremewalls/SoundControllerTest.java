/*
 * A SoundController picks up where the last one for the same sound left off. A stop during
 * playback makes the next controller play on from about that position, and a stop after a pause
 * leaves the next one paused at the same spot. A stop after the track ran out starts the next one
 * at zero, not playing. Host.reset clears the controllers' statics and gives each sound 1500 ms of
 * media.
 */
package com.oblanex.xtremewalls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundControllerTest
{
    private Activity screen;

    @Before
    public void setUp() throws Exception
    {
        Host.reset();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every controller plays item 6's sound; the looper is idled so work the constructor posted
     * runs before use.
     */
    private SoundController prepared()
    {
        SoundController sound = new SoundController(screen, new MediaController(screen),
                Host.DM.getItemAt(6).getRingtone(), screen.getWindow().getDecorView());
        shadowOf(getMainLooper()).idle();
        return sound;
    }

    /**
     * Moves the main looper's clock forward, which the shadow player counts as playback time.
     */
    private static void play(int millis)
    {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aStopMidTrackResumesThereInTheNextControllerUnlessThePlayerWasPaused()
    {
        SoundController first = prepared();
        first.start();
        play(600);
        first.stop();

        SoundController second = prepared();
        assertTrue(second.isPlaying());
        int resumedAt = second.getCurrentPosition();
        // The window allows some drift past 600 ms while the second controller starts up.
        assertTrue("resumed at " + resumedAt, resumedAt >= 600 && resumedAt < 700);

        play(200);
        second.pause();
        int pausedAt = second.getCurrentPosition();
        second.stop();

        SoundController third = prepared();
        assertFalse(third.isPlaying());
        assertEquals(pausedAt, third.getCurrentPosition());
    }

    @Test
    public void aCompletedTrackStartsCleanInTheNextController()
    {
        SoundController first = prepared();
        first.start();
        // 2000 ms is past the 1500 ms duration Host.reset registered, so the track completes.
        play(2000);
        assertFalse(first.isPlaying());
        first.stop();

        SoundController second = prepared();
        assertFalse(second.isPlaying());
        assertEquals(0, second.getCurrentPosition());
        // The stopped first controller reports a duration of 0.
        assertEquals(0, first.getDuration());
    }
}
