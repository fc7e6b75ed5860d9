/*
 * Shows a name-sorted list of invite contacts that can be narrowed by a name search. addContacts
 * keeps the full list, so each search filters that list rather than what is currently shown.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.model.InviteData
import su.priritia.pivnoidvor.model.LoadingModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.contacts.ContactView

class ChooseFriendAdapter : ItemAdapter() {

    override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
        return when (viewType) {
            ViewType.INVITE_DATA -> ContactView(context)
            ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    /**
     * Full list from the last addContacts call; search reads only this list, so before addContacts
     * it has nothing to show.
     */
    private var unsorted: List<InviteData> = ArrayList()

    fun addContacts(list: List<InviteData>) {
        unsorted = list
        removeAll()
        setItems(list.sortedBy { it.name })
    }

    fun search(text: String?) {
        // Null text keeps everything; otherwise the match is a case-insensitive substring, so "an"
        // keeps "Anna", and an empty string keeps all.
        setItems(unsorted.sortedBy { it.name }.filter { text == null || it.name.toLowerCase().contains(text.toLowerCase()) })
    }

    override fun addLoading() {
        addItem(LoadingModel())
    }

}
