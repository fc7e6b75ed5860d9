/*
 * Gson-mapped friend record. It serves as its own list item of FRIEND type and as its own
 * IFriendData, returning itself as friend and no friend count. Derived getters sum the two bonus
 * amounts and join the names.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.model.ListItem

class Friend : ListItem, IFriendData {
    @SerializedName("ClientId")
    var id: Int = 0

    @SerializedName("AvatarId")
    var image: Int = 0

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("SurName")
    var surName: String? = null

    @SerializedName("PhoneMobile")
    var phone: String? = null

    @SerializedName("GotBonuses")
    var points: Float = 0.toFloat()

    @SerializedName("HisFriendsGotBonuses")
    var hisFriendsGotBonuses: Float = 0.toFloat()

    @SerializedName("RefClientId")
    var refClientId: Int = 0

    override val itemType: Consts.ViewType
        get() = Consts.ViewType.FRIEND

    /**
     * For example, points 10.5 plus hisFriendsGotBonuses 4.5 gives 15.0.
     */
    val totalPoints: Float
        get() = points + hisFriendsGotBonuses

    /**
     * Null parts are dropped before joining, so first Ivan, last null and sur Petrov give "Ivan
     * Petrov" without a double space.
     */
    val allNames: String
        get() = listOfNotNull(firstName, lastName, surName).joinToString(" ")

    override val friend: Friend
        get() = this

    override val friendsCount: Int?
        get() = null
}
