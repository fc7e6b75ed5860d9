/*
 * Shows and edits a user's profile on two tabs: main (name, phone, birth date, email, gender) and
 * additional (home address, family status, income level, car). A Chooser switches which tab's
 * container is visible, and text watchers and radio listeners re-run a per-tab check that turns
 * that tab's save button on or off. An EditTextChecker ties each text field to a validity
 * predicate so the field can be styled as normal or wrong. On back, snapshots taken from a User
 * are compared with data rebuilt from the fields, and if they differ a dialog offers to leave or
 * save. onCreateView must build the button models before the watchers, and the phone watcher
 * before the checker, because later steps read what earlier ones create.
 */
package su.priritia.pivnoidvor.fragments.info;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.BirthDateValidate;
import su.priritia.pivnoidvor.helpers.EditTextChecker;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.AdditionalSettingsData;
import su.priritia.pivnoidvor.model.MainSettingsData;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.PseudoApi;
import su.priritia.pivnoidvor.test.User;
import su.priritia.pivnoidvor.view.Chooser;
import su.priritia.pivnoidvor.view.CloseableView;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

/**
 * Fragment whose layout holds both tabs at once; only their visibility changes, so field contents
 * survive switching tabs.
 */
public class InformationFragment extends BaseFragment {

    //TOOLBAR
    private Toolbar toolbar;
    //MAIN VIEWS
    private ViewGroup main;
    private ViewGroup additional;

    //CHOOSER
    private final Chooser.ChooserType[] types = new Chooser.ChooserType[]{Chooser.ChooserType.INFO_MAIN, Chooser.ChooserType.INFO_ADDITIONAL};
    private Chooser chooser;
    /**
     * True while the additional tab is selected; read from the arguments and then kept current by
     * the chooser callback.
     */
    private boolean chosenRight;

    //MAIN INFO VIEWS
    private EditText etName;
    private EditText etPhoneNumber;
    private EditText etBirthDay;
    private EditText etBirthMonth;
    private EditText etEmail;
    private EditText etBirthYear;
    private RadioGroup rgGender;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private YellowButton saveButtonMain;

    private CloseableView closeableHint;

    /**
     * Models behind the two YellowButtons; updateSaveMain and updateSaveAdditional toggle their
     * enabled state.
     */
    private WorkingButtonModel mainButton;
    private WorkingButtonModel additionalButton;
    /**
     * Formats the phone field and also serves as the source of phone validity through
     * getLastState, for both the save check and the field checker.
     */
    private PhoneWatcherWithListener phoneWatcherWithListener;
    private SimpleTextWatcher mainFilledWatcher;
    private SimpleTextWatcher additionalFilledWatcher;

    //ADDITIONAL INFO VIEWS
    private EditText etHomeAddress;
    private RadioButton rbSingle;
    private RadioButton rbMarried;
    private RadioButton incomeLevel1;
    private RadioButton incomeLevel2;
    private RadioButton incomeLevel3;
    private RadioButton incomeLevel4;
    private RadioButton incomeLevel5;

    private RadioGroup rgFamilyStatus;
    private RadioGroup rgIncomeLevel;
    private RadioGroup rgCarAvailable;
    private RadioButton rbCarYes;
    private RadioButton rbCarNo;
    private YellowButton saveButtonAdditional;

    private EditTextChecker checker;

    /**
     * Baselines for change detection; they stay null until makeMainData or makeAdditionalData
     * fills them.
     */
    private MainSettingsData mainSettingsData;
    private AdditionalSettingsData additionalSettingsData;

