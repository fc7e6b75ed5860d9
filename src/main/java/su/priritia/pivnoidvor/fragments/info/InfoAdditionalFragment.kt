/*
 * Drives a two-part profile form: a main block (name, phone, birth date, email, gender) and an
 * additional block (home address, family status, income level, car availability), each with its
 * own save button. onCreateView inflates the layout and binds every view, then wires save-button
 * models, change listeners and the field checker in that order. Listeners and checker closures
 * read the button models and phone watcher created by earlier steps. Each edit or radio change
 * re-runs the validity test for its block and enables or disables that block's button. Current
 * field values can be packed into settings objects and compared with snapshots taken from a User
 * to tell whether anything changed.
 */
package su.priritia.pivnoidvor.fragments.info

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import io.reactivex.rxjava3.core.Observable

import su.priritia.pivnoidvor.Consts.CarStatus
import su.priritia.pivnoidvor.Consts.FamilyStatus
import su.priritia.pivnoidvor.Consts.Gender
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.BirthDateValidate
import su.priritia.pivnoidvor.helpers.EditTextChecker
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher
import su.priritia.pivnoidvor.model.AdditionalSettingsData
import su.priritia.pivnoidvor.model.MainSettingsData
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.network.PseudoApi
import su.priritia.pivnoidvor.test.User
import su.priritia.pivnoidvor.view.CloseableView
import su.priritia.pivnoidvor.view.YellowButton

/**
 * Holds every view reference as a lateinit field, so none may be read before initViews has run on
 * the inflated view.
 */
class InfoAdditionalFragment : Fragment() {
    private lateinit var closeableHint: CloseableView
    private lateinit var main: ViewGroup
    private lateinit var additional: ViewGroup
    private lateinit var checker: EditTextChecker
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
    private lateinit var saveButtonAdditional: YellowButton
    private lateinit var etHomeAddress: EditText
    private lateinit var rbSingle: RadioButton
    private lateinit var rbMarried: RadioButton
    private lateinit var incomeLevel1: RadioButton
    private lateinit var incomeLevel2: RadioButton
    private lateinit var incomeLevel3: RadioButton
    private lateinit var incomeLevel4: RadioButton
    private lateinit var incomeLevel5: RadioButton
    private lateinit var rgFamilyStatus: RadioGroup
    private lateinit var rgIncomeLevel: RadioGroup
    private lateinit var rgCarAvailable: RadioGroup
    private lateinit var rbCarYes: RadioButton
    private lateinit var rbCarNo: RadioButton

    /**
     * Tracks the phone field; its lastState is read as the phone's validity by both updateSaveMain
     * and the checker, and it is given a command that runs updateSaveMain.
     */
    private lateinit var phoneWatcherWithListener: PhoneWatcherWithListener

    /**
     * One shared watcher instance is attached to the name, birth date and email fields, so an edit
     * in any of them re-evaluates the main button.
     */
    private lateinit var mainFilledWatcher: SimpleTextWatcher
    /**
     * Attached only to the home address field; the radio groups of the additional block use their
     * own listeners.
     */
    private lateinit var additionalFilledWatcher: SimpleTextWatcher

    /**
     * Income radio buttons in level order, so index i corresponds to income level i + 1.
     */
    private lateinit var incomeList: MutableList<RadioButton>

    /**
     * Baseline built from a User by makeAdditionalData; somethingChangeAdditional compares against
     * it and needs it assigned first.
     */
    private lateinit var additionalSettingsData: AdditionalSettingsData
    /**
     * Baseline built from a User by makeMainData; somethingChangedMain compares against it and
     * needs it assigned first.
     */
    private lateinit var mainSettingsData: MainSettingsData

