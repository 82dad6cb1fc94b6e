/*
 * Keeps the phone building rows and changes only where nids are resolved. It also adds setData to
 * swap the nid list when a new search runs.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;

import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;

import java.util.ArrayList;

/**
 * Building search results (phone): the rows of the phone building list, each looked up through
 * DataManager's batiments search result.
 */
public class ListSearchBatimentsAdapter extends ListAllBatimentsAdapterSmartphone {

	public ListSearchBatimentsAdapter(Context c, ArrayList<Integer> b) {
		super(c, b);
	}

	/**
	 * Only replaces the list reference. The caller has to call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<Integer> data) {
		this.mBatimentsId = data;
	}

	@Override
	protected Batiment getBatiment(Integer nid) {
		// The nids must be keys of the search result set, not of the full batiments.
		return DataManager.getInstance(mContext).getBatimentsSearchResult().get(nid);
	}
}
