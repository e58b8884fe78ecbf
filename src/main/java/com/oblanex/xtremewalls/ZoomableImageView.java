/*
 * Custom view that draws one drawable scaled about the centre of its layout rectangle, with
 * panning, zoom buttons, touch gestures and an optional sound controller. The zoom rate runs from
 * 1.0 to 3.0 in 0.1 steps and drives the bounds computed by the getScaled methods. Pan offsets are
 * clamped so a zoomed image keeps covering the view. Every touch goes to a GestureDetector, and
 * any interaction posts showControlRunnable, which shows the controls and schedules hiding after
 * three seconds on the shared Handler. setZoomControls must be called before any zoom or reset,
 * because those methods use _ZoomControl directly.
 */
package com.oblanex.xtremewalls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.oblanex.coolxtremetones.R;

public class ZoomableImageView extends View {

	private static final double ZOOM_INCREMENT_RATIO	= 0.1;
	private static final double ZOOM_INCREMENT_MIN_LIMIT	= 1.0;
	private static final double ZOOM_INCREMENT_MAX_LIMIT	= 3.0;
	private static final String TAG = "ZoomableImageView";

	private SoundController	_MySoundController = null;
	private Drawable	_DrawableImg	= null;
	/**
	 * The view's own rectangle at the last layout, used as the unzoomed image bounds.
	 */
	private Rect		_ImgOriginalRect = null;
	private double		_dZoomRate;
	private boolean		_bIsControlEnabled;
	private ZoomControls _ZoomControl;
	private int			_iOffsetX;
	private int			_iOffsetY;
	private GestureDetector _GestureDetector;
	/**
	 * Sampled once at construction; later ringer changes are not seen.
	 */
	private boolean		_bIsDeviceInSilentMode;
	
	public ZoomableImageView(Context context, AttributeSet attrSet) {
		super(context,attrSet);
		_bIsDeviceInSilentMode = isDeviceInSilentMode(context.getApplicationContext());
		_bIsControlEnabled = true;
		_dZoomRate  = 1.0;
		_iOffsetX   = 0;
		_iOffsetY   = 0;
		_GestureDetector = new GestureDetector(context.getApplicationContext(),new MyGestureListener());
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_GestureDetector.onTouchEvent(event);
				// Every touch is consumed so the gesture detector receives the full event stream.
				return true;
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int left,int top,int right, int bottom){
		super.onLayout(changed,left,top,right,bottom);
		_ImgOriginalRect = new Rect(0,0,right-left,bottom-top);
		// The controller is hidden and shown again after each layout so it reappears over the
		// re-laid-out view.
		if(_MySoundController!=null){
			_MySoundController.hide();
			_MySoundController.show();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(_DrawableImg!=null && _ImgOriginalRect!=null){
			// For a 0,0,400,600 rectangle at zoom 1.5, the bounds are -100,-150 to 500,750 before
			// the pan offsets are added.
			_DrawableImg.setBounds(getScaledLeft()+_iOffsetX,getScaledUp()+_iOffsetY,
					getScaledRight()+_iOffsetX , getScaledDown()+_iOffsetY);
			_DrawableImg.draw(canvas);
		}
	}
	
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Cancels a pending hide so it cannot run after detachment.
		if(handler!=null)
			handler.removeCallbacks(hideControlRunnable);
		if(_MySoundController!=null)
			_MySoundController.stop();
	}
	
