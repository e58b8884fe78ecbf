/*
 * Feeds a list view with one row per item, showing the item's thumbnail as the row image's
 * background and its name as the row text.
 */
package com.oblanex.xtremewalls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanex.coolxtremetones.R;

import java.util.ArrayList;

/**
 * A list adapter displaying the thumbnails and names of the available ringtones
 * (or wallpapers).
 * 
 */
public class ItemListAdapter extends ArrayAdapter<Item> {
	private ArrayList<Item> _oItemList;
	private Context _oContext;

	public ItemListAdapter(Context context, int textViewResourceId, ArrayList<Item> objects) {
		super(context, textViewResourceId, objects);
		_oContext = context;
		_oItemList = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused; a new row is inflated only when none is supplied, without
		// attaching it to the parent.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) _oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.thumbnailrowview, null);
		}
		// Rows read from the list given to the constructor, the same list that backs the
		// superclass.
		Item p = _oItemList.get(position);
		if (p != null) {
			ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
			TextView description = (TextView) v.findViewById(R.id.description);
			// A child view missing from the layout is skipped, so the row still renders.
			if (thumbnail != null) {
				thumbnail.setBackgroundResource(p.getThumbnail());
			}
			if (description != null) {
				description.setText(p.getName());
		
			}
		}
		return v;
	}
}
