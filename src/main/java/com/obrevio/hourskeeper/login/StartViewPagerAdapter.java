/*
 * Feeds a three-page pager with StartPictureFragment pages, each given its index in a "position"
 * argument. It also keeps a static map from index to the fragment now attached. Entries are added
 * as the pager instantiates pages and dropped as it destroys them, so the map holds only live
 * pages. Building a new adapter replaces the map for every reader.
 */
package com.obrevio.hourskeeper.login;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class StartViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Static, so code outside the adapter can reach the fragment at a page index. It is null until
     * the first adapter is constructed.
     */
    public static Map<Integer, Object> registeredFragments;
    public StartViewPagerAdapter(FragmentManager fm ) {
        super(fm);
        registeredFragments = new HashMap<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public Fragment getItem(int position) {

        StartPictureFragment startPictureFragment = new StartPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        startPictureFragment.setArguments(bundle);
        return startPictureFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
