/*
 * Shows the user's profile as two tabs, a main form of name, phone, birth date, email and gender,
 * and server-defined additional fields, and saves edits to either. Views are bound first, then
 * buttons, watchers and field checks are wired, and then the user live data is observed. Each user
 * it emits fills the form, stores a snapshot of the loaded values and fetches the additional
 * fields and the promo code. Back compares the fields with that snapshot and offers to save
 * through a merged request. After any successful save the user is re-fetched and a sticky
 * AuthEvent is posted.
 */
package su.priritia.pivnoidvor.fragments.info;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import su.priritia.flowcontrol.helpers.ArgsBuilder;
import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.Controller;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.behavior.SetupPromocodeBehavior;
import su.priritia.pivnoidvor.events.AuthEvent;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.Analytics;
import su.priritia.pivnoidvor.helpers.BirthDateValidate;
import su.priritia.pivnoidvor.helpers.EditTextChecker;
import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaReselectTabListener;
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.CloseableHint;
import su.priritia.pivnoidvor.model.ContentField;
import su.priritia.pivnoidvor.model.MainSettingsData;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.model.ProfileInfoBody;
import su.priritia.pivnoidvor.network.model.User;
import su.priritia.pivnoidvor.network.observers.LambdaConsumer;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.network.observers.SimpleCompletable;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.CloseableView;
import su.priritia.pivnoidvor.view.InfoFromServerView;
import su.priritia.pivnoidvor.view.MyPromoCodeView;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

public class InfoFragment extends BaseFragment {

    /**
     * Tab indices match TabLayout positions and are used as values of the TAB_POSITION_ID
     * argument.
     */
    public static final int TAB_MAIN = 0;
    public static final int TAB_ADDITIONAL = 1;
    private static final int TAB_DEFAULT = 0;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewGroup main;
    private ViewGroup additional;
    private MyPromoCodeView mainPromoCodeView;
    private EditText etName;
    private EditText etPhoneNumber;
    private EditText etBirthDay;
    private EditText etBirthMonth;
    private EditText etBirthYear;
    private EditText etEmail;
    private RadioGroup rgGender;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private YellowButton saveButtonMain;
    private MyPromoCodeView additionalPromocodeView;
    private CloseableView closeableHint;
    private InfoFromServerView fromServerView;
    private YellowButton saveButtonAdditional;

