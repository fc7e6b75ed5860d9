/*
 * A single ViewModel that exposes feedback, gift, friends, profile, order, catalog, shop, news and
 * push-subject operations by forwarding each call to an interactor it owns, plus a cart controller
 * and contact filter data. Most members are one-line delegates that return the interactor's
 * Single, Completable, LiveData or Observable unchanged, so caching and threading follow that
 * interactor. A few members add work of their own: selecting a catalog city or shop also empties
 * the cart, the WIP request builds its list locally, and the two flat-mapper factories pair shop
 * types with client subjects. clear() resets the shared state held by most collaborators.
 */
package su.priritia.pivnoidvor.mvvm.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

import kotlin.reflect.KMutableProperty0

import su.priritia.pivnoidvor.helpers.mapper.SubjectWithTypeFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.SubjectsWithTypesFlatMapper
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.WipModel
import su.priritia.pivnoidvor.model.controllers.CartController
import su.priritia.pivnoidvor.model.controllers.ContactsFilterData
import su.priritia.pivnoidvor.mvvm.interactors.CatalogInteractor
import su.priritia.pivnoidvor.mvvm.interactors.FeedbackInteractor
import su.priritia.pivnoidvor.mvvm.interactors.FriendsInteractor
import su.priritia.pivnoidvor.mvvm.interactors.GiftInteractor
import su.priritia.pivnoidvor.mvvm.interactors.NewsInteractor
import su.priritia.pivnoidvor.mvvm.interactors.OrderInteractor
import su.priritia.pivnoidvor.mvvm.interactors.ProfileInteractor
import su.priritia.pivnoidvor.mvvm.interactors.PushInteractor
import su.priritia.pivnoidvor.mvvm.interactors.ShopsInteractor
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.CreateOrderBody
import su.priritia.pivnoidvor.network.model.DocHistory
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.network.model.GroupItem
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.network.model.LoginBody
import su.priritia.pivnoidvor.network.model.LoginResponse
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.OrderResponse
import su.priritia.pivnoidvor.network.model.ProfileInfo
import su.priritia.pivnoidvor.network.model.ProfileInfoBody
import su.priritia.pivnoidvor.network.model.PromosItem
import su.priritia.pivnoidvor.network.model.RegValue
import su.priritia.pivnoidvor.network.model.RegisterBody
import su.priritia.pivnoidvor.network.model.SubjectGroup
import su.priritia.pivnoidvor.network.model.UpdatedUser
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.network.model.body.FeedbackBody

/**
 * Every interactor is created per ViewModel instance, so cached lists and selected ids live
 * exactly as long as this ViewModel.
 */
class MainViewModel: ViewModel() {
    private val feedbackInteractor = FeedbackInteractor()
    private val giftInteractor = GiftInteractor()
    private val friendsInteractor = FriendsInteractor()
    private val profileInteractor = ProfileInteractor()
    private val orderInteractor = OrderInteractor()
    private val catalogInteractor = CatalogInteractor()
    private val shopsInteractor = ShopsInteractor()
    private val newsInteractor = NewsInteractor()
    private val cartController = CartController()
    /**
     * This is the only collaborator exposed directly; callers read and change it without going
     * through a forwarding method.
     */
    val contactFilterData = ContactsFilterData()
    private val pushInteractor = PushInteractor()
    /**
     * Property initializers run in declaration order, so orderInteractor already exists here; the
     * history object is fetched once and getHistory always returns this same instance.
     */
    private val history = orderInteractor.getHistory()

    /**
     * The feedback and news interactors are not reset here, and contactFilterData is left
     * untouched; after this, the shop selection observers receive 0 for both city and shop.
     */
    fun clear() {
        giftInteractor.clear()
        friendsInteractor.clear()
        profileInteractor.clear()
        orderInteractor.clear()
        catalogInteractor.clear()
        shopsInteractor.clear()
        cartController.clearCart()
        pushInteractor.clear()
    }

    /*

     FeedbackInteractor Start

     */

    fun selectedThemeId(): KMutableProperty0<Int> = feedbackInteractor::selectedThemeId

    /**
     * This is a computed getter, so each read calls getFeedbackThemes() again and yields a new
     * Single rather than a stored one.
     */
    val feedbackThemes: Single<List<FeedbackThemeModel>> get() = feedbackInteractor.getFeedbackThemes()

    /**
     * The returned Completable is passed straight through from the interactor.
     */
    fun sendFeedbackRequest(body: FeedbackBody): Completable = feedbackInteractor.sendFeedbackRequest(body)

    /*

     FeedbackInteractor End

     GiftInteractor Start

     */

    fun buyGiftRequest(giftId: Int): Single<Gift> = giftInteractor.buyGiftRequest(giftId)

    fun personalGiftsLiveData(): LiveData<List<Gift>?> = giftInteractor.getPersonalGiftsLiveData()

    fun shopGiftsLiveData(): LiveData<List<Gift>?> = giftInteractor.getShopGiftsLiveData()

