/*
 * Registers push-event geofences unless the "push_event_geofences_set" flag is already true or
 * fine location permission is missing. It uses the list given to the constructor; with none, it
 * copies every stored subject from PushPreferences. GeofencesUtils sets the flag once registration
 * succeeds.
 */
package su.priritia.pivnoidvor.geofences;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import su.priritia.pivnoidvor.helpers.WithContextCommand;
import su.priritia.pivnoidvor.helpers.preferences.Preferences;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.model.ClientSubject;

public class SetPushEventGeofencesCommand implements WithContextCommand {

    private List<ClientSubject> clientSubjects;

    public SetPushEventGeofencesCommand() {
        // use setPushEvents
    }

    public SetPushEventGeofencesCommand(List<ClientSubject> clientSubjects) {
        this.clientSubjects = clientSubjects;
    }

    @Override
    public void execute(Context context) {
        // While the flag is true nothing is registered again.
        // RefreshPushEventGeofencesValuesCommand clears it before calling this.
        if (Preferences.getBoolean(context, "push_event_geofences_set")) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // If no subject map is stored, the list stays null and GeofencesUtils returns without
        // registering anything.
        if (clientSubjects == null) {
            setPushEvents(context);
        }

        GeofencesUtils.setPushEventsGeofencesSubjects(context, this.clientSubjects);
    }

    private void setPushEvents(Context context) {
        Map<Integer, ClientSubject> subjectMap = PushPreferences.getClientSubjectsMap(context);

        if (subjectMap != null) {
            this.clientSubjects = new ArrayList<>();
            this.clientSubjects.addAll(subjectMap.values());
        }
    }
}
