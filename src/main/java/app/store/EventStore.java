package app.store;

import app.transport.Event;
import app.transport.TransportContext;

import java.io.Closeable;

/**
 * Persists events per TransportContext; it is Closeable, so holders release it through close or
 * try-with-resources.
 */
public interface EventStore extends Closeable {
  Iterable<TransportContext> loadActiveContexts();

  void recordFailure(Iterable<PersistedEvent> events);

  PersistedEvent persist(TransportContext transportContext, Event event);

  /** Get the next call time for the provided {@link TransportContext}. */
  long getNextCallTime(TransportContext transportContext);

  /** Sets next call time for the provided {@link TransportContext}. */
  void setNextCallTime(TransportContext transportContext, long nextCallTimeMs);

  boolean hasPendingEvents(TransportContext transportContext);

  Iterable<PersistedEvent> loadBatch(TransportContext transportContext);

  void deleteEvents(Iterable<PersistedEvent> batch);

  int getEventCount();
}
