/*
 * A single shared instance, reached through GetSingleton, that builds on the lazily filled item
 * catalogue of GeneratedData and adds per-item favorite flags, copying of raw resources to files
 * and media scanning. Favorite state lives in the private preferences file named by
 * PREFERENCES_NAME, one string per item under FAVORITES_KEY_PREFIX plus the item's numeric ID,
 * holding the text of true or false. saveAsFavorite, isFavorite, getFavoriteList and
 * removeAllFavorites all read or write those same keys. saveFileToDevice produces a file whose
 * path can then be passed to scanFiles.
 */
package com.oblanex.xtremewalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.oblanex.coolxtremetones.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class holds methods that manage pieces of information throughout the UI
 * of the application.
 */
public class DataManager extends GeneratedData {

	private static final String TAG = "DataManager";
	/**
	 * Created on the first GetSingleton call; the private constructor keeps other code from making
	 * more instances.
	 */
	private static DataManager _that = null;
	/**
	 * The scanner callbacks in scanFiles reach the connection through this field, which each
	 * scanFiles call replaces.
	 */
	private MediaScannerConnection mMediaScanner = null;

	public static DataManager GetSingleton() {
		if (null == _that) {
			_that = new DataManager();
		}
		return _that;

	}

	private DataManager() {

	}

	public boolean isWallpaperApp() {
		if (_eAppMode == AppMode.ModeWallpaper) {
			return true;
		}
		return false;
	}

	public boolean isRingtoneApp() {
		if (_eAppMode == AppMode.ModeRingtone) {
			return true;
		}
		return false;
	}

	public AppMode getAppMode() {
		return _eAppMode;

	}

	/**
	 * Example: an item with ID 3 maps to the key FAVORITE_3.
	 */
	public String getFavoriteKeyForItem(Item item) {
		return IConstants.FAVORITES_KEY_PREFIX + item.getID();
	}

	public String getValueForKey(String key, Context ctx) {
		SharedPreferences appPref = ctx.getSharedPreferences(IConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns null when the key has never been stored.
		return appPref.getString(key, null);
	}

	public void saveKeyValuePair(String key, String value, Context ctx) {

		SharedPreferences pref = ctx.getSharedPreferences(IConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a following read sees the new value.
		editor.commit();
	}

	public void saveAsFavorite(int idx, boolean bFavorite, Context ctx) {
		// Passing 0 keeps the default saved or removed message.
		saveAsFavorite(idx, bFavorite, ctx, 0);
	}

	@Override
	public ArrayList<Item> getItemArrayList() {
		return super.getItemArrayList();
	}

	public boolean isFavorite(Item item, Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(IConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// An item with no stored key counts as not a favorite, because the default is the false
		// string.
		String value = pref.getString(getFavoriteKeyForItem(item), IConstants.FAVORITES_NO);
		boolean isFavorite = (value.compareTo(IConstants.FAVORITES_YES) == 0);
		return isFavorite;
	}

	public void removeAllFavorites(Context ctx) {
		ArrayList<Item> itemList = getFavoriteList(ctx);
		// Keys are overwritten with the false string rather than deleted, which isFavorite and
		// getFavoriteList treat the same as an absent key.
		for (int i = 0; i < itemList.size(); i++) {
			String currentImageKey = getFavoriteKeyForItem(itemList.get(i));
			saveKeyValuePair(currentImageKey, IConstants.FAVORITES_NO, ctx);
		}
		Toast.makeText(ctx, R.string.string_dialog_allfavoritesremoved, Toast.LENGTH_LONG).show();
	}

	/**
	 * Save Item as favorite
	 * 
	 * @param overrideMessageID
	 *            - An override message for the Toast at the bottom
	 */
	public void saveAsFavorite(int idx, boolean bFavorite, Context ctx, int overrideMessageID) {

		DataManager dm = DataManager.GetSingleton();
		// The item is found by its list position, while the stored key uses its ID.
		String currentImageKey = dm.getFavoriteKeyForItem(dm.getItemAt(idx));

		int messageID;
		if (bFavorite) {
			saveKeyValuePair(currentImageKey, IConstants.FAVORITES_YES, ctx);
			messageID = R.string.string_dialog_favoritesaved;
		} else {
			saveKeyValuePair(currentImageKey, IConstants.FAVORITES_NO, ctx);
			messageID = R.string.string_dialog_favoriteremoved;
		}

		// Only a positive override replaces the message.
		if (overrideMessageID > 0) {
			messageID = overrideMessageID;
		}
		Toast.makeText(ctx.getApplicationContext(), messageID, Toast.LENGTH_LONG).show();
	}

	public ArrayList<Item> getFavoriteList(Context ctx) {
		// Walks the whole catalogue in order, so favorites come back in catalogue order in a new
		// list.
		ArrayList<Item> mainItemList = getItemArrayList();
		ArrayList<Item> items = new ArrayList<Item>();
		for (Item item : mainItemList) {
			// compose the key
			SharedPreferences appPref = ctx.getSharedPreferences(IConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
			String currentImageKey = getFavoriteKeyForItem(item);
			String value = appPref.getString(currentImageKey, IConstants.FAVORITES_NO);
			if (value.compareTo(IConstants.FAVORITES_YES) == 0) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Copies a raw resource into destFile. Returns null when destFile is null, or when copying
	 * throws, after the exception is printed.
	 */
	public Uri saveFileToDevice(Context context, int resID, File destFile) {
		if (destFile == null)
			return null;

		InputStream fin = null;
		OutputStream fout = null;

		try {
			fin = context.getResources().openRawResource(resID);
			fout = new FileOutputStream(destFile);

			byte[] rawRes = new byte[fin.available()];

			fin.read(rawRes);
			fout.write(rawRes);
			fout.close();
			fin.close();

		} catch (Exception e) {

			// On failure each stream that was opened is closed, and errors from closing are only
			// printed.
			try {
				if (fin != null) {
					fin.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
			return null;
		}
		// The result is a file Uri for destFile.
		return Uri.fromFile(destFile);
	}

	public void scanFiles(final String[] filePaths, final String mimetype, Context context,
			final MediaScannerConnection.MediaScannerConnectionClient listener) {

		// The client counts completions so the connection is dropped and the caller notified once,
		// after as many scans as there are paths.
		mMediaScanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
			int scansToBeMade = filePaths.length;
			int completedScans = 0;

			public void onMediaScannerConnected() {
				if (null != listener) {
					listener.onMediaScannerConnected();
				}

				// Every path is scanned with the same MIME type, and only while the connection
				// reports itself connected.
				for (int i = 0; i < filePaths.length; i++) {

					if (null != mMediaScanner && mMediaScanner.isConnected()) {
						mMediaScanner.scanFile(filePaths[i], mimetype);
					}
				}
			}

			public void onScanCompleted(String path, Uri uri) {

				completedScans++;
				// Example: three paths give scansToBeMade 3; the first two completions do nothing,
				// and the third disconnects and forwards that last path and Uri to the listener.
				if (completedScans == scansToBeMade) {
					mMediaScanner.disconnect();
					if (null != listener) {
						listener.onScanCompleted(path, uri);
					}
				}
			}
		});

		// Scanning begins later, when the connection calls onMediaScannerConnected.
		mMediaScanner.connect();
	}
}