    /**
     * Enabled state and click action of the main save button; updateSaveMain rewrites isEnabled on
     * every main-block change.
     */
    private lateinit var mainButton: WorkingButtonModel
    private lateinit var additionalButton: WorkingButtonModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        val v: View = inflater.inflate(layout, container, false)
        // Views must be bound before wiring, because every later step dereferences the lateinit
        // view fields.
        initViews(v)
        onCreateView(v)
        return v
    }

    /**
     * Looks up each view by id in the inflated layout; initIncomeList comes last because it reads
     * the five income buttons just bound.
     */
    fun initViews(v: View) {
        main = v.findViewById<ViewGroup>(R.id.mainInfo)
        additional = v.findViewById<ViewGroup>(R.id.additionalInfo)
        etName = v.findViewById<EditText>(R.id.etName)
        etPhoneNumber = v.findViewById<EditText>(R.id.etPhoneNumber)
        etBirthDay = v.findViewById<EditText>(R.id.etBirthDay)
        etBirthMonth = v.findViewById<EditText>(R.id.etBirthMonth)
        etBirthYear = v.findViewById<EditText>(R.id.etBirthYear)
        etEmail = v.findViewById<EditText>(R.id.etEmail)
        rgGender = v.findViewById<RadioGroup>(R.id.rgGender)
        rbMale = v.findViewById<RadioButton>(R.id.rbMale)
        rbFemale = v.findViewById<RadioButton>(R.id.rbFemale)
        saveButtonMain = v.findViewById<YellowButton>(R.id.saveButtonMain)
        closeableHint = v.findViewById<CloseableView>(R.id.closeableHint)

        etHomeAddress = v.findViewById<EditText>(R.id.etHomeAddress)
        rbSingle = v.findViewById<RadioButton>(R.id.rbSingle)
        rbMarried = v.findViewById<RadioButton>(R.id.rbMarried)
        incomeLevel1 = v.findViewById<RadioButton>(R.id.incomeLevel1)
        incomeLevel2 = v.findViewById<RadioButton>(R.id.incomeLevel2)
        incomeLevel3 = v.findViewById<RadioButton>(R.id.incomeLevel3)
        incomeLevel4 = v.findViewById<RadioButton>(R.id.incomeLevel4)
        incomeLevel5 = v.findViewById<RadioButton>(R.id.incomeLevel5)
        rgFamilyStatus = v.findViewById<RadioGroup>(R.id.rgFamilyStatus)
        rgIncomeLevel = v.findViewById<RadioGroup>(R.id.rgIncomeLevel)
        rgCarAvailable = v.findViewById<RadioGroup>(R.id.rgCarAvailable)
        rbCarYes = v.findViewById<RadioButton>(R.id.rbCarYes)
        rbCarNo = v.findViewById<RadioButton>(R.id.rbCarNo)
        saveButtonAdditional = v.findViewById<YellowButton>(R.id.saveButtonAdditional)
        initIncomeList()
    }

    private fun initIncomeList() {
        incomeList = ArrayList<RadioButton>()
        incomeList.add(incomeLevel1)
        incomeList.add(incomeLevel2)
        incomeList.add(incomeLevel3)
        incomeList.add(incomeLevel4)
        incomeList.add(incomeLevel5)
    }

    /**
     * Save buttons come first because watcher callbacks write mainButton and additionalButton.
     * Watchers come before setChecker because its phone closure reads phoneWatcherWithListener.
     */
    fun onCreateView(v: View) {
        initSaveButtons()
        setWatchers()
        setChecker()
        setContent()
        setHint()
    }

    private fun setContent() {}
    private fun setHint() {}
    private val layout: Int
        private get() = R.layout.fragment_info_right

    /**
     * Fills the additional block from a user; a family or car status that is neither of the two
     * listed values leaves both radios of that group unchecked.
     */
    private fun setUserAdditionalContent(me: User) {
        etHomeAddress.setText(me.info.address)
        if (me.info.familyStatusAsType() === FamilyStatus.SINGLE) {
            rbSingle.isChecked = true
        } else if (me.info.familyStatusAsType() === FamilyStatus.MARRIED) rbMarried.isChecked = true
        // Income level 0 means none selected; levels 1 to 5 map to list indexes 0 to 4, so level 3
        // checks incomeLevel3.
        if (me.info.incomeLevel != 0) incomeList[me.info.incomeLevel - 1].isChecked = true
        if (me.info.carStatusAsType() === CarStatus.YES) rbCarYes.isChecked = true else if (me.info.carStatusAsType() === CarStatus.NO) rbCarNo.isChecked = true
    }

    /**
     * Fills the main block; the birth date array is read as day, month and year at indexes 0, 1
     * and 2.
     */
    private fun setUserMainContent(user: User) {
        etName.setText(user.name)
        etPhoneNumber.setText(user.phone)
        etBirthDay.setText(user.birthDateAsStringArray()[0])
        etBirthMonth.setText(user.birthDateAsStringArray()[1])
        etBirthYear.setText(user.birthDateAsStringArray()[2])
        etEmail.setText(user.email)
        if (user.genderAsType() === Gender.MALE) rbMale.isChecked = true else if (user.genderAsType() === Gender.FEMALE) rbFemale.isChecked = true
    }

    /**
     * Captures the user's additional values as the change-detection baseline, using the same enum
     * types the form builds.
     */
    private fun makeAdditionalData(me: User) {
        additionalSettingsData = AdditionalSettingsData()
        additionalSettingsData.incomeLevel = me.info.incomeLevel
        additionalSettingsData.familyStatus = me.info.familyStatusAsType()
        additionalSettingsData.address = me.info.address
        additionalSettingsData.carAvailable = me.info.carStatusAsType()
    }

    /**
     * Captures the main baseline; the phone is stored as the user holds it, while
     * makeMainDataFromFields keeps only the digits of the field.
     */
    private fun makeMainData(me: User) {
        mainSettingsData = MainSettingsData()
        mainSettingsData.birthDate = me.birthDateAsStringArray()
        mainSettingsData.email = me.email
        mainSettingsData.name = me.name
        mainSettingsData.gender = me.genderAsType()
        mainSettingsData.phoneNumber = me.phone
    }

    /**
     * Registers each field with a validity predicate; the checker is built from a pair of colors
     * and a pair of background shapes, normal shape before wrong shape.
     */
    private fun setChecker() {
        checker = EditTextChecker(R.color.white, R.color.red, R.drawable.shape_et_reg_normal, R.drawable.shape_et_reg_wrong)
        checker.set2(etName, true) { isNameFilled }
        // Phone validity comes from the watcher's last computed state rather than a fresh check.
        checker.set2(etPhoneNumber) { phoneWatcherWithListener.lastState }
        if (isBirthDateEnableToEdit) {
            // Each birth field recomputes the full day/month/year validation and keeps only its
            // own flag: day uses index 0, month 1 and year 2.
            checker.set2(etBirthDay) {
                val list = BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)
                list[0]
            }
            checker.set2(etBirthMonth, true) {
                val list = BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)
                list[1]
            }
            checker.set2(etBirthYear) {
                val list = BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)
                // The year counts as valid only when it passes field validation and is18YearsOld
                // also passes; a year failing field validation gives false without the age check.
                if (list[2]) {
                    return@set2 BirthDateValidate.is18YearsOld(etBirthDay, etBirthMonth, etBirthYear)
                }
                false
            }
        }
        checker.set2(etEmail) { isEmailValid }
        checker.set2(etHomeAddress) { isHomeAddressValid }
    }

    /**
     * True when either block differs from its baseline; both baselines must already be built.
     */
    private fun somethingChange(): Boolean {
        return somethingChangedMain() || somethingChangeAdditional()
    }

    /**
     * Compares the baseline with a fresh build from the fields using AdditionalSettingsData
     * equality.
     */
    private fun somethingChangeAdditional(): Boolean {
        return !(additionalSettingsData == makeAdditionalDataFromFields())
    }

    private fun somethingChangedMain(): Boolean {
        return !(mainSettingsData == makeMainDataFromFields())
    }

    // region validate
    private val isHomeAddressValid: Boolean
        private get() = etHomeAddress.length() > 0

    private val isGenderChecked: Boolean
        private get() = rbMale.isChecked || rbFemale.isChecked

    private val isFamilyStatusChecked: Boolean
        private get() = rbSingle.isChecked || rbMarried.isChecked

    private val isCarStatusChecked: Boolean
        private get() = rbCarYes.isChecked || rbCarNo.isChecked

    /**
     * True if any of the five income buttons is checked.
     */
    private val isIncomeLevelChecked: Boolean
        private get() = incomeLevel1.isChecked
                || incomeLevel2.isChecked
                || incomeLevel3.isChecked
                || incomeLevel4.isChecked
                || incomeLevel5.isChecked

    private val isEmailValid: Boolean
        private get() = Utils.isEmailValid(etEmail.text)

    private val isNameFilled: Boolean
        private get() = etName.length() > 0

    // endregion
    private fun setWatchers() {
        // Any main-block text edit re-evaluates the main button.
        mainFilledWatcher = object : SimpleTextWatcher() {
            public override fun afterTextChanged(s: Editable) {
                updateSaveMain()
            }
        }

        additionalFilledWatcher = object : SimpleTextWatcher() {
            public override fun afterTextChanged(s: Editable) {
                updateSaveAdditional()
            }
        }

        // main
        etName.addTextChangedListener(mainFilledWatcher)
        // The phone field re-evaluates the main button through this command rather than the shared
        // watcher; the command yields updateSaveMain's result.
        val phoneWatcherCommand: ICommand<Boolean> = ICommand { updateSaveMain() }
        phoneWatcherWithListener = PhoneWatcherWithListener(etPhoneNumber, true, phoneWatcherCommand)
        etPhoneNumber.addTextChangedListener(phoneWatcherWithListener)
        // isBirthDateEnableToEdit is always true here. When it is false, the birth fields get no
        // watcher and are made non-editable, and both the checker and checkBirthDate skip them.
        if (isBirthDateEnableToEdit) {
            etBirthDay.addTextChangedListener(mainFilledWatcher)
            etBirthMonth.addTextChangedListener(mainFilledWatcher)
            etBirthYear.addTextChangedListener(mainFilledWatcher)
        } else {
            Utils.setNonEditableField(etBirthDay)
            Utils.setNonEditableField(etBirthMonth)
            Utils.setNonEditableField(etBirthYear)
        }
        etEmail.addTextChangedListener(mainFilledWatcher)
        // Gender changes re-evaluate the main button; the group and id arguments are ignored.
        rgGender.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> updateSaveMain() })


        // additional
        etHomeAddress.addTextChangedListener(additionalFilledWatcher)
        // Each of the three additional radio groups re-evaluates the additional button on any
        // selection.
        rgCarAvailable.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> updateSaveAdditional() })
        rgFamilyStatus.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> updateSaveAdditional() })
        rgIncomeLevel.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> updateSaveAdditional() })
    }

    private val isBirthDateEnableToEdit: Boolean
        private get() = true

    /**
     * Builds main data from the current field contents for comparison with mainSettingsData.
     */
    private fun makeMainDataFromFields(): MainSettingsData {
        val data = MainSettingsData()
        val arr: Array<String> = Array<String>(3) { "" }
        arr[0] = etBirthDay.getText().toString()
        arr[1] = etBirthMonth.getText().toString()
        arr[2] = etBirthYear.getText().toString()
        data.setBirthDate(arr)
        data.setEmail(etEmail.getText().toString())
        data.setName(etName.getText().toString())
        data.setPhoneNumber(Utils.onlyDigits(etPhoneNumber.getText().toString()))
        // Gender falls back to FEMALE whenever male is unchecked, including when neither is
        // checked; saveChanges runs updateSaveMain, which requires isGenderChecked, before
        // comparing.
        data.setGender(if (rbMale.isChecked) Gender.MALE else Gender.FEMALE)
        return data
    }

    /**
     * Enables the main button only when name, phone, email, gender and birth date all pass, and
     * returns that state so saveChanges can use it as a gate; for example, valid text fields with
     * no gender selected give false.
     */
    private fun updateSaveMain(): Boolean {
        mainButton.isEnabled = isNameFilled && phoneWatcherWithListener.lastState && isEmailValid && isGenderChecked && checkBirthDate()
        return mainButton.isEnabled
    }

    /**
     * With birth date editing off, the date is treated as valid.
     */
    private fun checkBirthDate(): Boolean {
        if (!isBirthDateEnableToEdit) return true
        return BirthDateValidate.check(etBirthDay, etBirthMonth, etBirthYear)
    }

    /**
     * Needs a non-empty address plus a family status, an income level and a car status; any
     * missing one disables the button.
     */
    private fun updateSaveAdditional(): Boolean {
        additionalButton.isEnabled = isHomeAddressValid && isFamilyStatusChecked && isIncomeLevelChecked && isCarStatusChecked
        return additionalButton.isEnabled
    }

    private fun makeAdditionalDataFromFields(): AdditionalSettingsData {
        val data = AdditionalSettingsData()
        data.setAddress(etHomeAddress.getText().toString())
        // Car status falls back to NO when yes is unchecked, and family status to MARRIED when
        // single is unchecked, so these values match the selection only once isCarStatusChecked
        // and isFamilyStatusChecked hold.
        data.setCarAvailable(if (rbCarYes.isChecked) CarStatus.YES else CarStatus.NO)
        data.setFamilyStatus(if (rbSingle.isChecked) FamilyStatus.SINGLE else FamilyStatus.MARRIED)
        data.setIncomeLevel(incomeLevelId)
        return data
    }

    /**
     * Returns the level of the first checked income button in order, or 0 when none is checked;
     * with incomeLevel4 checked it returns 4.
     */
    private val incomeLevelId: Int
        private get() {
            if (incomeLevel1.isChecked) {
                return 1
            } else if (incomeLevel2.isChecked) {
                return 2
            } else if (incomeLevel3.isChecked) {
                return 3
            } else if (incomeLevel4.isChecked) {
                return 4
            } else if (incomeLevel5.isChecked) {
                return 5
            }
            return 0
        }

    /**
     * Both buttons share the same yellow drawables and text colors for enabled and disabled states
     * and differ only in click action; each model is handed to its view through setData.
     */
    private fun initSaveButtons() {
        mainButton = WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, { onMainSave() }).setTextColor(R.color.black, R.color.yellow_button_text_disabled)
        saveButtonMain.setData(mainButton)
        additionalButton = WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, { onAdditionalSave() }).setTextColor(R.color.black, R.color.yellow_button_text_disabled)
        saveButtonAdditional.setData(additionalButton)
    }

    private fun onMainSave() {}
    private fun onAdditionalSave() {}
    /**
     * Adds one request per block that is both valid and changed; updateSaveMain or
     * updateSaveAdditional runs first in each condition, so button state is refreshed even when
     * nothing changed.
     */
    private fun saveChanges() {
        val requests: MutableList<Observable<*>> = ArrayList()
        if (updateSaveMain() && somethingChangedMain()) {
            val req1: Observable<*> = PseudoApi.request().map { o: Boolean -> o }
            requests.add(req1)
        }
        // Checked independently of the main block, so requests may end with zero, one or two
        // entries.
        if (updateSaveAdditional() && somethingChangeAdditional()) {
            val req2: Observable<*> = PseudoApi.request().map { o: Boolean -> o }
            requests.add(req2)
        }
    }

    // region authorization
    private fun authEvent() {}
    // endregion
}
