/*
 * Collects a feedback comment for the chosen theme and sends it through mainViewModel. initViews
 * binds the views. onCreateView then shows the theme title, attaches listeners, sets the send
 * button state and starts watching the user. The selected theme id is kept in mainViewModel and
 * read fresh each time it is needed. The send button gets its click handler only once user data
 * arrives.
 */
package su.priritia.pivnoidvor.fragments.feedback

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.Date

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.dialog.DarkDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.DateUtils
import su.priritia.pivnoidvor.helpers.utils.isNotNullNotEmptyNotBlank
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTextWatcher
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.network.model.body.FeedbackBody
import su.priritia.pivnoidvor.network.observers.SimpleCompletable
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class FeedbackCommentFragment : BaseFragment() {

    /**
     * Assigns the lateinit view fields declared at the bottom; reading any of them before this
     * runs throws UninitializedPropertyAccessException.
     */
    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tvReason = v.findViewById(R.id.tvReason)
        tvSendButton = v.findViewById(R.id.tvSendButton)
        llRoot = v.findViewById(R.id.llRoot)
        toolbar = v.findViewById(R.id.toolbar)
        tvReason = v.findViewById(R.id.tvReason)
        etNumberOrder = v.findViewById(R.id.etNumberOrder)
        etWriteYourFeedback = v.findViewById(R.id.etWriteYourFeedback)
        etName = v.findViewById(R.id.etName)
        etPhoneNumber = v.findViewById(R.id.etPhoneNumber)
        etEmail = v.findViewById(R.id.etEmail)
        tvSendButton = v.findViewById(R.id.tvSendButton)
        ratingBar = v.findViewById(R.id.ratingBar)
    }

    /**
     * updateButton is called once here because its text watchers fire only on later edits, so the
     * button would otherwise keep its layout state until the first keystroke.
     */
    override fun onCreateView(v: View) {
        getSelectedTheme()

        setListeners()
        updateButton()
        observeData()
    }

    private fun observeData() {
        // Bound to viewLifecycleOwner, so it runs again on each new user value while the view
        // lives, overwriting whatever was typed in the name, phone and email fields.
        mainViewModel.userLiveData().observe(viewLifecycleOwner) {
            setUserData(it)
        }
    }

    /**
     * A null user clears the three fields. The click listener is replaced on each call, so
     * sendFeedback always receives the latest user.
     */
    private fun setUserData(user: User?) {
        etName.setText(user?.fullName)
        etPhoneNumber.setText(user?.phoneMobile)
        etEmail.setText(user?.email)
        tvSendButton.setOnClickListener { sendFeedback(user) }
    }

    /**
     * The default argument reads the theme id when called. If no theme has that id, for example id
     * 0 with themes 1, 2 and 5, SelectedThemeMapper fails and doOnError shows the placeholder
     * text.
     */
    private fun getSelectedTheme(selectedThemeId: Int = mainViewModel.selectedThemeId().get()) {
        mainViewModel.feedbackThemes
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .map(SelectedThemeMapper(selectedThemeId))
            .doOnError { setSelectedTheme(null) }
            .subscribe(SimpleSingle { setSelectedTheme(it) })
    }

    private fun setSelectedTheme(theme: FeedbackThemeModel?) {
        tvReason.text = theme?.modelTitle ?: tvReason.resources.getString(R.string.feedback_theme_not_selected_yet)
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
        tvReason.setOnClickListener { pickReasonRequest() }
        etNumberOrder.addTextChangedListener(LambdaTextWatcher { updateButton() })
        etWriteYourFeedback.addTextChangedListener(LambdaTextWatcher { updateButton() })
        etName.addTextChangedListener(LambdaTextWatcher { updateButton() })
        etPhoneNumber.addTextChangedListener(LambdaTextWatcher { updateButton() })
        etEmail.addTextChangedListener(LambdaTextWatcher { updateButton() })

        // A step of 1 snaps ratings to whole values such as 3.0, never 3.5.
        ratingBar.stepSize = 1.0f
        ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                toastDev("Rating = $rating")
                Log.i("Rating", rating.toString())
            }
    }

    private fun sendFeedback(user: User?) {
        val body = FeedbackBody()
        body.fullName = etName.text.toString()
        body.feedbackThemeId = mainViewModel.selectedThemeId().get()
        body.comment = etWriteYourFeedback.text.toString()
        body.feedbackDate = DateUtils.formatDate(Date(System.currentTimeMillis()), "yyyy-MM-dd'T'HH:mm:ss")
        // Falls back to 0 when there is no user.
        body.clientId = user?.accountId ?: 0

        // Loading is shown on subscribe and hidden in doFinally after both success and error. On
        // success, doOnComplete shows the dialog before the SimpleCompletable subscriber, whose
        // lambda calls back(), is notified. An error only toasts its message and leaves the form
        // as typed.
        mainViewModel.sendFeedbackRequest(body)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .doOnSubscribe { showLoading(true) }
            .doFinally { showLoading(false) }
            .doOnError { toast(it.message) }
            .doOnComplete { dialogFeedbackSent() }
            .subscribe ( SimpleCompletable { back() } )

    }

    private fun dialogFeedbackSent() {
        // Does nothing when the fragment has no context.
        context?.let { DarkDialog.makeWarning(it, it.getString(R.string.feedback_sent)) }
    }

    private fun pickReasonRequest(selectedThemeId: Int = mainViewModel.selectedThemeId().get() ) {
        toastDev("pickReason")
        switchFragment(Fragments.FEEDBACK_REASON,
            ArgsBuilder.create()
                .ID(selectedThemeId)
                .bundle()
        )
    }

    // The send button is enabled only when a theme is chosen and the feedback text is filled in
    private fun updateButton() {
        // The conditions are lambdas, so all() checks them in order and stops at the first false.
        // With theme id 0 the text is never read. With id 3 and a blank comment the button is
        // disabled. Only onCreateView and text edits call this, so a theme change shows up on the
        // next call.
        val conditions = listOf<() -> Boolean>(
            { mainViewModel.selectedThemeId().get() > 0 },
            { etWriteYourFeedback.text.toString().isNotNullNotEmptyNotBlank() },
        )
        tvSendButton.isEnabled = conditions.all { it() }
    }

    override fun getFragmentType() = Fragments.FEEDBACK_COMMENT
    override fun getLayout() = R.layout.fragment_feedback_comment
    private lateinit var toolbar: Toolbar
    private lateinit var tvReason: AppCompatTextView
    private lateinit var tvSendButton: AppCompatTextView
    private lateinit var llRoot: LinearLayoutCompat

    private lateinit var etNumberOrder: AppCompatEditText
    private lateinit var etWriteYourFeedback: AppCompatEditText
    private lateinit var etName: AppCompatEditText
    private lateinit var etPhoneNumber: AppCompatEditText
    private lateinit var etEmail: AppCompatEditText
    private lateinit var ratingBar: RatingBar
}
