/*
 * Shows the user's friend list from mainViewModel's live data and offers actions around the promo
 * code, invitations and adding friends. onCreateView wires the buttons, attaches the adapter,
 * starts observing friends and checks for a CHOOSE_FRIEND result, which arrives in onResult. A
 * null list triggers a fetch, while a non-null list is posted into the adapter. Promo code actions
 * first fetch profile info and use its promoCode.
 */
package su.priritia.pivnoidvor.fragments.friends

import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

import kotlin.jvm.JvmStatic

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.FriendsAdapter
import su.priritia.pivnoidvor.behavior.SetupPromocodeBehavior
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.BottomSheetDialogHelper
import su.priritia.pivnoidvor.helpers.utils.copyToClipboard
import su.priritia.pivnoidvor.model.ActionType
import su.priritia.pivnoidvor.model.BottomSheetAction
import su.priritia.pivnoidvor.model.IBottomSheetAction
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.model.InviteData
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.actions.ActionsView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

/**
 * Список друзей
 */
class FriendsFragment : BaseFragment() {
    private lateinit var llRoot: LinearLayoutCompat
    private lateinit var toolbar: Toolbar
    private lateinit var hsv: HorizontalScrollView
    private lateinit var llHsvContent: LinearLayoutCompat
    private lateinit var tvMyCode: AppCompatTextView
    private lateinit var tvInvites: AppCompatTextView
    private lateinit var tvAddFriends: AppCompatTextView
    private lateinit var tvSendPoints: AppCompatTextView
    private lateinit var recyclerView: RecyclerView

    companion object {
        @JvmStatic
        fun getOptions(context: Context): List<IBottomSheetAction> {
            return listOf(
                BottomSheetAction(ActionType.SHARE_PROMOCODE, context.getString(R.string.options_share_action)),
                BottomSheetAction(ActionType.INVITES, context.getString(R.string.options_invites)),
                BottomSheetAction(ActionType.ADD_FRIEND, context.getString(R.string.options_add_friend))
            )
        }
    }

    /**
     * Created with the fragment rather than the view, with a loading row added before any data
     * arrives.
     */
    private val adapter = FriendsAdapter().apply {
        addLoading(true)
    }

    override fun getLayout(): Int = R.layout.fragment_friends

    override fun getFragmentType() = Fragments.FRIENDS_LEVEL_1

    override fun initViews(v: View) {
        llRoot = v.findViewById(R.id.llRoot)
        toolbar = v.findViewById(R.id.toolbar)
        hsv = v.findViewById(R.id.hsv)
        llHsvContent = v.findViewById(R.id.llHsvContent)
        tvMyCode = v.findViewById(R.id.tvMyCode)
        tvInvites = v.findViewById(R.id.tvInvites)
        tvAddFriends = v.findViewById(R.id.tvAddFriends)
        tvSendPoints = v.findViewById(R.id.tvSendPoints)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        observeToData()
        tryCheckFragmentResult(Fragments.CHOOSE_FRIEND)
    }

    private fun observeToData() {
        mainViewModel
            .myFriendsLiveData()
            .observe(viewLifecycleOwner) {
                // Null means no list is held yet: the request is subscribed with an empty
                // SimpleSingle and its result is not used here, so rows appear only when the live
                // data later emits a non-null list.
                if (it == null) {
                    mainViewModel
                        .getMyFriendsRequest()
                        .subscribe(SimpleSingle())
                } else {
                    setToAdapter(it)
                }
            }
    }

    private fun setToAdapter(data: List<IFriendData>) {
        // Posting defers setItems to a later turn of the UI thread's queue instead of running it
        // inside the observer callback.
        recyclerView.post {
            // The cast checks no elements, since generic types are erased at runtime.
            adapter.setItems(data as List<ListItem>)
        }
    }

    private fun initList() {
        // Set before the adapter is attached, so any bound row's show-more routes to showMore.
        adapter.showMoreListener = {
            showMore(it)
        }
        recyclerView.adapter = adapter
    }

    private fun showMore(friend: Friend) {
        // The second-level screen receives the friend's id as ID and allNames as text.
        val args = ArgsBuilder.create()
            .ID(friend.id)
            .text(friend.allNames)
            .bundle()
        switchFragment(Fragments.FRIEND_LEVEL_2, args)
    }

    private fun onItem(item: ListItem) {
        if (item is IFriendData) {
            showMore(item.friend)
        }
    }

    private fun setListeners() {

        toolbar.setLeftButton(ToolbarButton.MENU) {
            openMenu()
        }

        // clearRightButtons returns the toolbar, so ADD and MORE are chained onto it in that
        // order; ADD and tvAddFriends both start adding a friend with no invite data.
        toolbar.clearRightButtons().addRightButton(ToolbarButton.ADD) {
            onAddFriend(null)
        }.addRightButton(ToolbarButton.MORE) {
            showOptions()
        }

        tvMyCode.setOnClickListener {
            sharePromocode()
        }

        tvInvites.setOnClickListener {
            toInvites()
        }

        tvAddFriends.setOnClickListener {
            onAddFriend(null)
        }
    }

    /**
     * Shared by share and copy: the profile is fetched, switched to the main thread, then reduced
     * to its promoCode.
     */
    private fun getMyPromocode(): Single<String> =
        mainViewModel.getProfileInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.promoCode }

    private fun sharePromocode() {
        getMyPromocode().subscribe(SimpleSingle {
            // Without a context when the code arrives, the share is skipped.
            context?.let { context -> SetupPromocodeBehavior.share(context, it) }
        })
    }

    private fun copyMyPromocode() {
        getMyPromocode().subscribe(SimpleSingle {
            context?.let { context -> context.copyToClipboard(it, "ru.pivnoydvor.mobile") }
        })
    }

    private fun toInvites() {
        switchFragment(Fragments.INVITES)
    }

    private fun showOptions() {
        context?.let { context ->
            BottomSheetDialogHelper.make(context) { dialog ->
                ActionsView(context).apply {
                    // Dismisses the sheet first, then passes the action to the fragment's
                    // onAction; the qualified this selects the fragment rather than ActionsView.
                    actionListener = {
                        dialog.dismiss()
                        this@FriendsFragment.onAction(it)
                    }

                    setData(getOptions(context))

                }
            }
        }
    }

    private fun onAction(action: IBottomSheetAction) {
        when (action.actionType) {
            ActionType.INVITES -> toInvites()
            // A no-op; getOptions never offers SEND_POINTS.
            ActionType.SEND_POINTS -> {}
            ActionType.SHARE_PROMOCODE -> sharePromocode()
            ActionType.ADD_FRIEND -> onAddFriend(null)
        }
    }

    override fun onResult(result: Any?) {
        // Receives the result checked for in onCreateView; it is cast to nullable InviteData, so a
        // null result reaches onAddFriend as null.
        onAddFriend(result as InviteData?)
    }
}
