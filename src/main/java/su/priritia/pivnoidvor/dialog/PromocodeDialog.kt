/*
 * Dialog that takes a promo code and sends it to the mobile API when OK is tapped, reporting the
 * result with toasts. Cancel, OK and the close button all dismiss, and only OK then calls
 * sendPromocode. The response is observed on the main thread so that the toasts run on the UI
 * thread.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import retrofit2.HttpException

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.observers.LambdaSingle
import su.priritia.pivnoidvor.view.Button

class PromocodeDialog(context: Context) : BaseAlertDialog(context) {

	private lateinit var tvCancel: TextView
	private lateinit var tvOK: TextView
	private lateinit var bDialogClose: Button
	private lateinit var etPromocode: EditText

	private var buttonOkListener: (() -> Unit)? = null
	private var buttonCancelListener: (() -> Unit)? = null

	override fun getLayoutRes() = R.layout.dialog_promocode

	override fun initViews() {
		tvCancel = findViewById(R.id.tvCancel)
		tvOK = findViewById(R.id.tvOK)
		bDialogClose = findViewById(R.id.bDialogClose)
		etPromocode = findViewById(R.id.etPromocode)
	}

	fun toast(text:String) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
	}

	/**
	 * Sends the field's text as typed, with no trimming or validation.
	 */
	fun sendPromocode() {
		Api.getInstance().mobile().activatePromoCode(etPromocode.text.toString())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(LambdaSingle({
				toast("Промокод успешно применен")
			}, {
				Log.d("sfdfsd","fsd $it")
				// Non-HTTP failures (e.g. no connection) are not HttpException
				val httpException = it as? HttpException
				// A 404 is treated as an unknown code. Any other HTTP status shows the response's
				// status message, and non-HTTP failures show the throwable's message.
				if (httpException?.code() == 404) {
					toast("Неверный промокод")
				} else {
					toast(httpException?.message() ?: it.message.orEmpty())
				}
			}))
	}

	override fun onCreateView() {
		tvCancel.setOnClickListener{
			dismiss()
		}
		tvOK.setOnClickListener{
			dismiss()
			// The dialog is dismissed before sending, so success or failure appears only as a
			// toast.
			sendPromocode()
		}
		bDialogClose.setOnClickListener{
			dismiss()
		}
	}
}
