/*
 * Shows or hides TreeListFragment's search field as its list scrolls. onScrolled records the
 * latest vertical delta in scrollY, which onScrollStateChanged and ShowSearchRunnable both read.
 * When the first item is fully visible and the user is not dragging, a show request is posted
 * after 10 ms; otherwise the field is hidden if the last delta was positive.
 */
package com.c2s.quickconnectapp.fragments;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class ScrollListener extends RecyclerView.OnScrollListener
{
    final TreeListFragment treeFragment;
    /**
     * Vertical delta of the latest onScrolled call; positive means movement toward later items.
     */
    int scrollY = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this listener.
     */
    Handler handler = new Handler();

    ScrollListener(TreeListFragment treeFragment)
    {
        super();
        this.treeFragment = treeFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast expects a LinearLayoutManager, which TreeListFragment.setRecyclerView installs;
        // a null manager skips everything.
        LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
        if (lm != null)
        {
            boolean noItemAboveIsVisible = lm.findFirstCompletelyVisibleItemPosition() == 0;
            // Example: item 0 fully visible in state IDLE posts the show request; item 0 visible
            // but still DRAGGING with a last dy of 5 hides the field instead.
            if (noItemAboveIsVisible && newState != RecyclerView.SCROLL_STATE_DRAGGING)
                handler.postDelayed(new ShowSearchRunnable(this), 10);
            else if (scrollY > 0)
                treeFragment.searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        scrollY = dy;
    }
}
