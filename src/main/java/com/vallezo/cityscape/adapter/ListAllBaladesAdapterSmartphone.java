/*
 * Adapts a list of Balade objects to list rows and recycles row views through a ViewHolder stored
 * as the view's tag. For each row, getView reads the balade at that position and loads its default
 * image through the shared ImageLoader, or sets the placeholder. It then sets the title.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

/**
 * Balade list (phone): one image and title per row, drawn from the list given (all the balades,
 * or only the favourites).
 */
public class ListAllBaladesAdapterSmartphone extends BaseAdapter {

	/**
	 * Protected so ListSearchBaladesAdapter can swap in a new list; getCount and getView always
	 * read the current one.
	 */
	protected ArrayList<Balade> mBalades;

	private LayoutInflater inflater;

	public ListAllBaladesAdapterSmartphone(Context c, ArrayList<Balade> balades) {
		mBalades = balades;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mBalades.size();
	}

	public Balade getItem(int position) {
		return mBalades.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, so an id names the same balade only while the list is unchanged.
		return position;
	}

	/**
	 * Built once per inflated row and kept in its tag, so a recycled row skips the findViewById
	 * lookups.
	 */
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

		Balade balade = mBalades.get(position);

		// The placeholder branch also replaces an image kept from a recycled view.
		if (!FormUtils.isNullOrEmpty(balade.getUrlVisuelDefaut())) {
			ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), holder.imageView);
		} else {
			holder.imageView.setImageResource(R.drawable.placeholder);
		}
		holder.textViewTitle.setText(balade.getTitle());

		return convertView;
	}
}
