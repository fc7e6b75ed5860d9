/*
 * Fourth registration step, which collects name, email, password, gender and city, validates them
 * locally, and registers the account through mainViewModel. RegisterData from the earlier steps
 * supplies the phone, the birth date and the confirmed SMS code, and makeRegisterBody merges these
 * with this screen's fields. The city is picked on a separate list screen and comes back as an
 * EventBus CitySelectedEvent. After a successful registration the user data and token are stored
 * and the push-registration call is made. The switch to the promo-code step waits for that call to
 * complete, whether it succeeds or fails.
 */
package su.priritia.pivnoidvor.fragments.register;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Action;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.Controller;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.events.CitySelectedEvent;
import su.priritia.pivnoidvor.firebase.FirebaseUtils;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.EditTextChecker;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences;
import su.priritia.pivnoidvor.helpers.utils.CollectionExtensionsKt;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.RegisterData;
import su.priritia.pivnoidvor.model.RegisterFullData;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.City;
import su.priritia.pivnoidvor.network.model.LoginResponse;
import su.priritia.pivnoidvor.network.model.RegisterBody;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.RegBottomBar;

public class RegisterUserDataFragment extends BaseFragment {

    private EditText etName, etPassword, etEmail;
    private TextView tvPhoneConfirmed;
    private TextView chooseCity;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private RegisterData data;
    private EditTextChecker checker;
    private SimpleTextWatcher filledWatcher;
    private RegBottomBar regBottomBar;
    private RadioGroup rgGender;
    /**
     * Starts empty, which leaves chooseCity blank and checkFields false until a CitySelectedEvent
     * delivers a name.
     */
    private String selectedCity = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (RegisterData) getArguments().getSerializable("REGISTRATION_DATA");
        // Subscribing in onCreate ties the subscription to the fragment instance rather than to
        // its view, which the city list is opened from.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CitySelectedEvent event) {
        City city = event.getSelectedCity();
        // A null city keeps the previous choice. The name is only stored here; it reaches
        // chooseCity when setContent next runs from onCreateView.
        if (city != null) {
            selectedCity = city.getCityName();
        }
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.REGISTER_USER_DATA;
    }

    @Override
    protected void initViews(View rootView) {
        tvPhoneConfirmed = rootView.findViewById(R.id.tvPhoneConfirmed);
        etName = rootView.findViewById(R.id.etName);
        etPassword = rootView.findViewById(R.id.etPassword);
        etEmail = rootView.findViewById(R.id.etEmail);
        chooseCity = rootView.findViewById(R.id.etChoose_city);
        rbMale = rootView.findViewById(R.id.rbMale);
        rbFemale = rootView.findViewById(R.id.rbFemale);
        regBottomBar = rootView.findViewById(R.id.regBottomBar);
        rgGender = rootView.findViewById(R.id.rgGender);
    }

    @Override
    protected void onCreateView(View rootView) {
        setContent();
        setListeners();
        setWatchers();
        setBottomBar();
    }

    private void setContent() {
        tvPhoneConfirmed.setText(getString(R.string.phone_x_n_confirmed,
                Utils.formatPhoneNumber(data.getPhoneNumber())));
        chooseCity.setText(selectedCity);
    }

    private void setWatchers() {
        // Built from two color and two drawable resources, named normal and wrong. Each set call
        // below pairs a field with the same validator checkFields uses, so the field highlighting
        // and the bar's gate agree.
        checker = new EditTextChecker(
                R.color.white,
                R.color.red,
                R.drawable.shape_et_reg_normal,
                R.drawable.shape_et_reg_wrong);
        checker.set(etEmail, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return isEmailValid();
            }
        });
        checker.set(etName, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return isNameValid();
            }
        });
        checker.set(etPassword, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return isPasswordValid();
            }
        });
        // One watcher instance is shared by email, name and password; it does not care which field
        // changed and only refreshes the bar.
        filledWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                regBottomBar.update();
            }
        };
        // Gender is part of checkFields, so checking a radio button must also refresh the bar.
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                regBottomBar.update();
            }
        });
        etEmail.addTextChangedListener(filledWatcher);
        etName.addTextChangedListener(filledWatcher);
        etPassword.addTextChangedListener(filledWatcher);
    }

    private boolean checkFields() {
        // All six conditions must hold, and && stops at the first false one. Example: gender set,
        // valid email, password "12345" (5 characters) gives false at isPasswordValid, so the name
        // and city are never checked.
        return isGenderChecked()
                && isEmailValid()
                && isPasswordValid()
                && isNameValid()
                && chooseCity.getText() != null
                && chooseCity.getText().length() > 0;
    }

    private boolean isGenderChecked() {
        return rbFemale.isChecked() || rbMale.isChecked();
    }

    private boolean isEmailValid() {
        return Utils.isEmailValid(etEmail.getText().toString());
    }

    private boolean isPasswordValid() {
        // Counts characters only: "123456" passes and "12345" fails.
        return etPassword.length() >= 6;
    }

    private boolean isNameValid() {
        return etName.length() > 0;
    }

    private void setBottomBar() {
        regBottomBar.setState(RegBottomBar.State.NEXT);
        regBottomBar.setStep(4, 5);
        regBottomBar.setPredicate(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return checkFields();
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
        // The loading indicator is shown before the request; doOnTerminate hides it on both
        // success and error, before the subscriber's callbacks run.
        showLoading(true);
        mainViewModel.register(makeRegisterBody())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        showLoading(false);
                    }
                })
                .subscribe(new LambdaSingle<LoginResponse>(new Function1<LoginResponse , Unit>() {
                    @Override
                    public Unit invoke(LoginResponse response) {
                        // Login data and the returned token are both saved before writePush is
                        // called.
                        UserPreferences.saveUserData(getContext(), data.asLoginData());
                        UserPreferences.saveUserToken(getContext(), response.getToken());
                        writePush();
                        return Unit.INSTANCE;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable e) {
                        // On failure nothing is saved, and the user stays on this screen with the
                        // form intact.
                        toast(e.getMessage());
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void onRegisterFinish() {
        // Sets the geo-dialog flag and turns Firebase topic settings on before moving to the
        // promo-code step with the same RegisterData.
        Controller.INSTANCE.setShowGeoDialog(true);
        FirebaseUtils.setTopicsSettings(true);
        switchFragment(Fragments.REGISTER_PROMO_CODE,
                bundleSerializable("REGISTRATION_DATA", data));
    }

    // Registration finishes whether or not the push registration succeeds
    private void writePush() {
        Api.getInstance().push().writePush()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<String>(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String s) {
                        onRegisterFinish();
                        return Unit.INSTANCE;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        onRegisterFinish();
                        return Unit.INSTANCE;
                    }
                }));
    }

    private RegisterBody makeRegisterBody() {
        RegisterFullData regData = new RegisterFullData();
        // The birth date from an earlier step is converted to a string by asBirthDateString.
        regData.setBirthDate(CollectionExtensionsKt.asBirthDateString(data.birthDate));
        // This is the code that RegisterSmsConfirmFragment stored after the server answered "ok".
        regData.setCode(data.getConfirmCode());
        regData.setEmail(etEmail.getText().toString());
        regData.setGender(getGender());
        regData.setName(etName.getText().toString());
        regData.setPass(etPassword.getText().toString());
        // Sends the number without the plus, while the SMS step's calls use
        // getPhoneNumberWithPlus.
        regData.setPhone(data.getPhoneNumber());
        // Read from the view text, which setContent filled from selectedCity.
        regData.setCity(chooseCity.getText().toString());
        return new RegisterBody(regData);
    }

    private Consts.Gender getGender() {
        if (rbMale.isChecked()) {
            return Consts.Gender.MALE;
        } else if (rbFemale.isChecked()) {
            return Consts.Gender.FEMALE;
        } else {
            // Reached only when neither radio button is checked; checkFields requires one of them,
            // so the bar's predicate is false in that case.
            return Consts.Gender.UNDEFINED;
        }
    }

    private void setListeners() {
        chooseCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list screen; the user's choice comes back through onEvent.
                switchFragment(Fragments.CHOOSE_CITY_FROM_LIST);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reg_user_data;
    }
}
