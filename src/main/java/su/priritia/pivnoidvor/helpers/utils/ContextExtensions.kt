/*
 * Clipboard and share helpers on any Context. actionShare wraps Utils.shareIntent in a chooser
 * with no title.
 */
package su.priritia.pivnoidvor.helpers.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

fun Context.copyToClipboard(text: String, label: String) {
    // The label only describes the clip; text alone is pasted.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * Shares the text through the system chooser.
 */
fun Context.actionShare(text: String) {
    startActivity(Intent.createChooser(Utils.shareIntent(text), null))
}
