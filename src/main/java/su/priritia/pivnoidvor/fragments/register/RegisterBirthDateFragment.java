/*
 * Collects the birth date as the first of five registration steps, using separate day, month and
 * year fields. Three sets of watchers work on those fields. EditTextChecker callbacks recolor a
 * field using BirthDateValidate.checkByFields, whose result index 0, 1 and 2 stands for day, month
 * and year. The auto-focus watchers move the cursor forward after two characters. filledWatcher
 * makes the bottom bar check its predicate again, and that predicate is whether the date is real.
 * Pressing Next checks the 18-year rule and shows a warning if it fails; otherwise it packs the
 * date into RegisterData and opens the phone step, passing along any phone it received.
 */
package su.priritia.pivnoidvor.fragments.register;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.BirthDateValidate;
import su.priritia.pivnoidvor.helpers.EditTextChecker;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.RegisterData;
import su.priritia.pivnoidvor.view.RegBottomBar;

public class RegisterBirthDateFragment extends BaseFragment {
    private String phone;

    private EditText etBirthDay;
    private EditText etBirthMonth;
    private EditText etBirthYear;

    private RegBottomBar regBottomBar;

    private EditTextChecker editTextChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Arguments must be present, since a null Bundle would throw here. If the key is absent,
        // phone stays null and makeBundle does not pass it on.
        phone = bundle.getString("PHONE_NUMBER");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.REGISTER_BIRTH_DATE;
    }

    @Override
    protected void initViews(View view) {
        etBirthDay = view.findViewById(R.id.etBirthDay);
        etBirthMonth = view.findViewById(R.id.etBirthMonth);
        etBirthYear = view.findViewById(R.id.etBirthYear);

        regBottomBar = view.findViewById(R.id.regBottomBar);
    }

    @Override
    protected void onCreateView(View view) {
        setBottomBar();
        setWatchers();
        setAutoSwitchFocus();

        setChecker();
    }

    /**
     * The two colors and two drawables are the normal and wrong looks for a field. A year edit
     * refreshes all three fields through updateAllFields. Day and month edits recolor their own
     * field, and a month edit recolors the day as well.
     */
    private void setChecker() {
        (editTextChecker = new EditTextChecker(
                R.color.white,
                R.color.red_eb,
                R.drawable.shape_et_reg_white_normal,
                R.drawable.shape_et_reg_wrong
        )).setByTextWatcher(
                etBirthYear,
                () -> {
                    updateAllFields();
            return Unit.INSTANCE;
        });

        editTextChecker.setByTextWatcher(etBirthDay, () -> {

            editTextChecker.updateEditText(
                    etBirthDay,
                    BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0]);

            return Unit.INSTANCE;
        });

        editTextChecker.setByTextWatcher(etBirthMonth, () -> {

            editTextChecker.updateEditText(
                    etBirthMonth,
                    BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[1]);

            return Unit.INSTANCE;
        });

        editTextChecker.setByTextWatcher(etBirthYear, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                editTextChecker.updateEditText(
                        etBirthYear,
                        BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[2]);

                return Unit.INSTANCE;
            }
        });

        editTextChecker.setByTextWatcher(etBirthDay, new Function0<Unit>() {
            @Override
            public Unit invoke() {


                editTextChecker.updateEditText(
                        etBirthDay,
                        BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0]);

                return Unit.INSTANCE;
            }
        });

        editTextChecker.setByTextWatcher(etBirthMonth, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                editTextChecker.updateEditText(
                        etBirthDay,
                        BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0]);


                editTextChecker.updateEditText(
                        etBirthMonth,
                        BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[1]);

                return Unit.INSTANCE;
            }
        });
    }

    /**
     * checkByFields runs again for each field and reads the current text of all three, so each
     * color reflects the latest input.
     */
    private void updateAllFields() {
        editTextChecker.updateEditText(
                etBirthDay,
                BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[0]);


        editTextChecker.updateEditText(
                etBirthMonth,
                BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[1]);


        editTextChecker.updateEditText(
                etBirthYear,
                BirthDateValidate.checkByFields(etBirthDay, etBirthMonth, etBirthYear)[2]);
    }

    /**
     * Moves focus forward once a field has at least two characters. For example, typing "07" in
     * the day field jumps to the month field, and a longer pasted text jumps too.
     */
    private void setAutoSwitchFocus() {
        etBirthDay.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    etBirthMonth.requestFocus();
                }
            }
        });

        etBirthMonth.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    etBirthYear.requestFocus();
                }
            }
        });
    }

    /**
     * One watcher instance is shared by all three fields, so a change in any field makes the
     * bottom bar evaluate its predicate again.
     */
    private SimpleTextWatcher filledWatcher;

    private void setWatchers() {
        filledWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                regBottomBar.update();
            }
        };

        etBirthYear.addTextChangedListener(filledWatcher);
        etBirthMonth.addTextChangedListener(filledWatcher);
        etBirthDay.addTextChangedListener(filledWatcher);
    }

    /**
     * Enables Next only for a real calendar date; the age rule is checked separately when Next is
     * pressed.
     */
    private boolean checkBirthDate() {
        return isRealDate();
    }

    private boolean isRealDate() {
        return BirthDateValidate.check(etBirthDay, etBirthMonth, etBirthYear);
    }

    private void setBottomBar() {

        regBottomBar.setState(RegBottomBar.State.NEXT);
        // This is step 1 of the 5 registration steps; the phone step uses step 2.
        regBottomBar.setStep(1, 5);

        regBottomBar.setListener(new ICommandVoid() {
            @Override
            public void exec() {
                // A real date that is under 18 years old can still enable the button, and pressing
                // it then shows the warning dialog instead of moving on.
                if (BirthDateValidate.is18YearsOld(etBirthDay, etBirthMonth, etBirthYear)) {
                    onNext();
                } else {
                    warningBlackDialog(getString(R.string.warning_18_years_old));
                }
            }
        });

        regBottomBar.setPredicate(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Log.i(tag(), "invoke: ");

                return checkBirthDate();
            }
        });
    }

    private void onNext() {
        toastDev("onNext");
        RegisterData data = new RegisterData();
        // Stored in the order day, month, year; for example, "07", "03" and "1990" become [7, 3,
        // 1990]. Integer.parseInt throws NumberFormatException on empty or non-numeric text.
        data.setBirthDate(new Integer[] {
                Integer.parseInt(etBirthDay.getText().toString()),
                Integer.parseInt(etBirthMonth.getText().toString()),
                Integer.parseInt(etBirthYear.getText().toString())
        });

        switchFragment(Fragments.REGISTER_PHONE, makeBundle(data));
    }

    /**
     * The phone is added only when it is non-null, so the containsKey check in
     * RegisterPhoneFragment is true only when a phone was actually passed.
     */
    private Bundle makeBundle(RegisterData data) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("REGISTRATION_DATA", data);

        if (phone != null) {
            bundle.putString("PHONE_NUMBER", phone);
        }

        return bundle;
    }





    @Override
    protected int getLayout() {
        // Uses the layout that holds the three date fields and the registration bottom bar.
        return R.layout.fragment_reg_birth_date;
    }
}
