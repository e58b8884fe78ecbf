/*
 * Lists items from the DataManager singleton, either all of them or only the favorites, chosen by
 * the IS_FAVORITE extra. Each onResume starts a background thread that runs getItems, which
 * fetches the list and posts an adapter refill to the UI thread. If the list is empty, it shows a
 * notice, keeps it up for 3 s, dismisses it and finishes the activity. Tapping a row opens
 * ZoomableImageActivity with that item's ID. The options menu depends on favorites mode and on
 * whether DataManager reports a wallpaper app.
 */
package com.oblanex.xtremewalls;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.oblanex.coolxtremetones.R;

import java.util.ArrayList;

public class ThumbnailListActivity extends ListActivity
{
    private static String TAG = "ThumbnailListView";
    /**
     * showDialog and dismissDialog both use this ID, so the dismissed dialog is the one built by
     * onCreateDialog.
     */
    private static int DIALOG_ID = 0;

    private final int DELAYED_DIALOG_MILLIS = 3000;

    private ArrayList<Item> _ItemArrayList = null;
    private ItemListAdapter _ItemListAdapter;
    private Runnable _LoadItemsRunnable;
    /**
     * Set from IS_FAVORITE. It selects the data source, the title, the menu, and whether back may
     * dismiss the empty-list notice.
     */
    private boolean _bIsFavorites;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenulist);

        Bundle extras = getIntent().getExtras();
        // Without extras the activity runs in full-list mode.
        if(extras != null)
        {
            _bIsFavorites = extras.getBoolean("IS_FAVORITE");
            if(_bIsFavorites)
            {
                setTitle(getString(com.oblanex.coolxtremetones.R.string.string_title_favoritelist));
            }
        }
        else
            _bIsFavorites = false;

        _ItemArrayList = new ArrayList<Item>();
        // The adapter starts from this empty list. getItems later points _ItemArrayList at
        // DataManager's list, so the adapter is refilled with clear and add rather than given the
        // new list.
        _ItemListAdapter = new ItemListAdapter(this, com.oblanex.coolxtremetones.R.layout.thumbnailrowview, _ItemArrayList);
        setListAdapter(_ItemListAdapter);

        _LoadItemsRunnable = new Runnable() {
            public void run() {
                getItems();
            }
        };
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the list is read again from DataManager each time the activity
        // returns to the foreground. The fetch runs off the UI thread.
        Thread thread =  new Thread(null, _LoadItemsRunnable, "LoadingWallpapersBackground");
        thread.start();
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id)
    {
        if(DataManager.GetSingleton().isRingtoneApp())
            SoundController.ClearStaticData();

        Intent intent = new Intent(this, ZoomableImageActivity.class);

        Bundle bundle = new Bundle();
        // The selected item's ID is sent, not its row position.
        bundle.putInt("com.oblanex.xtremewalls.indexSelected", _ItemArrayList.get(position).getID());
        // Carries favorites mode on to the detail screen.
        bundle.putBoolean("IS_FAVORITE", _bIsFavorites);

        intent.putExtras(bundle);
        startActivity(intent);

        overridePendingTransition(com.oblanex.coolxtremetones.R.anim.push_left_in,
                com.oblanex.coolxtremetones.R.anim.push_left_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        int menuID;

        // Three menus exist: one for the favorites list, one for the full list in the wallpaper
        // app, and one for the full list otherwise.
        if(!_bIsFavorites)
        {
            if(DataManager.GetSingleton().isWallpaperApp())
                menuID = com.oblanex.coolxtremetones.R.layout.menulayout_wallpaper;
            else
                menuID = R.layout.menulayout_ringtone;
        }
        else
            menuID = R.layout.menulayout_removeall_ringtone;

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(menuID, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case com.oblanex.coolxtremetones.R.id.mi_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case com.oblanex.coolxtremetones.R.id.mi_favorites:
                // In the wallpaper app, Favorites opens the slideshow screen restricted to
                // favorites. Otherwise it opens this same activity in favorites mode.
                if(DataManager.GetSingleton().isWallpaperApp())
                {
                    Intent intent = new Intent(this, ViewAllAvtivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("willshowall", false);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(this, ThumbnailListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FAVORITE", true);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;

            case com.oblanex.coolxtremetones.R.id.mi_removeall:
                // After all favorites are removed, this screen closes.
                DataManager.GetSingleton().removeAllFavorites(this.getApplicationContext());
                finish();
                break;

            case com.oblanex.coolxtremetones.R.id.mi_showall:
                Intent intent = new Intent(this, ViewAllAvtivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("willshowall", true);

                intent.putExtras(bundle);
                startActivity(intent);
                break;
       }

       // The zoom transition is applied after every selection, including item IDs that match no
       // case.
       overridePendingTransition(com.oblanex.coolxtremetones.R.anim.zoom_enter,
               com.oblanex.coolxtremetones.R.anim.zoom_exit);
       return true;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // This is the only dialog used here, so the id argument is not examined.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(com.oblanex.coolxtremetones.R.string.string_dialog_notfavoriteitems));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean handled = false;

                // Back dismisses the notice only in favorites mode and only on the first key event
                // (repeat count 0). Otherwise the dialog cannot be cancelled.
                if(keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && _bIsFavorites)
                {
                    runOnUiThread(_rDismissDialog);
                    handled = true;
                }

                return handled;
            }
        });

        return dialog;
    }

    private void getItems()
    {
        // This runs on the background thread. The field assigned here is read later by the posted
        // UI runnable.
        if(_bIsFavorites)
            _ItemArrayList = DataManager.GetSingleton().getFavoriteList(ThumbnailListActivity.this);
        else
            _ItemArrayList = DataManager.GetSingleton().getItemArrayList();

        runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // If DataManager returned null, the adapter keeps its rows but is still
                    // notified.
                    if (_ItemArrayList != null)
                    {
                        _ItemListAdapter.clear();
                        for (int i = 0; i < _ItemArrayList.size(); i++)
                            _ItemListAdapter.add(_ItemArrayList.get(i));
                    }
                    _ItemListAdapter.notifyDataSetChanged();
                }
        });

        // An empty list shows the notice and keeps it for 3 s by sleeping this background thread.
        // It then dismisses the notice and finishes, returning to the previous screen.
        if(_ItemArrayList.size() <= 0)
        {
            runOnUiThread(_rShowDialog);

            try
            {
                //give some time to display dialog
                Thread.sleep(DELAYED_DIALOG_MILLIS);
            }
            catch (InterruptedException ie)
            {
                ie.printStackTrace();
            }

            runOnUiThread(_rDismissDialog);
        }
    }

    private Runnable _rShowDialog = new Runnable()
    {
        @Override
        public void run()
        {
            showDialog(DIALOG_ID);
        }
    };

    private Runnable _rDismissDialog = new Runnable()
    {
        @Override
        public void run()
        {
            // dismissDialog throws IllegalArgumentException when no dialog was shown with this ID.
            // In that case finish is skipped as well.
            try
            {
                dismissDialog(DIALOG_ID);
                finish();
            }
            catch (IllegalArgumentException iae) { }
        }
    };
}
