/*
 * Builds one shared HTTP stack (OkHttp plus Retrofit with Gson and RxJava 3) and exposes the
 * server's endpoints as RxJava Singles and Completables, grouped into Mobile, Push, Account, Order
 * and Catalog objects plus the lazily built ReviewApi and MarketProgramApi. init must run first,
 * because the Retrofit instance and every service field stay null until it does. Each group method
 * follows the same path: the Retrofit service builds the call, a Composers transformer moves it to
 * the IO scheduler and adds a timeout and retries, and an error mapper turns HTTP error bodies
 * into typed errors using the same Retrofit converters. The session token is the main shared
 * state. Login and registration store it, an interceptor adds it as a "Token" header to each
 * request while it is non-null, and setToken and clearToken replace it.
 */
package su.priritia.pivnoidvor.network;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.CompletableTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.model.ContentField;
import su.priritia.pivnoidvor.model.InviteData;
import su.priritia.pivnoidvor.network.mapper.CompletableErrorMapper;
import su.priritia.pivnoidvor.network.mapper.SingleErrorMapper;
import su.priritia.pivnoidvor.network.model.CatalogItem;
import su.priritia.pivnoidvor.network.model.City;
import su.priritia.pivnoidvor.network.model.ClientPush;
import su.priritia.pivnoidvor.network.model.ClientSubject;
import su.priritia.pivnoidvor.network.model.ContactModel;
import su.priritia.pivnoidvor.network.model.CreateOrderBody;
import su.priritia.pivnoidvor.network.model.DataResponse;
import su.priritia.pivnoidvor.network.model.DocHistory;
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel;
import su.priritia.pivnoidvor.network.model.Friend;
import su.priritia.pivnoidvor.network.model.Gift;
import su.priritia.pivnoidvor.network.model.GroupItem;
import su.priritia.pivnoidvor.network.model.Invite;
import su.priritia.pivnoidvor.network.model.LoginBody;
import su.priritia.pivnoidvor.network.model.LoginResponse;
import su.priritia.pivnoidvor.network.model.Message;
import su.priritia.pivnoidvor.network.model.NewsItem;
import su.priritia.pivnoidvor.network.model.OrderResponse;
import su.priritia.pivnoidvor.network.model.ProfileInfo;
import su.priritia.pivnoidvor.network.model.ProfileInfoBody;
import su.priritia.pivnoidvor.network.model.PromocodeBody;
import su.priritia.pivnoidvor.network.model.PromosItem;
import su.priritia.pivnoidvor.network.model.RegValue;
import su.priritia.pivnoidvor.network.model.RegValuesBody;
import su.priritia.pivnoidvor.network.model.RegisterBody;
import su.priritia.pivnoidvor.network.model.RemoveInviteBody;
import su.priritia.pivnoidvor.network.model.SendInviteBody;
import su.priritia.pivnoidvor.network.model.SetAvatarBody;
import su.priritia.pivnoidvor.network.model.SubjectGroup;
import su.priritia.pivnoidvor.network.model.body.FeedbackBody;
import su.priritia.pivnoidvor.network.service.AccountService;
import su.priritia.pivnoidvor.network.service.CatalogService;
import su.priritia.pivnoidvor.network.service.MarketProgramService;
import su.priritia.pivnoidvor.network.service.MobileService;
import su.priritia.pivnoidvor.network.service.OrderService;
import su.priritia.pivnoidvor.network.service.PushService;
import su.priritia.pivnoidvor.network.service.ReviewService;
import su.priritia.pivnoidvor.test.TestContent;

public class Api {
    private static final String TAG = "Api";

    /**
     * Created on the first getInstance call and then reused, so every caller shares one token, one
     * Retrofit instance and one set of services.
     */
    private static Api instance;

    /**
     * The constructor does no setup, so the services and retrofit stay null until init(Context) is
     * called on this instance.
     */
    private Api() {
    }

    public static Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * Retrofit proxies assigned in init. The group methods read these fields when they are called,
     * so calling a group method before init throws a NullPointerException when it builds the call.
     */
    private MobileService mobileService;
    private AccountService accountService;
    private PushService pushService;
    private OrderService orderService;
    private CatalogService catalogService;
    private ReviewService reviewService;
    private MarketProgramService marketProgramService;

