/*
 * Shows the details of one gift and lets the user buy it for its bonus cost. onCreate reads the
 * gift id from the arguments, and getData then loads that gift through mainViewModel and hands it
 * to setData, which fills the toolbar, image, name and description. When the gift has a positive
 * bonusCost, the buy button is enabled; tapping it opens a confirmation dialog, and only a
 * positive answer sends the purchase request while a loading indicator is shown.
 */
package su.priritia.pivnoidvor.fragments.gifts

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.dialog.ConfirmDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.tryFixImageUrl
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class GiftItemFragment : BaseFragment() {

    /**
     * Set in onCreate, before onCreateView calls getData, so the request never uses the default 0
     * unless the arguments carry 0.
     */
    private var giftId = 0

    private lateinit var llRoot: LinearLayoutCompat
    private lateinit var toolbar: Toolbar
    private lateinit var nsv: NestedScrollView
    private lateinit var llContent: LinearLayoutCompat
    private lateinit var ivImage: AppCompatImageView
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvDescription: AppCompatTextView
    private lateinit var bottomSeparator: View
    private lateinit var tvMorePrice: AppCompatTextView
    private lateinit var tvPriceBRO: AppCompatTextView
    private lateinit var tvBuyFor: AppCompatTextView

    override fun getFragmentType() = Fragments.GIFT_ITEM

    override fun getLayout() = R.layout.fragment_gifts_new_more

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        giftId = ArgsBuilder.create(arguments).ID
    }

    override fun initViews(v: View) {
        llRoot = v.findViewById(R.id.llRoot)
        toolbar = v.findViewById(R.id.toolbar)
        nsv = v.findViewById(R.id.nsv)
        llContent = v.findViewById(R.id.llContent)
        ivImage = v.findViewById(R.id.ivImage)
        tvName = v.findViewById(R.id.tvName)
        tvDescription = v.findViewById(R.id.tvDescription)
        bottomSeparator = v.findViewById(R.id.bottomSeparator)
        tvMorePrice = v.findViewById(R.id.tvMorePrice)
        tvPriceBRO = v.findViewById(R.id.tvPriceBRO)
        tvBuyFor = v.findViewById(R.id.tvBuyFor)
    }

    override fun onCreateView(v: View) {
        setListeners()
        getData()
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
    }

    /**
     * observeOn moves the result to the main thread because setData touches views, and
     * doOnSubscribe puts the subscription's Disposable into the fragment's shared disposables
     * container.
     */
    private fun getData() {
        mainViewModel.getGiftById(giftId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposables::add)
            .subscribe(
                SimpleSingle(::setData)
            )
    }

    private fun setData(model: Gift) {

        toolbar.setTitle(model.modelTitle)

        ivImage.loadByPicasso(model.getImage()?.tryFixImageUrl(), R.drawable.ic_gift_clap)

        tvName.text = model.modelTitle
        tvDescription.text = model.desc

        // Price labels and the buy button are only changed for a positive cost; for example, a
        // bonusCost of 150 puts "150" into both the s_bro and but_for_s_bro strings, while a cost
        // of 0 leaves these views as the layout defines them.
        if (model.bonusCost > 0) {
            tvPriceBRO.text = tvPriceBRO.resources.getString(
                R.string.s_bro,
                model.bonusCost.toString()
            )
            tvBuyFor.text = tvBuyFor.resources.getString(
                R.string.but_for_s_bro,
                model.bonusCost.toString()
            )
            tvBuyFor.visibility = View.VISIBLE
            tvBuyFor.isEnabled = true
            tvBuyFor.setOnClickListener { showBuyDialog(model) }
        }
    }

    private fun showBuyDialog(model: Gift) {
        // If the fragment has no context, no dialog is shown and nothing is bought.
        context?.let {
            ConfirmDialog
                .make(
                    it,
                    it.getString(
                        R.string.buy_gift_dialog_title_s_s,
                        model.modelTitle,
                        model.bonusCost.toString()
                    )
                ) { dialog, ok ->
                    dialog.dismiss()
                    // The dialog is dismissed on either answer, and the purchase runs only when
                    // the user confirms.
                    if (ok) {
                        buyGift(model.id)
                    }
                }
        }
    }

    /**
     * The parameter shadows the field and comes from the Gift that was shown.
     */
    private fun buyGift(giftId: Int) {
        // Loading is switched on when the request is subscribed, and doFinally switches it off
        // after success, error or disposal.
        mainViewModel.buyGiftRequest(giftId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposables::add)
            .doOnSubscribe { showLoading(true) }
            .doFinally { showLoading(false) }
            .subscribe(
                SimpleSingle(){}
            )
    }
}
