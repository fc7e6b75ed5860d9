/*
 * Builds a form from a server-supplied list of ContentField entries, adding an input view only for
 * TEXT_INPUT and RADIO_GROUP fields. makeInitData records each field's starting value. Each edit
 * in a child view writes an id/value pair to currentData. Then changeListener reports whether
 * anything differs from the start, and enabledListener reports whether every field counts as
 * filled. cityListener fires when the field with id 8 gains focus, and
 * getCurrentDataAsRegValuesList turns only the edited entries into RegValue objects.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.network.model.RegValue

class InfoFromServerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomView(context, attrs, defStyleAttr) {

    init {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_info_from_server
    }

    private lateinit var root: LinearLayout
    private lateinit var loadingView: LoadingView

    override fun build(v: FrameLayout) {
        root = v.findViewById(R.id.llRoot)
        loadingView = v.findViewById(R.id.loadingView)
    }

    val tag = this::class.java.simpleName.toString()
    /**
     * Both maps are keyed by ContentField id. initData holds the starting values, and currentData
     * holds only the values sent by child change events.
     */
    private var initData = HashMap<Int, Any>()
    private var currentData = HashMap<Int, Any>()

    fun setData(data: List<ContentField>) {
        Log.d("tag", "setData() called with: data ")
        // The order of steps matters. initData is filled before any child exists, so the first
        // edit is already compared against starting values. The collected fill checks become
        // enabledLambdaList, and enabledListener then fires once with the initial state.
        removeLoading()
        makeInitData(data)
        // Each entry is the check lambda that a child returns from isDataFilled. It is stored and
        // re-invoked on every later check, not evaluated here.
        val list = mutableListOf<(() -> Boolean)?>()
        data.forEach { field ->
            Log.d("tag() ", "setData() called with: data = ${field.type} , ${field.id}")
            when (field.typeAsType) {
                ContentField.Type.TEXT_INPUT -> {
                    val view = InputTextFromServerView(context).apply {
                        // currentData is updated first, so the somethingChange and isDataFilled
                        // calls that follow already see the new value.
                        changeListener = { p ->
                            this@InfoFromServerView.currentData[p.first] = p.second
                            this@InfoFromServerView.changeListener?.invoke(
                                this@InfoFromServerView.somethingChange(),
                                this@InfoFromServerView.currentData
                            )
                            this@InfoFromServerView.enabledListener?.invoke(this@InfoFromServerView.isDataFilled())
                        }
                        setData(field)
                        // The city field opens a picker instead of accepting typed input
                        if (field.id == 8) {
                            // The field with id 8 starts with Controller.city's name, if a city is
                            // set when the view is built.
                            withArrow = true
                            Controller.city?.let {
                                etInputText.setText(it.cityName)
                            }
                            // Focus is cleared at once, so the field never keeps it. Each focus
                            // gain only raises cityListener.
                            etInputText.setOnFocusChangeListener { v, hasFocus ->
                                if (hasFocus) {
                                    etInputText.clearFocus()
                                    this@InfoFromServerView.cityListener?.invoke()
                                }
                            }
                        }
                    }
                    list.add(view.isDataFilled())
                    root.addView(view)
                }

                ContentField.Type.INPUT -> {

                }

                ContentField.Type.TITLE -> {

                }

                ContentField.Type.HINT -> {

                }

                ContentField.Type.RADIO_GROUP -> {
                    val view = RadioGroupFromServerView(context).apply {
                        changeListener = ICommand { pair ->
                            this@InfoFromServerView.currentData[pair.first] = pair.second
                            this@InfoFromServerView.changeListener?.invoke(
                                this@InfoFromServerView.somethingChange(),
                                this@InfoFromServerView.currentData
                            )
                            this@InfoFromServerView.enabledListener?.invoke(this@InfoFromServerView.isDataFilled())
                        }
                        setData(field)
                    }
                    list.add(view.isDataFilled())
                    root.addView(view)
                }

                ContentField.Type.RADIO_VALUE -> {

                }

                ContentField.Type.CHECK_BOX -> {

                }

                else -> {}

            }

        }
        enabledLambdaList = list
        enabledListener?.invoke(isDataFilled())
    }

    private fun removeLoading() {
        // Only the first child is checked. If root is empty, getChildAt gives null, the type check
        // fails and nothing is removed.
        root.getChildAt(0).let {
            if (it is LoadingView) {
                root.removeView(it)
            }
        }
    }

    private fun makeInitData(data: List<ContentField>) {
        data.forEach { field ->
            when (field.typeAsType) {
                ContentField.Type.TEXT_INPUT -> {
                    // A missing current value is stored as the text "null" rather than left out,
                    // so every TEXT_INPUT field has a starting entry.
                    val any =
                        field.currentValue
                            ?: "null"
                    initData[field.id] = any
                }
                ContentField.Type.INPUT -> {

                }

                ContentField.Type.TITLE -> {

                }

                ContentField.Type.HINT -> {

                }

                ContentField.Type.RADIO_GROUP -> {
                    // The first selected child's id, as a string, becomes the starting value. For
                    // example, a selected child with id 3 gives "3". With nothing selected, "null"
                    // is stored.
                    if (field.children.any { it.selected }) {
                        initData[field.id] =
                            field.children.firstOrNull { it.selected }!!.id.toString()
                    } else {
                        initData[field.id] = "null"
                    }
                }

                ContentField.Type.RADIO_VALUE -> {

                }

                ContentField.Type.CHECK_BOX -> {

                }

                else -> {}

            }

        }
    }

    var enabledListener: ((Boolean) -> Unit)? = null
    var changeListener: ((Boolean, Map<Int, Any>) -> Unit)? = null
    var cityListener: (() -> Unit)? = null

    /**
     * Only edited fields are compared, each against its initial value.
     */
    fun somethingChange(): Boolean {
        // Entries are never removed from currentData. So initData {5:"null"} with currentData
        // {5:"abc"} is true, and setting field 5 back to "null" makes it false again.
        val changed = currentData.any { initData[it.key] != it.value }
        Log.d(tag, "somethingChange() called  is ? = $changed")
        return changed
    }

    /**
     * Starts empty, so isDataFilled returns true until setData has run.
     */
    private var enabledLambdaList: List<(() -> Boolean)?> = listOf()
    fun isDataFilled(): Boolean {
        // An empty list gives true, so a form with no TEXT_INPUT or RADIO_GROUP fields counts as
        // filled. A null entry counts as not filled.
        val returned = enabledLambdaList.all { it?.invoke() ?: false }
        val message = "isDataFilled() called returned =$returned" +
                " , cityChanged=" +
                " , returned||cityChanged = $returned}"
        Log.d(tag, message)
        return returned
    }

    /**
     * Only fields changed through a child appear, in HashMap iteration order, and each value is
     * converted with toString.
     */
    fun getCurrentDataAsRegValuesList(): List<RegValue> {
        val returned = mutableListOf<RegValue>()
        currentData.iterator().forEach {
            Log.d(tag, "getCurrentDataAsRegValuesList() called $it")
            returned.add(RegValue(it.key, it.value.toString()))
        }
        return returned
    }

}