	private boolean isDeviceInSilentMode(Context applicationContext){
		boolean isSilent = false;
		AudioManager am = (AudioManager)applicationContext.getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
	        case AudioManager.RINGER_MODE_SILENT:
	        // Vibrate mode counts as silent, so no preview is played.
	        case AudioManager.RINGER_MODE_VIBRATE:
	        	isSilent = true;
	            break;
	        case AudioManager.RINGER_MODE_NORMAL:
	            break;
		}
		return isSilent;
	}
	
	public void setZoomControls(ZoomControls control){
		_ZoomControl = control;
		_ZoomControl.setZoomSpeed(100);
		// Zoom-out starts disabled because the rate starts at its minimum.
		_ZoomControl.setIsZoomOutEnabled(false);
		_ZoomControl.show();
		_ZoomControl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showControls();
				decrementZoom();
			}
		});
		
		_ZoomControl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showControls();
				incrementZoom();
			}
		});
	}
	
	public void pauseSound(){
		if(_MySoundController!=null)
			_MySoundController.pause();
	}
	
	public void resumeSound(){
		if(_MySoundController!=null)
			if(_MySoundController.getCurrentPosition()>0)
				_MySoundController.start();
	}
	
	public void setRingtoneId(int id){
		if(DataManager.GetSingleton().isRingtoneApp())
			if(_bIsDeviceInSilentMode){
				_MySoundController = null;
				Toast.makeText(getContext().getApplicationContext(),R.string.string_dialog_deviceinsilentmode, Toast.LENGTH_LONG).show();
			}else{
				MediaController mediaController = new MediaController(getContext(),false);
				_MySoundController = new SoundController(getContext().getApplicationContext(),mediaController,id,this);
			}
	}
	
	
	public void setImage(int id){
		_DrawableImg = getResources().getDrawable(id);
		invalidate();
	}
	
	private int getScaledUp(){
		// Centres the scaled height: at height 600 and zoom 1.5 the top moves up by (600-900)/2,
		// which is -150.
		return (int) (_ImgOriginalRect.top + (_ImgOriginalRect.height()-_ImgOriginalRect.height()*_dZoomRate)/2.0);
	}
	
	private int getScaledLeft(){
		return (int) (_ImgOriginalRect.left + (_ImgOriginalRect.width()-_ImgOriginalRect.width()*_dZoomRate)/2.0);
	}
	
	private int getScaledRight(){
		// The right edge is left plus the truncated scaled width, so the drawn width does not vary
		// with rounding of the left edge.
		return (int) (_ImgOriginalRect.width()*_dZoomRate) + getScaledLeft();
	}
	
	private int getScaledDown(){
		return (int) (_ImgOriginalRect.height()*_dZoomRate) + getScaledUp();
	}
	
	public void incrementOffsetBy(int x, int y){
		int possibleX = _iOffsetX + x;
		int possibleY = _iOffsetY + y;
		// Each axis move is dropped whole, not clamped, if it would pull the near edge inside the
		// view or the far edge short of it; with left -100, offset 0 and x 150, the left would be
		// 50, so x is discarded.
		int deltaX = getScaledLeft()+possibleX>0?0:x;
		int deltaY = getScaledUp()+possibleY>0?0:y;
		deltaX     = getScaledRight()+possibleX<getWidth()?0:deltaX;
		deltaY     = getScaledDown()+possibleY<getHeight()?0:deltaY;
		_iOffsetX += deltaX;
		_iOffsetY += deltaY;
		invalidate();
	}
	
	private void correctOffsetWhenZooming(){
		if(_dZoomRate>1.0){
			// Snaps an edge back to the view border after a zoom change; zooming from 1.5 to 1.4
			// on width 400 with offset 100 gives left -80, so the offset becomes 80.
			if(getScaledLeft()+_iOffsetX>0)_iOffsetX = -getScaledLeft();
			else if(getScaledRight()+_iOffsetX<getWidth())_iOffsetX = getWidth()-getScaledRight();
			if(getScaledUp()+_iOffsetY>0)_iOffsetY = -getScaledUp();
			else if(getScaledDown()+_iOffsetY<getHeight())_iOffsetY = getHeight()-getScaledDown();
		}
		else{
			_iOffsetX = 0;
			_iOffsetY = 0;
		}
		invalidate();
	}

	
	public void incrementZoom(){
		// Math.min returns the limit itself once the sum passes it, so the equality test then
		// holds and zoom-in is disabled.
		_dZoomRate = Math.min(_dZoomRate + ZOOM_INCREMENT_RATIO,ZOOM_INCREMENT_MAX_LIMIT);
		if(_dZoomRate==ZOOM_INCREMENT_MAX_LIMIT)
			_ZoomControl.setIsZoomInEnabled(false);
		_ZoomControl.setIsZoomOutEnabled(true);
		correctOffsetWhenZooming();
	}
	
	public void decrementZoom() {
		_dZoomRate  = Math.max(_dZoomRate - ZOOM_INCREMENT_RATIO, ZOOM_INCREMENT_MIN_LIMIT);
		if(_dZoomRate==ZOOM_INCREMENT_MIN_LIMIT)
			_ZoomControl.setIsZoomOutEnabled(false);
		_ZoomControl.setIsZoomInEnabled(true);
		correctOffsetWhenZooming();
	}
	
	public void resetZoom(){
		_dZoomRate	 = ZOOM_INCREMENT_MIN_LIMIT;
		_iOffsetX = 0;
		_iOffsetY = 0;
		// Both buttons are re-enabled even though the rate is at its minimum.
		_ZoomControl.setIsZoomInEnabled(true);
		_ZoomControl.setIsZoomOutEnabled(true);
		invalidate();
	}
	
	public void setControlsEnabled(boolean isEnabled){
		// Controls only whether the control runnables re-show the sound controller, not the zoom
		// buttons.
		_bIsControlEnabled = isEnabled;
	}
	
	private Handler handler = new Handler();
	
	Runnable hideControlRunnable = new Runnable() {
		@Override
		public void run() {
			if(_ZoomControl.isShown())_ZoomControl.hide();
			// Hiding removes only the zoom buttons; the sound controller is shown again so it
			// stays visible.
			if(_MySoundController!=null && _bIsControlEnabled)_MySoundController.show();
			handler.removeCallbacks(hideControlRunnable);
		}
	};
	
	Runnable showControlRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing the pending hide first restarts the three-second timer on every
			// interaction.
			handler.removeCallbacks(hideControlRunnable);
			if(!_ZoomControl.isShown())_ZoomControl.show();
			if(_MySoundController!=null && _bIsControlEnabled)_MySoundController.show();
			handler.postDelayed(hideControlRunnable, 3000);
		}
	};
	
	private void showControls(){
		handler.post(showControlRunnable);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onScroll(MotionEvent e1,MotionEvent e2,final float distanceX,final float distanceY){
			// Panning applies only when zoomed. GestureDetector reports distance as previous minus
			// current position, so negating it makes the image follow the finger.
			if(_dZoomRate>1.0)
				incrementOffsetBy(-(int)distanceX,-(int)distanceY);
			showControls();
			return true;
		}
		
		public boolean onSingleTapUp(MotionEvent e){
			return true;
		}
		
		public boolean onSingleTapConfirmed(MotionEvent e){
			showControls();
			return true;
		}
		
		public void onLongPress(MotionEvent e){
			// A long press returns to 1.0 zoom and centres the image.
			resetZoom();
			showControls();
		}
		
		public boolean onDoubleTap (MotionEvent e){
			showControls();
			return true;
		}
	}
}
