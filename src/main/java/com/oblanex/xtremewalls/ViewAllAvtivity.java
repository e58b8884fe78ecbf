/*
 * Prepares a slideshow. It takes all items or only favorites, depending on willshowall, and copies
 * each item's image resource into a cache directory on external storage. It then has DataManager
 * scan the copied files, and a scan callback launches ViewImage in slideshow mode and finishes
 * this activity. A progress dialog is shown throughout. If the list is empty or storage is not
 * mounted, the dialog shows a message and the activity closes after 3 s. Static _that lets
 * setAsFavorite, IsFavorite and GetCacheDirPath reach the current instance's list and mode.
 */
package com.oblanex.xtremewalls;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.android.camera.ViewImage;
import com.oblanex.coolxtremetones.R;

import java.io.File;
import java.util.ArrayList;

public class ViewAllAvtivity extends Activity
{
    private static final String TAG = "ViewAllAvtivity";
    private static final String SCAN_MIME_TYPE = "image/jpg";
    private static final String CACHE_FILE_EXT = ".jpg";

    /**
     * Set after the first copy pass and cleared only by the two finishing runnables. Any instance
     * created in between skips the copy and the scan, and no scan callback follows.
     */
    private static boolean bAreFilesAlreadySaving = false;

    private static final int DIALOG_ID = 123;
    /**
     * Holds the most recently created instance. It is cleared only on the back-out path, not when
     * the slideshow is launched.
     */
    private static ViewAllAvtivity _that = null;
    private static final int DELAY_BEFORE_EXIT = 3000;

    private ArrayList<Item> _DataItemList;

    private boolean _bWillDisplayAll;
    private boolean _bIsExternalMemoryMounted;
    /**
     * True when the chosen list is empty. It selects the dialog message, cancellability, back-key
     * handling and the delayed-exit path.
     */
    private boolean isGoingToCancel;

    private File _fSlideShowCacheDir;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewalllayout);

        _that = this;
        // This requires the willshowall extra. The launches in ThumbnailListActivity set it.
        _bWillDisplayAll = this.getIntent().getExtras().getBoolean("willshowall");

        if(_bWillDisplayAll)
            _DataItemList = DataManager.GetSingleton().getItemArrayList();
        else
            _DataItemList = DataManager.GetSingleton().getFavoriteList(getApplicationContext());

        isGoingToCancel = _DataItemList.size() == 0;

        // compareTo returning 0 means the storage state string equals MEDIA_MOUNTED.
        _bIsExternalMemoryMounted = Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0;

        // The dialog is shown in every case, and any exception from showing it is ignored.
        try{ showDialog(DIALOG_ID); }
        catch(Exception ex){}

        if(!isGoingToCancel && _bIsExternalMemoryMounted)
        {
            // _that was assigned above, so GetCacheDirPath returns a non-null path here.
            _fSlideShowCacheDir = new File(GetCacheDirPath());
            _fSlideShowCacheDir.mkdirs();

            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    saveAllFilesInExternalMemory();
                }
            });
            t.start();
        }
        else // kill time
        {
            // Used when there is nothing to copy or no storage: wait 3 s so the message can be
            // read, then close.
            Thread delay = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(DELAY_BEFORE_EXIT);
                        runOnUiThread(_DismissActivityBackRunnable);
                    }
                    catch(InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }
                }
            });

            delay.start();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        ProgressDialog dialog = new ProgressDialog(this);

        // Mounted with an empty list gets a cancellable "no favorites" message. Mounted with items
        // gets a non-cancellable progress message. Not mounted gets the storage message.
        if(_bIsExternalMemoryMounted)
        {
            if(isGoingToCancel)
            {
                dialog.setMessage(this.getString(R.string.string_dialog_notfavoriteitems));
                dialog.setCancelable(true);
            }
            else
            {
                dialog.setMessage(getString(R.string.string_dialog_text));
                dialog.setCancelable(false);
            }
        }
        else
            dialog.setMessage(getString(R.string.string_dialog_nospaceforslideshow));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Back closes the activity only when there is nothing to copy. During copying,
                // back is not handled and the dialog is not cancellable.
                if(keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && (!_bIsExternalMemoryMounted || isGoingToCancel))
                {
                    runOnUiThread(_rDismissDialog);
                    handled = true;
                }

                return handled;
            }
        });
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