    fun getPersonalGiftsRequest(): Single<List<Gift>> = giftInteractor.getPersonalGiftsRequest()

    fun getShopGiftsRequest(): Single<List<Gift>> = giftInteractor.getShopGiftsRequest()

    fun getGiftById(giftId: Int): Single<Gift> = giftInteractor.getGiftById(giftId)

    /*

     GiftInteractor End

     FriendsInteractor Start

     */

    fun myFriendsLiveData(): LiveData<List<IFriendData>?> = friendsInteractor.getFriendsLiveData()

    fun getMyFriendsRequest(): Single<List<IFriendData>> = friendsInteractor.getMyFriendsRequest()

    fun getUserFriends(userId: Int): Single<List<Friend>> = friendsInteractor.getUserFriendsRequest(userId)

    /**
     * This clears only the friends data, while clear() above resets the whole friends interactor.
     */
    fun clearFriends() = friendsInteractor.clearFriends()

    fun deleteFromFriends(clientId: Int): Completable = friendsInteractor.deleteFromFriends(clientId)

    @JvmOverloads
    fun getProfileInfo(refresh: Boolean = false): Single<ProfileInfo> = profileInteractor.getProfileInfo(refresh)

    fun getProfileInfoRequest(): Single<ProfileInfo> = profileInteractor.getProfileInfoRequest()

    fun invitesLiveData(): LiveData<List<Invite>?> = friendsInteractor.getInvitesLiveData()

    fun getInvitesRequest(): Single<List<Invite>> = friendsInteractor.getInvitesRequest()

    fun removeInvite(phone: String?) = friendsInteractor.removeInvite(phone)

    fun clearInvites() = friendsInteractor.clearInvites()

    /*

     FriendsInteractor End

     OrderInteractor Start

     */

    fun orderLiveData(): LiveData<List<OrderResponse>?> = orderInteractor.getOrdersLiveData()

    /**
     * This returns the object captured in history at construction, viewed as LiveData of
     * DocHistory lists.
     */
    fun getHistory(): LiveData<List<DocHistory>> = history as LiveData<List<DocHistory>>

    /**
     * Each read of this getter or docHistoryRequest calls the interactor again and returns a fresh
     * Single.
     */
    val ordersRequest: Single<List<OrderResponse>> get() = orderInteractor.getOrdersRequest()

    val docHistoryRequest: Single<List<DocHistory>> get() = orderInteractor.getDocHistoryRequest()

    fun getOrder(orderId: Int): Single<OrderResponse> = orderInteractor.getOrder(orderId)

    fun clearOrders() = orderInteractor.clearOrders()

    fun clearHistory() = orderInteractor.clearHistory()

    /*

     OrderInteractor End

     CatalogInteractor Start

     */

    fun getGroupItemsForSubject(subjectId: Int): Single<List<GroupItem>> = catalogInteractor.getGroupItemsForSubject(subjectId)

    /*

     CatalogInteractor End

     ShopsInteractor Start

     */

    fun allShopsLiveData(): LiveData<List<ContactModel>?> = shopsInteractor.allShopsLiveData()

    /**
     * Each read goes through getAllShops(), so it yields the cached list as a ready Single once
     * the cache is filled, and a fresh request otherwise; allShopsRequest below always goes to the
     * network and refreshes the cache.
     */
    val allShops: Single<List<ContactModel>> get() = shopsInteractor.getAllShops()

    val allShopsRequest: Single<List<ContactModel>> get() = shopsInteractor.getAllShopsRequest()

    fun getShopTypes(): Single<List<SubjectGroup>> = shopsInteractor.getShopTypes()

    /**
     * Because this is backed by a BehaviorSubject, each new subscriber immediately receives the
     * current city id.
     */
    fun catalogSelectedCity(): Observable<Int> = shopsInteractor.selectedCityId()

    /**
     * The interactor emits the city id and then a shop id of 0, after which the cart is emptied;
     * this happens once per call, because the interactor's internal shop reset does not pass
     * through onCatalogShopSelect here.
     */
    fun onCatalogCitySelect(cityId: Int) {
        shopsInteractor.onCatalogCitySelect(cityId)
        cart().clearCart()
    }

    /**
     * The cache check happens on each read, so a later read can return cached cities after an
     * earlier request has succeeded.
     */
    val cities: Single<List<City>> get() = shopsInteractor.getCities()

    fun catalogSelectedShop(): Observable<Int> = shopsInteractor.selectedShopId()

    /**
     * Any shop selection empties the cart, including selecting the id that is already current.
     */
    fun onCatalogShopSelect(shopId: Int) {
        shopsInteractor.onCatalogShopSelect(shopId)
        cart().clearCart()
    }

    /*

     ShopsInteractor End

     NewsInteractor Start

     */

    val newsRequest: Single<List<NewsItem>> get() = newsInteractor.getNewsRequest()

    val promosRequest: Single<List<PromosItem>> get() = newsInteractor.getPromosRequest()