    /**
     * These group objects are inner instances created together with Api. They hold no service of
     * their own and read the enclosing fields at call time, so creating them before init does no
     * harm.
     */
    private final Mobile mobile = new Mobile();
    private final Account account = new Account();
    private final Push push = new Push();
    private final Catalog catalog = new Catalog();
    private final Order order = new Order();

    /**
     * Current session token. While it is null, the interceptor sends no Token header.
     * SaveTokenResponse, SaveToken and setToken write it, and clearToken resets it.
     */
    private String token;
    private Retrofit retrofit;


    /**
     * Stays null until the Firebase token task finishes successfully. Push.writePush() sends
     * whatever value it holds at that moment.
     */
    private String fireBaseMessageToken;

    /**
     * Builds the client, the Retrofit instance and all services, then starts an asynchronous
     * Firebase token request. It returns before that request finishes. A second call rebuilds
     * retrofit and the service fields, but a ReviewApi or MarketProgramApi already created keeps
     * the service it captured.
     */
    public void init(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At Level.NONE this interceptor writes nothing to the log. Raise the level to see request
        // and response traffic.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache in the app's cache directory. OkHttp
        // uses it according to the response caching headers.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(context.getCacheDir(), cacheSize);

        // These 60-second limits apply per socket operation inside OkHttp. The Rx timeout added by
        // Composers is a separate limit on each subscription as a whole.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(new Interceptor() {
                    // Runs after the logging interceptor and before HttpCurlInterceptor, because
                    // application interceptors run in the order they were added. The token is read
                    // on every request, so later setToken or clearToken calls take effect without
                    // rebuilding the client.
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();


                        if (getToken() != null) {
                            builder.addHeader("Token", getToken());
                        }
                        Request request = builder.build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new HttpCurlInterceptor())
                .cache(cache);

        OkHttpClient client = httpClient.build();

