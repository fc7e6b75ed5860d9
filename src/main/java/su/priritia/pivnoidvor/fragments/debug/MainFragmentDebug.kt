/*
 * Debug variant of the main screen that reuses MainFragment2 and changes only its type, its layout
 * and how news is observed.
 */
package su.priritia.pivnoidvor.fragments.debug

import kotlin.collections.firstOrNull

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.MainFragment2
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.network.observers.SimpleSingle

class MainFragmentDebug: MainFragment2() {

    override fun getFragmentType() = Fragments.MAIN_DEBUG

    override fun getLayout() = R.layout.fragment_main_debug

    /**
     * A null news value starts a fetch through newsRequest. Otherwise the first item, or null for
     * an empty list, goes to ivNews.
     */
    override fun observeNews() {
        mainViewModel.newsLiveData().observe(viewLifecycleOwner) {
            if (it == null) {
                mainViewModel.newsRequest.subscribe(SimpleSingle())
            } else {
                setNewsItem(ivNews, it.firstOrNull())
            }
        }
    }

}
