package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessContainer;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lists processes of an application, an application-scoped component or a project-level component.
 */
@RestMappings({
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes",
                resource = "process"
        ),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes",
                resource = "process"
        ),
        @RestMapping(
                value = "/projects/{projectName}/components/{componentName}/processes",
                resource = "process"
        )
})
@Api(
        description = "Retrieve all processes in an application or component.",
        mode = CrudMode.READ
)
public class GetProcessesOperation
        extends EntityCrudSupport<GetProcessesArguments, Collection<Process>> {

    @Lazywired
    private ProcessFactory m_processFactory;

    // Argument lookup is limited to the containers that the process type declares.
    public GetProcessesOperation() {
        super(GetProcessesArguments.class, Type.process.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetProcessesArguments, Collection<Process>> context) throws InterruptedException {
        super.perform(context);

        GetProcessesArguments args = context.getArguments();

        ProcessContainer container;

        // The explicit component path needs both names. With only one of them, the generic
        // container lookup below applies.
        if ((args.getComponentName() != null) && (args.getComponentApplicationName() != null)) {
            container = m_entityLocator.loadRequired(context,
                    Type.component.specifier(
                            Type.application.specifier(
                                    Type.project.specifier(args.getProjectName()),
                                    args.getComponentApplicationName()),
                            args.getComponentName()));
            // A referencing component takes its processes from the referenced one
            if (container instanceof Component) {
                Component component = (Component) container;
                if (component.getRefComponent() != null) {
                    container = component.getRefComponent();
                }
            }
        } else {
            // Resolves the container from whichever container arguments were supplied.
            container = m_entityLocator.loadRequired(context);
        }

        Collection<Process> result = new ArrayList<>();
        // Try-with-resources closes the iterator even if copying fails. Results are copied into a
        // list because the iterator is not usable once closed.
        try (ResultsIterator<Process> processes = m_processFactory.findProcesses(context, container)) {
            for(Process process : processes) {
                result.add(process);
            }
        }

        // An empty container gives an empty list, not an error.
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
