/*
 * Lists balades in the same alternating two-block rows as the news list, with the normal block on
 * even positions and the Revert block on odd ones. Unlike the news adapters, count, items and row
 * content all come from the one list handed to the constructor. Each visible block gets the
 * default image or a placeholder, the title, and the chapo rendered from HTML. Rows are reused
 * through a ViewHolder kept in the tag.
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
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.widget.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

public class ListAllBaladesAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, so the caller's later edits to this list show up once the adapter is
     * notified.
     */
    private ArrayList<Balade> mBalades;

    private LayoutInflater inflater;

    /**
     * Rows are drawn from the balades given here.
     */
    public ListAllBaladesAdapter(Context c, ArrayList<Balade> balades) {
        mContext = c;
        mBalades = balades;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mBalades.size();
    }

    public Balade getItem(int position) {
        return mBalades.get(position);
    }

    /**
     * The position is the id, so an id follows a list slot, not a balade.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches both blocks so a reused row can show either one.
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

        // The balade is read from the adapter's own list, so any position below getCount() is
        // valid.
        Balade balade = mBalades.get(position);

        // Even positions show the normal block and odd ones the Revert block. The other block is
        // hidden on every bind because the row may have been reused from the other parity.
        if (position % 2 == 0) {

            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.linearLayoutRevert.setVisibility(View.GONE);

            // A null or empty URL falls back to the placeholder, which clears any image left over
            // from reuse.
            if (!FormUtils.isNullOrEmpty(balade.getUrlVisuelDefaut())) {
                ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }

            holder.textViewTitle.setText(balade.getTitle());
            // The chapo field is parsed as HTML, so its tags become styled text rather than
            // showing as raw markup.
            holder.textViewContent.setText(Html.fromHtml(balade.getFieldChapo()));
        }
        else {

            holder.linearLayout.setVisibility(View.GONE);
            holder.linearLayoutRevert.setVisibility(View.VISIBLE);

            if (!FormUtils.isNullOrEmpty(balade.getUrlVisuelDefaut())) {
                ImageLoader.getInstance().displayImage(balade.getUrlVisuelDefaut(), holder.imageViewRevert);
            } else {
                holder.imageViewRevert.setImageResource(R.drawable.placeholder);
            }

            holder.textViewTitleRevert.setText(balade.getTitle());
            holder.textViewContentRevert.setText(Html.fromHtml(balade.getFieldChapo()));
        }


        return convertView;
    }
}
