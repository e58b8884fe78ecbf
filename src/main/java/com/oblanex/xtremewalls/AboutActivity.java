/*
 * Shows the about screen: the app's name and version. Its title comes from the manifest label.
 */
package com.oblanex.xtremewalls;

import android.app.Activity;
import android.os.Bundle;

import com.oblanex.coolxtremetones.R;

public class AboutActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutlayout);
    }
}
