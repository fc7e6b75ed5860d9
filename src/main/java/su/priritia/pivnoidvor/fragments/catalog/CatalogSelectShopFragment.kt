/*
 * Shop picker for the catalog: it reuses the shared select-shop list and plugs in an adapter whose
 * contact rows can either call the shop or select it. Selecting reports the shop id to
 * mainViewModel.onCatalogShopSelect and returns to the previous screen.
 */
package su.priritia.pivnoidvor.fragments.catalog

import android.content.Context
import android.content.Intent

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.BaseSelectShopFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.contacts.SelectContactItemView

class CatalogSelectShopFragment : BaseSelectShopFragment() {

    /**
     * Starts with a loading row already added before any shop data arrives.
     */
    private val adapt = Adapter().apply { addLoading() }

    override val adapter: ItemAdapter = adapt
    override fun getFragmentType() = Fragments.CATALOG_SELECT_SHOP

    override fun initList() {
        (adapter as? Adapter)?.apply {
            phoneListener = { contact ->
                startActivity(Intent.createChooser(Utils.getIntentForPhoneCall(contact.phone), null))
            }
            selectListener = {
                mainViewModel.onCatalogShopSelect(it.contactModel.id)
                back()
            }
        }
        super.initList()
    }

    private class Adapter : ItemAdapter() {

        var phoneListener: ((ContactModel) -> Unit)? = null
        var selectListener: ((ContactItem) -> Unit)? = null

        /**
         * Only loading and contact rows get custom views here; every other type gets null.
         */
        override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? = when (viewType) {
            Consts.ViewType.LOADING -> LoadingView(context)
            Consts.ViewType.CONTACT -> createSelectShopView(context)
            else -> null
        }

        private fun createSelectShopView(context: Context) =
            SelectContactItemView(context).also {
                it.phoneListener = phoneListener
                it.selectListener = selectListener
            }
    }
}
