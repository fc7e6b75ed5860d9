/*
 * Shows a list of shops with route and call actions, an address search, and a button to the
 * contacts map. onCreateView sets up the toolbar, then the button, then the adapter; initList then
 * requests the client's shops and, on the main thread, replaces a loading row with the contacts
 * produced by filter. Loading and the search watcher both end in setData, which replaces the whole
 * list. tryToLike adds or removes a shop subscription on the server and reports success or failure
 * back to the adapter row.
 */
package su.priritia.pivnoidvor.fragments.contacts;

import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.ContactsAdapter;
import su.priritia.pivnoidvor.dialog.FavoriteShopAddedDialog;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.geofences.GeofencesUtils;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.preferences.OtherPreferences;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.ContactItem;
import su.priritia.pivnoidvor.model.LoadingModel;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.ClientSubject;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

@Deprecated
public class ContactsListOldFragment extends BaseFragment {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private YellowButton yellowButton;
    /**
     * Kept as a field after being handed to yellowButton in setListeners.
     */
    private WorkingButtonModel buttonModel;

    private ContactsAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CONTACTS_LIST;
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        yellowButton = view.findViewById(R.id.yellowButton);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View view) {
        setToolbar();
        setListeners();
        initList();
    }

    private void initList() {
        // The adapter has to exist before loading starts, because the load methods add a loading
        // row to it.
        adapter = new ContactsAdapter();
        adapter.setRouteListener(model -> {
            makeRoute(model.getCoordinates());
            return Unit.INSTANCE;
        });
        adapter.setCallListener(model -> {
            onContactPhone(model.getPhone());
            return Unit.INSTANCE;
        });
        recyclerView.setAdapter(adapter);
        getDataChoose();
    }

    /**
     * Any exception from building or starting the call intent is caught; a developer toast and a
     * stack trace are the only signs.
     */
    private void onContactPhone(String phone) {
        try {
            startActivity(Utils.getIntentForPhoneCall(phone));
        } catch (Exception e) {
            toastDev("phone is null");
            e.printStackTrace();
        }
    }

    /**
     * Picks the client-specific shop request; getData is the other loader, reading all shops
     * through mainViewModel.
     */
    private void getDataChoose() {
        getDataForClient();
    }

    private void getData() {
        // The loading row stays visible until setData clears the adapter.
        adapter.addItem(new LoadingModel());
        mainViewModel.getAllShops().subscribe(new SimpleSingle<>(list -> {
            setData(filter(null));
            return Unit.INSTANCE;
        }));
    }

    private void getDataForClient() {
        adapter.addItem(new LoadingModel());
        // observeOn switches the callback to the main thread so the adapter is touched only from
        // the UI thread.
        Api.getInstance().mobile().getShopsForClient()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(list -> {
            setData(filter(null));
            return Unit.INSTANCE;
        }));
    }

    private void setData(List<ContactItem> list) {
        // removeAll drops the loading row and any previous results before the new items are
        // converted and set.
        adapter.removeAll();
        adapter.setItems(UtilsTransform.asListItems(list));
    }

    /**
     * A null predicate returns the base list as is; otherwise Kotlin's filter returns a new list
     * of matches, e.g. three contacts with one match give a one-element list.
     */
    private List<ContactItem> filter(Function1<ContactItem, Boolean> function) {
        if(function != null)
            return CollectionsKt.filter(getFilteredByFilterController(), function);
        return getFilteredByFilterController();
    }

    private List<ContactItem> getFilteredByFilterController() {
        // Returns Kotlin's empty list, so filter starts from no contacts here.
        return CollectionsKt.emptyList();
    }

    private void tryToLike(final boolean toLike, final int id) {
        Single<List<ClientSubject>> single;
        // The flag chooses between adding and removing the subscription; both requests return the
        // client's subjects, which the success callback ignores.
        if(toLike) {
            single = Api.getInstance().push().addSubjectToClient(id);
        } else {
            single = Api.getInstance().push().removeSubjectFromClient(id);
        }
        single.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<>(new Function1<List<ClientSubject>, Unit>() {
                    @Override
                    public Unit invoke(List<ClientSubject> list) {
                        // On success the first-like dialog shows only when liking, the adapter
                        // marks the row, and geofences and pushes are re-requested for the new
                        // subscriptions.
                        if(toLike)
                            showLikeOkDialog();
                        adapter.likeOk(id, toLike);
                        GeofencesUtils.unsubscribeAndTryGetGeofencesAndPushes(getContext());
                        return Unit.INSTANCE;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable e) {
                        // On failure the adapter gets the opposite of the requested state, e.g. a
                        // failed like of shop 7 calls likeError(7, false).
                        adapter.likeError(id, !toLike);
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void showLikeOkDialog() {
        // The preference is saved before the dialog is created, so only the first successful like
        // per install triggers it.
        if(getContext() != null && OtherPreferences.isFirstLike(getContext())) {
            OtherPreferences.saveFirstLike(getContext());
            new FavoriteShopAddedDialog(getContext());
        }
    }

    private void setListeners() {
        // A tap opens the contacts map; auto-reset lets the button be pressed again later.
        buttonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button, new ICommandVoid() {
            @Override
            public void exec() {
                toContactsMap();
            }
        }).setAutoReset().setEnabled(true);

        yellowButton.setData(buttonModel);
    }

    private void toContactsMap() {
        switchFragment(Fragments.CONTACTS_MAP);
    }

    private void setToolbar() {
        toolbar.setLeftButton(ToolbarButton.MENU, this::openMenu);
        toolbar.addRightButton(ToolbarButton.SEARCH, this::onSearch);
    }

    private void onSearch() {
        toolbar.showSearchView(true, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit rebuilds the list from contacts whose address contains the query,
                // ignoring case: "main" matches "12 Main Street".
                setData(filter((item) -> {
                    return item.getContactModel().getAddress().toLowerCase().contains(editable.toString().toLowerCase());
                }));
            }
        });
    }

    /**
     * Opens the contacts filter screen.
     */
    private void onFilter() {
        switchFragment(Fragments.CONTACTS_FILTER);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_contacts_list_old;
    }
}
