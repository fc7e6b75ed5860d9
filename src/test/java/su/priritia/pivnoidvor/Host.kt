package su.priritia.pivnoidvor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import stub.backend.Backend
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.activity.SplashActivity
import su.priritia.pivnoidvor.fragments.base.FlowFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.LoginBody
import java.util.concurrent.TimeUnit

/**
 * The host's part, as Android does it: the backend stand-in, the launcher intent to SplashActivity,
 * the MainActivity that it starts, and the main looper run until a condition holds.
 */
object Host {
    lateinit var backend: Backend

    /** A fresh backend stand-in, which the app created next is pointed at. */
    fun startBackend() {
        backend = Backend.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
    }

    /** Runs [block] with the backend stand-in out of reach, then starts a fresh one. */
    fun withBackendStopped(block: () -> Unit) {
        backend.stop()
        try {
            block()
        } finally {
            startBackend()
        }
    }

    const val KNOWN_PHONE = "+79001234567"

    /** Logs in through the app's own Api and keeps the session as the SMS screen does, so the start opens MAIN. */
    fun loggedIn(phone: String = KNOWN_PHONE) {
        val context = RuntimeEnvironment.getApplication()
        val code = Api.getInstance().mobile().startLogin(phone).blockingGet()
        val body = LoginBody(phone, code)
        val response = Api.getInstance().mobile().login(body).blockingGet()
        UserPreferences.saveUserData(context, body.makeLoginData())
        UserPreferences.saveUserToken(context, response.token)
    }

    fun launch(extras: Intent.() -> Unit = {}): MainActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply(extras)
        val splash = open(SplashActivity::class.java, launcher).get()
        return open(MainActivity::class.java, shadowOf(splash).nextStartedActivity).get()
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts an activity as Android does; [closeAll] ends it when the test ends, as the process would. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }

    fun closeAll() {
        opened.asReversed().forEach { it.close() }
        opened.clear()
    }

    /** Runs the main looper, drawing the activity's window each frame as a screen would. */
    fun until(activity: Activity, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            val decor = activity.window.decorView
            if (decor.width > 0 && decor.height > 0) {
                decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
            }
            Thread.sleep(5)
        }
    }

    /** The Api singleton's field, which the app fills on its first call. */
    val apiInstance = Api::class.java.getDeclaredField("instance").apply { isAccessible = true }

    /** Runs the main looper until the app's HTTP client has had no call running for 300 ms (10 s at most). */
    fun settle() {
        val api = apiInstance.get(null) ?: return
        val retrofit = Api::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(api) as Retrofit? ?: return
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher()
        val end = System.currentTimeMillis() + 10000
        var quiet = System.currentTimeMillis()
        while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (dispatcher.runningCallsCount() > 0) quiet = System.currentTimeMillis()
            Thread.sleep(10)
        }
    }

    fun screen(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.frameContainer)

    /** The screen (Fragments state) that the activity shows. */
    fun state(activity: MainActivity): Fragments? = screen(activity)?.let {
        FlowFragment::class.java.getDeclaredMethod("getFragmentType").apply { isAccessible = true }.invoke(it) as Fragments
    }

    fun texts(v: View?): List<String> = when (v) {
        null -> emptyList()
        is TextView -> if (v.isShown && v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
