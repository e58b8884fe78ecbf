/*
 * Checks the tone screen's set-as item. With external storage mounted it copies the item's raw
 * sound byte for byte into Ringtones on external storage, inserts one media record, makes it the
 * default ringtone and stores that URI in preferences keyed by the copy's path; using it again
 * restores the stored URI without a second insert. Without mounted storage it shows the no-space
 * toast and creates nothing.
 */
package com.oblanex.xtremewalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import com.oblanex.coolxtremetones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetAsRingtoneTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.reset();
    }

    private static Uri defaultRingtone()
    {
        return RingtoneManager.getActualDefaultRingtoneUri(Host.context(), RingtoneManager.TYPE_RINGTONE);
    }

    @Test
    public void setAsCopiesTheSoundAndMakesItTheDefaultRingtoneThenReusesItsUri() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 5);
        Host.select(tone, R.id.mi_setas);

        // The copy for item 5 is expected under the name rockin.mp3.
        File copy = new File(Environment.getExternalStorageDirectory(), "Ringtones/rockin.mp3");
        try(InputStream raw = tone.getResources().openRawResource(Host.DM.getItemAt(5).getRingtone()))
        {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Uri ringtone = defaultRingtone();
        assertEquals(ringtone.toString(), Host.DM.getValueForKey(copy.getAbsolutePath(), tone));
        assertEquals(tone.getString(R.string.string_dialog_ringtonesaved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(tone.getContentResolver()).getInsertStatements().size());

        // The default is moved elsewhere first, so the assert below proves the second set-as put
        // the stored URI back, and the unchanged insert count proves no new media record was made.
        RingtoneManager.setActualDefaultRingtoneUri(tone, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://media/other"));
        Host.select(tone, R.id.mi_setas);
        assertEquals(ringtone, defaultRingtone());
        assertEquals(1, shadowOf(tone.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void setAsWithoutMountedStorageShowsTheNoSpaceToast() throws Exception
    {
        // Storage state is left as the host starts it, which the test expects to count as not
        // mounted.
        ZoomableImageActivity tone = Host.tapRow(Host.openList(null), 5);
        Host.select(tone, R.id.mi_setas);

        assertEquals(tone.getString(R.string.string_dialog_notspaceavailable), ShadowToast.getTextOfLatestToast());
        assertNull(defaultRingtone());
        // No Ringtones folder at all, so the storage check comes before any copy is attempted.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Ringtones").exists());
    }
}
