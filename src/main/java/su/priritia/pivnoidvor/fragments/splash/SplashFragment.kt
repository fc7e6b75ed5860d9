/*
 * Onboarding pager. A fixed list of models from HardCodeUtils fills a ViewPager, and the bottom
 * bar shows one indicator per model, built from OneIndicatorController. Each page change moves the
 * selected indicator and redraws the bar. Both the skip button and the pager listener's second
 * callback go to onLast, which switches to AUTH_PHONE.
 */
package su.priritia.pivnoidvor.fragments.splash

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.BasePagerAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.HardCodeUtils
import su.priritia.pivnoidvor.helpers.viewlisteners.PagerUnavailableListener
import su.priritia.pivnoidvor.model.IndicatorState
import su.priritia.pivnoidvor.model.OneIndicatorController
import su.priritia.pivnoidvor.model.SplashModel
import su.priritia.pivnoidvor.view.SplashBottomBar
import su.priritia.pivnoidvor.view.SplashIndicatorView
import su.priritia.pivnoidvor.view.SplashItemView

class SplashFragment : BaseFragment() {

    override fun getFragmentType() = Fragments.SPLASH

    private lateinit var bottomBar: SplashBottomBar
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: BasePagerAdapter<SplashModel>
    /**
     * Shared by the page listener and the initial sync; every setSelected is followed by
     * updateIndicators so the bar shows the new state.
     */
    private lateinit var indicatorController: OneIndicatorController<SplashModel>

    override fun initViews(v: View){
        viewPager = v.findViewById(R.id.viewPager)
        bottomBar = v.findViewById(R.id.bottomBar)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initAdapter()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_splash
    }

    private fun setListeners(){
        bottomBar.setSkipListener { onLast() }
    }

    private fun initAdapter(){
        val splashModels = HardCodeUtils.getSplashModels()
        // Each page gets a fresh SplashItemView filled with its model.
        adapter = object : BasePagerAdapter<SplashModel>(splashModels) {
            override fun getView(container: ViewGroup, item: SplashModel): View {
                val splashItemView = SplashItemView(container.context)
                splashItemView.setData(item)
                return splashItemView
            }
        }
        viewPager.adapter = adapter

        //indicators
        indicatorController = OneIndicatorController(
            splashModels,
            IndicatorState.ACTIVE,
            IndicatorState.DEFAULT
        )
        // The bottom bar builds one SplashIndicatorView per controller indicator, each filled with
        // its item.
        bottomBar.setIndicators(indicatorController.indicators) { item ->
            SplashIndicatorView(context!!).apply {
                setData(item)
            }
        }
        // The listener gets the last page index, so 3 models give 2; with no models it would be
        // -1.
        viewPager.addOnPageChangeListener(
            PagerUnavailableListener(
                splashModels.size - 1,
                { pos ->
                    indicatorController.setSelected(pos)
                    bottomBar.updateIndicators()
                },
                { onLast() })
        )
        // A page change listener is not called for the page already shown, so the first indicator
        // is selected here by hand.
        indicatorController.setSelected(viewPager.currentItem)
        bottomBar.updateIndicators()
    }


    /**
     * Reached both from the skip button and from the pager listener.
     */
    private fun onLast() {
        switchFragment( Fragments.AUTH_PHONE)

    }
}
