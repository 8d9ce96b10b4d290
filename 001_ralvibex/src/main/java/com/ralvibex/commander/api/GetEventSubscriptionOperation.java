/*
 * Read-only operation that returns one event subscription of an email notifier, selected by user
 * name. Five REST paths reach the notifier through different owners: a job, a procedure, a
 * procedure step, a workflow definition's state definition, or a workflow's state. Read privilege
 * is checked against EmailNotifierImpl in READ mode. After the base perform, the lookup is done by
 * the inherited findEventSubscription.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EmailNotifierImpl;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get an event subscription for a given user or group.",
        mode = CrudMode.READ
)
@Permission(type = EmailNotifierImpl.class, privilege = Privilege.read, modes = CrudMode.READ)
@RestMappings({
        // Every path ends in notifierName and then userName; userName picks the subscription
        // within that notifier.
        @RestMapping("/jobs/{jobId}/emailNotifiers/{notifierName}/eventSubscriptions/{userName}"),
        @RestMapping("/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}/eventSubscriptions/{userName}"),
        @RestMapping("/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}/" +
                "eventSubscriptions/{userName}"),
        @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/" +
                "{stateDefinitionName}/emailNotifiers/{notifierName}/eventSubscriptions/{userName}"),
        @RestMapping("/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/" +
                "{notifierName}/eventSubscriptions/{userName}")
})

public class GetEventSubscriptionOperation
        extends AbstractEventSubscriptionOperation<EventSubscriptionArguments, EventSubscription> {
    public GetEventSubscriptionOperation() {
        super(EventSubscriptionArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EventSubscriptionArguments, EventSubscription> context)
            throws InterruptedException {
        // Base processing runs before the subscription is looked up.
        super.perform(context);
        // The result is set with no view class, unlike the Details-view results of the environment
        // operations.
        context.setOutcome(new SuccessWithResult(findEventSubscription(context)));
    }
}
