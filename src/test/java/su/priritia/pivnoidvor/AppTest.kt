package su.priritia.pivnoidvor

import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import okhttp3.OkHttpClient
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import su.priritia.pivnoidvor.network.Api
import java.util.concurrent.TimeUnit

/**
 * Robolectric keeps one class loader for many tests, where Android starts a new process per run:
 * the activities a test started are ended and what a process holds for its life is dropped after each test,
 * once the app's requests in flight have answered, so that no answer reaches the next test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() = Host.startBackend()
        @AfterClass @JvmStatic fun stopBackend() = Host.backend.stop()
    }

    @After fun newProcess() {
        settle()
        Host.closeAll()
        settle()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Api::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        EventBus.getDefault().removeAllStickyEvents()
        Controller.city = null
        Controller.token = null
        Controller.lastNetworkState = null
        Controller.showGeoDialog = true
    }

    /** Runs the main looper until the app's HTTP client has had no call running for 300 ms (10 s at most). */
    private fun settle() {
        val api = Api::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) ?: return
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
}
