/*
 * Registers push-event geofences again from scratch for a given subject list. It first removes all
 * geofences tied to the shared PendingIntent. Only after that succeeds does it clear the
 * "push_event_geofences_set" flag, mark each stored subject as outside its geozone, and run
 * SetPushEventGeofencesCommand. The flag must be cleared first because that command returns early
 * while the flag is true. If removal fails, none of these later steps run.
 */
package su.priritia.pivnoidvor.geofences;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import su.priritia.pivnoidvor.helpers.WithContextCommand;
import su.priritia.pivnoidvor.helpers.preferences.Preferences;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.model.ClientSubject;

public class RefreshPushEventGeofencesValuesCommand implements WithContextCommand {

    private final List<ClientSubject> clientSubjects;

    public RefreshPushEventGeofencesValuesCommand(List<ClientSubject> clientSubjects) {
        this.clientSubjects = clientSubjects;
    }

    @Override
    public void execute(Context context) {
        GeofencesUtils.resetGeofences(context, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                resetPreferencesValues(context);
                SetPushEventGeofencesCommand setPushEventGeofencesCommand = new SetPushEventGeofencesCommand(clientSubjects);
                setPushEventGeofencesCommand.execute(context);
            }
        });
    }

    private void resetPreferencesValues(Context context) {
        Preferences.putBoolean(context, "push_event_geofences_set", false);

        // Ids come from the subject map stored in preferences, not from the list given to the
        // constructor.
        List<Integer> subjectsID = getPushEventIdList(context);
        if (subjectsID == null || subjectsID.size() == 0) {
            return;
        }

        for (Integer id : subjectsID) {
            PushPreferences.setPushEventGeozoneValue(context, id, false);
        }
    }

    /**
     * Returns null when no subject map is stored, and an empty list when the map is empty. Both
     * cases skip the geozone reset.
     */
    private List<Integer> getPushEventIdList(Context context) {
        Map<Integer, ClientSubject> subjectsMap = PushPreferences.getClientSubjectsMap(context);
        if (subjectsMap == null) {
            return null;
        }

        List<Integer> idList = new ArrayList<>();
        idList.addAll(subjectsMap.keySet());

        return idList;
    }

}
