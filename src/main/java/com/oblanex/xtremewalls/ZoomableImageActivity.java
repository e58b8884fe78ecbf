/*
 * Shows one catalogue item full screen in a ZoomableImageView and lets the user mark it as a
 * favourite or apply it as wallpaper or ringtone. onCreate reads the item index and a favourites
 * flag from the launching intent, looks the item up in the DataManager singleton, and hands the
 * view its image and, in the ringtone build, its sound. Set-as first copies the item's resource
 * file into a public external folder. The wallpaper path then runs on a worker thread and opens a
 * chooser once the media scanner returns a Uri. The ringtone path registers the file with
 * MediaStore, makes it the default ringtone, and caches the Uri under the file path.
 */
package com.oblanex.xtremewalls;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.oblanex.coolxtremetones.R;

import java.io.File;

public class ZoomableImageActivity extends Activity {

	private static final String TAG	= "ZoomableImageActivity";
	private static final String MIME_TYPE_AUDIO = "audio/mp3";
	private static final String MIME_TYPE_IMAGE = "image/jpg";

	
	/**
	 * True while the item is not yet a favourite, so the next menu action adds it; flipped after
	 * every add or remove.
	 */
	private boolean _bShouldSaveInFavorites;
	private int _iImgPosition;
	/**
	 * True when opened from the favourites list; this picks the "remove" menu layout and makes
	 * removal close this screen.
	 */
	private boolean _bIsSubMenuFromFavorites;
	private ZoomableImageView zoomView = null;

	
	private Runnable _StopDialogRunnable = new Runnable(){
		public void run(){
			dismissDialog(DIALOG_PROGRESS);
		}
	};
	/**
	 * Posted through runOnUiThread from the scanner callback, so the toast is built on the UI
	 * thread rather than the callback's thread.
	 */
	private Runnable _DisplayErrorMessageRunnable = new Runnable(){
		public void run(){
			displayErrorMessage();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the data received at the intent
		// access the application datamanager instance
		_iImgPosition = getIntent().getExtras().getInt("com.oblanex.xtremewalls.indexSelected");
		_bIsSubMenuFromFavorites = getIntent().getExtras().getBoolean("IS_FAVORITE");
		setContentView(R.layout.zoomablelayout);
		// The index is resolved against the singleton's current item list, so it must match the
		// list the caller indexed.
		DataManager dm = DataManager.GetSingleton();
		Item itemRequested = dm.getItemAt(_iImgPosition);
		setTitle(itemRequested.getName());
		// The favourite state is inverted once here; the menu then relies on the flag rather than
		// asking DataManager again.
		_bShouldSaveInFavorites = !dm.isFavorite(itemRequested,getApplicationContext());
		zoomView =  (ZoomableImageView) findViewById(R.id.zoomview);
		zoomView.setImage(itemRequested.getImage());
		zoomView.setZoomControls((ZoomControls)findViewById(R.id.zoomcontrol));
		// Only the ringtone build attaches a sound player to the view.
		if(dm.isRingtoneApp())
			zoomView.setRingtoneId(itemRequested.getRingtone());
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Pauses playback so the preview does not keep sounding after the screen loses focus.
		if(DataManager.GetSingleton().isRingtoneApp())
			zoomView.pauseSound();
	}
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		closeOptionsMenu();
	}
	
