/*
 * Runs the second login step for the number passed in by AuthPhoneFragment. Login is enabled once
 * the code has at least five characters, and login posts a LoginBody through mainViewModel. On
 * success it stores the user data and token and then calls writePush. When that call finishes,
 * whatever its outcome, it enables Firebase topics and posts a sticky AuthEvent. Resend calls
 * startLogin again with the same number.
 */
package su.priritia.pivnoidvor.fragments.auth;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.events.AuthEvent;
import su.priritia.pivnoidvor.firebase.FirebaseUtils;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences;
import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.LoginBody;
import su.priritia.pivnoidvor.network.model.LoginResponse;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.Button;
import su.priritia.pivnoidvor.view.YellowButton;

public class AuthSmsFragment extends BaseFragment {

    private String phone;
    private EditText etCode;
    private YellowButton loginButton;
    private WorkingButtonModel workingButtonModel;
    private SimpleTextWatcher passWatcher;
    private Button btBack;
    private TextView tvResendCode;

    @Override
    protected int getLayout() {
        return R.layout.fragment_auth_sms;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null with a "PHONE_NUMBER" string, as AuthPhoneFragment's
        // switchFragment bundle provides; without arguments this line throws.
        phone = getArguments().getString("PHONE_NUMBER");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.AUTH_SMS;
    }

    @Override
    protected void initViews(final View view) {
        btBack = view.findViewById(R.id.btBack);
        etCode = view.findViewById(R.id.etCode);
        loginButton = view.findViewById(R.id.loginButton);
        tvResendCode = view.findViewById(R.id.tvResendCode);
    }

    @Override
    protected void onCreateView(final View view) {
        setListeners();
        setWatchers();
    }

    private void setWatchers() {
        passWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // Length is the only check: "1234" keeps the button disabled, and "12345" or
                // anything longer enables it, whatever the characters are.
                updateButton(editable.length() >= 5);
            }
        };
        etCode.addTextChangedListener(passWatcher);
        workingButtonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow,
                R.drawable.shape_yellow_button_disabled, new ICommandVoid() {
            @Override
            public void exec() {
                onLogin();
            }
        }).setTextColor(R.color.black, R.color.yellow_button_text_disabled);
        loginButton.setData(workingButtonModel);
    }

    private void updateButton(boolean validSms) {
        workingButtonModel.setEnabled(validSms);
    }

    private void onLogin() {
        toastDev("login");
        // The stored number goes through tryAddPlusToStart for the login body, whereas onResend
        // sends phone unchanged.
        LoginBody loginBody = new LoginBody(StringExtensionsKt.tryAddPlusToStart(phone), etCode.getText().toString());
        login(loginBody);
    }

    private void login(LoginBody loginBody) {
        mainViewModel.login(loginBody).observeOn(AndroidSchedulers.mainThread()).subscribe(new LambdaSingle<LoginResponse>(
                response -> {
                    // User data and token are saved before writePush, so the push request is sent
                    // only after the credentials are stored.
                    UserPreferences.saveUserData(getContext(), loginBody.makeLoginData());
                    UserPreferences.saveUserToken(getContext(), response.getToken());
                    writePush();
                    return Unit.INSTANCE;
                },
                e -> {
                    toast(e.getMessage());
                    // Resetting the working state only on failure lets the user correct the code
                    // and retry; success never returns the button to idle.
                    workingButtonModel.setWorking(false);
                    return Unit.INSTANCE;
                }));
    }

    private void onLoginFinish() {
        FirebaseUtils.setTopicsSettings(true);
        // Sticky posting keeps the AuthEvent available to subscribers that register after it was
        // posted.
        EventBus.getDefault().postSticky(new AuthEvent());
    }

    private void writePush() {

        Api.getInstance().push().writePush()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle(
                        response -> {
                            onLoginFinish();
                            return Unit.INSTANCE;
                        },
                        e -> {
                            onLoginFinish();
                            return Unit.INSTANCE;
                        }));


    }

    private void setListeners() {
        btBack.setOnClickListener(view -> back());
        tvResendCode.setOnClickListener(view -> onResend());
    }

    private void onResend() {
        // Errors are toasted, but the login button's state is not touched, so a resend is
        // independent of an in-flight login.
        Api.getInstance().mobile().startLogin(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(
                        smsResponse -> {
                            toast(R.string.new_code_sent);
                            return Unit.INSTANCE;
                        },
                        e -> {
                            toast(e.getMessage());
                            return Unit.INSTANCE;
                        }
                ));
    }
}
