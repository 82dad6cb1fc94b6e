/*
 * Turns a list of strings into one FontTextView per row, creating the text views in code and
 * reusing them when the list recycles a row.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallezo.cityscape.widget.FontTextView;
import com.elletor.utils.Utils;

import java.util.ArrayList;

/**
 * One text label per row, for the list popups (search filters and notes). Row p shows the p-th
 * label, so the callers' click handlers can work from the position alone.
 */
public class ListFilterAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<String> mLabels;

	public ListFilterAdapter(Context c, ArrayList<String> labels) {
		mContext = c;
		mLabels = labels;
	}

	public int getCount() {
		return mLabels.size();
	}

	public String getItem(int position) {
		return mLabels.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, matching the position-based click handling.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {

		FontTextView textView;

		// The row is the label itself, built in code: no row layout is needed.
		if (convertView == null) {
			textView = new FontTextView(mContext);
			// 10 dp of padding on every side, e.g. 20 px at density 2.0. It is set only when the
			// view is created; a recycled view already has it.
			int padding = Utils.dpToPx(mContext.getResources(), 10);
			textView.setPadding(padding, padding, padding, padding);
		}
		else {
			textView = (FontTextView) convertView;
		}

		textView.setText(mLabels.get(position));

		return textView;
	}
}
