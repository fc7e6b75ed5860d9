/*
 * Refreshes the cached push data for the client when execute is called. It reads the stored
 * subject and geofence timestamp maps into fields first, checks for a user token, then runs two
 * API requests side by side. When both succeed, it merges every returned subject id into the two
 * timestamp maps and builds a map from subject id to push message. It stores both as JSON along
 * with the subjects, so the stored maps must be loaded before the responses arrive.
 */
package su.priritia.pivnoidvor.helpers

import android.content.Context

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap
import java.util.LinkedHashMap

import su.priritia.pivnoidvor.helpers.preferences.PushPreferences
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.helpers.utils.toJson
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.ClientPush
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.observers.LambdaSingle

/**
 * Loads client subjects and pushes, merges the stored timestamp maps and writes everything to
 * PushPreferences. It then emits true and completes; without a token, or when a request fails, it
 * emits only an error.
 */
internal class GetClientSubjectCommand(private val observer: Observer<Boolean>) : WithContextCommand {
    /**
     * Both maps are keyed by subject id. Each holds a timestamp per subject, and 0 marks a subject
     * that was first seen during this run.
     */
    private var pushSubjectsTimestampsMap: MutableMap<Int, Long>? = null
    private var pushGeofencesTimestampsMap: MutableMap<Int, Long>? = null

    override fun execute(context: Context) {
        // These two loads run before the requests start, so saveToPreferences merges into what was
        // stored and not into empty maps.
        setEventsTimestamps(context)
        setGeofencesTimestamps(context)
        checkData(context)
    }

    private fun setEventsTimestamps(context: Context) {
        val map = PushPreferences.getSubjectsTimestampsMap(context)
        // An empty stored subject map is swapped for a fresh LinkedHashMap. The geofence map below
        // is replaced only when it is null.
        if (map == null || map.isEmpty()) pushSubjectsTimestampsMap = LinkedHashMap()
        else pushSubjectsTimestampsMap = map
    }

    private fun setGeofencesTimestamps(context: Context) {
        val map = PushPreferences.getGeofencesTimestampsMap(context)
        if (map == null) pushGeofencesTimestampsMap = HashMap()
        else pushGeofencesTimestampsMap = map
    }

    private fun checkData(context: Context) {
        if (UserPreferences.haveToken(context)) {
            // The token is set on the shared Api instance before the requests, so both calls are
            // made with it.
            Api.getInstance().setToken(UserPreferences.getUserToken(context))
            getData(context)
        } else {
            observer.onError(Throwable("no token"))
        }
    }

    private fun getData(context: Context) {
        // zip waits for both requests. If either fails, nothing is saved and the observer gets
        // the error.
        Single.zip(getClientSubjects(), getClientPushes()) { t1: List<ClientSubject>, t2: List<ClientPush> ->
            Pair(t1, t2)
        }
            .observeOn(Schedulers.computation())
            .subscribe(LambdaSingle({ t: Pair<List<ClientSubject>, List<ClientPush>> -> saveToPreferences(context, t.component1(), t.component2()) },
                { observer.onError(it) }))
    }

    private fun getClientSubjects(): Single<List<ClientSubject>> =
        Api.getInstance().Push().clientSubjects

    private fun getClientPushes(): Single<List<ClientPush>> =
        Api.getInstance().Push().pushForClient

    private fun saveToPreferences(
        context: Context,
        clientSubjects: List<ClientSubject>,
        clientPushes: List<ClientPush>
    ) {
        val excessClientPushes = tryAddDebugClientPush(clientPushes)
        val excessClientSubjects = tryAddDebugSubject(clientSubjects)

        // These are fallbacks for when the fields are still null at this point.
        if (pushSubjectsTimestampsMap == null) pushSubjectsTimestampsMap = LinkedHashMap()
        if (pushGeofencesTimestampsMap == null) pushGeofencesTimestampsMap = LinkedHashMap()
        val subjectMap: MutableMap<Int, ClientSubject> = LinkedHashMap()
        // Subjects with a null id are skipped. An id that is already stored keeps its timestamp.
        // For example, stored {5: 1700} and subjects 5 and 7 give {5: 1700, 7: 0}.
        for (clientSubject in excessClientSubjects) {
            val subjectId = clientSubject.subjectId ?: continue

            subjectMap[subjectId] = clientSubject
            if (!pushGeofencesTimestampsMap!!.containsKey(subjectId)) pushGeofencesTimestampsMap!![subjectId] = 0L
        }
        val subjectMap_2: MutableMap<Int, ClientSubject> = LinkedHashMap()
        // This is the same merge applied to the subject timestamps. Its id map is the one saved
        // below.
        for (clientSubject in excessClientSubjects) {
            val subjectId = clientSubject.subjectId ?: continue

            subjectMap_2[subjectId] = clientSubject
            if (!pushSubjectsTimestampsMap!!.containsKey(subjectId)) pushSubjectsTimestampsMap!![subjectId] = 0L
        }
        val pushMap: MutableMap<Int, Any?> = LinkedHashMap()
        // Pushes without a subject id are dropped. When two pushes share an id, the later one's
        // message wins.
        for (clientPush in excessClientPushes) {
            val subjectId = clientPush.subjectId ?: continue

            pushMap[subjectId] = clientPush.pushMessageWithId
        }

        // Each map is written as JSON, and the timestamp maps keep entries for subjects the server
        // no longer returns.
        PushPreferences.putClientsSubjectsMap(context, subjectMap_2.toJson())
        PushPreferences.putPushMessageMap(context, pushMap.toJson())
        PushPreferences.putGeofencesTimestamps(context, pushGeofencesTimestampsMap!!.toJson())
        PushPreferences.putPushMessageTimestampMap(context, pushSubjectsTimestampsMap!!.toJson())

        // The observer gets exactly one true followed by completion, and only after all four
        // writes.
        observer.onNext(true)
        observer.onComplete()
    }

    private fun tryAddDebugSubject(l: List<ClientSubject>): List<ClientSubject> {
        return l
    }

    private fun tryAddDebugClientPush(l: List<ClientPush>): List<ClientPush> {
        return l
    }

}
