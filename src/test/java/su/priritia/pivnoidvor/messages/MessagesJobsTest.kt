/*
 * Tests pushes, geofence notifications, deep links, network state and boot handling by giving the
 * app the same inputs Android, Firebase and Play services give it: the RECEIVE broadcast, service
 * starts, PendingIntent sends and geofence intents. Posted notifications are read from
 * NotificationManager's shadow and tapped by sending their content intent; MainActivity is then
 * opened with the started intent and Host waits for the expected fragment. Background work is
 * waited for with await, which runs the main looper between checks. The later tests check the
 * underlying rules directly: how a URI maps to a fragment and arguments, how an intent's link is
 * classified, and when a stored push is shown for a subject.
 */
package su.priritia.pivnoidvor.messages

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import com.google.android.gms.location.Geofence
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import su.priritia.flowcontrol.events.SwitchFragmentEvent
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.activity.SplashActivity
import su.priritia.pivnoidvor.firebase.MyFirebaseMessagingService
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.geofences.CheckPushEventForNotifyCommand
import su.priritia.pivnoidvor.geofences.GeofenceTransitionsIntentReceiver
import su.priritia.pivnoidvor.geofences.GeofencesUtils
import su.priritia.pivnoidvor.geofences.SetPushEventGeofencesCommand
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkIntentHandler
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkTypeHandler
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkUriHandler
import su.priritia.pivnoidvor.helpers.preferences.GeofencePreferences
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.model.PushMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Pushes, geofence notices, deep links, network state and boot, driven as Android, Firebase and Play services drive them. */
class MessagesJobsTest : AppTest() {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Every notification posted so far in the test, read from the shadow.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun titles() = notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * Calls onMessageReceived directly on a created service, without the broadcast path fcm takes;
     * the pairs become the message's bundle.
     */
    private fun push(vararg pairs: Pair<String, String>) = MyFirebaseMessagingService::class.java.let {
        Robolectric.setupService(it).onMessageReceived(RemoteMessage(Bundle().apply { pairs.forEach { (k, v) -> putString(k, v) } }))
    }

    /** Waits, running the main looper, for work on the app's background threads. */
    private fun await(condition: () -> Boolean) {
        // Allows 15 s of real time, idling the main looper every 20 ms so posts from background
        // threads run; on timeout check throws IllegalStateException.
        val end = System.currentTimeMillis() + 15000
        while (!condition()) { check(System.currentTimeMillis() < end) { "timed out" }; Host.idle(); Thread.sleep(20) }
    }

