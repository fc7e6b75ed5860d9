/*
 * Decides whether to show a geofence push notification for one client subject, and records when
 * one is shown. execute first fills each of the three maps that was not injected through a setter
 * by reading PushPreferences. It then requires that the subject id is known, that the stored
 * geozone state says the device is inside, and that the message's date window covers the current
 * time. When a notification is shown, the current time is put into the timestamp map under the
 * message's subject id. The whole map is then saved as JSON under "PUSH_MESSAGE_TIMESTAMPS".
 * Setters take effect only if called before execute.
 */
package su.priritia.pivnoidvor.geofences;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Map;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.activity.MainActivity;
import su.priritia.pivnoidvor.firebase.ShowNotify;
import su.priritia.pivnoidvor.helpers.WithContextCommand;
import su.priritia.pivnoidvor.helpers.preferences.Preferences;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter;
import su.priritia.pivnoidvor.network.model.ClientSubject;
import su.priritia.pivnoidvor.network.model.PushMessage;

public class CheckPushEventForNotifyCommand implements WithContextCommand {

    private final int clientSubjectId;
    /**
     * All three maps are keyed by client subject id; each stays null until it is injected or
     * loaded by checkData.
     */
    private Map<Integer, ClientSubject> clientSubjectMap;
    private Map<Integer, PushMessage> pushMessageMap;
    private Map<Integer, Long> pushSubjectTimestampsMap;

    public CheckPushEventForNotifyCommand(int clientSubjectId) {
        this.clientSubjectId = clientSubjectId;
    }

    @Override
    public void execute(Context context) {
        checkData(context);
        checkPush(context);
    }

    /**
     * Only null maps are read from preferences, so a caller that already holds the maps avoids
     * reading them again.
     */
    private void checkData(Context context) {
        if (clientSubjectMap == null) {
            setEvents(context);
        }
        if (pushMessageMap == null) {
            setTexts(context);
        }
        if (pushSubjectTimestampsMap == null) {
            setEventsTimestamps(context);
        }
    }

    private void setEvents(Context context) {
        this.clientSubjectMap = PushPreferences.getClientSubjectsMap(context);
    }

    private void setTexts(Context context) {
        this.pushMessageMap = PushPreferences.getPushMessageMap(context);
    }

    private void setEventsTimestamps(Context context) {
        this.pushSubjectTimestampsMap = PushPreferences.getSubjectsTimestampsMap(context);
    }

    private void checkPush(Context context) {
        // An id missing from the subject map ends the check without any notification.
        if (!clientSubjectMap.containsKey(clientSubjectId)) {
            return;
        }
        ClientSubject subject = clientSubjectMap.get(clientSubjectId);
        boolean isInGeozone = isInGeozone(context);
        PushMessage pushMessage = pushMessageMap.get(clientSubjectId);

        // The entry itself can be null even when the key exists, so subject is checked separately
        // from the containsKey test.
        if (subject != null && isInGeozone && isActualTimePeriod(pushMessage)) {
            showPushNotify(context, pushMessage);
        }
    }

    private boolean isInGeozone(Context context) {
        return PushPreferences.isInsidePushEventGeozone(context, clientSubjectId);
    }

    private void showPushNotify(Context context, PushMessage pushMessage) {
        Intent activityIntent = new Intent(context, MainActivity.class);
        new ShowNotify().show(context, pushMessageMap.get(pushMessage.getSubjectId()), activityIntent, Consts.RequestCode.GEO_PUSH);
        // The in-memory map is updated before being saved. A map injected by a caller is therefore
        // changed too, and later checks that share it see the new time.
        pushSubjectTimestampsMap.put(pushMessage.getSubjectId(), System.currentTimeMillis());
        Preferences.putString(context, "PUSH_MESSAGE_TIMESTAMPS", new Gson().toJson(pushSubjectTimestampsMap));
    }

    /**
     * Null message, or a missing or empty start or end date, gives false. Two parsed non-zero
     * bounds form an inclusive window: with start 1000 and end 2000, a current time of 2000 passes
     * and 2001 fails.
     */
    private boolean isActualTimePeriod(PushMessage pushMessage){
        if (pushMessage==null){
            return false;
        }
        long currentDate = System.currentTimeMillis();
        if( pushMessage.getStartDate() != null && pushMessage.getEndDate() != null
        && ! pushMessage.getStartDate().isEmpty() && ! pushMessage.getEndDate().isEmpty() ){
            long startDate = UtilsFormatter.getDateFromServerTime2( pushMessage.getStartDate() ).getTime();
            long endDate = UtilsFormatter.getDateFromServerTime2( pushMessage.getEndDate() ).getTime();
            // If either date parses to epoch 0, the window is not applied and the message counts
            // as current.
            if( startDate != 0 && endDate != 0 ){
                return ( currentDate >= startDate && currentDate <= endDate );
            }
            return true;
        }
        return false;
    }

    /**
     * Injecting a map here makes checkData skip reading it from preferences.
     */
    public void setClientSubjectMap(Map<Integer, ClientSubject> clientSubjectMap) {
        this.clientSubjectMap = clientSubjectMap;
    }

    public void setPushMessageMap(Map<Integer, PushMessage> pushMessageMap) {
        this.pushMessageMap = pushMessageMap;
    }

    public void setPushSubjectTimestampsMap(Map<Integer, Long> pushSubjectTimestampsMap) {
        this.pushSubjectTimestampsMap = pushSubjectTimestampsMap;
    }
}
