package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import su.priritia.pivnoidvor.model.ITitle

/**
 * A catalog group (category) with the names of its sub-category tabs.
 */
class GroupItem : ITitle {
    @SerializedName("Id")
    var id = 0

    @SerializedName("GroupName")
    var groupName: String? = null

    @SerializedName("Picture")
    var picture: String? = null

    @SerializedName("SubCategories")
    var subCategories: List<String>? = null

    override val modelTitle: String?
        get() = groupName
}
