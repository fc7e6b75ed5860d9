/*
 * Builds selectable contact rows wired to choose and call commands. Both commands are lateinit, so
 * setChooseListener and setCallListener must run before the first CONTACT row is created, or
 * reading them throws UninitializedPropertyAccessException.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.contacts.ContactChooseItemView

class ContactsChooseAdapter : ItemAdapter() {

    override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
        return when (viewType) {
            // Each row keeps the command objects it got at creation, so a later setter call does
            // not change rows already built.
            ViewType.CONTACT -> ContactChooseItemView(context).apply {
                chooseListener = this@ContactsChooseAdapter.chooseListener
                callListener = this@ContactsChooseAdapter.callListener
            }
            ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    private lateinit var chooseListener: ICommand<ContactModel>
    private lateinit var callListener: ICommand<ContactModel>

    fun setChooseListener(l: ICommand<ContactModel>) {
        chooseListener = l
    }

    fun setCallListener(l: ICommand<ContactModel>) {
        callListener = l
    }
}
