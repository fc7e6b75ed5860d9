/*
 * Shows the signed-in user's main profile fields (name, phone, birth date, email, gender), lets
 * the user edit them and saves them to the server. onCreate gets an activity-scoped MainViewModel.
 * onCreateView binds the views, wires the save button, text watchers and field checker, then
 * observes the user LiveData. Each user it emits is first stored as a MainSettingsData snapshot,
 * then written into the fields, and then the promo code and additional fields are requested. Every
 * edit runs updateSaveMain, which enables saving only when all field checks pass. A successful
 * save reloads the user and posts a sticky AuthEvent.
 */
package su.priritia.pivnoidvor.fragments.info

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.behavior.SetupPromocodeBehavior
import su.priritia.pivnoidvor.events.AuthEvent
import su.priritia.pivnoidvor.helpers.Analytics
import su.priritia.pivnoidvor.helpers.BirthDateValidate
import su.priritia.pivnoidvor.helpers.EditTextChecker
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.model.MainSettingsData
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel
import su.priritia.pivnoidvor.network.model.ProfileInfo
import su.priritia.pivnoidvor.network.model.ProfileInfoBody
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.network.observers.LambdaSingle
import su.priritia.pivnoidvor.network.observers.SimpleCompletable
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.MyPromoCodeView
import su.priritia.pivnoidvor.view.YellowButton

class InfoMainFragment : Fragment() {
    /**
     * Scoped to the host activity, because the provider uses requireActivity() as the store owner,
     * so fragments of the same activity share this instance.
     */
    private lateinit var mainViewModel: MainViewModel

    private lateinit var main: ViewGroup

    private lateinit var myPromoCodeView: MyPromoCodeView

    private lateinit var etName: EditText
    private lateinit var etPhoneNumber: EditText

    private lateinit var etBirthDay: EditText
    private lateinit var etBirthMonth: EditText
    private lateinit var etBirthYear: EditText

    private lateinit var etEmail: EditText
    private lateinit var rgGender: RadioGroup
    private lateinit var rbMale: RadioButton
    private lateinit var rbFemale: RadioButton

    private lateinit var saveButtonMain: YellowButton

    private lateinit var mainFilledWatcher: SimpleTextWatcher

    /**
     * Snapshot of the server values, set by makeMainData on each user emission and compared with
     * makeMainDataFromFields() to detect edits.
     */
    private lateinit var mainSettingsData: MainSettingsData

    /**
     * Subscriptions tied to the view's life, cleared in onDestroyView; only the profile-info
     * request adds itself here.
     */
    private val disposables = CompositeDisposable()

    /**
     * Button state model whose isEnabled is rewritten by updateSaveMain after each edit.
     */
    private lateinit var mainButton: WorkingButtonModel

    private lateinit var checker: EditTextChecker

    /**
     * Its lastState serves as the phone's validity both for enabling save and for the field
     * checker.
     */
    private lateinit var phoneWatcherWithListener: PhoneWatcherWithListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        // If the lookup throws, the exception is only printed and mainViewModel stays
        // uninitialized, so the first later access throws UninitializedPropertyAccessException.
        try {
            mainViewModel = ViewModelProvider(
                (requireActivity() as ViewModelStoreOwner),
                ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
            )[MainViewModel::class.java]
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views must be bound before onCreateView() runs, since the button, watchers and checker
        // attach to them.
        val v = inflater.inflate(getLayout(), container, false)
        initViews(v)
        onCreateView()
        return v
    }

    private fun initViews(v: View) {
        main = v.findViewById(R.id.mainInfo)

        myPromoCodeView = v.findViewById(R.id.myPromoCodeView)

        etName = v.findViewById(R.id.etName)
        etPhoneNumber = v.findViewById(R.id.etPhoneNumber)

        etBirthDay = v.findViewById(R.id.etBirthDay)
        etBirthMonth = v.findViewById(R.id.etBirthMonth)
        etBirthYear = v.findViewById(R.id.etBirthYear)

        etEmail = v.findViewById(R.id.etEmail)

        rgGender = v.findViewById(R.id.rgGender)
        rbMale = v.findViewById(R.id.rbMale)
        rbFemale = v.findViewById(R.id.rbFemale)

        saveButtonMain = v.findViewById(R.id.saveButtonMain)
    }

