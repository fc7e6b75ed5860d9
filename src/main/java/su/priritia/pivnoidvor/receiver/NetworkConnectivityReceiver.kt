/*
 * Tracks whether the device is online and reports each change to the optional onReceive lambda.
 * The first connectivity broadcast (matched by getIntentFilter) registers a ConnectivityManager
 * callback. From then on, that callback's onAvailable and onLost calls go through update, which
 * stores lastState and notifies the listener. isConnect is a separate one-shot check.
 * unregisterNetworkCallback must be called at teardown, or the system keeps the callback.
 */
package su.priritia.pivnoidvor.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

class NetworkConnectivityReceiver(
    var onReceive: ((isOnline: Boolean) -> Unit)? = null
) : BroadcastReceiver() {

    companion object {
        /**
         * Returns false when there is no active network, as well as when the active one is not
         * connecting.
         */
        @JvmStatic
        fun isConnect(context: Context): Boolean =
            (context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager)
                .activeNetworkInfo
                ?.isConnectedOrConnecting
                ?: false

        @JvmStatic
        fun getIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
    }

    var lastState: Boolean? = null
        private set

    /** Registered on the first broadcast; it reports each later change itself. */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onReceive(context: Context, intent: Intent?) {
        // Once a callback exists, later broadcasts are ignored, so an instance holds at most one
        // callback. After unregisterNetworkCallback resets it, the next broadcast registers a new
        // one.
        if (networkCallback != null) return
        (context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager)
            .run {
                val networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onLost(network: Network) {
                        update(false)
                    }

                    override fun onAvailable(network: Network) {
                        update(true)
                    }
                }
                this@NetworkConnectivityReceiver.networkCallback = networkCallback

                // From API 24 the callback follows the system default network. Before that it
                // fires for every network with the internet capability, so losing one such network
                // reports false even if another is still up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    registerDefaultNetworkCallback(networkCallback)
                } else {
                    val requestBuilder = NetworkRequest.Builder().run {
                        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        build()
                    }
                    registerNetworkCallback(requestBuilder, networkCallback)
                }
            }
    }

    /** Pairs with the activity's unregisterReceiver. */
    fun unregisterNetworkCallback(context: Context) {
        networkCallback?.let {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
        }
        // Reset so a later broadcast can register a fresh callback.
        networkCallback = null
    }

    /**
     * lastState is set before the listener runs, so the listener reads the new value.
     */
    private fun update(state: Boolean) {
        lastState = state
        onReceive?.invoke(state)
    }
}
