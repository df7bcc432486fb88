/*
 * Shows a list of SearchResultsSecond items as rows of the shayri_row layout. getView copies each
 * item's title, description and share count into that row's three text views. getCount and getItem
 * read straight from the list passed to the constructor.
 */
package com.nortarel.romenticshayri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyCustomBaseAdapterSecond extends BaseAdapter {
	private final ArrayList<SearchResultsSecond> searchArrayList;
	private final LayoutInflater mInflater;

	/**
	 * The caller's list is kept as is, not copied, so anything that list holds at draw time is
	 * what the rows show.
	 */
	public MyCustomBaseAdapterSecond(Context context, ArrayList<SearchResultsSecond> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an item's id shifts whenever items before it are added
		// or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text, but all three text views are set again below, so
		// nothing from an earlier item is left showing.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.shayri_row, parent, false);
		SearchResultsSecond item = searchArrayList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.description)).setText(item.getDescription());
		((TextView) convertView.findViewById(R.id.share_count)).setText(item.getShareCount());
		return convertView;
	}
}
