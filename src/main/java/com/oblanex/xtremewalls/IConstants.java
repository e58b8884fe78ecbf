/*
 * Shared constants for preference storage, favorite keys, storage paths, MIME types and file
 * extensions.
 */
package com.oblanex.xtremewalls;

import android.os.Environment;

/**
 * This interface provides a name space for constants used through out the
 * application.
 * 
 */
public interface IConstants {

	// ///////////////////////////////////////////////////////////
	// / Preferences
	// ///////////////////////////////////////////////////////////
	String PREFERENCES_NAME = "INODE";
	String INTENT_MESSAGE_CURRENT_INDEX = "com.oblanex.xtremewalls.indexSelected";
	String WILL_SHOW_ALL_KEY = "willshowall";

	String IS_FAVORITE_SUBSCREEN_KEY = "IS_FAVORITE";
	/**
	 * The favorite flags are the strings true and false, compared as text by DataManager.
	 */
	String FAVORITES_YES = String.valueOf(true);
	String FAVORITES_NO = String.valueOf(false);

	String FAVORITES_KEY_PREFIX = "FAVORITE_";

	String APPLICATION_RESOURCES_URI = "android.resource://com.oblanex.xtremewalls/";

	String DIRECTORY_PICTURES = "Pictures";
	String DIRECTORY_RINGTONES = "Ringtones";

	/**
	 * Computed once from the external storage root, ending with a slash so file names can be
	 * appended directly.
	 */
	String SLIDESHOW_CACHED_FOR_PATH_ = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
			.append("/slideshowcache/").toString();

	String IMAGES_MIME_TYPE = "image/jpg";
	String AUDIO_MIME_TYPE = "audio/mp3";

	String IMAGES_FILE_EXTENSION = ".jpg";
	String AUDIO_FILE_EXTENSION = ".mp3";

	String READ_ONLY_MODE = "r";

}
