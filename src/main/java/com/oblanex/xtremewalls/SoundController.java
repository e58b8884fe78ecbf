/*
 * Plays one raw audio resource through a MediaPlayer and hands it to a MediaController as that
 * controller's player. The static fields keep the playback position and the paused state across
 * instances. If one instance is stopped mid-track, the next instance's onPrepared seeks to the
 * saved position and resumes, unless the user had paused. ClearStaticData resets that shared state
 * before a different item is opened. After preparation a runnable is posted that enables and shows
 * the controller.
 */
package com.oblanex.xtremewalls;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;

public class SoundController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl
{
    /**
     * A timeout of 0 keeps the MediaController on screen until hide is called.
     */
    private static final int SHOW_TIMEOUT = 0;
    private static final String TAG = "SoundController";

    private MediaController _MyController = null;
    private MediaPlayer _MyPlayer = null;
    private Handler handler;
    private int _iSoundId;
    private View _MyAnchorView;

    /**
     * These are shared by every instance, so resume data written by one instance's stop is read by
     * the next instance's onPrepared.
     */
    private static int siLastMilliPlayed = 0;
    private static boolean sbWasStoppedAbnormally = false;
    private static boolean sbWasPaused = false;

    public SoundController(Context context, MediaController controller, int audioId, View anchor)
    {
        _MyController = controller;
        _iSoundId = audioId;
        _MyAnchorView = anchor;
        handler = new Handler();

        _MyPlayer = MediaPlayer.create(context, _iSoundId);
        _MyPlayer.setOnPreparedListener(this);
        _MyPlayer.setOnCompletionListener(this);
    }

    public static void ClearStaticData()
    {
        sbWasPaused = false;
        sbWasStoppedAbnormally = false;
        // The position is only used for seeking while sbWasStoppedAbnormally is true, and stop
        // overwrites it before setting that flag, so this value is never sought to.
        siLastMilliPlayed = 3000;
    }

    public void stop()
    {
        if(_MyController == null || _MyPlayer==null)
            return;

        int currPos = _MyPlayer.getCurrentPosition();

        // Example: stopping at 12000 ms of a 30000 ms track saves 12000 and flags a resume.
        // Stopping at 0, or exactly at the end, saves nothing, so the next instance starts from
        // the beginning.
        if(currPos > 0 && currPos < _MyPlayer.getDuration())
        {
            siLastMilliPlayed = currPos;
            sbWasStoppedAbnormally = true;
        }

        if(handler != null)
        {
            // Drops any pending show request so it does not run after the player below is
            // released.
            handler.removeCallbacks(handlerRunnable);
            handler = null;
            handlerRunnable = null;
        }

        _MyPlayer.stop();
        _MyPlayer.release();
        // Once this is null, every MediaPlayerControl method takes its null branch: getDuration
        // returns 0 and isPlaying returns false.
        _MyPlayer = null;
        handler = null;
    }

    public void show()
    {
        if(_MyController != null)
            _MyController.show(SHOW_TIMEOUT);
    }

    public void hide()
    {
        if(_MyController != null)
            _MyController.hide();
    }

    @Override
    public void onPrepared(MediaPlayer mPlayer)
    {
        if(_MyController != null)
        {
            _MyController.setMediaPlayer(this);
            _MyController.setAnchorView(_MyAnchorView);

            if(sbWasStoppedAbnormally)
            {
                // The flag is cleared before seeking, so the saved position is applied only once.
                // Playback restarts only if the user had not paused.
                sbWasStoppedAbnormally = false;
                _MyPlayer.seekTo(siLastMilliPlayed);
                if(!sbWasPaused)
                    start();
            }

            handler.post(handlerRunnable);
        }
    }

    @Override
    public boolean canPause()
    {
        return true;
    }

    @Override
    public boolean canSeekBackward()
    {
        return false;
    }

    @Override
    public boolean canSeekForward()
    {
        return false;
    }

    @Override
    public int getBufferPercentage()
    {
        return 0;
    }

    @Override
    public int getCurrentPosition()
    {
        if(_MyPlayer != null)
            siLastMilliPlayed = (sbWasStoppedAbnormally?siLastMilliPlayed:_MyPlayer.getCurrentPosition());

        return siLastMilliPlayed;
    }

    @Override
    public int getAudioSessionId()
    {
        return _MyPlayer==null?0:_MyPlayer.getAudioSessionId();
    }

    @Override
    public int getDuration()
    {
        return _MyPlayer==null?0:_MyPlayer.getDuration();
    }

    @Override
    public boolean isPlaying()
    {
        return _MyPlayer==null?false:_MyPlayer.isPlaying();
    }

    @Override
    public void pause()
    {
        if(_MyPlayer !=null && isPlaying())
        {
            sbWasPaused = true;
            _MyPlayer.pause();
        }
    }

    @Override
    public void seekTo(int value)
    {
        if(_MyPlayer !=null)
            _MyPlayer.seekTo(value);
    }

    @Override
    public void start()
    {
        if(_MyPlayer !=null)
        {
            sbWasPaused = false;
            _MyPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // A finished track clears the resume state so the next instance starts at 0. Hiding and
        // then showing puts the controller back on screen with the zero timeout.
        siLastMilliPlayed = 0;
        sbWasStoppedAbnormally = false;

        hide();
        show();
    }

    private Runnable handlerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Any exception from the controller is swallowed, so a failed show leaves playback
            // running without a controller.
            try
            {
                _MyController.setEnabled(true);
                _MyController.show(SHOW_TIMEOUT);
            }
            catch(Exception ex) {}
        }
    };
}
