/*
 * Receives an activity result forwarded by a host, using Activity.onActivityResult's arguments.
 */
package su.priritia.pivnoidvor.helpers;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
