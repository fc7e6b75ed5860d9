/*
 * Main news list. It observes the view model's news LiveData for the view's lifetime and shows the
 * list when one is present. On null it subscribes to newsRequest so a list gets loaded.
 */
package su.priritia.pivnoidvor.fragments.news

import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.network.observers.SimpleSingle

class NewsFragment : BaseNewsFragment() {


    override fun getFragmentType(): Fragments {
        return Fragments.NEWS
    }

    override fun getData() {
        mainViewModel.newsLiveData().observe(viewLifecycleOwner){ list ->
            if(list != null) setData(list)
            else mainViewModel.newsRequest.subscribe(SimpleSingle())
        }

    }
}
