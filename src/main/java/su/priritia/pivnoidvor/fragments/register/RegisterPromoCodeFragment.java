/*
 * Final registration screen, which takes an optional promo code and sends it to the server. On
 * success, or when the user taps "no promo code", it posts a sticky AuthEvent to end the flow. The
 * bottom bar's predicate reads the field's length, and a text watcher calls update on the bar
 * after every edit, so the DONE action follows whether anything has been typed. Tapping the bar
 * runs onDone, whose reply is observed on the main thread before views are touched or the event is
 * posted.
 */
package su.priritia.pivnoidvor.fragments.register;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.events.AuthEvent;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.RegisterData;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.view.RegBottomBar;

public class RegisterPromoCodeFragment extends BaseFragment {
    private EditText etPromoCode;
    private RegBottomBar regBottomBar;
    private TextView tvNoPromoCode;
    private RegisterData data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a serializable under "REGISTRATION_DATA", the key the
        // user-data step passes forward; with no arguments getArguments() returns null and this
        // line throws.
        data = (RegisterData) getArguments().getSerializable("REGISTRATION_DATA");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.REGISTER_PROMO_CODE;
    }

    @Override
    protected void initViews(View rootView) {
        etPromoCode = rootView.findViewById(R.id.etPromoCode);
        regBottomBar = rootView.findViewById(R.id.regBottomBar);
        tvNoPromoCode = rootView.findViewById(R.id.tvNoPromoCode);
    }

    @Override
    protected void onCreateView(View rootView) {
        setBottomBar();
        setListeners();
    }

    private void setListeners() {
        etPromoCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                regBottomBar.update();
            }
        });
        tvNoPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void setBottomBar() {
        regBottomBar.setState(RegBottomBar.State.DONE);
        // Step 5 of 5, on the same counter the SMS step (2 of 5) and the user-data step (4 of 5)
        // use.
        regBottomBar.setStep(5, 5);
        regBottomBar.setPredicate(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Any non-empty text satisfies the bar, even a single space; the client does no
                // format check.
                return etPromoCode.length() > 0;
            }
        });
        regBottomBar.setListener(new ICommandVoid() {
            @Override
            public void exec() {
                onDone();
            }
        });
    }

    private void next() {
        // postSticky keeps the event in EventBus, so a subscriber registered after this call still
        // receives it.
        EventBus.getDefault().postSticky(new AuthEvent());
    }

    private void onDone() {
        Api.getInstance().mobile().enterPromoCode(etPromoCode.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<String>(s -> {
                    next();
                    return Unit.INSTANCE;
                }, e -> {
                    toast(e.getMessage());
                    return Unit.INSTANCE;
                }));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reg_promo_code;
    }
}
