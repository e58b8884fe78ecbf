/*
 * The slideshow screen that ViewAllAvtivity opens once its copies are scanned. It shows the
 * images cached in ViewAllAvtivity.GetCacheDirPath() one at a time and, with the slideshow extra,
 * moves on to the next one every few seconds, round and round. Index i is the one
 * ViewAllAvtivity's statics take: the copies sorted by name, descending, so that index i is item
 * size-1-i of the copied list. The menu saves or removes the shown image's item as a favourite.
 * When the screen finishes, the cached copies are deleted.
 */
package com.android.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.oblanex.coolxtremetones.R;
import com.oblanex.xtremewalls.IConstants;
import com.oblanex.xtremewalls.ViewAllAvtivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class ViewImage extends Activity
{
    private static final int SLIDESHOW_DELAY_MILLIS = 3000;

    private File[] _Files;
    private int _iIndex;
    private boolean _bIsSlideshow;
    private ImageView _ImageView;
    private Handler handler = new Handler();

    private Runnable _NextImageRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showImage((_iIndex + 1) % _Files.length);
            handler.postDelayed(this, SLIDESHOW_DELAY_MILLIS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewimage);
        _ImageView = findViewById(R.id.image);
        _bIsSlideshow = getIntent().getBooleanExtra("slideshow", false);

        _Files = new File(ViewAllAvtivity.GetCacheDirPath()).listFiles(
                (dir, name) -> name.endsWith(IConstants.IMAGES_FILE_EXTENSION));
        Arrays.sort(_Files, Collections.reverseOrder());
        showImage(0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(_bIsSlideshow)
            handler.postDelayed(_NextImageRunnable, SLIDESHOW_DELAY_MILLIS);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        handler.removeCallbacks(_NextImageRunnable);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(isFinishing())
            for(File file : _Files)
                file.delete();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(Menu.NONE, R.id.mi_saveasfavorites, Menu.NONE, R.string.string_mi_saveasfavorites);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.getItem(0).setTitle(ViewAllAvtivity.IsFavorite(_iIndex, this)
                ? R.string.string_mi_removefromfavorites : R.string.string_mi_saveasfavorites);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.mi_saveasfavorites)
            ViewAllAvtivity.setAsFavorite(!ViewAllAvtivity.IsFavorite(_iIndex, this), _iIndex);
        return true;
    }

    private void showImage(int index)
    {
        _iIndex = index;
        _ImageView.setImageBitmap(BitmapFactory.decodeFile(_Files[index].getAbsolutePath()));
    }
}
