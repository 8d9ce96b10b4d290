package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowImpl;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateImpl;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.domain.FlowTransitionImpl;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.GateImpl;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.domain.StageImpl;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, orders, renames and deletes stages. A stage of a pipeline runs as three states of
 * the pipeline's flow, one after another: its PRE gate's, its own and its POST gate's, each
 * running the flow of its tasks.
 */
public class StageFactory extends DefaultEntityFactory<Stage> {
    /**
     * Where a stage goes relative to another.
     */
    public enum TransitionDirection {
        BEFORE, AFTER
    }

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private EnvironmentFactory m_environmentFactory;

    public StageFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.stage, dao, systemObjectFactory);
    }

    /**
     * The stage of the name: of a pipeline, of a release's pipeline, or of a project's own.
     */
    @Nullable
    @Override
    public Stage find(@Nullable Entity container, @NotNull Object value) {
        if (container instanceof Release) {
            Pipeline pipeline = ((Release) container).getPipeline();
            return pipeline == null ? null : find(pipeline, value);
        }
        if (container instanceof Project && !(value instanceof UUID)) {
            return (Stage) m_dao.criteria(StageImpl.class).add(Restrictions.eq("project", container))
                    .add(Restrictions.isNull("pipeline")).add(Restrictions.eq("name", value.toString())).uniqueResult();
        }
        return super.find(container, value);
    }

    /**
     * A new stage of the pipeline or project, stored, with its gates; a pipeline's runs it last.
     */
    @NotNull
    public Stage create(@NotNull StageContainer container, @NotNull String name) {
        Project project = container instanceof Pipeline ? ((Pipeline) container).getProject() : (Project) container;
        UUID id = UUID.randomUUID();
        StageImpl stage = new StageImpl(container, name, new FlowImpl(project, "stage-" + id));
        stage.setId(id);
        ((FlowImpl) stage.getFlow()).setStage(stage);
        List<FlowState> states = new ArrayList<>();
        for (GateType gateType : GateType.values()) {
            UUID gateId = UUID.randomUUID();
            GateImpl gate = new GateImpl(stage, gateType, new FlowImpl(project, "gate-" + gateId));
            gate.setId(gateId);
            stage.getGates().put(gateType, gate);
        }
        if (container instanceof Pipeline) {
            Pipeline pipeline = (Pipeline) container;
            states.add(addState(pipeline, stage.getGate(GateType.PRE)));
            states.add(addState(pipeline, stage));
            states.add(addState(pipeline, stage.getGate(GateType.POST)));
            ((GateImpl) stage.getGate(GateType.PRE)).setFlowStateName(states.get(0).getName());
            stage.setFlowStateName(states.get(1).getName());
            ((GateImpl) stage.getGate(GateType.POST)).setFlowStateName(states.get(2).getName());
            pipeline.getStages().put(name, stage);
            link(pipeline.getFlow());
        }
        m_dao.store(stage);
        return stage;
    }

    @NotNull
    private static FlowState addState(@NotNull Pipeline pipeline, @NotNull TaskContainer container) {
        FlowState state = new FlowStateImpl(pipeline.getFlow(), FlowStateType.task, container.getFlow().getName());
        state.setSubflow(container.getFlow().getName());
        pipeline.getFlow().getFlowStates().add(state);
        return state;
    }

    /**
     * Joins the flow's states, in their order, each to the next.
     */
    private static void link(@NotNull Flow flow) {
        List<FlowState> states = flow.getFlowStates();
        for (int index = 0; index < states.size(); index++) {
            FlowState state = states.get(index);
            state.getFlowTransitions().clear();
            if (index + 1 < states.size()) {
                state.getFlowTransitions().add(new FlowTransitionImpl(state, states.get(index + 1),
                        state.getName() + "_to_" + states.get(index + 1).getName()));
            }
        }
    }

    @Nullable
    public Stage findByName(@NotNull StageContainer container, @NotNull String name) {
        return find(container, name);
    }

    /**
     * Moves the stage, with its gates, right before or right after the other in its pipeline's
     * order; relative to itself it stays where it is.
     */
    public void addStageTransition(@NotNull Pipeline pipeline, @NotNull Stage stage, @NotNull Stage relative,
                                   @NotNull TransitionDirection direction) {
        if (stage.equals(relative)) {
            return;
        }
        List<FlowState> states = pipeline.getFlow().getFlowStates();
        List<FlowState> moved = statesOf(pipeline, stage);
        states.removeAll(moved);
        List<FlowState> around = statesOf(pipeline, relative);
        int at = direction == TransitionDirection.BEFORE ? states.indexOf(around.get(0))
                : states.indexOf(around.get(around.size() - 1)) + 1;
        states.addAll(at, moved);
        link(pipeline.getFlow());
    }

    /**
     * The states of the pipeline's flow that run the stage and its gates, in their order.
     */
    @NotNull
    private static List<FlowState> statesOf(@NotNull Pipeline pipeline, @NotNull Stage stage) {
        Set<String> names = new HashSet<>();
        names.add(stage.getFlowStateName());
        stage.getGates().values().forEach(gate -> names.add(gate.getFlowStateName()));
        return pipeline.getFlow().getFlowStates().stream().filter(state -> names.contains(state.getName()))
                .collect(Collectors.toList());
    }

    public void rename(@NotNull Context<?> context, @NotNull Stage stage, @NotNull String newName) {
        Pipeline pipeline = stage.getPipeline();
        if (pipeline != null) {
            Stage existing = pipeline.getStages().get(newName);
            if (existing != null && !existing.equals(stage)) {
                throw EcException.code(ErrorCodes.DuplicateStageName)
                        .message("Stage name '%s' already exists", newName).build();
            }
            pipeline.getStages().remove(stage.getName());
            pipeline.getStages().put(newName, stage);
        }
        ((StageImpl) stage).setName(newName);
    }

    /**
     * Deletes the stage with its gates and tasks; its pipeline's other stages run on one after
     * another, and the runs forget it.
     */
    public void delete(@NotNull Stage stage) {
        m_flowRuntimeFactory.forget(stage);
        Pipeline pipeline = stage.getPipeline();
        if (pipeline != null) {
            pipeline.getFlow().getFlowStates().removeAll(statesOf(pipeline, stage));
            link(pipeline.getFlow());
            pipeline.getStages().remove(stage.getName());
        } else {
            m_dao.delete(stage);
        }
    }

    /**
     * The tasks of the stage or gate in the order they run.
     */
    @NotNull
    public ResultsIterator<Task> findTasks(@NotNull Context<?> context, @NotNull TaskContainer container) {
        List<Task> tasks = container.getFlow() == null ? new ArrayList<>()
                : container.getFlow().getFlowStates().stream().map(FlowState::getTask).filter(task -> task != null)
                .collect(Collectors.toList());
        return ResultsIterator.of(tasks);
    }

    /**
     * The environments the stage's tasks deploy to.
     */
    @NotNull
    public Set<Environment> getStageEnvironments(@NotNull Stage stage) {
        Set<Environment> environments = new HashSet<>();
        for (Task task : stage.getTasks().values()) {
            FlowState state = task.getFlowState();
            if (state != null && state.getEnvironmentName() != null) {
                Environment environment = m_environmentFactory.findByName(
                        state.getSubproject() == null ? stage.getProject().getName() : state.getSubproject(),
                        state.getEnvironmentName());
                if (environment != null) {
                    environments.add(environment);
                }
            }
        }
        return environments;
    }
}
