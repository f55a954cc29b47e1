/*
 * Adapts TitleAdapter to productions, which are held as Artist objects: each cell shows the
 * production's title, and a tap passes its position to IndexCallback.onIndex.
 */
package app.adapter;

import android.content.Context;

import app.callback.IndexCallback;
import app.model.Artist;

import java.util.List;

/**
 * The production grid: a titled cell for each production.
 */
public class ProductionAdapter extends TitleAdapter<Artist> {

    public ProductionAdapter(Context context, IndexCallback callback, List<Artist> productions) {
        // The list is kept by reference, so productions added later show after a notify.
        super(context, callback::onIndex, productions);
    }

    /**
     * No cell spans the whole row: every production takes one column.
     */
    public boolean isFullSpanItem(int position) {
        return false;
    }

    @Override
    String titleOf(Artist production) {
        return production.getTitle();
    }
}
