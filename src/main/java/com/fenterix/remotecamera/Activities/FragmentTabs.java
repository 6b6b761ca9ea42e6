/*
 * Creates the three tab fragments once, in a fixed order, and hands out the same instances by
 * position: 0 is the home tab, 1 the shop tab, 2 the settings tab.
 */
package com.fenterix.remotecamera.Activities;

import com.fenterix.remotecamera.Fragments.BaseTabFragment;
import com.fenterix.remotecamera.Fragments.DeviceListFragment;
import com.fenterix.remotecamera.Fragments.SettingsFragment;
import com.fenterix.remotecamera.Fragments.ShopFragment;

public class FragmentTabs {

    private BaseTabFragment[] fragments;

    public FragmentTabs() {
        fragments = new BaseTabFragment[]{
                new DeviceListFragment(), new ShopFragment(), new SettingsFragment()
        };
    }


    public BaseTabFragment getHomeFragment() {
        return fragments[0];
    }

    public BaseTabFragment getSettingsFragment() {
        return fragments[2];
    }

    /**
     * The cast holds because the constructor puts a ShopFragment at index 1.
     */
    public ShopFragment getShopFragment() {
        return (ShopFragment) fragments[1];
    }

}
