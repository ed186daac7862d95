package me.syrovio.jklib.components.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder that inflates its own layout. A tap on the row, or a view passed to onClick(View), reaches
 * onClick with the bound item; a long press reaches onLongClick.
 */
public abstract class RBRecyclerViewHolder<T, D> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private T item;
    private int position;
    private D callback;

    public RBRecyclerViewHolder(ViewGroup viewGroup, int layoutId) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    void bind(T item, int position, D callback) {
        this.item = item;
        this.position = position;
        this.callback = callback;
        setUpView(itemView, item, position, callback);
    }

    @Override
    public void onClick(View view) {
        onClick(view, item, position, callback);
    }

    @Override
    public boolean onLongClick(View view) {
        onLongClick(view, item, position, callback);
        return true;
    }

    protected abstract void setUpView(View view, T item, int position, D callback);

    protected abstract void onClick(View view, T item, int position, D callback);

    protected abstract void onLongClick(View view, T item, int position, D callback);
}