        // RxJava3CallAdapterFactory lets the service methods return Single and Completable, and
        // Gson converts JSON bodies. getErrorBodyAs and the mappers reuse this instance's
        // converters, so they also depend on init having run.
        retrofit = new Retrofit.Builder()
                .baseUrl(Consts.Network.getBaseUrl())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())

                .build();

        mobileService = retrofit.create(MobileService.class);
        accountService = retrofit.create(AccountService.class);
        pushService = retrofit.create(PushService.class);
        orderService = retrofit.create(OrderService.class);
        catalogService = retrofit.create(CatalogService.class);
        reviewService = retrofit.create(ReviewService.class);
        marketProgramService = retrofit.create(MarketProgramService.class);

        // The default FirebaseApp has to exist before FirebaseMessaging.getInstance() is called on
        // the next line.
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // If the task fails, the token field keeps its earlier value (null on the
                        // first run) and only a warning is logged. Nothing retries the request.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        fireBaseMessageToken = task.getResult();
                        Log.d(TAG, "FB token: " + fireBaseMessageToken);
                    }
                });
    }

    /**
     * Private accessor used by the interceptor and by the group methods that also pass the token
     * in a parameter or a request body.
     */
    private String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void clearToken() {
        this.token = null;
    }

    /**
     * The accessors return the eagerly created group objects, so every caller gets the same
     * instance each time.
     */
    public Mobile mobile() {
        return mobile;
    }

    public Account account() {
        return account;
    }

    public Push push() {
        return push;
    }

    public Order order() {
        return order;
    }

    public Catalog catalog() {
        return catalog;
    }

    private ReviewApi reviewApi;

    /**
     * Created on the first call and bound to reviewService as it is at that moment, so call init
     * before the first call.
     */
    public ReviewApi reviewApi() {
        if (reviewApi == null) {
            reviewApi = new ReviewApi(reviewService);
        }
        return reviewApi;
    }

    private MarketProgramApi marketApi;

    /**
     * Same lazy pattern as reviewApi, bound to marketProgramService at first use.
     */
    public MarketProgramApi marketApi() {
        if (marketApi == null) {
            marketApi = new MarketProgramApi(marketProgramService);
        }
        return marketApi;
    }

    /**
     * Shared transformers for the Rx types. The Get and Post variants differ only in the timeout
     * and retry constants they read from Consts.Network.
     */
    public static class Composers {

        public static class Sngl {
            /**
             * subscribeOn(io) runs the blocking network call off the caller's thread. Because
             * retry sits after timeout, each resubscription gets a fresh timeout. Any error,
             * including an HTTP error raised by the call adapter or a TimeoutException, triggers a
             * retry. With a timeout of 10 and a retryCount of 2, there are up to 3 attempts of at
             * most 10 s each before the error goes downstream.
             */
            private static <T> SingleTransformer<T, T> setup(final int timeoutInSecond, final int retryCount) {
                return new SingleTransformer<T, T>() {
                    @Override
                    public SingleSource<T> apply(Single<T> upstream) {
                        return upstream.subscribeOn(Schedulers.io())
                                .timeout(timeoutInSecond, TimeUnit.SECONDS)
                                .retry(retryCount);
                    }
                };
            }


            /**
             * Uses the GET constants. Callers choose a variant per method, regardless of the
             * actual HTTP verb of the endpoint.
             */
            public static <T> SingleTransformer<T, T> setupGet() {
                return setup(Consts.Network.TIMEOUT_GET, Consts.Network.RETRIES_GET);
            }


            public static <T> SingleTransformer<T, T> setupPost() {
                return setup(Consts.Network.TIMEOUT_POST, Consts.Network.RETRIES_POST);
            }
        }

        public static class Obs {
            /**
             * Same timeout and retry chain as Sngl.setup, but for Observable streams. Every
             * emission is bounded by the timeout, not only the first.
             */
            private static <T> ObservableTransformer<T, T> setup(final int timeoutInSecond, final int retryCount) {
                return new ObservableTransformer<T, T>() {
                    @Override
                    public ObservableSource<T> apply(Observable<T> upstream) {
                        return upstream.subscribeOn(Schedulers.io())
                                .timeout(timeoutInSecond, TimeUnit.SECONDS)
                                .retry(retryCount);
                    }
                };
            }


            public static <T> ObservableTransformer<T, T> setupGet() {
                return setup(Consts.Network.TIMEOUT_GET, Consts.Network.RETRIES_GET);
            }


            public static <T> ObservableTransformer<T, T> setupPost() {
                return setup(Consts.Network.TIMEOUT_POST, Consts.Network.RETRIES_POST);
            }
        }


        public static class Compltbl {
            /**
             * Same chain for Completable, used by deleteFromFriends and sendFeedback.
             */
            private static CompletableTransformer setup(final int timeoutInSecond, final int retryCount) {
                return new CompletableTransformer() {
                    @Override
                    public CompletableSource apply(Completable upstream) {
                        return upstream.subscribeOn(Schedulers.io())
                                .timeout(timeoutInSecond, TimeUnit.SECONDS)
                                .retry(retryCount);
                    }
                };
            }


            public static CompletableTransformer setupGet() {
                return setup(Consts.Network.TIMEOUT_GET, Consts.Network.RETRIES_GET);
            }


            public static CompletableTransformer setupPost() {
                return setup(Consts.Network.TIMEOUT_POST, Consts.Network.RETRIES_POST);
            }
        }
    }


    /**
     * Works through Retrofit's Response cases in order. A success with a body returns the body. An
     * error response with no body parses errorBody as Message and throws ApiErrorException. A
     * success with a null body, such as an empty 204 reply, throws EmptyException. The last branch
     * covers a response that has both a body and an error body, and returns the body.
     */
    private static <T> T getData(Response<T> response) throws IOException {
        if (response.errorBody() == null && response.body() != null) {
            return response.body();
        } else if (response.errorBody() != null && response.body() == null) {
            throw new ApiErrorException(getInstance().getErrorBodyAs(response, Message.class));
        } else if (response.body() == null) {
            throw new EmptyException();
        } else {
            return response.body();
        }
    }

    /**
     * Private marker thrown by getData for a successful response without a body. It carries no
     * message.
     */
    private static class EmptyException extends RuntimeException {

    }

    // Ошибка содержащаяся в поле "error"
    public static class ApiErrorException extends RuntimeException {
        /**
         * Only one of these fields is set, depending on the constructor: message by the Message
         * constructor, errorBody by the DataResponse constructor. The other constructors leave
         * both null. The exception's text comes from message.getError() or errorBody.error.
         */
        public Message message;
        public DataResponse<?> errorBody;

        public ApiErrorException() {
            super();
        }

        public ApiErrorException(String message) {
            super(message);
        }

        public ApiErrorException(Throwable cause) {
            super(cause);
        }

        /**
         * Reads errorBody.error immediately, so the argument must not be null.
         */
        public ApiErrorException(DataResponse<?> errorBody) {
            super(errorBody.error);
            this.errorBody = errorBody;
        }

        public ApiErrorException(Message message) {
            super(message.getError());
            this.message = message;
        }

        public ApiErrorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Decodes an error body with the same Gson converter Retrofit uses for normal bodies.
     * Converting reads the ResponseBody stream, and OkHttp lets that stream be read only once. An
     * IOException is thrown when there is no response or no error body.
     */
    private <T> T getErrorBodyAs(Response response, Class<T> type) throws IOException {
        if (response == null || response.errorBody() == null) {
            throw new IOException("no body in response");
        }

        Converter<ResponseBody, T> converter
                = retrofit.responseBodyConverter(type, new Annotation[0]);

        return converter.convert(response.errorBody());
    }

    // Обработка http ошибок (коды отличные от 200) для Single
    private <T> Function<Throwable, SingleSource<T>> singleMapper() {
        // Most group methods use this default, which decodes error bodies as Message.
        return singleMapper(Message.class);
    }

    // Обработка http ошибок (коды отличные от 200) для Single с заданным типом тела ошибки
    private <T> Function<Throwable, SingleSource<T>> singleMapper(Type type) {
        // Builds a new SingleErrorMapper on each call. It gets the converter for the given type,
        // and the conversion itself happens inside that mapper class.
        return new SingleErrorMapper<T>(retrofit.responseBodyConverter(type, new Annotation[0]));
    }

    // Обработка http ошибок (коды отличные от 200) для Completable
    private Function<Throwable, CompletableSource> completableMapper() {
        // Completable counterpart of the default mapper, also decoding error bodies as Message.
        return completableMapper(Message.class);
    }

    // Обработка http ошибок (коды отличные от 200) для Completable с заданным типом тела ошибки
    private Function<Throwable, CompletableSource> completableMapper(Type type) {
        // Like singleMapper(Type), but wraps the converter in a CompletableErrorMapper.
        return new CompletableErrorMapper(retrofit.responseBodyConverter(type, new Annotation[0]));
    }

    /**
     * Non-static, so it writes the enclosing Api's token field directly. The response passes
     * through unchanged. It is applied with map after onErrorResumeNext, so only a successful
     * login or registration stores a token.
     */
    private class SaveTokenResponse implements Function<LoginResponse, LoginResponse> {
        @Override
        public LoginResponse apply(LoginResponse loginResponse) throws Exception {
            token = loginResponse.getToken();
            return loginResponse;
        }
    }


    /**
     * Unlike SaveTokenResponse, it stores a token supplied by the caller instead of one read from
     * the response. Because it runs in map, that token becomes active only after the request
     * succeeds.
     */
    private static class SaveToken implements Function<LoginResponse, LoginResponse> {
        private final String token;

        public SaveToken(String token) {
            this.token = token;
        }

        @Override
        public LoginResponse apply(LoginResponse loginResponse) throws Exception {
            Api.getInstance().setToken(token);
            return loginResponse;
        }
    }

    /**
     * Любое взаимодействие с мобильной частью сервера
     */

    public class Mobile {
        /**
         * Отправка смс с сгенеренным кодом подтверждения
         */
        public Single<String> sendConfirmCode(String phoneNumber) {
            // The number is sent as given. startLogin and removeClient instead pass it through
            // tryAddPlusToStart first.
            return mobileService.sendConfirmCode(phoneNumber)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * Проверка кода подтверждения
         */
        public Single<String> checkConfirmCode(String phoneNumber, String confirmCode) {
            return mobileService.checkConfirmCode(phoneNumber, confirmCode)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * Регистрация нового пользователя
         */
        public Single<LoginResponse> register(RegisterBody registerBody) {
            // The onErrorResumeNext line comes before map, so a failed registration never reaches
            // SaveTokenResponse and the stored token stays as it was.
            return mobileService.register(registerBody)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper())
                    .map(new SaveTokenResponse());
        }

        /**
         * Старт авторизации - отправка смс с кодом
         */
        public Single<String> startLogin(String phoneNumber) {
            // The number passes through StringExtensionsKt.tryAddPlusToStart before it is sent to
            // the server.
            return mobileService.startLogin(StringExtensionsKt.tryAddPlusToStart(phoneNumber))
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * Авторизация - отправка смс с код и телефоным номером
         */
        public Single<LoginResponse> login(LoginBody loginBody) {
            // After a successful login, SaveTokenResponse stores the token, and the interceptor
            // attaches it to every later request.
            return mobileService.login(loginBody)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper())
                    .map(new SaveTokenResponse());
        }

        /**
         * Удаление клиента
         */
        public Single<Object> removeClient(String phoneNumber) {
            // The phone number is normalized the same way as in startLogin before the request is
            // built.
            return mobileService.removeClient(
                    StringExtensionsKt.tryAddPlusToStart(phoneNumber),
                    "458793")
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<ContentField>> getAdditionalRegFields() {
            // The token goes as an argument here as well as in the interceptor header. The
            // argument is read when this method runs, not when the Single is subscribed.
            return mobileService.getAdditionalRegFields(getToken())
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<String> setAdditionalRegFields(List<RegValue> values) {
            // RegValuesBody captures the token when the method is called. A Single built before
            // login and subscribed afterwards still carries the old token in its body, while the
            // header always uses the current one.
            return mobileService.setAdditionalRegFields(new RegValuesBody(getToken(), values))
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<ProfileInfo> getProfileInfo() {
            return mobileService.getProfileInfo()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }


        /**
         * Two overloads send different body types, ProfileInfoBody here and ProfileInfo below, to
         * the same setProfileInfo service method, together with the current token.
         */
        public Single<ProfileInfo> setProfileInfo(ProfileInfoBody profileInfo) {
            return mobileService.setProfileInfo(profileInfo, getToken())
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<ProfileInfo> setProfileInfo(ProfileInfo profileInfo) {
            return mobileService.setProfileInfo(profileInfo, getToken())
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }


        public Single<List<Friend>> getFriends() {
            // Passes null as the friend id, then goes through the same setup and error mapping as
            // getFriends(Integer).
            return getFriends(null);
        }

        public Single<List<Friend>> getFriends(Integer friendId) {
            return mobileService.getFriends(friendId)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<Gift>> getGifts() {

            return mobileService.getGifts()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<String> enterPromoCode(String promocode) {
            return mobileService.enterPromoCode(new PromocodeBody(getToken(), promocode))
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<String> activatePromoCode(String promocode) {
            return mobileService.activatePromoCode(promocode, getToken())
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<String> sendInvite(InviteData inviteData) {
            return mobileService.sendInvite(new SendInviteBody(inviteData))
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<Invite>> getInvites() {
            return mobileService.getInvites()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<String> removeInvite(String phoneNumber) {
            return mobileService.removeInvite(new RemoveInviteBody(phoneNumber))
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<Friend> setAvatarFor(String codeOrNumberSecondUser, int avatarId) {
            return mobileService.setAvatarForFriend(new SetAvatarBody(codeOrNumberSecondUser, avatarId))
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<Gift>> getShopGiftList() {

            return mobileService.getShopGiftList()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<Gift> buyGift(int giftId) {
            return mobileService.buyGift(giftId)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * Загрузка изображения подарка
         */
        public Single<Object> getGiftImage(int giftId) {
            // One of the few Mobile calls that use the GET timeout and retry settings. The result
            // is typed as Object.
            return mobileService.getGiftImage(giftId)
                    .compose(Composers.Sngl.setupGet())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * Получение данных пользователя
         */
        public Single<LoginResponse> getUser() {
            // Reads the current token field without storing anything, whereas getUser(String)
            // stores its argument after success.
            return mobileService.getUser(token)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }


        /**
         * The parameter shadows the field. The request uses the argument, and SaveToken makes it
         * the session token only if the call succeeds.
         */
        public Single<LoginResponse> getUser(String token) {
            return mobileService.getUser(token)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper())
                    .map(new SaveToken(token));
        }

        /**
         * Completable version of the usual chain, with errors decoded by completableMapper.
         */
        public Completable deleteFromFriends(int friendId) {
            return mobileService.deleteFromFriends(friendId)
                    .compose(Composers.Compltbl.setupPost())
                    .onErrorResumeNext(completableMapper());
        }

        /**
         * getShops, getSubjectGroups, getShopsForClient and getCities use the GET settings. The
         * other Mobile calls use the POST settings.
         */
        public Single<List<ContactModel>> getShops() {
            return mobileService.getShops()
                    .compose(Composers.Sngl.setupGet())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<SubjectGroup>> getSubjectGroups() {
            return mobileService.getSubjectsGroups()
                    .compose(Composers.Sngl.setupGet())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<ContactModel>> getShopsForClient() {
            // Passes a null subject id and then follows the same path as
            // getShopsForClient(Integer).
            return getShopsForClient(null);
        }

        public Single<List<ContactModel>> getShopsForClient(Integer subjectId) {
            return mobileService.getShopsForClient(subjectId)
                    .compose(Composers.Sngl.setupGet())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<City>> getCities() {
            return mobileService.getCities()
                    .compose(Composers.Sngl.setupGet())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<ContentField>> getLoyaltyProgram() {
            return mobileService.getLoyaltyProgram()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }


        /**
         * Same chain as getLoyaltyProgram, but calls the service's separate getLoyaltyProgram2
         * endpoint.
         */
        public Single<List<ContentField>> getLoyaltyProgram2() {
            return mobileService.getLoyaltyProgram2()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<List<NewsItem>> getNews() {
            return mobileService.getNews()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * Returns the content fields of one news item, selected by newsId.
         */
        public Single<List<ContentField>> getNewsItemFields(int newsId) {
            return mobileService.getNewsItem(newsId)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        public Single<Boolean> canRepost() {
            return mobileService.canRepost()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }

        /**
         * The server's answer is decoded as a Double.
         */
        public Single<Double> repost() {
            return mobileService.repost()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }
    }


    /**
     * Push endpoints. Each one uses the POST settings and the default Message error mapper of the
     * enclosing Api.
     */
    public class Push {
        /**
         * Отправка токена для Firebase Messaging
         */
        public Single<String> writePush(String token, String fcmToken) {
            return pushService.writePush(token, fcmToken)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<String> writePush() {
            // Sends the session token and the Firebase token as they are at this moment. Either
            // can still be null, before login or before the Firebase task in init has finished.
            return writePush(token, fireBaseMessageToken);
        }

        public Single<String> sendTestPush(String token, String title, String text, String img) {
            return pushService.sendTestPush(token, title, text, img)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<String> sendTestPush(String title, String text, String img) {
            // Uses the current session token as the target of the test push.
            return sendTestPush(token, title, text, img);
        }

        public Single<String> sendTestPushToTopic(String topic, String title, String text, String img) {
            return pushService.sendTestPushToTopic(topic, title, text, img)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<List<ClientSubject>> getClientSubjects() {
            return pushService.getClientSubjects()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        /**
         * The server's reply is taken as the updated list of client subjects.
         * removeSubjectFromClient below works the same way.
         */
        public Single<List<ClientSubject>> addSubjectToClient(int subjectId) {
            return pushService.addSubjectToClient(subjectId)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<List<ClientSubject>> removeSubjectFromClient(int subjectId) {
            return pushService.removeSubjectFromClient(subjectId)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<List<ClientPush>> getPushForClient() {
            // Defaults to all = false and delegates to the overload.
            return getPushForClient(false);
        }

        public Single<List<ClientPush>> getPushForClient(boolean all) {
            return pushService.getPushForClient(all)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }
    }

    public class Account {
        public Single<Boolean> logout() {
            // Only calls the server. The locally stored token is left as it is, and clearToken has
            // to be called separately to stop sending it.
            return accountService.logout()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<Boolean> logoutAllDevices() {
            return accountService.logoutAllDevices()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }
    }

    /**
     * Любое взаимодействие с заказами
     */

    public class Order {
        /**
         * The old flag is passed to the service unchanged.
         */
        public Single<OrderResponse> createOrder(CreateOrderBody createOrderBody, boolean old) {
            return orderService.createOrder(createOrderBody, old)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<List<OrderResponse>> getClientsOrders() {
            return orderService.getOrders()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        /**
         * The subject name is sent as given, and the result is decoded as Object.
         */
        public Single<Object> getActiveSubjectOrders(String subjectName) {
            return orderService.getActiveSubjectOrders(subjectName)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<List<DocHistory>> getDocHistory() {
            return orderService.getDocHistory()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }
    }
    /**
     * Любое взаимодействие с каталогом
     */

    public class Catalog {
        /**
         * The parent id may be null, and it is passed to the service unchanged.
         */
        public Single<List<GroupItem>> getGroups(Integer parent) {
            return catalogService.getGroups(parent)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        /**
         * The group, page and sortBy values are passed through unchanged, so paging and sorting
         * are decided entirely by the server.
         */
        public Single<List<CatalogItem>> getGroupItems(int group, int page, String sortBy) {
            return catalogService.getGroupsItems(group, page, sortBy)
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(Api.this.singleMapper());
        }

        public Single<List<CatalogItem>> getCatalog() {
            return catalogService.getCatalog()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }
    }

    /**
     * Built by Api.reviewApi() with the service that existed at that time. Being an inner class,
     * it takes its error mappers from the enclosing Api's retrofit.
     */
    public class ReviewApi {
        private final ReviewService service;

        public ReviewApi(ReviewService service) {
            this.service = service;
        }


        public Completable sendFeedback(FeedbackBody feedbackBody) {

            // Sends the feedback as a Completable, so success carries no value and errors are
            // decoded by completableMapper.
            return service.sendFeedback(feedbackBody)
                    .compose(Composers.Compltbl.setupPost()).onErrorResumeNext(completableMapper());
        }


        public Single<List<FeedbackThemeModel>> getFeedbackThemes() {
            return service.getClientFeedbackThemes()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }


        /**
         * Swaps an empty list for a fallback list and passes any non-empty list through. For
         * example, [] becomes ifEmpty and [a, b] stays [a, b]. The no-argument constructor takes
         * the fallback from TestContent.
         */
        private class DebugIfEmpty implements Function<List<FeedbackThemeModel>, List<FeedbackThemeModel>> {
            private List<FeedbackThemeModel> ifEmpty;

            public DebugIfEmpty(List<FeedbackThemeModel> ifEmpty) {
                this.ifEmpty = ifEmpty;
            }

            public DebugIfEmpty() {
                this.ifEmpty = TestContent.Companion.getInstance().getFeedbackThemes();
            }

            @Override
            public List<FeedbackThemeModel> apply(List<FeedbackThemeModel> feedbackThemeModels) throws Throwable {
                return feedbackThemeModels.isEmpty() ? ifEmpty : feedbackThemeModels;
            }
        }
    }

    /**
     * Built lazily by Api.marketApi() and bound to the MarketProgramService that existed at that
     * moment.
     */
    public class MarketProgramApi {
        private final MarketProgramService service;

        public MarketProgramApi(MarketProgramService service) {
            this.service = service;
        }

        /**
         * Uses the POST settings and the default Message error mapper of the enclosing Api.
         */
        public Single<List<PromosItem>> getPromos() {
            return service.getPromos()
                    .compose(Composers.Sngl.setupPost())
                    .onErrorResumeNext(singleMapper());
        }
    }

}
