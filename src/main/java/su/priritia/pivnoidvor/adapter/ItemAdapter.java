/*
 * Lets a list show a single loading placeholder row, either in place of all current items or after
 * them.
 */
package su.priritia.pivnoidvor.adapter;

import kotlin.collections.CollectionsKt;

import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.model.LoadingModel;
import su.priritia.pivnoidvor.view.CustomListItemView;

public abstract class ItemAdapter extends ItemsAdapter<ListItem, CustomListItemView> {

    private final static String TAG = ItemAdapter.class.getSimpleName();

    public void addLoading() {

        addLoading(true);
    }

    /**
     * With true, setItems drops the current items; with false, the current items stay and one
     * LoadingModel is added at the end.
     */
    public void addLoading(boolean remove) {

        if (remove)
            setItems(CollectionsKt.listOf(new LoadingModel()));
        else
            addItems(CollectionsKt.listOf(new LoadingModel()));
    }

}