    /**
     * Order matters: mainButton and phoneWatcherWithListener must exist before any watcher or
     * checker lambda reads them. observeData comes last so the setText calls made for the first
     * user already trigger updateSaveMain.
     */
    private fun onCreateView() {
        initSaveButtons()
        setWatchers()
        setChecker()

        observeData()
    }

    private fun observeData() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; null users are
        // skipped.
        mainViewModel.userLiveData()
            .observe(viewLifecycleOwner, { t -> t?.apply { setContent(this) } })
    }

    private fun setContent(user: User) {
        // The snapshot is taken before the fields are filled, so it holds server values and not
        // whatever the watchers produce during setText.
        makeMainData(user)

        setUserMainContent(user)

        getAdditionalData()

        getProfileInfo()
    }

    /**
     * The promo code from the response is passed to SetupPromocodeBehavior for myPromoCodeView.
     * The subscription is added to disposables, so onDestroyView cancels it.
     */
    private fun getProfileInfo() {
        mainViewModel.getProfileInfo()
            .doOnSubscribe { d -> disposables.add(d) }
            .subscribe(SimpleSingle { profileInfo ->
                SetupPromocodeBehavior(myPromoCodeView)(profileInfo.promoCode)
            })
    }

    private fun getAdditionalData() {
        // The isAdded check guards against a reply that arrives after the fragment was detached.
        mainViewModel.getAdditionalRegFields()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleSingle { fromServer: List<ContentField> ->
                if (isAdded) setUserAdditionalContent(fromServer)
            })
    }

    /**
     * Returns true at the first answered child: a selected child of a RADIO_GROUP or a TEXT_INPUT
     * child whose currentValue is not null. Other field types and fields without children never
     * match, so an empty list gives false.
     */
    private fun checkContentForAlreadyAnswered(l: List<ContentField>): Boolean {
        for (i in l.indices)
            for (j in l[i].children.indices)
                if (l[i].typeAsType == ContentField.Type.RADIO_GROUP) {
                    if (l[i].children[j].selected)
                        return true
                } else if (l[i].typeAsType == ContentField.Type.TEXT_INPUT) {
                    if (l[i].children[j].currentValue != null)
                        return true
                }

        return false
    }

    private fun setUserAdditionalContent(fromServer: List<ContentField>) {}

    private fun setUserMainContent(user: User?) {
        // Birth-date indices 0, 1 and 2 go to day, month and year, the same order
        // makeMainDataFromFields reads them back.
        user?.also { me ->
            etName.setText(me.fullName)
            etPhoneNumber.setText(Utils.onlyDigits(me.phoneMobile))

            etBirthDay.setText(me.birthDateAsArray[0].toString())
            etBirthMonth.setText(me.birthDateAsArray[1].toString())
            etBirthYear.setText(me.birthDateAsArray[2].toString())
            etEmail.setText(me.email)

            // If the gender is neither male nor female, no button is checked, so isGenderChecked()
            // is false and saving stays disabled until the user picks one.
            if (me.genderAsType == Consts.Gender.MALE)
                rbMale.isChecked = true
            else if (me.genderAsType == Consts.Gender.FEMALE)
                rbFemale.isChecked = true
        }
    }

    private fun makeMainData(me: User) {
        mainSettingsData = MainSettingsData().apply {
            birthDate = me.birthDateAsArray
            email = me.email
            name = me.fullName
            gender = me.genderAsType

            // The phone is normalized the same way as in makeMainDataFromFields, so formatting
            // alone does not count as a change.
            phoneNumber = Utils.onlyDigits(me.phoneMobile).tryAddPlusToStart()
        }
    }

    private fun setChecker() {
        // Each set2 call below registers a field with a lambda that reports whether its content is
        // valid.
        checker = EditTextChecker(
            R.color.white,
            R.color.red,
            R.drawable.shape_et_reg_normal,
            R.drawable.shape_et_reg_wrong
        )

        checker.set2(etName) { isNameFilled() }
        checker.set2(etPhoneNumber) { phoneWatcherWithListener.lastState }

        // isBirthDateEnableToEdit() returns false, so the birth-date fields are never registered
        // here.
        if (isBirthDateEnableToEdit()) {
            checker.set2(etBirthDay) {
                BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0]
            }

            checker.set2(etBirthMonth) {
                BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[1]
            }

            // The year passes only if the date is well formed and is18YearsOld accepts it.
            checker.set2(etBirthYear) {
                (BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[2] &&
                        BirthDateValidate.is18YearsOld(etBirthDay, etBirthMonth, etBirthYear)
                        )
            }
        }

        checker.set2(etEmail) { isEmailValid() }
    }

    /**
     * The log line calls somethingChangedMain() separately, so the comparison and its JSON logging
     * run twice per call.
     */
    private fun somethingChange(): Boolean {
        Log.d(tag, "somethingChange() called with state:" + somethingChangedMain())

        return somethingChangedMain()
    }

    private fun somethingChangedMain(): Boolean {
        Log.i(
            tag,
            "somethingChangedMain: " + Gson().toJson(mainSettingsData) + " | " + Gson().toJson(
                makeMainDataFromFields()
            )
        )

        // True when any field differs from the snapshot, as judged by MainSettingsData's equality.
        return mainSettingsData != makeMainDataFromFields()
    }

    private fun isGenderChecked(): Boolean {
        return rbMale.isChecked || rbFemale.isChecked
    }

    private fun isEmailValid(): Boolean {
        return Utils.isEmailValid(etEmail.text)
    }

    private fun isNameFilled(): Boolean {
        return etName.length() > 0
    }

    private fun setWatchers() {
        // One watcher is shared by the name and email fields, and by the birth-date fields when
        // they are editable.
        mainFilledWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                updateSaveMain()
            }
        }

        etName.addTextChangedListener(mainFilledWatcher)

        // The phone field has its own watcher, which tracks validity in lastState and runs this
        // command after each change.
        val iCommand = ICommand<Boolean> { updateSaveMain() }
        phoneWatcherWithListener = PhoneWatcherWithListener(etPhoneNumber, true, iCommand)
        etPhoneNumber.addTextChangedListener(phoneWatcherWithListener)

        // This is false here, so the birth-date fields are made non-editable and get no watcher.
        if (isBirthDateEnableToEdit()) {
            etBirthDay.addTextChangedListener(mainFilledWatcher)
            etBirthMonth.addTextChangedListener(mainFilledWatcher)
            etBirthYear.addTextChangedListener(mainFilledWatcher)
        } else {
            Utils.setNonEditableField(etBirthDay)
            Utils.setNonEditableField(etBirthMonth)
            Utils.setNonEditableField(etBirthYear)
        }

        etEmail.addTextChangedListener(mainFilledWatcher)

        rgGender.setOnCheckedChangeListener { _, _ -> updateSaveMain() }
    }

    private fun makeMainDataFromFields(): MainSettingsData {
        return MainSettingsData().apply {
            birthDate = arrayOf(
                etBirthDay.text.toString(),
                etBirthMonth.text.toString(),
                etBirthYear.text.toString()
            )
            email = etEmail.text.toString()
            name = etName.text.toString()

            phoneNumber = Utils.onlyDigits(etPhoneNumber.text.toString()).tryAddPlusToStart()

            // Any state other than male checked maps to FEMALE, including neither checked; saving
            // is then blocked by isGenderChecked().
            gender = if (rbMale.isChecked) Consts.Gender.MALE else Consts.Gender.FEMALE
        }
    }

    /**
     * Returns the new state so that saveChanges can use it as a validity gate. Example: name,
     * phone and email valid but no gender chosen gives false, and the button is disabled.
     */
    private fun updateSaveMain(): Boolean {
        mainButton.isEnabled =
            isNameFilled() && phoneWatcherWithListener.lastState &&
                    isEmailValid() && isGenderChecked() && checkBirthDate()
        return mainButton.isEnabled
    }

    private fun checkBirthDate(): Boolean {
        // With editing off, the birth date counts as valid without checking its contents.
        if (!isBirthDateEnableToEdit())
            return true

        return BirthDateValidate.check(etBirthDay, etBirthMonth, etBirthYear)
    }

    private fun isBirthDateEnableToEdit(): Boolean {
        return false
    }

    private fun initSaveButtons() {
        // Enabled and disabled drawables and text colors for the button; a click runs onMainSave.
        mainButton = WorkingButtonModel(
            R.drawable.clickable_button_yellow,
            R.drawable.shape_yellow_button_disabled,
            { onMainSave() }).setTextColor(
            R.color.black,
            R.color.yellow_button_text_disabled
        )
        saveButtonMain.setData(mainButton)
    }

    private fun onMainSave() {
        // Sends the current field values even if they equal the snapshot. On success, changesSaved
        // reloads the user.
        Analytics.tryAction(context, Analytics.Actions.SAVE_INFO_MAIN)

        mainViewModel.setProfileInfoRequest(ProfileInfoBody(makeMainDataFromFields()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleSingle { changesSaved() })
    }

    @SuppressLint("CheckResult")
    private fun saveChanges() {
        Log.d(tag, "saveChanges() try")

        Analytics.tryAction(context, Analytics.Actions.SAVE_INFO_BOTH)

        // Requests to run together. The main-fields request is added only when the fields are
        // valid and changed.
        val singles = ArrayList<Single<out Any>>()

        if (updateSaveMain() && somethingChangedMain())
            singles.add(mainViewModel.setProfileInfoRequest(ProfileInfoBody(makeMainDataFromFields())))

        //если город был задан во время регистрации в Controller, заполняем им профиль
        if (Controller.city != null) {
            mainViewModel.getProfileInfo(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SimpleSingle { profileInfo: ProfileInfo ->
                    profileInfo.city = Controller.city?.cityName
                    mainViewModel.setProfileInfoRequest(profileInfo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SimpleSingle { profileInfo ->
                            Log.d(
                                tag,
                                "onNext() called with: profileInfo.city = [" + profileInfo.city + "]"
                            )
                        })
                })
        }

        // mergeDelayError runs every request and holds back errors until all finish, and
        // ignoreElements keeps only completion for changesSaved. An empty list completes at once.
        // The city update above is not in this list, so it is not awaited.
        Single.mergeDelayError(singles)
            .ignoreElements()
            .subscribe(SimpleCompletable { changesSaved() })
    }

    private fun changesSaved() {
        // Reloads the user: success posts AuthEvent, and failure shows the error message as a
        // toast.
        mainViewModel.userRequest.observeOn(AndroidSchedulers.mainThread())
            .subscribe(LambdaSingle(
                { authEvent() },
                { throwable: Throwable -> toast(throwable.message) })
            )
    }

    fun toast(text: String?) {
        // Skipped when the fragment is detached, since a late callback may arrive after removal.
        if (isAdded) Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    private fun authEvent() {
        // Sticky, so subscribers that register after the post still receive the latest event.
        EventBus.getDefault().postSticky(AuthEvent())
    }

    private fun getLayout(): Int {
        return R.layout.fragment_info_left
    }

    override fun onDestroyView() {
        // Cancels only the subscriptions added to disposables before the view is torn down.
        disposables.clear()
        super.onDestroyView()
    }


}
