/*
 * Lets the user pick a phone contact and returns it as this fragment's result. Creating the view
 * adds a back button, builds the list with a loading entry, then checks READ_CONTACTS. Once the
 * permission is granted, contacts from Utils.getContacts are converted to InviteData, handed to
 * the adapter, and a search button is added to the toolbar. Tapping an INVITE_DATA row passes that
 * InviteData to setFragmentResult under CHOOSE_FRIEND.
 */
package su.priritia.pivnoidvor.fragments;

import android.Manifest;
import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.ChooseFriendAdapter;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.CheckPermissions;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.InviteData;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

public class ChooseFriendFragment extends BaseFragment {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ChooseFriendAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CHOOSE_FRIEND;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_choose_friend;
    }

    @Override
    protected void initViews(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        recyclerView = v.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View v) {
        // Order matters: initList creates the adapter before tryContacts runs, because granted()
        // dereferences it.
        setToolbar();
        initList();
        tryContacts();
    }

    private void initList() {
        adapter = new ChooseFriendAdapter();
        // Rows of any other view type are ignored on click.
        adapter.setItemClickListener(absData -> {
            if (absData.getItemType() == Consts.ViewType.INVITE_DATA)
                onContact((InviteData) absData);
        });
        recyclerView.setAdapter(adapter);
        adapter.addLoading();
    }

    private void onContact(InviteData inviteData) {
        setFragmentResult(Fragments.CHOOSE_FRIEND, inviteData);
    }

    private void tryContacts() {
        //noinspection InlinedApi
        new CheckPermissions(this, 1213, Manifest.permission.READ_CONTACTS) {
            @Override
            protected void granted() {
                adapter.addContacts(getContacts());
                // Search is added only after contacts are granted, so without the permission the
                // toolbar never gets a search button.
                addSearch();
            }

            @Override
            protected void notGranted() {
                // "Repeat" calls tryContacts again, which builds a new permission check; "No" only
                // dismisses, leaving the list as initList set it up.
                customSimpleDialog(null,
                        getString(R.string.perm_phone_contacts),
                        getString(R.string.repeat),
                        (dialog, which) -> tryContacts(),
                        getString(R.string.no),
                        (dialog, which) -> dialog.dismiss(),
                        null,
                        null);
            }
        };
    }

    private List<InviteData> getContacts() {
        // Each pair's first value passes through unchanged; the second is reduced by onlyDigits
        // and then passed through fixPhoneNumber before it goes into the InviteData.
        return UtilsTransform.mapAsList(Utils.getContacts(getContext()), stringStringPair
                -> new InviteData(stringStringPair.first, Utils.fixPhoneNumber(Utils.onlyDigits(stringStringPair.second))));
    }

    private void setToolbar() {
        toolbar.setLeftButton(ToolbarButton.BACK, new ICommandVoid() {
            @Override
            public void exec() {
                back();
            }
        });
    }

    private void addSearch() {
        toolbar.addRightButton(ToolbarButton.SEARCH, new ICommandVoid() {
            @Override
            public void exec() {
                // Each tap installs a new watcher, and every edit sends the whole current text,
                // not just the change, to adapter.search.
                toolbar.showSearchView(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        adapter.search(editable.toString());
                    }
                });
            }
        });
    }
}
