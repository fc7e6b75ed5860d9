/*
 * Builds the main screen: a user points panel, a horizontal row of gifts, a horizontal row of
 * friends and a barcode. On view creation it makes both list adapters, then loads gifts, friends
 * and the barcode in separate requests, and hooks up clicks and pull-to-refresh. User data comes
 * from the shared view model's LiveData, and it also comes from the refresh, which runs the
 * friends, gifts and user requests together and redraws everything at once. Each list switches to
 * a vertical layout with no overscroll when it shows a single placeholder row, either "no items"
 * or a network error, and switches back to horizontal when real items arrive.
 */
package su.priritia.pivnoidvor.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.FriendsMainAdapter;
import su.priritia.pivnoidvor.adapter.GiftsMainAdapter;
import su.priritia.pivnoidvor.adapter.ItemsAdapter;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.model.InviteData;
import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.Friend;
import su.priritia.pivnoidvor.network.model.Gift;
import su.priritia.pivnoidvor.network.model.LoginResponse;
import su.priritia.pivnoidvor.network.model.User;
import su.priritia.pivnoidvor.network.observers.LambdaConsumer;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.BarCodeView;
import su.priritia.pivnoidvor.view.Button;
import su.priritia.pivnoidvor.view.old.MainUserPointsOldView;

public class MainFragment extends BaseFragment {

    private MainUserPointsOldView mainUserPoints;
    private TextView tvAllGifts;
    private RecyclerView rvGifts;
    private Button bAddFriend;
    private RecyclerView rvFriends;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in initFriendsList; request callbacks and setNetworkError use it, so it must exist
     * before any data arrives.
     */
    private FriendsMainAdapter friendsAdapter;
    /**
     * Created in initGiftsList and used the same way as friendsAdapter.
     */
    private GiftsMainAdapter giftsAdapter;
    private Button bToBarcode;
    private BarCodeView barCode;


    @Override
    protected Fragments getFragmentType() {
        return Fragments.MAIN;
    }

    @Override
    protected void initViews(View view) {
        mainUserPoints = view.findViewById(R.id.mainUserPoints);
        tvAllGifts = view.findViewById(R.id.tvAllGifts);
        rvGifts = view.findViewById(R.id.rvGifts);
        bAddFriend = view.findViewById(R.id.bAddFriend);
        rvFriends = view.findViewById(R.id.rvFriends);
        swipeRefreshLayout = view.findViewById(R.id.swipeRoot);
        bToBarcode = view.findViewById(R.id.bToBarcode);
        barCode = view.findViewById(R.id.barCodeView);
    }

    @Override
    protected void onCreateView(View view) {
        // initList must run before getData, because the request callbacks write into the adapters
        // it creates.
        initList();
        getData();
        setListeners();
        setPullToRefresh();
        tryCheckFragmentResult(Fragments.CHOOSE_FRIEND);
        observeData();
    }

