/*
 * Returns one task by name from its task container, a stage reached either under a pipeline or
 * directly under a project. The container named by the path is loaded first, and the task is then
 * looked up in it by the taskName argument. A missing task becomes a NoSuchTask error that names
 * both the task and the container. A found task is returned with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a task by name.", mode = CrudMode.READ)
@Permission(type = Task.class, privilege = Privilege.read)
@RestMappings({
    @RestMapping("/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/tasks/{taskName}"),
    @RestMapping("/projects/{projectName}/stages/{stageName}/tasks/{taskName}")
})
public class GetTaskOperation extends AbstractTaskOperation<TaskArguments,Task> {
    public GetTaskOperation() {
        super(TaskArguments.class);
        
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<TaskArguments, Task> context) throws InterruptedException {
        super.perform(context);
        
        // The container is loaded rather than the task, because the task is looked up by name
        // inside it on the next step.
        TaskContainer taskContainer = (TaskContainer) m_entityLocator.loadRequiredContainer(context);

        Task task = taskContainer.getTask(context.getArguments().getTaskName());
        // A null from getTask is turned into a NoSuchTask error here instead of being returned as
        // an empty result.
        if (task == null) {
            throw EcException.code(ErrorCodes.NoSuchTask)
            .message("No such task '%s' found associated with the container '%s'.", 
                context.getArguments().getTaskName(), ((Nameable) taskContainer).getName())
            .build();
        }

        context.setOutcome(new SuccessWithResult(task, InfosetViews.Details.class));
    }
}