    /** An FCM message as Play services hands it over: the RECEIVE broadcast, then the service Firebase starts. */
    private fun fcm(vararg pairs: Pair<String, String>) {
        // The RECEIVE action aimed at the app's package with the foreground flag; the pairs are
        // raw message keys such as gcm.notification.title.
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply { pairs.forEach { (k, v) -> putExtra(k, v) } })
        var started: Intent? = null
        // The receiver is expected to start the messaging service; Robolectric only records that
        // start, so its intent is polled for and the service is built and started with it by hand.
        await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.also { started = it } != null }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, started).create().startCommand(0, 1)
    }

    private fun MainActivity.type(id: Int, text: String) = Host.screen(this)!!.requireView().findViewById<EditText>(id).setText(text)
    private fun MainActivity.button(id: Int): View = Host.screen(this)!!.requireView().findViewById<View>(id).findViewById(R.id.tvLoginButton)

    /** A tap on the notification: its PendingIntent is sent, and the intent it starts is returned. */
    private fun tap(n: Notification): Intent {
        // Sending the PendingIntent makes Robolectric record the start, which is then taken from
        // the application's shadow.
        n.contentIntent.send()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /** Opens MainActivity with the intent a notification's tap sends. */
    private fun open(n: Notification): MainActivity = Host.open(MainActivity::class.java, tap(n)).get()

    /** The intent Play services sends to the app's PendingIntent on a transition. */
    private fun geofenceEvent(transition: Int, vararg ids: String) = Intent().apply {
        // Keys Play services puts in the intent it sends: the transition, and each geofence as a
        // marshalled Parcel in a list.
        putExtra("com.google.android.location.intent.extra.transition", transition)
        putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList(ids.map { id ->
            val fence = Geofence.Builder().setRequestId(id).setCircularRegion(54.7, 20.5, 150f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
            // The fence is written into a Parcel and its bytes taken before the Parcel is
            // recycled.
            Parcel.obtain().run { (fence as Parcelable).writeToParcel(this, 0); marshall().also { recycle() } }
        }))
    }

    @Test fun pushShowsNotificationThatOpensHomeThenItsLink() {
        Host.loggedIn()
        // A push with only a link and no notification part must post nothing.
        push("uri" to "pivdvor://gifts")
        assertEquals(0, notifications.size)
        // gcm.n.e=1 marks a notification message, so the title and body are displayed while the
        // uri goes along as data.
        fcm("gcm.n.e" to "1", "gcm.notification.title" to "Новости", "gcm.notification.body" to "Новый лагер", "uri" to "pivdvor://news?id=1")
        await { notifications.isNotEmpty() }
        val n = notifications.single()
        assertEquals(Consts.Notifications.DEFAULT_NOTIFICATIONS_CHANNEL_ID, n.channelId)
        assertEquals("Новости", n.extras.getString(Notification.EXTRA_TITLE))
        val main = open(n)
        Host.until(main) { Host.state(main) == Fragments.NEWS_ITEM && Host.texts(Host.screen(main)?.view).contains("Новый лагер") }
        main.onBackPressed()
        // Back from the item lands on home, so the link opens above home rather than instead of
        // it.
        assertEquals(Fragments.MAIN, Host.state(main))
    }

    @Test fun eachPushOpensItsOwnContent() {
        Host.loggedIn()
        fcm("gcm.n.e" to "1", "gcm.notification.title" to "A", "uri" to "pivdvor://news?id=1")
        fcm("gcm.n.e" to "1", "gcm.notification.title" to "B", "uri" to "pivdvor://gifts")
        await { notifications.size == 2 }
        // Taps the notification with that title, so the two can be tapped in any order.
        fun tap(title: String) = tap(notifications.first { it.extras.getString(Notification.EXTRA_TITLE) == title })
        // B opens gifts on a new activity; A then reaches the same activity as a new intent and
        // must switch to its news item, so each notification keeps its own link.
        val controller = Host.open(MainActivity::class.java, tap("B"))
        val main = controller.get()
        Host.until(main) { Host.state(main) == Fragments.GIFTS }
        controller.newIntent(tap("A"))
        Host.until(main) { Host.state(main) == Fragments.NEWS_ITEM }
    }

    @Test fun linkThroughSplashOnColdStartOpensAboveHome() {
        Host.loggedIn()
        // A cold start with a link extra must end on the news item with home beneath it.
        val main = Host.launch { putExtra("link", "pivdvor://news?id=1") }
        Host.until(main) { Host.state(main) == Fragments.NEWS_ITEM && Host.texts(Host.screen(main)?.view).contains("Новый лагер") }
        main.onBackPressed()
        assertEquals(Fragments.MAIN, Host.state(main))
    }

    @Test fun geofenceEnterAfterLoginShowsTheShopsPush() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.AUTH_PHONE }
        // The phone is typed without +7; the code entered is the backend's SMS code for the full
        // known number.
        main.type(R.id.etPhoneNumber, "9001234567")
        main.button(R.id.loginButton).performClick()
        Host.until(main) { Host.state(main) == Fragments.AUTH_SMS }
        main.type(R.id.etCode, Host.backend.lastSmsCode(Host.KNOWN_PHONE))
        main.button(R.id.loginButton).performClick()
        // Waits for home and for the stored push of subject 1 fetched after login.
        Host.until(main) { Host.state(main) == Fragments.MAIN && PushPreferences.getPushMessageMap(app).containsKey(1) }
        // Runs the geofence setup directly, then takes the PendingIntent handed to Play services.
        SetPushEventGeofencesCommand().execute(app)
        val handOver = GeofencesUtils.getGeofencePendingIntent(app)
        // The PendingIntent must be mutable so the sender can add the event's extras when it
        // fires.
        assertTrue(shadowOf(handOver).flags and PendingIntent.FLAG_MUTABLE != 0)
        // Delivers an ENTER for push_event_1 through that PendingIntent, as Play services would.
        handOver.send(app, 0, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "push_event_1"))
        Host.until(main) { notifications.isNotEmpty() }
        assertEquals("Вы рядом с нами", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(notifications[0].contentIntent).savedIntent.component?.className)
    }

    @Test fun deepLinksFromPushAndSplashInRunningApp() {
        Host.loggedIn()
        val controller = Host.open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        val main = controller.get()
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        push("gcm.n.e" to "1", "gcm.notification.title" to "Сайт", "uri" to "https://example.org/beer")
        // The notification's saved intent goes to the running activity, which must hand the web
        // link on as a VIEW intent.
        controller.newIntent(shadowOf(notifications[0].contentIntent).savedIntent)
        val out = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://example.org/beer", out.dataString)
        // An unknown internal link leaves home in place and starts nothing.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("uri", "pivdvor://nowhere"))
        Host.idle()
        assertEquals(Fragments.MAIN, Host.state(main))
        assertEquals(null, shadowOf(main).nextStartedActivity)
        val splash = Host.open(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("link", "pivdvor://gifts")).get()
        // SplashActivity with a link forwards an intent; given to the running activity, it must
        // open gifts.
        controller.newIntent(shadowOf(splash).nextStartedActivity)
        Host.until(main) { Host.state(main) == Fragments.GIFTS }
    }

    @Test fun bootRefreshesShopsAndPushes() {
        Host.loggedIn()
        // The boot broadcast should refresh the stored shops and pushes from the backend.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        await { PushPreferences.getPushMessageMap(app).containsKey(1) }
        assertEquals("shop_1", PushPreferences.getClientSubjectsMap(app)[1]?.pushTopic)

        // with the backend out of reach, the stored pushes stay
        PushPreferences.putClientsSubjectsMap(app, "{}")
        Host.withBackendStopped {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            Host.settle()
            assertTrue(PushPreferences.getPushMessageMap(app).containsKey(1))
        }
    }

    @Test fun networkStateFollowsBroadcastsAndOfflineStartOpensBarcode() {
        Host.loggedIn()
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The current network, reused for the callbacks below.
        val wifi = cm.activeNetwork!!
        assertEquals(true, Controller.lastNetworkState)
        // Network info now reports disconnected, and two CONNECTIVITY_ACTION broadcasts follow.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        repeat(2) { app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)) }
        Host.idle()
        // However many broadcasts arrive, one network callback is registered.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
        // Losing the network through the callback is what sets the stored state to offline.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(wifi) }
        assertEquals(false, Controller.lastNetworkState)
        // A cached barcode lets the next launch open the offline barcode screen.
        UserPreferences.saveUserBarcode(app, BarCodeModel.make("1234567890", BarcodeFormat.CODE_128))
        val next = Host.launch()
        Host.until(next) { Host.state(next) == Fragments.BARCODE_OFFLINE }
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(wifi) }
        assertEquals(true, Controller.lastNetworkState)
        Host.closeAll()
        // Closing every activity must unregister the callback.
        assertEquals(0, shadowOf(cm).networkCallbacks.size)
    }

    // ---- the rules these jobs rest on ----

    private fun links(uri: String) = mutableListOf<Pair<Fragments, Bundle>>().also { DeepLinkUriHandler { l -> it += l }.invoke(uri) }
        .map { (f, b) -> "$f" + b.keySet().sorted().joinToString("") { k -> " $k=${b.get(k)}" } }

    /**
     * links gathers each fragment and arguments pair DeepLinkUriHandler reports and renders it as
     * the fragment name followed by its argument keys, sorted, with their values; an empty list
     * means the link is ignored.
     */
    @Test fun deepLinkRules() {
        assertEquals(listOf("NEWS_ITEM ArgsBuilder_ID=7"), links("pivdvor://news?id=7"))
        // A single slash after the scheme is accepted as well.
        assertEquals(listOf("NEWS_ITEM ArgsBuilder_ID=2777"), links("pivdvor:/news?id=2777"))
        assertEquals(listOf("NEWS"), links("pivdvor://news"))
        assertEquals(listOf("FRIENDS_LEVEL_1"), links("pivdvor://friends"))
        assertEquals(listOf("GIFTS"), links("pivdvor://gifts"))
        assertEquals(listOf("MY_ORDERS"), links("pivdvor://orders"))
        assertEquals(listOf("ORDER_INFO ArgsBuilder_ID=3"), links("pivdvor://orders?id=3"))
        assertEquals(listOf("INFO"), links("pivdvor://profile"))
        assertEquals(listOf("MAIN"), links("pivdvor://feed"))
        // my=false gives the catalog list; my=true with an id and type opens the item, with the
        // flag, id and type in BOOLEAN, ID and TEXT.
        assertEquals(listOf("CATALOG"), links("pivdvor://catalog?my=false"))
        assertEquals(listOf("CATALOG_ITEM ArgsBuilder_BOOLEAN=true ArgsBuilder_ID=5 ArgsBuilder_TEXT=beer"),
            links("pivdvor://catalog?id=5&my=true&type=beer"))
        // Unknown hosts, promo among them, give no screen.
        assertEquals(emptyList<String>(), links("pivdvor://promo"))
        assertEquals(emptyList<String>(), links("pivdvor://nowhere"))

        // Records each link type and URI DeepLinkIntentHandler reports.
        fun type(intent: Intent) = mutableListOf<String>().also { r ->
            DeepLinkIntentHandler { t, u -> r += "$t $u" }.handleIntent(intent) }
        // A VIEW intent's data counts as external even with the app's scheme; from the uri extra,
        // http and https are external, pivdvor is internal, and any other scheme or a missing uri
        // is undefined.
        assertEquals(listOf("EXTERNAL pivdvor://news"), type(Intent(Intent.ACTION_VIEW, Uri.parse("pivdvor://news"))))
        assertEquals(listOf("EXTERNAL http://a.example"), type(Intent().putExtra("uri", "http://a.example")))
        assertEquals(listOf("EXTERNAL https://a.example"), type(Intent().putExtra("uri", "https://a.example")))
        assertEquals(listOf("INTERNAL pivdvor://gifts"), type(Intent().putExtra("uri", "pivdvor://gifts")))
        assertEquals(listOf("UNDEFINED ftp://a.example"), type(Intent().putExtra("uri", "ftp://a.example")))
        assertEquals(listOf("UNDEFINED null"), type(Intent()))
        // An intent with extras but none named uri reports nothing, while an intent with no extras
        // at all reports UNDEFINED null.
        assertEquals(emptyList<String>(), type(Intent().putExtra("title", "t")))

        // The type handler posts a sticky SwitchFragmentEvent carrying the target state on the
        // default EventBus.
        DeepLinkTypeHandler().invoke(Fragments.GIFTS, Bundle())
        assertEquals(Fragments.GIFTS, EventBus.getDefault().getStickyEvent(SwitchFragmentEvent::class.java).state)
    }

    /**
     * Local time with no zone, moved from now by the offset in milliseconds.
     */
    private fun stamp(offsetMs: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() + offsetMs))

    /** Shows the stored push of subject [id] when the command for [subject] runs; true if a notification appeared. */
    private fun check(subject: Int, start: String?, end: String?, inZone: Boolean = true, id: Int = 5): Boolean {
        // Marks subject id in or out of its zone, gives the command in-memory maps holding one
        // push for id dated start to end and an empty timestamps map, runs it and compares the
        // notification count.
        val before = notifications.size
        PushPreferences.setPushEventGeozoneValue(app, id, inZone)
        CheckPushEventForNotifyCommand(subject).apply {
            setClientSubjectMap(mapOf(id to ClientSubject().apply { subjectId = id }))
            setPushMessageMap(mapOf(id to PushMessage().apply { title = "Акция"; subjectId = id; clientPushId = 1; startDate = start; endDate = end }))
            setPushSubjectTimestampsMap(HashMap())
        }.execute(app)
        return notifications.size > before
    }

    @Test fun pushDateWindowAndZoneState() {
        // One day in milliseconds.
        val day = 86_400_000L
        // Inside the zone and within a window from a day ago to a day ahead, the push shows and
        // its subject gets a recorded show time.
        assertTrue(check(5, stamp(-day), stamp(day)))
        assertTrue(titles().contains("Акция"))
        assertTrue(PushPreferences.getSubjectsTimestampsMap(app)[5]!! > 0)
        // A window wholly past or wholly future, a missing start, being outside the zone, or a
        // command for subject 6 when only 5 is stored each show nothing.
        assertFalse(check(5, stamp(-2 * day), stamp(-day)))
        assertFalse(check(5, stamp(day), stamp(2 * day)))
        assertFalse(check(5, null, stamp(day)))
        assertFalse(check(5, stamp(-day), stamp(day), inZone = false))
        assertFalse(check(6, stamp(-day), stamp(day)))

        // the zone state as the receiver keeps it: ENTER/DWELL inside, EXIT outside; a malformed id is skipped
        PushPreferences.putClientsSubjectsMap(app, Gson().toJson(mapOf(5 to ClientSubject().apply { subjectId = 5 })))
        PushPreferences.putPushMessageMap(app, Gson().toJson(mapOf(5 to PushMessage().apply {
            title = "Рядом"; subjectId = 5; startDate = stamp(-day); endDate = stamp(day) })))
        val before = notifications.size
        // DWELL marks each id inside, including push_event_abc whose id is not a number; only
        // subject 5 has a push, so exactly one notification is added.
        GeofenceTransitionsIntentReceiver().onReceive(app, geofenceEvent(Geofence.GEOFENCE_TRANSITION_DWELL, "push_event_abc", "push_event_5"))
        assertTrue(GeofencePreferences.isInsideGeozone(app, "push_event_5") && GeofencePreferences.isInsideGeozone(app, "push_event_abc"))
        assertEquals(before + 1, notifications.size)
        assertTrue(titles().contains("Рядом"))
        // EXIT marks subject 5 outside.
        GeofenceTransitionsIntentReceiver().onReceive(app, geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, "push_event_5"))
        assertFalse(PushPreferences.isInsidePushEventGeozone(app, 5))
        // ENTER for subject 9, which has no stored push, adds no notification.
        GeofenceTransitionsIntentReceiver().onReceive(app, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "push_event_9"))
        assertEquals(before + 1, notifications.size)
    }
}
