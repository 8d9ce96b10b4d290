/*
 * Read-only operation that lists all event subscriptions of one email notifier. It serves the same
 * five owner paths as the single-subscription lookup, but without the userName segment. Read
 * privilege is checked on EventSubscription in READ mode. After the base perform, the notifier is
 * loaded and the subscription factory is asked for its subscriptions, which are returned as the
 * result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve a list event subscriptions for a specified event",
        mode = CrudMode.READ
)
@Permission(type = EventSubscription.class, privilege = Privilege.read, modes = CrudMode.READ)
@RestMappings({
        // Each mapping names eventSubscription as its resource and ends at the notifier's
        // eventSubscriptions collection; notifierName plus the owner segments locate the notifier.
        @RestMapping(value = "/jobs/{jobId}/emailNotifiers/{notifierName}/eventSubscriptions",
                resource = "eventSubscription"),
        @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers/" +
                "{notifierName}/eventSubscriptions", resource = "eventSubscription"),
        @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/" +
                "emailNotifiers/{notifierName}/eventSubscriptions", resource = "eventSubscription"),
        @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}" +
                "/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}/eventSubscriptions",
                resource = "eventSubscription"),
        @RestMapping(value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/" +
                "emailNotifiers/{notifierName}/eventSubscriptions", resource = "eventSubscription")
})

public class GetEventSubscriptionsOperation
        extends AbstractEventSubscriptionsOperation<EventSubscriptionsArguments, Collection<EventSubscription>> {
    public GetEventSubscriptionsOperation() {
        super(EventSubscriptionsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EventSubscriptionsArguments, Collection<EventSubscription>> context)
            throws InterruptedException {
        super.perform(context);
        // Passing Type.emailNotifier tells the locator which entity along the path to load: the
        // notifier at its end.
        EmailNotifier notifier = m_entityLocator.loadRequired(context, Type.emailNotifier);
        // The factory returns a List directly, so unlike the iterator-based operations there is
        // nothing to close before returning.
        List<EventSubscription> subscriptions = m_eventSubscriptionFactory.findByNotifier(notifier);
        // The list is set without a view class.
        context.setOutcome(new SuccessWithResult(subscriptions));
    }
}
