package com.ralvibex.transaction;

import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Runs each operation's work in the transaction its perform method's {@code @Transactional}
 * asks for (a read-write one when it asks for none). Any failure rolls the transaction back.
 * Disabled on a thread, the work runs in whatever transaction that thread already has.
 */
public class TransactionAspect {
    private static final ThreadLocal<Boolean> s_disabled = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @NotNull private final PlatformTransactionManager m_transactionManager;
    @NotNull private final AnnotationTransactionAttributeSource m_attributes = new AnnotationTransactionAttributeSource(false);

    public TransactionAspect(@NotNull PlatformTransactionManager transactionManager) {
        m_transactionManager = transactionManager;
    }

    /**
     * Turns per-operation transactions on or off for the calling thread.
     *
     * @return whether they were on before
     */
    public boolean setEnabled(boolean enabled) {
        boolean previous = !s_disabled.get();
        s_disabled.set(!enabled);
        return previous;
    }

    /**
     * Work run inside the transaction.
     */
    @FunctionalInterface
    public interface Work {
        void run() throws InterruptedException;
    }

    public void execute(@NotNull Operation<?, ?> operation, @NotNull Work work) throws InterruptedException {
        if (s_disabled.get()) {
            work.run();
            return;
        }
        TransactionStatus status = m_transactionManager.getTransaction(definition(operation));
        try {
            work.run();
        } catch (InterruptedException | RuntimeException | Error e) {
            m_transactionManager.rollback(status);
            throw e;
        }
        m_transactionManager.commit(status);
    }

    @NotNull
    private TransactionDefinition definition(@NotNull Operation<?, ?> operation) {
        Method perform;
        try {
            perform = operation.getClass().getMethod("perform", OperationContext.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        TransactionAttribute attribute = m_attributes.getTransactionAttribute(perform, operation.getClass());
        return attribute != null ? attribute : new DefaultTransactionDefinition();
    }
}
