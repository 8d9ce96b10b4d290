package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.subscriptions.EventSubscriptionFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for the operations on the event subscriptions of an e-mail notifier,
 * which the arguments name.
 */
public abstract class AbstractEventSubscriptionsOperation<A extends EventSubscriptionsArguments, R>
        extends EntityCrudSupport<A, R> {
    @Lazywired
    protected EventSubscriptionFactory m_eventSubscriptionFactory;

    protected AbstractEventSubscriptionsOperation(@NotNull Class<A> cls) {
        super(cls, Type.emailNotifier);
    }
}