    /**
     * Holds the income buttons in level order, so index n - 1 is the button for level n.
     */
    private List<RadioButton> incomeList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives false, so the main tab is selected first unless the caller asks for
        // the right one.
        chosenRight = getArguments().getBoolean("CHOSEN_RIGHT", false);
    }


    @Override
    protected Fragments getFragmentType() {
        // Identifies this screen to the base class as the INFO fragment.
        return Fragments.INFO;
    }

    @Override
    protected void initViews(View v) {
        toolbar =  v.findViewById(R.id.toolbar);
        chooser =  v.findViewById(R.id.chooser);
        main =  v.findViewById(R.id.mainInfo);
        additional =  v.findViewById(R.id.additionalInfo);
        //MAIN VIEWS
        etName =  v.findViewById(R.id.etName);
        etPhoneNumber =  v.findViewById(R.id.etPhoneNumber);
        etBirthDay =  v.findViewById(R.id.etBirthDay);
        etBirthMonth =  v.findViewById(R.id.etBirthMonth);
        etBirthYear =  v.findViewById(R.id.etBirthYear);
        etEmail =  v.findViewById(R.id.etEmail);
        rgGender =  v.findViewById(R.id.rgGender);
        rbMale =  v.findViewById(R.id.rbMale);
        rbFemale =  v.findViewById(R.id.rbFemale);
        saveButtonMain =  v.findViewById(R.id.saveButtonMain);
        closeableHint =  v.findViewById(R.id.closeableHint);
        //ADDITIONAL VIEWS
        etHomeAddress =  v.findViewById(R.id.etHomeAddress);
        rbSingle =  v.findViewById(R.id.rbSingle);
        rbMarried =  v.findViewById(R.id.rbMarried);
        incomeLevel1 =  v.findViewById(R.id.incomeLevel1);
        incomeLevel2 =  v.findViewById(R.id.incomeLevel2);
        incomeLevel3 =  v.findViewById(R.id.incomeLevel3);
        incomeLevel4 =  v.findViewById(R.id.incomeLevel4);
        incomeLevel5 =  v.findViewById(R.id.incomeLevel5);
        rgFamilyStatus =  v.findViewById(R.id.rgFamilyStatus);
        rgIncomeLevel =  v.findViewById(R.id.rgIncomeLevel);
        rgCarAvailable =  v.findViewById(R.id.rgCarAvailable);
        rbCarYes =  v.findViewById(R.id.rbCarYes);
        rbCarNo =  v.findViewById(R.id.rbCarNo);
        saveButtonAdditional = v.findViewById(R.id.saveButtonAdditional);
        // Must come after the income buttons are looked up, since the list stores those
        // references.
        initIncomeList();
    }

    /**
     * Order matters: setUserAdditionalContent maps a stored level straight to a list index.
     */
    private void initIncomeList() {
        incomeList = new ArrayList<>();
        incomeList.add(incomeLevel1);
        incomeList.add(incomeLevel2);
        incomeList.add(incomeLevel3);
        incomeList.add(incomeLevel4);
        incomeList.add(incomeLevel5);
    }

    @Override
    protected void onCreateView(View v) {
        // Order matters: the button models must exist before setWatchers, whose listeners call
        // updateSaveMain and updateSaveAdditional. The phone watcher is created in setWatchers
        // before setChecker registers a predicate that reads it.
        setToolbar();
        setChooser();
        initSaveButtons();
        setWatchers();
        setChecker();
        setContent();
        setHint();
    }

    private void setUserAdditionalContent(User u) {
        etHomeAddress.setText(u.getInfo().getAddress());
        // A family status that is neither SINGLE nor MARRIED leaves both buttons as they are.
        if (u.getInfo().familyStatusAsType() == Consts.FamilyStatus.SINGLE) {
            rbSingle.setChecked(true);
        } else if (u.getInfo().familyStatusAsType() == Consts.FamilyStatus.MARRIED) {
            rbMarried.setChecked(true);
        }
        // Level 0 means no level, so no button is checked; any other level n checks
        // incomeList.get(n - 1), so level 3 checks incomeLevel3.
        if (u.getInfo().getIncomeLevel() != 0) {
            incomeList.get(u.getInfo().getIncomeLevel() - 1).setChecked(true);
        }
        if (u.getInfo().carStatusAsType() == Consts.CarStatus.YES) {
            rbCarYes.setChecked(true);
        } else if (u.getInfo().carStatusAsType() == Consts.CarStatus.NO) {
            rbCarNo.setChecked(true);
        }
    }

    private void setUserMainContent(User u) {
        etName.setText(u.getName());
        etPhoneNumber.setText(u.getPhone());
        // The birth-date array is read as day, month, year at indexes 0, 1 and 2, the same order
        // makeMainDataFromFields builds it in.
        etBirthDay.setText(String.valueOf(u.birthDateAsStringArray()[0]));
        etBirthMonth.setText(String.valueOf(u.birthDateAsStringArray()[1]));
        etBirthYear.setText(String.valueOf(u.birthDateAsStringArray()[2]));
        etEmail.setText(u.getEmail());
        if (u.genderAsType() == Consts.Gender.MALE) {
            rbMale.setChecked(true);
        } else if (u.genderAsType() == Consts.Gender.FEMALE) {
            rbFemale.setChecked(true);
        }
    }

    /**
     * Snapshots the stored additional values so somethingChangeAdditional can compare them with
     * the current fields.
     */
    private void makeAdditionalData(User u) {
        additionalSettingsData = new AdditionalSettingsData();
        additionalSettingsData.setIncomeLevel(u.getInfo().getIncomeLevel());
        additionalSettingsData.setFamilyStatus(u.getInfo().familyStatusAsType());
        additionalSettingsData.setAddress(u.getInfo().getAddress());
        additionalSettingsData.setCarAvailable(u.getInfo().carStatusAsType());
    }

    /**
     * Snapshots the stored main values as the baseline for somethingChangedMain.
     */
    private void makeMainData(User u) {
        mainSettingsData = new MainSettingsData();
        mainSettingsData.setBirthDate(u.birthDateAsStringArray());
        mainSettingsData.setEmail(u.getEmail());
        mainSettingsData.setName(u.getName());
        mainSettingsData.setGender(u.genderAsType());
        mainSettingsData.setPhoneNumber(u.phone);
    }

    private void setChecker() {
        // The two colors and two drawables are the normal and wrong styles the checker applies;
        // each set call binds a field to the predicate that decides its style.
        checker = new EditTextChecker(R.color.white, R.color.red,
                R.drawable.shape_et_reg_normal, R.drawable.shape_et_reg_wrong).
                set(etName, new Function0<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        return isNameFilled();
                    }
                });
        checker.set(etPhoneNumber, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Phone validity comes from the watcher's last result, not from re-parsing the
                // text.
                return phoneWatcherWithListener.getLastState();
            }
        });
        // Birth-date fields get predicates only when they can be edited.
        if (isBirthDateEnableToEdit()) {
            checker.set(etBirthDay, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // checkByFields returns one flag per field, and each field reads its own
                    // entry: day 0, month 1, year 2.
                    return BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0];
                }
            });
            checker.set(etBirthMonth, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    return BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[1];
                }
            });
            checker.set(etBirthYear, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // The year is marked wrong either when its own flag fails or when the whole
                    // date is under 18 years old, so the age rule shows on the year field.
                    return BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[2] && BirthDateValidate.is18YearsOld(etBirthDay, etBirthMonth, etBirthYear);
                }
            });
        }
        checker.set(etEmail, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return isEmailValid();
            }
        });
        checker.set(etHomeAddress, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return isHomeAddressValid();
            }
        });
    }

    private boolean somethingChange() {
        // Short-circuits, so the additional tab is compared only when the main tab shows no
        // change.
        return somethingChangedMain() || somethingChangeAdditional();
    }

    private boolean somethingChangeAdditional() {
        // Until makeAdditionalData has run, additionalSettingsData is null and nothing counts as
        // changed. The same holds for mainSettingsData and makeMainData. Change detection rests on
        // the equals of the data classes.
        return additionalSettingsData != null && !additionalSettingsData.equals(makeAdditionalDataFromFields());
    }

    private boolean somethingChangedMain() {
        return mainSettingsData != null && !mainSettingsData.equals(makeMainDataFromFields());
    }

    private boolean isHomeAddressValid() {
        // Any non-empty text passes, including text made only of spaces.
        return etHomeAddress.length() > 0;
    }

    private boolean isGenderChecked() {
        return rbMale.isChecked() || rbFemale.isChecked();
    }

    private boolean isFamilyStatusChecked() {
        return rbSingle.isChecked() || rbMarried.isChecked();
    }

    private boolean isCarStatusChecked() {
        return rbCarYes.isChecked() || rbCarNo.isChecked();
    }

    private boolean isIncomeLevelChecked() {
        // True when any one of the five income buttons is checked.
        return incomeLevel1.isChecked() ||
                incomeLevel2.isChecked() ||
                incomeLevel3.isChecked() ||
                incomeLevel4.isChecked() ||
                incomeLevel5.isChecked();
    }

    private boolean isEmailValid() {
        return Utils.isEmailValid(etEmail.getText());
    }

    private boolean isNameFilled() {
        return etName.length() > 0;
    }

    private void setWatchers() {
        // One watcher instance is shared by every main text field; any edit re-runs the full main
        // check, not just the check for the edited field.
        mainFilledWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveMain();
            }
        };
        additionalFilledWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveAdditional();
            }
        };
        //MAIN INFO WATCHERS
        etName.addTextChangedListener(mainFilledWatcher);
        // The Boolean the phone watcher passes is ignored; updateSaveMain reads getLastState
        // itself.
        phoneWatcherWithListener = new PhoneWatcherWithListener(etPhoneNumber, true, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean state) {
                updateSaveMain();
            }
        });
        etPhoneNumber.addTextChangedListener(phoneWatcherWithListener);
        // Editable birth-date fields are watched like the other main fields; otherwise
        // Utils.setNonEditableField locks them and they are not watched.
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
        // Gender, family status, car and income are radio groups, so a check change is their only
        // trigger for re-running the save checks.
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSaveMain();
            }
        });
        //ADDITIONAL WATCHERS
        etHomeAddress.addTextChangedListener(additionalFilledWatcher);
        rgCarAvailable.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSaveAdditional();
            }
        });
        rgFamilyStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSaveAdditional();
            }
        });
        rgIncomeLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSaveAdditional();
            }
        });
    }

    /**
     * Builds main data in the same shape as makeMainData so equals can detect edits.
     */
    private MainSettingsData makeMainDataFromFields() {
        MainSettingsData data = new MainSettingsData();
        data.setBirthDate(new String[]{etBirthDay.getText().toString(), etBirthMonth.getText().toString(), etBirthYear.getText().toString()});
        data.setEmail(etEmail.getText().toString());
        data.setName(etName.getText().toString());
        // Only digits are kept, so phone formatting added by the watcher does not count as a
        // change.
        data.setPhoneNumber(Utils.onlyDigits(etPhoneNumber.getText().toString()));
        // With neither gender button checked this still reports FEMALE; the same fallback pattern
        // appears for car (NO) and family status (MARRIED) in makeAdditionalDataFromFields.
        data.setGender(rbMale.isChecked() ? Consts.Gender.MALE : Consts.Gender.FEMALE);
        return data;
    }

    private boolean updateSaveMain() {
        // Enabled only when all five conditions hold; evaluation stops at the first failing one.
        mainButton.setEnabled(isNameFilled() && phoneWatcherWithListener.getLastState() && isEmailValid() && isGenderChecked() && checkBirthDate());
        // Returns the new state so saveChanges can use it as a validity gate.
        return mainButton.isEnabled();
    }

    private boolean checkBirthDate() {
        // A date the user cannot edit is treated as valid.
        if (!isBirthDateEnableToEdit()) return true;
        return BirthDateValidate.check(etBirthDay, etBirthMonth, etBirthYear);

    }

    private boolean updateSaveAdditional() {
        // Needs a non-empty address and a choice in each of the three radio groups.
        additionalButton.setEnabled(isHomeAddressValid() && isFamilyStatusChecked() && isIncomeLevelChecked() && isCarStatusChecked());
        return additionalButton.isEnabled();
    }

    private AdditionalSettingsData makeAdditionalDataFromFields() {
        AdditionalSettingsData data = new AdditionalSettingsData();
        data.setAddress(etHomeAddress.getText().toString());
        data.setCarAvailable(rbCarYes.isChecked() ? Consts.CarStatus.YES : Consts.CarStatus.NO);
        data.setFamilyStatus(rbSingle.isChecked() ? Consts.FamilyStatus.SINGLE : Consts.FamilyStatus.MARRIED);
        data.setIncomeLevel(getIncomeLevelId());
        return data;
    }

    private int getIncomeLevelId() {
        // Buttons are tested from level 1 to 5 and the first checked one wins; 0 means none, the
        // same value setUserAdditionalContent treats as no level.
        if (incomeLevel1.isChecked()) return 1;
        else if (incomeLevel2.isChecked()) return 2;
        else if (incomeLevel3.isChecked()) return 3;
        else if (incomeLevel4.isChecked()) return 4;
        else if (incomeLevel5.isChecked()) return 5;
        return 0;
    }

    private void initSaveButtons() {
        // Each model takes the enabled drawable, the disabled drawable and the click command;
        // setTextColor returns the model, which is why the call can be chained.
        mainButton = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, new ICommandVoid() {
            @Override
            public void exec() {
                onMainSave();
            }
        })
                .setTextColor(R.color.black, R.color.yellow_button_text_disabled);
        saveButtonMain.setData(mainButton);
        additionalButton = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, new ICommandVoid() {
            @Override
            public void exec() {
                onAdditionalSave();
            }
        })
                .setTextColor(R.color.black, R.color.yellow_button_text_disabled);
        saveButtonAdditional.setData(additionalButton);
    }

    private void onAdditionalSave() {
        toastDev("addSave");
    }

    private void onMainSave() {
        toastDev("mainSave");
    }

    private void setChooser() {
        // The third argument is true when the left (main) tab should start selected, the inverse
        // of chosenRight.
        chooser.init(types[0], types[1], !chosenRight, new ICommand<Chooser.ChooserType>() {
            @Override
            public void exec(Chooser.ChooserType type) {
                switchTab(type);
                // Recorded after the switch so chosenRight always matches the visible tab.
                chosenRight = type == types[1];
            }
        });
    }

    private void switchTab(Chooser.ChooserType type) {
        // Any type other than types[0] shows the additional tab.
        if (type == types[0]) {
            //main choosen
            additional.setVisibility(View.GONE);
            main.setVisibility(View.VISIBLE);
        } else {
            main.setVisibility(View.GONE);
            additional.setVisibility(View.VISIBLE);
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.information);
        toolbar.setLeftButton(ToolbarButton.BACK, new ICommandVoid() {
            @Override
            public void exec() {
                // Back prompts only when a tab's fields differ from its snapshot; otherwise it
                // leaves at once.
                if (somethingChange()) {
                    somethingChangeDialog();
                } else {
                    back();
                }
            }
        });
        // The exit button logs out at once without checking for changes.
        toolbar.addRightButton(ToolbarButton.EXIT, new ICommandVoid() {
            @Override
            public void exec() {
                logout();
            }
        });
    }

    private void somethingChangeDialog() {
        // No title is passed; the exit button leaves and drops edits, the save button calls
        // saveChanges, and the last two arguments are null.
        customSimpleDialog(null, getString(R.string.something_change_alert), getString(R.string.exit)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                }, getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveChanges();
                    }
                }, null, null);
    }

    private void saveChanges() {
        List list = new ArrayList<>();
        // Each tab is handled only when it both passes validation and differs from its snapshot.
        // Calling updateSaveMain first also refreshes that tab's button.
        if (updateSaveMain() && somethingChangedMain()) {
            // Each qualifying tab adds one PseudoApi request, mapped through a function that
            // returns the response unchanged.
            list.add(PseudoApi.request().map(new Function() {
                @Override
                public Object apply(Object response) throws Exception {
                    return response;
                }
            }));
        }
        // Same rule as the main tab, using the additional validation and change checks.
        if (updateSaveAdditional() && somethingChangeAdditional()) {
            list.add(PseudoApi.request().map(new Function() {
                @Override
                public Object apply(Object response) throws Exception {
                    return response;
                }
            }));
        }
    }

    private void authEvent() {
    }

    private boolean isBirthDateEnableToEdit() {
        // Returns true, so every birth-date branch in setChecker, setWatchers and checkBirthDate
        // takes the editable path.
        return true;
    }

    private void setContent() {
    }

    private void setHint() {

    }

    @Override
    protected int getLayout() {
        // The single layout holding the toolbar, the chooser and both tab containers.
        return R.layout.fragment_information;
    }
}
