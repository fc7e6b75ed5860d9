/*
 * Entry screen that forwards straight to MainActivity. onCreate clears the fullscreen window flag,
 * builds a Bundle that asks for the loading fragment, lets LoadUserIfTokenExist add entries taken
 * from the launching intent, then starts MainActivity with that bundle and finishes. loading is a
 * delayed route that forwards with no extras after the given number of seconds.
 */
package su.priritia.pivnoidvor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.LoadUserIfTokenExist;

public class SplashActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen(false);

       toMainActivity(makeBundleForLoading());

    }

    private Bundle makeBundleForLoading() {

        final Bundle bundle = new Bundle();

        bundle.putSerializable("FRAGMENTS_TYPE", Fragments.LOADING);

        // Given the launching intent and the bundle, this may add entries to the bundle; what it
        // adds is decided inside LoadUserIfTokenExist.
        LoadUserIfTokenExist.Companion.tryPutLink(getIntent(), bundle);
        return  bundle;
    }

    public void fullScreen(boolean set) {
        if (set) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void loading(int second) {

        // The forward runs on the executor's own thread once the delay, counted in seconds, has
        // passed.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                toMainActivity(null);
            }
        }, second, TimeUnit.SECONDS);

    }


    public void toMainActivity(Bundle extras) {

        final Intent mainAc = new Intent(this, MainActivity.class);

        // loading passes null, so it is swapped for an empty Bundle and putExtras always receives
        // a real bundle.
        if (extras == null){
            extras = new Bundle();
        }

        mainAc.putExtras(extras);



        startActivity(mainAc);
        // Finishing removes the splash from the back stack, so leaving MainActivity does not
        // return to it.
        finish();
    }
}
