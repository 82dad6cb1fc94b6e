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
 * Building search results (phone): one image and title per row, each looked up through
 * DataManager's batiments search result.
 */
public class ListSearchBatimentsAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Building nids, keys of DataManager's batiments search result, shown in this order.
	 */
	private ArrayList<Integer> mBatimentsId;

	private LayoutInflater inflater;

	public ListSearchBatimentsAdapter(Context c, ArrayList<Integer> b) {
		mContext = c;
		mBatimentsId = b;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the list reference. The caller has to call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<Integer> data) {
		this.mBatimentsId = data;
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

		Batiment batiment = DataManager.getInstance(mContext).getBatimentsSearchResult().get(mBatimentsId.get(position));

		// The placeholder branch also replaces an image kept from a recycled view.
		if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
			ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), holder.imageView);
		} else {
			holder.imageView.setImageResource(R.drawable.placeholder);
		}
		holder.textViewTitle.setText(batiment.getTitle());

		return convertView;
	}
}
