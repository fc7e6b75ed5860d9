/*
 * Debug screen that requests the current profile from the server as soon as its view is created
 * and prints it as JSON. The result is handled on the main thread. On success the profile is
 * serialised with Gson and shown one field per line. On failure the throwable's string form is
 * shown. In both cases the loading spinner is hidden.
 */
package su.priritia.pivnoidvor.fragments.debug;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.ProfileInfo;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;

public class UserInfoTestFragment extends BaseFragment {

    private TextView userInfo;
    private ProgressBar progressLoading;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.USER_INFO_TEST;
    }

    @Override
    protected void initViews(View view) {
        userInfo = view.findViewById(R.id.tvTestUserInfo);
        progressLoading = view.findViewById(R.id.progressLoading);
    }

    @Override
    protected void onCreateView(View view) {
        Api.getInstance()
                .mobile()
                .getProfileInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        progressLoading.setVisibility(View.GONE);
                        userInfo.setText(String.valueOf(throwable));
                    }
                })
                .subscribe(new SimpleSingle<ProfileInfo>(new Function1<ProfileInfo, Unit>() {
                    @Override
                    public Unit invoke(ProfileInfo profileInfo) {
                        String info = new Gson().toJson(profileInfo);
                        // The progress bar is hidden here and in the error callback.
                        progressLoading.setVisibility(View.GONE);
                        // Pattern.quote makes the comma match literally. Every comma, including
                        // one inside a string value, is followed by a line break. For example,
                        // {"a":1,"b":2} becomes {"a":1, then "b":2} on the next line.
                        userInfo.setText(info.replaceAll(Pattern.quote(","), ",\n"));
                        return Unit.INSTANCE;
                    }
                }));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_info_test;
    }
}
