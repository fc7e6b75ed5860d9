/*
 * End-to-end tests of home, the loyalty barcode, friends and invites, gifts and the loyalty text,
 * each starting MainActivity with a stored session for a chosen phone and waiting for the home
 * screen. Navigation goes through go, which clicks a view and waits until Host reports the target
 * fragment, and back, which presses back and waits likewise; list rows are found by polling the
 * screen's RecyclerView. Dialogs come from Robolectric's latest dialog, started intents from the
 * activity's shadow and balances straight from the Api, so the checks read the same backend state
 * the app shows. For the offline barcode case the network is switched by replacing
 * ConnectivityManager's active network info.
 */
package su.priritia.pivnoidvor.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkInfo
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.activity.SplashActivity
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.fragments.base.Fragments.*
import su.priritia.pivnoidvor.network.Api

/** J3 home, J4 loyalty barcode, J12 friends and invites, J13 gifts, J18 loyalty text: each from the start, logged in. */
class HomeJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The session is stored before launch so the app opens on home; the default is
     * Host.KNOWN_PHONE, and ANNA or OLEG pick other backend users.
     */
    private fun start(phone: String = Host.KNOWN_PHONE): MainActivity {
        Host.loggedIn(phone)
        return Host.launch().also { main -> Host.until(main) { Host.state(main) == MAIN } }
    }

    /**
     * Looks only inside the current screen's view; the !! fails at once if no screen is shown.
     */
    private fun MainActivity.view(id: Int): View = Host.screen(this)!!.requireView().findViewById(id)
    private fun MainActivity.texts() = Host.texts(Host.screen(this)?.view)
    /**
     * A timeout becomes an assertion naming the target, the state actually reached and the
     * screen's texts.
     */
    private fun MainActivity.go(v: View, to: Fragments) {
        v.performClick()
        try { Host.until(this) { Host.state(this) == to } } catch (e: IllegalStateException) { throw AssertionError("$to not reached: ${Host.state(this)} ${texts()}") }
    }
    private fun MainActivity.back(to: Fragments) { onBackPressed(); Host.until(this) { Host.state(this) == to } }
    /**
     * Drawer items are looked up on the whole activity, not inside the current screen's view.
     */
    private fun MainActivity.drawer(id: Int, to: Fragments) = go(findViewById(id), to)

    /** The list row (RecyclerView child) showing the text, once it is there. */
    private fun MainActivity.row(text: String): View {
        // Set from inside the polled lambda, so the match of the last pass is what gets returned.
        var found: View? = null
        try {
            Host.until(this) {
                // Only rows currently laid out as children are searched, so a row scrolled out of
                // view is not found.
                val list = view(R.id.recyclerView) as RecyclerView
                found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> Host.texts(row).any { text in it } }
                found != null
            }
        } catch (e: IllegalStateException) { throw AssertionError("$text not in ${Host.state(this)} ${texts()}") }
        return found!!
    }

    /**
     * Robolectric keeps returning the last dialog shown even after it is dismissed, so identity
     * checks such as dialog() === add tell whether a new one has opened.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The yellow WorkingButtonView's text view, which carries the click listener.
     */
    private fun Dialog.yellow(): View = findViewById<View>(R.id.yellowButton).findViewById(R.id.tvLoginButton)
    /**
     * nextStartedActivity removes the intent it returns, so each started intent is read once and a
     * second call sees the next one or null.
     */
    private fun started(main: MainActivity): Intent? = shadowOf(main).nextStartedActivity
    /**
     * For a chooser, EXTRA_INTENT holds the intent being offered.
     */
    private fun chosen(main: MainActivity): Intent? = started(main)?.getParcelableExtra(Intent.EXTRA_INTENT)
    /**
     * Reads the points from the backend's user record, not from the screen.
     */
    private fun balance() = Api.getInstance().mobile().user.blockingGet().user!!.points

    private fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi info reporting connected when online and disconnected otherwise; the last argument
        // is what isConnected returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, online))
    }

    @Test fun homeShowsUserBarcodeNewsAndOpensEachAction() {
        val main = start(OLEG)
        // The greeting and the balance in brackets come from OLEG's backend user.
        Host.until(main) { "Привет, Олег Сидоров!" in main.texts() && "(120)" in main.texts() }
        Host.until(main) { main.view(R.id.ivNews2).isShown && main.view(R.id.barCode).hasOnClickListeners() }
        // The promo code is activated through the Api, so only the backend changes and the screen
        // shows it after a refresh.
        Api.getInstance().mobile().activatePromoCode("LETO50").blockingGet()
        val swipe = main.view(R.id.swipeRoot) as SwipeRefreshLayout
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Passes once the balance reads 170, the 120 from before plus 50 from the promo code, and
        // the spinner has stopped.
        Host.until(main) { "(170)" in main.texts() && !swipe.isRefreshing }

        main.view(R.id.btnPromocode).performClick()
        // The promo button opens a dialog with an input field; it is dismissed so the next clicks
        // reach the screen.
        assertTrue(dialog().findViewById<View>(R.id.etPromocode).isShown)
        dialog().dismiss()
        // Each pair is a home view and the screen it should open; each one is opened in turn and
        // followed by back to home.
        listOf(R.id.tvFeedback to FEEDBACK_COMMENT, R.id.tvPickup to ASSORTMENT, R.id.tvFriends to FRIENDS_LEVEL_1,
            R.id.tvHistory to MY_ORDERS, R.id.ivNews2 to NEWS_ITEM, R.id.barCode to BARCODE).forEach { (id, to) ->
            Host.until(main) { main.view(id).hasOnClickListeners() }
            main.go(main.view(id), to)
            // The news tile must open news item 1, passed as the ID in the fragment's arguments.
            if (to == NEWS_ITEM) assertEquals(1, ArgsBuilder.create(Host.screen(main)!!.arguments).ID)
            main.back(MAIN)
        }
        main.go(main.view(R.id.tvYourCityIs), CHOOSE_CITY_FROM_LIST)
        Host.until(main) { "Калининград" in main.texts() }

        // with the backend out of reach, a pull's spinner stops as well
        main.back(MAIN)
        // Pending work finishes first, so only the new refresh meets the unreachable backend.
        Host.settle()
        Host.withBackendStopped {
            val again = main.view(R.id.swipeRoot) as SwipeRefreshLayout
            // onRefresh alone does not show the spinner, so it is set by hand; the failed refresh
            // must then clear it.
            again.isRefreshing = true
            (listener.get(again) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            Host.until(main) { !again.isRefreshing }
        }
    }

    @Test fun barcodeIsDrawnCachedAndShownOfflineUntilTheNetworkIsBack() {
        val main = start()
        Host.until(main) { main.view(R.id.barCode).hasOnClickListeners() }
        main.go(main.view(R.id.barCode), BARCODE)
        val image = main.view(R.id.barCode).findViewById<ImageView>(R.id.ivBarCodeImage)
        Host.until(main) { image.drawable is BitmapDrawable }
        // The image must decode to the phone without +7, a semicolon and the promo code, the text
        // HomeRulesTest checks on BarCodeModel.
        assertEquals("9001234567;IVAN350", decode(image))
        // The first activity is stopped before the network goes away, as when the user leaves the
        // app.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main)

        setOnline(false)
        // A new launch while offline is expected to open the offline barcode screen instead of
        // home, drawing the same code.
        val offline = Host.launch()
        Host.until(offline) { Host.state(offline) == BARCODE_OFFLINE }
        val offlineImage = offline.view(R.id.barCode).findViewById<ImageView>(R.id.ivBarCodeImage)
        Host.until(offline) { offlineImage.drawable is BitmapDrawable }
        assertEquals("9001234567;IVAN350", decode(offlineImage))
        val retry = offline.view(R.id.yellowButton).findViewById<View>(R.id.tvLoginButton)
        // Retry while still offline must start nothing.
        retry.performClick()
        Host.idle()
        assertNull(started(offline))
        setOnline(true)
        retry.performClick()
        // Once online, retry restarts the app through SplashActivity.
        assertEquals(SplashActivity::class.java.name, started(offline)?.component?.className)
    }

    /**
     * Copies the bitmap's ARGB pixels into a ZXing luminance source and decodes whatever format is
     * found; before that the image must be at least 80 dp high, e.g. 240 px at density 3.
     */
    private fun decode(image: ImageView): String {
        val bmp = (image.drawable as BitmapDrawable).bitmap
        assertTrue("barcode ${bmp.height}px high", bmp.height >= 80 * image.resources.displayMetrics.density)
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    @Test fun friendsLevelsDeleteInviteAndMyCode() {
        val main = start()
        main.drawer(R.id.menuMyFriends, FRIENDS_LEVEL_1)
        // The first-level row carries a summary of that friend's own friends and the points they
        // brought.
        assertTrue(Host.texts(main.row("Анна Смирнова")).contains("1 друг (100 баллов)"))
        // A first-level friend opens their friends at level 2, and show-more on one of those opens
        // level 3.
        main.go(main.row("Анна Смирнова").findViewById(R.id.clRoot), FRIEND_LEVEL_2)
        main.go(main.row("Борис Козлов").findViewById(R.id.tvShowMore), FRIENDS_LEVEL_3)
        main.row("Вера Козлова")
        main.back(FRIEND_LEVEL_2)
        main.back(FRIENDS_LEVEL_1)

        main.go(main.row("Олег Сидоров").findViewById(R.id.clRoot), FRIEND_LEVEL_2)
        // On a friend's page the first right-hand toolbar button asks to remove that friend.
        main.view(R.id.toolbar).findViewById<ViewGroup>(R.id.llRightButtons).getChildAt(0).findViewById<View>(R.id.vgBackground).performClick()
        assertTrue(Host.texts(dialog().window!!.decorView).contains("Удалить Олег Сидоров из друзей?"))
        // Confirming removes the friend and returns to level 1, where that row must be gone while
        // the others stay.
        dialog().click(R.id.tvOK)
        Host.until(main) { Host.state(main) == FRIENDS_LEVEL_1 }
        Host.until(main) { main.texts().none { "Олег" in it } && main.texts().any { "Анна" in it } }

        main.go(main.view(R.id.tvInvites), INVITES)
        Host.until(main) { main.texts().contains(app.getString(R.string.active_not_max_no_invites_title)) }
        main.back(FRIENDS_LEVEL_1)
        main.view(R.id.tvAddFriends).performClick()
        val add = dialog()
        add.findViewById<EditText>(R.id.etFriendName).setText("Маша")
        add.findViewById<EditText>(R.id.etPhoneNumber).setText("9001110099")
        // The yellow button submits name and phone; OK in the following confirmation leads to the
        // SMS invite.
        add.yellow().performClick()
        dialog().click(R.id.bOK)
        var chooser: Intent? = null
        // The chooser can start after background work, so it is polled for.
        Host.until(main) { chooser = started(main); chooser != null }
        val sms: Intent? = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)
        assertEquals(Intent.ACTION_SENDTO, sms!!.action)
        // The ten digits typed are sent to +7 followed by them.
        assertEquals("smsto:+79001110099", sms!!.dataString)
        assertEquals("Маша, приглашаю тебя в программу лояльности! Твой код приглашения: IVAN350", sms!!.getStringExtra("sms_body"))
        // RESULT_OK from the chooser is what should record the invite, which the invites screen
        // then lists.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null)

        main.go(main.view(R.id.tvInvites), INVITES)
        // Removing the invite through its row's button must drop the row.
        main.row("Маша").findViewById<View>(R.id.bRemoveInvite).findViewById<View>(R.id.vgBackground).performClick()
        Host.until(main) { main.texts().none { "Маша" in it } }
        main.back(FRIENDS_LEVEL_1)

        main.view(R.id.tvMyCode).performClick()
        var share: Intent? = null
        Host.until(main) { share = chosen(main); share != null }
        // My code shares, through a chooser, a text holding the user's promo code.
        assertTrue(share!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("IVAN350"))
    }

    @Test fun addFriendNeedsNameAndFullPhoneAndTakesAContactOnceAllowed() {
        val main = start()
        main.drawer(R.id.menuMyFriends, FRIENDS_LEVEL_1)
        main.view(R.id.tvAddFriends).performClick()
        val add = dialog()
        val name = add.findViewById<EditText>(R.id.etFriendName)
        val phone = add.findViewById<EditText>(R.id.etPhoneNumber)
        // The phone field starts with +7.
        assertEquals("+7", phone.text.toString())
        phone.setText("+79001110099")
        add.yellow().performClick()
        // The latest dialog still being the add dialog means submission was refused: no other
        // dialog opened with an empty name.
        assertTrue("empty name", dialog() === add)
        name.setText("Маша")
        // Only nine digits after +7, so submission must be refused again.
        phone.setText("+7900111009")
        add.yellow().performClick()
        assertTrue("10 digits", dialog() === add)

        // The fake provider is registered under the real contacts authority, so the app's query
        // reaches it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        add.click(R.id.tvChooseFromContacts)
        Host.until(main) { Host.state(main) == CHOOSE_FRIEND }
        val asked = shadowOf(main).lastRequestedPermission
        // The app must ask for READ_CONTACTS and nothing else.
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions.single())
        // The denial is delivered by hand; the app should answer with a dialog explaining the
        // contacts permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val again = dialog() as AlertDialog
        assertTrue(Host.texts(again.window!!.decorView).contains(app.getString(R.string.perm_phone_contacts)))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // With the permission granted, the dialog's positive button retries and the contact list
        // fills from the provider.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        main.row("Саша Контактова").performClick()
        // Picking a contact returns to level 1 and opens a new add dialog filled from it.
        Host.until(main) { Host.state(main) == FRIENDS_LEVEL_1 && dialog() !== add }
        assertEquals("Саша Контактова", dialog().findViewById<EditText>(R.id.etFriendName).text.toString())
        // The contact's number in 8 (900) form becomes +7 and ten digits.
        assertEquals("+79005556677", dialog().findViewById<EditText>(R.id.etPhoneNumber).text.toString())
    }

    /** The phone's contacts, as the contacts provider answers a query for phone numbers. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(p).apply { addRow(arrayOf("Саша Контактова", "8 (900) 555-66-77")) }
        /**
         * Writes are unsupported and change nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test fun giftsShopPersonalBuyAndNoMoney() {
        val main = start(ANNA)
        main.drawer(R.id.menuGifts, GIFTS)
        // A function, not a value, so each call reads the tab layout of the screen showing at that
        // moment.
        fun tabs() = main.view(R.id.tabLayout) as TabLayout
        // Opens the gift's page, waits for the buy button's listener, confirms in the dialog and
        // waits until the loading spinner is hidden.
        fun buy(gift: String) {
            main.go(main.row(gift).findViewById(R.id.tvGiftMore), GIFT_ITEM)
            Host.until(main) { main.view(R.id.tvBuyFor).hasOnClickListeners() }
            main.view(R.id.tvBuyFor).performClick()
            dialog().click(R.id.tvOK)
            Host.until(main) { !main.findViewById<View>(R.id.progressLoading).isShown }
        }
        // The gifts screen opens on tab 1; the shop is tab 0.
        assertEquals(1, tabs().selectedTabPosition)
        tabs().getTabAt(0)!!.select()
        val before = balance()
        buy("пива в подарок")
        // The beer gift costs 200 points on the backend.
        Host.until(main) { balance() == before - 200 }
        main.back(GIFTS)
        tabs().getTabAt(1)!!.select()
        // On the personal tab the bought gift is listed without the 200 price.
        assertFalse("200" in Host.texts(main.row("пива в подарок")))

        tabs().getTabAt(0)!!.select()
        buy("КРУЖКА")
        // The balance is too low for the mug, so the backend's NoMoney error is shown as a toast
        // and the balance stays as it was.
        Host.until(main) { ShadowToast.getTextOfLatestToast() == "NoMoney" }
        assertEquals(before - 200, balance())
    }

    @Test fun loyaltyItemShowsHeaderTextAndImage() {
        val main = start()
        main.drawer(R.id.menuLoyalty, LOYALTY)
        Host.until(main) { "Бонусная программа" in main.texts() }
        assertTrue(main.texts().any { it.startsWith("За каждую покупку") })
        assertTrue(main.texts().any { it.startsWith("Пригласите друга") })
        // The content image loads asynchronously, so its drawable is waited for.
        Host.until(main) { (main.view(R.id.ivContentImage) as ImageView).drawable != null }
    }

    /**
     * Phones of two other backend users, used instead of Host.KNOWN_PHONE where a test needs their
     * data.
     */
    companion object {
        const val ANNA = "+79001110001"
        const val OLEG = "+79001110004"
    }
}
