/*
 * Fills an empty catalog screen with a work-in-progress view for NO_ITEMS or a pre-order view that
 * receives the phone callback; other types yield null.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.PreOrderView
import su.priritia.pivnoidvor.view.no_items.WorkInProgressView

class NoItemCatalogAdapter: ItemAdapter() {

    /**
     * Copied into each PreOrderView when it is created.
     */
    var phoneListener: ((String)->Unit)? = null

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.NO_ITEMS -> WorkInProgressView(context)
            Consts.ViewType.PRE_ORDER -> PreOrderView(context).also {
                it.phoneListener = phoneListener
            }
            else -> null
        }
    }

}
