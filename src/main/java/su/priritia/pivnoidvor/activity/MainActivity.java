/*
 * Runs the app's single-activity navigation. Every screen is a Fragments value registered with the
 * router. Each screen change goes through switchFragment, which logs an analytics screen, closes
 * the drawer and applies the target's FragmentBehavior (status bar colour, fullscreen flag, drawer
 * swipe, bottom bar section) before the navigator switches. Other components steer the activity by
 * posting EventBus events, handled on the main thread: screen switches, fragment results, the lock
 * and progress overlay, logout, invite dialogs and errors. At creation it wires views and
 * listeners, picks a start screen from the launch extras or the stored token, feeds connectivity
 * into Controller and fills the drawer header from the observed user. The fragmentBehavior field
 * holds the last applied behavior, and back handling and the bottom bar read it.
 */
package su.priritia.pivnoidvor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import su.priritia.flowcontrol.activity.NavigatorActivity;
import su.priritia.flowcontrol.commands.BundleCommand;
import su.priritia.flowcontrol.events.SetFragmentResultEvent;
import su.priritia.flowcontrol.events.SwitchFragmentEvent;
import su.priritia.flowcontrol.events.SwitchFragmentForResultEvent;
import su.priritia.flowcontrol.navigation.Operations;
import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.Controller;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.dialog.AddFriendDialog;
import su.priritia.pivnoidvor.dialog.DarkDialog;
import su.priritia.pivnoidvor.dialog.SimpleObjectDialog;
import su.priritia.pivnoidvor.events.AuthEvent;
import su.priritia.pivnoidvor.events.ErrorEvent;
import su.priritia.pivnoidvor.events.ExternalLinkClickEvent;
import su.priritia.pivnoidvor.events.LockEvent;
import su.priritia.pivnoidvor.events.LogOutEvent;
import su.priritia.pivnoidvor.events.OnBackEvent;
import su.priritia.pivnoidvor.events.OpenDrawerEvent;
import su.priritia.pivnoidvor.events.ProgressEvent;
import su.priritia.pivnoidvor.events.ShowAddFriendDialogEvent;
import su.priritia.pivnoidvor.events.UpdateEvent;
import su.priritia.pivnoidvor.firebase.FirebaseUtils;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.FragmentBehavior;
import su.priritia.pivnoidvor.fragments.base.FragmentFabric;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.fragments.base.Section;
import su.priritia.pivnoidvor.geofences.GeofencesUtils;
import su.priritia.pivnoidvor.helpers.Analytics;
import su.priritia.pivnoidvor.helpers.LoadUserIfTokenExist;
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkIntentHandler;
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkTypeHandler;
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkUriHandler;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences;
import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.model.InviteData;
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.User;
import su.priritia.pivnoidvor.network.observers.LambdaCompletable;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.receiver.NetworkConnectivityReceiver;
import su.priritia.pivnoidvor.view.CustomDrawerLayout;
import su.priritia.pivnoidvor.view.MainBar;
import su.priritia.pivnoidvor.view.NavMenuView;
import com.vk.sdk.VKServiceActivity;

public class MainActivity extends NavigatorActivity<Fragments, BaseFragment, FragmentFabric, FragmentBehavior> {

    private static final String TAG = "MainActivity";

