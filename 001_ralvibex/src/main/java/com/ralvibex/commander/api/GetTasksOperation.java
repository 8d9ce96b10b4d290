/*
 * Lists the tasks of a stage, reachable by three REST paths, one of which adds a gateType segment.
 * The task container is loaded from the path. Its tasks are read from the stage factory's results
 * iterator into a list, and the list is returned with the Details view. The parent's perform runs
 * before any of this.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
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

@Api(description = "Retrieve all tasks.", mode = CrudMode.READ)
@RestMappings({
    @RestMapping(
        value = "/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/tasks",
        resource = "task"),
    @RestMapping(
        value = "/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/gateType/{gateType}/tasks",
        resource = "task"),
    @RestMapping(
        value = "/projects/{projectName}/stages/{stageName}/tasks",
        resource = "task")
})
public class GetTasksOperation extends EntityCrudSupport<TasksArguments, Collection<Task>> {

    @Lazywired
    private StageFactory m_stageFactory;

    public GetTasksOperation() {
        // The container types of the task entity type are passed to the parent along with the
        // argument class.
        super(TasksArguments.class, Type.task.getContainers());

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<TasksArguments, Collection<Task>> context) throws InterruptedException {
        super.perform(context);
        
        TaskContainer taskContainer = (TaskContainer) m_entityLocator.loadRequired(context);
        // The tasks are copied into a list so the result is still usable after the iterator is
        // closed below.
        Collection<Task> result = new ArrayList<>();
        // try-with-resources closes the results iterator once every task is copied, including when
        // iteration throws part way through.
        try (ResultsIterator<Task> tasks = m_stageFactory.findTasks(context, taskContainer)) {
            for (Task task : tasks) {
                result.add(task);
            }
        }

        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
