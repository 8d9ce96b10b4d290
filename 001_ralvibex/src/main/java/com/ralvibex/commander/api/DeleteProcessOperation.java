/*
 * Deletes an application or component process. When both the component name and the component's
 * application name are given, perform builds an explicit project, application, component and
 * process specifier and loads the process with loadRequired. Otherwise it uses the locator's
 * default load for the context. The resolved process is passed to the process factory for
 * deletion, and the outcome is set to success with no result. The permission annotations name
 * modify privilege on both Application and Component, and three REST paths map to this operation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes an application or component process.",
     mode = CrudMode.DELETE)
@Permissions({
        @Permission(privilege = Privilege.modify, type = Application.class),
        @Permission(privilege = Privilege.modify, type = Component.class)})
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}",
                     method = HttpMethod.DELETE),
        @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}",
                     method = HttpMethod.DELETE),
        @RestMapping(value = "/projects/{projectName}/components/{componentName}/processes/{processName}",
                     method = HttpMethod.DELETE)
})
public class DeleteProcessOperation extends EntityCrudSupport<ProcessArguments, Void> {

    @Lazywired
    private ProcessFactory m_processFactory;

    public DeleteProcessOperation() {
        super(ProcessArguments.class, new EntityType[]{Type.process});
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ProcessArguments, Void> context) throws InterruptedException {
        super.perform(context);
        com.ralvibex.domain.Process process;
        ProcessArguments args = context.getArguments();

        // args is dereferenced here without a null check, so the arguments object must be present.
        if (args.getComponentName() != null && args.getComponentApplicationName() != null) {
            // The specifiers nest as project, then application, then component, then process name,
            // for example P, A, C, X; the loaded result is cast to Process.
            process =
                (com.ralvibex.domain.Process)
                    m_entityLocator.loadRequired(
                        context,
                        Type.process
                            .specifier(Type.component
                                .specifier(Type.application
                                    .specifier(Type.project
                                        .specifier(args.getProjectName()),
                                        args.getComponentApplicationName()),
                                    args.getComponentName()),
                                args.getProcessName())
                    );
        }
        else {
            // Taken when either component name is missing; the locator then resolves the process
            // from the context alone.
            process = m_entityLocator.load(context);
        }

        // Both branches reach this line with a process, so deletion and the success outcome do not
        // depend on which lookup was used.
        m_processFactory.delete(process);
        context.setOutcome(new SuccessWithoutResult());
    }
}
