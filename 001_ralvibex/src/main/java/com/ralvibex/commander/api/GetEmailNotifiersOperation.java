/*
 * Lists the email notifiers attached to one container (a job, procedure, step, workflow state
 * definition or workflow state), keeping only those the caller may read. validateArguments demands
 * a project name unless a job id or job step id is given, then runs the parent checks. perform
 * loads the container and treats a null notifier collection as empty. It returns a filtered view
 * in which PermissionAspect decides, notifier by notifier, what stays.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get all EmailNotifier's defined for the specified property sheet container.",
        mode = CrudMode.READ)
@RestMappings({
        @RestMapping(value = "/jobs/{jobId}/emailNotifiers",
                resource = "emailNotifier"),
        @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers",
                resource = "emailNotifier"),
        @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers",
                resource = "emailNotifier"),
        @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers",
                resource = "emailNotifier"),
        @RestMapping(value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers",
                resource = "emailNotifier")
})
public class GetEmailNotifiersOperation extends EntityCrudSupport<EmailNotifiersArguments, Collection<EmailNotifier>> {

    // The parent receives every container type that can hold email notifiers, so one operation
    // serves all five routes.
    public GetEmailNotifiersOperation() {
        super(EmailNotifiersArguments.class, Type.emailNotifier.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EmailNotifiersArguments, Collection<EmailNotifier>> context) throws InterruptedException {
        super.perform(context);
        EmailNotifierContainer entity = m_entityLocator.loadRequired(context);
        // nullToEmpty keeps the filter below from receiving null when the container has no
        // notifiers.
        Collection<EmailNotifier> notifiers = CollectionUtil.nullToEmpty(entity.getEmailNotifiers());
        // Collections2.filter returns a live view, so the permission predicate runs whenever the
        // result is iterated or sized, not at this line. With three notifiers of which two allow
        // read, the view shows two.
        context.setOutcome(new SuccessWithResult(
                Collections2.filter(
                        notifiers,
                        notifier -> m_permissionAspect.evaluate(context, Privilege.read, notifier).isAllowed())));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<EmailNotifiersArguments, Collection<EmailNotifier>> context)
            throws InterruptedException {
        EmailNotifiersArguments args = context.getArguments();
        String projectName = args.getProjectName();
        String jobId = args.getJobId();
        UUID jobStepId = args.getJobStepId();

        // Job and job step may not be in a project so projectName may not be specified for them
        if (StringUtil.isEmpty(projectName)) {
            if (StringUtil.isEmpty(jobId) && jobStepId == null) {
                throw EcException.code(ErrorCodes.MissingArgument)
                        .location(context.getArgumentSource(ArgumentName.projectName))
                        .message("The project must be specified unless jobId or jobStepId is being used.")
                        .build();
            }
        }
        // Runs after the project check, so a missing project is reported before any parent check.
        super.validateArguments(context);
    }

    // Decides read access for each notifier inside the result filter.
    @Lazywired
    private PermissionAspect m_permissionAspect;
}
