/*
 * Drives paging from RecyclerView scroll callbacks, which also fire after layout changes. It
 * remembers the last item count so it can advance page each time the list grows. It calls
 * onLoadMore every time the last item is visible, however many times that happens.
 */
package app.ads;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list's last item comes into view, after a scroll or a layout. The
 * page counts the times the list has grown; callers guard against overlapping loads themselves.
 */
public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int page = 1;
    private int previousTotal = 0;

    public InfiniteScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (total > previousTotal) {
            // Example: counts 0, 20, 20, 40 leave page at 1, then move it to 2 and later to 3.
            page++;
        }
        previousTotal = total;
        // total - 1 is the last adapter position. An empty list never triggers a load from here.
        if (total > 0 && layoutManager.findLastVisibleItemPosition() == total - 1) {
            onLoadMore(page, total);
        }
    }
}
