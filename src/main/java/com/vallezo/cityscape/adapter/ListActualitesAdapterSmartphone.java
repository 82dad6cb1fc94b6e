/*
 * Shows news items as plain rows, each with one image and one title, with no alternating layout.
 * As in the tablet adapter, the row count comes from the constructor's list while each row's
 * content is read from DataManager's actualites at the same position. Rows are reused through a
 * ViewHolder kept in the view's tag.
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
import com.vallezo.cityscape.model.Actualite;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class ListActualitesAdapterSmartphone extends BaseAdapter {

    private Context mContext;

    /**
     * Only getCount and getItem read this list, and its size must not exceed DataManager's
     * actualites.
     */
    private ArrayList<Actualite> mActus;

    private LayoutInflater inflater;

    public ListActualitesAdapterSmartphone(Context c, ArrayList<Actualite> actus) {
        mContext = c;
        mActus = actus;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mActus.size();
    }

    public Actualite getItem(int position) {
        return mActus.get(position);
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

        // A new row is inflated only when there is none to reuse, and its image and title views
        // are cached in the tag.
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

        // No null check is made here, so every entry in DataManager's actualites must be non-null
        // for the calls below.
        Actualite actu = DataManager.getInstance(mContext).getActualites().get(position);

        // A null or empty URL shows the placeholder, which also overwrites a picture left over
        // from reuse.
        if (!FormUtils.isNullOrEmpty(actu.getUrlVisuelDefaut())) {
            ImageLoader.getInstance().displayImage(actu.getUrlVisuelDefaut(), holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
        holder.textViewTitle.setText(actu.getTitle());

        return convertView;
    }
}
