/*
 * Shows the user's barcode screen, whose toolbar back button leaves it. When the view is created,
 * it subscribes to the barcode Single of the shared main view model. Each received BarCodeModel is
 * saved to user preferences before it is drawn, which gives BarcodeOfflineFragment a copy to show
 * without a network. The subscription's disposable is kept in the fragment's disposables.
 */
package su.priritia.pivnoidvor.fragments

import android.view.View

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.network.observers.LambdaConsumer
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.BarCodeView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class BarCodeFragment : BaseFragment() {
    private lateinit var toolbar: Toolbar
    private lateinit var barCode: BarCodeView

    override fun getFragmentType(): Fragments {
        return Fragments.BARCODE
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        barCode = v.findViewById(R.id.barCode)
    }

    override fun onCreateView(v: View) {
        setListeners()
        setBarCode()
    }

    private fun setBarCode() {
        // observeOn moves delivery to the main thread because the consumer updates the barCode
        // view. doOnSubscribe records the disposable before any value arrives.
        mainViewModel.barCode
            .doOnSubscribe(LambdaConsumer<Disposable> { disposable ->
                disposables.add(
                    disposable!!
                )
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleSingle<BarCodeModel> { barCodeModel: BarCodeModel ->
                UserPreferences.saveUserBarcode(context, barCodeModel)
                barCode.setData(barCodeModel)
            })
    }

    private fun setListeners() {
        toolbar.setLeftButton(
            ToolbarButton.BACK
        ) { back() }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_barcode
    }
}
