package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.FlowImpl;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.PipelineImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.domain.StageImpl;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes pipelines. A pipeline runs as its flow, whose states run its
 * stages and their gates in order.
 */
public class PipelineFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    /**
     * A new pipeline of the project with its flow, which knows it, not stored yet.
     */
    @NotNull
    public Pipeline create(@NotNull Project project, boolean enabled, @NotNull String name) {
        UUID id = UUID.randomUUID();
        PipelineImpl pipeline = new PipelineImpl(project, name, new FlowImpl(project, "pipeline-" + id));
        pipeline.setId(id);
        pipeline.setEnabled(enabled);
        ((FlowImpl) pipeline.getFlow()).setPipeline(pipeline);
        return pipeline;
    }

    @Nullable
    public Pipeline findByName(@NotNull String projectName, @NotNull String pipelineName) {
        return (Pipeline) m_dao.criteria(PipelineImpl.class).createAlias("project", "project")
                .add(Restrictions.eq("project.name", projectName)).add(Restrictions.eq("name", pipelineName))
                .uniqueResult();
    }

    /**
     * The stages of a pipeline in the order they run, or those of a project in name order.
     */
    @NotNull
    public ResultsIterator<Stage> findStages(@NotNull Context<?> context, @NotNull StageContainer container) {
        if (!(container instanceof Pipeline)) {
            return new ScrollableResultsIterator<>(m_dao.criteria(StageImpl.class).add(Restrictions.eq("project", container))
                    .add(Restrictions.isNull("pipeline")).addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
        }
        Pipeline pipeline = (Pipeline) container;
        List<Stage> stages = new ArrayList<>();
        for (FlowState state : pipeline.getFlow().getFlowStates()) {
            pipeline.getStages().values().stream().filter(stage -> state.getName().equals(stage.getFlowStateName()))
                    .findFirst().ifPresent(stages::add);
        }
        return ResultsIterator.of(stages);
    }

    /**
     * Renames the pipeline; the names of its runs stay.
     */
    public void rename(@NotNull Context<?> context, @NotNull Pipeline pipeline, @NotNull String newName) {
        ((PipelineImpl) pipeline).setName(newName);
    }

    /**
     * Deletes the pipeline with its stages, their gates and tasks, and its flows; its runs forget
     * them.
     */
    public void delete(@NotNull Pipeline pipeline) {
        for (Stage stage : pipeline.getStages().values()) {
            m_flowRuntimeFactory.forget(stage);
        }
        m_flowRuntimeFactory.forget(pipeline.getFlow());
        m_dao.createQuery("update Release set pipeline = null where pipeline = :pipeline")
                .setParameter("pipeline", pipeline).executeUpdate();
        m_dao.delete(pipeline);
    }

}
