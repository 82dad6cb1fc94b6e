/*
 * Reuses the phone balade rows unchanged and adds setData, so the search screen can swap a new
 * result list into the same adapter.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;

import com.vallezo.cityscape.model.Balade;

import java.util.ArrayList;

/**
 * Balade search results (phone): the rows of the phone balade list, drawn from the list given.
 */
public class ListSearchBaladesAdapter extends ListAllBaladesAdapterSmartphone {

	public ListSearchBaladesAdapter(Context c, ArrayList<Balade> b) {
		super(c, b);
	}

	/**
	 * Only replaces the list reference. The caller has to call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<Balade> data) {
		this.mBalades = data;
	}
}
