/*
 * Friends screen with two tabs, active friends and sent invites, each backed by its own adapter.
 * The RecyclerView is switched between the two adapters on tab selection. On creation, and on
 * every resume after a pause, it fetches invites and friends in parallel and derives a
 * FriendsState from both. That state decides whether the tab bar is shown, whether the toolbar add
 * button is added, and what each list contains. Removing the last invite reloads everything. An
 * UpdateEvent, received only while resumed, refreshes just the invite list.
 */
package su.priritia.pivnoidvor.fragments.friends;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import kotlin.Triple;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.Consts.FriendsState;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.ItemsAdapter;
import su.priritia.pivnoidvor.adapter.MyFriendsAdapter;
import su.priritia.pivnoidvor.behavior.SetupPromocodeBehavior;
import su.priritia.pivnoidvor.events.UpdateEvent;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.Analytics;
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTabListener;
import su.priritia.pivnoidvor.model.HaveMoreInvites;
import su.priritia.pivnoidvor.model.InviteData;
import su.priritia.pivnoidvor.model.LoadingModel;
import su.priritia.pivnoidvor.model.NoFriendsInvitesSent;
import su.priritia.pivnoidvor.model.NoFriendsNoInvites;
import su.priritia.pivnoidvor.model.TitleAndDesc;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.Friend;
import su.priritia.pivnoidvor.network.model.Invite;
import su.priritia.pivnoidvor.network.observers.LambdaConsumer;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.MyPromoCodeView;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

@Deprecated
public class FriendsOldFragment extends BaseFragment {

    /**
     * Tab positions that also index the adapters array, so the array order must match the tab
     * order.
     */
    private static final int ACTIVE = 0;
    private static final int INVITE = 1;
    private final MyFriendsAdapter activeAdapter = new MyFriendsAdapter();
    private final MyFriendsAdapter inviteAdapter = new MyFriendsAdapter();

    private Consts.FriendsState state;

    /**
     * Position of the last selected tab; selectTabWhenDataLoad compares against it after a reload.
     */
    private int selectedTab = ACTIVE;

    private final ItemsAdapter[] adapters = new ItemsAdapter[]{activeAdapter, inviteAdapter};
    private WorkingButtonModel buttonModel;
    private boolean showAdd;
    /**
     * Set on pause and never cleared, so every resume after the first pause reloads the data.
     */
    private boolean paused;

    /**
     * Subscription of the current getData load, kept so that the next getData can dispose it
     * before starting a new one.
     */
    private Disposable dataDisposable;

    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private MyPromoCodeView myPromoCodeView;
    private Toolbar toolbar;


