/*
 * Phone list of buildings given as nids: each row shows the building's image (or the placeholder)
 * and its title, and row views are recycled through a ViewHolder. The building for a row comes
 * from getBatiment. Here it reads DataManager's batiments; ListSearchBatimentsAdapter overrides it
 * to read search results, so the same row drawing serves both lists.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

/**
 * Building list (phone): one image and title per row.
 */
public class ListAllBatimentsAdapterSmartphone extends BaseAdapter {

	/**
	 * Protected for the search subclass, which resolves nids with this context.
	 */
	protected Context mContext;

	/**
	 * Building nids, keys of DataManager's batiments, shown in this order.
	 */
	protected ArrayList<Integer> mBatimentsId;

	private LayoutInflater inflater;

	public ListAllBatimentsAdapterSmartphone(Context c, ArrayList<Integer> batimentsId) {
		mContext = c;
		mBatimentsId = batimentsId;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mBatimentsId.size();
	}

	public Integer getItem(int position) {
		return mBatimentsId.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView imageView;
		public FontTextView textViewTitle;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_all, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewItemSearchPhoto);
			holder.textViewTitle = (FontTextView) convertView.findViewById(R.id.textViewItemSearchTitle);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Goes through getBatiment rather than DataManager directly, so a subclass chooses where
		// buildings come from.
		Batiment batiment = getBatiment(mBatimentsId.get(position));

		if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), holder.imageView);
		} else {
			// Also replaces an image left behind on a recycled row.
			holder.imageView.setImageResource(R.drawable.placeholder);
		}
		holder.textViewTitle.setText(batiment.getTitle());

		return convertView;
	}

	/**
	 * Resolves a nid against DataManager's full batiments; this is the override point for other
	 * sources.
	 */
	protected Batiment getBatiment(Integer nid) {
		return DataManager.getInstance(mContext).getBatiments().get(nid);
	}
}
