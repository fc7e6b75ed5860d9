/*
 * Sets up app-wide services once per process, in a fixed order. The order is the network Api, a
 * Picasso singleton backed by ImagesCache, VK token tracking, a one-time default notification
 * channel on Android O and later, and Firebase Analytics.
 */
package su.priritia.pivnoidvor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import su.priritia.pivnoidvor.helpers.ImagesCache;
import su.priritia.pivnoidvor.helpers.preferences.Preferences;
import su.priritia.pivnoidvor.helpers.social.VkSocialManager;
import su.priritia.pivnoidvor.network.Api;

@ReportsCrashes(
		formKey = "",
		formUri = "http://reports.example/projects/ACRA/",
		resToastText = R.string.crash_toast_text,
		mode = ReportingInteractionMode.TOAST,
		forceCloseDialogAfterToast = true
		)
public class PivnoiDvorApp extends MultiDexApplication {

	private VKAccessTokenTracker vkTokenTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Api gets the application context before the rest of the setup runs.
		Api.getInstance().init(this);
		setupPicasso();
		initVK();
		checkNotificationChannels();
		googleAnalytics();
	}

	private void setupPicasso(){
		ImagesCache disk_cache = new ImagesCache(this);
		Picasso built = new Picasso.Builder(this)
				.memoryCache(disk_cache)
				.loggingEnabled(false)
				.build();
		// Picasso accepts a global instance only once and only before a default one exists, so
		// this must run early; a second call throws IllegalStateException.
		Picasso.setSingletonInstance(built);
	}

	private void initVK(){
		vkTokenTracker = new VKAccessTokenTracker() {
			@Override
			public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
				// A null new token means there is no longer a VK session, so the VK login screen
				// is opened from the application context.
				if (newToken == null) {
					Intent intent = VkSocialManager.Companion.getIntentToLogin(getApplicationContext());
					startActivity(intent);
				}
			}
		};
		vkTokenTracker.startTracking();
		VKSdk.initialize(getApplicationContext());
	}

	private void checkNotificationChannels() {
		// Notification channels exist only from Android O, so older devices skip this.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			checkNotificationChannelDefault();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void checkNotificationChannelDefault() {
		// The stored flag makes this a one-time step per install; it is set only after the channel
		// is created.
		if (!Preferences.getBoolean(this, "default_notifications_channel_is_created_flag")) {
			String channelName = getString(R.string.app_name);
			String channelDesc = getString(R.string.app_name);
			NotificationChannel notificationChannel =
					ApiHelper.createNotificationChannel("Pivnoi Dvor Default Notifications", channelName, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription(channelDesc);

			NotificationManager notificationManager = ApiHelper.getSystemService(this, NotificationManager.class);
			notificationManager.createNotificationChannel(notificationChannel);
			Preferences.putBoolean(this, "default_notifications_channel_is_created_flag", true);
		}
	}

	private void googleAnalytics(){
		// Getting the instance is enough; the result is not kept.
		FirebaseAnalytics.getInstance(this);
	}

	private void acra(){
		ACRA.init(this);
	}
}
