/*
 * Dagger members injector for DownloadCache: each injectMembers call takes a SessionRepository
 * from the provider and writes it into the cache's package-private downloadStore field through
 * injectStore.
 */
package app.support;

import app.repository.SessionRepository;
import dagger.MembersInjector;

import javax.inject.Provider;

 public final class DownloadCacheMembersInjector implements MembersInjector<DownloadCache> {
 	private final Provider<SessionRepository> storeProvider;

 	public DownloadCacheMembersInjector(Provider<SessionRepository> storeProvider) {
 		this.storeProvider = storeProvider;
 	}

 	@Override
 	public void injectMembers(DownloadCache instance) {
 		injectStore(instance, storeProvider.get());
 	}

 	/**
 	* 
 	* @param instance instance to inject members into
 	*/
 	public static  void injectStore(DownloadCache instance, SessionRepository store) {
    instance.downloadStore = store;
   }
 }
