/*
 * Creates or modifies the event subscriptions of an email notifier, setting which users and groups
 * it notifies. perform loads the notifier as required and reads the user and group name
 * collections. It then calls either the create or the modify method of the subscription factory
 * and returns the resulting list as the success outcome. Which method runs depends only on the
 * context's CRUD mode, not on whether any subscriptions exist yet. The notifier can be reached
 * under a job, a procedure, a procedure step, a workflow state definition or a workflow state.
 * Both modes need modify privilege on the EmailNotifier.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(
                description = "Creates a new list of event subscriptions.",
                mode = CrudMode.CREATE),
        @Api(
                description = "Modifies a list of event subscriptions.",
                mode = CrudMode.UPDATE)
})
@RestMappings({
        // Each of the five notifier parent paths appears twice, once with POST and once with PUT,
        // and every path ends in the same eventSubscriptions segment.
        @RestMapping(
                method = HttpMethod.POST,
                value = "/jobs/{jobId}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.POST,
                value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.POST,
                value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.POST,
                value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.POST,
                value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.PUT,
                value = "/jobs/{jobId}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.PUT,
                value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.PUT,
                value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.PUT,
                value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}/eventSubscriptions"),
        @RestMapping(
                method = HttpMethod.PUT,
                value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/{notifierName}/eventSubscriptions")
})
@Permission(
        modes = {CrudMode.CREATE, CrudMode.UPDATE},
        privilege = Privilege.modify,
        type = EmailNotifier.class)
public class CreateOrModifyEventSubscriptionOperation
        extends
        AbstractEventSubscriptionsOperation<CreateOrModifyEventSubscriptionsArguments, List<EventSubscription>> {

    // Hands the arguments interface to the base class.
    public CreateOrModifyEventSubscriptionOperation() {
        super(CreateOrModifyEventSubscriptionsArguments.class);
    }

    @Override
    public void perform(
            @NotNull final OperationContext<CreateOrModifyEventSubscriptionsArguments, List<EventSubscription>> context)
            throws InterruptedException {

        // Unlike the tier and flow operations, this method does not call super.perform first.
        CreateOrModifyEventSubscriptionsArguments args = context.getArguments();
        // The located entity is cast to EmailNotifier; the lookup asks for Type.emailNotifier,
        // which is what the cast relies on.
        EmailNotifier notifier = (EmailNotifier) m_entityLocator.loadRequired(context, Type.emailNotifier);
        // Either collection may be null because the getters are @Nullable, and both are passed to
        // the factory without a null check.
        Collection<String> userNames = args.getUserNames();
        Collection<String> groupNames = args.getGroupNames();
        List<EventSubscription> result;
        // A create call goes to createEventSubscriptions, and every other mode, including UPDATE,
        // goes to modifyEventSubscriptions.
        if (context.getMode() == CrudMode.CREATE) {
            result = m_eventSubscriptionFactory.createEventSubscriptions(notifier, userNames, groupNames);
        } else {
            result = m_eventSubscriptionFactory.modifyEventSubscriptions(notifier, userNames, groupNames);
        }
        // The outcome wraps the list exactly as the factory returned it.
        context.setOutcome(new SuccessWithResult(result));
    }
}
