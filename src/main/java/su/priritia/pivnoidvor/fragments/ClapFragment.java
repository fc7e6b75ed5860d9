/*
 * Fragment of type CLAP that only supplies the fragment_clap layout; initViews and onCreateView
 * are empty, so nothing in it binds or changes that layout's views.
 */
package su.priritia.pivnoidvor.fragments;

import android.view.View;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;

public class ClapFragment extends BaseFragment {
    @Override
    protected Fragments getFragmentType() {
        return Fragments.CLAP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_clap;
    }

    @Override
    protected void initViews(View v) {

    }

    @Override
    protected void onCreateView(View v) {

    }
}
