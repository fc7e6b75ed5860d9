/*
 * Gson-mapped push record from the server. pushMessageWithId copies the nested message's title and
 * body into a fresh PushMessage and stamps it with this record's id, subject and date strings, so
 * callers get one self-contained message.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

class ClientPush {
    @SerializedName("EndDate")
    var endDate: String? = null

    @SerializedName("Id")
    var id: Int? = null

    @SerializedName("MobileContentId")
    var mobileContentId: Int? = null

    @SerializedName("PushMessage")
    var pushMessage: PushMessage? = null

    @SerializedName("StartDate")
    var startDate: String? = null

    @SerializedName("SubjectId")
    var subjectId: Int? = null

    val pushMessageWithId: PushMessage
        get() {
            // Built anew on each read; a null nested pushMessage gives null title and body.
            val message = PushMessage()
            message.title = pushMessage?.title
            message.body = pushMessage?.body
            message.clientPushId = id
            message.subjectId = subjectId
            message.startDate = startDate
            message.endDate = endDate
            return message
        }
}
