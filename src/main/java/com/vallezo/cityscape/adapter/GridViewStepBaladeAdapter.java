/*
 * Supplies a grid of step thumbnails whose data are drawable resource ids. Each cell is inflated
 * from item_step_balade_gridview and reused through a ViewHolder kept in its tag. getView only
 * sets the thumbnail from the id at that position and never writes to the title view.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridViewStepBaladeAdapter extends BaseAdapter {


    private LayoutInflater inflater;


    /**
     * Each entry is a drawable resource id, used directly as the image of its cell.
     */
    private ArrayList<Integer> mSteps;

    public GridViewStepBaladeAdapter(Context c, ArrayList<Integer> steps) {
        mSteps = steps;

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mSteps.size();
    }

    /**
     * Returns the resource id itself.
     */
    public Integer getItem(int position) {
        return mSteps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {

        public ImageView imageViewThumb;
        public FontTextView textViewTitle;
    }

    public View getView(int position, View convertView, ViewGroup parentView) {

        ViewHolder holder;

        // A new cell is inflated only when there is none to reuse; otherwise the cached holder is
        // read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_step_balade_gridview, null);

            holder = new ViewHolder();
            holder.imageViewThumb = (ImageView) convertView.findViewById(R.id.imageViewItemStepBalade);
            holder.textViewTitle = (FontTextView) convertView.findViewById(R.id.textViewItemStepBaladeTitle);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance();


        // The drawable is loaded from resources on the calling thread, and an id with no drawable
        // resource makes Resources throw NotFoundException.
        holder.imageViewThumb.setImageResource(mSteps.get(position));


        return convertView;
    }
}
