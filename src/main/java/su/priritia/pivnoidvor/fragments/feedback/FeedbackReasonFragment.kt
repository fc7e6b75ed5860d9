/*
 * Lets the user pick one feedback theme from a list fetched through mainViewModel, and returns the
 * choice by writing it to mainViewModel.selectedThemeId() before going back. onCreate reads the
 * preset theme id from the arguments, and onCreateView then loads the themes. setupThemes builds
 * one radio button per theme. Each check change replaces the apply button's click handler, so
 * apply carries the most recently checked id.
 */
package su.priritia.pivnoidvor.fragments.feedback

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

/**
 * Выбор причины обратной связи
 */
class FeedbackReasonFragment : BaseFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var tvApply: TextView
    private lateinit var rgReasons: RadioGroup

    // выбранная тема
    private var selectedThemeId: Int = 0

    override fun getLayout(): Int = R.layout.fragment_feedback_reason

    override fun getFragmentType() = Fragments.FEEDBACK_REASON

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = ArgsBuilder.create(arguments)

        selectedThemeId = args.ID
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tvApply = v.findViewById(R.id.tvApply)
        rgReasons = v.findViewById(R.id.rgReasons)
    }

    override fun onCreateView(v: View) {
        setListeners()
        loadThemes()
    }

    private fun loadThemes() {
        // Results are delivered on the main thread because setupThemes touches views, and the
        // subscription goes into the fragment's disposables as soon as it starts.
        mainViewModel
            .feedbackThemes
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(SimpleSingle {
                setupThemes(it)
            })
    }

    private fun setupThemes(data: List<FeedbackThemeModel>) {
        // Clearing first keeps the group's children equal to this list's buttons in order, which
        // the index lookup in setRadioGroupListener relies on.
        rgReasons.removeAllViews()

        data.forEach { vm ->
            val rb = AppCompatRadioButton(
                ContextThemeWrapper(
                    context,
                    R.style.RbChooseCity
                ), null, 0
            )
            rb.isClickable = true
            rb.text = vm.modelTitle
            // RadioGroup tracks its checked child by view id, so each button needs a distinct
            // generated id.
            rb.id = View.generateViewId()
            // The preselected button is checked before it is added and before the listener exists,
            // so the initial check fires no listener; apply gets its handler for it below.
            rb.isChecked = vm.id == selectedThemeId
            rgReasons.addView(rb, RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                val sp16 = rgReasons.resources.getDimensionPixelSize(R.dimen.size_16)
                setMargins(sp16, 0, sp16, 0)
            })
        }

        setRadioGroupListener(data)

        // If the preset id is not among the loaded themes, nothing starts checked and this code
        // gives apply no handler until the user checks a button; the id is copied to a local so
        // the handler keeps this value.
        if (data.any { it.id == selectedThemeId }) {
            val id = selectedThemeId
            tvApply.setOnClickListener {
                onApply(id)
            }
        }
    }

    private fun setRadioGroupListener(data: List<FeedbackThemeModel>) {
        rgReasons.setOnCheckedChangeListener { group, checkedId ->
            val rb = group.findViewById<View>(checkedId) as AppCompatRadioButton
            // Maps the button back to its theme by position: with themes [id 5, id 7], checking
            // the second button gives index 1 and id 7; a position outside data yields 0.
            val index = rgReasons.indexOfChild(rb)
            val id = data.getOrNull(index)?.id ?: 0

            tvApply.setOnClickListener {
                onApply(id)
            }
        }
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) {
            back()
        }
    }

    /**
     * The parameter shadows the field; the field stays unchanged, and only the view model's
     * selection is set before leaving.
     */
    private fun onApply(selectedThemeId: Int) {
        mainViewModel.selectedThemeId().set(selectedThemeId)
        back()
    }
}
