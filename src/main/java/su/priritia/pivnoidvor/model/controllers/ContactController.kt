/*
 * Holds the loaded contact list together with an id lookup map that setContacts rebuilds before it
 * swaps in the list. isLoaded depends only on the list, so loading an empty list still reads as
 * not loaded.
 */
package su.priritia.pivnoidvor.model.controllers

import java.util.ArrayList
import java.util.HashMap
import su.priritia.pivnoidvor.network.model.ContactModel

class ContactController {

    private var contacts : List<ContactModel> = ArrayList()
    private var idContactMap : Map<Int, ContactModel> = HashMap()

    val isLoaded get() = contacts.isNotEmpty()

    fun setContacts(l: List<ContactModel>) {
        setIdMap(l)
        contacts = l
    }

    private fun setIdMap(l: List<ContactModel>) {
        val map = HashMap<Int, ContactModel>()
        for (model in l) {
            // With duplicate ids the later model wins in the map, while the list keeps both.
            map[model.id] = model
        }
        idContactMap = map
    }

    fun getContacts() = contacts

    fun clear() {
        contacts = ArrayList()
        idContactMap = HashMap()
    }


    /**
     * toInt() throws NumberFormatException for a non-numeric id.
     */
    fun getContact(id: String): ContactModel? = idContactMap[id.toInt()]

    fun getContact(id: Int) : ContactModel? = idContactMap[id]
}
