/*
 * Deletes a named task from its stage, reached by a DELETE on the project, stage and task path,
 * and requires modify privilege on the project. Unlike a direct load, the operation first loads
 * the required container, looks the task up in it by name, and hands that task to the task factory
 * for deletion before recording a success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection UnusedDeclaration
 */
@Api(description = "Delete a task.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/stages/{stageName}/tasks/{taskName}", method = HttpMethod.DELETE)
public class DeleteTaskOperation extends AbstractTaskOperation<TaskArguments, Void> {

    /*------------------------------------------------------------
     * METHODS
     *------------------------------------------------------------*/

    public DeleteTaskOperation() {
        // Supplies the argument interface to the parent.
        super(TaskArguments.class);
        // Marks this as a delete operation.
        setMode(CrudMode.DELETE);
    }

    /**
     * Deletes the specified task from its container.
     *
     * @param context the context for this operation
     * @throws InterruptedException if the operation is interrupted
     */
    @Override
    public void perform(@NotNull OperationContext<TaskArguments, Void> context)
            throws InterruptedException
    {
        // The parent's steps run before the container is loaded.
        super.perform(context);

        // The cast assumes the located container is a TaskContainer; any other type makes this
        // line throw ClassCastException.
        TaskContainer taskContainer = (TaskContainer)m_entityLocator.loadRequiredContainer(context);
        // The task is found by the task name in the arguments, within the container just loaded.
        Task task = taskContainer.getTask(context.getArguments().getTaskName());
        // Whatever getTask returned is passed straight to the factory for deletion.
        m_taskFactory.delete(task);
        // Records success without a result.
        context.setOutcome(new SuccessWithoutResult());
    }
}
