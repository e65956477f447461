/*
 * Hands out one fragment per tab position (0 home, 1 shop, 2 mine, 3 more), creating it on first
 * request and caching it in a static map, so later calls return the same instance.
 */
package com.landedex.group.fragment.factory;

import com.landedex.group.base.BaseFragment;
import com.landedex.group.fragment.MainHomeFragment;
import com.landedex.group.fragment.MainMineFragment;
import com.landedex.group.fragment.MainMoreFragment;
import com.landedex.group.fragment.MainShopFragment;

import java.util.HashMap;

public class FragmentFactory {

    private static HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    public static BaseFragment getFragment(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new MainHomeFragment();
            } else if (position == 1) {
                fragment = new MainShopFragment();
            } else if (position == 2) {
                fragment = new MainMineFragment();
            } else if (position == 3) {
                fragment = new MainMoreFragment();
            }
            // For a position outside 0 to 3, null is stored and returned, and the check runs again
            // on every later call.
            fragments.put(position, fragment);
        }
        return fragment;
    }

}
