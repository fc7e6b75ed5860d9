/*
 * Shows two gift lists in one RecyclerView and swaps which adapter is attached when a tab is
 * picked. onCreateView wires the tab listener, the toolbar menu button and both adapters; each
 * adapter is built once, starts with a loading item and is filled by its own loader. Personal
 * gifts come from the gifts API call and are tagged as personal before reaching the adapter on the
 * main thread, while the shop gets a single placeholder item. Buying a gift through the shop
 * adapter calls the buy API and, on success, reloads the personal list without changing the
 * attached adapter.
 */
package su.priritia.pivnoidvor.fragments.gifts;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.GiftAdapter;
import su.priritia.pivnoidvor.adapter.ItemsAdapter;
import su.priritia.pivnoidvor.dialog.DarkDialog;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTabListener;
import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.model.NoItemsModel;
import su.priritia.pivnoidvor.model.TitleAndDesc;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.Gift;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

public class GiftsOldFragment extends BaseFragment {

    private static final Consts.GiftType START_TYPE = Consts.GiftType.PERSONAL;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;

    private GiftAdapter shopAdapter;
    private GiftAdapter personalAdapter;

    private Gift gift;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is set only when an arguments bundle exists and holds a value under this key;
        // otherwise it stays null.
        if(getArguments() != null && getArguments().getSerializable("GIFT_ITEM") != null) {
            gift = (Gift) getArguments().getSerializable("GIFT_ITEM");
        }
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GIFTS;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_gifts;
    }

    @Override
    protected void initViews(View v) {

        toolbar = v.findViewById(R.id.toolbar);
        tabLayout = v.findViewById(R.id.tabLayout);
        recyclerView = v.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View view) {
        setListeners();
        setToolbar();
        initList();
    }

    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new SimpleTabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position maps to a gift type through findByPosition, and the type switch
                // handles only SHOP and PERSONAL, so any other type leaves the current adapter in
                // place.
                setToRecycler(Consts.GiftType.findByPosition(tab.getPosition()));
            }
        });
    }

    /**
     * switchRecycler is true on the first load so the personal list is attached once data arrives;
     * after a purchase it is false, so the tab the user is on stays shown. Because observeOn comes
     * before map, the tagging also runs on the main thread.
     */
    private void getPersonalData(final boolean switchRecycler) {
        Api.getInstance().mobile().getGifts()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new SetLocalType(Consts.GiftType.PERSONAL))

                .subscribe(new SimpleSingle<>(list -> {

                    setPersonal(list);

                    if(switchRecycler) {
                        setToRecycler(Consts.GiftType.PERSONAL);
                    }

                    // The Kotlin-typed callback must return Unit, which is why every lambda here
                    // ends this way.
                    return Unit.INSTANCE;
                }));
    }

    // The shop has no data source yet, so only a placeholder item is shown
    private void getShopData() {

        setWipData(getWipData());
    }

    private Unit shopLoaded(List<Gift> list) {
        setShop(list);
        return Unit.INSTANCE;
    }

    private List<ListItem> getWipData() {
        List<ListItem> items = new ArrayList<>();
        // getResources needs the fragment attached, so when it is detached the list stays empty
        // and the shop shows no placeholder.
        if(isAdded()) items.add(new NoItemsModel(new TitleAndDesc(getResources()
                .getString(R.string.gift_shop_no_item_title), null)));
        return items;
    }

    private void setWipData(List<ListItem> items) {
        // Clearing first removes the loading item added when the adapter was created, so only the
        // new content remains.
        shopAdapter.removeAll();
        shopAdapter.setItems(items);
    }

    private void setPersonal(List<Gift> gifts) {
        personalAdapter.removeAll();
        personalAdapter.setGifts(gifts);
    }

    private void setShop(List<Gift> gifts) {
        shopAdapter.removeAll();
        shopAdapter.setGifts(gifts);
    }

    /**
     * The personal adapter is set up first because it is the one attached to the RecyclerView at
     * startup.
     */
    private void initList() {
        initPersonalAdapter();
        initShopAdapter();
    }

    private void setToRecycler(ItemsAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    private void setToRecycler(Consts.GiftType type) {
        switch (type) {
            case SHOP:
                setToRecycler(shopAdapter);
                break;

            case PERSONAL:
                setToRecycler(personalAdapter);
                break;
        }
    }

    private void initShopAdapter() {
        // The null check keeps an adapter and its loaded data across view recreation, so a load
        // starts only when the adapter is first created.
        if(shopAdapter == null) {
            shopAdapter = new GiftAdapter();
            shopAdapter.setAddListener(gift -> {
                tryBuy(gift);
                return Unit.INSTANCE;
            });
            shopAdapter.addLoading();
            getShopData();
        }
    }

    private void initPersonalAdapter() {
        if(personalAdapter == null) {
            personalAdapter = new GiftAdapter();
            personalAdapter.addLoading();
            getPersonalData(true);
        }

        // This runs even when the adapter already existed, so every new view starts with the
        // personal list attached.
        recyclerView.setAdapter(personalAdapter);
    }

    @SuppressWarnings("unused")
    private void addToCart(Gift item) {
        mainViewModel.cart().addToCart(item);
    }

    private void tryBuy(Gift item) {
        Api.getInstance().mobile().buyGift(item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(responseStatus -> {

                    // The reply can arrive after the fragment is detached, when getContext and
                    // getString cannot be used, so both callbacks check isAdded first.
                    if(isAdded()) {
                        DarkDialog.makeWarning(getContext(), getString(R.string.buy_gift_ok));
                        getPersonalData(false);
                    }

                    return Unit.INSTANCE;
                }, e -> {

                    if(isAdded()) {
                        // An error whose message equals "NoMoney", ignoring case, gets a warning
                        // dialog; any other message is shown as a toast.
                        if("NoMoney".equalsIgnoreCase(e.getMessage())) {
                            DarkDialog.makeWarning(getContext(), getString(R.string.no_money_no_honey));
                        }else{
                            toast(e.getMessage());
                        }
                    }

                    return Unit.INSTANCE;
                }));
    }

    private void setToolbar() {
        toolbar.setLeftButton(ToolbarButton.MENU, this::openMenu);
    }

    private void onCart() {
        switchFragment(Fragments.CART);
    }

    /**
     * Sets the given local type on every gift in place and returns the same list, so an empty list
     * passes through untouched.
     */
    private static class SetLocalType implements Function<List<Gift>, List<Gift>> {

        private final Consts.GiftType localType;

        public SetLocalType(Consts.GiftType localType) {
            this.localType = localType;
        }

        @Override
        public List<Gift> apply(List<Gift> gifts) throws Exception {
            CollectionsKt.forEach(gifts, gift -> {
                gift.setLocalType(localType);
                return Unit.INSTANCE;
            });
            return gifts;
        }
    }

    @SuppressWarnings("Anonymous2MethodRef")
    private static class FlatMapGifts implements Function<List<Gift>, Iterable<Gift>> {

        @Override
        public Iterable<Gift> apply(List<Gift> gifts) throws Exception {
            return gifts;
        }
    }
}
