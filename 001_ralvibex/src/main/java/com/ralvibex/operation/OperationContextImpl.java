/*
 * Holds one operation's request state and runs its whole lifecycle in perform. That state is the
 * raw values, the typed arguments built over them, the session, side properties, advisories, locks
 * and outcome. perform pushes the context on the context stack and calls runInTransaction, which
 * takes locks and then validates, checks and performs inside a retried transaction. It then runs
 * the operation's post in a second transaction and starts the contexts collected through
 * getContinuation. Locks taken for this context go into its own lock box, or into a delegate's box
 * when one is set, and perform's finally releases only its own box. reset and the chain methods
 * build further contexts that share the factory and the privilege flag.
 */
package com.ralvibex.operation;

import com.ralvibex.context.Context;
import com.ralvibex.context.ContextStack;
import com.ralvibex.core.LockBox;
import com.ralvibex.domain.AbstractEntity;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.FailureDueToException;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.validation.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.fileupload.FileItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an operation's lifecycle: inside one transaction the arguments are validated, the
 * permission and the licence checked and the work performed; after the commit come post and the
 * chained work; a failure rolls back and reaches rollback and failed; last always runs.
 */
public class OperationContextImpl<A extends Arguments, R> implements OperationContext<A, R> {
    /**
     * Source of the transaction, lock, permission, licence and retry aspects and of the API queue;
     * also builds the typed arguments in the constructor.
     */
    @NotNull private final ContextFactoryImpl m_factory;
    @NotNull private final Operation<A, R> m_operation;
    /**
     * Raw request values the arguments are built from; addArgument writes here, reset passes on
     * m_values.copy(), and chain copies from here.
     */
    @NotNull private final HashValueMap m_values;
    @NotNull private final A m_arguments;
    /**
     * Side values kept beside the arguments; reset and chain start their contexts with an empty
     * map.
     */
    @NotNull private final Map<ArgumentName, Object> m_properties = new HashMap<>();
    /**
     * May be shared: reset and chain(operation, arguments, session) hand this same list on, so
     * messages added in any of those contexts land in one list.
     */
    @NotNull private final List<String> m_advisories;
    /**
     * Filled through getContinuation and run after post in insertion order; cleared on each failed
     * attempt so a retry carries no chained work from the rolled-back attempt.
     */
    @NotNull private final List<Chained> m_continuation = new ArrayList<>();
    /**
     * Used only while no lock delegate is set; perform's finally releases everything it holds.
     */
    @NotNull private LockBox m_lockBox = new LockBox();
    @NotNull private Collection<FileItem> m_attachments = Collections.emptyList();
    /**
     * Skips the permission check, and makes chain ask the factory for privileged contexts.
     */
    private final boolean m_privileged;
    @Nullable private Session m_session;
    private boolean m_sessionStale;
    @Nullable private EntitySpecifier m_entitySpecifier;
    /**
     * Null until the operation sets one or perform defaults it; reset to null after each failed
     * attempt.
     */
    @Nullable private Outcome<R> m_outcome;
    @Nullable private Long m_timeout;
    @Nullable private ExecuteQueue m_queue;
    /**
     * When set, getLockBox hands out the delegate's box, so locks taken for this context are held
     * and released by the delegate.
     */
    @Nullable private OperationContext<?, ?> m_lockDelegate;
    @Nullable private ExportHelper m_exportHelper;
    @Nullable private OperationCallback m_callback;
    /**
     * The context this one is a reset copy of, whose request it answers.
     */
    @Nullable private OperationContextImpl<A, R> m_original;
    /**
     * Skips the licence check in runInTransaction.
     */
    private boolean m_ignoreLicense;

    /**
     * Builds the typed arguments over the raw values and hooks the factory's expander into them,
     * so each value is expanded with this context in hand. A null advisory list gives a fresh one,
     * while a given list is kept as is and shared with the caller.
     */
    OperationContextImpl(@NotNull ContextFactoryImpl factory, @NotNull Operation<A, R> operation,
                         @NotNull HashValueMap values, @Nullable Session session,
                         @Nullable List<String> advisories, boolean privileged) {
        m_factory = factory;
        m_operation = operation;
        m_values = values;
        m_arguments = factory.createArguments(operation.getArgumentsClass(), values, false);
        ArgumentsProxy.setExpander(m_arguments, (name, value) -> factory.expand(this, name, value));
        m_session = session;
        m_advisories = advisories != null ? advisories : new ArrayList<>();
        m_privileged = privileged;
    }

