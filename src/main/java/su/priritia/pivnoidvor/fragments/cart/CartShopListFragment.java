/*
 * Shows shops as contacts in a RecyclerView with ContactsChooseAdapter. Tapping an entry returns
 * it as a fragment result for MAKE_ORDER, and the call action opens a phone-app chooser. The
 * yellow button replaces this screen with the shop map. The toolbar offers back and a search box
 * that filters entries by address. The filtered list is built from getFilteredByFilterController
 * and pushed into the adapter through setData.
 */
package su.priritia.pivnoidvor.fragments.cart;

import android.content.Intent;
import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import su.priritia.flowcontrol.navigation.Operations;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.ContactsChooseAdapter;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.model.ContactModel;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

@Deprecated
public class CartShopListFragment extends BaseFragment {
    @Override
    protected int getLayout() {
        return R.layout.fragment_cart_shop_list;
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CART_SHOP_LIST;
    }


    private RecyclerView recyclerView;
    private ContactsChooseAdapter adapter;
    private WorkingButtonModel buttonModel;
    private Toolbar toolbar;
    private YellowButton yellowButton;

    @Override
    protected void initViews(final View view) {
        toolbar = view.findViewById(R.id.toolbar);
        yellowButton = view.findViewById(R.id.yellowButton);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(final View view) {
        setToolbar();
        setListeners();
        initList();
    }

    private void initList() {
        adapter = new ContactsChooseAdapter();
        // Two separate callbacks: choosing a row selects the shop, while the call action only
        // dials and leaves this screen open.
        adapter.setChooseListener(new ICommand<ContactModel>() {
            @Override
            public void exec(ContactModel contactModel) {
                chooseShop(contactModel);
            }
        });
        adapter.setCallListener(new ICommand<ContactModel>() {
            @Override
            public void exec(ContactModel contactModel) {
                onContactPhone(contactModel.getPhone());
            }
        });
        recyclerView.setAdapter(adapter);
        getDataChoose();
    }

    private void getDataChoose() {
        getDataForClient();
    }

    private void getData() {
    }

    private void getDataForClient() {
    }

    private void chooseShop(ContactModel contactModel) {
        toastDev("ChooseShop");
        // Hands the chosen ContactModel back as the result keyed by MAKE_ORDER.
        setFragmentResult(Fragments.MAKE_ORDER, contactModel);
    }

    private void onContactPhone(String phone) {
        try {
            // Wrapped in a chooser with no title. Any exception from building or starting the
            // intent is caught and logged with a dev toast, so a bad number does not crash the
            // screen.
            startActivity(Intent.createChooser(Utils.getIntentForPhoneCall(phone), null));
        } catch (Exception e) {
            toastDev("phone is null");
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Created already enabled, unlike the auth screens' buttons, which wait for valid input
        // before enabling.
        buttonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow,
                R.drawable.shape_yellow_button, new ICommandVoid() {
            @Override
            public void exec() {
                toContactsMap();
            }
        }).setAutoReset().setEnabled(true);
        yellowButton.setData(buttonModel);
    }

    private void toContactsMap() {
        // Uses REPLACE_TO, so the map replaces this list instead of using the default switch.
        switchFragment(Operations.REPLACE_TO, Fragments.CART_SHOP_MAP);
    }

    private void setToolbar() {
        toolbar.setLeftButton(ToolbarButton.BACK, new ICommandVoid() {
            @Override
            public void exec() {
                back();
            }
        });
        toolbar.addRightButton(ToolbarButton.SEARCH, new ICommandVoid() {
            @Override
            public void exec() {
                onSearch();
            }
        });

    }

    private void onFilter() {
        switchFragment(Fragments.CONTACTS_FILTER);
    }

    private void onSearch() {
        // Every edit of the search text rebuilds the whole adapter contents from the filter
        // result.
        toolbar.showSearchView(true, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                setData(
                        filter(new Function1<ContactModel, Boolean>() {
                            @Override
                            public Boolean invoke(ContactModel contactModel) {
                                // Matching is a case-insensitive substring test on the address: a
                                // query of "len" matches an address "ul. Lenina 5" because both
                                // sides are lowercased first.
                                return contactModel.getAddress().toLowerCase().contains(editable.toString().toLowerCase());
                            }
                        }));
            }
        });
    }

    private void setData(List<ContactModel> data) {
        // The old items are cleared first so that earlier search results do not remain next to the
        // new ones.
        adapter.removeAll();
        adapter.setItems(UtilsTransform.asListItems(data));
    }

    private List<ContactModel> filter(Function1<ContactModel, Boolean> predicate) {
        // A null predicate skips filtering and returns the source list as is.
        return predicate != null ? CollectionsKt.filter(getFilteredByFilterController(), predicate) : getFilteredByFilterController();
    }

    private List<ContactModel> getFilteredByFilterController() {
        return CollectionsKt.emptyList();
    }
}
