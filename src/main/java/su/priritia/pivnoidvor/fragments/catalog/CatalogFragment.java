/*
 * Catalog screen with a toolbar, a tab strip and one list. onCreateView wires the tab listener,
 * then the toolbar buttons, then checkConfig, which installs a placeholder adapter holding a
 * no-items title and a pre-order entry whose phone link starts a call. Tab selection, search input
 * and product updates all go to the catalog adapter together with the toolbar's current search
 * text, and each of those calls is skipped while that adapter is null. Opening an item or the cart
 * goes through switchFragment with the target screen type.
 */
package su.priritia.pivnoidvor.fragments.catalog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import su.priritia.flowcontrol.helpers.ArgsBuilder;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.CatalogAdapter;
import su.priritia.pivnoidvor.adapter.NoItemCatalogAdapter;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.HardCodeUtils;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTabListener;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.CatalogItemModel;
import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.model.NoItemsModel;
import su.priritia.pivnoidvor.model.TitleAndDesc;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.GroupItem;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.CartWithCounter;
import su.priritia.pivnoidvor.view.CustomView;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

public class CatalogFragment extends BaseFragment {

    /**
     * Created on the first initNoList call and reused afterwards, so getNoData and the phone
     * listener run only once per fragment instance.
     */
    private NoItemCatalogAdapter noItemsAdapter;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private CatalogAdapter adapter;
    /**
     * Position of the last selected tab, written by the tab listener.
     */
    private int currentTab;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CATALOG;
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View view) {
        // All three steps read views bound in initViews: tabLayout, toolbar and recyclerView in
        // that order.
        setListeners();
        setToolbar();
        checkConfig();
    }

    private void getData() {
        getCatalogGroups();
    }

    private void getCatalogGroups() {
        // Requests the groups with a null argument and hands the emitted list to getGroupsItems;
        // the lambda returns Unit because SimpleSingle takes a Kotlin function.
        Api.getInstance().catalog().getGroups(null)
                .subscribe(new SimpleSingle<>((list) -> {
                    getGroupsItems(list);
                    return Unit.INSTANCE;
                }));
    }

    private void getGroupsItems(List<GroupItem> list) {
    }

    /**
     * Tabs are rebuilt from the products before the strip is shown, then the adapter gets the
     * products and is switched to tab index -1 with the current search text.
     */
    private void setToAdapter(List<CatalogItemModel> list) {
        addTabs(list);
        tabLayout.setVisibility(View.VISIBLE);
        if(adapter != null) {
            adapter.setProducts(list);
            adapter.switchToTab(-1, toolbar.getSearchText(), true);
        }
    }

    private void addTabs(List<CatalogItemModel> list) {
    }

    private void initList() {
    }

    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new SimpleTabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is stored, but the adapter is switched by the tab's title text; a
                // tab without text only scrolls the list to the top.
                currentTab = tab.getPosition();
                recyclerView.smoothScrollToPosition(0);
                if(adapter != null) {
                    CharSequence title = tab.getText();
                    if(title != null) {
                        adapter.switchToTab(
                                title.toString(),
                                toolbar.getSearchText());
                    }
                }
            }
        });
    }

    private void checkConfig() {
        initNoList();
    }

    private void initNoList() {
        // Only the creation is guarded; the adapter is set on recyclerView on every call, so the
        // placeholder replaces whatever adapter was shown.
        if(noItemsAdapter == null) {
            noItemsAdapter = new NoItemCatalogAdapter();
            noItemsAdapter.setPhoneListener(phoneNumber -> {
                onPhoneNumber(phoneNumber);
                return Unit.INSTANCE;
            });
            getNoData();
        }
        recyclerView.setAdapter(noItemsAdapter);
    }

    private void getNoData() {
        List<ListItem> list = new ArrayList<>();
        // getResources needs an attached fragment, so the title row is added only when isAdded;
        // the pre-order row is always appended, giving two rows when attached and one otherwise.
        if(isAdded()) {
            list.add(new NoItemsModel(
                    new TitleAndDesc(
                            getResources().getString(R.string.catalog_no_items_title), null)));
        }
        list.add(HardCodeUtils.getPreOrderModel());
        if(noItemsAdapter !=null)
            noItemsAdapter.setItems(list);
    }

    private void onPhoneNumber(String phone) {
        Activity act = getActivity();
        // Without an activity nothing happens; any exception from building or starting the call
        // intent, such as no app to handle it, is caught and printed.
        if(act!=null) {
            try {
                act.startActivity(Utils.getIntentForPhoneCall(phone, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_catalog;
    }

    /**
     * The model travels as a serializable argument, which the CATALOG_ITEM screen reads back with
     * ArgsBuilder in its onCreate.
     */
    private void onItem(CatalogItemModel item) {
        switchFragment(Fragments.CATALOG_ITEM,
                ArgsBuilder.Companion.create().serializable(item).bundle());
    }

    private void setToolbar() {
        toolbar.setLeftButton(ToolbarButton.MENU, this::openMenu);
        toolbar.addRightCustomViewWithWrapper(makeCartView(),
                (w) -> { onCart(); });
        // Tapping search opens the search field; after every edit the full text goes to search, so
        // the adapter's search runs on each keystroke.
        toolbar.addRightButton(ToolbarButton.SEARCH, () -> {
            toolbar.showSearchView(true, new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    search(editable.toString());
                }
            });
        });
    }

    private void search(String query) {
        if(adapter != null) {
            adapter.search(query);
        }
    }

    /**
     * Returns null when the fragment has no context; otherwise a cart icon with its counter set to
     * 0 and updated before it is placed in the toolbar.
     */
    private CustomView makeCartView() {
        Context ctx = getContext();
        if(ctx != null) {
            CartWithCounter view = new CartWithCounter(getContext());
            view.setData(0);
            view.update();
            return view;
        }
        return null;
    }

    private void onCart() {
        switchFragment(Fragments.CART);
    }

}
