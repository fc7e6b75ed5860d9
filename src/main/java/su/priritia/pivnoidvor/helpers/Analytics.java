/*
 * Logs screen views and user actions to Firebase Analytics. The public tryScreen and tryAction
 * drop any call with a null context, then go through the private screen and action methods to the
 * nested FB class. FB builds a Bundle and logs a VIEW_ITEM event for screens and a SELECT_CONTENT
 * event for actions, turning string resource ids into text through the context. The Screen,
 * Actions and Categories enums carry those resource ids, and Screen can also be looked up from a
 * Fragments value. No state is kept between calls.
 */
package su.priritia.pivnoidvor.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.Fragments;

public class Analytics {

    /**
     * Forwards to the Actions-only overload, so an action is logged with an item_id and no
     * content_type.
     */
    private static void action(Context context, Actions action){
        if (context == null)
            return;

        FB.analyticsLogAction(context, action);
    }

    /**
     * Returns without logging when context is null, because the logger needs the context both to
     * resolve the action's string resource and to get the FirebaseAnalytics instance.
     */
    public static void tryAction(Context context, Actions action){
        if (context == null)
            return;

        action(context, action);
    }

    //SCREENS
    private static void screen(Context context, Screen screen) {
        // screen.screenName is an int resource id, so the int overload of analyticsLogScreen is
        // chosen, not the String one. screen must be non-null because its field is read directly.
        FB.analyticsLogScreen(context, screen.screenName);
    }

    /**
     * The public entry point for screen views. A null context is ignored silently rather than
     * thrown.
     */
    public static void tryScreen(Context context, Screen screen) {
        if (context == null)
            return;

        screen(context, screen);
    }

    /**
     * Each method calls FirebaseAnalytics.getInstance(context) on every log instead of keeping the
     * instance in a field.
     */
    private static class FB {

