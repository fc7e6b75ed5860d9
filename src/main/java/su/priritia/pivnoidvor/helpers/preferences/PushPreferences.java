/*
 * Persists four maps as JSON strings. The put methods take text that is already serialized, and
 * the get methods parse it with Gson. A TypeToken keeps the generic map type, so values come back
 * as ClientSubject, PushMessage or Long instead of raw Gson structures. Each getter returns a new
 * empty HashMap when the key is absent or the stored text parses to null, as an empty string does.
 * Malformed JSON makes Gson throw, and nothing here catches it. clearData stores null under all
 * four keys, which SharedPreferences treats as removal, so later reads return empty maps.
 */
package su.priritia.pivnoidvor.helpers.preferences;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import su.priritia.pivnoidvor.network.model.ClientSubject;
import su.priritia.pivnoidvor.network.model.PushMessage;

public class PushPreferences extends Preferences {
    public static final String CLIENT_SUBJECT_EVENTS = "CLIENT_SUBJECT_EVENTS";
    public static final String PUSH_MESSAGE_TEXTS = "PUSH_MESSAGE_TEXTS";
    public static final String PUSH_MESSAGE_TIMESTAMPS = "PUSH_MESSAGE_TIMESTAMPS";
    public static final String PUSH_GEOFENCES_TIMESTAMPS = "PUSH_GEOFENCES_TIMESTAMPS";

    /**
     * The argument must be the JSON of a Map<Integer, ClientSubject>, the form
     * getClientSubjectsMap parses.
     */
    public static void putClientsSubjectsMap(Context context, String clientSubjectEvents) {
        putString(context, CLIENT_SUBJECT_EVENTS, clientSubjectEvents);
    }

    public static void putPushMessageMap(Context context, String pushMessageMap) {
        putString(context, PUSH_MESSAGE_TEXTS, pushMessageMap);
    }

    public static void putPushMessageTimestampMap(Context context, String pushMessageMap) {
        putString(context, PUSH_MESSAGE_TIMESTAMPS, pushMessageMap);
    }

    public static void putGeofencesTimestamps(Context context, String geofencesIds) {
        putString(context, PUSH_GEOFENCES_TIMESTAMPS, geofencesIds);
    }

    public static Map<Integer, ClientSubject> getClientSubjectsMap(Context context) {
        String preference =  getString(context, CLIENT_SUBJECT_EVENTS);
        if (preference == null) {
            return new HashMap<>();
        } else {
            // The anonymous subclass captures the full generic type at runtime. Gson writes
            // integer map keys as JSON strings and converts them back to Integer here.
            Type type = new TypeToken<Map<Integer, ClientSubject>>(){}.getType();
            Map<Integer, ClientSubject> clientSubjectMap = new Gson().fromJson(preference, type);
            // Gson returns null for empty input or a literal null.
            if (clientSubjectMap == null) {
                clientSubjectMap = new HashMap<>();
            }

            return clientSubjectMap;
        }
    }

    /**
     * Reads what putPushMessageMap stored.
     */
    public static Map<Integer, PushMessage> getPushMessageMap(Context context) {
        String preference =  getString(context, PUSH_MESSAGE_TEXTS);
        if (preference == null) {
            return new HashMap<>();
        } else {
            Type type = new TypeToken<Map<Integer, PushMessage>>(){}.getType();
            Map<Integer, PushMessage> pushMessageMap = new Gson().fromJson(preference, type);
            if (pushMessageMap == null) {
                pushMessageMap = new HashMap<>();
            }

            return pushMessageMap;
        }
    }

    /**
     * Reads what putPushMessageTimestampMap stored, under PUSH_MESSAGE_TIMESTAMPS.
     */
    public static Map<Integer, Long> getSubjectsTimestampsMap(Context context) {
        String preference =  getString(context, PUSH_MESSAGE_TIMESTAMPS);
        if (preference == null) {
            return new HashMap<>();
        } else {
            Type type = new TypeToken<Map<Integer, Long>>(){}.getType();
            Map<Integer, Long> pushMessageTimestamp = new Gson().fromJson(preference, type);
            if (pushMessageTimestamp == null) {
                pushMessageTimestamp = new HashMap<>();
            }

            return pushMessageTimestamp;
        }
    }

    /**
     * Reads what putGeofencesTimestamps stored.
     */
    public static Map<Integer, Long> getGeofencesTimestampsMap(Context context) {
        String preference =  getString(context, PUSH_GEOFENCES_TIMESTAMPS);
        if (preference == null) {
            return new HashMap<>();
        } else {
            Type type = new TypeToken<Map<Integer, Long>>(){}.getType();
            Map<Integer, Long> pushMessageTimestamp = new Gson().fromJson(preference, type);
            if (pushMessageTimestamp == null) {
                pushMessageTimestamp = new HashMap<>();
            }

            return pushMessageTimestamp;
        }
    }

    /**
     * Nests a second prefix inside GeofencePreferences' key, so requestId 7 becomes
     * "geofence_request_id_push_event_7".
     */
    public static void setPushEventGeozoneValue(Context context, int requestId, boolean value) {
        GeofencePreferences.setGeozoneValue(context, "push_event_" + requestId, value);
    }

    public static boolean isInsidePushEventGeozone(Context context, int requestId) {
        return GeofencePreferences.isInsideGeozone(context, "push_event_" + requestId);
    }

    /**
     * putString with a null value removes the key.
     */
    public static void clearData(Context context) {
        putClientsSubjectsMap(context, null);
        putGeofencesTimestamps(context, null);
        putPushMessageMap(context, null);
        putPushMessageTimestampMap(context, null);
    }

}
