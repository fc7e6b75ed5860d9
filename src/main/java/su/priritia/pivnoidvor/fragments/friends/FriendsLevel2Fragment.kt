/*
 * Shows the friends of one friend, each paired with how many friends they have, and lets the user
 * open one of them or remove the viewed friend. onCreate reads the id and name from the arguments,
 * initViews binds the views, and onCreateView sets the title, wires the toolbar and starts the
 * list. The list holds a loading row until one request fetches the friend's friends and one more
 * request per friend counts theirs. The combined result then replaces the adapter items on the UI
 * thread. Deleting asks for confirmation, calls the view model, then clearFriends, and goes back.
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
import su.priritia.pivnoidvor.dialog.ConfirmDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.model.FriendWithFriends
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.observers.SimpleCompletable
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.friends.FriendLevel2View
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class FriendsLevel2Fragment : BaseFragment() {

    /**
     * Stays 0 until onCreate reads it from the arguments; it selects both the list shown and the
     * friend deleted.
     */
    private var friendId = 0
    private var friendName: String? = null

    private lateinit var toolbar: Toolbar

    private lateinit var recyclerView: RecyclerView

    /**
     * Created with the fragment rather than its view and starts with a loading row, so rows loaded
     * earlier stay when the view is rebuilt.
     */
    private val adapter = FriendsLevel2Adapter().apply { addLoading(true) }

    override fun getFragmentType(): Fragments = Fragments.FRIEND_LEVEL_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        friendId = ArgsBuilder.create(arguments).ID
        friendName = ArgsBuilder.create(arguments).text()
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)

        recyclerView = v.findViewById(R.id.recyclerView)
    }

    /**
     * Uses toolbar and recyclerView, so initViews must have bound them first.
     */
    override fun onCreateView(v: View) {
        toolbar.setTitle(friendName)

        setListeners()

        initList()
    }

    private fun initList() {
        adapter.showMoreListener = { onFriend(it) }

        // Loads only while the adapter has no real rows, so a rebuilt view reuses rows already
        // fetched instead of requesting again.
        if (adapter.isEmpty()) loadData()

        recyclerView.adapter = adapter
    }

    private fun loadData() {
        // doOnSubscribe adds the subscription to disposables so it is disposed together with the
        // fragment's others.
        mainViewModel.getUserFriends(friendId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposables::add)
            .requestWithFriends()
            .subscribe(SimpleSingle { setToAdapter(it) })
    }

    private fun setToAdapter(data: List<IFriendData>) {
        // The cast holds only if every IFriendData element is also a ListItem; posting defers
        // setItems to the RecyclerView's UI queue.
        @Suppress("UNCHECKED_CAST")
        recyclerView.post { adapter.setItems(data as List<ListItem>) }
    }

    private fun onItem(item: ListItem) {
        if (item is IFriendData) onFriend(item.friend)
    }

    private fun onFriend(friend: Friend) {
        switchFragment(
            Fragments.FRIENDS_LEVEL_3,
            ArgsBuilder.create().ID(friend.id).text(friend.allNames).bundle()
        )
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
        toolbar.addRightButton(ToolbarButton.DELETE) { showDeleteDialog(friendName) }
    }

    private fun showDeleteDialog(friendName: String?) {
        context?.let { ctx ->
            ConfirmDialog.make(
                ctx, ctx.getString(R.string.friend_delete_confirm_dialog_s, friendName)
            ) { dialog, result ->
                dialog.dismiss()
                // The dialog is dismissed either way; only a confirmed result deletes.
                if (result) onDelete(friendId)
            }
        }
    }

    private fun onDelete(clientId: Int) {
        // doOnComplete runs clearFriends before the subscriber's back(), so it happens before
        // leaving the screen.
        mainViewModel.deleteFromFriends(clientId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposables::add)
            .doOnComplete { mainViewModel.clearFriends() }
            .subscribe(SimpleCompletable { back() })
    }

    // Pairs every friend with the number of their own friends
    private fun Single<List<Friend>>.requestWithFriends(): Single<List<IFriendData>> {
        // concatMapEager starts every count request at once but emits in the original order.
        // Friends A, B, C with 3, 0 and 5 friends give [A:3, B:0, C:5] even if C answers first. An
        // empty list yields an empty result, and a single failed request fails the whole Single.
        return flatMapObservable { Observable.fromIterable(it) }
            .concatMapEager { friend ->
                mainViewModel.getUserFriends(friend.id)
                    .map { FriendWithFriends(friend, it.size) }
                    .toObservable()
            }
            .toList()
            .map { it as List<IFriendData> }
    }

    //Adapter
    private class FriendsLevel2Adapter : ItemAdapter() {

        var showMoreListener: ((Friend) -> Unit)? = null

        override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
            return when (viewType) {
                Consts.ViewType.FRIEND -> FriendLevel2View(context).apply {
                    // The listener is copied when the view is built, so it must be set before the
                    // adapter creates views, as initList does.
                    showMoreListener = this@FriendsLevel2Adapter.showMoreListener
                }
                Consts.ViewType.LOADING -> LoadingView(context)
                else -> null
            }
        }

        fun isEmpty(): Boolean {
            // True when the adapter holds no items or only loading rows.
            return items.filter { it.itemType != Consts.ViewType.LOADING }
                .isEmpty()
        }

    }

    override fun getLayout(): Int = R.layout.fragment_friends_level_2
}
