/*
 * Returns the dependency list of one process, reachable by three REST paths: an application
 * process, a process on a component inside an application, or a process on a project-level
 * component. perform first picks how to find the process. When both a component name and a
 * component application name are given, it loads that component. If the component refers to
 * another component, the process is taken from the referenced one. Otherwise it is loaded by an
 * explicit project, application, component and process specifier. In every other case the
 * inherited locator resolves the process from the context arguments. A missing dependency
 * collection is returned as empty.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessDependency;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieves all dependencies for a process.", mode = CrudMode.READ)
@Permission(type = Process.class, modes = CrudMode.READ, privilege = Privilege.read)
@RestMappings({
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/dependencies",
                resource = "processDependency"),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/dependencies",
                resource = "processDependency"),
        @RestMapping(
                value = "/projects/{projectName}/components/{componentName}/processes/{processName}/dependencies",
                resource = "processDependency")

})
public class GetProcessDependenciesOperation extends EntityCrudSupport<GetProcessArguments, Collection<ProcessDependency>> {

    public GetProcessDependenciesOperation() {
        super(GetProcessArguments.class, Type.process);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetProcessArguments, Collection<ProcessDependency>> context) throws InterruptedException {
        super.perform(context);
        ProcessArguments args = context.getArguments();

        Process process;
        // Both names are needed; e.g. component name "web" with no component application name
        // skips this branch and uses the default locator.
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

            // A component that refers to another one has no process lookup of its own here; the
            // process name is looked up on the referenced component instead.
            if (component != null && component.getRefComponent() != null) {
                Component reference = component.getRefComponent();
                process = reference.getProcess(args.getProcessName());
                if (process == null) {
                    // The message names the referenced component, since that is where the lookup
                    // failed.
                    throw EcException.code(ErrorCodes.NoSuchProcess)
                            .message("Process '%s' does not exist in component '%s'",
                                    args.getProcessName(), component.getRefComponentName())
                            .build();
                }
            } else {
                // The specifier nests project, then application, then component, then process,
                // mirroring the component-in-application REST path.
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
            // Covers the application-process path and any request lacking either component name.
            process = m_entityLocator.loadRequired(context);
        }
        // nullToEmpty gives callers an empty collection instead of null when the process has no
        // dependencies.
        context.setOutcome(new SuccessWithResult(CollectionUtil.nullToEmpty(process.getProcessDependencies())));
    }
}
