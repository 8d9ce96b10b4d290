/*
 * Removes event subscriptions from one email notifier. As the five REST paths show, that notifier
 * may hang off a job, a procedure, a procedure step, a workflow definition's state definition or a
 * workflow state. perform loads the notifier as a required entity, reads the user and group names
 * from the arguments and passes both lists to the subscription factory in one call. It reuses the
 * create-or-modify arguments type, so one argument shape serves both adding and removing
 * subscriptions.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import javax.validation.constraints.NotNull;

@Api(
        description = "Delete a list of event subscriptions",
        mode = CrudMode.DELETE
)
@Permission(
        modes = {CrudMode.DELETE},
        privilege = Privilege.modify,
        type = EmailNotifier.class
)
@RestMappings(
        value = {
                @RestMapping(
                        method = HttpMethod.DELETE,
                        value = "/jobs/{jobId}/emailNotifiers/{notifierName}/eventSubscription/{userNames}"
                ),
                @RestMapping(
                        method = HttpMethod.DELETE,
                        value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}/eventSubscription/{userNames}"
                ),
                @RestMapping(
                        method = HttpMethod.DELETE,
                        value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}/eventSubscription/{userNames}"
                ),
                @RestMapping(
                        method = HttpMethod.DELETE,
                        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}/eventSubscription/{userNames}"
                ),
                @RestMapping(
                        method = HttpMethod.DELETE,
                        value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/{notifierName}/eventSubscription/{userNames}"
                )
        }
)
public class DeleteEventSubscriptionOperation extends
        AbstractEventSubscriptionsOperation<CreateOrModifyEventSubscriptionsArguments, Void>
{
    // The mode is set to DELETE, which matches the DELETE-only mode listed in the class's
    // permission annotation.
    public DeleteEventSubscriptionOperation()
    {
        super(CreateOrModifyEventSubscriptionsArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull @org.jetbrains.annotations.NotNull OperationContext<CreateOrModifyEventSubscriptionsArguments, Void> context)
            throws InterruptedException
    {
        // Passing Type.emailNotifier tells the locator which entity to resolve, whichever of the
        // five parent paths the request came in on; the required variant is used here rather than
        // loadOptional.
        final EmailNotifier emailNotifier = m_entityLocator.loadRequired(context, Type.emailNotifier);

        final CreateOrModifyEventSubscriptionsArguments arguments = context.getArguments();
        // Both name lists go into a single factory call, so the user and group subscriptions on
        // this notifier are removed in one step.
        m_eventSubscriptionFactory.deleteEventSubscriptions(emailNotifier,
                arguments.getUserNames(), arguments.getGroupNames());
        context.setOutcome(new SuccessWithoutResult());
    }
}
