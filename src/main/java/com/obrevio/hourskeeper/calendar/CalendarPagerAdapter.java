/*
 * Feeds a pager of month pages: each position becomes a month fragment from
 * CalendarPagerFragment.getFragment, and the fragments that are alive are tracked by position in a
 * shared static map.
 */
package com.obrevio.hourskeeper.calendar;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Filled in instantiateItem and emptied per position in destroyItem; each new adapter replaces
	 * the whole map.
	 */
	public static Map<Integer, Fragment> fragmentMap;

	public CalendarPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentMap = new HashMap<Integer, Fragment>();
	}
	
	@Override
	public Fragment getItem(int position) {
		return CalendarPagerFragment.getFragment(position);
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragmentMap.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragmentMap.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		// Position 5000 is the current month, which leaves 5000 months on either side.
		return 10000;
	}

}
