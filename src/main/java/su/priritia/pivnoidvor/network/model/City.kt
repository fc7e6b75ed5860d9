/*
 * Gson-mapped city with its subjects; isThisAllFilter is true only for the entry whose id is -1.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

class City {
    @SerializedName("Name")
    lateinit var cityName: String
    @SerializedName("Id")
    var id = 0
    @SerializedName("Subjects")
    var subjects: List<ContactModel>? = null

    val isThisAllFilter: Boolean
        get() = id == -1
}
