/*
 * Second registration step, which checks the typed SMS code against the phone number carried in
 * RegisterData. When the server answers "ok", it stores the code in that data and hands it to the
 * user-data screen. A TextWatcherWithListener on the code field refreshes the bottom bar, and the
 * bar's predicate returns that watcher's last state, so the NEXT action follows the watcher's
 * verdict. The resend link asks the server for a fresh code to the same number, and the back
 * button leaves the step.
 */
package su.priritia.pivnoidvor.fragments.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.viewlisteners.TextWatcherWithListener;
import su.priritia.pivnoidvor.model.RegisterData;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.Button;
import su.priritia.pivnoidvor.view.RegBottomBar;

public class RegisterSmsConfirmFragment extends BaseFragment {
    private Button bBack;
    private EditText etCode;
    private RegBottomBar regBottomBar;
    private RegisterData data;
    private TextView tvResendCode;
    private TextWatcherWithListener codeWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle must contain a RegisterData under "REGISTRATION_DATA"; its phone number is
        // used by both server calls on this screen.
        data = (RegisterData) getArguments().getSerializable("REGISTRATION_DATA");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.REGISTER_SMS_CONFIRM;
    }

    @Override
    protected void initViews(View rootView) {
        bBack = rootView.findViewById(R.id.bBack);
        etCode = rootView.findViewById(R.id.etCode);
        tvResendCode = rootView.findViewById(R.id.tvResendCode);
        regBottomBar = rootView.findViewById(R.id.regBottomBar);
    }

    @Override
    protected void onCreateView(View rootView) {
        setListeners();
        // setWatchers must run before setBottomBar because the predicate registered there
        // dereferences codeWatcher; in the other order it would still be null if the bar evaluates
        // the predicate while it is being registered.
        setWatchers();
        setBottomBar();
    }

    private void setWatchers() {
        codeWatcher = new TextWatcherWithListener(etCode, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean state) {
                // The boolean passed in is ignored; the bar's predicate reads the same state
                // through codeWatcher.getLastState().
                regBottomBar.update();
            }
        });
        etCode.addTextChangedListener(codeWatcher);
    }

    private void setBottomBar() {
        regBottomBar.setState(RegBottomBar.State.NEXT);
        regBottomBar.setStep(2, 5);
        regBottomBar.setPredicate(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return codeWatcher.getLastState();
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
        // Sends the with-plus form of the number together with the raw code text; replies are
        // observed on the main thread, so the toast and the fragment switch run there.
        Api.getInstance().mobile().checkConfirmCode(
                data.getPhoneNumberWithPlus(),
                etCode.getText().toString()
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(s -> {
                    // Any reply other than "ok" leaves the user on this screen and shows the reply.
                    if (s.equals("ok")) {
                        // Saved so that RegisterUserDataFragment can put it into the registration
                        // body through getConfirmCode.
                        data.confirmCode = etCode.getText().toString();
                        switchFragment(Fragments.REGISTER_USER_DATA,
                                bundleSerializable("REGISTRATION_DATA", data));
                    } else {
                        toast(s);
                    }
                    return Unit.INSTANCE;
                }, e -> {
                    toast(e.getMessage());
                    return Unit.INSTANCE;
                }));
    }

    private void setListeners() {
        bBack.setOnClickListener(v -> back());
        tvResendCode.setOnClickListener(v -> onResendCode());
    }

    private void onResendCode() {
        // A successful resend only shows a notice; the code field and the watcher state are left
        // unchanged.
        Api.getInstance().mobile().sendConfirmCode(data.getPhoneNumberWithPlus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<String>(s -> {
                    toast(R.string.new_code_sent);
                    return Unit.INSTANCE;
                }, e -> {
                    toast(e.getMessage());
                    return Unit.INSTANCE;
                }));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reg_sms_confirm;
    }
}
