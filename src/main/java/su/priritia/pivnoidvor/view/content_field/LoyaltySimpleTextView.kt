/*
 * Shows a ContentField's value as HTML-formatted loyalty text whose links can be tapped. build
 * binds the TextView, and setData hands the value to formatText. formatText parses the HTML,
 * attaches a click handler to each link span, sets the coloured text and turns on link handling.
 */
package su.priritia.pivnoidvor.view.content_field

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.view.CustomListItemView

class LoyaltySimpleTextView : CustomListItemView<ContentField> {

    private lateinit var tvLoyaltySimpleText: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_loyalty_simple_text
    }

    override fun build(v: FrameLayout) {
        tvLoyaltySimpleText = v.findViewById(R.id.tvLoyaltySimpleText)
    }

    override fun setData(model: ContentField) {
        formatText(model.value, tvLoyaltySimpleText)
    }

    // Links from the HTML open through the app's link chooser
    private fun formatText(text: String?, tv: TextView) {
        // A null value becomes an empty string, which gives an empty, linkless result.
        val htmlString = Html.fromHtml(text ?: "")
        // Copies the parsed text into a mutable builder so the link spans can be changed before
        // the text is shown.
        val ssb = SpannableStringBuilder(htmlString)
        // Collects every URLSpan across the whole text, one for each link in the HTML.
        val spans = ssb.getSpans(0, htmlString.length, URLSpan::class.java)
        for (span in spans) {
            Utils.makeLinkClickable(ssb, span, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Each handler opens the URL of its own span, so every link keeps its own
                    // target.
                    Utils.openLinkChooser(context, span.url)
                }
            })
        }
        tv.text = ssb
        tv.setLinkTextColor(resources.getColor(R.color.yellow_ea))
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan handlers.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
