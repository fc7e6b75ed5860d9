package su.priritia.pivnoidvor.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUtils {
    private static final String TAG = FirebaseUtils.class.toString();
    /**
     * Topic that setTopicsSettings joins or leaves for every install.
     */
    public static final String ALL = "all";

    /**
     * Event and parameter names as sent to Firebase Analytics. Renaming one reports it under the
     * new name.
     */
    public static class Consts {
        public static final String EVENT_SHOW_CATALOG = "show_catalog";
        public static final String EVENT_SHOW_PRODUCT = "show_product";
        public static final String EVENT_ADD_TO_CART = "add_product_to_cart";
        public static final String EVENT_CATALOG_SEARCH = "catalog_search";
        public static final String EVENT_PRODUCT_BARCODE_SCAN = "product_barcode_scan";
        public static final String EVENT_CLICK_PUSH_NOTIFICATION = "click_push_notification";

        public static final String PARAM_CATEGORY_CODE = "catalog_category_code";
        public static final String PARAM_CATEGORY_NAME = "catalog_category_name";
        public static final String PARAM_PRODUCT_NAME = "product_product_name";
        public static final String PARAM_PRODUCT_CODE = "product_product_code";
        public static final String PARAM_NAME_OF_SCREEN = "name_of_screen";
        public static final String PARAM_SEARCH_QUERY = "input_search_query";
        public static final String PARAM_PUSH_LINK_TYPE = "push_link_type";
    }

    /**
     * true subscribes to every topic from getTopics, and false unsubscribes from all of them.
     */
    public static void setTopicsSettings(boolean settings) {
        if (settings)
            subscribeToTopics();
        else
            unsubscribeFromTopics();
    }

    /**
     * These calls have no try/catch, so an exception from FirebaseMessaging propagates to the
     * caller.
     */
    public static void subscribeToTopics() {
        for (String topic : getTopics()) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    public static void unsubscribeFromTopics() {
        for (String topic : getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    /**
     * Returns a new list holding only ALL on each call, so callers may modify it.
     */
    public static List<String> getTopics() {
        List<String> topics = new ArrayList<>();
        topics.add(ALL);
        return topics;
    }

    /**
     * Сообщаем в FireBase о просмотре пользователем определенного экрана
     *
     * @param activity    to get instance
     * @param screenClass class of screen
     * @param screenName  name of screen
     */
    @SuppressWarnings("unused")
    public static void logScreen(Activity activity, String screenClass, String screenName) {
        Log.d(TAG, "logScreen, screenName = " + screenName);
        try {
            // Errors are logged as warnings and swallowed, so a failed analytics call does not
            // interrupt the screen.
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Сообщаем в FireBase об открытии раздела каталога
     *
     * @param context  to get instance
     * @param code     код раздела
     * @param category название раздела
     */
    public static void logShowCatalog(Context context, String code, String category) {
        Map<String, String> params = new HashMap<>();
        params.put(Consts.PARAM_CATEGORY_CODE, code);
        params.put(Consts.PARAM_CATEGORY_NAME, category);
        logCustomEvent(context, Consts.EVENT_SHOW_CATALOG, params);
    }

    /**
     * Сообщаем в FireBase о просмотре товара
     *
     * @param context     to get instance
     * @param productCode код товара
     * @param productName название товара
     */
    @SuppressWarnings("unused")
    public static void logShowProduct(Context context, String productCode, String productName) {
        Map<String, String> params = new HashMap<>();
        params.put(Consts.PARAM_PRODUCT_CODE, productCode);
        params.put(Consts.PARAM_PRODUCT_NAME, productName);
        logCustomEvent(context, Consts.EVENT_SHOW_PRODUCT, params);
    }

    /**
     * Сообщаем в FireBase о добавлении в корзину
     *
     * @param context        to get instance
     * @param nameOfCategory название экрана
     */
    public static void logAddToCart(Context context, String nameOfCategory) {
        Map<String, String> params = new HashMap<>();
        // The argument is sent under the screen-name parameter, not a category key.
        params.put(Consts.PARAM_NAME_OF_SCREEN, nameOfCategory);
        logCustomEvent(context, Consts.EVENT_ADD_TO_CART, params);
    }

    /**
     * Сообщаем в FireBase о том, что пользователь перешел по ссылке из пуша
     *
     * @param context to get instance
     * @param type    тип ссылки
     */
    public static void logPushLinkType(Context context, String type) {
        Map<String, String> params = new HashMap<>();
        params.put(Consts.PARAM_PUSH_LINK_TYPE, type);
        logCustomEvent(context, Consts.EVENT_CLICK_PUSH_NOTIFICATION, params);
    }

    /**
     * Сообщаем в FireBase о поисковом запросе в каталоге
     *
     * @param context     to get instance
     * @param searchQuery поисковый запрос
     */
    public static void logCatalogSearch(Context context, String searchQuery) {
        Map<String, String> params = new HashMap<>();
        params.put(Consts.PARAM_SEARCH_QUERY, searchQuery);
        logCustomEvent(context, Consts.EVENT_CATALOG_SEARCH, params);
    }

    /**
     * Сообщаем в FireBase о том, что товар отсканировали по штрих-коду
     *
     * @param context     to get instance
     * @param productCode код товара
     * @param productName название товара
     */
    public static void logScanProduct(Context context, String productCode, String productName) {
        Map<String, String> params = new HashMap<>();
        params.put(Consts.PARAM_PRODUCT_CODE, productCode);
        params.put(Consts.PARAM_PRODUCT_NAME, productName);
        logCustomEvent(context, Consts.EVENT_PRODUCT_BARCODE_SCAN, params);
    }

    /**
     * Every entry is copied into the Bundle as a string. params must not be null, because size()
     * is read for the log. Any exception from FirebaseAnalytics is logged and swallowed.
     */
    public static void logCustomEvent(Context context, String eventName, Map<String, String> params) {
        Log.d(TAG, "logCustomAction, eventName = " + eventName + ", eventParams.size() = " + params.size());
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

}
