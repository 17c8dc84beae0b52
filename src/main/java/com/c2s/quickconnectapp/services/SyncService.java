package com.c2s.quickconnectapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.c2s.quickconnectapp.api.SyncAdapter;

/**
 * The service which gives the sync adapter framework access to the sync adapter.
 */
public class SyncService extends Service
{
	// Lock guarding the creation of the sync adapter
	private static final Object syncLock = new Object();

	// Shared instance of the sync adapter.
	private static SyncAdapter syncAdapter = null;

	@Override
	public void onCreate()
	{
		// One SyncAdapter per process, created once under the lock and shared by every service
		// instance.
		synchronized (syncLock)
		{
			if (syncAdapter == null)
			{
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
		super.onCreate();
	}

	/*
	 * Get the IBinder object for the sync adapter.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		// onCreate always runs before onBind, so syncAdapter is set here.
		return syncAdapter.getSyncAdapterBinder();
	}
}
