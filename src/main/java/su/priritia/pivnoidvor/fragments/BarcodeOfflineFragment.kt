/*
 * Serves as the offline screen. It shows the last barcode saved in user preferences and greets the
 * user by full name from the view model's user LiveData. It offers a yellow button and
 * swipe-to-refresh, and both run the same connectivity check. When the check finds a connection,
 * it starts SplashActivity and finishes the current activity. Either way the refresh spinner is
 * stopped afterwards.
 */
package su.priritia.pivnoidvor.fragments

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.SplashActivity
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.receiver.NetworkConnectivityReceiver
import su.priritia.pivnoidvor.view.BarCodeView
import su.priritia.pivnoidvor.view.YellowButton

import android.content.Intent

class BarcodeOfflineFragment : BaseFragment() {
    private lateinit var tvHelloFriend: AppCompatTextView
    private lateinit var tvNoInternet: AppCompatTextView
    private lateinit var swipeRoot: SwipeRefreshLayout
    private lateinit var barCode: BarCodeView
    private lateinit var yellowButton: YellowButton

    override fun getFragmentType(): Fragments {
        return Fragments.BARCODE_OFFLINE
    }

    override fun initViews(v: View) {
        swipeRoot = v.findViewById(R.id.swipeRoot)
        tvHelloFriend = v.findViewById(R.id.tvHelloFriend)
        tvNoInternet = v.findViewById(R.id.tvNoInternet)
        barCode = v.findViewById(R.id.barCode)
        yellowButton = v.findViewById(R.id.yellowButton)
    }

    override fun onCreateView(v: View) {
        loadBarcode()
        setListeners()
        observeData()
    }

    private fun observeData() {
        val data: LiveData<User?> = mainViewModel.userLiveData()
        // The user can be null, and then a null full name is passed on. The observer is bound to
        // viewLifecycleOwner, so updates stop once the view is destroyed.
        data.observe(viewLifecycleOwner) { user -> MainFragment2.setupHelloUsername(tvHelloFriend, user?.fullName) }
    }

    private fun setListeners() {
        yellowButton.setData(
            WorkingButtonModel.yellow { checkConnection() }.setEnabled(true).setAutoReset()
        )
        // Tints the pull-to-refresh spinner with the app's yellow colour resource.
        swipeRoot.setColorSchemeColors(ContextCompat.getColor(swipeRoot.getContext(), R.color.yellow_ea))
        swipeRoot.setOnRefreshListener { checkConnection() }
    }

    private fun stopRefreshing() {
        swipeRoot.setRefreshing(false)
    }

    private fun checkConnection() {
        val context: Context? = getContext()
        // getContext() is null once the fragment is detached, and then no check or navigation
        // happens.
        if (context != null && NetworkConnectivityReceiver.isConnect(context)) {
            val intent = Intent(context, SplashActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
        // Runs whether or not navigation started, and also when the button rather than a swipe
        // triggered the check.
        stopRefreshing()
    }

    private fun loadBarcode() {
        // Null when no barcode has been saved yet, for instance before BarCodeFragment ever
        // received one. The view then keeps its layout default.
        val barCodeModel: BarCodeModel? = UserPreferences.getUserBarCode(context)
        if (barCodeModel != null) barCode.setData(barCodeModel)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_barcode_offline
    }
}
