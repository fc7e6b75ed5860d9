/*
 * Single-button confirmation dialog whose OK button dismisses it and then calls the optional
 * okListener. @JvmOverloads gives Java callers a Context-only constructor, with cancelable
 * defaulting to true.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R

class FavoriteShopAddedDialog @JvmOverloads constructor(context: Context, cancelable: Boolean = true) : BaseAlertDialog(context, cancelable) {

	private lateinit var bOK: AppCompatTextView

	var okListener: (() -> Unit)? = null

	override fun initViews() {
		bOK = findViewById(R.id.bOK)
	}

	override fun onCreateView() {
		bOK.setOnClickListener{
			dismiss()
			okListener?.invoke()
		}
	}

	override fun getLayoutRes() = R.layout.dialog_favorite_shop_added
}
