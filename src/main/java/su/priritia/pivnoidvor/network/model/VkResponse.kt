/*
 * Holds the VkInfo list read from the JSON "response" key; the list may be null.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

class VkResponse(
        @SerializedName("response")
        var values: List<VkInfo>?
)
