/*
 * Welcome screen with two ways forward. The yellow gift button opens the INFO screen at tab
 * position 1, while the "later" text posts a sticky AuthEvent, the same event the promo-code step
 * posts to finish. When the view is created, the description's trailing phrase is styled with
 * spans.
 */
package su.priritia.pivnoidvor.fragments.register;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.events.AuthEvent;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.view.YellowButton;

public class WelcomeFragment extends BaseFragment {
    private TextView tvDesc, tvLater;
    /**
     * Its length, 23 characters, defines the styled range, so tvDesc's text must end with exactly
     * this phrase for the right words to be styled.
     */
    private static final String STYLED_TEXT = "индивидуальный подарок!";
    private YellowButton getGiftButton;
    private WorkingButtonModel workingButtonModel;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.WELCOME;
    }

    @Override
    protected void initViews(View rootView) {
        tvDesc = rootView.findViewById(R.id.tvDesc);
        getGiftButton = rootView.findViewById(R.id.getGiftButton);
        tvLater = rootView.findViewById(R.id.tvLater);
    }

    @Override
    protected void onCreateView(View rootView) {
        setListeners();
        setSpannable();
    }

    // Highlights the trailing phrase of the description in bold yellow
    private void setSpannable() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(tvDesc.getText());
        // Both spans cover the range [length - 23, length); if tvDesc held fewer than 23
        // characters, the start would be negative and setSpan would throw.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_ea)), ssb.length() - STYLED_TEXT.length(), ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), ssb.length() - STYLED_TEXT.length(), ssb.length(), 0);
        tvDesc.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void setListeners() {
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLater();
            }
        });
        // The model pairs two drawable resources with the click command, and setEnabled(true) is
        // applied before the model is handed to the button.
        workingButtonModel = new WorkingButtonModel(
                R.drawable.clickable_button_yellow,
                R.drawable.shape_yellow_button,
                new ICommandVoid() {
                    @Override
                    public void exec() {
                        onGetGift();
                    }
                }).setEnabled(true);
        getGiftButton.setData(workingButtonModel);
    }

    private void onLater() {
        toastDev("later");
        // Sticky, so an AuthEvent subscriber registered after this call still receives it.
        EventBus.getDefault().postSticky(new AuthEvent());
    }

    private void onGetGift() {
        toastDev("getGift");
        // Passes 1 under "TAB_POSITION_ID" for the INFO screen to read.
        switchFragment(Fragments.INFO, bundleInt("TAB_POSITION_ID", 1));
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_welcome;
    }
}
