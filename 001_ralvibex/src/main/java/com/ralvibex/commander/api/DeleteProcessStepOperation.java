/*
 * Deletes a single step of an application or component process. When the arguments carry both a
 * component name and that component's application name, perform builds a five-level specifier
 * chain (project, application, component, process, step) and loads the step with loadRequired.
 * Otherwise it falls back to the locator's default load for the context. The resolved step goes to
 * the process step factory for deletion, followed by a success outcome with no result. Permission
 * requires modify privilege on Process.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcessStepFactory;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes an application or component process step.",
     mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = com.ralvibex.domain.Process.class)
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}",
                     method = HttpMethod.DELETE),
        @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}",
                     method = HttpMethod.DELETE),
        @RestMapping(value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}",
                     method = HttpMethod.DELETE)
})
public class DeleteProcessStepOperation
        extends EntityCrudSupport<ProcessStepArguments, Void> {

    @Lazywired
    private ProcessStepFactory m_processStepFactory;

    public DeleteProcessStepOperation() {
        super(ProcessStepArguments.class, new EntityType[]{Type.processStep});
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ProcessStepArguments, Void> context) throws InterruptedException {
        super.perform(context);
        ProcessStep processStep;
        ProcessStepArguments args = context.getArguments();

        // A null arguments object, or either component name missing, sends the lookup down the
        // default path.
        if (args != null &&
            args.getComponentName() != null &&
            args.getComponentApplicationName() != null) {

            // The chain nests outermost first, for example project P, application A, component C,
            // process X and step S.
            processStep =
                    m_entityLocator.loadRequired(
                        context,
                        Type.processStep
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
        }
        else {
            // The default lookup resolves the step from the context without the component
            // specifiers.
            processStep = m_entityLocator.load(context);
        }

        // Deletion runs only after one of the two lookups has produced the step.
        m_processStepFactory.delete(processStep);
        context.setOutcome(new SuccessWithoutResult());
    }
}
