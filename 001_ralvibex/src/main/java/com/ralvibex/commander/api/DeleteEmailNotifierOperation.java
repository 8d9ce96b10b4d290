/*
 * Removes a named email notifier from the container that holds it. Five REST paths lead here: a
 * job, a procedure, a procedure step, a workflow definition's state definition, or a workflow
 * state. perform loads the required container and the optional notifier, detaches the notifier
 * only if it exists, and then reports success without a result. There is no Permission annotation;
 * getPrivilegeRequest instead asks for modify privilege on the notifier itself, which it loads on
 * its own rather than sharing perform's lookup.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierContainer;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(
    description     = "Delete an EmailNotifier from a (property sheet) container.",
    mode            = CrudMode.DELETE
)
@RestMappings({
    // Each path ends in {notifierName} and only the container segments differ, so one operation
    // serves all five containers.
    @RestMapping(
        value           = "/jobs/{jobId}/emailNotifiers/{notifierName}",
        method          = HttpMethod.DELETE
    ),
    @RestMapping(
        value           = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}",
        method          = HttpMethod.DELETE
    ),
    @RestMapping(
        value           = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}",
        method          = HttpMethod.DELETE
    ),
    @RestMapping(
        value           = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}",
        method          = HttpMethod.DELETE
    ),
    @RestMapping(
        value           = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/{notifierName}",
        method          = HttpMethod.DELETE
    )
})
public class DeleteEmailNotifierOperation
    extends AbstractEmailNotifierOperation
    implements PrivilegeRequestProvider<OperationContext<EmailNotifierArguments, Void>>
{

    // Public methods
    public DeleteEmailNotifierOperation() {
        // Only the argument interface is passed; unlike the email configuration delete, no Type is
        // given here.
        super(EmailNotifierArguments.class);

        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext context)
        throws InterruptedException
    {
        super.perform(context);

        // Load the parent
        EmailNotifierContainer parent = (EmailNotifierContainer) m_entityLocator.loadRequiredContainer(context);
        // The notifier is optional. When it is absent, nothing is removed and the request still
        // succeeds, so repeating a delete gives the same outcome.
        EmailNotifier notifier = (EmailNotifier) m_entityLocator.loadOptional(context);
        if (notifier != null) {
            // Removal goes through the parent container's own method rather than a factory or Dao
            // delete.
            parent.removeEmailNotifier(notifier);
        }

        // Set success
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<EmailNotifierArguments, Void> context)
        throws InterruptedException
    {
        // Looks the notifier up again from the same context. If none exists, null is what reaches
        // PrivilegeRequest.singleton.
        EmailNotifier notifier = (EmailNotifier) m_entityLocator.loadOptional(context);
        return PrivilegeRequest.singleton(
                notifier,
                Privilege.modify
        );
    }

}
