/*
 * Broadcast receiver that reads the "push_event_id" extra, defaulting to 0 when it is absent, and
 * runs the notification check for that client subject.
 */
package su.priritia.pivnoidvor.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckPushEventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int clientSubjectId = intent.getIntExtra("push_event_id", 0);
        new CheckPushEventForNotifyCommand(clientSubjectId).execute(context);
    }
}
