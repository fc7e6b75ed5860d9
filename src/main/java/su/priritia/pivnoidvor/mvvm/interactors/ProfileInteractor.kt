/*
 * Holds the signed-in user in LiveData and caches profile info, extra registration fields and a
 * barcode in plain fields, all around Api calls returned as Singles. Each getter with a refresh
 * flag returns its cache as Single.just unless refresh is true or nothing is cached, and the
 * matching request method refills the cache on success. Login, registration and user requests set
 * the user on the main thread, and saved profile info is merged into that user. clear() drops all
 * of this state.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.LoginBody
import su.priritia.pivnoidvor.network.model.LoginResponse
import su.priritia.pivnoidvor.network.model.ProfileInfo
import su.priritia.pivnoidvor.network.model.ProfileInfoBody
import su.priritia.pivnoidvor.network.model.RegValue
import su.priritia.pivnoidvor.network.model.RegisterBody
import su.priritia.pivnoidvor.network.model.UpdatedUser
import su.priritia.pivnoidvor.network.model.User

class ProfileInteractor {
    private val user = MutableLiveData<User?>()
    private var profileInfo: ProfileInfo? = null
    private var additionalRegFields: List<ContentField>? = null
    private var barcode: BarCodeModel? = null

    init {
        clear()
    }

    /**
     * Setting user uses setValue, so this must run on the main thread.
     */
    fun clear() {
        user.value = null
        profileInfo = null
        additionalRegFields = null
        barcode = null
    }

    fun userLiveData(): LiveData<User?> = user

    //region ProfileInfo
    fun getProfileInfo(refresh: Boolean = false): Single<ProfileInfo> {
        // For example, with info cached and refresh false, the cache is returned with no network
        // call; with refresh true, a new request runs and replaces the cache.
        return profileInfo?.takeIf { !refresh }?.let { Single.just(it) }
            ?: getProfileInfoRequest()
    }

    fun getProfileInfoRequest(): Single<ProfileInfo> {
        return Api.getInstance().mobile().getProfileInfo()
            .doOnSuccess { profileInfo = it }
    }

    /**
     * Both overloads merge the saved info into the held user after switching to the main thread,
     * where updateUser writes LiveData.
     */
    fun setProfileInfoRequest(body: ProfileInfo): Single<ProfileInfo> {
        return Api.getInstance().mobile().setProfileInfo(body)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { updateUser(UpdatedUser(it)) }
    }

    fun setProfileInfoRequest(body: ProfileInfoBody): Single<ProfileInfo> {
        return Api.getInstance().mobile().setProfileInfo(body)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { updateUser(UpdatedUser(it)) }
    }
    //endregion

    //region AdditionalRegFields
    fun getAdditionalRegFields(refresh: Boolean): Single<List<ContentField>> {
        return additionalRegFields?.takeIf { !refresh }?.let { Single.just(it) }
            ?: getAdditionalRegFieldsRequest()
    }

    fun getAdditionalRegFieldsRequest(): Single<List<ContentField>> {
        return Api.getInstance().mobile().getAdditionalRegFields()
            .doOnSuccess { additionalRegFields = it }
    }

    /**
     * A successful save drops the cached fields, so the next getAdditionalRegFields call fetches
     * them again.
     */
    fun setAdditionalRegFields(valuesList: List<RegValue>): Single<String> {
        return Api.getInstance().mobile().setAdditionalRegFields(valuesList)
            .doOnSuccess { additionalRegFields = null }
    }
    //endregion

    //region User
    fun updateUser(uu: UpdatedUser) {
        // Does nothing while no user is held. Otherwise the held object is modified inside apply
        // and then set again, so LiveData notifies observers even though the reference is
        // unchanged.
        user.value?.apply {
            updateUser(uu)
            user.value = this
        }
    }

    fun getUserRequest(): Single<LoginResponse> {
        return Api.getInstance().mobile().getUser()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { user.value = it.user }
    }

    fun getUserRequest(token: String): Single<LoginResponse> {
        return Api.getInstance().mobile().getUser(token)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { user.value = it.user }
    }
    //endregion

    fun getBarCode(): Single<BarCodeModel> {
        // The elvis operator binds looser than the call chain, so map and doOnSuccess apply only
        // when no barcode is cached. In that case the barcode is built from the profile info,
        // which may itself come from cache, and is then kept.
        return barcode?.let { Single.just(it) } ?: getProfileInfo()
            .map { BarCodeModel.make(it) }
            .doOnSuccess { barcode = it }
    }

    /**
     * register and login handle the response the same way: the user goes into LiveData and the
     * client gifts are passed to Controller.
     */
    fun register(registerBody: RegisterBody): Single<LoginResponse> {
        return Api.getInstance().mobile().register(registerBody)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { loginResponse ->
                user.value = loginResponse.user
                Controller.setGifts(loginResponse.clientGifts)
            }
    }

    fun login(loginBody: LoginBody): Single<LoginResponse> {
        return Api.getInstance().mobile().login(loginBody)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { loginResponse ->
                user.value = loginResponse.user
                Controller.setGifts(loginResponse.clientGifts)
            }
    }
}
