/*
 * Gives background sends the RxJava io scheduler, whose thread pool grows with blocking work.
 */
package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Ordonnanceur des envois en arrière-plan.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    public static Scheduler scheduler() {
        return Schedulers.io();
    }
}
