/*
 * Runs the first login step: it reads a phone number, keeps the login button enabled only while
 * PhoneWatcherWithListener reports the input valid, and asks the mobile API to start login. On
 * success it opens the SMS step with the number under "PHONE_NUMBER". A "CardNotFound" error
 * offers registration instead, and any other error is shown as a toast. A separate
 * confirm-and-remove flow, deleteUser, is reached through DeleteUserClickListener.
 */
package su.priritia.pivnoidvor.fragments.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.dialog.SimpleObjectDialog;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.Button;
import su.priritia.pivnoidvor.view.YellowButton;

public class AuthPhoneFragment extends BaseFragment {
    @Override
    protected int getLayout() {
        return R.layout.fragment_auth;
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.AUTH_PHONE;
    }

    /**
     * Package-private rather than private so that DeleteUserClickListener can read the typed
     * number.
     */
    EditText etPhoneNumber;
    private YellowButton loginButton;
    private TextView tvRegistration;
    private WorkingButtonModel loginButtonModel;
    private TextView tvPhoneNumberDesc;
    private Button bDeleteUser;


    @Override
    protected void initViews(final View view) {
        etPhoneNumber = view.findViewById(R.id.etPhoneNumber);
        loginButton = view.findViewById(R.id.loginButton);
        tvRegistration = view.findViewById(R.id.tvRegistration);
        tvPhoneNumberDesc = view.findViewById(R.id.tvPhoneNumberDesc);
        bDeleteUser = view.findViewById(R.id.bDeleteUser);
    }


    @Override
    protected void onCreateView(final View view) {
        // setLoginButton runs before setWatchers because the watcher callback calls updateButton,
        // which dereferences loginButtonModel.
        setListeners();
        setLoginButton();
        setWatchers();
        develop();
    }

    private void develop() {
    }


    private void setWatchers() {
        PhoneWatcherWithListener monWatcher = new PhoneWatcherWithListener(etPhoneNumber, true,
                new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean aBoolean) {
                        // The Boolean is the watcher's validity verdict for the current text,
                        // passed straight on as the button's enabled state.
                        updateButton(aBoolean);
                    }
                });
        etPhoneNumber.addTextChangedListener(monWatcher);
    }

    private void updateButton(boolean mobValid) {
        loginButtonModel.setEnabled(mobValid);
    }

    private void setLoginButton() {
        loginButtonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow,
                R.drawable.shape_yellow_button_disabled, new ICommandVoid() {
            @Override
            public void exec() {
                onLogin();
            }
        }).setTextColor(R.color.black, R.color.yellow_button_text_disabled);
        loginButton.setData(loginButtonModel);
    }

    private void onLogin() {
        // The request always uses "+" followed by whatever Utils.onlyDigits returns for the field
        // text, and the same string is passed on to the next screen.
        String phoneNumber = "+" + Utils.onlyDigits(etPhoneNumber.getText().toString());
        Api.getInstance().mobile().startLogin(phoneNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(response -> {
                            // AuthSmsFragment reads this key in onCreate, so the key string must
                            // stay identical in both classes.
                            switchFragment(Fragments.AUTH_SMS, bundleString("PHONE_NUMBER", phoneNumber));
                            return Unit.INSTANCE;
                        }, (e) -> {
                            // The null check comes first because exceptions may carry no message,
                            // and equals on null would throw inside the error handler.
                            if (e.getMessage() != null && e.getMessage().equals("CardNotFound")) {
                                registerDialog(phoneNumber);
                            } else {
                                toast(e.getMessage());
                            }
                            // Only the error path takes the button out of its working state so the
                            // user can retry; on success the screen is replaced instead.
                            loginButtonModel.setWorking(false);
                            return Unit.INSTANCE;
                        }
                ));
    }

    private void registerDialog(String phoneNumber) {
        // The "yes" action carries the number just entered into registration, and "cancel" only
        // dismisses; the trailing nulls leave the remaining dialog slots unused.
        customSimpleDialog(null,
                getString(R.string.register_dialog),
                getString(R.string.yes),
                (dialog, which) -> toReg(phoneNumber),
                getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss(),
                null,
                null);
    }

    private void setListeners() {
        tvRegistration.setOnClickListener(
                view -> {
                    // Opened from the link, registration receives a null PHONE_NUMBER, unlike the
                    // dialog path, which passes the entered number.
                    toReg(null);
                });
    }

    /**
     * Shows the Consts.Answer constants labelled by their enum names. Only YES calls removeClient;
     * the server response or the error message is then shown through warning. NO, and any constant
     * not listed in the switch, closes without a request.
     */
    final void deleteUser(final String phone) {
        new SimpleObjectDialog<Consts.Answer>(getContext())
                .setData(Consts.Answer.values(), new Function1<Consts.Answer, String>() {
                    @Override
                    public String invoke(Consts.Answer answer) {
                        return answer.name();
                    }
                }).setTitle("delete user?\n" + phone).setSelectCallback(new ICommand<Consts.Answer>() {
            @Override
            public void exec(Consts.Answer answer) {
                switch (answer) {
                    case YES:
                        Api.getInstance().mobile().removeClient(phone).observeOn(AndroidSchedulers.mainThread()).subscribe(new LambdaSingle<>(response -> {
                            warning(response.toString());
                            return Unit.INSTANCE;
                        }, (e) -> {
                            warning(e.getMessage());
                            return Unit.INSTANCE;
                        }));
                        break;
                    case NO:
                        break;
                }
            }
        }).make();
    }

    private void toReg(String phoneNumber) {
        switchFragment(Fragments.REGISTER_BIRTH_DATE, bundleString("PHONE_NUMBER", phoneNumber));
    }

}
