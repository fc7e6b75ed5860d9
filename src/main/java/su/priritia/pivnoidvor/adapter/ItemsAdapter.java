/*
 * Generic RecyclerView adapter that keeps its rows in a list and leaves building the row view to
 * subclasses. Each item's getItemType value is used as the view type, and onCreateViewHolder maps
 * it back through Consts.ViewType.find before passing it to getCustomView. onBindViewHolder binds
 * the item and sets a click handler that forwards the item to the listener given to
 * setItemClickListener. Each mutator changes the list and then sends the matching RecyclerView
 * notification, so the rows stay in step with the data.
 */
package su.priritia.pivnoidvor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.model.ListItem;
import su.priritia.pivnoidvor.view.CustomListItemView;

public abstract class ItemsAdapter<M extends ListItem, V extends CustomListItemView> extends RecyclerView.Adapter<ItemHolder> {

    private static final String TAG = ItemsAdapter.class.toString();

    /**
     * setItems replaces this reference with a new copy, so a list returned earlier by getItems no
     * longer follows the adapter after that call.
     */
    protected List<M> items = new ArrayList<>();

    protected ICommand<M> itemClickListener;

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  new ItemHolder(getCustomView(parent.getContext(), Consts.ViewType.find(viewType)));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {

        final M item = getItems().get(position);

        holder.bindItem(item);
        // The listener field is read at click time, not at bind time, so a listener set later also
        // applies to rows already on screen. With no listener set, clicks do nothing.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.exec(item);
                }
            }
        });


    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).getItemType().getT();
    }

    public Consts.ViewType findViewType(int position) {
        return Consts.ViewType.find(getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    protected V getItemView(ItemHolder holder) {

        // This is an unchecked cast that relies on getCustomView having created the holder's view
        // as a V.
        return (V) holder.getItemView();
    }


    public int findItemPosition(M item) {
        return items.indexOf(item);
    }

    public void setItemClickListener(ICommand<M> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addItems(List<M> forAdding) {
        items.addAll(forAdding);
        notifyDataSetChanged();
    }

    public void addItems(List<M> forAdding, boolean notify) {
        items.addAll(forAdding);
        if (notify)
            notifyDataSetChanged();
    }

    public void addItems(int position, List<M> forAdding) {
        items.addAll(position, forAdding);
        notifyDataSetChanged();
    }


    public void addItem(M forAdding) {
        items.add(forAdding);
        // The new item is at the end, so its index is size minus 1. For example, 3 items become 4,
        // and row 3 is reported as inserted.
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(int position, M forAdding) {
        items.add(position, forAdding);
        notifyItemInserted(position);
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(M forRemove){
        int position = findItemPosition(forRemove);
        // indexOf matches by equals and returns -1 when the item is absent; in that case the list
        // is left as it is and no notification is sent.
        if (position != -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeAll(){
        items.clear();
        notifyDataSetChanged();
    }




    public void notifyItemChanged(M item){
        notifyItemChanged(findItemPosition(item));
    }

    public M getItem(int position) {
        return items.get(position);
    }


    public List<M> getItems() {
        return items;
    }

    public void setItems(List<M> forSet) {
        items = new ArrayList<>(forSet);
        notifyDataSetChanged();
    }

    protected abstract V getCustomView(Context context, Consts.ViewType viewType);
}
