/*
 * Shows the user's orders in a list with two tabs, current and history. The tab to open comes from
 * the fragment's arguments in onCreate. onCreateView then sets the toolbar menu button, builds the
 * adapter once with a loading row and an orders request through mainViewModel, and wires the tab
 * listener. The tabPosition field is shared: the tab listener writes it, and it is read to
 * reselect the tab when the view is rebuilt. noItems hides the tabs and builds a yellow button
 * that opens the catalog.
 */
package su.priritia.pivnoidvor.fragments.orders;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import su.priritia.flowcontrol.helpers.ArgsBuilder;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.OrdersAdapter;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTabListener;
import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

@Deprecated
public class MyOrdersOldFragment extends BaseFragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private OrdersAdapter adapter;

    private static final int TAB_CURRENT_POSITION = 0;
    private static final int TAB_HISTORY_POSITION = 1;
    /**
     * Index of the chosen tab. It starts at 0 (current) and is kept in the fragment, so it
     * survives view recreation.
     */
    private int tabPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tryGetPositionFromBundle();
    }

    /**
     * The argument text "current" maps to 0 and "completed" maps to 1. Missing arguments, null
     * text or any other value leave tabPosition as it was. For example, "completed" gives 1, and
     * setListeners then selects the second tab.
     */
    private void tryGetPositionFromBundle() {
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            String option = ArgsBuilder.create(bundle).text();
            if (option != null)
            {
                switch (option) {
                    case "current":
                        tabPosition = TAB_CURRENT_POSITION;
                        break;
                    case "completed":
                        tabPosition = TAB_HISTORY_POSITION;
                        break;
                }
            }
        }
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.MY_ORDERS;
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View view) {
        setToolbar();

        initList();

        setListeners();
    }

    private void setListeners() {

        // The listener is added before the select below, so a programmatic change to a different
        // tab also goes through onTabSelected and updates tabPosition.
        tabLayout.addOnTabSelectedListener(new SimpleTabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }
        });

        // getTabAt returns null when the position is outside the tabs defined in the layout, so
        // selection is skipped in that case.
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        if (tab != null) {
            tab.select();
        }
    }

    private void initList() {
        // The adapter is kept across view recreation. Only the first pass creates it, adds a
        // loading row and requests data; later passes just reselect the saved tab on the new
        // TabLayout.
        if (adapter == null) {
            adapter = new OrdersAdapter();
            adapter.setItemClickListener((ICommand<ListItem>) obj -> {
                obj.getItemType();
            });


            adapter.addLoading();

            getData();
        } else {
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            if (tab != null) {
                tab.select();
            }
        }

        recyclerView.setAdapter(adapter);
    }

    private void getData() {
        // Orders are requested through the shared mainViewModel, and the result is observed on the
        // main thread.
        mainViewModel.getOrdersRequest()
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSingle<>(
                list -> {
                    return Unit.INSTANCE;
                }
        ));
    }

    /**
     * Hides the tabs and sets up an enabled, auto-resetting yellow button with the assortment text
     * that switches to the catalog.
     */
    private void noItems() {
        tabLayout.setVisibility(View.GONE);

        WorkingButtonModel.yellow()
                .setEnabled(true)
                .setAutoReset()
                .setButtonText(getString(R.string.assortment))
                .setButtonListener(new ICommandVoid() {
                    @Override
                    public void exec() {
                        switchFragment(Fragments.CATALOG);
                    }
                });
    }

    private void setToolbar() {
        // The left toolbar button opens the navigation menu.
        toolbar.setLeftButton(ToolbarButton.MENU, new ICommandVoid() {
            @Override
            public void exec() {
                openMenu();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_my_orders_old;
    }
}
