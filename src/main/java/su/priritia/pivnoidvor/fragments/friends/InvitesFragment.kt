/*
 * Shows the user's sent invites in a list fed by the shared view model's invites live data.
 * onCreateView wires the back button and the remove listener, attaches the adapter, then observes
 * the data. When the data is null, a fetch is started. When the list is empty, a friends request
 * runs and InviteStatesMapper turns the resulting state into a single placeholder item. When the
 * list has items, they go to the adapter. Removing an invite calls the view model, clears its
 * cached invites on success, then drops the row from the adapter.
 */
package su.priritia.pivnoidvor.fragments.friends

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import java.lang.ref.WeakReference
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.Analytics
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid
import su.priritia.pivnoidvor.model.HaveMoreInvites
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.NoFriendsInvitesSent
import su.priritia.pivnoidvor.model.NoFriendsNoInvites
import su.priritia.pivnoidvor.model.TitleAndDesc
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.network.observers.SimpleCompletable
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.HaveMoreInvitesView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.friends.InviteItemView
import su.priritia.pivnoidvor.view.no_items.NoFriendsInvitesSentView
import su.priritia.pivnoidvor.view.no_items.NoFriendsNoInvitesView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class InvitesFragment : BaseFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView

    /**
     * Built with the fragment, before any view exists. addLoading(true) runs once here, so the
     * loading entry is requested before the first data arrives.
     */
    private val adapter = InvitesAdapter()
        .apply {
            addLoading(true)
        }

    /**
     * Listeners are copied into each view only when that view is created. They must therefore be
     * assigned before the adapter builds views, because a later assignment does not reach views
     * that already exist.
     */
    private class InvitesAdapter : ItemAdapter() {

        var removeListener : ((Invite) -> Unit)? = null
        var toLoyaltyListener : (() -> Unit)? = null

        /**
         * Any view type not listed returns null, and ItemAdapter decides what happens then.
         */
        override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
            return when (viewType) {
                Consts.ViewType.INVITE -> {
                    val itemView = InviteItemView(context)
                    itemView.removeListener = removeListener
                    itemView
                }
                Consts.ViewType.HAVE_MORE_INVITES -> HaveMoreInvitesView(context)
                Consts.ViewType.NO_FRIENDS_NO_INVITES -> {
                    NoFriendsNoInvitesView(context).also {
                        it.loyaltyListener = toLoyaltyListener
                    }
                }
                Consts.ViewType.NO_FRIENDS_INVITES_SENT -> NoFriendsInvitesSentView(context)
                Consts.ViewType.LOADING -> LoadingView(context)
                else -> null
            }
        }

    }

    override fun getFragmentType(): Fragments = Fragments.INVITES

    override fun getLayout(): Int = R.layout.fragment_invites

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    /**
     * Order matters: setListeners needs the toolbar found in initViews, and initList sets
     * removeListener before the adapter is attached so invite rows receive it. Observation starts
     * last.
     */
    override fun onCreateView(v: View) {
        setListeners()
        initList()
        observeToData()
    }

    private fun observeToData() {
        mainViewModel.invitesLiveData()
            .observe(viewLifecycleOwner) {
                when {
                    // Null counts as not loaded yet. The request is started with no result
                    // callback, and this observer runs again when the live data changes.
                    it == null -> mainViewModel.getInvitesRequest().subscribe(SimpleSingle())
                    it.isEmpty() -> checkInvitesState()
                    else -> {
                        setToAdapter(it)
                    }
                }
            }
    }

    // No invites: pick the placeholder item from the friends state
    private fun checkInvitesState() {
        // The zip pairs a fixed empty invite list with the friends response, so getFriendState
        // always sees no invites. Only the state from the Triple is kept. The result is switched
        // to the main thread before it touches the adapter.
        Single.zip(
            Single.just(emptyList<Invite>()),
            Api.getInstance().mobile().friends,
            { invites: List<Invite>, friends: List<Friend> ->
                Triple(Consts.FriendsState.getFriendState(friends, invites), friends, invites)
            }
        )
            .map { it.first }
            .map(InviteStatesMapper(context) { onAddFriend(null) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleSingle {
                // The mapper returns one item, so setItems replaces the list with just that
                // placeholder.
                setToAdapter(listOf(it))
            })
    }

    private fun setToAdapter(data: List<ListItem>) {
        // setItems runs later from the view's message queue, not inside the observer callback.
        recyclerView.post {
            adapter.setItems(data)
        }
    }

    private fun initList() {
        adapter.removeListener = { invite ->
            removeInvite(invite)
        }
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) {
            back()
        }
    }

    private fun removeInvite(data: Invite) {
        // The event is logged before the request, so it is recorded even if the removal fails.
        Analytics.tryAction(context, Analytics.Actions.REMOVE_INVITE)
        // The invite is identified by its userPhone. The subscription is added to disposables.
        // Loading is shown on subscribe and hidden in doFinally, which runs on success, on error
        // and on dispose.
        mainViewModel.removeInvite(data.userPhone)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposables::add)
            .doOnSubscribe { showLoading(true) }
            .doFinally { showLoading(false) }
            .doOnComplete {
                // doOnComplete runs before the subscriber's completion callback, so the cached
                // invites are cleared before the row is removed.
                mainViewModel.clearInvites()
            }
            .subscribe(SimpleCompletable {
                adapter.remove(data)
            })
    }

    /**
     * The context is held weakly, and apply throws if it has been collected. An
     * IllegalArgumentException from apply becomes an error of the Single, which is passed to
     * SimpleSingle.
     */
    private class InviteStatesMapper(
            context: Context?,
            val onAddFriend: ICommandVoid
    ) : Function<Consts.FriendsState, ListItem> {

        private val ref = WeakReference(context)

        override fun apply(t: Consts.FriendsState): ListItem {
            val context = ref.get()
                ?: throw IllegalArgumentException("context is null")

            // A new button model is built on each apply call. Only NoFriendsNoInvites and
            // HaveMoreInvites use it, and a click runs onAddFriend.
            val model = WorkingButtonModel(
                    R.drawable.clickable_button_yellow,
                    R.drawable.shape_yellow_button,
                    onAddFriend
            )
            model.setEnabled(true)
                .setAutoReset()

            // Exactly three states are mapped, and every other state throws. For example,
            // NO_ACTIVE__INVITE_SENT gives NoFriendsInvitesSent with a title and description but
            // no button model.
            return when (t) {
                Consts.FriendsState.NO_ACTIVE__NO_INVITE -> {
                    val title = context.getString(R.string.no_active_no_invite_title)
                    val desc = context.getString(R.string.no_active_no_invite_desc)
                    val titleAndDesc = TitleAndDesc(title, desc)
                    NoFriendsNoInvites(titleAndDesc, model)
                }
                Consts.FriendsState.NO_ACTIVE__INVITE_SENT -> {
                    val title = context.getString(R.string.no_friends_invites_sent_title)
                    val desc = context.getString(R.string.no_friends_invites_sent_desc)
                    val titleAndDesc = TitleAndDesc(title, desc)
                    NoFriendsInvitesSent(titleAndDesc)
                }
                Consts.FriendsState.ACTIVE_LESSER_THAN_MAX__NO_INVITE -> {
                    val title = context.getString(R.string.active_not_max_no_invites_title)
                    val desc = context.getString(R.string.active_not_max_no_invites_desc)
                    val titleDesc = TitleAndDesc(title, desc)
                    HaveMoreInvites(titleDesc, model)
                }
                else -> throw IllegalArgumentException("state is out of 'when'")
            }
        }

    }

}
