/*
 * Runs the checkout screen: it shows the user's name and phone, the selected shop's address, the
 * cart total, a choice between pickup soon or at a picked date and time, and a comment field, then
 * sends the order. Views are bound in initViews, then onCreateView wires the back button and
 * starts observing data. A zipped stream of city, shop and cart fills the screen and attaches the
 * order handler. On tap, makeOrder merges date() and time() through formatTime into one timestamp
 * and posts a CreateOrderBody; on success it clears the cart and opens the orders screen. The
 * picked date lives in tvDate's tag and text, and the picked time in tvTime's text, both read back
 * only when ordering.
 */
package su.priritia.pivnoidvor.fragments.cart

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.dialog.DarkDialog
import su.priritia.pivnoidvor.dialog.DatePickerDialog
import su.priritia.pivnoidvor.dialog.TimePickerDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.mapper.ShopByIdFlatMapper
import su.priritia.pivnoidvor.helpers.utils.DateUtils
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.formatAsString
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.helpers.utils.print
import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.model.OrderPickUpData
import su.priritia.pivnoidvor.model.controllers.CartController
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.CreateOrderBody
import su.priritia.pivnoidvor.network.model.OrderModel
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.network.observers.SimpleObserver
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.test.CartItemWithCount
import su.priritia.pivnoidvor.view.Params
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class MakeOrderFragment: BaseFragment() {

    companion object {
        /**
         * Keeps the year, month and day of date and puts in the given hour and minute; seconds and
         * milliseconds stay as they were in date. For example, an instant of 5 March 14:07:22 with
         * (18, 30) becomes 5 March 18:30:22, which is then written with the server formatter.
         */
        private fun formatTime(date: Long, time: Pair<Int, Int>): String {
            val hour = time.first
            val minute = time.second
            val c = Calendar.getInstance()
            c.timeInMillis = date
            c[Calendar.HOUR_OF_DAY] = hour
            c[Calendar.MINUTE] = minute
            return UtilsFormatter.getServerFormatter2().format(c.time)
        }
    }

    override fun getLayout() = R.layout.fragment_make_order

    private lateinit var toolbar: Toolbar
    private lateinit var nsv: NestedScrollView
    private lateinit var clContent: ConstraintLayout
    private lateinit var llTotal: LinearLayoutCompat
    private lateinit var appCompatTextView: AppCompatTextView
    private lateinit var tvTotal: AppCompatTextView
    private lateinit var tvNameTitle: AppCompatTextView
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvPhoneNumberTitle: AppCompatTextView
    private lateinit var tvPhoneNumber: AppCompatTextView
    private lateinit var tvShopTitle: AppCompatTextView
    private lateinit var tvShop: AppCompatTextView
    private lateinit var tvTimeTitle: AppCompatTextView
    private lateinit var rgTime: RadioGroup
    private lateinit var rbSoon: AppCompatRadioButton
    private lateinit var rbExactly: AppCompatRadioButton
    private lateinit var llDate: LinearLayoutCompat
    private lateinit var tvDate: AppCompatTextView
    private lateinit var llTime: LinearLayoutCompat
    private lateinit var tvTime: AppCompatTextView
    private lateinit var groupPicked: Group
    private lateinit var tvConfirmationTitle: AppCompatTextView
    private lateinit var rgConfirmation: RadioGroup
    private lateinit var rbCall: AppCompatRadioButton
    private lateinit var rbSms: AppCompatRadioButton
    private lateinit var tvCommentTitle: AppCompatTextView
    private lateinit var etComment: AppCompatEditText
    private lateinit var tvMakeOrder: AppCompatTextView

    override fun getFragmentType() = Fragments.MAKE_ORDER

    override fun onCreateView(v: View) {
        setListeners()
        observeData()
    }

    /**
     * Every lateinit view is assigned here; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        nsv = v.findViewById(R.id.nsv)
        clContent = v.findViewById(R.id.clContent)
        llTotal = v.findViewById(R.id.llTotal)
        appCompatTextView = v.findViewById(R.id.appCompatTextView)
        tvTotal = v.findViewById(R.id.tvTotal)
        tvNameTitle = v.findViewById(R.id.tvNameTitle)
        tvName = v.findViewById(R.id.tvName)
        tvPhoneNumberTitle = v.findViewById(R.id.tvPhoneNumberTitle)
        tvPhoneNumber = v.findViewById(R.id.tvPhoneNumber)
        tvShopTitle = v.findViewById(R.id.tvShopTitle)
        tvShop = v.findViewById(R.id.tvShop)
        tvTimeTitle = v.findViewById(R.id.tvTimeTitle)
        rgTime = v.findViewById(R.id.rgTime)
        rbSoon = v.findViewById(R.id.rbSoon)
        rbExactly = v.findViewById(R.id.rbExactly)
        llDate = v.findViewById(R.id.llDate)
        tvDate = v.findViewById(R.id.tvDate)
        llTime = v.findViewById(R.id.llTime)
        tvTime = v.findViewById(R.id.tvTime)
        groupPicked = v.findViewById(R.id.groupPicked)
        tvConfirmationTitle = v.findViewById(R.id.tvConfirmationTitle)
        rgConfirmation = v.findViewById(R.id.rgConfirmation)
        rbCall = v.findViewById(R.id.rbCall)
        rbSms = v.findViewById(R.id.rbSms)
        tvCommentTitle = v.findViewById(R.id.tvCommentTitle)
        etComment = v.findViewById(R.id.etComment)
        tvMakeOrder = v.findViewById(R.id.tvMakeOrder)
    }


    private fun observeData() {
        // Tied to viewLifecycleOwner, so user updates stop being delivered once the fragment's
        // view is destroyed.
        mainViewModel.userLiveData().observe(viewLifecycleOwner) { setUserData(it) }
        // zip pairs the n-th emission of each of the three sources, so setupCartData runs only
        // after city, shop and cart have all emitted, and again only when each has emitted once
        // more.
        Observable.zip(
            mainViewModel.catalogSelectedCity(),
            mainViewModel.catalogSelectedShop().flatMap(ShopByIdFlatMapper(mainViewModel.allShops) ),
            mainViewModel.cart()
        )
        { cityId, contactModel, cartData ->
            Triple(cityId, contactModel, cartData)
        }
        .doOnSubscribe { disposables.add(it) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(SimpleObserver {
            setupCartData(it)
        })

    }

    private fun setupCartData(model: Triple<Int, Optional<ContactModel>, List<CartItemWithCount>>) {
        // With no shop in the Optional, the address text becomes null and the field shows nothing.
        tvShop.text = model.second.get()?.address
        val cartTotalPrice = CartController.cartTotalPrice(model.third)
        tvTotal.text = cartTotalPrice.formatWithSpaceAndRouble(tvTotal.context)
        // Both groups are reset to their defaults on every emission, so a new cart or shop wipes a
        // previously made choice.
        rbSoon.isChecked = true
        rbCall.isChecked = true

        // The date and time click handlers are attached inside this listener, so they start
        // working only after the time choice has changed at least once.
        rgTime.setOnCheckedChangeListener { _, checkedId ->
            groupPicked.visibility = (checkedId == rbExactly.id).asVisibility()

            tvTime.setOnClickListener { pickTime() }

            tvDate.setOnClickListener { pickDate() }
        }

        // The listener is replaced on each emission, so the order uses the latest shop and cart;
        // with no shop, 0 is sent as the subject id.
        tvMakeOrder.setOnClickListener {
            makeOrder(model.second.get()?.id ?: 0, model.third)
        }
    }

    /**
     * Returns hour and minute. "Soon" gives the current clock time; otherwise tvTime is parsed as
     * "HH.mm", so "18.30" gives (18, 30). Parsing and reading back both use the default time zone,
     * so the hour is not shifted. Empty or malformed text falls back to the current time.
     */
    private fun time(): Pair<Int, Int> {
        return if (rgTime.checkedRadioButtonId == rbSoon.id) {
            val currentCalendar = Calendar.getInstance()
            currentCalendar.get(Calendar.HOUR_OF_DAY) to currentCalendar.get(Calendar.MINUTE)
        } else {
            try {
                val currentCalendar = Calendar.getInstance()
                val mdFormat = SimpleDateFormat("HH.mm", Locale.getDefault())
                val date = mdFormat.parse(tvTime.text.toString()).time
                currentCalendar.time = Date(date)
                currentCalendar.get(Calendar.HOUR_OF_DAY) to currentCalendar.get(Calendar.MINUTE)
            } catch (e: Exception) {
                e.printStackTrace()
                val currentCalendar = Calendar.getInstance()
                currentCalendar.get(Calendar.HOUR_OF_DAY) to currentCalendar.get(Calendar.MINUTE)
            }
        }
    }

    /**
     * "Soon", or a tvDate that is empty or not in "dd.MM" form, gives the current instant. A
     * picked date is the instant the dialog gave, kept in tvDate's tag, as the text has no year.
     */
    private fun date(): Long {
        return if (rgTime.checkedRadioButtonId == rbSoon.id) {
            System.currentTimeMillis()
        } else {
            try {
                val mdFormat = SimpleDateFormat("dd.MM", Locale.getDefault())
                (tvDate.tag as? Long) ?: mdFormat.parse(tvDate.text.toString()).time
            } catch (e: Exception) {
                e.printStackTrace()
                System.currentTimeMillis()
            }
        }
    }

    private fun makeOrder(subjectId: Int, items: List<CartItemWithCount>) {
        val time = formatTime(date(), time())

        // Each cart line becomes its cart id and count; an empty cart gives an empty product list.
        val products = items.map { OrderModel(it.item.cartId, it.countData.count) }
        // With no loaded user the order is sent with account id 0.
        val userId = (mainViewModel.userLiveData().value)?.accountId ?: 0
        val commentary = etComment.text.toString()
        mainViewModel.createOrderRequest(CreateOrderBody.create(userId, subjectId, products, time, commentary))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { tvMakeOrder.isEnabled = false }
            .doOnSubscribe { disposables.add(it) }
            .doFinally { tvMakeOrder.isEnabled = true }
            .subscribe(
                SimpleSingle {
                    // The cart is cleared and navigation happens only in the success callback; on
                    // failure the cart and the entered fields stay as they are.
                    DarkDialog.makeWarning(
                        context,
                        getString(R.string.thanks_for_order_2),
                    )
                    mainViewModel.cart().clearCart()
                    onOrderDone()
                }
            )

    }

    private fun onOrderDone() {
        val args = Bundle()
        // Opens the orders screen with tab position 0.
        args.putInt("TAB_POSITION_ID", 0)
        switchFragment(Fragments.MY_ORDERS, args)
    }

    /**
     * A null user sets both fields to null, which leaves them empty; a phone number gets a plus
     * prepended when tryAddPlusToStart adds one.
     */
    private fun setUserData(user: User?) {
        tvName.text = user?.fullName
        tvPhoneNumber.text = user?.phoneMobile?.tryAddPlusToStart()
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
    }

    private fun pickTime() {
        val dialog = context?.let {
            TimePickerDialog(
                it,
            )
        }
        // The current tvTime text is parsed into a pair: its second element seeds the dialog and
        // its first, cast to Boolean, is the second argument. A true result first stores the
        // formatted time, and any other result clears tvTime, so time() then falls back to the
        // current time.
        dialog?.setData(OrderPickUpData.getTimeAsPair(tvTime.text.toString()).second,
            OrderPickUpData.getTimeAsPair(tvTime.text.toString()).first as Boolean)
            ?.setButtonsListeners {
                it.print()
                if (it.first)
                    setTime(it.second.formatAsString(true))
                else
                    setTime(null)
            }?.show()
    }

    private fun setDate(date: Long) {
        // 0 means "no date". The tag is then null and the text is cleared, so date() fails to
        // parse the empty text and uses the current instant. Any other value keeps the full
        // instant in the tag and shows only day and month.
        tvDate.tag = date.takeIf { it != 0L }
        if (date == 0L) {
            tvDate.text = null
        } else
            tvDate.text =
                DateUtils.formatDate(Date(date), "dd.MM")
    }

    private fun setTime(time: String?) {
        tvTime.text = time
    }

    private fun pickDate() {
        context?.let {
            // Cancelling the dialog calls setDate(0L), which clears the date instead of keeping
            // the earlier one.
            DatePickerDialog(it)
                .setCalendarParams(
                    Params(true,
                        false)
                )
                .setButtonsListener {
                    val isSet: Boolean = it.first
                    val date: Long = it.second
                    if (isSet)
                        setDate(date)
                    else setDate(0L)
                }
                .make()
        }
    }
}
