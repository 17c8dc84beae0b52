package com.c2s.quickconnectapp.fragments;

/**
 * Pager page with a stable id, used by the pager adapter to find the page's fragment again.
 */
public interface IFragment {

	long getPageId();
}
