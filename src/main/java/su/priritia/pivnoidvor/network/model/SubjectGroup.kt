package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

/**
 * A group of shops; its id gives the shop type (see ShopType.find).
 */
class SubjectGroup {
    @SerializedName("Id")
    var id = 0

    @SerializedName("Subjects")
    var shops: List<ContactModel>? = null
}
