/*
 * Builds alternating list rows for news items. Every item_list_all row holds a normal block and a
 * "Revert" block. getView shows the normal block on even positions and the Revert block on odd
 * ones, filling the visible block with the image, the title and the chapo rendered from HTML. The
 * row count comes from the list given to the constructor, but each row's content comes from
 * DataManager's actualites at the same position, so both lists must line up. A null entry gets the
 * placeholder image and null texts.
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
import com.vallezo.cityscape.model.Actualite;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class ListActualitesAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Only getCount and getItem read this list; getView takes its content from DataManager.
     */
    private ArrayList<Actualite> mActus;

    private LayoutInflater inflater;

    public ListActualitesAdapter(Context c, ArrayList<Actualite> actus) {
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

    /**
     * Caches both blocks' views, so a reused row can switch between normal and Revert without any
     * lookup.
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

        // A new row is inflated only when none is offered for reuse, and all eight views are then
        // cached in the tag.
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

        // DataManager's list must hold at least getCount() entries, or the lookup at this position
        // fails.
        Actualite actu = DataManager.getInstance(mContext).getActualites().get(position);


        // Position 0 uses the normal block and position 1 the Revert block, then the pattern
        // repeats. The other block is set GONE each time because a reused row may come from the
        // other parity.
        if (position % 2 == 0) {

            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.linearLayoutRevert.setVisibility(View.GONE);

            // A null item and a missing URL both lead to the placeholder, so a reused row never
            // keeps the previous item's picture.
            if (actu != null) {
                if (!FormUtils.isNullOrEmpty(actu.getUrlVisuelDefaut())) {
                    ImageLoader.getInstance().displayImage(actu.getUrlVisuelDefaut(), holder.imageView);
                } else {
                    holder.imageView.setImageResource(R.drawable.placeholder);
                }
            }
            else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }

            holder.textViewTitle.setText(actu != null ? actu.getTitle() : null);
            // The chapo is parsed as HTML into styled text, and only a null item is guarded here.
            holder.textViewContent.setText(actu != null ? Html.fromHtml(actu.getChapo()) : null);
        }
        else {

            holder.linearLayout.setVisibility(View.GONE);
            holder.linearLayoutRevert.setVisibility(View.VISIBLE);

            // This mirrors the even branch, targeting the Revert views.
            if (actu != null) {
                if (!FormUtils.isNullOrEmpty(actu.getUrlVisuelDefaut())) {
                    ImageLoader.getInstance().displayImage(actu.getUrlVisuelDefaut(), holder.imageViewRevert);
                } else {
                    holder.imageViewRevert.setImageResource(R.drawable.placeholder);
                }
            }
            else {
                holder.imageViewRevert.setImageResource(R.drawable.placeholder);
            }

            holder.textViewTitleRevert.setText(actu != null ? actu.getTitle() : null);
            holder.textViewContentRevert.setText(actu != null ? Html.fromHtml(actu.getChapo()) : null);
        }


        return convertView;
    }
}
