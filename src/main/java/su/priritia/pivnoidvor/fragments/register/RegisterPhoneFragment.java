/*
 * Collects the phone number as the second registration step. It takes RegisterData from the
 * birth-date step and an optional phone to prefill. A PhoneWatcherWithListener on the field
 * refreshes the bottom bar, whose predicate is the watcher's last validity. Next shows loading and
 * asks the API to send a confirmation code to "+" followed by the digits. On success it saves the
 * digits in RegisterData and opens SMS confirmation; on error it only hides the loading.
 */
package su.priritia.pivnoidvor.fragments.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener;
import su.priritia.pivnoidvor.model.RegisterData;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.RegBottomBar;

public class RegisterPhoneFragment extends BaseFragment {
    private EditText etPhoneNumber;

    /**
     * may be null
     */
    private String phone;
    private RegisterData data;

    private RegBottomBar regBottomBar;

    private PhoneWatcherWithListener phoneWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // REGISTRATION_DATA must be present, because toCodeConfirm writes into this object.
        data = (RegisterData) bundle.getSerializable("REGISTRATION_DATA");

        // The key is checked first because the birth-date step adds the phone only when it has
        // one.
        if (getArguments().containsKey("PHONE_NUMBER")) {
            phone = bundle.getString("PHONE_NUMBER");
        }
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.REGISTER_PHONE;
    }

    @Override
    protected void initViews(View view) {
        etPhoneNumber = view.findViewById(R.id.etPhoneNumber);

        regBottomBar = view.findViewById(R.id.regBottomBar);
    }

    @Override
    protected void onCreateView(View view) {
        setWatcher();
        setBottomBar();

        // Runs after setWatcher, so prefilled text passes through the phone watcher and the bottom
        // bar state is updated for it.
        trySetPhone();
    }

    private void trySetPhone() {
        if (phone != null) {
            etPhoneNumber.setText(phone);
        }
    }

    private void setWatcher() {
        phoneWatcher = new PhoneWatcherWithListener(etPhoneNumber, true, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean isValid) {
                regBottomBar.update();
            }
        });

        etPhoneNumber.addTextChangedListener(phoneWatcher);
    }

    private void setBottomBar() {

        regBottomBar.setState(RegBottomBar.State.NEXT);
        regBottomBar.setStep(2, 5);

        regBottomBar.setPredicate(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Returns the validity found at the last text change, so the bar is only as
                // current as the most recent edit.
                return phoneWatcher.getLastState();
            }
        });

        regBottomBar.setListener(new ICommandVoid() {
            @Override
            public void exec() {
                onNext();
            }
        });
    }

    private void onNext() {
        showLoading(true);

        // The number sent for the code is "+" followed by the output of Utils.onlyDigits applied
        // to the field text.
        String fullPhone = "+" + Utils.onlyDigits(etPhoneNumber.getText().toString());


        Api.getInstance().mobile()
                .sendConfirmCode(fullPhone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(
                        result -> {
                            toCodeConfirm();

                            return Unit.INSTANCE;
                        },
                        error -> {
                            // Only the error path hides the loading; on success the screen
                            // switches while loading is still shown.
                            showLoading(false);
                            return Unit.INSTANCE;
                        }
                ));
    }

    private void toCodeConfirm() {
        // Saved without the leading "+", unlike the number sent to sendConfirmCode.
        data.setPhoneNumber(Utils.onlyDigits(etPhoneNumber.getText().toString()));

        switchFragment(Fragments.REGISTER_SMS_CONFIRM, bundleSerializable("REGISTRATION_DATA", data));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reg_phone;
    }
}
