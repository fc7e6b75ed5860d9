/*
 * Decides which screen the app opens at start and, when a user was saved earlier, loads them into
 * MainViewModel first. check() picks one path. Offline with a saved barcode, it opens the offline
 * barcode screen. With a saved token, it requests the user. With saved user data, it requests a
 * new code through startLogin and then logs in. Otherwise it opens the phone auth screen on first
 * start, or passes null. Every successful load ends in writePush, which subscribes to topics and
 * passes a MAIN bundle. Every failure ends with toMainActivity(null). The companion carries the
 * link from "link" (intent) to "uri" (start bundle) and back to "link" (main bundle).
 */
package su.priritia.pivnoidvor.helpers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

import su.priritia.pivnoidvor.firebase.FirebaseUtils
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.OtherPreferences
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.LoginBody
import su.priritia.pivnoidvor.network.model.LoginResponse
import su.priritia.pivnoidvor.network.observers.LambdaSingle
import su.priritia.pivnoidvor.receiver.NetworkConnectivityReceiver

//если на устройстве был зарегистрированный ранее пользователь, загружаем о нем данные в MainViewModel
// false обрабатываем полность в toMainActivity
class LoadUserIfTokenExist(context: Context?, val mainViewModel: MainViewModel, val bundle: Bundle?, val toMainActivity: ((Bundle?) -> Unit)?) {
    /**
     * Held weakly so a pending network reply does not keep the context alive; Toasts are skipped
     * and checkForOffline answers false once it is gone.
     */
    val ref = WeakReference(context)

    /*
    запускаем проверку токенов, при необходимости получения и/или загрузки в MainViewModel
     */
    fun check() {
        val token = UserPreferences.getUserToken(ref.get())
        // Branch order matters: a saved barcode wins over a saved token while offline, and a token
        // is tried before re-login from stored user data.
        when {
            checkForOffline() -> toMainActivity?.invoke(makeBundleForOfflineBarcode())
            token != null -> getUser(token)
            UserPreferences.haveUser(ref.get()) -> {
                // The login taken from the stored user data goes to startLogin as the phone.
                val login = LoginBody(UserPreferences.getUserData(ref.get())).login
                loadUserWithNewCode(login)
            }
            else -> {
                val isFirst = OtherPreferences.isFirstStart(ref.get())
                // Only on first start is the phone auth screen requested; later starts without a
                // token or user pass null.
                val bundle = if (isFirst) makeBundleForSplashScreen() else null
                toMainActivity?.invoke(bundle)
            }
        }
    }

    private fun checkForOffline(): Boolean {
        val context = ref.get()
        return if (context != null) {
            val connect = NetworkConnectivityReceiver.isConnect(context)
            val barCOde = UserPreferences.getUserBarCode(context)
            // True only when both hold, e.g. offline without a saved barcode falls through to the
            // token branch.
            !connect && barCOde != null
        } else false
    }