    static {
        // Runs once per class load, before any activity inflates a layout, so AppCompat can
        // resolve vector drawables referenced from resources across the process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Gates log and toastDev; with the constant false, both methods do nothing and the compiler
     * can drop their bodies.
     */
    private static final boolean INNER_LOG = false;
    private static void log(Object msg) {
        if(INNER_LOG) Log.v(TAG, msg == null ? "log: null" : msg.toString());
    }
    private void toastDev(String msg) {
        if(INNER_LOG) toast(msg);
    }

    private MainBar mainBar;
    private View mainBarLine;
    private FrameLayout frameLock;
    private ProgressBar progressLoading;
    private CustomDrawerLayout menuLayout;
    private NavMenuView leftMenu;
    private FragmentBehavior fragmentBehavior;
    /**
     * The screen that back navigation and handleAuth fall back to when no other start screen
     * applies.
     */
    private final Fragments barStartSection = Fragments.MAIN;
    /**
     * Registered for broadcasts in setupNetworkReceiver and released in onDestroy, so its lifetime
     * matches the activity's.
     */
    private final NetworkConnectivityReceiver networkReceiver = new NetworkConnectivityReceiver();
    /**
     * The handler classifies each intent and calls back with its link type. EXTERNAL starts an
     * outside activity built by Utils from the intent. INTERNAL parses the intent with
     * DeepLinkUriHandler, which returns a collection of pairs; each pair is passed, in order, as
     * (first, second) to a new DeepLinkTypeHandler. Each Unit.INSTANCE return satisfies the Kotlin
     * function types these handlers expect.
     */
    private final DeepLinkIntentHandler deepIntentHandler = new DeepLinkIntentHandler((linkType, intent) -> {
        switch (linkType) {
            case EXTERNAL: startActivity(Utils.getIntentForExternalLink(intent)); break;
            case INTERNAL: new DeepLinkUriHandler(pair -> {
                CollectionsKt.forEach(pair, it -> {
                    log("INVOKE");
                    new DeepLinkTypeHandler().invoke(it.getFirst(), it.getSecond());
                    return kotlin.Unit.INSTANCE;
                });
                return kotlin.Unit.INSTANCE;
            }).invoke(intent); break;
        }
        return Unit.INSTANCE;
    });
    /**
     * Set in initViewModels. It must be set before initDrawerCallback, checkStartFragment,
     * observeData or handleIntent run, because all of them dereference it.
     */
    private MainViewModel mainViewModel;

    private void initViewModels() {
        // Scoped to this activity through ViewModelProvider, so the same MainViewModel instance is
        // returned after a configuration change. The AndroidViewModelFactory supplies the
        // Application to it.
        mainViewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(MainViewModel.class);
    }

    @NonNull
    @Override
    public FragmentFabric createFabric() {
        return new FragmentFabric();
    }

    @Override
    protected void initStates() {
        // Registers one MainCommand for every enum value, so any Fragments state can be routed,
        // and a new constant is picked up without edits here.
        for(Fragments state : Fragments.values()) {
            router.add(state, new MainCommand(state));
        }
    }

    /**
     * The router's command for a single state. After the base BundleCommand forwards the bundle,
     * it hides the soft keyboard, so a keyboard opened on one screen is not carried onto the next.
     */
    private class MainCommand extends BundleCommand {

        protected Fragments state;

        public MainCommand(Fragments state) {
            this.state = state;
        }

        @Override
        public void forward(Bundle params) {
            super.forward(params);
            View view = getCurrentFocus();
            // With no focused view there is no window token to hide the keyboard from, so the step
            // is skipped.
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected boolean isCanFinish() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the broadcast registration made in setupNetworkReceiver, together with the
        // receiver's network callback for this context.
        unregisterReceiver(networkReceiver);
        networkReceiver.unregisterNetworkCallback(this);
    }

    @Override
    public void create(Bundle savedInstanceState) {
        // The order matters. The view model must exist before the drawer (which reads
        // mainViewModel.cart()) and the start-screen logic. initViews must run before
        // initDrawerCallback and initBar, which use leftMenu and mainBar. The start screen is
        // chosen before connectivity is seeded into Controller.
        setContentView(R.layout.activity_main);
        initViewModels();
        initViews();
        initDrawerCallback();
        initBar();
        checkStartFragment();
        setupNetworkReceiver();
        observeData();
    }

    private void observeData() {
        mainViewModel.userLiveData().observe(this, this::updateUserPoints);
    }

    private void setupNetworkReceiver() {
        // Every broadcast overwrites Controller's last network state. After registering, the
        // current state is written at once, so Controller has a value before the first broadcast
        // arrives.
        networkReceiver.setOnReceive(state -> {
            Controller.INSTANCE.setLastNetworkState(state);
            return Unit.INSTANCE;
        });
        registerReceiver(networkReceiver, NetworkConnectivityReceiver.getIntentFilter());
        Controller.INSTANCE.setLastNetworkState(NetworkConnectivityReceiver.isConnect(this));
    }

    @Override
    public int frameId() {
        return R.id.frameContainer;
    }

    private void initViews() {
        menuLayout = findViewById(R.id.menuLayout);
        leftMenu = findViewById(R.id.leftMenu);
        frameLock = findViewById(R.id.frameLock);
        progressLoading = findViewById(R.id.progressLoading);
        mainBar = findViewById(R.id.mainBar);
        mainBarLine = findViewById(R.id.mainBarLine);
    }

    private void initBar() {
        // Maps bottom bar taps to destinations. MENU opens the drawer instead of switching
        // screens, and a section not listed in the switch does nothing.
        mainBar.setSectionListener(section -> {
            switch (section) {
                case CONTACTS: {
                    toContacts();
                    break;
                }
                case FRIENDS: {
                    toFriends();
                    break;
                }
                case MAIN: {
                    toMain();
                    break;
                }
                case MENU: {
                    openDrawer();
                    break;
                }
                case PROMOS: {
                    toPromos();
                    break;
                }
                case CART: {
                    toCart();
                    break;
                }
            }
        });
    }

    private void initDrawerCallback() {
        // The drawer shows the view model's cart stream. Its cart shortcut goes to the same CART
        // screen as the bottom bar.
        leftMenu.setupCartObservable(mainViewModel.cart());
        leftMenu.setCartListener(this::toCart);
        leftMenu.setNavigationItemClickCallback(item -> {
            // The drawer starts its smooth close before routing; the later closeDrawer(false)
            // inside switchFragment only acts if the drawer still reports itself open.
            closeDrawer(true);
            switch (item) {
                case CONTACTS: {
                    toContacts();
                    break;
                }
                case FRIENDS: {
                    toFriends();
                    break;
                }
                case GIFTS: {
                    toGifts();
                    break;
                }
                case MAIN: {
                    toMain();
                    break;
                }
                case LOYALTY: {
                    toLoyalty();
                    break;
                }
                case CATALOG: {
                    toCatalog();
                    break;
                }
                case MY_ORDERS: {
                    toMyOrders();
                    break;
                }
                case NEWS: {
                    toNews();
                    break;
                }
                case PROMOS: {
                    toPromos();
                    break;
                }
                case FEEDBACK: {
                    toFeedback();
                    break;
                }
                case USER_INFO: {
                    switchFragment(Fragments.USER_INFO_TEST);
                    break;
                }
                case SET_AVATAR: {
                    switchFragment(Fragments.SET_AVATAR);
                    break;
                }
                case MAKE_ORDER: {
                    switchFragment(Fragments.MAKE_ORDER);
                    break;
                }
                case NOT_READY_YET: {
                    notReadyYetDev();
                    break;
                }
                case PUSH_TEST: {
                    toPushTest();
                    break;
                }
                case API_TEST: {
                    toApiTest();
                    break;
                }
                case MAIN_SCREEN_TEST: {
                    toMainScreenTest();
                    break;
                }
            }
        });
        leftMenu.setCloseListener(() -> {
            closeDrawer(true);
        });
        leftMenu.setUserClickListener(this::onNavUserClick);
    }

    private void toCart() {
        switchFragment(Fragments.CART);
    }

    private void onNavUserClick() {
        switchFragment(Fragments.INFO);
    }

    /**
     * Top-level destinations (friends, main, news, promos, contacts) switch with
     * Operations.ROOT_TO. The other destinations use the overloads without an Operations value.
     */
    private void toFriends() {
        switchFragment(Fragments.FRIENDS_LEVEL_1, Operations.ROOT_TO);
    }

    private void toGifts() {
        toGifts(true);
    }

    /**
     * Stores TAB_POSITION_ID as 1 when showKingAvailable is true and 0 otherwise. The no-argument
     * toGifts always passes true, so drawer navigation opens tab 1.
     */
    private void toGifts(boolean showKingAvailable) {
        Bundle bundle = new Bundle();
        bundle.putInt("TAB_POSITION_ID", showKingAvailable ? 1 : 0);
        switchFragment(Fragments.GIFTS, bundle);
    }

    private void toMain() {
        switchFragment(Fragments.MAIN, Operations.ROOT_TO);
    }

    private void toLoyalty() {
        switchFragment(Fragments.LOYALTY);
    }

    private void toCatalog() {
        switchFragment(Fragments.ASSORTMENT);
    }

    private void toMyOrders() {
        switchFragment(Fragments.MY_ORDERS);
    }

    private void toNews() {
        switchFragment(Fragments.NEWS, Operations.ROOT_TO);
    }

    private void toPromos() {
        switchFragment(Fragments.PROMO, Operations.ROOT_TO);
    }

    private void toFeedback() {
        switchFragment(Fragments.FEEDBACK_COMMENT);
    }

    private void toContacts() {
        switchFragment(Fragments.CONTACTS_MAP, Operations.ROOT_TO);
    }

    private void toPushTest() {
        switchFragment(Fragments.TEST_PUSH);
    }

    private void toApiTest() {
        switchFragment(Fragments.API_TEST);
    }

    private void toMainScreenTest() {
        switchFragment(Fragments.MAIN_DEBUG);
    }

    private void notReadyYetDev() {
        // Offers CONTACTS_MAP and CART. The label function shows the enum name for CONTACTS_MAP
        // and "else" for any other value. The chosen state travels under FRAGMENTS_TYPE to the
        // NOT_READY_YET screen.
        new SimpleObjectDialog<Fragments>(this).setData(new Fragments[]{Fragments.CONTACTS_MAP, Fragments.CART},
                state -> state == Fragments.CONTACTS_MAP ? state.name() : "else")
                .setSelectCallback(state -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FRAGMENTS_TYPE", state);
                    switchFragment(Fragments.NOT_READY_YET, bundle);
                })
                .make();
    }

    private void sendInviteBySms(InviteData data, String id) {
        try {
            // The id argument carries the full message text, as sendInviteToFriend passes it. The
            // phone number goes through tryAddPlusToStart first. The chooser has a null title. A
            // failure to launch is only printed, and no result arrives in that case.
            startActivityForResult(Intent.createChooser(Utils.getIntentForSms(id, StringExtensionsKt.tryAddPlusToStart(data.getPhone())), null), Consts.SEND_INVITE_SMS_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request code as the chooser variant, so onActivityResult treats both alike.
     */
    private void sendInviteBySmsWithoutChooser(InviteData data, String id) {
        try {
            startActivityForResult(Utils.getIntentForSms(id, StringExtensionsKt.tryAddPlusToStart(data.getPhone())), Consts.SEND_INVITE_SMS_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSmsAppWarning(InviteData data, Dialog dialog) {
        // Used as AddFriendDialog's send callback. The invite goes out only when the user
        // confirms; cancelling leaves the add-friend dialog open.
        DarkDialog.make(this, null, getString(R.string.send_sms_def_app_warning_text),
                getString(R.string.ok), getString(R.string.cancel), true, yes -> {
            if(yes) sendInviteToFriend(data, dialog);
        });
    }

    private void sendInviteToFriend(InviteData data, Dialog dialog) {
        // The analytics action is logged before the request, so failed sends are counted too.
        Analytics.tryAction(this, Analytics.Actions.SEND_INVITE);
        Api.getInstance().mobile().sendInvite(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(id -> {
                    dialog.dismiss();
                    String text = getString(R.string.send_sms_text_s_s, data.getName(), id);
                    Utils.copyToClipBoard(this, text);
                    sendInviteBySms(data, text);
                    return kotlin.Unit.INSTANCE;
                }, t -> {
                    // On failure only the throwable's message is toasted; the dialog stays open,
                    // so the user can try again.
                    toast(t.getMessage());
                    return kotlin.Unit.INSTANCE;
                }));
    }

    private void myFriendAlreadyRegistered(InviteData data, Dialog dialog) {
        new SimpleObjectDialog<Consts.Answer>(this)
                .setTitle("my friend is registered?")
                .setData(Consts.Answer.values(), Enum::name)
                .setSelectCallback(answer -> {
                    sendInviteToFriend(data, dialog);
                })
                .make();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchFragmentEvent<Fragments> event) {
        lock(false);
        showLoading(false);
        Analytics.tryScreen(this, Analytics.Screen.findByFragment(event.state));
        switchFragment(event);
        handleFragmentBehavior(event.state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchFragmentForResultEvent<Fragments> event) {
        // Records the from-to pair in Controller's result table, so a later SetFragmentResultEvent
        // from the target can be matched back to the screen that asked.
        Controller.INSTANCE.fragmentResults().put(event.from, event.to);
        switchForResult(event);
        handleFragmentBehavior(event.to);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetFragmentResultEvent<Fragments> event) {
        // Stores the result under the sending screen, lets the base class return to the waiting
        // screen, and then applies the behavior of whatever state the navigator now shows.
        Controller.INSTANCE.fragmentResults().putResult(event.from, event.result);
        setResult();
        handleFragmentBehavior(navigator.getCurrentState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExternalLinkClickEvent event) {
        Utils.openLink(this, event.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenDrawerEvent event) {
        openDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnBackEvent event) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent event) {
        // A null start screen makes handleAuth fall back to barStartSection.
        handleAuth(null);
    }

    private void setFragmentByOnEvent(Fragments state, Bundle bundle) {
        onEvent(new SwitchFragmentEvent<>(state, bundle));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Deep links from later intents are acted on only when a user is already loaded; otherwise the
     * intent is dropped, not queued.
     */
    private void handleIntent(Intent intent) {
        if(intent!= null && mainViewModel.userLiveData().getValue() != null) {
            deepIntentHandler.handleIntent(intent);
        }
    }

    private void handleAuth(Fragments startFragment) {
        // Example: an AuthEvent passes null, so MAIN becomes the root. Geofences and pushes are
        // refreshed only when the view model already holds a user.
        if(startFragment == null) startFragment = barStartSection;
        switchFragment(startFragment, Operations.ROOT_TO);
        handleFragmentBehavior(startFragment);
        if(mainViewModel.userLiveData().getValue() != null) {
            GeofencesUtils.unsubscribeAndTryGetGeofencesAndPushes(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockEvent event) {
        lock(event.getLock());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent event) {
        showLoading(event.isShow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogOutEvent event) {
        logoutDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowAddFriendDialogEvent event) {
        showAddFriendDialog(event.getInviteData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        toast(event.getMessage());
    }

    @Override
    public void onBackPressed() {
        if (menuLayout.isDrawerOpen(Gravity.LEFT)) {
            menuLayout.closeDrawer(Gravity.LEFT, false);
        } else {
            boolean hasBack = navigator.back();
            if (hasBack) {
                handleFragmentBehavior(navigator.getCurrentState());
            } else if (isMainSectionFragment() && navigator.getCurrentState() != barStartSection) {
                switchFragment(barStartSection, Operations.ROOT_TO);
            } else {
                exitDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // SEND_INVITE_SMS_CODE is the request code used by both SMS invite launches. The result code
        // is ignored.
        // The UpdateEvent is posted sticky so a subscriber that registers later still receives it;
        // the cached invites are dropped, so the invites list loads them again with the one just sent.
        if(requestCode == Consts.SEND_INVITE_SMS_CODE) {
            EventBus.getDefault().postSticky(new UpdateEvent());
            mainViewModel.clearInvites();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // VK's login is started from this activity (VkSocialManager): its result goes on to the
            // screen that asked for it.
            Fragment screen = getSupportFragmentManager().findFragmentById(frameId());
            if (screen != null && requestCode == VKServiceActivity.VKServiceType.Authorization.getOuterCode()) {
                screen.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void updateUserPoints(User user) {
        // A null user, as after the view model is cleared, leaves the drawer header as it was.
        if(user != null) {
            leftMenu.setUserData(user);
        }
    }

    private void showLoading(boolean isShow) {
        // Progress and lock are tied together: hiding progress also removes a lock that a separate
        // LockEvent may have set, because the overlay keeps no count.
        if(isShow) {
            progressLoading.setVisibility(View.VISIBLE);
            lock(true);
        } else {
            progressLoading.setVisibility(View.GONE);
            lock(false);
        }
    }

    private void lock(boolean state) {
        // A single shared overlay, so the last call wins, whichever event made it.
        frameLock.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    private boolean isMainSectionFragment() {
        // False before any behavior has been applied (field still null) and for NON_SECTION
        // screens; onBackPressed and handleFragmentBehavior use it to decide bar visibility and
        // the fall-back to the start section.
        return fragmentBehavior != null && fragmentBehavior.getSection() != Section.NON_SECTION;
    }

    public void warningBlackDialog(String message) {
        DarkDialog.makeWarning(this, message);
    }

    /**
     * Only the positive button finishes the activity; either button dismisses the dialog first.
     */
    private void exitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.close_dialog))
                .setNegativeButton(getResources().getString(R.string.no), (d, i) -> d.dismiss())
                .setPositiveButton(getResources().getString(R.string.yes), (d, i) -> {
                    d.dismiss();
                    finish();
                })
                .show();
    }

    private void logoutDialog() {
        // LOGOUT is logged when the dialog is shown, and LOGOUT_CONFIRM later in logout, so
        // analytics can compare prompts with confirmations.
        Analytics.tryAction(this, Analytics.Actions.LOGOUT);
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.logout_dialog))
                .setNegativeButton(getResources().getString(R.string.no), (d, i) -> d.dismiss())
                .setPositiveButton(getResources().getString(R.string.yes), (d, i) -> {
                    d.dismiss();
                    logout();
                })
                .show();
    }

    private void logout() {
        Analytics.tryAction(this, Analytics.Actions.LOGOUT_CONFIRM);
        // Local state is cleared only after the server call succeeds. The order is view model, API
        // token, user preferences, push data and topic subscriptions, and then AUTH_PHONE becomes
        // the root screen.
        Api.getInstance().account().logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(str -> {
                    Log.v(TAG, "onNext: logout " + str);
                    mainViewModel.clear();
                    Api.getInstance().clearToken();
                    UserPreferences.clear(this);
                    PushPreferences.clearData(this);
                    FirebaseUtils.setTopicsSettings(false);
                    switchFragment(Fragments.AUTH_PHONE, Operations.ROOT_TO);
                    return kotlin.Unit.INSTANCE;
                }));
    }

    private void showAddFriendDialog(InviteData inviteData) {
        // The dialog takes two callbacks. The first routes sending through the SMS-app warning;
        // the second dismisses the dialog and opens CHOOSE_FRIEND to pick an existing contact.
        Analytics.tryAction(this, Analytics.Actions.ADD_FRIEND_DIALOG);
        new AddFriendDialog(this, inviteData,
                this::showSmsAppWarning,
                new ICommand<Dialog>() {
                    @Override
                    public void exec(Dialog dialog) {
                        dialog.dismiss();
                        switchFragment(Fragments.CHOOSE_FRIEND);
                    }
                });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The four overloads all follow the same steps: log analytics, close the drawer without
     * animation, and apply the target's behavior before the switch, so the bar and status bar
     * change together with the transition. A fresh empty Bundle is used when none is given.
     */
    private void switchFragment(Fragments state, Operations ops) {
        Analytics.tryScreen(this, Analytics.Screen.findByFragment(state));
        closeDrawer();
        handleFragmentBehavior(state);
        switchFragment(new SwitchFragmentEvent<>(ops, state, new Bundle()));
    }

    private void switchFragment(Fragments state, Operations ops, Bundle bundle) {
        Analytics.tryScreen(this, Analytics.Screen.findByFragment(state));
        closeDrawer();
        handleFragmentBehavior(state);
        switchFragment(new SwitchFragmentEvent<>(ops, state, bundle));
    }

    private void switchFragment(Fragments state) {
        Analytics.tryScreen(this, Analytics.Screen.findByFragment(state));
        closeDrawer();
        handleFragmentBehavior(state);
        switchFragment(new SwitchFragmentEvent<>(state, new Bundle()));
    }

    /**
     * Used for switches that carry arguments, such as the gifts tab position and the NOT_READY_YET
     * target.
     */
    private void switchFragment(Fragments state, Bundle bundle) {
        Analytics.tryScreen(this, Analytics.Screen.findByFragment(state));
        closeDrawer();
        handleFragmentBehavior(state);
        switchFragment(new SwitchFragmentEvent<>(state, bundle));
    }

    private void switchFragmentForResult(Fragments from, Fragments to) {
        EventBus.getDefault().postSticky(new SwitchFragmentForResultEvent<>(from, to));
    }

    private void setFragmentResult(Fragments from, Object result) {
        EventBus.getDefault().postSticky(new SetFragmentResultEvent<>(from, result));
    }

    private void closeDrawer() {
        closeDrawer(false);
    }

    private void closeDrawer(boolean smooth) {
        // Acts only when the drawer is open, so calling it on every switch costs nothing.
        if (menuLayout.isDrawerOpen(Gravity.LEFT)) {
            menuLayout.closeDrawer(Gravity.LEFT, smooth);
        }
    }

    private void openDrawer() {
        menuLayout.openDrawer(Gravity.LEFT, true);
    }

    private void handleFragmentBehavior(Fragments state) {
        // A null state leaves fragmentBehavior and all window settings unchanged; for example, a
        // failed result lookup keeps the previous screen's bar.
        if(state == null) return;
        fragmentBehavior = state.getBehavior();
        getWindow().setStatusBarColor(getResources().getColor(fragmentBehavior.getStatusBarColor()));
        // Screens whose behavior has no menu also lose the swipe gesture that opens the drawer.
        menuLayout.setWithoutSwipe(!fragmentBehavior.withMenu());
        // The flag is set or cleared on every call, so leaving a fullscreen screen always restores
        // the status bar.
        if(fragmentBehavior.isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The bottom bar and its divider line are shown only for section screens, with the
        // matching section highlighted.
        if (isMainSectionFragment()) {
            mainBar.setVisibility(View.VISIBLE);
            mainBarLine.setVisibility(View.VISIBLE);
            mainBar.setSection(state.getBehavior().getSection());
        } else {
            mainBar.setVisibility(View.GONE);
            mainBarLine.setVisibility(View.GONE);
        }
    }

    public void checkStartFragment() {
        // Without a FRAGMENTS_TYPE extra, a stored token starts a user load. On success MAIN
        // becomes the root and the launch intent's deep link runs, after the load; on any error
        // the user is sent to AUTH_PHONE. Without a token, the LOADING screen is shown.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("FRAGMENTS_TYPE")) {
            if(UserPreferences.haveToken(this)) {
                LoadUserIfTokenExist.afterPushInMainActivity(this, mainViewModel).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LambdaCompletable(() -> {
                            switchFragment(Fragments.MAIN, Operations.ROOT_TO);
                            deepIntentHandler.handleIntent(getIntent());
                            return kotlin.Unit.INSTANCE;
                        }, t -> {
                            switchFragment(Fragments.AUTH_PHONE, Operations.ROOT_TO);
                            return kotlin.Unit.INSTANCE;
                        }));
            } else {
                switchFragment(Fragments.LOADING, Operations.ROOT_TO);
            }
        } else {
            // A null value here makes handleAuth fall back to MAIN. The launch intent's deep link
            // is handled directly, without the loaded-user check in handleIntent; LOADING, which
            // loads the user first, takes it along to the screen it opens.
            Fragments state = (Fragments) getIntent().getExtras().getSerializable("FRAGMENTS_TYPE");
            if (state == Fragments.LOADING) {
                // The whole extras bundle is passed on, so LOADING receives the launch arguments
                // unchanged.
                switchFragment(state, Operations.ROOT_TO, getIntent().getExtras());
            } else {
                handleAuth(state);
                deepIntentHandler.handleIntent(getIntent());
            }
        }
    }
}
