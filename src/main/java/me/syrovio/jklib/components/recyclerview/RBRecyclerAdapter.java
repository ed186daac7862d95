/*
 * Keeps the rows in a list owned by the adapter: addItems appends and reports only the new range,
 * removeAllItems clears and redraws everything, and each bind hands the holder its item, its
 * position and the one shared callback.
 */
package me.syrovio.jklib.components.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that keeps its own item list and hands each holder the item, its position and the
 * callback. Subclasses create the holders.
 */
@SuppressWarnings("unchecked")
public abstract class RBRecyclerAdapter<T, D> extends RecyclerView.Adapter<RBRecyclerViewHolder> {

    protected Context context;
    protected D callback;
    private List<T> itemList = new ArrayList<>();

    public RBRecyclerAdapter(Context context, D callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(RBRecyclerViewHolder holder, int position) {
        holder.bind(itemList.get(position), position, callback);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public List<T> getItemList() {
        // The live list is returned, so a change made through it reaches the RecyclerView only
        // after a notify call.
        return itemList;
    }

    public void addItems(List<T> items) {
        // The size before adding is the first new position; e.g. 3 rows plus 2 new ones notify
        // positions 3 and 4.
        int start = itemList.size();
        itemList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void removeAllItems() {
        itemList.clear();
        notifyDataSetChanged();
    }
}
