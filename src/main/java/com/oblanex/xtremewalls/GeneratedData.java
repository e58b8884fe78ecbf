/*
 * Holds the item catalogue and app mode that DataManager inherits. The catalogue starts empty and
 * is filled on the first getItemArrayList or getItemAt call with ten fixed items, each pairing a
 * name with image, thumbnail and raw sound resources; later calls return the same list.
 */
package com.oblanex.xtremewalls;

import com.oblanex.coolxtremetones.R;

import java.util.ArrayList;

public class GeneratedData {

	private static final String TAG = "GeneratedData";
	enum AppMode {
		ModeWallpaper, ModeRingtone
	}

	/**
	 * Starts in ringtone mode; DataManager's mode checks read this field.
	 */
	protected AppMode _eAppMode = AppMode.ModeRingtone;

	protected ArrayList<Item> _ItemArrayList = null;

	protected GeneratedData() {
		_ItemArrayList = new ArrayList<Item>();

	}

	/**
	 * Item IDs come from a class-wide counter, so the order of these additions fixes each item's
	 * ID and with it its favorite key.
	 */
	private void populateItemArrayList() {

		Item tmpItem = new Item("Mrgroove", R.drawable.mrgroove, R.drawable.thumbnail_mrgroove, R.raw.mrgroove);
		_ItemArrayList.add(tmpItem);
		Item tmpItem1 = new Item("Pearl", R.drawable.pearl, R.drawable.thumbnail_pearl, R.raw.pearl);
		_ItemArrayList.add(tmpItem1);
		Item tmpItem2 = new Item("Purplebeat", R.drawable.purplebeat, R.drawable.thumbnail_purplebeat,
				R.raw.purplebeat);
		_ItemArrayList.add(tmpItem2);
		Item tmpItem3 = new Item("Razor", R.drawable.razor, R.drawable.thumbnail_razor, R.raw.razor);
		_ItemArrayList.add(tmpItem3);
		Item tmpItem4 = new Item("Reubensmodel", R.drawable.reubensmodel, R.drawable.thumbnail_reubensmodel,
				R.raw.reubensmodel);
		_ItemArrayList.add(tmpItem4);
		Item tmpItem5 = new Item("Rockin", R.drawable.rockin, R.drawable.thumbnail_rockin, R.raw.rockin);
		_ItemArrayList.add(tmpItem5);
		Item tmpItem6 = new Item("Smoothin", R.drawable.smoothin, R.drawable.thumbnail_smoothin, R.raw.smoothin);
		_ItemArrayList.add(tmpItem6);
		Item tmpItem7 = new Item("Starlight", R.drawable.starlight, R.drawable.thumbnail_starlight, R.raw.starlight);
		_ItemArrayList.add(tmpItem7);
		Item tmpItem8 = new Item("Tanzen", R.drawable.tanzen, R.drawable.thumbnail_tanzen, R.raw.tanzen);
		_ItemArrayList.add(tmpItem8);
		Item tmpItem9 = new Item("Trouble", R.drawable.trouble, R.drawable.thumbnail_trouble, R.raw.trouble);
		_ItemArrayList.add(tmpItem9);

	}

	public ArrayList<Item> getItemArrayList() {
		// The live list is returned, so changes a caller makes affect every later lookup.
		if (_ItemArrayList.isEmpty()) {
			populateItemArrayList();
		}
		return _ItemArrayList;
	}

	public Item getItemAt(int index) {
		if (_ItemArrayList.isEmpty()) {
			populateItemArrayList();
		}
		Item ret = null;
		// An index at or past the end yields null.
		if (index < _ItemArrayList.size()) {
			ret = _ItemArrayList.get(index);
		}
		return ret;
	}

}
