/*
 * Subscribes the device to Firebase Cloud Messaging topics and unsubscribes it from them. The
 * PushSettingsItem overloads act only when the item is non-null and its subscribe flag is nonzero,
 * and then pass fcm_topic on to the String overloads. Those ignore null or empty names, and they
 * log any exception thrown by FirebaseMessaging instead of rethrowing it.
 * unsubscribeFromZeroTopics works the other way round: it sends items whose flag is zero straight
 * to the String overload.
 */
package su.priritia.pivnoidvor.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import su.priritia.pivnoidvor.geofences.model.PushSettingsItem;

public class FirebasePushesUtils {
    private static final String TAG = FirebasePushesUtils.class.toString();

    public static void subscribeToTopic(PushSettingsItem pushSettingsItem) {
        Log.v(TAG, "subscribeToTopic");
        if ((pushSettingsItem == null) || (pushSettingsItem.subscribe == 0)) return;
        Log.v(TAG, "subscribeToTopic, pushSettingsItem.fcm_topic = " + pushSettingsItem.fcm_topic);
        subscribeToTopic(pushSettingsItem.fcm_topic);
    }

    public static void subscribeToTopic(String topicName) {
        Log.v(TAG, "subscribeToTopic topicName");
        if ((topicName == null) || (topicName.length() == 0)) return;

        try {
            Log.d(TAG, "подписываемся на топик: " + topicName);
            // The call returns a Task that is never awaited, so a failed subscription is not
            // reported here; the catch covers only exceptions thrown synchronously.
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } catch (Exception e) {
            Log.e(TAG, "subscribeToTopic " + e.getMessage());
        }
    }

    public static void unsubscribeFromTopic(PushSettingsItem pushSettingsItem) {
        Log.v(TAG, "unsubscribeFromTopic");
        if ((pushSettingsItem == null) || (pushSettingsItem.subscribe == 0)) return;
        Log.v(TAG, "unsubscribeFromTopic, pushSettingsItem.fcm_topic = " + pushSettingsItem.fcm_topic);
        unsubscribeFromTopic(pushSettingsItem.fcm_topic);
    }

    public static void unsubscribeFromTopic(String topicName) {
        Log.v(TAG, "unsubscribeFromTopic topicName");
        if ((topicName != null) && (topicName.length() != 0)) {
            try {
                Log.d(TAG, "отписываемся от топика: " + topicName);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
            } catch (Exception e) {
                Log.e(TAG, "unsubscribeFromTopic " + e.getMessage());
            }
        }
    }

    /**
     * Only the map's values are read and the keys are ignored; a null map or a null value throws
     * NullPointerException.
     */
    public static void unsubscribeFromZeroTopics(Map<String, PushSettingsItem> map) {
        for (PushSettingsItem pushSettingsItem : map.values()) {
            if (pushSettingsItem.subscribe == 0) {
                // the item overload skips items with subscribe == 0, so go by topic name
                unsubscribeFromTopic(pushSettingsItem.fcm_topic);
            }
        }
    }

}
