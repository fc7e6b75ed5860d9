/*
 * Debug screen that sets an avatar for whatever phone number is typed in. A phone watcher on the
 * input drives the yellow button's enabled state. Pressing the button reduces the text with
 * Utils.onlyDigits and opens a gender dialog, whose choice opens an avatar-id dialog, whose choice
 * sends the request. The phone value is captured and carried through both dialogs. The watcher and
 * the request callbacks both dereference buttonModel, which setButton creates.
 */
package su.priritia.pivnoidvor.fragments.debug;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import su.priritia.pivnoidvor.Consts.Gender;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.dialog.SimpleObjectDialog;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.Friend;
import su.priritia.pivnoidvor.network.model.User;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.YellowButton;

public class SetAvatarFragment extends BaseFragment {

    private EditText etPhoneNumber;
    private TextView tvMyNumber;
    private YellowButton yellowButton;

    /**
     * Shared between the phone watcher, which sets its enabled state, and the request callbacks,
     * which clear its working state; null until setButton runs.
     */
    private WorkingButtonModel buttonModel;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.SET_AVATAR;
    }

    @Override
    protected void initViews(View view) {
        etPhoneNumber = view.findViewById(R.id.etPhoneNumber);
        tvMyNumber = view.findViewById(R.id.tvMyNumber);
        yellowButton = view.findViewById(R.id.yellowButton);
    }

    @Override
    protected void onCreateView(View view) {
        // setButton runs before setWatchers and setListeners so that buttonModel exists before any
        // callback that uses it is registered.
        setButton();
        setWatchers();
        setListeners();
    }

    private void setListeners() {
        // Tapping the label copies the signed-in user's mobile number into the input, passed
        // through tryRemovePlusFromStart; while the user live data has no value the tap does
        // nothing.
        tvMyNumber.setOnClickListener(x -> {
            User user = mainViewModel.userLiveData().getValue();
            if (user != null) {
                etPhoneNumber.setText(StringExtensionsKt.tryRemovePlusFromStart(user.getPhoneMobile()));
            }
        });
    }

    private void setButton() {
        buttonModel = WorkingButtonModel.yellow()
                .setTextColor(R.color.black, R.color.yellow_button_text_disabled)
                .setButtonListener(new ICommandVoid() {
                    @Override
                    public void exec() {
                        // The digits-only string read here is the phone value that travels through
                        // both dialogs to setAvatar.
                        chooseGender(Utils.onlyDigits(etPhoneNumber.getText().toString()));
                    }
                });
        yellowButton.setData(buttonModel);
    }

    /**
     * First step: offers exactly two choices, labelled by getDesc, and forwards the picked gender
     * with the captured phone to chooseAvatar.
     */
    private void chooseGender(String phone) {
        new SimpleObjectDialog<Gender>(getContext())
                .setTitle("пол")
                .setData(new Gender[]{
                        Gender.MALE,
                        Gender.FEMALE
                }, new Function1<Gender, String>() {
                    @Override
                    public String invoke(Gender gender) {
                        return gender.getDesc();
                    }
                })
                .setSelectCallback(new ICommand<Gender>() {
                    @Override
                    public void exec(Gender gender) {
                        chooseAvatar(phone, gender);
                    }
                })
                .make();
    }

    /**
     * Second step: lists the ids for the chosen gender as plain numbers; picking one sends the
     * request through setAvatar.
     */
    private void chooseAvatar(String phone, Gender gender) {
        new SimpleObjectDialog<Integer>(getContext())
                .setTitle("avatar id")
                .setData(getAvailableAvatars(gender), new Function1<Integer, String>() {
                    @Override
                    public String invoke(Integer integer) {
                        return String.valueOf(integer);
                    }
                })
                .setSelectCallback(new ICommand<Integer>() {
                    @Override
                    public void exec(Integer integer) {
                        setAvatar(phone, integer);
                    }
                })
                .make();
    }

    /**
     * IntRange includes both ends, so MALE yields 1 to 20 (20 ids) and FEMALE yields 100 to 120
     * (21 ids). Any other gender leaves the list empty, so the dialog has nothing to pick.
     */
    private List<Integer> getAvailableAvatars(Gender gender) {
        List<Integer> result = new ArrayList<>();
        if (gender == Gender.MALE) {
            for (Integer i : new IntRange(1, 20)) {
                result.add(i);
            }
        } else if (gender == Gender.FEMALE) {
            for (Integer i : new IntRange(100, 120)) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Sends the change and handles the outcome on the main thread. Both handlers clear the
     * button's working state, so it is reset whether the request succeeds or fails. Success shows
     * a developer toast; failure shows the throwable's message.
     */
    private void setAvatar(String phone, int avatar_id) {
        Api.getInstance().mobile().setAvatarFor(phone, avatar_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(new Function1<Friend, Unit>() {
                    @Override
                    public Unit invoke(Friend friend) {
                        buttonModel.setWorking(false);
                        toastDev("Готово");
                        return Unit.INSTANCE;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        buttonModel.setWorking(false);
                        toast(throwable.getMessage());
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void setWatchers() {
        // The watcher reports whether the current text is a correct phone number, and the button's
        // enabled state follows each report.
        etPhoneNumber.addTextChangedListener(
                new PhoneWatcherWithListener(etPhoneNumber, true, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean phoneCorrect) {
                        buttonModel.setEnabled(phoneCorrect);
                    }
                })
        );
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_set_avatar;
    }
}
