/*
 * Serves a read request for one process, on an application or on a component, through three REST
 * paths. perform decides how to find the process from the arguments. With both a component name
 * and a component application name, it loads the component. If that component refers to another,
 * the process is read from the referenced component, and a missing name raises NoSuchProcess.
 * Otherwise the process is loaded through a full project, application, component and process
 * specifier. Without both names, the inherited locator resolves the process from the context
 * arguments. The process found becomes the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Process;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get an application or component process.", mode = CrudMode.READ)
@Permission(type = Process.class, privilege = Privilege.read)
@RestMappings({
        @RestMapping("/projects/{projectName}/applications/{applicationName}/processes/{processName}"),
        @RestMapping("/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}"),
        @RestMapping("/projects/{projectName}/components/{componentName}/processes/{processName}")
})
public class GetProcessOperation extends EntityCrudSupport<GetProcessArguments, Process> {

    public GetProcessOperation() {
        super(GetProcessArguments.class, Type.process);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetProcessArguments, Process> context) throws InterruptedException {
        super.perform(context);
        // Read through the ProcessArguments view, which supplies every name the branches below
        // need.
        ProcessArguments args = context.getArguments();
        Process process;
        // A component name alone is not enough to take this branch; the component application name
        // must also be non-null.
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

            // The referenced component, when present, is the one whose processes are searched.
            if (component != null && component.getRefComponent() != null) {
                Component reference = component.getRefComponent();
                process = reference.getProcess(args.getProcessName());
                if (process == null) {
                    throw EcException.code(ErrorCodes.NoSuchProcess)
                            .message("Process '%s' does not exist in component '%s'",
                                    args.getProcessName(), component.getRefComponentName())
                            .build();
                }
            } else {
                // Builds the full path explicitly because the context arguments alone do not place
                // the component inside its application.
                process = m_entityLocator.loadRequired(context,
                        Type.process.specifier(
                                Type.component.specifier(
                                        Type.application.specifier(
                                                Type.project.specifier(args.getProjectName()),
                                                args.getComponentApplicationName()
                                        ),
                                        args.getComponentName()
                                ),
                                args.getProcessName()
                        ));
            }

        } else {
            // Default path, resolving the process from the arguments the locator was registered
            // with.
            process = m_entityLocator.loadRequired(context);
        }
        context.setOutcome(new SuccessWithResult(process));
    }
}
