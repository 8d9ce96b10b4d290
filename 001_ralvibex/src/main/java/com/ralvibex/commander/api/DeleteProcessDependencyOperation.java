/*
 * Removes the dependency between two steps of the same process. perform resolves the source step
 * in one of two ways: an explicit project, application, component, process and step specifier
 * chain, or the locator's default lookup. The target is then found by name inside the source
 * step's own process. A Hibernate criteria query fetches the dependency row for that source and
 * target pair, the dependency factory deletes it, and a success outcome with no result is set.
 * Three REST paths, for application, application-component and standalone component processes,
 * share this one operation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcessDependencyFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.ProcessDependency;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

@Api(mode = CrudMode.DELETE,
     description = "Deletes a dependency between two process steps.")
@Permission(modes = CrudMode.DELETE, privilege = Privilege.modify, type = ProcessStep.class)
@RestMappings({
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/dependencies",
                 method = HttpMethod.DELETE),
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/dependencies",
                 method = HttpMethod.DELETE),
    @RestMapping(value = "/projects/{projectName}/components/{componentName}/processes/{processName}/dependencies",
                 method = HttpMethod.DELETE)
})
public class DeleteProcessDependencyOperation
        extends EntityCrudSupport<ProcessDependencyArguments, Void> {

    // Generic data access, used here only to build the criteria query that finds the dependency
    // row.
    @Lazywired
    private Dao m_dao;

    @Lazywired
    private ProcessDependencyFactory m_processDependencyFactory;

    public DeleteProcessDependencyOperation() {
        super(ProcessDependencyArguments.class, new EntityType[]{Type.processStep});
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ProcessDependencyArguments, Void> context) throws InterruptedException {
        super.perform(context);

        ProcessStep source;
        String targetName;
        ProcessDependencyArguments args = context.getArguments();
        // The explicit chain is taken only when both component names are present; if either is
        // missing, the default lookup is used instead.
        if (args != null &&
            args.getComponentName() != null &&
            args.getComponentApplicationName() != null) {

            // Specifiers nest from the outside in, for example project P, application A, component
            // C, process X and then source step S.
            source =
                m_entityLocator.loadRequired(
                    context, Type.processStep
                        .specifier(Type.process
                        .specifier(Type.component
                        .specifier(Type.application
                        .specifier(Type.project
                        .specifier(args.getProjectName()),
                            args.getComponentApplicationName()),
                            args.getComponentName()),
                            args.getProcessName()),
                            args.getProcessStepName())
                    );

            targetName = context.getArguments().getTargetProcessStepName();
        }
        else {
            source = m_entityLocator.loadRequired(context, Type.processStep);
            targetName = context.getArguments().getTargetProcessStepName();
        }

        com.ralvibex.domain.Process process = source.getProcess();
        // The target is looked up only within the source's process, so a step with the same name
        // in another process is never matched.
        ProcessStep target = process.getProcessStep(targetName);
        // An unknown target name is reported against the targetProcessStepName argument, and the
        // message names both the step and the process.
        if (target == null) {
            throw
                EcException.code(ErrorCodes.NoSuchProcessStep)
                .location(ArgumentName.targetProcessStepName.name())
                .message("Process step '%s' does not exist in process '%s'",
                         targetName,
                         process.getName())
                .build();
        }

        // Both ends are matched as entity references, and uniqueResult expects at most one
        // dependency for a given source and target pair. The comment string tags the generated SQL
        // so this query can be recognised.
        ProcessDependency dependency =
            (ProcessDependency) m_dao.criteria(Type.processDependency)
                                     .add(Restrictions.eq("source",
                                                          EntityReference.to(source)))
                                     .add(Restrictions.eq("target",
                                                          EntityReference.to(target)))
                                     .setComment("deleteProcessDependency")
                                     .uniqueResult();
        m_processDependencyFactory.delete(dependency);

        context.setOutcome(new SuccessWithoutResult());
    }
}
