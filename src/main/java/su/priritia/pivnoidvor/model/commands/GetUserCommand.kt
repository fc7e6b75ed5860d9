/*
 * Obtains the current user's LoginResponse by trying several routes in turn and reports through
 * result. start uses a saved token first; if there is none, or the token request fails, it takes
 * the saved user data, calls startLogin for its login, then logs in with the returned value. Each
 * success calls onNext and each dead end calls onError with a Throwable whose message names the
 * failed step, on the main thread. Nothing is returned and no subscription is kept.
 */
package su.priritia.pivnoidvor.model.commands

import android.content.Context
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.LambdaObserver
import su.priritia.pivnoidvor.network.model.LoginBody
import su.priritia.pivnoidvor.network.model.LoginResponse
import su.priritia.pivnoidvor.network.observers.LambdaSingle

//todo рефакторинг
@Deprecated("придумать чтото-другое")
class GetUserCommand(var result: LambdaObserver<LoginResponse>) {
  companion object {
    const val NO_SAVED_TOKEN = 1
    const val NO_USER = 2
  }

  fun start(context: Context) {
    // A failed token request does not error out but falls back through loadUserIfExist.
    if (UserPreferences.haveToken(context))
      // Relies on haveToken being true meaning getUserToken returns non-null.
      getUser(UserPreferences.getUserToken(context)!!, context)
    else if (UserPreferences.haveUser(context)) {
      val lb = LoginBody(UserPreferences.getUserData(context))
      // With no token, the token request is skipped and login restarts from the saved login.
      loadUserWithNewCode(lb.login)
    } else
      result.onError(Throwable("loadUserIfTokenExist"))
  }

  private fun getUser(token: String, context: Context) {
    Api
        .getInstance()
        .mobile()
        .getUser(token)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(LambdaSingle(
            {
              result.onNext(it)
            },
            {
              loadUserIfExist(context)
            }))


  }

  private fun loadUserIfExist(context: Context) {
    if (UserPreferences.haveUser(context))
      loadUserWithNewCode(LoginBody(UserPreferences.getUserData(context)).login)
    else
      result.onError(Throwable("no saved user"))
  }

  private fun loadUserWithNewCode(phone: String) {
    Api.getInstance()
        .mobile()
        .startLogin(phone)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            LambdaSingle(
                {
                  // The value emitted by startLogin is paired with the same phone to build the
                  // login body.
                  loadUser(LoginBody(phone, it))
                },
                {
                  result.onError(Throwable("loadUserWithNewCode"))
                }
            ))
  }

  private fun loadUser(lb: LoginBody) {
    Api.getInstance()
        .mobile()
        .login(lb)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            LambdaSingle(
                {
                  result.onNext(it)
                },
                {
                  result.onError(Throwable("loadUser"))
                }
            ))
  }
}
