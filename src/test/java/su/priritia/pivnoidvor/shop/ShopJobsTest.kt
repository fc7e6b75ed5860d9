/*
 * Runs the shop journeys through MainActivity under Robolectric: the catalogue to the cart, the
 * cart to an order, and the orders screen. It then checks the rules those journeys rest on:
 * counter bounds, CartController, the order body, the time dialog and how orders and documents are
 * split into tabs. The journey tests begin with start(), which logs in before launching and waits
 * for MAIN. Each later step waits for the next fragment through go or Host.until before touching
 * it, and the private extensions search only the current fragment's view tree. The backend keeps
 * orders across tests, so order checks compare counts taken before and after an action rather than
 * absolute numbers.
 */
package su.priritia.pivnoidvor.shop

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aigestudio.wheelpicker.WheelPicker
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.dialog.TimePickerDialog
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.model.CountData
import su.priritia.pivnoidvor.model.OrderData
import su.priritia.pivnoidvor.model.controllers.CartController
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.model.CreateOrderBody
import su.priritia.pivnoidvor.network.model.DocHistory
import su.priritia.pivnoidvor.network.model.OrderModel
import su.priritia.pivnoidvor.network.model.OrderResponse
import su.priritia.pivnoidvor.view.AssortmentCategoryView
import su.priritia.pivnoidvor.view.CalendarView
import su.priritia.pivnoidvor.view.CartItemView
import su.priritia.pivnoidvor.view.CartWithCounter
import su.priritia.pivnoidvor.view.CounterView
import su.priritia.pivnoidvor.view.catalog.CatalogItemView
import su.priritia.pivnoidvor.view.contacts.SelectContactItemView
import su.priritia.pivnoidvor.view.order.OrderHistoryItemView
import su.priritia.pivnoidvor.view.order.OrderItemView
import su.priritia.pivnoidvor.view.order.OrderPointsItemView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

/** J6–J8 as a user runs them (logged in, through the screens, against the stand-in), then the rules they rest on. */
class ShopJobsTest : AppTest() {

    /** J6: drawer's assortment → city → shop → group → sub-category tab → counter → product card → add to cart. */
    @Test fun catalogueToCart() {
        // start() has already waited for MAIN, so the drawer click below happens on a settled
        // screen; every screen change after it is awaited, never assumed to be synchronous.
        val main = start()
        main.findViewById<View>(R.id.menuAssortment).performClick()
        main.go(Fragments.ASSORTMENT)
        main.click(R.id.llChooseYourCity)
        // The city list loads asynchronously, so the wait includes the city's text; without it the
        // !! on the next line could throw before the rows exist.
        main.go(Fragments.CHOOSE_CITY_FROM_LIST) { main.text("Калининград") != null }
        main.text("Калининград")!!.performClick()
        main.click(R.id.choose_city_button)
        main.go(Fragments.ASSORTMENT) { main.text("Калининград") != null }
        main.click(R.id.llChooseYourStreet)
        main.go(Fragments.CATALOG_SELECT_SHOP) { main.text(LENINSKY) != null }
        // The shop row is matched by its full address text, and its tvSelect button is clicked
        // rather than the row itself.
        main.row(SelectContactItemView::class.java, LENINSKY).findViewById<View>(R.id.tvSelect).performClick()
        main.go(Fragments.ASSORTMENT) { main.text(LENINSKY) != null && main.text("Пиво") != null }
        main.row(AssortmentCategoryView::class.java, "Пиво").findViewById<View>(R.id.clRoot).performClick()
        // Both the row count and the tab count are awaited, because the fragment state changes
        // before the sub-categories load; four tabs means "all" plus three sub-categories.
        main.go(Fragments.SHOP_CATEGORY) { main.rows() == 3 && main.view().findViewById<TabLayout>(R.id.tabLayout).tabCount == 4 }
        val tabs = main.view().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Все", "Светлое", "Тёмное", "Нефильтрованное"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Index 2 is the third title asserted above, and the filtered list is expected to hold
        // exactly one CatalogItemView.
        tabs.getTabAt(2)!!.select()
        Host.until(main) { main.all(CatalogItemView::class.java).size == 1 }
        val row = main.row(CatalogItemView::class.java, "Портер балтийский")

        // The first plus from zero puts the product in the cart: the toolbar badge shows 1 and a
        // confirmation dialog opens.
        row.tap(R.id.bCounterPlus)
        Host.until(main) { main.toolbarCount() == "1" }
        assertEquals("Товар добавлен в корзину", dialogTexts().first())
        // The dialog is dismissed so that the next dialogTexts() call does not read this message
        // again.
        ShadowDialog.getLatestDialog().dismiss()
        // 102 is this product's catalogue id in the backend data, and the count is read from the
        // view model's cart, not from the row.
        assertEquals(1, main.vm().cart().getProductCount(102))
        // below 1 it asks first; "no" keeps the item at 1
        row.tap(R.id.bCounterMinus)
        // At a count of 1 a minus would go below the minimum, so a removal question opens instead
        // of the count changing.
        Host.until(main) { REMOVE in dialogTexts() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bCancel).performClick()
        assertEquals(1, main.vm().cart().getProductCount(102))

        // A click on the row body, not on a counter button, opens the product card.
        row.performClick()
        // The wait also requires tvAddToCart to be enabled, so the click below lands on an active
        // view.
        main.go(Fragments.PRODUCT_CARD) { main.text("Портер балтийский") != null && main.view().findViewById<View>(R.id.tvAddToCart).isEnabled }
        main.click(R.id.tvAddToCart)
        // Adding from the card steps the existing count up, from 1 to 2.
        Host.until(main) { main.vm().cart().getProductCount(102) == 2 }
        // The badge counts cart lines, not units, so it stays at "1" while product 102 has a count
        // of 2.
        assertEquals("1", main.toolbarCount())
    }

