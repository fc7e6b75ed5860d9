/*
 * Receives Firebase Cloud Messaging messages and, only when one carries a notification payload,
 * passes its title, body and data map to ShowNotify to post a system notification. Messages
 * without that payload are only logged, and nothing more is done with them.
 */
package su.priritia.pivnoidvor.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.notification != null) {
            log("Message Notification Body: " + remoteMessage.notification?.body)
            val title = remoteMessage.notification?.title
            val body = remoteMessage.notification?.body
            val data = remoteMessage.data
            showNotify(title, body, data)
        } else {
            log("remoteMessage.getNotification() == null")
        }
    }

    private fun showNotify(title: String?, body: String?, data: Map<String, String>) {
        val showNotify = ShowNotify()
        showNotify.show(this, title, body, data)
    }

    companion object {
        /**
         * While this is false, log() prints nothing, so the logging calls in onMessageReceived
         * have no visible effect.
         */
        private const val INNER_LOG = false

        @JvmStatic
        private fun log(obj: Any?) {
            if (INNER_LOG) {
                if (obj is Throwable) {
                    obj.printStackTrace()
                } else {
                    println(obj)
                }
            }
        }
    }
}
