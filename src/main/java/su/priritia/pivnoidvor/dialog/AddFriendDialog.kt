/*
 * Dialog for entering a friend's name and phone number to invite, or for switching to a contacts
 * picker. BaseAlertDialog's constructor inflates the layout and runs initViews and onCreateView
 * before this class's constructor body runs. So the views, watchers and button model already exist
 * when setData fills the fields. Both text watchers recompute checkFields on every edit, keeping
 * the yellow button enabled only while the phone watcher's state holds and a name is present.
 * Pressing the button hands the entered data and this dialog to the invite callback.
 */
package su.priritia.pivnoidvor.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.icommand.ICommand2
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher
import su.priritia.pivnoidvor.model.InviteData
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.view.Button
import su.priritia.pivnoidvor.view.YellowButton

class AddFriendDialog : BaseAlertDialog {

    /**
     * Assigned in each constructor after super returns; the click handlers read these listeners
     * only when clicked, and by then they are set.
     */
    private var inviteListener: ICommand2<InviteData, Dialog>
    private var toContactsListener: ICommand<Dialog>

    private lateinit var buttonModel: WorkingButtonModel

    private lateinit var yellowButton: YellowButton
    private lateinit var bDialogClose: Button
    private lateinit var etFriendName: EditText
    private lateinit var etPhoneNumber: EditText
    private lateinit var tvChooseFromContacts: TextView

    private lateinit var filledWatcher: SimpleTextWatcher
    private lateinit var phoneWatcher: PhoneWatcherWithListener

    constructor(context: Context, data: InviteData?, invite: ICommand2<InviteData, Dialog>, toContacts: ICommand<Dialog>) : super(context) {
        setData(data)
        this.inviteListener = invite
        this.toContactsListener = toContacts
    }

    constructor(context: Context, data: InviteData?, cancelable: Boolean, invite: ICommand2<InviteData, Dialog>, toContacts: ICommand<Dialog>) : super(context, cancelable) {
        setData(data)
        this.inviteListener = invite
        this.toContactsListener = toContacts
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_add_friend
    }

    override fun initViews() {
        bDialogClose = findViewById(R.id.bDialogClose)
        etFriendName = findViewById(R.id.etFriendName)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        tvChooseFromContacts = findViewById(R.id.tvChooseFromContacts)
        yellowButton = findViewById(R.id.yellowButton)
    }

    override fun onCreateView() {
        val icv = ICommandVoid {
            val name = etFriendName.text.toString()
            val phone = Utils.onlyDigits(etPhoneNumber.text.toString())
            // The dialog is passed along rather than dismissed here, so closing it is left to the
            // invite callback.
            inviteListener.exec(InviteData(name, phone), this)
        }
        buttonModel = WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, icv).setAutoReset()
            .setTextColor(R.color.black, R.color.yellow_button_text_disabled)
        yellowButton.setData(buttonModel)
        phoneWatcher = PhoneWatcherWithListener(etPhoneNumber, false, { updateButton(checkFields()) })
        etPhoneNumber.addTextChangedListener(phoneWatcher)
        filledWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateButton(checkFields())
            }
        }
        etFriendName.addTextChangedListener(filledWatcher)
        tvChooseFromContacts.setOnClickListener {
            // The dialog stays open; the callback receives it to act on.
            toContactsListener.exec(this)
        }
        bDialogClose.setOnClickListener {
            this.dismiss()
        }
    }

    private fun setData(data: InviteData?) {
        // These setText calls go through the watchers attached in onCreateView, so the button's
        // enabled state already matches the prefilled text.
        etFriendName.setText(data?.name)
        etPhoneNumber.setText(data?.phone)
        if (data == null) {
            // With no data, the phone field starts with the +7 prefix in place of the empty text
            // set just above.
            etPhoneNumber.setText("+7")
        } else {
            if (etPhoneNumber.text.isNotEmpty()) {
                // With a prefilled number, focus moves to the phone field and the cursor goes to
                // its end so the user can keep typing.
                etPhoneNumber.requestFocus()
                etPhoneNumber.setSelection(etPhoneNumber.text.length)
            }
        }
    }

    private fun updateButton(b: Boolean) {
        buttonModel.setEnabled(b)
    }

    private fun checkFields(): Boolean {
        // lastState is whatever the phone watcher last recorded; the name needs just one
        // character, so even a single space passes.
        return  phoneWatcher.lastState && etFriendName.text.length > 0
    }

}
