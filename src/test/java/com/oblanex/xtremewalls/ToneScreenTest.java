/*
 * Covers the tone screen, ZoomableImageActivity, opened from a list row. It takes the item's name
 * as its title, draws the item's image filling the zoom view, and shows a media controller for the
 * sound unless the ringer is silent or vibrate. Most checks pin the zoom view's geometry by
 * reading its drawable's bounds after a draw. Zoom runs from the view's size to three times it,
 * panning moves the image by the finger's travel but drops moves that would uncover the view,
 * zooming out snaps it back inside, and a long press resets.
 */
package com.oblanex.xtremewalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ZoomControls;

import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToneScreenTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    @Test
    public void toneScreenShowsTheImageWithZoomAndTheSoundController() throws Exception
    {
        Item item = Host.DM.getItemAt(2);
        ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 2);
        assertEquals(item.getName(), tone.getTitle().toString());

        ZoomableImageView view = tone.findViewById(R.id.zoomview);
        // Draws the view into a bitmap of its own size and compares the centre pixel with the
        // image's top-left pixel.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int expected = BitmapFactory.decodeResource(tone.getResources(), item.getImage()).getPixel(0, 0);
        assertEquals(expected, shown.getPixel(view.getWidth() / 2, view.getHeight() / 2));

        // Private fields are read by name through Host.get, so renaming _MySoundController or
        // _MyController breaks this test.
        SoundController sound = Host.get(view, "_MySoundController");
        MediaController controller = Host.get(sound, "_MyController");
        assertTrue(controller.isShowing());
    }

    @Test
    public void zoomRunsFromOneToThreeZoomedImagesPanAndALongPressResets() throws Exception
    {
        ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 4);
        ZoomableImageView view = tone.findViewById(R.id.zoomview);
        ZoomControls zoom = tone.findViewById(R.id.zoomcontrol);
        View zoomOut = zoom.getChildAt(0);
        View zoomIn = zoom.getChildAt(1);
        int w = view.getWidth();
        int h = view.getHeight();
        // At the lowest zoom the image fills the view exactly, from 0,0 to w,h.
        assertEquals(new Rect(0, 0, w, h), drawn(view));
        // Moving the view's layout position leaves the drawn bounds unchanged, so the bounds are
        // in the view's own coordinates.
        view.layout(30, 40, 30 + w, 40 + h);
        assertEquals(new Rect(0, 0, w, h), drawn(view));

        // 25 clicks are more than enough to reach the top, where the in button turns disabled.
        for(int i = 0; i < 25; i++)
            zoomIn.performClick();
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());
        // At the top the image is 3w by 3h, centred: left at -w and right at 2w, so zoom runs from
        // one to three.
        assertEquals(new Rect(-w, -h, 2 * w, 2 * h), drawn(view));

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 160, 130);
        touch(view, MotionEvent.ACTION_UP, 160, 130);
        // A drag of 60 across and 30 down moves the image by exactly that much, and it still
        // covers the view since -w+60 < 0 and 2w+60 > w.
        assertEquals(new Rect(-w + 60, -h + 30, 2 * w + 60, 2 * h + 30), drawn(view));

        for(int i = 0; i < 25; i++)
            zoomOut.performClick();
        assertFalse(zoomOut.isEnabled());
        // Zooming fully out brings back 0,0,w,h with the pan gone.
        assertEquals(new Rect(0, 0, w, h), drawn(view));

        zoomIn.performClick();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Holding for one second before lifting counts as a long press; afterwards both buttons
        // read enabled and the image is back at 0,0,w,h.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(zoomIn.isEnabled() && zoomOut.isEnabled());
        assertEquals(new Rect(0, 0, w, h), drawn(view));
    }

    @Test
    public void panningDropsAMoveThatWouldUncoverTheView() throws Exception
    {
        ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 4);
        ZoomableImageView view = tone.findViewById(R.id.zoomview);
        int w = view.getWidth();
        int h = view.getHeight();
        // Two zoom steps up from the lowest zoom; the exact scale is not asserted, only saved in
        // zoomed.
        view.incrementZoom();
        view.incrementZoom();
        Rect zoomed = drawn(view);

        // Each move would leave a one-pixel strip uncovered, left at the left edge or at the
        // bottom, so both are dropped and the bounds stay as zoomed.
        view.incrementOffsetBy(-zoomed.left + 1, 0);
        view.incrementOffsetBy(0, h - zoomed.bottom - 1);
        assertEquals(zoomed, drawn(view));

        // Bringing the left edge to exactly 0 and the bottom to exactly h is allowed: meeting the
        // edge does not count as uncovering.
        view.incrementOffsetBy(-zoomed.left, h - zoomed.bottom);
        assertEquals(new Rect(0, zoomed.top + h - zoomed.bottom, zoomed.width(), h), drawn(view));

        // After one step out, the smaller image stays against the same corner, left 0 and bottom
        // h.
        view.decrementZoom();
        Rect snapped = drawn(view);
        assertEquals(0, snapped.left);
        assertEquals(h, snapped.bottom);
    }

    @Test
    public void silentOrVibrateModeShowsAToastInsteadOfTheController() throws Exception
    {
        AudioManager audio = (AudioManager) Host.context().getSystemService(Context.AUDIO_SERVICE);
        // Both modes are checked in turn; ShadowToast.reset keeps the first pass's toast from
        // satisfying the second.
        for(int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE})
        {
            audio.setRingerMode(mode);
            ShadowToast.reset();
            ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 0);
            assertEquals(tone.getString(R.string.string_dialog_deviceinsilentmode), ShadowToast.getTextOfLatestToast());
            // In these modes no controller is made at all, so the field stays null.
            assertNull(Host.get(tone.findViewById(R.id.zoomview), "_MySoundController"));
        }
    }

    /** Draws the view as the screen would, and returns where its image went. */
    private static Rect drawn(ZoomableImageView view) throws Exception
    {
        // The bounds are read after a draw, so they are the ones that draw used for the current
        // zoom and offset.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Copied into a new Rect so a later draw cannot change the value returned.
        return new Rect(((Drawable) Host.get(view, "_DrawableImg")).getBounds());
    }

    private static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // A single event with its down and event times both now and no meta state; the looper is
        // idled afterwards so any work it posted runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }
}
