/*
 * Builds one ImageView per page on demand and loads the page's URL into it through ImageLoader, or
 * shows the placeholder. The view is removed when the pager destroys the page. The view itself is
 * the page key, so isViewFromObject compares by identity.
 */
package com.vallezo.cityscape.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallezo.cityscape.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elletor.utils.FormUtils;

import java.util.ArrayList;

/**
 * Photo gallery: one full-size image page per URL, in list order.
 */
public class ViewPagerGalleryAdapter extends PagerAdapter {

	private Context mContext;

	private ArrayList<String> mUrls;

	public ViewPagerGalleryAdapter(Context c, ArrayList<String> urls) {
		mContext = c;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// A fresh view for every page and nothing is reused, so a page that is destroyed and
		// rebuilt requests its image again.
		ImageView imageView = new ImageView(mContext);

		if (!FormUtils.isNullOrEmpty(mUrls.get(position))) {
			ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
		} else {
			imageView.setImageResource(R.drawable.placeholder);
		}

		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
