/*
 * Informational dialog with one OK button that dismisses it and then runs okListener, a no-op
 * until setOkListener replaces it.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import android.widget.TextView

import su.priritia.pivnoidvor.R

class ProductCategoriesDialog(context: Context, cancelable: Boolean = true) : BaseAlertDialog(context, cancelable) {

	private lateinit var bOK: TextView

	private var okListener: () -> Unit = {}

	override fun initViews() {
		bOK = findViewById(R.id.bOK)
	}

	override fun onCreateView() {
		bOK.setOnClickListener{
			dismiss()
			okListener()
		}
	}

	/**
	 * Returns Unit, unlike the chaining setters in the other dialogs, so it cannot be chained.
	 */
	fun setOkListener(l: () -> Unit) {
		okListener = l
	}

	override fun getLayoutRes() = R.layout.dialog_product_categories
}
