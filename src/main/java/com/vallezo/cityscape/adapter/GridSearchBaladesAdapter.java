/*
 * Feeds a grid or list with one cell per balade from the list the caller hands in. Each cell is
 * built from the item_grid_search layout, which holds a left slot and a right slot. getView reuses
 * cells through a ViewHolder stored in the view's tag. It then shows one slot and hides the other
 * by the parity of the position, and fills the visible slot with the balade's default image or a
 * placeholder, its 1-based rank and its title, before painting the fixed green backgrounds.
 * setData only swaps the backing list, so the caller must notify the adapter before the change
 * appears.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class GridSearchBaladesAdapter extends BaseAdapter {

    /**
     * Count, items and cells are all read from this one list, and it is held by reference. Changes
     * the caller makes to the same list therefore show up at the next redraw.
     */
    private ArrayList<Balade> mBalades;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * The inflater is fetched once here, so each new cell skips the system service lookup.
     */
    public GridSearchBaladesAdapter(Context c, ArrayList<Balade> b) {
        mContext = c;
        mBalades = b;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference changes, and cells already on screen keep their old content until the
     * adapter is told its data changed.
     */
    public void setData(ArrayList<Balade> data) {
        this.mBalades = data;
    }

    public int getCount() {
        return mBalades.size();
    }

    public Balade getItem(int position) {
        return mBalades.get(position);
    }

    /**
     * The position doubles as the id, so an id names a slot in the list, not a particular balade.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the child views found in one cell, so a reused cell skips findViewById; it lives in
     * the cell's tag.
     */
    private class ViewHolder {

        public ImageView imageViewLeft;
        public ImageView imageViewRight;
        public FontTextView textViewTitleLeft;
        public FontTextView textViewTitleRight;
        public RelativeLayout relativeLayoutMain;
        public FontTextView textViewPositionLeft;
        public FontTextView textViewPositionRight;
    }

    public View getView(int position, View convertView, ViewGroup parentView) {

        ViewHolder holder;

        // A null convertView means there is no cell to reuse, so a new one is inflated with no
        // parent and its children are looked up once. Otherwise the holder saved in the tag is
        // used again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_search, null);

            holder = new ViewHolder();
            holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.imageViewItemSearchPhotoLeft);
            holder.textViewTitleLeft = (FontTextView) convertView.findViewById(R.id.textViewItemSearchTitleLeft);
            holder.imageViewRight = (ImageView) convertView.findViewById(R.id.imageViewItemSearchPhotoRight);
            holder.textViewTitleRight = (FontTextView) convertView.findViewById(R.id.textViewItemSearchTitleRight);
            holder.relativeLayoutMain = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutItemSearchMain);
            holder.textViewPositionLeft = (FontTextView) convertView.findViewById(R.id.textViewItemSearchPositionLeft);
            holder.textViewPositionRight = (FontTextView) convertView.findViewById(R.id.textViewItemSearchPositionRight);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // ArrayList.get throws IndexOutOfBoundsException if the position lies outside the current
        // list.
        Balade balade = mBalades.get(position);

        // The rank badges are recolored on every bind because a reused cell may carry whatever
        // color was set on it before.
        holder.textViewPositionRight.setBackgroundColor(mContext.getResources().getColor(R.color.green_balade));
        holder.textViewPositionLeft.setBackgroundColor(mContext.getResources().getColor(R.color.green_balade));

        // Even positions use the left slot and odd positions the right. Position 0 shows "1" on
        // the left, 1 shows "2" on the right and 2 shows "3" on the left. All six views are set on
        // each bind because a reused cell may come from the other parity.
        if (position % 2 == 0) { //position paire : left

            holder.imageViewRight.setVisibility(View.GONE);
            holder.textViewTitleRight.setVisibility(View.GONE);
            holder.textViewPositionRight.setVisibility(View.GONE);

            holder.imageViewLeft.setVisibility(View.VISIBLE);
            holder.textViewTitleLeft.setVisibility(View.VISIBLE);
            holder.textViewPositionLeft.setVisibility(View.VISIBLE);

            // A null or empty URL falls back to the placeholder drawable, which also clears a
            // picture left over in a reused cell.
            if (!FormUtils.isNullOrEmpty(balade.getUrlVisuelDefaut())) {
                ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), holder.imageViewLeft);
            } else {
                holder.imageViewLeft.setImageResource(R.drawable.placeholder);
            }

            holder.textViewPositionLeft.setText(String.valueOf(position + 1));

            holder.textViewTitleLeft.setText(balade.getTitle());
            holder.textViewTitleLeft.setBackgroundColor((mContext.getResources().getColor(R.color.green_balade_transparent)));
        } else {

            holder.imageViewRight.setVisibility(View.VISIBLE);
            holder.textViewTitleRight.setVisibility(View.VISIBLE);
            holder.textViewPositionRight.setVisibility(View.VISIBLE);

            holder.imageViewLeft.setVisibility(View.GONE);
            holder.textViewTitleLeft.setVisibility(View.GONE);
            holder.textViewPositionLeft.setVisibility(View.GONE);

            if (!FormUtils.isNullOrEmpty(balade.getUrlVisuelDefaut())) {
                ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), holder.imageViewRight);
            } else {
                holder.imageViewRight.setImageResource(R.drawable.placeholder);
            }

            holder.textViewPositionRight.setText(String.valueOf(position + 1));

            holder.textViewTitleRight.setText(balade.getTitle());
            holder.textViewTitleRight.setBackgroundColor((mContext.getResources().getColor(R.color.green_balade_transparent)));
        }

        // The main layout background is set on every bind, whichever slot is showing.
        holder.relativeLayoutMain.setBackgroundColor(mContext.getResources().getColor(R.color.light_green_balade));

        return convertView;
    }
}
