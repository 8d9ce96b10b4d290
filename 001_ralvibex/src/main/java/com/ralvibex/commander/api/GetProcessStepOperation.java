/*
 * Serves a read request for one process step, on an application or component process, through
 * three REST paths. validateArguments first requires exactly one of the application name and the
 * component name. perform then finds the step. With both a component name and a component
 * application name, it loads the component. If that component refers to another component, the
 * process and then the step are looked up on the referenced one, raising NoSuchProcess or
 * NoSuchProcessStep when a name is absent. Otherwise the step is loaded by a full project,
 * application, component, process and step specifier. Any other argument mix uses the inherited
 * locator. The step is returned with the JobStep.GetStep class as the outcome's second argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get an application or component process step.", mode = CrudMode.READ)
@Permission(type = ProcessStep.class, privilege = Privilege.read)
@RestMappings({
        @RestMapping("/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}"),
        @RestMapping("/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}"),
        @RestMapping("/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}")
})
public class GetProcessStepOperation extends EntityCrudSupport<GetProcessStepArguments, ProcessStep> {

    public GetProcessStepOperation() {
        super(GetProcessStepArguments.class, Type.processStep);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetProcessStepArguments, ProcessStep> context)
            throws InterruptedException
    {
        super.perform(context);
        ProcessStepArguments args = context.getArguments();
        ProcessStep processStep;

        // Both names are required; a project-level component request with only a component name
        // falls through to the default locator below.
        if (args.getComponentName() != null && args.getComponentApplicationName() != null) {

            final Component component = m_entityLocator.loadRequired(context,
                    Type.component.specifier(
                            Type.application.specifier(
                                    Type.project.specifier(args.getProjectName()),
                                    args.getComponentApplicationName()
                            ),
                            args.getComponentName()
                    )
            );

            // With assertions disabled this check does nothing, and the next line dereferences
            // component directly.
            assert component != null;
            // A referring component has its process looked up on the referenced component, and the
            // step is then looked up on that process.
            if (component.getRefComponent() != null) {
                Component reference = component.getRefComponent();
                Process process = reference.getProcess(args.getProcessName());
                if (process == null) {
                    throw EcException.code(ErrorCodes.NoSuchProcess)
                            .message("Process '%s' does not exist in component '%s'",
                                    args.getProcessName(), component.getRefComponentName())
                            .build();
                }

                // The step is searched only in the process just found, so the error names that
                // process.
                processStep = process.getProcessStep(args.getProcessStepName());
                if (processStep == null) {
                    throw EcException.code(ErrorCodes.NoSuchProcessStep)
                            .message("Process step '%s' does not exist in process '%s'",
                                    args.getProcessStepName(), process.getName())
                            .build();
                }

            } else {
                // Five-level specifier: project, application, component, process, then step,
                // matching the component-in-application path.
                processStep = m_entityLocator.loadRequired(context,
                        Type.processStep.specifier(
                                Type.process.specifier(
                                        Type.component.specifier(
                                                Type.application.specifier(
                                                        Type.project.specifier(args.getProjectName()),
                                                        args.getComponentApplicationName()
                                                ),
                                                args.getComponentName()
                                        ),
                                        args.getProcessName()
                                ),
                                args.getProcessStepName()
                        ));
            }

        } else {
            // Used for application processes and project-level components.
            processStep = m_entityLocator.loadRequired(context);
        }
        // JobStep.GetStep sits in the same position where the procedures listing passes its
        // Details view.
        context.setOutcome(new SuccessWithResult(processStep, JobStep.GetStep.class));
    }


    // Enforces an exclusive choice between application and component before any lookup; empty
    // strings count as absent, just as null does.
    @Override
    public void validateArguments(@NotNull OperationContext<GetProcessStepArguments, ProcessStep> context)
            throws InterruptedException
    {
        final ProcessStepArguments args = context.getArguments();

        // Neither given, e.g. both null or both "", is rejected with the location pointing at
        // componentName.
        if (StringUtil.isEmpty(args.getApplicationName()) && StringUtil.isEmpty(args.getComponentName())) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .location(context.getArgumentSource(ArgumentName.componentName))
                    .message("One of (component name, application name) must be specified")
                    .build();
        } else if (!StringUtil.isEmpty(args.getApplicationName()) && !StringUtil.isEmpty(args.getComponentName())) {
            // Both given, e.g. application "app1" and component "web", is also rejected, again
            // located at componentName.
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .location(context.getArgumentSource(ArgumentName.componentName))
                    .message("Only one of (component name, application name) may be specified")
                    .build();
        } else {
            // Base validation runs only once exactly one of the two names is present.
            super.validateArguments(context);
        }
    }
}
