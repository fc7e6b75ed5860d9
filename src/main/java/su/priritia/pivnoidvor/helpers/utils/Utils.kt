package su.priritia.pivnoidvor.helpers.utils

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Pair
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import su.priritia.pivnoidvor.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object Utils {

    //region Phone numbers

    @JvmStatic
    fun onlyDigits(s: String?): String = s?.filter { it.isDigit() } ?: ""

    /**
     * 11 digits and nothing else, e.g. "79123456789". The caller strips the plus first.
     */
    @JvmStatic
    fun isPhoneNumber(s: String): Boolean = s.length == 11 && s.all { it.isDigit() }

    /**
     * Brings a number from the phone book to 11 digits starting with 7:
     * "89123456789" and "9123456789" both give "79123456789". Anything else is returned as is.
     */
    @JvmStatic
    fun fixPhoneNumber(digits: String): String = when {
        digits.length == 11 && digits.startsWith("8") -> "7" + digits.substring(1)
        digits.length == 10 -> "7$digits"
        else -> digits
    }

    /**
     * "79123456789" (a leading plus is allowed) gives "+7 912 345-67-89". A number of another
     * length is returned unchanged.
     */
    @JvmStatic
    fun formatPhoneNumber(phone: String): String {
        val d = onlyDigits(phone)
        if (d.length != 11) return phone
        return "+${d[0]} ${d.substring(1, 4)} ${d.substring(4, 7)}-${d.substring(7, 9)}-${d.substring(9, 11)}"
    }

    /**
     * "79123456789" gives "+7 (912) 345-67-89". A number of another length is returned unchanged.
     */
    @JvmStatic
    fun formatPhoneNumberWithRoundBrackets(phone: String): String {
        val d = onlyDigits(phone)
        if (d.length != 11) return phone
        return "+${d[0]} (${d.substring(1, 4)}) ${d.substring(4, 7)}-${d.substring(7, 9)}-${d.substring(9, 11)}"
    }

    /**
     * Name and number of every phone entry in the phone book (needs READ_CONTACTS).
     */
    @JvmStatic
    fun getContacts(context: Context): List<Pair<String, String>> {
        val result = ArrayList<Pair<String, String>>()
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
        ) ?: return result
        cursor.use {
            while (it.moveToNext()) {
                result.add(Pair(it.getString(0) ?: "", it.getString(1) ?: ""))
            }
        }
        return result
    }

    //endregion

    //region Text

    @JvmStatic
    fun firstCharToUpper(s: String): String =
        if (s.isEmpty()) s else s.substring(0, 1).uppercase() + s.substring(1)

    @JvmStatic
    fun isEmailValid(s: CharSequence?): Boolean =
        !s.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(s).matches()

    //endregion

    //region Prices

    /**
     * Groups thousands with a space and shows decimals only when there are any: 1234 gives
     * "1 234", 1234.5 gives "1 234.5".
     */
    @JvmStatic
    fun getDecimalFormatter(): DecimalFormat {
        val symbols = DecimalFormatSymbols(Locale.getDefault())
        symbols.groupingSeparator = ' '
        symbols.decimalSeparator = '.'
        return DecimalFormat("#,##0.##", symbols)
    }

    @JvmStatic
    fun getPriceFormatted(n: Number): String = getDecimalFormatter().format(n)

    @JvmStatic
    fun getPriceFormattedWithRouble(context: Context, n: Number): String =
        "${getPriceFormatted(n)} ${context.getString(R.string.rouble_symbol)}"

    //endregion

    //region Intents

    @JvmStatic
    @JvmOverloads
    fun getIntentForPhoneCall(phone: String?, withChooser: Boolean = false): Intent {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        return if (withChooser) Intent.createChooser(intent, null) else intent
    }

    /**
     * Opens the SMS app on [phone] with [text] typed in.
     */
    @JvmStatic
    fun getIntentForSms(text: String?, phone: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", text)

    @JvmStatic
    fun getIntentForExternalLink(link: String?): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @JvmStatic
    fun shareIntent(text: String?): Intent =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @JvmStatic
    fun openLink(context: Context, url: String?) {
        context.startActivity(getIntentForExternalLink(url))
    }

    @JvmStatic
    fun openLinkChooser(context: Context, url: String?) {
        context.startActivity(Intent.createChooser(getIntentForExternalLink(url), null))
    }

    @JvmStatic
    fun copyToClipBoard(context: Context, text: String) {
        context.copyToClipboard(text, context.packageName)
    }

    /**
     * Every extra of the bundle by key; a null bundle gives an empty map.
     */
    @JvmStatic
    fun getMapFromBundle3(bundle: Bundle?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        bundle?.keySet()?.forEach { map[it] = bundle.get(it) }
        return map
    }

    //endregion

    //region Images

    @JvmStatic
    fun loadImage(iv: ImageView, url: String?) {
        load(url).into(iv)
    }

    @JvmStatic
    fun loadImage(iv: ImageView, url: String?, placeholder: Drawable?) {
        val request = load(url)
        if (placeholder != null) request.placeholder(placeholder)
        request.into(iv)
    }

    @JvmStatic
    fun loadImage(iv: ImageView, url: String?, @DrawableRes placeholder: Int) {
        load(url).placeholder(placeholder).into(iv)
    }

    // Picasso rejects an empty path, so an empty url is loaded as no image.
    private fun load(url: String?): RequestCreator =
        Picasso.get().load(if (url.isNullOrEmpty()) null else url)

    //endregion

    //region Views

    /**
     * Colours the characters from start to end (exclusive) with a colour resource; with
     * toUpperCase they are also upper-cased.
     */
    @JvmStatic
    fun recolor(tv: TextView, start: Int, end: Int, @ColorRes color: Int, toUpperCase: Boolean) {
        val text = tv.text
        val source = if (toUpperCase)
            SpannableStringBuilder(text).replace(start, end, text.subSequence(start, end).toString().uppercase())
        else SpannableStringBuilder(text)
        source.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(tv.context, color)),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = source
    }

    @JvmStatic
    fun recolorFirstWord(tv: TextView, @ColorRes color: Int) {
        val idx = tv.text.indexOf(' ')
        recolor(tv, 0, if (idx == -1) tv.text.length else idx, color, false)
    }

    /**
     * Underlines the whole text; a tap anywhere on the view calls l.
     */
    @JvmStatic
    fun setUnderLineWithListener(tv: TextView, l: () -> Unit) {
        tv.paintFlags = tv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tv.setOnClickListener { l() }
    }

    /**
     * Underlines the characters from start to end and makes only them clickable. Their colour is
     * left as it is, so an earlier recolor stays.
     */
    @JvmStatic
    fun setUnderLineWithListener(tv: TextView, start: Int, end: Int, l: () -> Unit): TextView {
        val s = SpannableString(tv.text)
        s.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                l()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = s
        tv.movementMethod = LinkMovementMethod.getInstance()
        return tv
    }

    /**
     * Puts clickable in place of span, over the same characters.
     */
    @JvmStatic
    fun makeLinkClickable(ssb: SpannableStringBuilder, span: URLSpan, clickable: ClickableSpan) {
        val start = ssb.getSpanStart(span)
        val end = ssb.getSpanEnd(span)
        val flags = ssb.getSpanFlags(span)
        ssb.setSpan(clickable, start, end, flags)
        ssb.removeSpan(span)
    }

    /**
     * The label view inside the tab's own view.
     */
    @JvmStatic
    fun getTextViewFromTabItem(tabLayout: TabLayout, tab: TabLayout.Tab): TextView {
        val tabView = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(tab.position) as ViewGroup
        for (i in 0 until tabView.childCount) {
            val child = tabView.getChildAt(i)
            if (child is TextView) return child
        }
        throw IllegalStateException("no TextView in tab ${tab.position}")
    }

    /**
     * The field shows its text but takes no input and no focus.
     */
    @JvmStatic
    fun setNonEditableField(et: EditText) {
        et.keyListener = null
        et.isFocusable = false
        et.isFocusableInTouchMode = false
        et.isCursorVisible = false
    }

    //endregion
}
