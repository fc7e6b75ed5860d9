/*
 * Classifies an incoming intent as an external link, an internal app link or an undefined case,
 * and reports the kind with the link string through typeCallback. View intents are reported
 * straight from their data, while other intents are checked for a uri string extra whose scheme
 * decides the kind.
 */
package su.priritia.pivnoidvor.helpers.deeplinks

import android.content.Intent
import android.net.Uri
import su.priritia.pivnoidvor.helpers.utils.toJson

class DeepLinkIntentHandler(
    var typeCallback: ((Type, String?) -> Unit)? = null
) {


    enum class Type { UNDEFINED, INTERNAL, EXTERNAL }

    fun handleIntent(intent: Intent) {
        log(1)
        if (intent.action == Intent.ACTION_VIEW) {
            log(2)
            typeCallback?.invoke(Type.EXTERNAL, intent.data.toString())
        } else {
            if (intent.extras == null) {
                log(3)
                typeCallback?.invoke(Type.UNDEFINED, null)
            } else if (intent.extras?.isEmpty != true) {
                log(4)
                log(intent.extras?.keySet()?.toJson())
                intent.extras?.getString(URI)?.let {
                    log(5)
                    checkUri(it)
                }
            }
        }
    }

    /**
     * A null scheme, as for a string with no colon, falls to the undefined branch and passes the
     * raw string along.
     */
    private fun checkUri(uri: String) = when (Uri.parse(uri).scheme) {
        "http" -> {
            log(8)
            typeCallback?.invoke(Type.EXTERNAL, uri)
        }
        "https" -> {
            log(8)
            typeCallback?.invoke(Type.EXTERNAL, uri)
        }
        "pivdvor" -> {
            log(9)
            typeCallback?.invoke(Type.INTERNAL, uri)
        }
        else -> {
            log(10)
            typeCallback?.invoke(Type.UNDEFINED, uri)
        }
    }

    companion object {
        const val URI = "uri"
        const val DATA = "data"
        private const val INNER_LOG = false

        // logging is disabled
        @JvmStatic
        private fun log(what: Any?) {
        }
    }
}
