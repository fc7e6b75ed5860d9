package su.priritia.pivnoidvor

import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        Host.settle()
        Host.closeAll()
        Host.settle()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Host.apiInstance.set(null, null)
        EventBus.getDefault().removeAllStickyEvents()
        Controller.city = null
        Controller.token = null
        Controller.lastNetworkState = null
        Controller.showGeoDialog = true
    }
}
