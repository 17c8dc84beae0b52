/*
 * Shows the search field 10 ms after being posted, but only if the latest scroll delta is not
 * positive.
 */
package com.c2s.quickconnectapp.fragments;

import android.view.View;

class ShowSearchRunnable implements Runnable
{
    final ScrollListener scrollListener;

    ShowSearchRunnable(ScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run()
    {
        if (scrollListener.scrollY <= 0)
            scrollListener.treeFragment.searchView.setVisibility(View.VISIBLE);
    }
}