	private final static int DIALOG_PROGRESS = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.string_dialog_text));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater	= getMenuInflater();
		if(_bIsSubMenuFromFavorites)
			menuInflater.inflate(R.layout.menulayout_singleitem_remove,menu);
		else
			menuInflater.inflate(R.layout.menulayout_singleitem_add,menu);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Item 0 is treated as the favourites entry in both menu layouts and is relabelled each
		// time the menu opens, so it matches the current flag.
		if(_bShouldSaveInFavorites){
			menu.getItem(0).setTitle(R.string.string_mi_saveasfavorites);
			menu.getItem(0).setIcon(android.R.drawable.ic_menu_add);
		}
		else{
			menu.getItem(0).setTitle(R.string.string_mi_removefromfavorites);
			menu.getItem(0).setIcon(android.R.drawable.ic_menu_delete);
			
		}
		// While the menu is open, the view's control runnables stop re-showing the sound
		// controller; onOptionsMenuClosed turns this back on.
		zoomView.setControlsEnabled(false);
		return true;
	}
	
	public void onOptionsMenuClosed(Menu menu){
		super.onOptionsMenuClosed(menu);
		zoomView.setControlsEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.mi_saveasfavorites:
			case R.id.mi_removefromfavorites:
				// The current flag selects the action: true adds the item, false removes it.
				DataManager.GetSingleton().saveAsFavorite(_iImgPosition,_bShouldSaveInFavorites,getApplicationContext());
				if(!_bShouldSaveInFavorites && _bIsSubMenuFromFavorites){
                    finish();
                }
                // Flipping the flag makes the next onPrepareOptionsMenu offer the opposite action.
                _bShouldSaveInFavorites = !_bShouldSaveInFavorites;
				break;
			case R.id.mi_setas:
				setAs();
				break;
		}
		return true;
	}

	private void displayErrorMessage(){
		Toast.makeText(this,getString(R.string.string_dialog_notspaceavailable), Toast.LENGTH_LONG).show();
	}
	
	private void setAs(){
		// The wallpaper path checks storage before starting its thread. The ringtone path runs on
		// the UI thread and detects missing storage through a null file.
		if(DataManager.GetSingleton().isWallpaperApp())
			if(getDestDirectory()==null)
				displayErrorMessage();
			else{
				Thread t = new Thread(new Runnable() {
					public void run() {
						setCurrentAsWallpaper();
					}
				});
				t.start();
			}
		else
			setCurrentRingtone();
	}	
	
	private void setCurrentRingtone(){
		int idx				= _iImgPosition;
		// A null result means external storage is not mounted or the copy failed.
		File ringtoneFile	= saveRingtoneToDevice(idx);
		if(ringtoneFile==null)
			displayErrorMessage();
		else{
			String newRingtonePath = ringtoneFile.getAbsolutePath();
			// A Uri cached from an earlier run, keyed by absolute path, lets a repeat request just
			// reapply it without inserting a new MediaStore row.
			Uri ringtoneUri	 = getSavedRingtoneUri(newRingtonePath);
			if(ringtoneUri==null){
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA,newRingtonePath);
				values.put(MediaStore.MediaColumns.TITLE,getDestFileName(idx));
				values.put(MediaStore.MediaColumns.MIME_TYPE,getMIMETypeString());
				values.put(MediaStore.MediaColumns.SIZE,ringtoneFile.length());
				values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
				values.put(MediaStore.Audio.Media.IS_RINGTONE,true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION,true);
				values.put(MediaStore.Audio.Media.IS_ALARM,true);
				values.put(MediaStore.Audio.Media.IS_MUSIC,false);
				
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(newRingtonePath);
				Uri newUri = getContentResolver().insert(uri,values);
				// When insert yields no Uri, the code searches RingtoneManager's list for a title
				// equal, ignoring case, to the resource's base name.
				if(newUri==null){
					RingtoneManager ringtoneManager = new RingtoneManager(this.getApplicationContext());
					Cursor cursor = ringtoneManager.getCursor();
					String currentRingtoneName = getResources().getString(DataManager.GetSingleton().getItemAt(idx).getRingtone());
					// Keeps only the text between the last slash and the last dot; for a value
					// ending in "/tones/Bell.mp3" the title searched is "Bell".
					currentRingtoneName = currentRingtoneName.substring(currentRingtoneName.lastIndexOf("/") + 1,currentRingtoneName.lastIndexOf("."));
						
					cursor.moveToFirst();
					while(!cursor.isAfterLast()){
						if(currentRingtoneName.compareToIgnoreCase(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)))==0){
							int row = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							// The row's _ID is appended to the storage volume's audio Uri to form
							// the content Uri for that entry.
							Uri possibleUri = Uri.withAppendedPath(uri,""+row);
							RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_RINGTONE, possibleUri);
							// The default is read back and stored under the file path, so
							// getSavedRingtoneUri finds it next time.
							String newUriAdded = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE).toString();
							DataManager.GetSingleton().saveKeyValuePair(newRingtonePath, newUriAdded, getApplicationContext());
							break;
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
				else{
					RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_RINGTONE, newUri);
					String newUriAdded = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE).toString();
					DataManager.GetSingleton().saveKeyValuePair(newRingtonePath, newUriAdded, getApplicationContext());
				}
			}
			else
				RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
			// Shown after whichever branch ran.
			Toast.makeText(this,getString(R.string.string_dialog_ringtonesaved), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs on the worker thread started by setAs, which has already checked that getDestDirectory
	 * is not null.
	 */
	private void setCurrentAsWallpaper(){
		int idx = _iImgPosition;
		// save the file into the sdcard
		DataManager dm	= DataManager.GetSingleton();
		File sourceImage	= new File(getDestDirectory(),getDestFileName(idx));
		Uri uri = dm.saveFileToDevice(this,getSourceFileID(idx),sourceImage);
		// Only a successful copy is scanned; on failure nothing is reported.
		if(uri!=null)
			dm.scanFiles(new String[]{sourceImage.getAbsolutePath()}, null,
					getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
				public void onMediaScannerConnected() {
				}	
				public void onScanCompleted(String path, Uri uri) {
					// A null Uri means the scanner did not index the file; after a short pause the
					// error is shown on the UI thread.
					if(uri==null){
						try {
							Thread.sleep(500);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
						runOnUiThread(_DisplayErrorMessageRunnable);
					}else{
						try{
							// ACTION_ATTACH_DATA with the image Uri and JPEG type, sent through a
							// chooser, lets the user pick which app applies the image.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							String mimeType = getMIMETypeString();
							intent.setDataAndType(uri, mimeType);
							intent.putExtra("mimeType", mimeType);
							startActivity(Intent.createChooser(intent,getString(R.string.string_mi_setas)));
						}catch(Exception e){
							Log.i(TAG,"ERROR ! ! ! ! ! !  -- -- -- -- -- -- -- -- when trying to create the intent.");
						}
					}
				}
			});
	}	
	// save the ringtone to the device.
	private File saveRingtoneToDevice(final int idx){
		// Stays null when storage is unavailable or the copy fails, and setCurrentRingtone treats
		// that as an error.
		File destFile = null;
		File destDir = getDestDirectory();
		if(destDir!=null){
			try{
				destFile = new File(destDir,getDestFileName(idx));
			}catch(Exception e){
				e.printStackTrace();
			}
			final DataManager dm = DataManager.GetSingleton();
			// A failed copy returns null, as missing storage does. The scan result is ignored;
			// setCurrentRingtone does its own MediaStore insert.
			if(dm.saveFileToDevice(getApplicationContext(),dm.getItemAt(idx).getRingtone(),destFile)==null)
				return null;
            dm.scanFiles(new String[]{destFile.getAbsolutePath()},null,getApplicationContext(),new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
		}
		return destFile;
	}
	
	// get the Uri of a ringtone saved.
	private Uri getSavedRingtoneUri(String ringtonePath){
		Uri returnedUri = null;
		// The key is the file's absolute path, as written by saveKeyValuePair in
		// setCurrentRingtone.
		String uriString = DataManager.GetSingleton().getValueForKey(ringtonePath,getApplicationContext());
		if(uriString!=null)
			returnedUri = Uri.parse(uriString);
		return returnedUri;
	}
	
	private String getMIMETypeString(){
		return DataManager.GetSingleton().isWallpaperApp()?MIME_TYPE_IMAGE:MIME_TYPE_AUDIO;
	}
	
	private int getSourceFileID(int idx){
		Item imgItem = DataManager.GetSingleton().getItemAt(idx);
		return DataManager.GetSingleton().isWallpaperApp()?imgItem.getImage():imgItem.getRingtone();
	}
	
	// get the name assigned to the file in the destination directory.
	private String getDestFileName(int idx){
		Item imgItem	= DataManager.GetSingleton().getItemAt(idx);
		String extension = DataManager.GetSingleton().isWallpaperApp()?IConstants.IMAGES_FILE_EXTENSION:IConstants.AUDIO_FILE_EXTENSION;
		// Spaces are removed, the extension is added and the result is lowercased; "Night Sky" in
		// the wallpaper build gives "nightsky.jpg".
		return imgItem.getName().replace(" ","").concat(extension).toLowerCase();
	}
	
	// get the destination directory where the file is stored.
	private File getDestDirectory(){
		File folderFile = null;
		boolean isWallpaper = DataManager.GetSingleton().isWallpaperApp();
		// Returns null unless external storage is mounted.
		if(Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED)==0){
			String folderName = isWallpaper?Environment.DIRECTORY_PICTURES:Environment.DIRECTORY_RINGTONES;
			folderFile = new File(Environment.getExternalStorageDirectory(),folderName);
			// The mkdirs result is ignored; a folder that already exists is fine.
			folderFile.mkdirs();
		}
		return folderFile;
	}

}
