package app.support;

import app.repository.SessionRepository;
import l8.a_2;

 public final class DownloadCacheMembersInjector implements a_2<DownloadCache> {

 	/**
 	* 
 	* @param instance instance to inject members into
 	*/
 	public static  void injectStore(DownloadCache instance, SessionRepository store) {
    // Writes the package-private field directly, which needs this class to sit in the same package
    // as DownloadCache.
    instance.downloadStore = store;
   }
 }
