package su.priritia.pivnoidvor.helpers.viewlisteners;

import com.google.android.material.tabs.TabLayout;

/**
 * All three methods are empty, so subclasses override only the ones they need.
 */
public class SimpleTabListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
