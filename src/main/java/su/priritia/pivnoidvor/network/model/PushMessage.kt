package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

/**
 * Title and body come from the server. ClientPush.getPushMessageWithId fills the rest, and the
 * whole object is kept in PushPreferences as Gson JSON.
 */
class PushMessage {
    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Body")
    var body: String? = null

    var clientPushId: Int? = null

    var subjectId: Int? = null

    var startDate: String? = null

    var endDate: String? = null
}
