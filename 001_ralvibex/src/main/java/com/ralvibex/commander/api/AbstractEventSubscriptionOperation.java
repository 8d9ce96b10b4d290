/*
 * Extends the inherited subscription validation and lookup to one email notifier subscription
 * owned by either a user or a group. validateArguments makes sure exactly one owner name is given.
 * findEventSubscription then resolves that owner and the notifier and fetches the matching
 * subscription, raising a coded error when any of these is missing.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.User;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractEventSubscriptionOperation<A extends EventSubscriptionArguments, R> extends
        AbstractEventSubscriptionsOperation<A, R> {

    @Lazywired
    UserFactory m_userFactory;

    @Lazywired
    GroupFactory m_groupFactory;

    public AbstractEventSubscriptionOperation(@NotNull Class<A> cls) {
        super(cls);
    }

    @Override
    public void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException {
        super.validateArguments(context);

        final A args = context.getArguments();

        // The XOR is true only when exactly one name is empty. Giving both names, or neither,
        // fails.
        if (!(StringUtil.isEmpty(args.getUserName()) ^ StringUtil.isEmpty(args.getGroupName()))) {
            throw EcException.code(ErrorCodes.InvalidArgument)
                    .message("groupName or userName must be specified")
                    .build();
        }
    }

    protected EventSubscription findEventSubscription(
        @NotNull OperationContext<A, R> context
    ) throws InterruptedException {
        A args = context.getArguments();
        // The notifier is located by type alone; no notifier name is taken from the arguments.
        EmailNotifier notifier = m_entityLocator.loadRequired(context, Type.emailNotifier);
        User user = null;
        Group group = null;

        if (!StringUtil.isEmpty(args.getUserName())) {
            user = m_userFactory.findByName(args.getUserName());
        }
        if (!StringUtil.isEmpty(args.getGroupName())) {
            group = m_groupFactory.findByName(args.getGroupName());
        }
        // After validation one name is always set, so reaching this means the named user or group
        // was not found.
        if (user == null && group == null) {
            throw EcException.code(ErrorCodes.NoSuchUser).message("No such user or group").build();
        }
        // Only one of user and group is non-null here; the factory receives the other as null.
        EventSubscription subscription = m_eventSubscriptionFactory.findByUserOrGroupAndNotifier(user, group, notifier);
        if (subscription == null) {
            throw EcException.code(ErrorCodes.NoSuchEventSubscription).message("No such event subscription").build();
        }
        return subscription;
    }
}
