/*
 * Retrofit POST calls to Account/Logout and Account/LogoutAllDevice, each emitting one Boolean
 * reply.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.POST

interface AccountService {

    @POST("Account/Logout")
    fun logout(): Single<Boolean>

    @POST("Account/LogoutAllDevice")
    fun logoutAllDevices(): Single<Boolean>
}
