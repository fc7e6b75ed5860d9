/*
 * Holds a label's id, internal name and display name from JSON, and every field may be null.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Label(
    @SerializedName("Id")
    var id: Int?,
    @SerializedName("InternalName")
    var internalName: String?,
    @SerializedName("DisplayName")
    var displayName: String?
) : Serializable