    /**
     * Colours each registered field normal or wrong through a per-field validity lambda.
     */
    private EditTextChecker checker;
    /**
     * Snapshot of the values loaded from the last user, compared with makeMainDataFromFields to
     * detect unsaved main edits.
     */
    private MainSettingsData mainSettingsData;
    private WorkingButtonModel mainButton;
    private WorkingButtonModel additionalButton;
    private SimpleTextWatcher mainFilledWatcher;
    /**
     * Formats the phone field; its getLastState() serves as the phone-validity flag for the
     * checker and the main button.
     */
    private PhoneWatcherWithListener phoneWatcherWithListener;
    /**
     * Tab to show, taken from the arguments and updated on every tab callback.
     */
    private int tabPosition = TAB_DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key or missing arguments leaves the main tab (0).
        if (getArguments() != null) tabPosition = getArguments().getInt("TAB_POSITION_ID", TAB_DEFAULT);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.INFO;
    }

    @Override
    protected void initViews(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        tabLayout = v.findViewById(R.id.tabLayout);
        main = v.findViewById(R.id.mainInfo);
        additional = v.findViewById(R.id.additionalInfo);
        mainPromoCodeView = v.findViewById(R.id.myPromoCodeViewMain);
        etName = v.findViewById(R.id.etName);
        etPhoneNumber = v.findViewById(R.id.etPhoneNumber);
        etBirthDay = v.findViewById(R.id.etBirthDay);
        etBirthMonth = v.findViewById(R.id.etBirthMonth);
        etBirthYear = v.findViewById(R.id.etBirthYear);
        etEmail = v.findViewById(R.id.etEmail);
        rgGender = v.findViewById(R.id.rgGender);
        rbMale = v.findViewById(R.id.rbMale);
        rbFemale = v.findViewById(R.id.rbFemale);
        saveButtonMain = v.findViewById(R.id.saveButtonMain);
        additionalPromocodeView = v.findViewById(R.id.myPromoCodeViewAdditional);
        closeableHint = v.findViewById(R.id.closeableHint);
        fromServerView = v.findViewById(R.id.fromServerView);
        saveButtonAdditional = v.findViewById(R.id.saveButtonAdditional);
    }

    @Override
    protected void onCreateView(View v) {
        // The order matters: watchers call updateSaveMain, which needs mainButton from
        // initSaveButtons, and the phone check in setChecker reads phoneWatcherWithListener from
        // setWatchers. observeData runs last because its setText calls fire those watchers.
        setListeners();
        initSaveButtons();
        setWatchers();
        setChecker();
        observeData();
    }

    private void setListeners() {
        setToolbar();
        setTabLayout();
    }

    private void observeData() {
        // Bound to the view lifecycle, so a recreated view subscribes again; every non-null user
        // re-runs the whole fill and both fetches.
        mainViewModel.userLiveData().observe(getViewLifecycleOwner(), user -> {
            if (user != null) setContent(user);
        });
    }

    private void setContent(User user) {
        // The snapshot is taken before the fields are filled, so the watchers fired by setText
        // already compare against the new user.
        makeMainData(user);
        setUserMainContent(user);
        getAdditionalData();
        getProfileInfo();
    }

    private void getProfileInfo() {
        mainViewModel.getProfileInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new LambdaConsumer<Disposable>(disposable -> {
                disposables.add(disposable);
                return Unit.INSTANCE;
            }))
            .subscribe(new SimpleSingle<>(profileInfo -> {
                // The same promo code is shown in both tabs, each through its own behavior
                // instance.
                new SetupPromocodeBehavior(mainPromoCodeView).invoke(profileInfo.promoCode);
                new SetupPromocodeBehavior(additionalPromocodeView).invoke(profileInfo.promoCode);
                return Unit.INSTANCE;
            }));
    }

    private void getAdditionalData() {
        mainViewModel.getAdditionalRegFields()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSingle<>(response -> {
                if (isAdded()) setUserAdditionalContent(response);
                return Unit.INSTANCE;
            }));
    }

    private void setUserAdditionalContent(List<ContentField> content) {
        // Picking a city opens the city list fragment with a single true boolean argument; the
        // chosen city is later read from Controller by saveCity.
        fromServerView.setCityListener(() -> {
            switchFragment(
                Fragments.CHOOSE_CITY_FROM_LIST,
                ArgsBuilder.Companion.create().bool(true).bundle()
            );
            return Unit.INSTANCE;
        });
        // Both listeners drive only the enabled state of the additional save button; the show flag
        // is not used.
        fromServerView.setChangeListener((enabled, show) -> {
            updateSaveAdditional(enabled);
            return Unit.INSTANCE;
        });
        fromServerView.setEnabledListener((enabled) -> {
            updateSaveAdditional(enabled);
            return Unit.INSTANCE;
        });
        // The hint is hidden as soon as any field already holds an answer.
        setHint(checkContentForAlreadyAnswered(content));
        // The save button is made visible only once the server fields have arrived.
        fromServerView.setData(content);
        saveButtonAdditional.setVisibility(View.VISIBLE);
    }

    private boolean checkContentForAlreadyAnswered(List<ContentField> content) {
        // Returns true at the first selected radio child or at the first text-input child whose
        // current value is non-null. Other field types are skipped, a field with no children is
        // never checked, and an empty list returns false, which shows the hint.
        for (int i = 0; i < content.size(); i++)
            for (int y = 0; y < content.get(i).getChildren().size(); y++) {
                if (content.get(i).getTypeAsType() == ContentField.Type.RADIO_GROUP) {
                    if (content.get(i).getChildren().get(y).getSelected()) return true;
                } else if (content.get(i).getTypeAsType() == ContentField.Type.TEXT_INPUT) {
                    if (content.get(i).getChildren().get(y).getCurrentValue() != null) return true;
                }
            }
        return false;
    }

    private void setUserMainContent(User user) {
        etName.setText(user.getFullName());
        // The phone is reduced to digits, so the watcher re-applies its own mask; "+7 (900) 1"
        // becomes "79001".
        etPhoneNumber.setText(Utils.onlyDigits(user.getPhoneMobile()));
        etBirthDay.setText(String.valueOf(user.getBirthDateAsArray()[0]));
        etBirthMonth.setText(String.valueOf(user.getBirthDateAsArray()[1]));
        etBirthYear.setText(String.valueOf(user.getBirthDateAsArray()[2]));
        etEmail.setText(user.getEmail());
        // A gender that is neither MALE nor FEMALE leaves both radios unchecked, which keeps the
        // main save button disabled.
        if (user.getGenderAsType() == Consts.Gender.MALE)
            rbMale.setChecked(true);
        else if (user.getGenderAsType() == Consts.Gender.FEMALE)
            rbFemale.setChecked(true);
    }

    private void makeMainData(User user) {
        mainSettingsData = new MainSettingsData();
        mainSettingsData.setBirthDate(user.getBirthDateAsArray());
        mainSettingsData.setEmail(user.getEmail());
        mainSettingsData.setName(user.getFullName());
        mainSettingsData.setGender(user.getGenderAsType());
        // The phone is normalised exactly as in makeMainDataFromFields, so mask characters alone
        // never count as a change.
        mainSettingsData.setPhoneNumber(StringExtensionsKt.tryAddPlusToStart(Utils.onlyDigits(user.getPhoneMobile())));
    }

    /**
     * hide is true when checkContentForAlreadyAnswered found an answer.
     */
    private void setHint(boolean hide) {
        if (hide) closeableHint.setVisibility(View.GONE);
        else {
            CloseableHint cHint = new CloseableHint(
                getString(R.string.add_info_main_text),
                getString(R.string.add_info_add_text)
            );
            closeableHint.setData(cHint);
            closeableHint.setVisibility(View.VISIBLE);
        }
    }

    private void setChecker() {
        checker = new EditTextChecker(R.color.white, R.color.red, R.drawable.shape_et_reg_normal, R.drawable.shape_et_reg_wrong);
        // Validity lambdas are evaluated by the checker when it runs, so they read the current
        // field text.
        checker.set(etName, () -> isNameFilled());
        checker.set(etPhoneNumber, () -> phoneWatcherWithListener.getLastState());
        // isBirthDateEnableToEdit() returns false, so the birth-date fields get no checks here.
        if (isBirthDateEnableToEdit()) {
            checker.set(etBirthDay, () -> BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0]);
            checker.set(etBirthMonth, () -> BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[1]);
            // The year is marked wrong both for an invalid date and for an age under 18.
            checker.set(etBirthYear, () -> BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[2] &&
                BirthDateValidate.is18YearsOld(etBirthDay, etBirthMonth, etBirthYear));
        }
        checker.set(etEmail, () -> isEmailValid());
    }

    private boolean somethingChange() {
        // Each call computes somethingChangedMain and fromServerView.somethingChange twice, once
        // for the log and once for the result.
        Log.d(tag(), "somethingChange() called with state:" + (somethingChangedMain() || fromServerView.somethingChange()));
        return (somethingChangedMain() || fromServerView.somethingChange());
    }

    private boolean somethingChangedMain() {
        Log.i(tag(), "somethingChangedMain: " + new Gson().toJson(mainSettingsData) + " | " + new Gson().toJson(makeMainDataFromFields()));
        // The result depends on MainSettingsData.equals; a new snapshot is built from the fields
        // on every call.
        return !mainSettingsData.equals(makeMainDataFromFields());
    }

    private boolean isGenderChecked() {
        return rbMale.isChecked() || rbFemale.isChecked();
    }


    private boolean isEmailValid() {
        // Reads the live Editable, so it reflects text typed after load.
        return (Utils.isEmailValid(etEmail.getText()));
    }

    private boolean isNameFilled() {
        return etName.length() > 0;
    }

    private void setWatchers() {
        // One watcher instance is shared by all plain text fields; any edit re-evaluates the whole
        // main form.
        mainFilledWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveMain();
            }
        };
        etName.addTextChangedListener(mainFilledWatcher);
        // The phone watcher calls updateSaveMain through its own callback rather than the shared
        // watcher.
        phoneWatcherWithListener = new PhoneWatcherWithListener(etPhoneNumber, true, mask -> updateSaveMain());
        etPhoneNumber.addTextChangedListener(phoneWatcherWithListener);
        // Since isBirthDateEnableToEdit() returns false, the else branch runs and the birth-date
        // fields are made non-editable without watchers.
        if (isBirthDateEnableToEdit()) {
            etBirthDay.addTextChangedListener(mainFilledWatcher);
            etBirthMonth.addTextChangedListener(mainFilledWatcher);
            etBirthYear.addTextChangedListener(mainFilledWatcher);
        } else {
            Utils.setNonEditableField(etBirthDay);
            Utils.setNonEditableField(etBirthMonth);
            Utils.setNonEditableField(etBirthYear);
        }
        etEmail.addTextChangedListener(mainFilledWatcher);
        // A gender change also refreshes the main button, since isGenderChecked is one of its
        // conditions.
        rgGender.setOnCheckedChangeListener((radioGroup, i) -> updateSaveMain());
    }

    private MainSettingsData makeMainDataFromFields() {
        MainSettingsData ms = new MainSettingsData();
        // The birth date is compared as the three texts in day, month, year order, the same order
        // used by setUserMainContent.
        ms.setBirthDate(new String[]{etBirthDay.getText().toString(), etBirthMonth.getText().toString(), etBirthYear.getText().toString()});
        ms.setEmail(etEmail.getText().toString());
        ms.setName(etName.getText().toString());
        ms.setPhoneNumber(StringExtensionsKt.tryAddPlusToStart(Utils.onlyDigits(etPhoneNumber.getText().toString())));
        // With neither radio checked this records FEMALE.
        ms.setGender(rbMale.isChecked() ? Consts.Gender.MALE : Consts.Gender.FEMALE);
        return ms;
    }

    private boolean updateSaveMain() {
        // Every condition must hold; for example, a filled name, valid phone and email and a
        // checked gender give true, because checkBirthDate returns true while birth-date editing
        // is off. Emptying the name disables the button.
        mainButton.setEnabled(isNameFilled() && phoneWatcherWithListener.getLastState() && isEmailValid() && isGenderChecked() && checkBirthDate());
        return mainButton.isEnabled();
    }

    private boolean checkBirthDate() {
        if (!isBirthDateEnableToEdit()) return true;
        return BirthDateValidate.check(etBirthDay, etBirthMonth, etBirthYear);
    }

    /**
     * Sets the button and returns the same flag, so saveChanges can use it as a condition.
     */
    private boolean updateSaveAdditional(boolean enabled) {
        Log.d(tag(), " updateSaveAdditional() called with: enabled = [" + enabled + "]");
        additionalButton.setEnabled(enabled);
        return enabled;
    }

    private void initSaveButtons() {
        // Each model pairs normal and disabled drawables and text colours with its click action.
        mainButton = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, () -> onMainSave())
            .setTextColor(R.color.black, R.color.yellow_button_text_disabled);
        saveButtonMain.setData(mainButton);
        additionalButton = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, () -> onAdditionalSave())
            .setTextColor(R.color.black, R.color.yellow_button_text_disabled);
        saveButtonAdditional.setData(additionalButton);
    }

    private void onAdditionalSave() {
        Analytics.tryAction(getContext(), Analytics.Actions.SAVE_INFO_ADD);
        // The additional values go out as a list built by fromServerView; on success the user is
        // refreshed through changesSaved, which observes its own result on the main thread.
        mainViewModel.setAdditionalRegFields(fromServerView.getCurrentDataAsRegValuesList())
            .subscribe(new SimpleSingle(s -> {
                changesSaved();
                return Unit.INSTANCE;
            }));
    }


    private void onMainSave() {
        Analytics.tryAction(getContext(), Analytics.Actions.SAVE_INFO_MAIN);
        // Sends the current fields, not the snapshot; mainSettingsData is not updated here.
        toastDev("mainSave");
        mainViewModel.setProfileInfoRequest(new ProfileInfoBody(makeMainDataFromFields()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSingle(profileInfo -> {
                changesSaved();
                return Unit.INSTANCE;
            }));
    }

    private void setTabLayout() {
        // Both the selection and the position field are updated from the tab the callback gets.
        tabLayout.addOnTabSelectedListener(new LambdaReselectTabListener(tab -> {
            switchTab(tabPosition = tab.getPosition());
            return Unit.INSTANCE;
        }));
        // The listener is registered first so that the select() call here goes through it.
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        if (tab != null) tab.select();
    }

    private void switchTab(int positiongConsts) {
        // Any value other than TAB_MAIN shows the additional tab.
        if (positiongConsts == TAB_MAIN) {
            additional.setVisibility(View.GONE);
            main.setVisibility(View.VISIBLE);
        } else {
            main.setVisibility(View.GONE);
            additional.setVisibility(View.VISIBLE);
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.information);
        toolbar.setLeftButton(ToolbarButton.BACK, () -> {
            // Leaves at once when nothing differs from the snapshot or the server data; otherwise
            // it asks first.
            if (somethingChange()) somethingChangeDialog();
            else back();
        });
        // The exit button logs out without checking for unsaved changes.
        toolbar.addRightButton(ToolbarButton.EXIT, () -> logout());

    }

    private void somethingChangeDialog() {
        // The negative choice leaves without saving; the positive choice calls saveChanges, which
        // does not itself call back().
        customSimpleDialog(
            null,
            getString(R.string.something_change_alert),
            getString(R.string.exit),
            (dialog, i) -> back(),
            getString(R.string.save),
            (dialog, i) -> saveChanges(),
            null,
            null
        );
    }

    private void saveChanges() {
        Log.d(tag(), "saveChanges() try");
        Analytics.tryAction(getContext(), Analytics.Actions.SAVE_INFO_BOTH);
        List<Single<?>> obs = new ArrayList<>();
        // updateSaveMain also refreshes the button; the main write is queued only when the form is
        // valid and differs from the snapshot.
        if (updateSaveMain() && somethingChangedMain()) {
            obs.add(mainViewModel.setProfileInfoRequest(new ProfileInfoBody(makeMainDataFromFields())));
        }
        Log.d(tag(), "saveChanges() try check fromServerView.isDataFilled()?=" + fromServerView.isDataFilled() + " " +
            "--fromServerView.somethingChange()=" + fromServerView.somethingChange());
        // Passing isDataFilled through updateSaveAdditional also sets the additional button as a
        // side effect.
        if (updateSaveAdditional(fromServerView.isDataFilled()) && fromServerView.somethingChange()) {
            Log.d(tag(), "saveChanges() called " +
                " obs.add(Api.getInstance().mobile().setAdditionalRegFields(fromServerView.getCurrentDataAsRegValuesList( )));");
            obs.add(mainViewModel.setAdditionalRegFields(fromServerView.getCurrentDataAsRegValuesList()));
        }
        // With an empty list the merge completes at once, so saveCity and changesSaved still run.
        // mergeDelayError lets every write finish before an error is reported, and doOnTerminate
        // starts saveCity before the downstream completion calls changesSaved.
        Single.mergeDelayError(obs)
            .ignoreElements()
            .doOnTerminate(this::saveCity)
            .subscribe(new SimpleCompletable(() -> {
                changesSaved();
                return Unit.INSTANCE;
            }));
    }

    /**
     * The city update starts once the writes of saveChanges have ended and is not part of their
     * obs, so its result does not hold back or fail their completion. It re-fetches the profile
     * with the flag set to true, so it holds those writes, overwrites only the city and sends the
     * whole profile back.
     */
    private void saveCity() {
        // Runs only when a city with a non-empty name is held in Controller.
        if (Controller.INSTANCE.getCity() != null && Controller.INSTANCE.getCity().cityName != null && !Controller.INSTANCE.getCity().cityName.isEmpty()) {
            mainViewModel.getProfileInfo(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(profileInfo -> {
                        // Only the city is replaced in the freshly fetched profile before it is
                        // sent back whole.
                        profileInfo.city = Controller.INSTANCE.getCity().cityName;
                        mainViewModel.setProfileInfoRequest(profileInfo)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new SimpleSingle<>(profileInfoFinalResponse -> {
                            Log.d(tag(), "onNext() called with: profileInfo.city = [" + profileInfoFinalResponse.city + "]");
                            return Unit.INSTANCE;
                        }));
                        return Unit.INSTANCE;
                    }));
        }
    }

    private void changesSaved() {
        // Re-fetches the user after a save; an error only shows its message as a toast, and no
        // event is posted.
        mainViewModel.getUserRequest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new LambdaSingle<>(user -> {
                authEvent();
                return Unit.INSTANCE;
            }, e -> {
                toast(e.getMessage());
                return Unit.INSTANCE;
            }));
    }

    private void authEvent() {
        // Sticky, so subscribers registered after the post still receive the last AuthEvent.
        EventBus.getDefault().postSticky(new AuthEvent());
    }

    private boolean isBirthDateEnableToEdit() {
        // Always false, so the birth-date fields are read-only and are never validated.
        return false;
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_info;
    }
}
