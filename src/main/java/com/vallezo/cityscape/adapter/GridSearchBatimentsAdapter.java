/*
 * Shows batiment search results in the same two-slot grid cells as the balade search. The
 * adapter's data is a list of indexes, not batiments. getView reads each index, looks the batiment
 * up in DataManager's search result list, and then, by the parity of the position, shows either
 * the left or the right slot with the image or a placeholder, the 1-based rank and the title.
 * Cells are reused through a ViewHolder kept in the view's tag.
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

public class GridSearchBatimentsAdapter extends BaseAdapter {

    /**
     * Each entry points into DataManager's batiment search results, and the order of this list
     * sets both the order on screen and the rank shown.
     */
    private ArrayList<Integer> mBatimentsId;//array of index of batiment found

    private LayoutInflater inflater;

    private Context mContext;

    public GridSearchBatimentsAdapter(Context c, ArrayList<Integer> b) {
        mContext = c;
        mBatimentsId = b;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps only the index list; the adapter must be notified before cells on screen change.
     */
    public void setData(ArrayList<Integer> data) {
        this.mBatimentsId = data;
    }

    public int getCount() {
        return mBatimentsId.size();
    }

    /**
     * Returns the stored index, not the batiment it points to.
     */
    public Integer getItem(int position) {
        return mBatimentsId.get(position);
    }

    /**
     * The position is the id, as in the other adapters here.
     */
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {

        public ImageView imageViewLeft;
        public ImageView imageViewRight;
        public FontTextView textViewTitleLeft;
        public FontTextView textViewTitleRight;
        public FontTextView textViewPositionLeft;
        public FontTextView textViewPositionRight;
    }

    public View getView(int position, View convertView, ViewGroup parentView) {

        ViewHolder holder;

        // A new cell is inflated only when none is offered for reuse, and its children are cached
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_search, null);

            holder = new ViewHolder();
            holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.imageViewItemSearchPhotoLeft);
            holder.textViewTitleLeft = (FontTextView) convertView.findViewById(R.id.textViewItemSearchTitleLeft);
            holder.imageViewRight = (ImageView) convertView.findViewById(R.id.imageViewItemSearchPhotoRight);
            holder.textViewTitleRight = (FontTextView) convertView.findViewById(R.id.textViewItemSearchTitleRight);
            holder.textViewPositionLeft = (FontTextView) convertView.findViewById(R.id.textViewItemSearchPositionLeft);
            holder.textViewPositionRight = (FontTextView) convertView.findViewById(R.id.textViewItemSearchPositionRight);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The batiment is looked up by its stored index. With mBatimentsId [4, 7], position 1
        // shows search result 7. Each stored index must lie within the current search result list.
        Batiment batiment = DataManager.getInstance(mContext).getBatimentsSearchResult().get(mBatimentsId.get(position));

        // Even positions fill the left slot and odd ones the right, and the unused slot is hidden
        // on every bind because the cell may be reused.
        if (position % 2 == 0) { //position paire : left

            holder.imageViewRight.setVisibility(View.GONE);
            holder.textViewTitleRight.setVisibility(View.GONE);
            holder.textViewPositionRight.setVisibility(View.GONE);

            holder.imageViewLeft.setVisibility(View.VISIBLE);
            holder.textViewTitleLeft.setVisibility(View.VISIBLE);
            holder.textViewPositionLeft.setVisibility(View.VISIBLE);

            // A null or empty URL falls back to the placeholder, which also replaces any image
            // left over from reuse.
            if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
                ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), holder.imageViewLeft);
            } else {
                holder.imageViewLeft.setImageResource(R.drawable.placeholder);
            }

            // The rank is position + 1, so the first cell reads "1".
            holder.textViewPositionLeft.setText(String.valueOf(position + 1));

            holder.textViewTitleLeft.setText(batiment.getTitle());
        } else {

            holder.imageViewRight.setVisibility(View.VISIBLE);
            holder.textViewTitleRight.setVisibility(View.VISIBLE);
            holder.textViewPositionRight.setVisibility(View.VISIBLE);

            holder.imageViewLeft.setVisibility(View.GONE);
            holder.textViewTitleLeft.setVisibility(View.GONE);
            holder.textViewPositionLeft.setVisibility(View.GONE);

            if (!FormUtils.isNullOrEmpty(batiment.getUrlVisualDefaut())) {
                ImageLoader.getInstance().displayImage(batiment.getUrlVisualDefaut(), holder.imageViewRight);
            } else {
                holder.imageViewRight.setImageResource(R.drawable.placeholder);
            }

            holder.textViewPositionRight.setText(String.valueOf(position + 1));

            holder.textViewTitleRight.setText(batiment.getTitle());
        }

        return convertView;
    }
}
