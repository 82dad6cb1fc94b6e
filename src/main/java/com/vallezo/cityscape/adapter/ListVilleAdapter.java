/*
 * Turns a list of Ville objects into one FontTextView per row showing the city's title, creating
 * the views in code and reusing them on recycle. Because the list is shared with the caller, the
 * caller's changes show once it calls notifyDataSetChanged.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallezo.cityscape.model.Ville;
import com.vallezo.cityscape.widget.FontTextView;
import com.elletor.utils.Utils;

import java.util.ArrayList;

/**
 * City picker rows: one city name per row.
 */
public class ListVilleAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The caller's own list, kept as is (not copied): the caller clears and refills it, and its
	 * click handler indexes it by position.
	 */
	private ArrayList<Ville> mVilles;

	public ListVilleAdapter(Context c, ArrayList<Ville> villes) {
		mContext = c;
		mVilles = villes;
	}

	public int getCount() {
		return mVilles.size();
	}

	public Ville getItem(int position) {
		return mVilles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {

		FontTextView textView;

		// The row is the city name itself, built in code: no row layout is needed.
		if (convertView == null) {
			textView = new FontTextView(mContext);
			// Example: 10 dp is 15 px at density 1.5. The padding is set only when the view is
			// created.
			int padding = Utils.dpToPx(mContext.getResources(), 10);
			textView.setPadding(padding, padding, padding, padding);
		}
		else {
			textView = (FontTextView) convertView;
		}

		textView.setText(mVilles.get(position).getTitle());

		return textView;
	}
}