    /**
     * One piece of chained work: the context to run, and whether perform runs it inline and waits
     * (true) or submits it to the API queue (false).
     */
    private static final class Chained {
        @NotNull final OperationContext<?, ?> m_context;
        final boolean m_block;

        Chained(@NotNull OperationContext<?, ?> context, boolean block) {
            m_context = context;
            m_block = block;
        }
    }

    // ~ Context ----------------------------------------------------------------

    @NotNull
    @Override
    public A getArguments() {
        return m_arguments;
    }

    @NotNull
    @Override
    public String getArgumentSource(@NotNull Enum<?> name) {
        // The cast requires an ArgumentName; any other enum throws ClassCastException.
        return m_arguments.getPath((ArgumentName) name);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getArgument(@NotNull ArgumentName name) {
        return (T) m_arguments.get(name);
    }

    @NotNull
    @Override
    public OperationContext<A, R> addArgument(@NotNull ArgumentName name, @Nullable Object value) {
        m_values.put(name.name(), value);
        return this;
    }

    @NotNull
    @Override
    public OperationContext<A, R> setProperty(@NotNull ArgumentName name, @Nullable Object value) {
        m_properties.put(name, value);
        return this;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(@NotNull ArgumentName name) {
        return (T) m_properties.get(name);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeProperty(@NotNull ArgumentName name) {
        return (T) m_properties.remove(name);
    }

    @Nullable
    @Override
    public String getUserName() {
        // Null when there is no session or the session has no primary authentication.
        Authentication authentication = m_session == null ? null : m_session.getPrimaryAuthentication();
        return authentication == null ? null : authentication.getUserName();
    }

    @Nullable
    @Override
    public Session getSession() {
        return m_session;
    }

    @NotNull
    @Override
    public OperationContext<A, R> setSession(@Nullable Session session) {
        m_session = session;
        return this;
    }

    @Override
    public void setSessionStale(boolean stale) {
        m_sessionStale = stale;
    }

    /**
     * Whether the work changed the session's user or groups, so the session must be read again.
     */
    public boolean isSessionStale() {
        return m_sessionStale;
    }

    @Nullable
    @Override
    public EntitySpecifier getEntitySpecifier() {
        return m_entitySpecifier;
    }

    @Override
    public void setEntitySpecifier(@Nullable EntitySpecifier specifier) {
        m_entitySpecifier = specifier;
    }

    @Override
    public void addAdvisoryMessage(@NotNull String message) {
        m_advisories.add(message);
    }

    @NotNull
    public List<String> getAdvisoryMessages() {
        return m_advisories;
    }

    @NotNull
    @Override
    public CrudMode getMode() {
        return m_operation.getMode();
    }

    // ~ OperationContext -------------------------------------------------------

    @NotNull
    @Override
    public Operation<A, R> getOperation() {
        return m_operation;
    }

    @Nullable
    @Override
    public Outcome<R> getOutcome() {
        return m_outcome;
    }

    @Override
    public void setOutcome(@Nullable Outcome<R> outcome) {
        m_outcome = outcome;
    }

    @Nullable
    @Override
    public Long getTimeout() {
        return m_timeout;
    }

    @Override
    public void setTimeout(@Nullable Long timeout) {
        m_timeout = timeout;
    }

    @NotNull
    @Override
    public OperationContinuation getContinuation() {
        // Each call returns a new view over the same list, so chains made from any view join one
        // run order; the two-argument chain blocks by default.
        return new OperationContinuation() {
            @NotNull
            @Override
            public <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                                             @NotNull Operation<A2, R2> operation) {
                return chain(factory, operation, true);
            }

            @NotNull
            @Override
            public <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                                             @NotNull Operation<A2, R2> operation,
                                                                             boolean block) {
                // The outer chain builds the context and fills in the values it lacks; only then
                // is it queued to run after post.
                OperationContext<A2, R2> chained = OperationContextImpl.this.chain(factory, operation);
                m_continuation.add(new Chained(chained, block));
                return chained;
            }
        };
    }

    @Nullable
    @Override
    public ExecuteQueue getExecuteQueue() {
        return m_queue;
    }

    @Override
    public void setQueue(@Nullable ExecuteQueue queue) {
        m_queue = queue;
    }

    @NotNull
    @Override
    public LockBox getLockBox() {
        // Follows the delegate, which may delegate again, so a line of contexts can share one box.
        return m_lockDelegate != null ? m_lockDelegate.getLockBox() : m_lockBox;
    }

    @Override
    public void setLockDelegate(@Nullable OperationContext<?, ?> owner) {
        m_lockDelegate = owner;
    }

    @NotNull
    @Override
    public Collection<FileItem> getAttachments() {
        return m_attachments;
    }

    @NotNull
    @Override
    public OperationContext<A, R> setAttachments(@NotNull Collection<FileItem> attachments) {
        m_attachments = attachments;
        return this;
    }

    @NotNull
    @Override
    public OperationContext<A, R> setIgnoreLicense(boolean ignoreLicense) {
        m_ignoreLicense = ignoreLicense;
        return this;
    }

    public boolean isIgnoreLicense() {
        return m_ignoreLicense;
    }

    public boolean isPrivileged() {
        return m_privileged;
    }

    @Nullable
    @Override
    public ExportHelper getExportHelper() {
        return m_exportHelper;
    }

    @Override
    public void setExportHelper(@Nullable ExportHelper exportHelper) {
        m_exportHelper = exportHelper;
    }

    @Nullable
    @Override
    public Object getResultFactory() {
        // Answers with the export helper.
        return m_exportHelper;
    }

    /**
     * Told when this context has its final outcome.
     */
    public void setCallback(@Nullable OperationCallback callback) {
        m_callback = callback;
    }

    @NotNull
    @Override
    public OperationContext<A, R> reset() {
        // The copy builds its arguments afresh from m_values.copy(). It shares the session,
        // advisory list, attachments, callback and export helper. Its properties, outcome,
        // continuation, entity specifier, lock box, lock delegate and session-stale flag start
        // empty.
        OperationContextImpl<A, R> copy = new OperationContextImpl<>(m_factory, m_operation, m_values.copy(), m_session,
                m_advisories, m_privileged);
        copy.m_timeout = m_timeout;
        copy.m_queue = m_queue;
        copy.m_attachments = m_attachments;
        copy.m_ignoreLicense = m_ignoreLicense;
        copy.m_callback = m_callback;
        copy.m_exportHelper = m_exportHelper;
        // Takes the root of the line, not this context, so repeated resets all point at the first
        // context.
        copy.m_original = getOriginal();
        return copy;
    }

    /**
     * The context of the request this one answers: the one it is a reset copy of, else itself.
     */
    @NotNull
    public OperationContextImpl<A, R> getOriginal() {
        return m_original != null ? m_original : this;
    }

    // ~ Running ----------------------------------------------------------------

    @NotNull
    @Override
    public Outcome<?> perform() throws InterruptedException {
        // The context goes on the stack and its user becomes the current user before any work. The
        // finally restores both from the outer context, so nested performs, such as blocking
        // chained ones, hand the outer user back.
        ContextStack.push(this);
        AbstractEntity.setCurrentUser(getUserName());
        try {
            runInTransaction();
            // An operation that set no outcome counts as a success without result.
            if (m_outcome == null) {
                m_outcome = new SuccessWithoutResult<>();
            }
            // post runs in its own transaction after the work's transaction has committed; a
            // runtime exception here or while starting chained work still reaches the catch, which
            // calls failed but not rollback.
            m_factory.getTransactionAspect().execute(m_operation, () -> m_operation.post(this));
            // Blocking contexts run nested on this thread in order; the others are submitted to
            // the factory's API queue.
            for (Chained chained : m_continuation) {
                if (chained.m_block) {
                    chained.m_context.perform();
                } else {
                    chained.m_context.submitTo(m_factory.getApiQueue());
                }
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions become a failed outcome; an InterruptedException passes to
            // the caller once the finally has run.
            m_outcome = new FailureDueToException<>(e);
            m_operation.failed(this);
        } finally {
            // Releases this context's own box only; locks placed in a delegate's box stay with the
            // delegate.
            m_lockBox.releaseAll();
            try {
                // last runs after success or failure, and the nested finally pops the stack,
                // resets the user and calls the callback even if last throws.
                m_operation.last(this);
            } finally {
                ContextStack.pop();
                Context<?> outer = ContextStack.getCurrentContext();
                AbstractEntity.setCurrentUser(outer == null ? null : outer.getUserName());
                if (m_callback != null) {
                    m_callback.onCompletion(this);
                }
            }
        }
        return m_outcome;
    }

    /**
     * Validates, checks and performs in one transaction, again while a retryable failure allows.
     */
    private void runInTransaction() throws InterruptedException {
        // Locks are taken once, outside the retry loop, so every attempt runs under them; false
        // also takes the names a lock-name provider gives.
        m_factory.getOperationLockAspect().acquireOperationLocks(this, m_operation, false);
        // The attempt count starts at 1 and goes to the retry aspect, which alone ends the loop by
        // refusing a retry.
        for (int attempt = 1; ; attempt++) {
            try {
                m_factory.getTransactionAspect().execute(m_operation, () -> {
                    validate();
                    // Privileged contexts skip the permission check.
                    if (!m_privileged) {
                        m_factory.getPermissionAspect().checkPermission(this);
                    }
                    if (!m_ignoreLicense) {
                        m_factory.getLicenseAspect().checkLicense(this);
                    }
                    m_operation.perform(this);
                });
                // Reached only after the transaction has returned without an exception.
                return;
            } catch (RuntimeException e) {
                boolean retry = m_factory.getTransactionRetryAspect().shouldRetry(e, attempt);
                // Clears what the failed attempt left behind and tells rollback whether another
                // attempt follows.
                m_outcome = null;
                m_continuation.clear();
                m_operation.rollback(this, retry);
                if (!retry) {
                    // Rethrown to perform's catch, which turns it into a failed outcome.
                    throw e;
                }
            }
        }
    }

    /**
     * Type and mode checks run first. A ConversionException from them becomes an
     * InvalidParameterValue error carrying its message, and the operation's own checks come after.
     */
    private void validate() throws InterruptedException {
        try {
            ArgumentValidator.validate(m_operation.getArgumentsClass(), m_arguments, m_operation.getMode());
        } catch (ConversionException e) {
            throw EcException.code(com.ralvibex.errors.ErrorCodes.InvalidParameterValue).message(e.getMessage()).cause(e).build();
        }
        m_operation.validateArguments(this);
    }

    @NotNull
    @Override
    public Outcome<R> performAndThrow() throws InterruptedException {
        // perform turns runtime failures into an outcome; this rethrows that failure only after
        // the whole lifecycle, including last and the callback, has run.
        perform();
        if (m_outcome != null && m_outcome.isError()) {
            throw m_outcome.getFailure();
        }
        return m_outcome;
    }

    @Override
    public void submitTo(@NotNull ExecuteQueue queue) {
        // Records the queue so the context can report where it runs, then performs it there.
        m_queue = queue;
        queue.submit(this::performInBackground);
    }

    @Override
    public void submitTo(@NotNull MessageSubmitter submitter, @NotNull Context<?> parent, boolean afterCommit,
                         @Nullable EntityReference lockTarget) {
        submitter.submit(parent, this, afterCommit, lockTarget);
    }

    @Override
    public void scheduleTo(@NotNull ExecuteQueue queue, long delay, @NotNull TimeUnit unit) {
        m_queue = queue;
        queue.schedule(this::performInBackground, delay, unit);
    }

    private void performInBackground() {
        try {
            perform();
        } catch (InterruptedException e) {
            // The background task can't throw InterruptedException, so it sets the thread's
            // interrupt flag again.
            Thread.currentThread().interrupt();
        }
    }

    @NotNull
    @Override
    public <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                                     @NotNull Operation<A2, R2> operation) {
        return chain(factory, operation, null);
    }

    @NotNull
    @Override
    public <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                                     @NotNull Operation<A2, R2> operation,
                                                                     @Nullable Session session) {
        // A privileged context makes privileged chained contexts; the cast requires the factory to
        // return OperationContextImpl instances.
        OperationContextImpl<A2, R2> chained = m_privileged
                ? (OperationContextImpl<A2, R2>) factory.createPrivilegedContext(operation, this, session)
                : (OperationContextImpl<A2, R2>) factory.createContext(operation, this, session);
        // Copies every value of each name the chained context lacks, so its own values win and the
        // rest are inherited. For example, this context holds project=[a] and step=[s1,s2], and
        // the chained one holds project=[b]; it ends with project=[b] and step=[s1,s2].
        for (String name : m_values.keySet()) {
            if (!chained.m_values.containsKey(name)) {
                for (Object value : m_values.getAll(name)) {
                    chained.m_values.add(name, value);
                }
            }
        }
        return chained;
    }

    @NotNull
    @Override
    public <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull Operation<A2, R2> operation,
                                                                     @NotNull A2 arguments, @Nullable Session session) {
        // Built directly from the given arguments' values, without the factory or value
        // inheritance; it shares this context's advisory list and privilege flag and falls back to
        // this context's session.
        return new OperationContextImpl<>(m_factory, operation, ArgumentsProxy.getValues(arguments),
                session != null ? session : m_session, m_advisories, m_privileged);
    }

    @Override
    public String toString() {
        // Operation name followed by the raw values' string form.
        return m_operation.getName() + m_values;
    }
}
