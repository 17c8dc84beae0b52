/*
 * Dagger members injector for QuickConnectTransferService: injectMembers takes a SessionRepository
 * from the provider on each call and assigns it to the service's package-visible transferQueue
 * field through the static helper.
 */
package com.c2s.quickconnectapp.services;

import dagger.MembersInjector;
import app.repository.SessionRepository;

public final class QuickConnectTransferServiceInjector implements MembersInjector<QuickConnectTransferService>
{
        public static void injectTransferQueue(QuickConnectTransferService instance, SessionRepository transferQueue)
        {
                instance.transferQueue = transferQueue;
        }

        private final javax.inject.Provider<SessionRepository> transferQueueProvider;

        public QuickConnectTransferServiceInjector(javax.inject.Provider<SessionRepository> transferQueueProvider)
        {
                this.transferQueueProvider = transferQueueProvider;
        }

        @Override
        public void injectMembers(QuickConnectTransferService instance)
        {
                // get is called on every injection; whether it returns a shared repository depends
                // on the provider's binding.
                injectTransferQueue(instance, transferQueueProvider.get());
        }
}