    fun newsLiveData(): LiveData<List<NewsItem>?> = newsInteractor.getNewsLiveData()

    /**
     * Promos are exposed here as NewsItem lists, while promosRequest above emits PromosItem lists.
     */
    fun promosLiveData(): LiveData<List<NewsItem>?> = newsInteractor.getPromosLiveData()

    /*

     NewsInteractor End

     */

    fun getGroupItems(subjectId: Int, groupId: Int, subcategory: String?): Single<List<CatalogItem>> = catalogInteractor.getGroupItems(subjectId, groupId, subcategory)

    fun getAllGroups(): Single<List<GroupItem>> = catalogInteractor.getAllGroups()

    fun getCatalogItemFromSubjectRequest(subjectId: Int, groupId: Int, catalogItemId: Int): Single<CatalogItem> = catalogInteractor.getCatalogItemFromSubjectRequest(subjectId, groupId, catalogItemId)

    /**
     * This returns the one CartController held for this ViewModel's lifetime; clear() empties it
     * rather than replacing it.
     */
    fun cart(): CartController = cartController

    fun userLiveData(): LiveData<User?> = profileInteractor.userLiveData()

    fun updateUser(uu: UpdatedUser) = profileInteractor.updateUser(uu)

    fun setProfileInfoRequest(profileInfo: ProfileInfo): Single<ProfileInfo> = profileInteractor.setProfileInfoRequest(profileInfo)

    fun setProfileInfoRequest(body: ProfileInfoBody): Single<ProfileInfo> = profileInteractor.setProfileInfoRequest(body)

    @JvmOverloads
    fun getAdditionalRegFields(refresh: Boolean = false): Single<List<ContentField>> = profileInteractor.getAdditionalRegFields(refresh)

    fun getAdditionalRegFieldsRequest(): Single<List<ContentField>> = profileInteractor.getAdditionalRegFieldsRequest()

    fun setAdditionalRegFields(valuesList: List<RegValue>): Single<String> = profileInteractor.setAdditionalRegFields(valuesList)

    /**
     * This getter and getUserRequest(token) are overloads over the interactor's getUserRequest,
     * one without a token and one with it.
     */
    val userRequest: Single<LoginResponse> get() = profileInteractor.getUserRequest()

    fun getUserRequest(token: String): Single<LoginResponse> = profileInteractor.getUserRequest(token)

    val barCode: Single<BarCodeModel> get() = profileInteractor.getBarCode()

    fun register(registerBody: RegisterBody): Single<LoginResponse> = profileInteractor.register(registerBody)

    fun login(loginBody: LoginBody): Single<LoginResponse> = profileInteractor.login(loginBody)

    @JvmOverloads
    fun createOrderRequest(body: CreateOrderBody, preorder: Boolean = false): Single<OrderResponse> = orderInteractor.createOrderRequest(body, preorder)

    fun getNewsItemFieldsRequest(id: Int): Single<List<ContentField>> = newsInteractor.getNewsItemFieldsRequest(id)

    fun getPromoItemFieldsRequest(id: Int): Single<PromosItem> = newsInteractor.getPromoItemFieldsRequest(id)


    /**
     * No request is made: the Single emits at once a one-element list holding a WipModel built
     * from title, which may be null.
     */
    @JvmOverloads
    fun getWipRequest(title: String? = null) : Single<List<ListItem>> {
        return Single.just(listOf(WipModel(title)))
    }

    @JvmOverloads
    fun getClientSubjects(refresh: Boolean = false): Single<List<ClientSubject>> {
        return pushInteractor.getClientSubjects(refresh)
    }

    fun getClientSubjectsRequest(): Single<List<ClientSubject>> {
        return pushInteractor.getClientSubjectsRequest()
    }

    /**
     * Both subject edits return the interactor's resulting list of client subjects, so callers can
     * rebind their list from the emitted value.
     */
    fun addSubjectToClient(id: Int): Single<List<ClientSubject>> {
        return pushInteractor.addSubjectToClient(id)
    }
    
    fun removeSubjectFromClient(id: Int): Single<List<ClientSubject>> {
        return  pushInteractor.removeSubjectFromClient(id)
    }

    /**
     * getShopTypes() and getClientSubjects() are evaluated when this factory runs, so the mapper
     * receives Singles that are either cached results or requests chosen at that moment, with
     * client subjects read using refresh = false.
     */
    fun subjectsWithTypesFlatMapper(): Function<List<ContactModel>, Single<List<ContactItem>>> {
        return SubjectsWithTypesFlatMapper(getShopTypes(), getClientSubjects())
    }

    /**
     * This uses the same two inputs as the list version above, for mapping a single ContactModel
     * into one ContactItem.
     */
    fun subjectWithTypeFlatMapper(): Function<ContactModel, Single<ContactItem>> {
        return SubjectWithTypeFlatMapper(getShopTypes(), getClientSubjects())
    }
}
