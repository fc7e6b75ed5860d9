/*
 * Dialog that presents a discount offer: a title with the percentage, the old price struck
 * through, and the new price. Two buttons dismiss it and report a DiscountButton to a
 * caller-supplied lambda. Callers chain setListener and setData once the views are bound, and
 * onCreateView only attaches the click handlers.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.helpers.utils.strikeThrough
import su.priritia.pivnoidvor.model.DiscountDataModel

class DiscountDialog : BaseAlertDialog {

	private lateinit var tvDiscountTitle: TextView
	private lateinit var llPrice: LinearLayout
	private lateinit var tvWithoutDiscount: TextView
	private lateinit var tvDiscountPrice: TextView
	private lateinit var tvTotal: TextView
	private lateinit var llButtons: LinearLayout
	private lateinit var bCancel: TextView
	private lateinit var bOK: TextView

	/**
	 * Defaults to a no-op, so the buttons still dismiss when no listener is set.
	 */
	private var buttonListener: (DiscountButton) -> Unit = {}

	constructor(context: Context) : super(context)

	constructor(context: Context, cancelable: Boolean) : super(context, cancelable)

	override fun getLayoutRes(): Int = R.layout.dialog_discount

	override fun initViews() {
		tvDiscountTitle = findViewById(R.id.tvDiscountTitle)
		llPrice = findViewById(R.id.llPrice)
		tvWithoutDiscount = findViewById(R.id.tvWithoutDiscount)
		tvDiscountPrice = findViewById(R.id.tvDiscountPrice)
		tvTotal = findViewById(R.id.tvTotal)
		llButtons = findViewById(R.id.llButtons)
		bCancel = findViewById(R.id.bCancel)
		bOK = findViewById(R.id.bOK)
	}

	override fun onCreateView() {
		setListeners()
	}

	private fun setListeners() {
		bOK.setOnClickListener{
			dismiss()
			buttonListener(DiscountButton.OK)
		}
		bCancel.setOnClickListener {
			dismiss()
			buttonListener(DiscountButton.BACK_TO_CATALOG)
		}
	}

	fun setListener(l: (DiscountButton) -> Unit): DiscountDialog {
		buttonListener = l
		return this
	}

	/**
	 * Writes to the lateinit views, so it must follow initViews. For example, discount 15,
	 * oldPrice 1200 and newPrice 1020 give a title built from "15%", a struck-through 1200 and a
	 * plain 1020, with each price formatted by formatWithSpaceAndRouble.
	 */
	fun setData(d: DiscountDataModel): DiscountDialog {
		setDiscountTitle(d.discount)
		setPrices(d.oldPrice, d.newPrice)
		return this
	}

	private fun setPrices(oldPrice: Int, newPrice: Int) {
		tvWithoutDiscount.text = oldPrice.formatWithSpaceAndRouble(context)
		tvWithoutDiscount.strikeThrough()
		tvDiscountPrice.text = newPrice.formatWithSpaceAndRouble(context)
	}

	private fun setDiscountTitle(discount: Int) {
		// The percent sign is appended here, so discount_title_s receives a ready string such as
		// "15%".
		tvDiscountTitle.text = context.resources.getString(R.string.discount_title_s, "$discount%")
	}
}
