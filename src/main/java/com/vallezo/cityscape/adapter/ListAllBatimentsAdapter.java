/*
 * Shows buildings from a list of nids and resolves each through DataManager's batiments when its
 * row is drawn, so the adapter holds only ids. Every row holds both a normal and a mirrored block.
 * getView picks one by the row's parity, fills it with image, title and HTML summary, and hides
 * the other. Row views are recycled through a ViewHolder that caches all eight child views.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

/**
 * Building list (tablet). Like the balade list, it alternates a normal block and a mirrored
 * "Revert" block: even positions use the first and odd positions use the second.
 */
public class ListAllBatimentsAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Building nids, keys of DataManager's batiments, shown in this order.
	 */
	private ArrayList<Integer> mBatimentsId;

	private LayoutInflater inflater;

	public ListAllBatimentsAdapter(Context c, ArrayList<Integer> batimentsId) {
		mContext = c;
		mBatimentsId = batimentsId;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mBatimentsId.size();
	}

	/**
	 * Returns the row's nid, not the Batiment.
	 */
	public Integer getItem(int position) {
		return mBatimentsId.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both blocks' views are cached, since a recycled row may next be shown at a position of
	 * either parity.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public FontTextView textViewTitle;
		public FontTextView textViewContent;
		public ImageView imageViewRevert;
		public FontTextView textViewTitleRevert;
		public FontTextView textViewContentRevert;
		public LinearLayout linearLayout;
		public LinearLayout linearLayoutRevert;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_all, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewItemAll);
			holder.textViewTitle = (FontTextView) convertView.findViewById(R.id.textViewItemAllTitle);
			holder.textViewContent = (FontTextView) convertView.findViewById(R.id.textViewItemAllContent);
			holder.imageViewRevert = (ImageView) convertView.findViewById(R.id.imageViewItemAllRevert);
			holder.textViewTitleRevert = (FontTextView) convertView.findViewById(R.id.textViewItemAllTitleRevert);
			holder.textViewContentRevert = (FontTextView) convertView.findViewById(R.id.textViewItemAllContentRevert);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutItemAll);
			holder.linearLayoutRevert = (LinearLayout) convertView.findViewById(R.id.linearLayoutItemAllRevert);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The nid is looked up each time the row is drawn; the adapter keeps no Batiment objects.
		Batiment batiment = DataManager.getInstance(mContext).getBatiments().get(mBatimentsId.get(position));

		// Example: positions 0, 2 and 4 show the normal block; positions 1, 3 and 5 show the
		// mirrored one.
		if (position % 2 == 0) {

			// Both visibilities are set every time, because a recycled row may arrive with the
			// other block showing.
			holder.linearLayout.setVisibility(View.VISIBLE);
			holder.linearLayoutRevert.setVisibility(View.GONE);

			// An empty or missing image URL sets the placeholder, which also clears an image left
			// on a recycled row.
			if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
				ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), holder.imageView);
			} else {
				holder.imageView.setImageResource(R.drawable.placeholder);
			}

			holder.textViewTitle.setText(batiment.getTitle());
			// The chapo field holds HTML.
			holder.textViewContent.setText(Html.fromHtml(batiment.getFieldChapo()));
		}
		else {

			// Mirror of the even branch, writing into the Revert views.
			holder.linearLayout.setVisibility(View.GONE);
			holder.linearLayoutRevert.setVisibility(View.VISIBLE);

			if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
				ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), holder.imageViewRevert);
			} else {
				holder.imageViewRevert.setImageResource(R.drawable.placeholder);
			}

			holder.textViewTitleRevert.setText(batiment.getTitle());
			holder.textViewContentRevert.setText(Html.fromHtml(batiment.getFieldChapo()));
		}

		return convertView;
	}
}
