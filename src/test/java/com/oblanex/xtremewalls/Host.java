/*
 * The device's part in the tests: the decoder's media info for each sound, clean prefs and
 * statics, the app's own threads run out, and options menus driven as the framework does.
 */
package com.oblanex.xtremewalls;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

final class Host
{
    static final DataManager DM = DataManager.GetSingleton();

    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers each item's sound with the decoder, and clears the prefs and the app's statics. */
    static void reset() throws Exception
    {
        for(Item item : DM.getItemArrayList())
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.oblanex.coolxtremetones/" + item.getRingtone()),
                    new ShadowMediaPlayer.MediaInfo(1500, 0));
        context().getSharedPreferences(IConstants.PREFERENCES_NAME, 0).edit().clear().commit();
        SoundController.ClearStaticData();
        setStatic(ViewAllAvtivity.class, "bAreFilesAlreadySaving", false);
        setStatic(ViewAllAvtivity.class, "_that", null);
    }

    private static Field field(Class<?> cls, String name) throws Exception
    {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception
    {
        field(cls, name).set(null, value);
    }

    /** Waits for every thread running the app's code, then runs what they posted to the UI. */
    static void runOutAppThreads() throws InterruptedException
    {
        for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
            for(StackTraceElement frame : entry.getValue())
                if(entry.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.oblanex.xtremewalls."))
                {
                    entry.getKey().join();
                    break;
                }
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the system would. */
    static Activity launch(Intent intent) throws ClassNotFoundException
    {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the list, as the launcher or a menu would, and lets it load. */
    static ThumbnailListActivity openList(Intent intent) throws Exception
    {
        ThumbnailListActivity list = Robolectric.buildActivity(ThumbnailListActivity.class, intent).setup().get();
        runOutAppThreads();
        return list;
    }

    /** Taps a row of the list and opens the tone screen that it asked for. */
    static ZoomableImageActivity tapRow(ThumbnailListActivity list, int row) throws Exception
    {
        shadowOf(list.getListView()).performItemClick(row);
        ZoomableImageActivity tone = (ZoomableImageActivity) launch(shadowOf(list).getNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        return tone;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception
    {
        return (T) field(owner.getClass(), name).get(owner);
    }

    static Menu menu(Activity activity)
    {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void select(Activity activity, int itemId)
    {
        activity.onOptionsItemSelected(menu(activity).findItem(itemId));
    }
}
