package su.priritia.pivnoidvor.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.view.CustomListItemView;

/**
 * Holds one list item view; binding passes the item to the view's setData.
 */
public class ItemHolder<M extends ListItem, V extends CustomListItemView> extends RecyclerView.ViewHolder {

    private final V customListItemView;

    public ItemHolder(@NonNull V customListItemView) {
        super(customListItemView);
        this.customListItemView = customListItemView;
    }

    public V getCustomListItemView() {
        return customListItemView;
    }

    public V getItemView() {
        return customListItemView;
    }

    /**
     * Unchecked: the adapter picks the view by the item's type, so the view takes this item.
     */
    @SuppressWarnings("unchecked")
    public void bindItem(M item) {
        customListItemView.setData(item);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        customListItemView.setOnClickListener(listener);
    }
}
