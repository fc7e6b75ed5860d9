/*
 * Displays a layout-only screen whose single interaction is a back button in the toolbar, wired to
 * the base class's back().
 */
package su.priritia.pivnoidvor.fragments.orders

import android.view.View
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class MyOrdersNewMoreFragment : BaseFragment() {
    override fun getFragmentType() = Fragments.MY_ORDERS_NEW_MORE
    override fun getLayout() = R.layout.fragment_my_orders_new_more

    /**
     * Set by initViews, so setListeners depends on that call having run first.
     */
    private lateinit var toolbar: Toolbar

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
    }

    override fun onCreateView(v: View) {
        setListeners()
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) {
            back()
        }
    }
}
