/*
 * Fetches one email notifier from whichever container a route names: a job, a procedure, a
 * procedure step, a workflow state definition or a workflow state. perform loads the notifier and
 * returns it. getPrivilegeRequest supplies the access check as a read request on the notifier
 * found by an optional load. validateArguments adds nothing beyond the parent's checks.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get an EmailNotifier from a property sheet container.",
        mode = CrudMode.READ)
@RestMappings({
        @RestMapping("/jobs/{jobId}/emailNotifiers/{notifierName}"),
        @RestMapping("/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}"),
        @RestMapping("/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}"),
        @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}"),
        @RestMapping("/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/{notifierName}")
})
public class GetEmailNotifierOperation extends AbstractEmailNotifierOperation
        implements PrivilegeRequestProvider<OperationContext<EmailNotifierArguments, EmailNotifier>> {

    public GetEmailNotifierOperation() {
        super(EmailNotifierArguments.class);
        setMode(CrudMode.READ);
    }

    // Takes a raw OperationContext, so the type of the result entity is not checked at compile
    // time.
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        context.setOutcome(new SuccessWithResult(m_entityLocator.loadRequired(context)));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
    }

    // Uses loadOptional rather than loadRequired, so this request is built whatever the lookup
    // returns. The returned value is wrapped as a single-entity request for the read privilege.
    @Override
    public @NotNull PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<EmailNotifierArguments, EmailNotifier> context) throws InterruptedException {
        return PrivilegeRequest.singleton(m_entityLocator.loadOptional(context), Privilege.read);
    }
}