//------------------------------------------------------------------------------------
// Functions
//------------------------------------------------------------------------------------

    private void saveAllFilesInExternalMemory()
    {
        if(!bAreFilesAlreadySaving)
        {
            int i = 0;
            String[] files = new String[_DataItemList.size()];

            for (Item item : _DataItemList)
            {
                // Each file is named after the image's resource entry plus .jpg. For example, an
                // entry named wall_01 becomes wall_01.jpg in the cache directory.
                File file = new File(_fSlideShowCacheDir, getNameForResourceID(item.getImage()));
                files[i++] = file.getAbsolutePath();

                DataManager.GetSingleton().saveFileToDevice(this, item.getImage(), file);
            }

            // The paths collected above are handed to DataManager for scanning. Each
            // onScanCompleted callback posts the runnable that launches the slideshow.
            DataManager.GetSingleton().scanFiles(files, SCAN_MIME_TYPE, getApplicationContext(),
                    new MediaScannerConnection.MediaScannerConnectionClient()
                    {
                        @Override
                        public void onMediaScannerConnected() {}

                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {
                            runOnUiThread(_DismissActivityNextRunnable);
                        }
                    }
            );
        }

        // Set even when the copy was skipped. It is reset only by the finishing runnables.
        bAreFilesAlreadySaving = true;
    }

    private String getNameForResourceID(int resid)
    {
        String name;

        name = getResources().getResourceEntryName(resid);
        name+= CACHE_FILE_EXT;

        return name;
    }

    public static void setAsFavorite(boolean save, int index)
    {
        if(_that != null)
        {
            // Indexes are mirrored. With 5 items, index 0 maps to item 4 and index 4 maps to item
            // 0. Index 5 maps to -1 and is ignored.
            index = _that._DataItemList.size() - index -1;

            if(index>=0 && index < _that._DataItemList.size())
            {
                Item item = _that._DataItemList.get(index);
                DataManager dm = DataManager.GetSingleton();
                dm.saveAsFavorite(item.getID(), save, _that.getApplicationContext(),
                        (!(save || _that._bWillDisplayAll)? R.string.string_dialog_image_will_be_deleted_after_exit:0));
            }
        }
    }

    public static boolean IsFavorite(int index, Context context)
    {
        boolean isFavorite;
        // Uses the same mirroring as setAsFavorite. An out-of-range index reports true in
        // favorites mode and false in show-all mode.
        index = _that._DataItemList.size() - index -1;

        if(index>=0 && index < _that._DataItemList.size())
        {
            Item item = _that._DataItemList.get(index);
            DataManager dm = DataManager.GetSingleton();
            isFavorite = dm.isFavorite(item, context);
        }
        else
            isFavorite = !_that._bWillDisplayAll;

        return isFavorite;
    }

    public static String GetCacheDirPath()
    {
        String cachePath = null;

        if(_that != null)
            cachePath = IConstants.SLIDESHOW_CACHED_FOR_PATH_ + _that.getString(R.string.app_name).replace(" ", "_").toLowerCase();
        else
        {
            Log.e(TAG, "You try to get the CacheDirPath, but the class ViewAllActivity must be instantiated first.");
        }

        return cachePath;
    }

//------------------------------------------------------------------------------------
// Runnable Objects
//------------------------------------------------------------------------------------

    private Runnable _rDismissDialog = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // The IllegalArgumentException catch works as in ThumbnailListActivity: if no
                // dialog was shown, finish is skipped too.
                dismissDialog(DIALOG_ID);
                finish();
            }
            catch (IllegalArgumentException iae) { }
        }
    };

    private Runnable _DismissActivityNextRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Passes the slideshow flag and willshowall on to ViewImage.
            Intent intent = new Intent(getApplicationContext(), ViewImage.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("slideshow", true);

            Bundle bundle = new Bundle();
            bundle.putBoolean("willshowall", _bWillDisplayAll);

            intent.putExtras(bundle);
            startActivity(intent);

            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

            // removeDialog discards the cached dialog so a later instance builds a fresh one. The
            // save guard is reset so the next run copies again.
            removeDialog(DIALOG_ID);
            bAreFilesAlreadySaving = false;
            ViewAllAvtivity.this.finish();
        }
    };

    private Runnable _DismissActivityBackRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            removeDialog(DIALOG_ID);
            bAreFilesAlreadySaving = false;

            // Only this back-out path clears _that, and only while it is still this instance, so a
            // screen opened since keeps its own.
            if(_that == ViewAllAvtivity.this)
                _that = null;
            ViewAllAvtivity.this.finish();
        }
    };

}
