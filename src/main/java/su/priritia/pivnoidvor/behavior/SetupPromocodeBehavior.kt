/*
 * Binds an optional promo code to a MyPromoCodeView: a code makes the view visible with copy and
 * share actions, while null hides it.
 */
package su.priritia.pivnoidvor.behavior

import android.content.Context
import android.view.View
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.actionShare
import su.priritia.pivnoidvor.helpers.utils.copyToClipboard
import su.priritia.pivnoidvor.view.MyPromoCodeView
import kotlin.jvm.JvmStatic

class SetupPromocodeBehavior(private val myPromoCodeView: MyPromoCodeView): (String?) -> Unit {
    override fun invoke(promocode: String?) {
        if (promocode != null) {
            myPromoCodeView.visibility = View.VISIBLE
            // The copy action captures this promocode value, and each call replaces both
            // listeners, so they always act on the newest code.
            myPromoCodeView.copyListener = {
                myPromoCodeView.context.copyToClipboard(promocode, "ru.pivnoydvor.mobile")
            }
            myPromoCodeView.shareListener = {
                share(myPromoCodeView.context, it)
            }
            myPromoCodeView.setData(promocode)
        } else {
            myPromoCodeView.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun share(context: Context, promocode: String) {
            val text = context.getString(R.string.share_text_s, promocode)
            context.actionShare(text)
        }
    }

}
