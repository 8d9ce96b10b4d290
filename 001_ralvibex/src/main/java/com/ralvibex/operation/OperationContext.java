package com.ralvibex.operation;

import com.ralvibex.context.Context;
import com.ralvibex.core.LockBox;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Session;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Outcome;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.apache.commons.fileupload.FileItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One run of an operation: its arguments, session and properties, and the outcome it ends with.
 */
public interface OperationContext<A extends Arguments, R> extends Context<A> {
    @NotNull
    Operation<A, R> getOperation();

    @Nullable
    Outcome<R> getOutcome();

    void setOutcome(@Nullable Outcome<R> outcome);

    /**
     * Sets an argument's raw value, replacing what it held.
     */
    @NotNull
    OperationContext<A, R> addArgument(@NotNull ArgumentName name, @Nullable Object value);

    @NotNull
    @Override
    OperationContext<A, R> setProperty(@NotNull ArgumentName name, @Nullable Object value);

    @NotNull
    @Override
    OperationContext<A, R> setSession(@Nullable Session session);

    void setSessionStale(boolean stale);

    /**
     * Seconds allowed for the work, or null for no limit.
     */
    @Nullable
    Long getTimeout();

    void setTimeout(@Nullable Long timeout);

    @NotNull
    OperationContinuation getContinuation();

    @Nullable
    ExecuteQueue getExecuteQueue();

    void setQueue(@Nullable ExecuteQueue queue);

    @NotNull
    LockBox getLockBox();

    /**
     * Hands this context's locking to another context that already holds the locks.
     */
    void setLockDelegate(@Nullable OperationContext<?, ?> owner);

    @NotNull
    Collection<FileItem> getAttachments();

    @NotNull
    OperationContext<A, R> setAttachments(@NotNull Collection<FileItem> attachments);

    /**
     * Lets the operation run without the licence check, for work the server chains itself.
     */
    @NotNull
    OperationContext<A, R> setIgnoreLicense(boolean ignoreLicense);

    @Nullable
    ExportHelper getExportHelper();

    void setExportHelper(@Nullable ExportHelper exportHelper);

    /**
     * What renders this context's result when it is not the default XML response, or null.
     */
    @Nullable
    Object getResultFactory();

    /**
     * A fresh context for the same operation, arguments and session, without outcome or
     * properties.
     */
    @NotNull
    OperationContext<A, R> reset();

    /**
     * Runs the whole lifecycle and returns the outcome, failed or not.
     */
    @NotNull
    Outcome<?> perform() throws InterruptedException;

    /**
     * Runs the whole lifecycle and returns the outcome; a failure is thrown as its EcException.
     */
    @NotNull
    Outcome<R> performAndThrow() throws InterruptedException;

    /**
     * Runs the context later on the queue.
     */
    void submitTo(@NotNull ExecuteQueue queue);

    /**
     * Runs the context on its queue once the parent's transaction has committed.
     *
     * @param lockTarget the entity the chained work is about, whose queue it joins
     */
    void submitTo(@NotNull MessageSubmitter submitter, @NotNull Context<?> parent, boolean afterCommit,
                  @Nullable EntityReference lockTarget);

    void scheduleTo(@NotNull ExecuteQueue queue, long delay, @NotNull TimeUnit unit);

    /**
     * A child context that runs the operation with this one's session, inheriting its argument
     * values.
     */
    @NotNull
    <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                              @NotNull Operation<A2, R2> operation);

    /**
     * @param session the session to run with, or null for this context's
     */
    @NotNull
    <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                              @NotNull Operation<A2, R2> operation,
                                                              @Nullable Session session);

    /**
     * A child context that runs the operation with the given arguments.
     *
     * @param session the session to run with, or null for this context's
     */
    @NotNull
    <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull Operation<A2, R2> operation,
                                                              @NotNull A2 arguments, @Nullable Session session);
}
