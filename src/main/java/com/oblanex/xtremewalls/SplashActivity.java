/*
 * Shows the splash layout and fades in a horizontal progress bar. A background thread then fills
 * the bar in fixed steps. When the bar is full, it opens ThumbnailListActivity with a fade and
 * finishes the splash. Pressing back or onStop sets isStopped, which ends the loop and suppresses
 * that navigation.
 */
package com.oblanex.xtremewalls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.oblanex.coolxtremetones.R;

public class SplashActivity extends Activity
{
    // Splash screen timer
    private static final int SPLASH_TIME = 3000;
    private static final int SLEEP_TIME = 100;
    private static final String TAG = "SplashActivity";

    private ProgressBar progressHorizontal;

    private boolean isStopped;
    private volatile Thread splashThread;
    private SplashState _eCurrentState = SplashState.SplashActive;

    private enum SplashState
    {
        SplashInactive,
        SplashActive
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        setProgressBarVisibility(true);
        // grab the progress bar
        progressHorizontal = (ProgressBar)findViewById(R.id.progress_horizontal);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        isStopped = false;

        // The step is max divided by 3000/100 = 30. For a max of 100 the step is 3 in integer
        // division. ProgressBar clamps progress at max, so the 34th step reaches 100 after about
        // 3.4 s.
        final int iIncrementValue = progressHorizontal.getMax() / (SPLASH_TIME / SLEEP_TIME);

        /* Fill the progress bar, then open the thumbnail list
        */
        splashThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // isStopped is written on the UI thread and read here once per 100 ms step. A
                    // thread that a later onStart has replaced stops too.
                    while((_eCurrentState == SplashState.SplashActive) && !isStopped && splashThread == this)
                    {
                        // Advance the progress bar and wait
                        progressHorizontal.incrementProgressBy(iIncrementValue);
                        sleep(SLEEP_TIME);
                        if(progressHorizontal.getProgress() == progressHorizontal.getMax())
                            _eCurrentState = SplashState.SplashInactive;
                    }
                }
                catch(InterruptedException ex)
                {
                }
                finally
                {
                    // The finally block runs whether the loop ended normally or was interrupted.
                    // It opens the list only if the user has not left, so pressing back or
                    // stopping the activity never launches it, and only the latest thread does.
                    if(!SplashActivity.this.isStopped && splashThread == this)
                    {
                        startActivity(new Intent(getApplicationContext(), ThumbnailListActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        SplashActivity.this.finish();
                    }
                }
            }
        };

        showProgressBar();
        splashThread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isStopped = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }
    
    public void showProgressBar() {
        Animation unhide 
        = new AlphaAnimation(0.0f, 1.0f);
        // The progress bar fades in over 750 ms while the thread starts filling it.
        unhide.setDuration(750);
        progressHorizontal.startAnimation(unhide);
    }
}
