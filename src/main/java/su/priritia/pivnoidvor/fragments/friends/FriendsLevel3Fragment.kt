/*
 * Shows the friends of one user, with each friend's own friend count, under a toolbar titled with
 * that user's name. The user's id and name come from the fragment arguments in onCreate, before
 * onCreateView uses them. loadData fetches the friend list, then requests every friend's friends
 * in parallel through concatMapEager. The list is collected in source order and posted to the
 * adapter. The adapter starts with a loading item, which isEmpty ignores, so a fetch runs only
 * while no real items have arrived.
 */
package su.priritia.pivnoidvor.fragments.friends

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.model.FriendWithFriends
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.friends.FriendLevel3View
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class FriendsLevel3Fragment : BaseFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private var friendId: Int = 0
    private var friendName: String? = null
    /**
     * Held as a field, so when the view is recreated while the fragment lives, the loaded items
     * are reused instead of fetched again.
     */
    private val adapter: FriendsLevel3Adapter = FriendsLevel3Adapter().apply { addLoading(true) }

    override fun getLayout(): Int {
        return R.layout.fragment_friends_level_3
    }

    override fun getFragmentType(): Fragments {
        return Fragments.FRIENDS_LEVEL_3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        friendId = ArgsBuilder.create(arguments).getID()
        friendName = ArgsBuilder.create(arguments).text()
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    override fun onCreateView(v: View) {
        toolbar.setTitle(friendName)
        setListeners()
        initList()
    }

    private fun initList() {
        // The loading placeholder alone counts as empty, so the first view creation starts the
        // request and later ones skip it.
        if (adapter.isEmpty()) {
            loadData()
        }
        recyclerView.adapter = adapter
    }

    private fun loadData() {
        // The subscription is added to disposables when it starts, so it can be disposed together
        // with the fragment's other subscriptions.
        mainViewModel.getUserFriends(friendId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .requestWithFriends()
            .subscribe(SimpleSingle(::setToAdapter))
    }

    private fun setToAdapter(data: List<IFriendData>) {
        // Posting defers setItems to the view's message queue rather than changing the adapter
        // inside the current callback.
        recyclerView.post { adapter.setItems(data) }
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
    }

    // Pairs every friend with the number of that friend's own friends, keeping the original order.
    private fun Single<List<Friend>>.requestWithFriends(): Single<List<IFriendData>> =
        flatMapObservable { Observable.fromIterable(it) }
            .concatMapEager { friend ->
                mainViewModel.getUserFriends(friend.id).map { histFriends ->
                    FriendWithFriends(friend, histFriends.size)
                }.toObservable()
            }
            .toList()
            .map {
                // Widens the collected FriendWithFriends list to the IFriendData type that
                // setToAdapter takes.
                it as List<IFriendData>
            }

    private class FriendsLevel3Adapter : ItemAdapter() {

        /**
         * Any view type other than FRIEND or LOADING gets no custom view.
         */
        override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? = when (viewType) {
            Consts.ViewType.FRIEND -> FriendLevel3View(context)
            Consts.ViewType.LOADING -> LoadingView(context)
            else -> null
        }

        /**
         * True when the adapter holds nothing or only loading items.
         */
        fun isEmpty() = items.filter { it.itemType != Consts.ViewType.LOADING }.isEmpty()
    }
}
