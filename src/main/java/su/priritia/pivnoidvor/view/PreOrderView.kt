/*
 * Lists the contacts of a PreOrderModel as stacked text views inside llContent. Each view shows an
 * optional title line and a phone number, and the phone part is recolored and made clickable.
 * setData clears llContent before adding views, so repeated calls replace the list and do not
 * append to it. A tap passes that contact's phone to phoneListener, which is looked up at tap
 * time.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.clickSpan
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.model.PreOrderModel

class PreOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<PreOrderModel>(context, attrs, defStyleAttr) {

    private lateinit var llRoot: LinearLayoutCompat
    private lateinit var llContent: LinearLayoutCompat

    /**
     * Receives the phone string of the tapped contact; if it is null, taps are ignored.
     */
    var phoneListener: ((String) -> Unit)? = null

    override fun build(v: FrameLayout) {
        llRoot = findViewById(R.id.llRoot)
        llContent = findViewById(R.id.llContent)
    }

    override fun setData(model: PreOrderModel) {
        llContent.removeAllViews()
        // Each contact is a pair of title and phone. A null phone becomes an empty string, which
        // still yields a row with nothing to tap.
        model.contacts.forEach {
            val view = makeTextWithPhone(it.first, it.second.orEmpty())
            val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
            // Every row gets the size_12 top margin, including the first one.
            params.topMargin = resources.getDimensionPixelSize(R.dimen.size_12)
            llContent.addView(view, params)
        }
    }

    private fun makeTextWithPhone(title: String?, phone: String): TextView {
        // The text view is created under a context themed with TvPreOrderItem, so each row gets
        // that style without an XML layout.
        val v = AppCompatTextView(ContextThemeWrapper(context, R.style.TvPreOrderItem))
        v.text = buildString {
            if (title != null) {
                append(title)
                append("\n")
            }
            append(phone)
        }
        // The span runs from the title length to the end. For example, title "Bar" and phone "123"
        // give "Bar\n123", of length 7, so the span covers 3..7, which is the newline plus the
        // phone. With no title the span is 0..3, the whole phone.
        v.recolor(title?.length ?: 0, v.length(), R.color.yellow_ea).clickSpan(title?.length ?: 0, v.length()) { phoneListener?.invoke(phone) }
        return v
    }


    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.view_preorder
    }
}
