/*
 * Shows a news list and lets the user open or share each item. On the first view creation it
 * builds a NewsAdapter with click and share callbacks, adds a loading row and requests news from
 * the API; the result replaces the adapter contents on the main thread. Tapping an item opens the
 * news item screen with that item's id. Sharing passes a link and the preview text to a Reposter
 * built on the VK manager, and activity results go to that same manager. The adapter and justInit
 * live in the fragment, so a recreated view reuses the loaded list and sends no new request.
 */
package su.priritia.pivnoidvor.fragments.news;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.flowcontrol.helpers.ArgsBuilder;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.adapter.NewsAdapter;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.Reposter;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.social.VkSocialManager;
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform;
import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.model.LoadingModel;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.model.NewsItem;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;

@Deprecated
public class NewsOldFragment extends BaseFragment {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;

    /**
     * Becomes true once the adapter is built and the request is sent, so a later onCreateView
     * neither rebuilds the adapter nor fetches again.
     */
    private boolean justInit;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.NEWS;
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreateView(View view) {
        initList();
        initReposter();
    }

    /**
     * The Reposter and onActivityResult use this one instance, so results returned to the fragment
     * reach the manager the repost started on.
     */
    private final VkSocialManager vkManager = new VkSocialManager();

    private Reposter reposter;
    private void initReposter() {
        reposter = new Reposter(this, vkManager);
    }

    /**
     * Items arrive on the main thread because setData changes the adapter, and the adapter drives
     * the RecyclerView.
     */
    private void getData() {
        Api.getInstance().mobile().getNews()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(
                new Function1<List<NewsItem>, Unit>() {
                    @Override
                    public Unit invoke(List<NewsItem> newsItems) {
                        setData(newsItems);
                        return Unit.INSTANCE;
                    }
                }
        ));
    }

    private void setData(List<NewsItem> list) {
        // Clears the loading row added by initList before the news items are inserted, so the
        // placeholder does not stay above them.
        adapter.removeAll();
        adapter.setItems(UtilsTransform.asListItems(list));
    }

    private void initList() {
        // Only the first view creation builds the adapter and starts a request; later ones reuse
        // both.
        if (!justInit) {
            adapter = new NewsAdapter();
            adapter.setItemClickListener(new ICommand<ListItem>() {
                @Override
                public void exec(ListItem obj) {
                    // The listener is typed for ListItem, so any clicked item that is not a
                    // NewsItem would throw ClassCastException here.
                    onItem((NewsItem) obj);
                }
            });

            adapter.setShareListener(new ICommand<NewsItem>() {
                @Override
                public void exec(NewsItem event) {
                    onShare(event);
                }
            });

            justInit = true;

            // The placeholder goes in before the request so it shows until setData clears the
            // list.
            addLoading();

            getData();
        }

        // Runs on every view creation, because each new RecyclerView must be given the retained
        // adapter again.
        recyclerView.setAdapter(adapter);
    }

    private void addLoading() {
        adapter.addItem(new LoadingModel());
    }

    private void onItem(NewsItem obj) {
        switchFragment(
                Fragments.NEWS_ITEM,
                ArgsBuilder.Companion.create()
                        .ID(obj.getId())
                        .bundle());
    }

    private void onShare(NewsItem event) {
        // Uses a fixed fallback link when the item has none; tryGetLink is called a second time to
        // get a non-null link.
        String link = event.tryGetLink() == null ? "https://shop.example" : event.tryGetLink();

        reposter.setLink(link);
        reposter.setText(event.getPreviewText());
        // Link and text must be set before this call, since the repost uses the values last given
        // to the Reposter.
        reposter.tryRepost();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on after the base handling, so the VK flow started by the Reposter can
        // finish.
        vkManager.handleOnActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_news;
    }
}
