/*
 * A catalogue entry naming an image, a thumbnail and an optional ringtone resource, with an ID
 * taken from a class-wide counter when it is built.
 */
package com.oblanex.xtremewalls;

public class Item {
	private int _iImageID;
	private String _sName;
	private int _iThumbnailID;
	private int _iID;
 
	private static int siNextID = 0;

	private int _iRingtoneID;

	public Item(String name, int image, int thumbnail) {
		_sName = name;
		_iImageID = image;
		_iThumbnailID = thumbnail;
		// IDs follow creation order; the first Item made gets 0.
		_iID = siNextID++;
		// -1 marks an item with no ringtone.
		_iRingtoneID = -1;

	}

	public Item(String name, int image, int thumbnail, int ringtoneID) {
		this(name, image, thumbnail);
		_iRingtoneID = ringtoneID;
	}

	public String getName() {
		return _sName;
	}

	public int getImage() {
		return _iImageID;
	}

	public int getThumbnail() {
		return _iThumbnailID;
	}

	public int getID() {
		return _iID;

	}

	public int getRingtone() {
		return _iRingtoneID;
	}
}
