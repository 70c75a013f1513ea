package co.gartevel.FRAGMENT_UTAMA;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Triggers paging when a NestedScrollView hosting a list or grid is scrolled to the bottom, or a
 * RecyclerView that scrolls by itself is scrolled down. Exactly one of the two layout managers is
 * set, chosen by the constructor (a grid is a linear one).
 */
public class InfiniteScrollRecycle extends RecyclerView.OnScrollListener implements NestedScrollView.OnScrollChangeListener
{
    /**
     * Exactly one of these is non-null. The helpers below test grid first.
     */
    private LinearLayoutManager grid;
    private StaggeredGridLayoutManager grid_stage;

    private boolean loading;
    private static final int VISIBLE_THRESHOLD = 2;

    private boolean pauseListening = false;
    // Last scroll position; 0 is the top.
    private int scroll_y = 0;
    private boolean END_OF_FEED_ADDED = false;

    private final OnLoadMoreListener listener;

    public InfiniteScrollRecycle(LinearLayoutManager grid, OnLoadMoreListener listener) {
        this.grid = grid;
        this.listener = listener;
    }

    public InfiniteScrollRecycle(StaggeredGridLayoutManager grid_stage, OnLoadMoreListener listener) {
        this.grid_stage = grid_stage;
        this.listener = listener;
    }

    private int getItemCount() {
        if(grid != null) {
            return grid.getItemCount();
        } else {
            return grid_stage.getItemCount();
        }
    }

    private int findLastVisibleItemPosition() {
        if(grid != null) {
            return grid.findLastVisibleItemPosition();
        } else {
            // Passing null lets the manager allocate the array, with one entry per span.
            return getLastVisibleItem(grid_stage.findLastVisibleItemPositions(null));
        }
    }

    /**
     * Returns the largest last-visible position across staggered spans, e.g. {7, 9, 8} gives 9. An
     * empty array returns 0.
     */
    public int getLastVisibleItem(int[] lastvisibleitempositions) {
        // The first element is the starting maximum. If every span reports -1, the result is -1.
        int maxPosition=0;
        for (int i = 0; i < lastvisibleitempositions.length; i++) {
            if (i == 0) {
                maxPosition = lastvisibleitempositions[i];
            }
            else if (lastvisibleitempositions[i] > maxPosition) {
                maxPosition=lastvisibleitempositions[i];
            }
        }
        return maxPosition;
    }

    /**
     * Must be called when each load finishes. Until then, no further load fires.
     */
    public void setLoaded(){
        loading = false;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Stored before any check, so checkCanScroolUp reflects every scroll event.
        scroll_y = scrollY;
        try {
            // Fires only on downward scrolling once the last child's bottom is reached, i.e.
            // scrollY is at least the child height minus the viewport height.
            if (v.getChildAt(v.getChildCount() - 1) != null
                    && (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()))
                    && scrollY > oldScrollY) {
                cekLoadMore();
            }
        } catch (Exception e) {}
    }

    // Daftar yang digulir sendiri (RecyclerView): dicek setiap gulir ke bawah.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls count. Upward scrolls and calls with dy 0 never start a load.
        if (dy > 0) {
            cekLoadMore();
        }
    }

    private void cekLoadMore() {
        int totalItemCount = getItemCount();
        int lastVisibleItemPosition = findLastVisibleItemPosition();
        // Loads when the last visible item is within 2 of the end, e.g. position 8 of 10
        // items. An empty list never triggers loading.
        if (!loading && (lastVisibleItemPosition + VISIBLE_THRESHOLD) >= totalItemCount && totalItemCount != 0
                && !END_OF_FEED_ADDED && !pauseListening) {
            if (listener != null) {
                // The listener may be null. loading is still set, so only setLoaded re-arms
                // loading.
                listener.onLoadMore();
            }
            // Stays set until setLoaded is called, so at most one load runs at a time.
            loading = true;
        }
    }

    public void addEndOfRequests() {
        // Permanent for this listener; nothing shown resets it.
        END_OF_FEED_ADDED = true;
    }

    // True while the list is at the top (not scrolled down).
    public Boolean checkCanScroolUp() {
        return scroll_y <= 0;
    }

    public void pauseScrollListener(boolean paused) {
        // While paused, scroll_y is still tracked, but no load is started.
        pauseListening = paused;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
