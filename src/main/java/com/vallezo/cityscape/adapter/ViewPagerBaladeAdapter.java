/*
 * Supplies the three balade detail pages to a ViewPager and records each page fragment as it is
 * attached, so callers can reach the live pages through getFragments.
 */
package com.vallezo.cityscape.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.vallezo.cityscape.fragments.FragmentDetailBaladeTabletPage1;
import com.vallezo.cityscape.fragments.FragmentDetailBaladeTabletPage2;
import com.vallezo.cityscape.fragments.FragmentDetailBaladeTabletPage3;

/**
 * The three pages of the balade detail (tablet): page 1, 2 and 3 at indices 0, 1 and 2.
 */
public class ViewPagerBaladeAdapter extends FragmentPagerAdapter {

	private static final int PAGE_COUNT = 3;

	/**
	 * The page fragments by index. A slot is null until its page exists.
	 */
	private Fragment[] mFragments = new Fragment[PAGE_COUNT];

	public ViewPagerBaladeAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
		// position.
		switch (position) {
		case 0:
			return FragmentDetailBaladeTabletPage1.newInstance();
		case 1:
			return FragmentDetailBaladeTabletPage2.newInstance();
		case 2:
			return FragmentDetailBaladeTabletPage3.newInstance();
		default:
			// getCount keeps positions within 0 to 2, so the pager does not reach this branch.
			return null;
		}
	}

	/**
	 * The slot is filled here rather than in getItem, because the FragmentManager may hand back a
	 * page it already holds (after a restore) without calling getItem.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments[position] = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	/**
	 * Returns the live array, not a copy, so later instantiations show up in it.
	 */
	public Fragment[] getFragments() {
		return mFragments;
	}
}
