/*
 * Holds one invitation read from JSON, with its recipient, sent text, send date and accepted and
 * active flags, and shows it as an INVITE list entry.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter
import su.priritia.pivnoidvor.model.ListItem

class Invite : ListItem
{
    // Has no SerializedName, so Gson reads it from the JSON key id.
    var id : Int = 0

    @SerializedName("SendText")
    var sendText : String? = null

    @SerializedName("RecipientName")
    var userName : String? = null

    @JvmField
    @SerializedName("RecipientPhone")
    var userPhone : String? = null

    @SerializedName("SendDate")
    var sent : String? = null

    @SerializedName("Accepted")
    var accepted : Boolean = false

    @SerializedName("IsActive")
    var active : Boolean = false

    override val itemType get() = Consts.ViewType.INVITE

    // Parses sent again on every read and returns epoch milliseconds.
    val sentDate : Long
        get() = UtilsFormatter.getDateFromServerTime2(sent).time
}