    private fun getUser(token: String) {
        // The LoginResponse itself is not used here; success moves on to writePush, and a rejected
        // token falls back to re-login from stored user data.
        mainViewModel.getUserRequest(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ lr: LoginResponse ->
                    writePush()
                }, { e ->
                    loadUserIfExist()
                }))
    }

    private fun loadUser(lb: LoginBody) {
        mainViewModel.login(lb)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ lr: LoginResponse ->
                    writePush()
                }, { e ->
                    ref.get()?.apply { Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show() }
                    // A failed login still opens the activity, with a null bundle after the error
                    // Toast.
                    toMainActivity?.invoke(null)
                }))
    }

    private fun loadUserWithNewCode(phone: String) {
        // The String emitted by startLogin becomes the second LoginBody argument alongside the
        // same phone, so a stored user is re-logged without any input.
        Api.getInstance().mobile()
                .startLogin(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ s: String ->
                    loadUser(LoginBody(phone, s))
                }, { e ->
                    ref.get()?.apply { Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show() }
                    toMainActivity?.invoke(null)
                }))
    }

    private fun writePush() {
        Api.getInstance().push()
                .writePush()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({
                    // Topics are subscribed before the activity is told to continue; the MAIN
                    // bundle keeps any "uri" from the constructor bundle as "link".
                    subscribeToTopics()
                    toMainActivity?.invoke(makeBundleForMainScreen(bundle))
                }, {
                    // When writing the push fails, the already loaded user stays in MainViewModel
                    // but the activity gets null instead of the MAIN bundle.
                    toMainActivity?.invoke(null)
                }))
    }

    //если есть сохраненные даные нового пользователя, запускаем загрузку в mainViewModel
    private fun loadUserIfExist() {
        if (UserPreferences.haveUser(ref.get())) {
            val login = LoginBody(UserPreferences.getUserData(ref.get())).login
            loadUserWithNewCode(login)
        } else toMainActivity?.invoke(null)
    }

    companion object {

        @JvmStatic
        fun tryPutLink(intent: Intent, b: Bundle) {
            val extras = intent.extras
            val map = Utils.getMapFromBundle3(extras)
            // The "link" value is cast to String?, so it must be a string or absent. MainActivity's
            // deep-link handler reads it under "uri".
            if (map.containsKey("link")) b.putString("uri", map["link"] as String?)
        }

        @JvmStatic
        fun afterPushInMainActivity(context: Context, mainViewModel: MainViewModel): Completable {
            val token = UserPreferences.getUserToken(context)
            // With no saved token the Completable fails with NoSuchElementException; otherwise it
            // refreshes the user, writes the push and subscribes to topics only after that write
            // succeeds.
            return if (token == null) {
                Completable.error(NoSuchElementException("no token"))
            } else
                mainViewModel.getUserRequest(token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable { user: LoginResponse ->
                            Api.getInstance().push()
                                    .writePush()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSuccess { subscribeToTopics() }
                                    .ignoreElement()
                        }
        }

        @JvmStatic
        private fun subscribeToTopics() {
            FirebaseUtils.setTopicsSettings(true)
        }

        @JvmStatic
        fun haveTokenOrUser(context: Context) = UserPreferences.haveToken(context) || UserPreferences.haveUser(context)

        @JvmStatic
        fun checkForStartFromPush(intent: Intent): Boolean {
            // Null extras give null keys and the method answers false.
            val keys = intent.extras?.keySet()
            keys?.let {
                keys.forEach { key ->
                    listOf("title", "body").forEach { if (it == key) return true }
                }
            }
            return false
        }

        @JvmStatic
        private fun makeBundleForMainScreen(intent: Intent): Bundle {
            val fabType = Bundle()
            fabType.putSerializable("FRAGMENTS_TYPE", Fragments.MAIN)
            tryPutLink(intent, fabType)
            return fabType
        }

        @JvmStatic
        private fun makeBundleForMainScreen(bundle: Bundle?): Bundle? {
            val fabType = Bundle()
            fabType.putSerializable("FRAGMENTS_TYPE", Fragments.MAIN)
            // For example, bundle with "uri"="x" gives FRAGMENTS_TYPE=MAIN plus "link"="x"; with a
            // null or link-less bundle only FRAGMENTS_TYPE is set.
            tryPutLink(bundle, fabType)
            return fabType
        }

        @JvmStatic
        private fun tryPutLink(from: Bundle?, fabType: Bundle) {
            val map = Utils.getMapFromBundle3(from)
            // The start's link comes under "uri" (tryPutLink above).
            if (map.containsKey("uri")) fabType.putString("link", map["uri"] as String?)
        }

        @JvmStatic
        private fun makeBundleForSplashScreen(): Bundle? {
            // All start bundles share the "FRAGMENTS_TYPE" key and differ only in the Fragments
            // value.
            val fabType = Bundle()
            fabType.putSerializable("FRAGMENTS_TYPE", Fragments.AUTH_PHONE)
            return fabType
        }

        @JvmStatic
        private fun makeBundleForOfflineBarcode(): Bundle? {
            val fabType = Bundle()
            fabType.putSerializable("FRAGMENTS_TYPE", Fragments.BARCODE_OFFLINE)
            return fabType
        }
    }

}
