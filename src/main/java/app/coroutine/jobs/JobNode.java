/*
 * Node attached to a JobSupport that always reports itself active with no parent handle, removes
 * itself from its job when disposed, and prints its own and its job's hex addresses. setJob must
 * run before dispose, toString or getJob, because those throw while the job is unset.
 */
package app.coroutine.jobs;

import kotlin.jvm.internal.Intrinsics;

public abstract class JobNode extends CompletionHandlerBase implements DisposableHandle, Incomplete {

    /** Reference to the job that this node is attached to. */
    public JobSupport job;

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public ParentHandle getParentHandle() {
        return null;
    }

    @Override
    public void dispose() {
        getJob().removeNode(this);
    }

    // throws when the job has not been set yet
    public final JobSupport getJob() {
        JobSupport job = this.job;
        if (job != null) {
            return job;
        }
        Intrinsics.throwUninitializedPropertyAccessException("job");
        // Never reached, because the call above always throws.
        return null;
    }

    @Override
    public String toString() {
        return DebugStrings.getClassSimpleName(this) + "@" + DebugStrings.getHexAddress(this)
                + "[job@" + DebugStrings.getHexAddress(getJob()) + "]";
    }

    public final void setJob(JobSupport job) {
        this.job = job;
    }
}