    private void observeData() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed; a null user is
        // skipped and the panel keeps its last data.
        mainViewModel.userLiveData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                if (user != null) {
                    setContent(user);
                }
            }
        });
    }

    private void setPullToRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSwipeData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color_4);
    }

    private void setListeners() {
        bAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddFriend(null);
            }
        });
        tvAllGifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllGifts();
            }
        });
        bToBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBarCode();
            }
        });
    }

    private void onAllGifts() {
        switchFragment(Fragments.GIFTS);
    }

    private void getData() {
        getGiftsData();
        getFriendsData();
        setBarCode();
    }

    private void setBarCode() {
        // The subscription is added to the shared disposables as soon as it starts, so the base
        // class can dispose of it.
        mainViewModel.getBarCode().doOnSubscribe(new LambdaConsumer<>(disposable -> {
            disposables.add(disposable);
            return Unit.INSTANCE;
        }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(model -> {
                    barCode.setData(model);
                    return Unit.INSTANCE;
                }));
        // Tapping the barcode opens the same barcode screen as the bToBarcode button.
        barCode.setOnClickListener(view -> toBarCode());
    }

    private void getSwipeData() {
        // zip emits only after all three requests succeed. If any one of them fails, the error
        // branch runs instead, and both lists show the network error.
        Single.zip(Api.getInstance().mobile().getFriends(), Api.getInstance().mobile().getGifts(),
                   mainViewModel.getUserRequest(), (friends, gifts, userResponse) -> new Triple<>(friends, gifts,
                                                                                                  userResponse))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new LambdaSingle<>(
                      friendsGiftsUser -> {
                          stopSwipeRefreshing(swipeRefreshLayout);
                          // Clearing first makes the refresh replace the old rows rather than add
                          // to them.
                          friendsAdapter.removeAll();
                          setFriends(friendsGiftsUser.getFirst());
                          giftsAdapter.removeAll();
                          setGifts(friendsGiftsUser.getSecond());
                          // The third result is cast to LoginResponse to reach its user, so the
                          // user request has to produce that type.
                          setContent(((LoginResponse) friendsGiftsUser.getThird()).user);
                          return Unit.INSTANCE;
                      }, throwable -> {
                    // The spinner is stopped on failure too; otherwise it would keep spinning.
                    stopSwipeRefreshing(swipeRefreshLayout);
                    setNetworkError(friendsAdapter);
                    setNetworkError(giftsAdapter);
                    return Unit.INSTANCE;
                }));
    }

    private void getFriendsData() {
        Api.getInstance().mobile().getFriends()
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new LambdaSingle<>(new Function1<List<Friend>, Unit>() {
               @Override
               public Unit invoke(List<Friend> friends) {
                   setFriends(friends);
                   return Unit.INSTANCE;
               }
           }, new Function1<Throwable, Unit>() {
               @Override
               public Unit invoke(Throwable throwable) {
                   setNetworkError(friendsAdapter);
                   return Unit.INSTANCE;
               }
           }));
    }

    private void stopSwipeRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        // Only clears the spinner if it is showing. Both the success branch and the error branch
        // of the refresh call this.
        if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
    }

    private void setFriends(List<Friend> friends) {
        if (!friends.isEmpty()) {
            // The cast holds because only LinearLayoutManager instances are ever set on these
            // lists. The manager is only replaced when the orientation is wrong, for example after
            // an empty or error state made it vertical.
            if (((LinearLayoutManager) rvFriends.getLayoutManager()).getOrientation() != LinearLayoutManager.HORIZONTAL)
                rvFriends.setLayoutManager(getHorizontalLLManager());
            friendsAdapter.setFriends(friends);
        } else {
            // An empty list shows one placeholder row, laid out vertically so it fills the width.
            rvFriends.setLayoutManager(getVerticalLLManager());
            rvFriends.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            friendsAdapter.setNoFriends();
        }
    }

    private void setNetworkError(ItemsAdapter adapter) {
        // Picks the list by matching the adapter against the two fields; any other adapter is
        // ignored.
        if (adapter.equals(friendsAdapter)){
            friendsAdapter.setNetworkError();
            rvFriends.setLayoutManager(getVerticalLLManager());
            rvFriends.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        } else if (adapter.equals(giftsAdapter)) {
            giftsAdapter.setNetworkError();
            rvGifts.setLayoutManager(getVerticalLLManager());
            rvGifts.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
    }

    private void getGiftsData() {
        Api.getInstance().mobile().getGifts()
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new LambdaSingle<>(new Function1<List<Gift>, Unit>() {
               @Override
               public Unit invoke(List<Gift> gifts) {
                   setGifts(gifts);
                   return Unit.INSTANCE;
               }
           }, new Function1<Throwable, Unit>() {
               @Override
               public Unit invoke(Throwable throwable) {
                   setNetworkError(giftsAdapter);
                   return Unit.INSTANCE;
               }
           }));
    }

    private void setGifts(List<Gift> gifts) {
        // Same layout switching as setFriends, applied to the gifts list.
        if (!gifts.isEmpty()) {
            if (((LinearLayoutManager) rvGifts.getLayoutManager()).getOrientation() != LinearLayoutManager.HORIZONTAL)
                rvGifts.setLayoutManager(getHorizontalLLManager());
            giftsAdapter.setGifts(gifts);
        } else {
            rvGifts.setLayoutManager(getVerticalLLManager());
            rvGifts.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            giftsAdapter.setNoGifts();
        }
    }

    private void initList() {
        initGiftsList();
        initFriendsList();
    }

    private void initGiftsList() {
        giftsAdapter = new GiftsMainAdapter();
        giftsAdapter.setItemClickListener(new ICommand<ListItem>() {
            @Override
            public void exec(ListItem obj) {
                // Only rows of type GIFT open the gifts screen; placeholder rows do nothing.
                if (obj.getItemType() == Consts.ViewType.GIFT)
                    onGift((Gift) obj);
            }
        });
        rvGifts.setLayoutManager(getHorizontalLLManager());
        rvGifts.setAdapter(giftsAdapter);
    }

    private void onGift(Gift gift) {
        toastDev(gift.getName());
        // Passes the tapped gift under "GIFT_ITEM" to the gifts screen.
        switchFragment(Fragments.GIFTS, bundleSerializable("GIFT_ITEM", gift));
    }

    private void initFriendsList() {
        friendsAdapter = new FriendsMainAdapter();
        friendsAdapter.setItemClickListener(new ICommand<ListItem>() {
            @Override
            public void exec(ListItem obj) {
                if (obj.getItemType() == Consts.ViewType.FRIEND) {
                    onFriend((Friend) obj);
                }
                // Tapping the "no friends" placeholder starts the same add-friend flow as the
                // button.
                if (obj.getItemType() == Consts.ViewType.NO_ITEMS) {
                    MainFragment.this.onAddFriend(null);
                }
            }
        });
        rvFriends.setLayoutManager(getHorizontalLLManager());
        rvFriends.setAdapter(friendsAdapter);
    }

    private RecyclerView.LayoutManager getHorizontalLLManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    private RecyclerView.LayoutManager getVerticalLLManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    private void devClick(ListItem obj) {
    }

    private void onFriend(Friend friend) {
        toastDev(friend.getAllNames());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }

    private void toBarCode() {
        switchFragment(Fragments.BARCODE);
    }

    private void setContent(User user) {
        // Runs on every user update, both from the LiveData and from a refresh.
        checkGeoPermissionsStartFindMe();
        mainUserPoints.setData(user);
    }

    @Override
    public void onResult(Object o) {
        // Any result delivered here is cast to InviteData; another type would throw
        // ClassCastException.
        onAddFriend((InviteData) o);
    }
}
