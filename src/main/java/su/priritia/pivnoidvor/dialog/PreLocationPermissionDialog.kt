/*
 * Dialog shown ahead of the location permission request, with a title, four description views and
 * Cancel/OK buttons that report false or true through buttonListener. Neither button dismisses the
 * dialog, so it stays shown until the listener or other code closes it. The title and description
 * views are bound but never changed in this class.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import su.priritia.pivnoidvor.R

class PreLocationPermissionDialog(context: Context, cancelable: Boolean = true) : BaseAlertDialog(context, cancelable) {

	private lateinit var tvTitle: AppCompatTextView
	private lateinit var tvDescription1: AppCompatTextView
	private lateinit var tvDescription2: AppCompatTextView
	private lateinit var tvDescription3: AppCompatTextView
	private lateinit var tvDescription4: AppCompatTextView
	private lateinit var llButtons: LinearLayoutCompat
	private lateinit var bCancel: AppCompatTextView
	private lateinit var bOK: AppCompatTextView

	/**
	 * While this is null, taps do nothing at all, not even dismiss.
	 */
	var buttonListener: ((Boolean) -> Unit)? = null

	override fun initViews() {
		tvTitle = findViewById(R.id.tvTitle)
		tvDescription1 = findViewById(R.id.tvDescription1)
		tvDescription2 = findViewById(R.id.tvDescription2)
		tvDescription3 = findViewById(R.id.tvDescription3)
		tvDescription4 = findViewById(R.id.tvDescription4)
		llButtons = findViewById(R.id.llButtons)
		bCancel = findViewById(R.id.bCancel)
		bOK = findViewById(R.id.bOK)
	}

	override fun onCreateView() {
		setListeners()
	}

	private fun setListeners() {
		bCancel.setOnClickListener{
			buttonListener?.invoke(false)
		}
		bOK.setOnClickListener{
			buttonListener?.invoke(true)
		}
	}

	override fun getLayoutRes() = R.layout.dialog_pre_location_permission
}
