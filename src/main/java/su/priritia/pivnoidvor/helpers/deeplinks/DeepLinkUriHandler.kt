/*
 * Turns a link string into a request to open app screens. The keyword is the link's last path
 * segment, or its host when there is no path, and the query parameters become a Bundle. Together
 * they choose a Fragments value that is passed to callback as a one-element list. The nested C
 * constants name the recognised keywords and query parameters.
 */
package su.priritia.pivnoidvor.helpers.deeplinks

import android.net.Uri
import android.os.Bundle
import androidx.core.net.toUri
import su.priritia.pivnoidvor.fragments.base.Fragments

class DeepLinkUriHandler(
    var callback: ((List<Pair<Fragments, Bundle>>) -> Unit)? = null
) : (String?) -> Unit {

    object C {
        object Type {
            const val ORDERS = "orders"
            const val FRIENDS = "friends"
            const val PROFILE = "profile"
            const val NEWS = "news"
            const val FEED = "feed"
            const val PROMO = "promo"
            const val GIFTS = "gifts"
            const val CATALOG = "catalog"
        }

        object Params {
            const val ID = "id"
            const val MY = "my"
            const val TYPE = "type"

            object Contacts {
                const val LIST = "list"
                const val MAP = "map"

                @JvmStatic
                fun availableContactsTypes() = listOf(MAP, LIST)
            }

            object Order {
                const val CURRENT = "current"
                const val COMPLETED = "completed"

                @JvmStatic
                fun availableOrderTypes() = listOf(CURRENT, COMPLETED)
            }
        }
    }

    override fun invoke(link: String?) {
        if (link != null) {
            log("link != null")
            val uri = link.toUri()
            val lastPathSegment = uri.lastPathSegment
            val host = uri.host
            // The host is tried only when the link has no path segment. parseSegment returns Unit,
            // so a path segment that matches no keyword does not fall back to the host. For a link
            // with host news, query id=7 and no path, the host is used, the bundle holds 7 and
            // NEWS_ITEM is chosen.
            lastPathSegment?.parseSegment(uri) ?: host?.parseSegment(uri)
        }
    }

    private fun String.parseSegment(uri: Uri) {
        val bundle = uri.makeBundleFromUri()

        // Segments matching no constant, and "promo", invoke no callback. For catalog, orders and
        // news, an empty bundle picks the list screen and a non-empty one picks the item screen.
        when (this) {
            C.Type.CATALOG -> if (bundle.isEmpty) {
                callback?.invoke(listOf(Fragments.CATALOG to bundle))
            } else {
                callback?.invoke(listOf(Fragments.CATALOG_ITEM to bundle))
            }
            C.Type.ORDERS -> when {
                bundle.isEmpty -> callback?.invoke(listOf(Fragments.MY_ORDERS to bundle))
                else -> callback?.invoke(listOf(Fragments.ORDER_INFO to bundle))
            }
            C.Type.PROMO -> when {
                this == C.Type.PROMO -> {
                    // promo links open no screen
                }
            }
            C.Type.FRIENDS -> when {
                bundle.isEmpty -> callback?.invoke(listOf(Fragments.FRIENDS_LEVEL_1 to bundle))
                else -> callback?.invoke(listOf(Fragments.FRIENDS_LEVEL_1 to bundle))
            }
            C.Type.PROFILE -> callback?.invoke(listOf(Fragments.INFO to bundle))
            C.Type.NEWS -> {
                log("news ->")
                if (bundle.isEmpty) {
                    log("news -> 1")
                    callback?.invoke(listOf(Fragments.NEWS to bundle))
                } else {
                    log("news -> 2")
                    callback?.invoke(listOf(Fragments.NEWS_ITEM to bundle))
                }
            }
            C.Type.FEED -> callback?.invoke(listOf(Fragments.MAIN to bundle))
            C.Type.GIFTS -> callback?.invoke(listOf(Fragments.GIFTS to bundle))
        }
    }

    /**
     * Only the id, my and type parameters are copied, under the ArgsBuilder keys. Other parameters
     * leave the bundle empty, and parseSegment relies on that emptiness to choose between list and
     * item screens.
     */
    private fun Uri.makeBundleFromUri() = Bundle().apply {
        if (queryParameterNames.isNotEmpty()) {
            // A non-numeric id makes toInt throw NumberFormatException, which propagates out of
            // invoke.
            getQueryParameter(C.Params.ID)?.let { putInt("ArgsBuilder_ID", it.toInt()) }
            // my is stored only when it reads true, ignoring case, so my=false leaves the bundle
            // empty and, for orders, selects MY_ORDERS.
            getQueryParameter(C.Params.MY)?.let {
                if (it.toBoolean()) {
                    putBoolean("ArgsBuilder_BOOLEAN", it.toBoolean())
                }
            }
            getQueryParameter(C.Params.TYPE)?.let { putString("ArgsBuilder_TEXT", it) }
        }
    }

    companion object {
        private const val INNER_LOG = false

        // logging is disabled
        @JvmStatic
        private fun log(what: Any?) {
        }
    }
}