        private static void analyticsLogScreen(Context context, String screen) {
            // A null name or context logs nothing rather than sending an event with an empty
            // ITEM_NAME.
            if (screen == null || context == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // The readable screen name goes under ITEM_NAME, and the event is sent as the standard
            // VIEW_ITEM event.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen);

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        private static void analyticsLogScreen(Context context, int screenName) {
            // 0 is treated as "no resource". Any other id must exist, because getString throws
            // Resources.NotFoundException for an unknown id.
            if (screenName == 0 || context == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getResources().getString(screenName));

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        /**
         * Maps category to content_type, action to item_id and label to index, all under
         * SELECT_CONTENT.
         */
        private static void analyticsLogAction(Context context, String category, String action, String label) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", category);
            bundle.putString("item_id", action);
            bundle.putString("index", label);

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        /**
         * The same as the three-string form without the index key.
         */
        private static void analyticsLogAction(Context context, String category, String action) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", category);
            bundle.putString("item_id", action);

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        /**
         * Sends only item_id, and the caller must pass a non-null context.
         */
        private static void analyticsLogAction(Context context, String action) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", action);

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        /**
         * Resolves the enum's resource id to its localized text, so the logged item_id follows the
         * device language. This overload does no null check and relies on tryAction for that.
         */
        private static void analyticsLogAction(Context context, Actions action) {

            Bundle bundle = new Bundle();
            bundle.putString("item_id", context.getResources().getString(action.getName()));

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        /**
         * Resolves both ids to text. content_type comes from the category and item_id from the
         * action.
         */
        private static void analyticsLogAction(Context context, Categories category, Actions action) {

            Bundle bundle = new Bundle();
            bundle.putString("content_type", context.getResources().getString(category.getName()));
            bundle.putString("item_id", context.getResources().getString(action.getName()));

            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

    }


    /**
     * Each constant holds a release stage, the Fragments value it is tied to, and the string
     * resource logged as its screen name.
     */
    public enum Screen {
        /**
         * UNDEFINED has a null fragment, so the loop in findByFragment never matches it. It is
         * reached only as the fallback.
         */
        UNDEFINED(AnalyticsReleaseVersion.DEV, null, R.string.analytics_error_screen_not_found),
        /**
         * Every constant except UNDEFINED maps to Fragments.CLAP. findByFragment(Fragments.CLAP)
         * therefore returns CLAP, the first match in declaration order, and the later screens
         * cannot be reached by lookup.
         */
        CLAP(AnalyticsReleaseVersion.DEV, Fragments.CLAP, R.string.analytics_screen_clap),
        AUTH_PHONE(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_auth_phone),
        AUTH_SMS(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_auth_sms),
        WELCOME(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_welcome),
        REGISTER_BIRTH_DATE(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_register_birth_date),
        REGISTER_PHONE(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_register_phone),
        REGISTER_SMS_CONFIRM(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_register_sms_confirm),
        REGISTER_USER_DATA(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_register_user_data),
        REGISTER_PROMO_CODE(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_register_promo_code),
        INFO(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_info),
        MAIN(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_main),
        FRIENDS(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_friends),
        CHOOSE_FRIEND(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_choose_friend),
        GIFTS(AnalyticsReleaseVersion.FIRST, Fragments.CLAP, R.string.analytics_screen_gifts),
        NEWS(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_news),
        NEWS_ITEM(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_news_item),
        NOT_READY_YET(AnalyticsReleaseVersion.DEV, Fragments.CLAP, R.string.analytics_screen_not_ready_yet),
        CONTACTS_MAP(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_contacts_map),
        CONTACTS_LIST(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_contacts_list),
        CONTACTS_FILTER(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_contacts_filter),
        CATALOG(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_catalog),
        CATALOG_ITEM(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_catalog_item),
        CART(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_cart),
        MY_ORDERS(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_my_orders),
        ORDER_INFO(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_order_info),
        MAKE_ORDER(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_make_order),
        CART_SHOP_LIST(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_cart_shop_list),
        CART_SHOP_MAP(AnalyticsReleaseVersion.SECOND, Fragments.CLAP, R.string.analytics_screen_cart_shop_map),
        USER_INFO_TEST(AnalyticsReleaseVersion.DEV, Fragments.CLAP, R.string.analytics_screen_user_info_test),
        SET_AVATAR(AnalyticsReleaseVersion.DEV, Fragments.CLAP, R.string.analytics_screen_set_avatar),
        ;

        /**
         * A string resource id, not text. It is resolved only when the screen is logged.
         */
        private final int screenName;
        /**
         * The release stage the screen belongs to: DEV, FIRST or SECOND.
         */
        private final AnalyticsReleaseVersion releaseVersion;
        /**
         * The fragment key used for the reverse lookup in findByFragment.
         */
        private final Fragments state;

        private Screen(AnalyticsReleaseVersion releaseVersion, Fragments state, int screenName) {
            this.screenName = screenName;
            this.releaseVersion = releaseVersion;
            this.state = state;
        }

        /**
         * Scans the constants in declaration order and returns the first one whose state is the
         * same Fragments value. Both a null argument and no match give UNDEFINED. Each values()
         * call returns a fresh copy of the array.
         */
        public static Screen findByFragment(Fragments fragments) {
            if (fragments == null) return UNDEFINED;

            for (int i = 0; i < values().length; i++) {
                if (values()[i].state == fragments) {
                    return values()[i];
                }
            }

            return UNDEFINED;
        }

    }

    /**
     * Maps a category to a string resource id, read through getName and logged as content_type.
     */
    public enum Categories {
        ;
        private final int name;

        private Categories(int name) {
            this.name = name;
        }

        public int getName() {
            return name;
        }
    }

    /**
     * Each action maps to a string resource id. LOGOUT and LOGOUT_CONFIRM share one resource, so
     * both are logged with the same item_id text.
     */
    public enum Actions {
        ADD_FRIEND_DIALOG(R.string.analytics_action_add_friend_dialog),
        REMOVE_INVITE(R.string.analytics_action_remove_invite),
        LOGOUT(R.string.analytics_action_logout),
        LOGOUT_CONFIRM(R.string.analytics_action_logout),
        SAVE_INFO_MAIN(R.string.analytics_action_save_main_info),
        SAVE_INFO_ADD(R.string.analytics_action_save_add_info),
        SAVE_INFO_BOTH(R.string.analytics_action_save_info_both),
        SEND_INVITE(R.string.analytics_action_send_invite),
        ;

        private final int name;

        private Actions(int name) {
            this.name = name;
        }

        public int getName() {
            return name;
        }
    }

    /**
     * Release stages are numbered 0 to 2 in declaration order and exposed through getVer.
     */
    public enum AnalyticsReleaseVersion {
        DEV (0), FIRST(1), SECOND (2);

        private final int ver;

        AnalyticsReleaseVersion(int ver) {
            this.ver = ver;
        }

        public int getVer() {
            return ver;
        }
    }
}
