/*
 * Base fragment that, when DebugFlags.verbose is on, writes a notice before and after each
 * standard lifecycle callback from onAttach to onDetach. Each notice is tagged with logTag, so the
 * log shows where a callback starts and where it ends. Each override only calls the super method
 * between its two notices and adds no other behaviour. Subclasses keep the trace only if their own
 * overrides call super.
 */
package com.c2s.quickconnectapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.crashlog.CrashLogger;
import debug.DebugFlags;

public class BaseLogFragment extends Fragment implements IFragment {

	/**
	 * Derived per instance from the runtime class, so a subclass such as FormsListFragment logs
	 * under a tag built from its own class and not from this base class.
	 */
	protected String	logTag		= CrashLogger.classTag(this.getClass());
	/**
	 * Set by each subclass constructor (1002 and 1023 in the subclasses here) and returned by
	 * getPageId; it stays 0 in any subclass that never assigns it.
	 */
	protected long		pageId;

	public long getPageId() {
		return pageId;
	}

	@Override
	public void onAttach(Context activity) {
		// The flag is checked on every call, so the logger singleton is never fetched while
		// tracing is off; the same pattern wraps every callback below.
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onAttach Debut");
		super.onAttach(activity);
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onAttach Fin");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onCreate Debut");

		super.onCreate(savedInstanceState);
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onCreate Fin");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onCreateView Debut");

		// The inherited result is passed through unchanged; subclasses that inflate their own
		// layout replace this method instead of adding to it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onCreateView Fin");

		return view;
	}

	@Override
	public void onDestroy() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onDestroy Debut");

		super.onDestroy();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onDestroy Fin");

	}

	@Override
	public void onDestroyView() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onDestroyView Debut");

		super.onDestroyView();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onDestroyView Fin");

	}

	@Override
	public void onDetach() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onDetach Debut");

		super.onDetach();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onDetach Fin");

	}

	@Override
	public void onPause() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onPause Debut");

		super.onPause();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onPause Fin");

	}

	@Override
	public void onResume() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onResume Debut");

		super.onResume();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onResume Fin");

	}

	@Override
	public void onStart() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onStart Debut");

		super.onStart();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onStart Fin");

	}

	@Override
	public void onStop() {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onStop Debut");

		super.onStop();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onStop Fin");

	}

}
