/*
 * Builds and posts Android notifications that share one icon set, a white accent colour, the
 * default sound and auto-cancel, and whose tap opens an activity through a one-shot immutable
 * PendingIntent. Each public show overload leads to its own private builder. The PushMessage one
 * takes a caller-made intent and request code and uses the message's clientPushId as the
 * notification id. The map one wraps title, body and data into an intent for MainActivity and uses
 * a fresh random number as both notification id and request code. genBuilder picks the channel
 * builder on Android O and later.
 */
package su.priritia.pivnoidvor.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import java.util.Random

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.network.model.PushMessage

class ShowNotify {
    /**
     * Each read draws a new value from a new Random and flips a negative one, e.g. -42 becomes 42.
     */
    private val randomInt: Int
        private get() {
            val random = Random()
            val i = random.nextInt()
            return if (i < 0) {
                i * -1
            } else i
        }

    fun show(context: Context, title: String?, body: String?, data: Map<String, String>?) {
        showNotify(context, title, body, data)
    }

    fun show(context: Context, pushText: PushMessage, intent: Intent, requestCode: Int) {
        showNotify(
            context, pushText.clientPushId, pushText.title,
            pushText.body, intent, requestCode
        )
    }

    private fun showNotify(
        context: Context, id: Int?, title: String?, body: String?,
        intent: Intent, requestCode: Int
    ) {
        val builder = genBuilder(context)
            .setSmallIcon(R.drawable.icon_status_bar)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.icon_notification))
            .setColor(ContextCompat.getColor(context, R.color.white))
            .setContentTitle(title)
            .setContentText(body)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setAutoCancel(true)
        builder.setContentIntent(getPendingActivity(context, intent, requestCode))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A PushMessage with no clientPushId is posted under id 0, so each such notification
        // replaces the previous one with that id.
        manager.notify(id ?: 0, builder.build())
    }

    private fun showNotify(
        context: Context, title: String?, body: String?,
        data: Map<String, String>?
    ) {
        val builder = genBuilder(context)
        builder.setSmallIcon(R.drawable.icon_status_bar)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.icon_notification))
            .setColor(ContextCompat.getColor(context, R.color.white))
            .setContentTitle(title)
            .setContentText(body)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setAutoCancel(true)
        // Every notification built from a data map gets an intent to MainActivity, under its own
        // id as request code, so each keeps its own extras.
        val id = randomInt
        builder.setContentIntent(
            getPendingActivity(
                context,
                generateIntent(context, title, body, data), id
            )
        )
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The same random number serves as request code and notification id, so two notifications
        // stay apart unless two draws happen to be equal.
        manager.notify(id, builder.build())
    }

    private fun genBuilder(context: Context): NotificationCompat.Builder {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a channel, given here by this id string.
            NotificationCompat.Builder(context, "Pivnoi Dvor Default Notifications")
        } else {
            // Before Android O there are no channels, so the builder takes only the context.
            NotificationCompat.Builder(context)
        }
    }

    private fun getPendingActivity(
        context: Context, intent: Intent,
        requestCode: Int
    ): PendingIntent {
        // The request code matters because intents that differ only in extras count as equal. With
        // the same code, getActivity would return the existing PendingIntent instead of one
        // carrying the new extras. FLAG_ONE_SHOT lets it be sent once, and FLAG_IMMUTABLE stops
        // others from changing the wrapped intent.
        return PendingIntent.getActivity(
            context, requestCode, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun generateIntent(
        context: Context, title: String?, body: String?,
        data: Map<String, String>?
    ): Intent {
        //Creating an Intent for Main Activity as we have to navigate as a result of Click Action
        val intent = Intent(context, MainActivity::class.java)
        // A null title or body is stored as an empty string, so MainActivity always finds both
        // extras.
        if (title != null) {
            intent.putExtra("title", title)
        } else {
            intent.putExtra("title", "")
        }
        if (body != null) {
            intent.putExtra("body", body)
        } else {
            intent.putExtra("body", "")
        }
        //Add all the additional key-value pairs as extras
        if (data != null) {
            // Data entries are added after title and body, so a data key named "title" or "body"
            // overwrites those values.
            for ((key, value) in data) {
                intent.putExtra(key, value)
            }
        }
        return intent
    }
}