    /** J7: cart → make order (a date and a time from the dialogs, a comment) → CreateOrder → thanks, empty cart, the orders screen. */
    @Test fun cartToPickupOrder() {
        val main = start()
        // cartOf fills the cart for shop 1 directly, with three lines: 101×2, 102×1 and 301×1.
        main.cartOf(1, 101 to 2, 102 to 1, 301 to 1)
        main.findViewById<View>(R.id.ivToolbarCart).performClick()
        main.go(Fragments.CART) { main.rows() == 3 }
        // Delete asks first; the bOK click below confirms the removal of product 102.
        main.row(CartItemView::class.java, "Портер балтийский").tap(R.id.bDelete)
        Host.until(main) { REMOVE in dialogTexts() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bOK).performClick()
        // The summary is matched by prefix, so the plural ending of the word does not matter;
        // after the delete, two lines remain.
        Host.until(main) { main.rows() == 2 && Host.texts(main.view()).any { it.startsWith("2 товар") } }
        // The total is matched by prefix only, so whatever formatting follows the number is not
        // checked.
        assertTrue(Host.texts(main.view()).any { it.startsWith("490") })

        // With the client logged in, tvLoginButton on the cart leads straight to the make-order
        // screen.
        main.click(R.id.tvLoginButton)
        // The make-order screen is prefilled with the logged-in client's name, phone and selected
        // shop address; all three must show before continuing.
        main.go(Fragments.MAKE_ORDER) { listOf("Иван Петров", "+79001234567", LENINSKY).all { main.text(it) != null } }
        // The exact-time option is chosen, so the date and time picked below go into OrderDate
        // instead of the current time.
        main.click(R.id.rbExactly)

        main.click(R.id.tvDate)
        // The dialog is reached through ShadowDialog.getLatestDialog(), and the wait holds until
        // that dialog contains the calendar.
        Host.until(main) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.calendarView) != null }
        val dateDialog = ShadowDialog.getLatestDialog()
        dateDialog.findViewById<View>(R.id.ivArrowNext).performClick()
        val calendar = dateDialog.findViewById<CalendarView>(R.id.calendarView)
        val grid = calendar.findViewById<GridView>(R.id.gridView)
        // Each grid item is a Pair whose first part's string ends with the day and whose second
        // part is what getSelectedLong() reports; the first cell ending in "-15" is taken.
        val day15 = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as Pair<*, *> }.indexOfFirst { it.first.toString().endsWith("-15") }
        grid.performItemClick(null, day15, 0)
        // The click is confirmed only when the calendar's selected value equals that cell's second
        // part.
        Host.until(main) { calendar.getSelectedLong() == (grid.adapter.getItem(day15) as Pair<*, *>).second }
        dateDialog.findViewById<View>(R.id.tvOK).performClick()
        // Calendar.add rolls the day into range before it is set to 15: from the 31st of a month,
        // adding a month lands on the next month's last day, and then the date becomes its 15th.
        val picked = Calendar.getInstance().apply { add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, 15) }.time
        Host.until(main) { main.text(SimpleDateFormat("dd.MM", Locale.getDefault()).format(picked)) != null }

        main.click(R.id.tvTime)
        Host.until(main) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.pickerHours) != null }
        val timeDialog = ShadowDialog.getLatestDialog()
        // all collects the TextViews inside each wheel, one per row, in view order.
        val hours = all(timeDialog.findViewById<WheelPicker>(R.id.pickerHours), TextView::class.java)
        val minutes = all(timeDialog.findViewById<WheelPicker>(R.id.pickerMinutes), TextView::class.java)
        // Hours run from 11 through 23 and then 0, giving 14 rows; minutes come in quarter-hour
        // steps.
        assertEquals(((11..23) + 0).map { "$it" }, hours.map { it.text.toString() })
        assertEquals(listOf("00", "15", "30", "45"), minutes.map { it.text.toString() })
        hours.first { it.text == "18" }.performClick()
        minutes.first { it.text == "30" }.performClick()
        timeDialog.findViewById<View>(R.id.tvOK).performClick()
        // The chosen time appears on screen with a dot between hours and minutes.
        Host.until(main) { main.text("18.30") != null }
        main.view().findViewById<TextView>(R.id.etComment).text = "Без пакета"

        // The backend keeps orders from earlier tests, so the check is against this count plus
        // one.
        val before = Host.backend.orders().size
        main.click(R.id.tvMakeOrder)
        // After a successful order the app moves to MY_ORDERS; the wait holds until at least one
        // order row is drawn.
        main.go(Fragments.MY_ORDERS) { main.all(OrderItemView::class.java).isNotEmpty() }
        assertTrue(dialogTexts().contains("Спасибо за заказ! Мы сообщим, когда он будет готов."))
        assertTrue(main.vm().cart().getProducts().isEmpty())
        val order = Host.backend.orders().also { assertEquals(before + 1, it.size) }.last()
        // SubjectId is the shop that cartOf selected.
        assertEquals(1, order["SubjectId"].asInt)
        // Only the picked date and the 18:30 part are checked; the seconds and anything after them
        // are not.
        assertTrue(order["OrderDate"].asString, order["OrderDate"].asString.startsWith(SimpleDateFormat("yyyy-MM-dd'T18:30:'", Locale.getDefault()).format(picked)))
        assertEquals("Без пакета", order["Messages"].asString)
        // The items keep cart order, product 102 is absent after the delete, and quantities come
        // back as JSON doubles.
        assertEquals(listOf(101 to 2.0, 301 to 1.0), order.items())
        val shown = Host.texts(main.all(OrderItemView::class.java).first())
        // The newest row shows the order number, the shop address, the status "Новый" and a total
        // starting with 490.
        assertTrue(shown.toString(), shown.containsAll(listOf("№ ${order["Id"].asInt}", LENINSKY, "Новый")) && shown.any { it.startsWith("490") })
    }

    /** J8: drawer's "my orders" → tabs (current, purchases, points) → swipe refresh → an order's card. */
    @Test fun ordersAndHistory() {
        val main = start()
        // order() places an order through Api directly, bypassing the screens, and blocks until
        // the response arrives.
        fun order(shop: Int, item: Int, count: Int) =
            Api.getInstance().order().createOrder(CreateOrderBody.create(0, shop, listOf(OrderModel(item, count)), null, ""), false).blockingGet()
        // The first order's clientId identifies the logged-in client, and mine() counts backend
        // orders by that id.
        val first = order(2, 201, 1)
        // the stand-in keeps the orders of earlier tests
        fun mine() = Host.backend.orders().count { it["ClientId"].asInt == first.clientId }
        main.findViewById<View>(R.id.menuMyOrders).performClick()
        // The current tab should show one row per order of this client, including the first
        // order's number.
        main.go(Fragments.MY_ORDERS) { main.rows() == mine() && main.text("№ ${first.id}") != null }
        // The first order went to shop 2, so that shop's address must appear in the list.
        assertTrue(main.text(MOSKOVSKY) != null)
        val tabs = main.view().findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        // sales: the shop purchase of the data and one document per order
        Host.until(main) { main.rows() == 1 + mine() && main.all(OrderHistoryItemView::class.java).run { isNotEmpty() && none { it is OrderPointsItemView } } }
        tabs.getTabAt(2)!!.select()
        // The points tab is ready once the welcome-points entry is shown.
        Host.until(main) { main.text("Приветственные баллы") != null }
        assertTrue(main.all(OrderHistoryItemView::class.java).all { it is OrderPointsItemView })
        tabs.getTabAt(0)!!.select()
        Host.until(main) { main.rows() == mine() }

        // This order is placed while the screen is open, so the list shows it only after the
        // refresh below.
        val second = order(1, 302, 3)
        val layout = main.view().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeDown(layout)
        // The touch gesture alone sets the spinner going.
        assertTrue(layout.isRefreshing)
        // The pull reaches the listener when the spinner's animation ends, which Host.until's drawing (no frame times) never does.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh, the row count again equals mine() and includes the second order.
        Host.until(main) { main.rows() == mine() && main.text("№ ${second.id}") != null }
        main.row(OrderItemView::class.java, "№ ${second.id}").performClick()
        // The card is ready once product 302's name appears.
        main.go(Fragments.ORDER_INFO) { main.text("Гренки чесночные") != null }
        val card = Host.texts(main.view())
        // The card's date is today, because the order was created during this test.
        assertTrue(card.toString(), card.containsAll(listOf("№ ${second.id}", LENINSKY, SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Calendar.getInstance().time))))
        // 270 is the prefix of the total for three units of product 302.
        assertTrue(card.toString(), card.any { it.startsWith("270") })
    }

    /** Never below the minimum, never above the maximum: the count steps back and plus is dimmed at the top. */
    @Test fun countBounds() {
        // With bounds 1 and 3, a decrement at 1 stays at 1, and five increments stop at 3.
        CountData(1, 3).apply { tryDecCount(); assertEquals(1, count); repeat(5) { tryIncCount() }; assertEquals(3, count) }
        val data = CountData(1, 2)
        val lows = mutableListOf<Int>(); val highs = mutableListOf<Int>(); val counts = mutableListOf<Int>()
        val counter = CounterView(context).apply {
            setData(data); setLowerBoundListener { lows += it }; setUpperBoundListener { highs += it }; setCountListener { c: Int -> counts += c }
        }
        val plus = counter.findViewById<View>(R.id.bCounterPlus)
        counter.tap(R.id.bCounterMinus)
        assertEquals(listOf(0), lows); assertEquals(1, data.count)
        counter.tap(R.id.bCounterPlus)
        // Reaching the maximum of 2 dims plus to an alpha of 0.4.
        assertEquals(2, data.count); assertEquals(0.4f, plus.alpha)
        counter.tap(R.id.bCounterPlus)
        assertEquals(listOf(3), highs); assertEquals(2, data.count)
        counter.tap(R.id.bCounterMinus)
        // Stepping down from the maximum restores plus to full alpha.
        assertEquals(1f, plus.alpha)
        assertEquals(listOf(1, 2, 2, 1), counts)
    }

    /** Add sets a count, the old add steps one up, remove publishes only a real removal; the badge counts lines; shop or city change empties it. */
    @Test fun cart() {
        val cart = CartController()
        // test() subscribes a TestObserver that records every product list the cart publishes.
        val seen = cart.test()
        // The badge view subscribes to the same cart, and its tvCartCount shows the number of
        // lines.
        val badge = CartWithCounter(context).also { cart.subscribe(it) }.findViewById<TextView>(R.id.tvCartCount)
        // Each item is built from JSON with only Id and Price set.
        fun item(id: Int, price: Double) = Gson().fromJson("""{"Id":$id,"Price":$price}""", CatalogItem::class.java)
        val a = item(1, 2.5); val b = item(2, 1.0)
        // addToCart(item, n) sets the count rather than adding to it, so b ends at 1, not 4.
        cart.addToCart(a, 2); cart.addToCart(b, 3); cart.addToCart(b, 1)
        assertEquals(1, cart.getProductCount(2))
        // The deprecated one-argument add steps the count up by one, from 1 to 2.
        @Suppress("DEPRECATION") cart.addToCart(b)
        assertEquals(2, cart.getProductCount(2))
        // 7.0 = 2 × 2.5 for a + 2 × 1.0 for b.
        assertEquals(7.0, CartController.cartTotalPrice(cart.getProducts()), 0.0)
        // Two lines make the badge "2" even though the cart holds four units.
        assertEquals("2", badge.text.toString())
        val emitted = seen.values().size
        // Removing an item that is not in the cart returns null and publishes nothing.
        assertNull(cart.remove(item(3, 1.0)))
        assertEquals(emitted, seen.values().size)
        cart.remove(a)
        // After a is removed, the last published list holds only b's line; its cartId is 2, equal
        // to b's Id here.
        assertEquals(listOf(2), seen.values().last().map { it.item.cartId })
        assertEquals("1", badge.text.toString())

        val vm = MainViewModel()
        // Selecting a shop empties the cart, and the next line checks it.
        vm.cart().addToCart(a, 1); vm.onCatalogShopSelect(2)
        assertTrue(vm.cart().getProducts().isEmpty())
        vm.cart().addToCart(a, 1); vm.onCatalogCitySelect(2)
        assertTrue(vm.cart().getProducts().isEmpty())
        // Selecting a city also resets the selected shop to 0.
        assertEquals(0, vm.catalogSelectedShop().blockingFirst())
    }

    /** MakeOrderFragment's body with "soon": the cart's items and counts in order, the selected shop, the time now. */
    @Test fun orderBodySoon() {
        val main = start()
        // Nothing here picks the exact-time option, so the order takes the current time, and its
        // items keep the insertion order 202, then 201.
        main.cartOf(2, 202 to 3, 201 to 1)
        main.findViewById<View>(R.id.ivToolbarCart).performClick()
        main.go(Fragments.CART) { main.rows() == 2 }
        main.click(R.id.tvLoginButton)
        // The make-order screen is ready once shop 2's address is shown.
        main.go(Fragments.MAKE_ORDER) { main.text(MOSKOVSKY) != null }
        val before = Host.backend.orders().size
        main.click(R.id.tvMakeOrder)
        // No screen change is awaited; the test waits only for the backend to receive a new order.
        Host.until(main) { Host.backend.orders().size > before }
        val order = Host.backend.orders().last()
        assertEquals(2, order["SubjectId"].asInt)
        assertEquals(listOf(202 to 3.0, 201 to 1.0), order.items())
        // OrderDate carries no time zone and is parsed in local time; it must lie within two
        // minutes of now.
        val sent = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(order["OrderDate"].asString)!!.time
        assertTrue(order["OrderDate"].asString, abs(sent - System.currentTimeMillis()) < 120_000)
    }

    /** The time dialog reopens at the time picked last; a tap on a row picks; cancel reports the pick as not taken. */
    @Test fun timeDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: Pair<Boolean, Pair<Int, Int>>? = null
        // The hour rows start at 11, so 14 sits at position 3; minutes come in quarters, so 30
        // sits at position 2.
        val dialog = TimePickerDialog(activity).setData(14 to 30, false).setButtonsListeners { result = it }
        assertEquals(3, dialog.findViewById<WheelPicker>(R.id.pickerHours).selectedItemPosition)
        assertEquals(2, dialog.findViewById<WheelPicker>(R.id.pickerMinutes).selectedItemPosition)
        dialog.findViewById<View>(R.id.tvOK).performClick()
        // OK reports true together with the selected hour and minute.
        assertEquals(true to (14 to 30), result)
        val again = TimePickerDialog(activity).setData(0 to 0, true).setButtonsListeners { result = it }
        // Hour row 13 is 0, the last of (11..23) + 0, and minute row 3 is 45.
        all(again.findViewById(R.id.pickerHours), TextView::class.java)[13].performClick()
        all(again.findViewById(R.id.pickerMinutes), TextView::class.java)[3].performClick()
        again.findViewById<View>(R.id.tvCancel).performClick()
        // Cancel reports false, but the pair still carries the rows tapped, 0:45.
        assertEquals(false to (0 to 45), result)
    }

    /** Tabs: sales to purchases, other known document types to points, unknown types nowhere, newest first; status 1 or 3 makes an order current. */
    @Test fun ordersSplit() {
        // The order JSON has an optional Status; of its two items, one carries a nested
        // CatalogItem and the other only a CatalogItemId.
        fun order(status: Int?) = Gson().fromJson("""{"Id":5,"TotalPrice":240.7,"CreationDate":"2024-04-20T18:15:00",
            ${if (status != null) "\"Status\":{\"Id\":$status}," else ""}
            "Items":[{"CatalogItem":{"Id":101},"Quantity":2.0},{"CatalogItemId":9,"Quantity":1.0}]}""", OrderResponse::class.java)
        // Status 1 or 3 makes the order active; 2, 4 and a missing status do not.
        assertEquals(listOf(true, false, true, false, false), listOf(1, 2, 3, 4, null).map { OrderData.transform(order(it)).active })
        // Only the item with a nested CatalogItem becomes a product, with a count of 2 taken from
        // Quantity 2.0.
        assertEquals(listOf(101 to 2), OrderData.transform(order(1)).products.map { it.item.id to it.countData.count })

        val main = start()
        main.findViewById<View>(R.id.menuMyOrders).performClick()
        // The test waits for the first history load, so the list set below is not overwritten by
        // it.
        main.go(Fragments.MY_ORDERS) { main.vm().getHistory().value!!.isNotEmpty() }
        // Each document is dated the first of its month; addBonus is set on all of them.
        fun doc(type: Int, date: String, text: String) = DocHistory(typeId = type, _date = "$date-01T10:00:00", description = text, documentTypeName = "t$type", addBonus = 1.0)
        (main.vm().getHistory() as MutableLiveData<List<DocHistory>>).value = listOf(doc(1, "2024-01", "sale old"), doc(5, "2024-02", "bonus"),
            doc(2, "2024-03", "hidden"), doc(1, "2024-03", "sale new"), doc(8, "2023-12", "gift"))
        val tabs = main.view().findViewById<TabLayout>(R.id.tabLayout)
        // shown() reads the given TextView from every history row, in the order the rows are
        // drawn.
        fun shown(id: Int) = main.all(OrderHistoryItemView::class.java).map { it.findViewById<TextView>(id).text.toString() }
        tabs.getTabAt(1)!!.select()
        // Purchases hold only the type-1 documents, newest first; the type-2 document appears in
        // neither tab.
        Host.until(main) { main.rows() == 2 && shown(R.id.tvDate) == listOf("01.03.2024", "01.01.2024") }
        tabs.getTabAt(2)!!.select()
        // Points hold types 5 and 8, newest first, with the description shown in tvCity.
        Host.until(main) { main.rows() == 2 && shown(R.id.tvCity) == listOf("bonus", "gift") }
    }

    private companion object {
        const val LENINSKY = "г. Калининград, Ленинский проспект, 10"
        const val MOSKOVSKY = "г. Калининград, Московский проспект, 25"
        const val REMOVE = "Удалить товар из корзины?"
    }

    /**
     * The app theme is applied so that custom views built outside an activity inflate with the
     * theme's attributes.
     */
    private val context get() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    private fun start(): MainActivity {
        // The login comes before launch, so the app starts as a logged-in client.
        Host.loggedIn()
        return Host.launch().also { main -> main.go(Fragments.MAIN) }
    }

    /** The cart as the catalogue leaves it (J6 walks there through the screens). */
    private fun MainActivity.cartOf(shop: Int, vararg counts: Pair<Int, Int>) {
        // A city select empties the cart and resets the shop, and a shop select empties the cart
        // too, so both come before the items are added.
        vm().onCatalogCitySelect(1)
        vm().onCatalogShopSelect(shop)
        // The shop's items are fetched and indexed by id; getValue throws if a requested id is not
        // in the catalogue.
        val items = Api.getInstance().catalog().getGroupItems(0, shop, null).blockingGet().associateBy { it.id }
        counts.forEach { (id, n) -> vm().cart().addToCart(items.getValue(id), n) }
    }

    /**
     * Turns the sent body's Items into (CatalogItemId, Quantity) pairs, in their sent order.
     */
    private fun com.google.gson.JsonObject.items() = this["Items"].asJsonArray.map { it.asJsonObject.let { i -> i["CatalogItemId"].asInt to i["Quantity"].asDouble } }

    /**
     * A depth-first walk that puts each view before its children and includes v itself; null
     * yields an empty list.
     */
    private fun <T : View> all(v: View?, cls: Class<T>): List<T> =
        (if (cls.isInstance(v)) listOf(cls.cast(v)!!) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), cls) } else emptyList())

    private fun <T : View> MainActivity.all(cls: Class<T>) = all(view(), cls)
    /**
     * Matches a row by an exact text anywhere inside it, and throws if no row matches.
     */
    private fun <T : View> MainActivity.row(cls: Class<T>, text: String) = all(cls).first { text in Host.texts(it) }
    /**
     * The current fragment's root view; this throws if no fragment is on screen.
     */
    private fun MainActivity.view(): View = Host.screen(this)!!.requireView()
    private fun MainActivity.click(id: Int) = view().findViewById<View>(id).performClick()
    /**
     * Null while the list has no adapter, which never equals a number in the waits.
     */
    private fun MainActivity.rows() = view().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount
    /**
     * Only shown TextViews with an exactly equal text count.
     */
    private fun MainActivity.text(t: String): TextView? = all(TextView::class.java).firstOrNull { it.isShown && it.text.toString() == t }
    /**
     * Waits until the fragment state is reached and the extra condition holds.
     */
    private fun MainActivity.go(state: Fragments, also: () -> Boolean = { true }) = Host.until(this) { Host.state(this) == state && also() }
    /**
     * ViewModelProvider(this) returns the activity's own MainViewModel, the same instance the
     * screens use.
     */
    private fun MainActivity.vm() = ViewModelProvider(this)[MainViewModel::class.java]
    /**
     * Null when the badge is hidden or absent, so a wait on "1" keeps waiting.
     */
    private fun MainActivity.toolbarCount(): String? =
        all(CartWithCounter::class.java).firstOrNull()?.findViewById<TextView>(R.id.tvCartCount)?.takeIf { it.isShown }?.text?.toString()

    /** The app's Button takes its clicks on its inner background. */
    private fun View.tap(button: Int) = findViewById<View>(button).findViewById<View>(R.id.vgBackground).performClick()
    /**
     * Empty when no dialog exists or the latest one is no longer showing.
     */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { Host.texts(it.window!!.decorView) } ?: emptyList()

    /** A finger drawn down the list from its top. */
    private fun swipeDown(layout: SwipeRefreshLayout) = (0..31).forEach { i ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 31 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        // The events are 16 ms apart at the list's horizontal centre, with y going from 10 to 940
        // in 30-pixel steps, and each event is recycled after it is dispatched.
        MotionEvent.obtain(0, i * 16L, action, layout.width / 2f, 10f + i * 30, 0).also { layout.dispatchTouchEvent(it); it.recycle() }
    }
}
