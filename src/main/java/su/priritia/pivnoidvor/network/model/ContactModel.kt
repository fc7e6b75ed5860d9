/*
 * Gson-mapped contact entry that appears in lists as a CONTACT view and is titled by its subject
 * name. Latitude and longitude are private and are exposed only together as a Coordinates value.
 * The favorite flag and the names stay mutable, while the ids, address, hours and phone are
 * read-only.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.ITitle
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.test.Coordinates

class ContactModel : ListItem, ITitle {

    /**
     * Closed and SubjectGroupId are parsed, but nothing in this class reads them.
     */
    @SerializedName("Closed")
    private val closed: Boolean = false
    @SerializedName("CoordinatesLatitude")
    private val coordinatesLatitude: Float = 0.toFloat()
    @SerializedName("CoordinatesLongitude")
    private val coordinatesLongitude: Float = 0.toFloat()
    @SerializedName("SubjectGroupId")
    private val subjectGroupId: Int = 0

    @SerializedName("SubjectName")
    var subjectName: String? = null

    @SerializedName("FullAddress")
    val address: String? = null

    @SerializedName("SubjectCode")
    var subjectCode: String? = null

    @SerializedName("CityId")
    val cityId = 0

    @SerializedName("CityName")
    var cityName: String? = null

    @SerializedName("SubjectId")
    val id = 0

    @SerializedName("OpeningHours")
    val openingHours: String? = null
    @SerializedName("Phone")
    val phone: String? = null
    /**
     * Created fresh from the two private floats on each read.
     */
    val coordinates: Coordinates
        get() = Coordinates(coordinatesLatitude, coordinatesLongitude)

    @SerializedName("Favorite")
    var favorite: Boolean = false

    /**
     * Constant, so every instance reports the same view type.
     */
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.CONTACT

    /**
     * Null when the server sent no SubjectName.
     */
    override val modelTitle: String?
        get() = subjectName
}
