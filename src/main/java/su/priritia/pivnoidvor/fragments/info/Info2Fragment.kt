/*
 * Shows an info screen whose pages are swiped in a ViewPager and labelled by a TabLayout, under a
 * toolbar with back and logout buttons. onCreateView wires the buttons and attaches a
 * MyPagerAdapter, so it relies on initViews having bound the three lateinit views first.
 */
package su.priritia.pivnoidvor.fragments.info

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.MyPagerAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class Info2Fragment : BaseFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var tabLayoutInfo: TabLayout
    private lateinit var viewpager: ViewPager

    override fun getLayout(): Int {
        return R.layout.fragment_info2
    }

    override fun getFragmentType(): Fragments {
        return Fragments.INFO
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tabLayoutInfo = v.findViewById(R.id.tabLayoutInfo)
        viewpager = v.findViewById<ViewPager>(R.id.viewpager)
    }

    override fun onCreateView(v: View) {
        setListeners()
        setupPager()
    }

    private fun setupPager(){
        // childFragmentManager nests the page fragments under this fragment instead of the
        // activity.
        val adapter = MyPagerAdapter(context, childFragmentManager)
        viewpager.adapter = adapter
        // Tabs are built from the adapter's page titles and follow swipes, so the adapter has to
        // be set before this call.
        tabLayoutInfo.setupWithViewPager(viewpager)
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) {
            back()
        }
        toolbar.addRightButton(ToolbarButton.EXIT) {
            logout()
        }
    }
}
