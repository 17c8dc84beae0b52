package com.c2s.quickconnectapp.services;

import inject.Injector;
import app.repository.SessionRepository;

public final class QuickConnectTransferServiceInjector implements Injector<QuickConnectTransferService>
{
        /**
         * Writes the package-private field directly. This only works because both classes share a
         * package.
         */
        public static void injectTransferQueue(QuickConnectTransferService instance, SessionRepository transferQueue)
        {
                instance.transferQueue = transferQueue;
        }
}
