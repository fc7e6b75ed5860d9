/*
 * Maps a gift record from the server's JSON onto a mutable object that serves at once as a list
 * entry, a cart line and a Serializable value. Gson fills the annotated fields, while receiveType
 * and localType have no JSON key and keep their defaults unless app code sets them. The cart
 * methods present the gift as a single unit priced by its bonus cost.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter
import su.priritia.pivnoidvor.model.CartItem
import su.priritia.pivnoidvor.model.ITitle
import su.priritia.pivnoidvor.model.ListItem

class Gift : ListItem, Serializable, CartItem, ITitle
{
    @SerializedName("Id")
    var id : Int = 0

    @SerializedName("Name")
    var name : String? = null

    @SerializedName("PublicDescription")
    var desc : String? = null

    @SerializedName("InternalDescription")
    var internalDesc : String? = null

    @SerializedName("Price")
    var bonusCost : Int = 0

    // Exposed through getImage()/setImage(); the setter only accepts non-null values
    @SerializedName("PicturePath")
    private var image : String? = null

    @SerializedName("StartDate")
    var firstDate : String? = null

    @SerializedName("FinishDate")
    var lastDate : String? = null

    @SerializedName("SegmentId")
    var giftType : Int = 0

    @SerializedName("Active")
    var active : Boolean = false

    var receiveType : Int = -1

    var localType : Consts.GiftType = Consts.GiftType.UNDEFINED

    override val itemType get() = Consts.ViewType.GIFT

    // A null start date gives 0; otherwise the string is parsed by
    // UtilsFormatter.getDateFromServerTime2 and its epoch milliseconds are returned.
    val firstDateAsLong : Long
        get() {
            val firstDate = firstDate ?: return 0
            return UtilsFormatter.getDateFromServerTime2(firstDate).time
        }

    val lastDateAsLong : Long
        get() {
            val lastDate = lastDate ?: return 0
            return UtilsFormatter.getDateFromServerTime2(lastDate).time
        }

    // Maps the numeric SegmentId to a Consts.GiftType through findByType.
    fun giftTypeAsType() = Consts.GiftType.findByType(giftType)

    fun setImage(s : String)
    {
        image = s
    }

    fun getImage() = image

    override fun getCartId() = id

    override fun getCartImage() = image

    override fun getCartTitle() = name

    override fun getCartAddDesc(): String? = null

    override fun getCartItemType() = Consts.CartItemType.GIFT

    override fun getCartImageRes(): Int = 0

    // Caps the quantity of this gift in the cart at 1.
    override fun getCartMaxCount(): Int = 1

    override fun getCartDesc(): String? = desc

    override fun getCartOldPrice(): Int = 0

    // Widens the integer bonus cost, so 150 becomes 150.0.
    override fun getCartPrice(): Double? = bonusCost.toDouble()

    override fun getCartUnit(): String? = "add unit to api"

    override val modelTitle: String? get() = name
}
