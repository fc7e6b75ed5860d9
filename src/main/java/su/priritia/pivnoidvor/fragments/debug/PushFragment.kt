/*
 * Debug screen for composing a push notification from title, message, link and topic fields, then
 * either asking the backend to send it or showing it locally. After initViews binds the views,
 * onCreateView sets up the toolbar, the button models, the checkbox listener and the default text,
 * in that order. The server button checks the checkbox when tapped to choose between the topic
 * send and the plain send. Both network paths clear the button's working state on success and on
 * error, while the local button relies on auto-reset instead.
 */
package su.priritia.pivnoidvor.fragments.debug

import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.firebase.ShowNotify
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.observers.LambdaSingle
import su.priritia.pivnoidvor.view.YellowButton
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class PushFragment : BaseFragment() {
    private lateinit var etTitle: AppCompatEditText
    private lateinit var etMessage: AppCompatEditText
    private lateinit var etLink: AppCompatEditText
    private lateinit var etTopic: AppCompatEditText
    private lateinit var cb: AppCompatCheckBox
    /**
     * These models drive the two YellowButton views. The network callbacks clear sendButton's
     * working flag by hand.
     */
    private lateinit var sendButton: WorkingButtonModel
    private lateinit var sendButtonLocal: WorkingButtonModel
    private lateinit var buttonServer: YellowButton
    private lateinit var buttonLocal: YellowButton
    private lateinit var toolbar: Toolbar

    override fun getFragmentType() = Fragments.TEST_PUSH

    override fun getLayout() = R.layout.fragment_test_push

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        etTitle = v.findViewById(R.id.etTitle)
        etMessage = v.findViewById(R.id.etMessage)
        etLink = v.findViewById(R.id.etLink)
        etTopic = v.findViewById(R.id.etTopic)
        cb = v.findViewById(R.id.cbTopic)
        buttonServer = v.findViewById(R.id.yellowButtonServer)
        buttonLocal = v.findViewById(R.id.yellowButtonLocal)
    }

    override fun onCreateView(v: View) {
        setToolbar()
        initButtons()
        setListeners()
        defText()
    }

    private fun setListeners() {
        // Checking the box shows etTopic; unchecking sets it to GONE, so it takes no space in the
        // layout.
        cb.setOnCheckedChangeListener { _, isChecked -> updateTopicVisibility(isChecked) }
    }

    private fun updateTopicVisibility(isEnabled: Boolean) {
        etTopic.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    private fun isTopicChecked() = cb.isChecked

    /**
     * Fills every field with a default value so a test push can be sent without typing.
     */
    private fun defText() {
        etMessage.setText("def_message")
        etTitle.setText("def_title")
        etLink.setText("pivdvor:/news?id=2777")
        etTopic.setText("all")

    }

    private fun initButtons() {
        // isTopicChecked is read inside the click lambda, so toggling the checkbox after the
        // buttons are built still changes which request is sent.
        sendButton = WorkingButtonModel.yellow { if (isTopicChecked()) sendToTopic() else send() }.setEnabled(true)
        buttonServer.setData(sendButton)
        // setAutoReset lets this model leave its working state without help, since sendLocal never
        // calls setWorking.
        sendButtonLocal = WorkingButtonModel.yellow { sendLocal() }.setEnabled(true).setAutoReset()
        buttonLocal.setData(sendButtonLocal)
    }

    private fun send() {
        val title = etTitle.text.toString()
        val message = etMessage.text.toString()
        val link = etLink.text.toString()
        Api.getInstance().push()
                .sendTestPush(title, message, link)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({
                    // toastDev shows the server reply. The working state is then cleared so the
                    // button can be tapped again.
                    toastDev(it)
                    sendButton.setWorking(false)
                }, {
                    // An error also resets the button and shows the exception text in a toast.
                    it.printStackTrace()
                    sendButton.setWorking(false)
                    toast(it.toString())
                }))
    }

    private fun sendLocal() {
        val title = etTitle.text.toString()
        val message = etMessage.text.toString()
        val link = etLink.text.toString()
        // The link is carried in the notification data under the "uri" key.
        val data = mapOf("uri" to link)

        // Nothing is shown when the fragment has no context, for example after it is detached.
        context?.let { ShowNotify().show(it, title, message, data) }
    }

    private fun sendToTopic() {
        val title = etTitle.text.toString()
        val message = etMessage.text.toString()
        val link = etLink.text.toString()
        val topic = etTopic.text.toString()
        // Same flow as send, with the topic field's text passed as an extra argument.
        Api.getInstance().push()
                .sendTestPushToTopic(title, message, link, topic)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({
                    toastDev(it)
                    sendButton.setWorking(false)
                }, {
                    it.printStackTrace()
                    sendButton.setWorking(false)
                    toast(it.toString())
                }))
    }

    private fun setToolbar() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
    }
}
