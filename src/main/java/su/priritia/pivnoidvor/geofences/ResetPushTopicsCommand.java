/*
 * Unsubscribes from the Firebase push topic of each client subject stored in PushPreferences. A
 * null or empty map ends at once.
 */
package su.priritia.pivnoidvor.geofences;

import android.content.Context;

import java.util.Map;

import su.priritia.pivnoidvor.firebase.FirebasePushesUtils;
import su.priritia.pivnoidvor.helpers.WithContextCommand;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.model.ClientSubject;

public class ResetPushTopicsCommand implements WithContextCommand {

    @Override
    public void execute(Context context) {
        Map<Integer, ClientSubject> subjectNearbyMap = PushPreferences.getClientSubjectsMap(context);
        if (subjectNearbyMap == null || subjectNearbyMap.size() == 0) {
            return;
        }

        for (ClientSubject clientSubject : subjectNearbyMap.values()) {
            unscubscribeFromTopic(clientSubject);
        }
    }

    /**
     * Null subjects and subjects with no push topic are skipped rather than passed on.
     */
    private void unscubscribeFromTopic(ClientSubject subject) {
        if (subject == null || subject.getPushTopic() == null) {
            return;
        }

        FirebasePushesUtils.unsubscribeFromTopic(subject.getPushTopic());
    }
}
