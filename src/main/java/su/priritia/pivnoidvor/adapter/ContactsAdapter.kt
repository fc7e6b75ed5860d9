/*
 * Builds contact rows and gives each new row the adapter's route, call and like callbacks. After a
 * favorite toggle, likeError and likeOk find the contact by its model id and update it.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.contacts.ContactItemView

class ContactsAdapter : ItemAdapter() {

    override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
        return when (viewType) {
            ViewType.CONTACT -> {
                ContactItemView(context).apply {
                    // Callbacks are copied when a row is created, so they must be set before rows
                    // are built; a later reassignment does not reach rows that already exist.
                    routeListener = this@ContactsAdapter.routeListener
                    callListener = this@ContactsAdapter.callListener
                    likeListener = this@ContactsAdapter.likeListener
                }
            }
            ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    var routeListener: ((ContactModel) -> Unit)? = null
    var callListener: ((ContactModel) -> Unit)? = null
    var likeListener: ((ContactItem) -> Unit)? = null

    fun likeError(id: Int, prevValue: Boolean) {
        // On failure, restores the row-level favorite flag on the first CONTACT item with this id;
        // an unknown id changes nothing.
        items.filter { it.itemType == ViewType.CONTACT }.map { it as ContactItem }.firstOrNull { it.contactModel?.id == id }?.favorite = prevValue
    }
    fun likeOk(id: Int, newValue: Boolean) {
        // On success, writes the new value into the contact model instead and leaves the row's own
        // flag as it is.
        items.filter { it.itemType == ViewType.CONTACT }.map { it as ContactItem }.firstOrNull { it.contactModel?.id == id }?.contactModel?.favorite = newValue
    }
}
