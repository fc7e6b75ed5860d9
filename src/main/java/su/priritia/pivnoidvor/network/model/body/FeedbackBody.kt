/*
 * Gson writes each field under the capitalised key in its SerializedName annotation.
 */
package su.priritia.pivnoidvor.network.model.body

import com.google.gson.annotations.SerializedName

/**
 * Body of Reviews/ClientFeedback. feedbackDate is local time as "yyyy-MM-dd'T'HH:mm:ss".
 */
class FeedbackBody {
    @SerializedName("FullName")
    var fullName: String? = null

    /**
     * The Int ids default to 0 and are sent as 0 if never set.
     */
    @SerializedName("FeedbackThemeId")
    var feedbackThemeId = 0

    @SerializedName("Comment")
    var comment: String? = null

    @SerializedName("FeedbackDate")
    var feedbackDate: String? = null

    @SerializedName("ClientId")
    var clientId = 0
}