    @Override
    protected Fragments getFragmentType() {
        return Fragments.FRIENDS_LEVEL_1;
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabLayout);
        myPromoCodeView = view.findViewById(R.id.myPromoCodeView);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View view) {
        setToolbar();

        initList();
        initWorkingButton();

        setListeners();

        // Runs after setListeners, so a tab and its adapter are already attached when the loading
        // row is added.
        getData(false);

        tryCheckFragmentResult(Fragments.CHOOSE_FRIEND);

    }

    /**
     * Treats any delivered result as InviteData and passes it to onAddFriend; a result of another
     * type throws ClassCastException here.
     */
    @Override
    public void onResult(Object data) {
        onAddFriend((InviteData) data);
    }

    private void initWorkingButton() {
        // The same model is placed inside the HaveMoreInvites and NoFriendsNoInvites placeholders,
        // so their buttons call onAddFriend with null, just like the toolbar add button.
        buttonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button, () -> onAddFriend(null));
        buttonModel
                .setEnabled(true)
                .setAutoReset();
    }

    /**
     * Full reload. It disposes any load still in flight, clears both lists and shows a loading row
     * in the active list. It refreshes the promo code separately, then zips invites and friends.
     * zip waits for both requests and fails if either fails, so a state is never derived from only
     * one of them.
     */
    private void getData(boolean afterRemoveInvite) {
        if (dataDisposable != null) {
            dataDisposable.dispose();
        }
        activeAdapter.removeAll();
        inviteAdapter.removeAll();
        activeAdapter.addItem(new LoadingModel());
        getProfileInfo();

        Single<List<Invite>> getInvites = mainViewModel.getInvitesRequest();
        Single<List<Friend>> getFriends = Api.getInstance().mobile().getFriends();

        Single<Triple<FriendsState, List<Friend>, List<Invite>>> zip =
                Single.zip(getInvites, getFriends, (invites, friends) -> {
                    FriendsState friendState = FriendsState.getFriendState(friends, invites);
                    return new Triple<>(friendState, friends, invites);
                });

        zip
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new LambdaConsumer<Disposable>(disposable -> {
                    dataDisposable = disposable;
                    disposables.add(disposable);
                    return Unit.INSTANCE;
                }))
                .subscribe(new SimpleSingle<Triple<FriendsState, List<Friend>, List<Invite>>>(invitesFriendsTriple -> {
                    // The response can arrive after the fragment is detached; views are touched
                    // only while it is still added.
                    if (isAdded()) {
                        setStateAndData(invitesFriendsTriple, afterRemoveInvite);
                    }
                    return Unit.INSTANCE;
                }));
    }

    /**
     * Fills the promo code view from the profile. It runs alongside the friends load and is not
     * disposed by a later getData, only through disposables.
     */
    private void getProfileInfo() {
        Api.getInstance()
                .mobile()
                .getProfileInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new LambdaConsumer<Disposable>(disposable -> {
                    disposables.add(disposable);
                    return Unit.INSTANCE;
                }))
                .subscribe(new SimpleSingle<>(profileInfo -> {
                    new SetupPromocodeBehavior(myPromoCodeView).invoke(profileInfo.promoCode);
                    return Unit.INSTANCE;
                }));
    }

    /**
     * Same parallel fetch and state derivation as getData, but it only updates the state-driven
     * views and leaves both adapters untouched.
     */
    private void getState() {
        Single<List<Invite>> getInvites = mainViewModel.getInvitesRequest();
        Single<List<Friend>> getFriends = Api.getInstance().mobile().getFriends();

        Single<Triple<FriendsState, List<Friend>, List<Invite>>> zip =
                Single.zip(getInvites, getFriends, (invites, friends) -> {
                    FriendsState friendState = FriendsState.getFriendState(friends, invites);
                    return new Triple<>(friendState, friends, invites);
                });

        zip
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(invitesFriendsTriple -> {
                    setState(invitesFriendsTriple);
                    return Unit.INSTANCE;
                }));
    }

    /**
     * Replaces only the invite list, and forces the tab bar visible so the invite tab can be
     * reached even when the last computed state had hidden it.
     */
    private void updateInvites() {
        mainViewModel.getInvitesRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(list -> {
                    inviteAdapter.setItems(UtilsTransform.asListItems(list));
                    if (tabLayout.getVisibility() != View.VISIBLE) {
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                    return Unit.INSTANCE;
                }));
    }

    private void setState(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple) {
        state = invitesFriendsTriple.getFirst();
        updateViewsState(invitesFriendsTriple.getFirst());
    }

    /**
     * The tab bar and toolbar are updated first, then the per-state method fills the adapters. A
     * state without a case here leaves the loading row added by getData in place.
     */
    private void setStateAndData(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple, boolean afterRemoveInvite) {
        state = invitesFriendsTriple.getFirst();
        updateViewsState(invitesFriendsTriple.getFirst());
        switch (invitesFriendsTriple.getFirst()) {
            case NO_ACTIVE__NO_INVITE:
                noActiveNoInvites(invitesFriendsTriple, afterRemoveInvite);
                break;
            case NO_ACTIVE__INVITE_SENT:
                noActiveInviteSent(invitesFriendsTriple, afterRemoveInvite);
                break;
            case ACTIVE_MAX__NO_MORE_INVITE:
                activeMaxNoMoreInvites(invitesFriendsTriple, afterRemoveInvite);
                break;
            case ACTIVE_LESSER_THAN_MAX__NO_INVITE:
                activeNotMaxNoInvites(invitesFriendsTriple, afterRemoveInvite);
                break;
            case ACTIVE_LESSER_THAN_MAX__INVITE_SENT:
                activeNotMaxInvitesSent(invitesFriendsTriple, afterRemoveInvite);
                break;
        }
    }

    /**
     * Tabs are hidden for NO_ACTIVE__NO_INVITE and ACTIVE_MAX__NO_MORE_INVITE, where only the
     * active list receives content. The other three states show the tabs and add the toolbar add
     * button. This method never removes that button; only addAddButton and onPause clear it.
     */
    private void updateViewsState(FriendsState state) {
        switch (state) {
            case NO_ACTIVE__NO_INVITE:
                tabLayout.setVisibility(View.GONE);
                break;
            case NO_ACTIVE__INVITE_SENT:
                tabLayout.setVisibility(View.VISIBLE);
                addAddButton();
                break;
            case ACTIVE_MAX__NO_MORE_INVITE:
                tabLayout.setVisibility(View.GONE);
                break;
            case ACTIVE_LESSER_THAN_MAX__NO_INVITE:
                tabLayout.setVisibility(View.VISIBLE);
                addAddButton();
                break;
            case ACTIVE_LESSER_THAN_MAX__INVITE_SENT:
                tabLayout.setVisibility(View.VISIBLE);
                addAddButton();
                break;
        }
    }

    //state = ACTIVE_LESSER_THAN_MAX, INVITE = 0
    //show active table
    private void activeNotMaxNoInvites(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple,
                                       boolean afterRemoveInvite) {
        // With no invites, the invite tab gets a HaveMoreInvites card carrying the shared add
        // button. addItem appends, so this relies on getData having emptied inviteAdapter.
        HaveMoreInvites haveMoreInvites = new HaveMoreInvites(new TitleAndDesc(
                getString(R.string.active_not_max_no_invites_title),
                getString(R.string.active_not_max_no_invites_desc)
        ), buttonModel);

        // removeAll drops the loading row added by getData before the friends are set.
        activeAdapter.removeAll();
        activeAdapter.setItems(UtilsTransform.asListItems(invitesFriendsTriple.getSecond()));
        inviteAdapter.addItem(haveMoreInvites);

        selectTabWhenDataLoad(ACTIVE, afterRemoveInvite);
    }

    private void activeNotMaxInvitesSent(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple,
                                         boolean afterRemoveInvite) {
        activeAdapter.removeAll();
        activeAdapter.setItems(UtilsTransform.asListItems(invitesFriendsTriple.getSecond()));
        inviteAdapter.setItems(UtilsTransform.asListItems(invitesFriendsTriple.getThird()));

        selectTabWhenDataLoad(ACTIVE, afterRemoveInvite);
    }

    private void activeMaxNoMoreInvites(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple,
                                        boolean afterRemoveInvite) {
        activeAdapter.removeAll();
        activeAdapter.setItems(UtilsTransform.asListItems(invitesFriendsTriple.getSecond()));
        selectTabWhenDataLoad(ACTIVE, afterRemoveInvite);
    }

    /**
     * No active friends but pending invites: the active tab shows an explanatory placeholder and
     * the invite tab lists the invites.
     */
    private void noActiveInviteSent(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple, boolean afterRemoveInvite) {
        NoFriendsInvitesSent currentModel = new NoFriendsInvitesSent(new TitleAndDesc(
                getString(R.string.no_friends_invites_sent_title),
                getString(R.string.no_friends_invites_sent_desc)
        ));
        activeAdapter.removeAll();
        activeAdapter.addItem(currentModel);

        inviteAdapter.setItems(UtilsTransform.asListItems(invitesFriendsTriple.getThird()));
        selectTabWhenDataLoad(ACTIVE, afterRemoveInvite);
    }

    /**
     * No friends and no invites: only the active list gets content, a placeholder with the add
     * button. updateViewsState has already hidden the tab bar.
     */
    private void noActiveNoInvites(Triple<FriendsState, List<Friend>, List<Invite>> invitesFriendsTriple, boolean afterRemoveInvite) {
        NoFriendsNoInvites currentModel = new NoFriendsNoInvites(
                new TitleAndDesc(
                        getString(R.string.no_active_no_invite_title),
                        getString(R.string.no_active_no_invite_desc)
                ),
                buttonModel
        );
        activeAdapter.removeAll();
        activeAdapter.addItem(currentModel);
        selectTabWhenDataLoad(ACTIVE, afterRemoveInvite);
    }

    /**
     * Every caller passes ACTIVE. The tab is selected when the tab bar is hidden, so the invite
     * list cannot stay attached behind hidden tabs, or when that tab is already selected.
     * Reselecting it fires onTabReselected, which re-attaches the adapter. Example: with the user
     * on the invite tab (selectedTab 1), tabs visible and afterRemoveInvite false, neither branch
     * runs and the invite list stays shown. After an invite removal the ACTIVE tab is forced
     * regardless.
     */
    private void selectTabWhenDataLoad(int position, boolean afterRemoveInvite) {
        if (tabLayout.getVisibility() != View.VISIBLE || selectedTab == position) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(position);
            if (tabAt != null) {
                tabAt.select();
            }
        }
        if (afterRemoveInvite) {
            try {
                TabLayout.Tab tabAt = tabLayout.getTabAt(ACTIVE);
                if (tabAt != null) {
                    tabAt.select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setListeners() {
        // Selecting a tab records its position and installs a fresh layout manager with the
        // matching adapter. Reselection does the same, so that a reload can re-attach the current
        // adapter.
        tabLayout.addOnTabSelectedListener(new SimpleTabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapters[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabSelected(tab);
            }
        });

        // Attaches the initial adapter at once. The layout needs a tab at selectedTab; otherwise
        // getTabAt returns null and this line throws.
        tabLayout.getTabAt(selectedTab).select();
    }

    private void initList() {
        initActiveAdapter();
        initInviteAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initInviteAdapter() {
        inviteAdapter.setRemoveInviteListener(invite -> {
            removeInvite(invite);
            return Unit.INSTANCE;
        });
    }

    private void initActiveAdapter() {
        activeAdapter.setToLoyaltyListener(() -> {
            switchFragment(Fragments.LOYALTY);
            return Unit.INSTANCE;
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.my_friends);
    }

    /**
     * Clears first, so repeated state updates leave a single add button.
     */
    private void addAddButton() {
        toolbar.clearRightButtons();
        toolbar.addRightButton(ToolbarButton.ADD, () -> onAddFriend(null));
    }

    /**
     * Removes the invite on the server while a loading indicator is shown. On success the row is
     * removed locally by position, where -1 means it is no longer in the adapter. Once the invite
     * list is empty, the whole screen reloads with afterRemoveInvite set, so the state is
     * recomputed and the ACTIVE tab is shown.
     */
    private void removeInvite(Invite invite) {
        Analytics.tryAction(getContext(), Analytics.Actions.REMOVE_INVITE);

        showLoading(true);

        Api.getInstance().mobile().removeInvite(invite.userPhone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(ignored -> {
                    showLoading(false);
                    int pos = inviteAdapter.findItemPosition(invite);
                    if (pos != -1) {
                        inviteAdapter.removeAt(pos);
                    }
                    if (inviteAdapter.getItemCount() == 0) {
                        getData(true);
                    }
                    return Unit.INSTANCE;
                }, e -> {
                    showLoading(false);
                    toast(e.getMessage());
                    return Unit.INSTANCE;
                }));
    }

    /**
     * Registered only between onResume and onPause, so events sent while paused are not received
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateEvent event) {
        updateInvites();
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is false on the first resume, so the initial load from onCreateView is not
        // repeated.
        EventBus.getDefault().register(this);
        if (paused) {
            getData(false);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        EventBus.getDefault().unregister(this);
        // Toolbar buttons are cleared on pause. The reload on the next resume re-adds them through
        // updateViewsState when the state allows it.
        toolbar.clearRightButtons();
        super.onPause();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_friends_old;
    }
}
