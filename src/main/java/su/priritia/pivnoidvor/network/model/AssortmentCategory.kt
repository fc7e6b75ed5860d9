/*
 * Gson fills id and name from the JSON keys "Id" and "Name".
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

class AssortmentCategory {
    @SerializedName("Id")
    var id = 0

    @SerializedName("Name")
    var name: String? = null
}
