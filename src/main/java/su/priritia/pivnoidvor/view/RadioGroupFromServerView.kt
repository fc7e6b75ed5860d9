/*
 * Builds a titled radio group from a ContentField, with one radio button for each child. setData
 * adds the buttons and records each button's view id against its child's id in rbMap. It then
 * preselects the first child flagged selected. When the checked button changes, changeListener
 * receives the parent field's id and the chosen child's id as text. isDataFilled returns a check
 * of whether any button is checked, and it is null until setData has run.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import kotlin.Pair
import kotlin.math.roundToInt
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.model.ContentField

class RadioGroupFromServerView : CustomListItemView<ContentField>  {
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : super(context, attrs, defStyleAttr)

    /**
     * The counter is shared by all instances, so buttons in different groups get distinct ids: a
     * first group of three children gets 1, 2 and 3, and the next group starts at 4.
     */
    companion object {
        // Next id to assign to a generated radio button
        var rbId = 1
    }

    init {
        setMatchWrap()
    }
    override fun getLayoutRes() = R.layout.view_radio_group_from_server

    var changeListener: ICommand<Pair<Int, String>>? = null

    private lateinit var tvRadioGroupTitle: TextView
    private lateinit var rgFromServer: RadioGroup
    private var rbList = ArrayList<RadioButton>()
    // Radio button view id -> content field id
    private val rbMap = HashMap<Int, Int>()
    var checkedListener: ((group: RadioGroup, checkedId: Int) -> Unit)? = null
    var enabledListener: (() -> Boolean)? = null


    override fun build(v: FrameLayout) {
        tvRadioGroupTitle = v.findViewById(R.id.tvRadioGroupTitle)
        rgFromServer = v.findViewById(R.id.rgFromServer)
    }

    override fun setData(model: ContentField) {
        tvRadioGroupTitle.text = model.value

        model.children.forEachIndexed { _, cf ->
            rgFromServer.addView(makeRb(cf))
        }

        // A button with view id 5 made for child 42 sends Pair(model.id, "42"); an id missing from
        // rbMap becomes the text "null".
        checkedListener = { _, checkedId ->
            changeListener?.exec(Pair(model.id, rbMap[checkedId].toString()))
        }

        rgFromServer.setOnCheckedChangeListener(checkedListener)
        rgFromServer.clearCheck()
        trySetChecked(model.children)

        enabledListener = { rbList.any { it.isChecked } }
    }

    /**
     * The child's position is used as an index into rbList, so rbList must hold exactly these
     * children's buttons in the same order.
     */
    private fun trySetChecked(children: List<ContentField>) {
        if (children.any { it.selected }) {
            val index = children.indexOfFirst { it.selected }
            rbList[index].isChecked = true
        }
    }


    private fun makeRb(cf: ContentField): RadioButton {
        val rb = RadioButton(context, null, R.style.InfoRadioButton)

        rb.apply {
            setStyle(this)
        }

        rb.text = cf.value
        rb.id = rbId++

        rbMap[rb.id] = cf.id

        rb.setOnClickListener { }

        rbList.add(rb)

        return rb
    }

    private fun setStyle(rb: RadioButton) {
        val layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
        // The top margin and the left padding below are the size_16 dimension rounded to whole
        // pixels; the textSize of 16 is in sp.
        layoutParams.setMargins(0, resources.getDimension(R.dimen.size_16).roundToInt(), 0, 0)
        rb.layoutParams = layoutParams

        rb.setButtonDrawable(R.drawable.selector_rb_yellow)

        rb.setPadding(resources.getDimension(R.dimen.size_16).roundToInt(), 0, 0, 0)
        rb.setTextColor(resources.getColor(R.color.white_de_087))
        rb.textSize = 16f
    }

    /**
     * Linear scan that returns -1 when no button has that id.
     */
    private fun getPositionById(rbId: Int): Int {
        rbList.forEachIndexed { index, rb ->
            if (rb.id == rbId)
                return index
        }
        return -1
    }

    /**
     * With no match, the null from ?. becomes the text "null" through toString.
     */
    private fun getTextById(rbId: Int): String {
        return rbList.firstOrNull { it.id == rbId}?.text.toString()
    }

    fun isDataFilled(): (() -> Boolean)? = enabledListener
}
