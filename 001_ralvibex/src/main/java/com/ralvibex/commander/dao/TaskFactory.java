package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateImpl;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.domain.FlowTransitionImpl;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.domain.TaskImpl;
import com.ralvibex.domain.TaskType;
import com.ralvibex.util.Lazywired;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, renames and deletes the tasks of stages and gates. Each task runs as a state of its
 * container's flow, named after it; a manual or approval task's state waits for an approver.
 */
public class TaskFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowStateFactory m_flowStateFactory;
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;

    /**
     * A new task, stored, its state last of its container's flow. The state of a manual or
     * approval task takes the parameter "action" by which its approver approves or rejects.
     */
    @NotNull
    public Task create(@NotNull TaskContainer container, @NotNull String name, @Nullable TaskType taskType) {
        boolean manual = taskType == TaskType.MANUAL || taskType == TaskType.APPROVAL;
        FlowState flowState = m_flowStateFactory.create(container.getFlow(), manual ? FlowStateType.manual : FlowStateType.task,
                name);
        if (manual) {
            m_formalParameterFactory.create(flowState, FlowRuntimeStateFactoryImpl.ACTION).setRequired(false);
        }
        TaskImpl task = new TaskImpl(container, name, flowState);
        task.setTaskType(taskType);
        tasksOf(container).put(name, task);
        m_dao.store(task);
        return task;
    }

    /**
     * Renames the task and the state that runs it.
     */
    public void rename(@NotNull TaskContainer container, @NotNull Task task, @NotNull String newName) {
        tasksOf(container).remove(task.getName());
        task.setName(newName);
        if (task.getFlowState() != null) {
            task.getFlowState().setName(newName);
        }
        tasksOf(container).put(newName, task);
    }

    /**
     * Deletes the task; the task before it leads on to the one after it, and the runs forget it.
     */
    public void delete(@NotNull Task task) {
        FlowState state = task.getFlowState();
        m_dao.createQuery("update FlowRuntimeState set task = null where task = :task").setParameter("task", task)
                .executeUpdate();
        if (state != null) {
            m_dao.createQuery("update FlowRuntimeState set flowState = null where flowState = :state")
                    .setParameter("state", state).executeUpdate();
            FlowState next = state.getFlowTransitions().isEmpty() ? null
                    : state.getFlowTransitions().get(0).getTargetFlowState();
            for (FlowState other : state.getFlow().getFlowStates()) {
                if (other != state && other.getFlowTransitions().removeIf(transition -> transition.getTargetFlowState() == state)
                        && next != null) {
                    other.getFlowTransitions().add(new FlowTransitionImpl(other, next, other.getName() + "_to_" + next.getName()));
                }
            }
            m_flowStateFactory.delete(state);
        }
        TaskContainer container = ((TaskImpl) task).getContainer();
        if (container != null) {
            tasksOf(container).remove(task.getName());
        }
    }

    @NotNull
    private static Map<String, Task> tasksOf(@NotNull TaskContainer container) {
        return container instanceof Gate ? ((Gate) container).getTasks() : ((Stage) container).getTasks();
    }
}
