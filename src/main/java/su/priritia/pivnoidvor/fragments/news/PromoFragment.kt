/*
 * Shows promos through the shared news screen: it titles the toolbar, then observes the view
 * model's promo live data and hands each non-null value to setData.
 */
package su.priritia.pivnoidvor.fragments.news

import android.os.Bundle
import android.util.Log
import android.view.View
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.Fragments

class PromoFragment : BaseNewsFragment() {

    override val isPromo = true

    override fun getFragmentType() = Fragments.PROMO

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.promos)
    }

    override fun getData() {
        mainViewModel.promosLiveData().observe(viewLifecycleOwner) { data ->
            data?.let {
                setData(it)
            } ?: run {
                // Null means nothing is loaded yet, so the promo request is subscribed to; its
                // result is ignored here and failures are only logged.
                mainViewModel.promosRequest.subscribe({}, { Log.w(tag(), it) })
            }
        }
    }
}
