/*
 * Retrofit POST calls for push notifications. They link subjects to the client or unlink them,
 * send a push to a token or to a topic, register a push token, and fetch pushes for the client.
 * The add and remove calls for subjects each reply with a ClientSubject list.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.POST
import retrofit2.http.Query
import su.priritia.pivnoidvor.network.model.ClientPush
import su.priritia.pivnoidvor.network.model.ClientSubject

interface PushService {

    @POST("Push/AddSubjectToClient")
    fun addSubjectToClient(@Query(SUBJECT_ID) id: Int): Single<List<ClientSubject>>

    @POST("Push/RemoveSubjectFromClient")
    fun removeSubjectFromClient(@Query(SUBJECT_ID) id: Int): Single<List<ClientSubject>>

    @POST("Push/GetClientSubjects")
    fun getClientSubjects(): Single<List<ClientSubject>>

    /**
     * The "Token" key is written out here and in writePush instead of coming from the companion.
     */
    @POST("Push/SendPush")
    fun sendTestPush(
        @Query("Token") token: String?,
        @Query(TITLE) title: String?,
        @Query(MESSAGE) message: String?,
        @Query(LINK) link: String?
    ): Single<String>

    @POST("Push/SendPushToTopic")
    fun sendTestPushToTopic(
        @Query(TITLE) title: String?,
        @Query(MESSAGE) message: String?,
        @Query(LINK) link: String?,
        @Query(TOPIC) topic: String?
    ): Single<String>

    @POST("Push/WritePush")
    fun writePush(
        @Query("Token") token: String?,
        @Query(PUSH_TOKEN) pushToken: String?
    ): Single<String>

    /**
     * Force is a non-null Boolean, so it is always sent.
     */
    @POST("Push/GetPushForClient")
    fun getPushForClient(@Query(FORCE) force: Boolean): Single<List<ClientPush>>

    companion object {
        const val MESSAGE = "Message"
        const val LINK = "Link"
        const val TITLE = "Title"
        const val PUSH_TOKEN = "PushToken"
        // This key is spelt SubjectId, with a capital S, unlike the subjectId key in
        // CatalogService. Each interface sends its own spelling.
        const val SUBJECT_ID = "SubjectId"
        const val FORCE = "Force"
        const val TOPIC = "Topic"
    }
}
