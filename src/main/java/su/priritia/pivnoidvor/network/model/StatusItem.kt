/*
 * Order status read from Id and Description, with one rule deciding whether it counts as current.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

data class StatusItem(
        @SerializedName("Id")
        var id: Int,
        @SerializedName("Description")
        var description: String?) {
    val isCurrent: Boolean
        get() = getStatusAsCurrentStatus(this)

    companion object {
        fun getStatusAsCurrentStatus(si: StatusItem?): Boolean {
            // Only ids 1 and 3 count as current. A null item gives false because null equals
            // neither id.
            return si?.id == 1 || si?.id == 3
        }
    }
}
