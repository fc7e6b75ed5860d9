/*
 * Shows a placeholder screen whose yellow button returns to the main screen. The screen it was
 * opened from is read from the "FRAGMENTS_TYPE" argument in onCreate. If that value is
 * CONTACTS_LIST or CONTACTS_MAP, onCreateView later replaces the description with the contacts
 * text plus a phone number, and the number is underlined and tappable to start a call.
 */
package su.priritia.pivnoidvor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.view.YellowButton;

public class NotReadyYetFragment extends BaseFragment {


    private Fragments fromArgs;
    private YellowButton yellowButton;
    private WorkingButtonModel buttonModel;
    private TextView tvNotReadyYetTitle;
    private TextView tvNotReadyYetDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when there are no arguments, and checkArgs then leaves the layout's
            // default text in place.
            fromArgs = (Fragments) getArguments().getSerializable("FRAGMENTS_TYPE");
        }
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.NOT_READY_YET;
    }

    @Override
    protected void initViews(View view) {
        yellowButton = view.findViewById(R.id.yellowButton);
        tvNotReadyYetTitle = view.findViewById(R.id.tvNotReadyYetTitle);
        tvNotReadyYetDesc = view.findViewById(R.id.tvNotReadyYetDesc);
    }

    @Override
    protected void onCreateView(View view) {
        setButton();
        checkArgs();
    }

    private void setButton() {
        buttonModel = defaultButton();
        yellowButton.setData(buttonModel);
    }

    private void checkArgs() {
        if (fromArgs == null)
            return;
        // Both contacts screens get the same text; any other value leaves the description
        // unchanged.
        switch (fromArgs) {
            case CONTACTS_LIST: {
                setContactsClap();
                break;
            }
            case CONTACTS_MAP: {
                setContactsClap();
                break;
            }
        }
    }

    // The phone number part of the text is clickable and starts a call
    private void setContactsClap() {
        String format = getString(R.string.contacts_clap) + " " + getString(R.string.contact_clap_phone);
        format = format.toUpperCase();
        tvNotReadyYetDesc.setText(format);
        // Built from the text just set, so span offsets match the upper-cased string.
        SpannableStringBuilder spannable = new SpannableStringBuilder(tvNotReadyYetDesc.getText());
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure while building or launching the call intent is caught and
                    // reported with a dev toast.
                    Intent phoneCall = Utils.getIntentForPhoneCall(getString(R.string.contact_clap_phone));
                    startActivity(Intent.createChooser(phoneCall, null));
                } catch (Exception e) {
                    toastDev("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Without super, only the underline is drawn; the default link colour is not
                // applied.
                ds.setUnderlineText(true);
            }
        }, getString(R.string.contacts_clap).length(), spannable.length(), 0);
        // ClickableSpan only receives taps when a movement method like this is set.
        tvNotReadyYetDesc.setMovementMethod(new LinkMovementMethod());
        tvNotReadyYetDesc.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private WorkingButtonModel defaultButton() {
        return new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button
                , new ICommandVoid() {
            @Override
            public void exec() {
                switchFragment(Fragments.MAIN);
            }
        }).setEnabled(true).setAutoReset();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_not_ready_yet;
    }
}
