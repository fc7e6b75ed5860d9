/*
 * Retrofit client for the Mobile endpoints: phone sign-in with confirmation codes, registration,
 * profile, news, registration fields, invites, friends, promo codes, gifts, shops and cities. Each
 * method maps to one HTTP request and returns an RxJava Single, or a Completable where no reply
 * value is used, so nothing is sent until the caller subscribes. Query keys come from the
 * companion constants, and Retrofit drops any query parameter whose value is null. Calls that take
 * a token pass it as a query parameter named Token, not as a header.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.network.model.LoginBody
import su.priritia.pivnoidvor.network.model.LoginResponse
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.ProfileInfo
import su.priritia.pivnoidvor.network.model.ProfileInfoBody
import su.priritia.pivnoidvor.network.model.PromocodeBody
import su.priritia.pivnoidvor.network.model.RegValuesBody
import su.priritia.pivnoidvor.network.model.RegisterBody
import su.priritia.pivnoidvor.network.model.RemoveInviteBody
import su.priritia.pivnoidvor.network.model.SendInviteBody
import su.priritia.pivnoidvor.network.model.SetAvatarBody
import su.priritia.pivnoidvor.network.model.SubjectGroup

interface MobileService {

    /**
     * The phone number goes as the phoneMobile query parameter, and the reply is converted to a
     * String.
     */
    @POST("Mobile/StartLogin")
    fun startLogin(@Query(PHONE_MOBILE) phone: String?): Single<String>

    @POST("Mobile/CheckConfirmCode")
    fun checkConfirmCode(
        @Query(PHONE_MOBILE) phone: String?,
        @Query(CODE) code: String?
    ): Single<String>

    @POST("Mobile/SendConfirmCode")
    fun sendConfirmCode(@Query(PHONE_MOBILE) phone: String?): Single<String>

    @POST("Mobile/Register")
    fun register(@Body registerBody: RegisterBody): Single<LoginResponse>

    @POST("Mobile/GetUser")
    fun getUser(@Query(TOKEN) token: String?): Single<LoginResponse>

    @POST("Mobile/Login")
    fun login(@Body loginBody: LoginBody): Single<LoginResponse>

    @POST("Mobile/GetProfileInfo")
    fun getProfileInfo(): Single<ProfileInfo>

    @POST("Mobile/GetSubjects")
    fun getShops(): Single<List<ContactModel>>

    @POST("Mobile/GetSubjectsForClient")
    fun getShopsForClient(@Query(CITY_ID) cityId: Int?): Single<List<ContactModel>>

    /**
     * Both setProfileInfo overloads post to the same path. Kotlin picks one by the body's type,
     * ProfileInfo here or ProfileInfoBody below, and either one emits a ProfileInfo.
     */
    @POST("Mobile/SetProfileInfo")
    fun setProfileInfo(
        @Body profileInfo: ProfileInfo,
        @Query(TOKEN) token: String?
    ): Single<ProfileInfo>

    @POST("Mobile/SetProfileInfo")
    fun setProfileInfo(
        @Body body: ProfileInfoBody,
        @Query(TOKEN) token: String?
    ): Single<ProfileInfo>

    /**
     * newsId is a non-null Int, so it is always sent.
     */
    @POST("Mobile/GetNews")
    fun getNewsItem(@Query(NEWS_ID) newsId: Int): Single<List<ContentField>>

    @POST("Mobile/GetAllNews")
    fun getNews(): Single<List<NewsItem>>

    @POST("Mobile/GetAdditionalRegFields/")
    fun getAdditionalRegFields(@Query(TOKEN) token: String?): Single<List<ContentField>>

    @POST("Mobile/SetAdditionalRegFields")
    fun setAdditionalRegFields(@Body body: RegValuesBody): Single<String>

    @POST("Mobile/SendInvite")
    fun sendInvite(@Body body: SendInviteBody): Single<String>

    @POST("Mobile/RemoveInvite")
    fun removeInvite(@Body body: RemoveInviteBody): Single<String>

    @POST("Mobile/GetInvites")
    fun getInvites(): Single<List<Invite>>

    /**
     * These keys are written as literals. "Token" is the same string as TOKEN, so the server gets
     * the same parameter name as in the other token calls.
     */
    @POST("Mobile/ActivatePromoCode")
    fun activatePromoCode(
        @Query("promoCode") promoCode: String?,
        @Query("Token") token: String?
    ): Single<String>

    /**
     * A null clientId is dropped from the query, so the request then has no client filter.
     */
    @POST("Mobile/GetFriends")
    fun getFriends(@Query("clientId") clientId: Int?): Single<List<Friend>>

    /**
     * This call returns a Completable, which finishes on any successful reply without reading the
     * body and errors on any other.
     */
    @POST("Mobile/DeleteFromFriends")
    fun deleteFromFriends(@Query(CLIENT_ID) clientId: Int): Completable

    @POST("Mobile/SetAvatarForFriend")
    fun setAvatarForFriend(@Body body: SetAvatarBody): Single<Friend>

    @POST("Mobile/CanRepost")
    fun canRepost(): Single<Boolean>

    @POST("Mobile/Repost")
    fun repost(): Single<Double>

    @POST("Mobile/LoyaltyInfo")
    fun getLoyaltyProgram(): Single<List<ContentField>>

    @POST("Mobile/LoyaltyInfo2")
    fun getLoyaltyProgram2(): Single<List<ContentField>>

    @POST("Mobile/GetSubjectsGroups")
    fun getSubjectsGroups(): Single<List<SubjectGroup>>

    @POST("Mobile/GetClientGifts")
    fun getGifts(): Single<List<Gift>>

    @POST("Mobile/GiftShop")
    fun getShopGiftList(): Single<List<Gift>>

    @POST("Mobile/BuyGift")
    fun buyGift(@Query(GIFT_ID) giftId: Int): Single<Gift>

    @POST("Mobile/EnterPromoCode")
    fun enterPromoCode(@Body body: PromocodeBody): Single<String>

    /**
     * This is the only GET in this interface. The Single<Any> type leaves the shape of the reply
     * to whatever converter Retrofit has.
     */
    @GET("Mobile/GiftImage")
    fun getGiftImage(@Query(GIFT_ID) giftId: Int): Single<Any>

    @POST("Mobile/GetCities")
    fun getCities(): Single<List<City>>

    /**
     * Phone and api_key both go in the query string, and either one is left out when it is null.
     */
    @POST("Mobile/RemoveClient")
    fun removeClient(
        @Query(PHONE_MOBILE) phone: String?,
        @Query(API_KEY) key: String?
    ): Single<Any>

    /**
     * These are the query parameter names used by the annotations above. Changing a value changes
     * the name the server receives in every call that uses it.
     */
    companion object {
        const val PHONE_MOBILE = "phoneMobile"
        const val CODE = "code"
        const val TOKEN = "Token"
        const val NEWS_ID = "newsId"
        const val CLIENT_ID = "clientId"
        const val API_KEY = "api_key"
        const val GIFT_ID = "GiftId"
        const val CITY_ID = "CityId"
    }
}
