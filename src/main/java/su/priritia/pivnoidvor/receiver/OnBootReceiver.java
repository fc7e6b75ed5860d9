/*
 * On every broadcast it receives, resets push topics and then rebuilds geofences for the client
 * subjects. When PushPreferences holds a non-empty subject map, that map is used directly.
 * Otherwise GetClientSubjectCommand fetches the subjects first, and the geofences are refreshed
 * from preferences only when that command reports success.
 */
package su.priritia.pivnoidvor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.pivnoidvor.geofences.RefreshPushEventGeofencesValuesCommand;
import su.priritia.pivnoidvor.geofences.ResetPushTopicsCommand;
import su.priritia.pivnoidvor.helpers.GetClientSubjectCommand;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.LambdaObserver;
import su.priritia.pivnoidvor.network.model.ClientSubject;

//обрабатываем включение телефона
public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        checkClientSubjects(context);
    }

    /**
     * Copies the map values into a List because the refresh command takes one; the integer keys
     * are dropped.
     */
    private void refreshGeofences(Context context, Map<Integer, ClientSubject> clientSubjects) {
        List<ClientSubject> subjects = new ArrayList<>();
        subjects.addAll(clientSubjects.values());

        new RefreshPushEventGeofencesValuesCommand(subjects).execute(context);
    }

    private void checkClientSubjects(final Context context) {
        new ResetPushTopicsCommand().execute(context);
        Map<Integer, ClientSubject> clientSubjects = PushPreferences.getClientSubjectsMap(context);
        if (clientSubjects != null && clientSubjects.size() != 0) {
            refreshGeofences(context, clientSubjects);
        } else {
            // The callback runs after the fetch finishes and rereads PushPreferences, so the
            // geofences are built from whatever the fetch stored there.
            new GetClientSubjectCommand(new LambdaObserver<>(new Function1<Boolean, Unit>() {

                @Override
                public Unit invoke(Boolean ok) {
                    if (ok) {
                        Map<Integer, ClientSubject> clientSubjects = PushPreferences.getClientSubjectsMap(context);
                        refreshGeofences(context, clientSubjects);
                    }

                    return Unit.INSTANCE;
                }
            })).execute(context);
        }
    }
}
