/*
 * Debug screen where tapping each text view sends one backend request. initViews binds the views
 * and onCreateView attaches a click handler to each one. Each handler builds an Rx Single, either
 * from the Api singleton or from the shared view model, and moves its callbacks to the Android
 * main thread. It then subscribes a LambdaSingle whose success branch returns the emitted value
 * unchanged and whose error branch prints the stack trace.
 */
package su.priritia.pivnoidvor.fragments.debug

import android.view.View
import android.widget.TextView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.CreateOrderBody
import su.priritia.pivnoidvor.network.observers.LambdaSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar

class ApiTestFragment : BaseFragment() {
    private lateinit var toolbar: Toolbar
    private lateinit var tvTest1: TextView
    private lateinit var tvTest2: TextView
    private lateinit var tvTest3: TextView
    private lateinit var tvTest4: TextView
    private lateinit var tvTest5: TextView
    private lateinit var tvTest6: TextView
    private lateinit var tvTest7: TextView
    private lateinit var tvTest8: TextView

    override fun getFragmentType(): Fragments{
        return Fragments.API_TEST
    }

    override fun getLayout() = R.layout.fragment_test_api

    /**
     * Each findViewById result fills a lateinit field, and setListeners later reads these fields;
     * reading one before it is assigned throws UninitializedPropertyAccessException.
     */
    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tvTest1 = v.findViewById(R.id.tvTest1)
        tvTest2 = v.findViewById(R.id.tvTest2)
        tvTest3 = v.findViewById(R.id.tvTest3)
        tvTest4 = v.findViewById(R.id.tvTest4)
        tvTest5 = v.findViewById(R.id.tvTest5)
        tvTest6 = v.findViewById(R.id.tvTest6)
        tvTest7 = v.findViewById(R.id.tvTest7)
        tvTest8 = v.findViewById(R.id.tvTest8)
    }

    override fun onCreateView(v: View) {
        setListeners()
    }

    /**
     * Each tap starts its own subscription, so tapping the same view twice issues two independent
     * requests.
     */
    private fun setListeners() {
        tvTest1.setOnClickListener { test1() }
        tvTest2.setOnClickListener { test2() }
        tvTest3.setOnClickListener { test3() }
        tvTest4.setOnClickListener { test4() }
        tvTest5.setOnClickListener { test5() }
        tvTest6.setOnClickListener { test6() }
        tvTest7.setOnClickListener { test7() }
        tvTest8.setOnClickListener { test8() }
    }

    /**
     * observeOn moves both the success and error callbacks of the catalog request onto the main
     * thread.
     */
    private fun test1() {
        Api.getInstance().Catalog()
                .getCatalog()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ it }, { it.printStackTrace() }))
    }

    /**
     * The null argument goes straight to getGroups as its only parameter.
     */
    private fun test2() {
        Api.getInstance().Catalog()
                .getGroups(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ it }, { it.printStackTrace() }))
    }

    private fun test3() {
        Api.getInstance().Catalog()
                .getGroupItems(1,1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ it }, { it.printStackTrace() }))
    }

    /**
     * Unlike the other handlers, this one subscribes to the Single held by the shared
     * mainViewModel instead of calling Api directly.
     */
    private fun test4() {
        mainViewModel.ordersRequest
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ it }, { it.printStackTrace() }))
    }

    /**
     * The pre-order body is built from an empty ArrayList and sent with the false flag.
     */
    private fun test5() {
        val createOrderBody = CreateOrderBody.makePreOrderBody(ArrayList())
        Api.getInstance().Order()
                .createOrder(createOrderBody, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ it }, { it.printStackTrace() }))
    }

    private fun test6() {
        Api.getInstance().Order()
                .getActiveSubjectOrders("asd")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ it }, { it.printStackTrace() }))
    }

    private fun test7() {

    }

    private fun test8() {

    }
}
