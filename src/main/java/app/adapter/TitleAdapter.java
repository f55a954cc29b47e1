/*
 * Base grid adapter for cells that show only a title. Subclasses supply titleOf. This class
 * inflates item_album, binds the title of the item at each position, and forwards taps to an
 * IntConsumer as positions. The item list is held by reference, so callers add to it and then
 * notify.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarel.khmersong68.R;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * A grid of titled cells, one for each item of the caller's list; a tap reports the item's
 * position.
 */
abstract class TitleAdapter<T> extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            // The cast requires the root view of item_album to be a TextView.
            title = (TextView) view;
        }
    }

    private final Context context;
    private final IntConsumer onClick;
    private final List<T> items;

    TitleAdapter(Context context, IntConsumer onClick, List<T> items) {
        this.context = context;
        this.onClick = onClick;
        this.items = items;
    }

    abstract String titleOf(T item);

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TitleHolder holder = new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
        // The listener is set once per holder and reads the position at tap time, so a recycled
        // holder reports its current item. getBindingAdapterPosition gives NO_POSITION (-1) when
        // the holder is not bound.
        holder.itemView.setOnClickListener(view -> onClick.accept(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        holder.title.setText(titleOf(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
