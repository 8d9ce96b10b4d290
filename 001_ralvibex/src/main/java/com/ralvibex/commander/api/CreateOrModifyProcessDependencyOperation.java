/*
 * Creates or updates the dependency from one process step to another in the same process. perform
 * resolves the source step, through an explicit project, application, component and process path
 * when both component names are given, otherwise through the operation's own specifier; it then
 * finds the target step by name in the source step's process. Create mode has the factory build
 * the dependency and, if the caller asks, turns a duplicate error into success with the existing
 * dependency; update mode looks up the existing one. Branch fields are then set, with create mode
 * filling defaults and update mode leaving absent fields alone. validateArguments requires a
 * condition for any condition type other than NONE, and in create mode a condition name as well.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcessDependencyFactory;
import com.ralvibex.domain.BranchConditionType;
import com.ralvibex.domain.BranchType;
import com.ralvibex.domain.ProcessDependency;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@DslMapping(
    method = "processDependency",
    positionalArguments = {"processStepName", "targetProcessStepName"}
)

@RestMappings({
    @RestMapping(
        method = HttpMethod.POST,
        value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/dependencies"
    ),
    @RestMapping(
        method = HttpMethod.POST,
        value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/dependencies"
    ),
    @RestMapping(
        method = HttpMethod.POST,
        value = "/projects/{projectName}/components/{componentName}/processes/{processName}/dependencies"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/dependencies"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/dependencies"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/components/{componentName}/processes/{processName}/dependencies"
    )
})

@Permission(
    privilege = Privilege.modify,
    type = ProcessStep.class,
    modes = {CrudMode.CREATE, CrudMode.UPDATE}
)
@Apis({
    @Api(
        mode = CrudMode.CREATE,
        description = "Creates a dependency between two process steps."
    ),
    @Api(
        mode = CrudMode.UPDATE,
        description = "Modifies a dependency between two process steps."
    )
})
public class CreateOrModifyProcessDependencyOperation
    extends EntityCrudSupport<CreateOrModifyProcessDependencyArguments, ProcessDependency> {
    // Creates dependencies and finds the one between a given source and target step.
    @Lazywired
    private ProcessDependencyFactory m_processDependencyFactory;

    public CreateOrModifyProcessDependencyOperation() {
        // Registers the process-step type, which the default source lookup in perform relies on.
        super(CreateOrModifyProcessDependencyArguments.class, Type.processStep);
    }

    @Override
    public void perform(
        @NotNull final OperationContext<CreateOrModifyProcessDependencyArguments,
            ProcessDependency> context
    ) throws InterruptedException {
        super.perform(context);

        ProcessStep source;

        final CreateOrModifyProcessDependencyArguments args =
            context.getArguments();

        // Both the component name and the component application name must be present; if either is
        // missing, the source is loaded through the default specifier. The specifier is built from
        // the innermost call outward: project, then application, component, process and finally
        // the step.
        if (args.getComponentName() != null && args.getComponentApplicationName() != null) {
            source = m_entityLocator.loadRequired(context, Type.processStep.specifier(
                    Type.process.specifier(
                        Type.component.specifier(
                            Type.application.specifier(
                                Type.project.specifier(args.getProjectName()),
                                args.getComponentApplicationName()),
                            args.getComponentName()),
                        args.getProcessName()),
                    args.getProcessStepName()));
        } else {
            source = m_entityLocator.loadRequired(context, Type.processStep);
        }

        final String targetName = context.getArguments().getTargetProcessStepName();
        // The target is looked up only within the source step's process, so a step of that name in
        // another process is not found.
        final com.ralvibex.domain.Process process = source.getProcess();
        final ProcessStep target =
            process.getProcessStep(targetName);

        if (null == target) {
            throw EcException.code(ErrorCodes.NoSuchProcessStep)
                .location(ArgumentName.targetProcessStepName.name())
                .message(
                    "Process step '%s' does not exist in process '%s'",
                    targetName,
                    process.getName()
                )
                .build();
        }

        ProcessDependency processDependency;

        if (getMode() == CrudMode.CREATE) {
            try {
                processDependency =
                    m_processDependencyFactory.create(
                        process,
                        source,
                        target
                    );
            } catch (final EcException e) {
                // Success is returned only when the error is a duplicate and the flag is true;
                // unbox with default false treats a null flag as false, so for example a null flag
                // rethrows the duplicate error.
                if (e.getErrorCode() == ErrorCodes.DuplicateProcessDependency
                    && ConvertUtil.unbox(args.isSuppressDuplicateException(), false)) {

                    final ProcessDependency existingDependency =
                        m_processDependencyFactory.findDependency(source, target);

                    // Returns early, so the branch settings in this request are not applied to the
                    // existing dependency.
                    context.setOutcome(new SuccessWithResult(existingDependency));
                    return;
                } else {
                    throw e;
                }
            }
        } else {
            processDependency =
                m_processDependencyFactory.findDependency(source, target);
        }

        // This check is reached in update mode when no dependency links the two steps, and in
        // create mode whenever the factory returns null.
        if (null == processDependency) {
            throw EcException.code(ErrorCodes.NoSuchProcessDependency)
                .message(
                    "A dependency between those steps does not exist"
                )
                .build();
        }

        // A missing branch type gets the default in create mode and keeps the current value in
        // update mode.
        if (null == args.getBranchType()) {
            if (getMode() == CrudMode.CREATE) {
                processDependency
                    .setBranchType(BranchType.getDefault());
            }
        } else {
            processDependency.setBranchType(args.getBranchType());
        }

        // A missing condition type clears all three condition fields in create mode and leaves
        // them as they are in update mode. NONE clears them in either mode. Any other type sets
        // all three from the arguments as given, so in update mode an omitted condition name is
        // written as null.
        if (args.getBranchConditionType() == null) {
            if (getMode() == CrudMode.CREATE) {
                processDependency.setBranchConditionType(null);
                processDependency.setBranchCondition(null);
                processDependency.setBranchConditionName(null);
            }
        } else {
            if (args.getBranchConditionType() == BranchConditionType.NONE) {
                processDependency.setBranchConditionType(null);
                processDependency.setBranchCondition(null);
                processDependency.setBranchConditionName(null);
            } else {
                processDependency.setBranchConditionType(args.getBranchConditionType());
                processDependency.setBranchCondition(args.getBranchCondition());
                processDependency.setBranchConditionName(args.getBranchConditionName());
            }
        }
        context.setOutcome(new SuccessWithResult(processDependency));
    }

    @Override
    public void validateArguments(
        @NotNull final OperationContext<CreateOrModifyProcessDependencyArguments,
            ProcessDependency> context
    ) throws InterruptedException {
        super.validateArguments(context);

        final CreateOrModifyProcessDependencyArguments args =
            context.getArguments();

        // Applies in both modes: a condition type other than NONE without a condition fails. For
        // example, a type of NONE with no condition passes, and a non-NONE type with no condition
        // throws MissingBranchCondition.
        if (null != args.getBranchConditionType()
            && null == args.getBranchCondition()
            && args.getBranchConditionType() != BranchConditionType.NONE) {
            throw EcException.code(ErrorCodes.MissingBranchCondition)
                .location(context.getArgumentSource(ArgumentName.branchConditionType))
                .message("Branch Condition must be specified if Branch Condition type is specified")
                .build();
        }

        // The condition name is required only in create mode. Both errors point at the branch
        // condition type argument, since it is that argument that makes the other two required.
        if (getMode() == CrudMode.CREATE && null != args.getBranchConditionType() && null == args.getBranchConditionName()
            && args.getBranchConditionType() != BranchConditionType.NONE) {

            throw EcException.code(ErrorCodes.MissingBranchConditionName)
                .location(context.getArgumentSource(ArgumentName.branchConditionType))
                .message("Branch Condition Name must be specified if Branch Condition type is specified")
                .build();
        }
    }
}
