/*
 * Reports how far a pipeline's run got. create walks the pipeline's flow states in order and
 * matches each to the stage whose flow state name equals it. For the stage itself and for each
 * gate type, run finds the sub-run that the stage's state started, and statesOf keeps that
 * sub-run's states that name a task. A flow runtime with no pipeline yields a detail with no
 * stages.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.GateRuntimeDetail;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.PipelineRuntimeDetail;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageRuntimeDetail;
import com.ralvibex.domain.TaskRuntimeDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells how far a pipeline's run got, stage by stage in the pipeline's order, from the runs its
 * stage and gate states started.
 */
public class PipelineRuntimeDetailFactory {
    @NotNull
    public PipelineRuntimeDetail create(@NotNull FlowRuntime flowRuntime) {
        List<StageRuntimeDetail> stages = new ArrayList<>();
        Pipeline pipeline = flowRuntime.getPipeline();
        if (pipeline != null) {
            for (FlowState state : pipeline.getFlow().getFlowStates()) {
                // The first stage that matches is used. A flow state with no stage is skipped, so
                // stages appear in flow order.
                Stage stage = pipeline.getStages().values().stream()
                        .filter(candidate -> state.getName().equals(candidate.getFlowStateName())).findFirst().orElse(null);
                if (stage == null) {
                    continue;
                }
                List<GateRuntimeDetail> gates = new ArrayList<>();
                // Every gate type gets an entry even when the stage has no gate of that type. Such
                // an entry counts 0 tasks, and its task list is empty when run finds nothing.
                for (GateType gateType : GateType.values()) {
                    Gate gate = stage.getGate(gateType);
                    List<TaskRuntimeDetail> tasks = statesOf(run(flowRuntime, stage, gateType)).stream()
                            .map(TaskRuntimeDetail::new).collect(Collectors.toList());
                    gates.add(new GateRuntimeDetail(gateType, gate == null ? 0 : gate.getTasks().size(), tasks));
                }
                stages.add(new StageRuntimeDetail(stage.getName(), stage.getTasks().size(),
                        statesOf(run(flowRuntime, stage, null)), gates));
            }
        }
        return new PipelineRuntimeDetail(flowRuntime, stages);
    }

    /**
     * The last run the pipeline's run started for the stage, or for its gate of the type.
     */
    @Nullable
    private static FlowRuntime run(@NotNull FlowRuntime flowRuntime, @NotNull Stage stage, @Nullable GateType gateType) {
        // Later matching states overwrite earlier ones, so the last match in getFlowRuntimeStates
        // order wins. The result is null when no state matched or none had run a task.
        FlowRuntime run = null;
        for (FlowRuntimeState state : flowRuntime.getFlowRuntimeStates()) {
            // A null gateType matches only states of the stage itself, which is how create asks
            // for the stage's own tasks.
            if (stage.equals(state.getStage()) && state.getGateType() == gateType && state.getLastExecutedTask() != null) {
                run = state.getLastExecutedTask().getFlowRuntime();
            }
        }
        return run;
    }

    @NotNull
    private static List<FlowRuntimeState> statesOf(@Nullable FlowRuntime run) {
        // A missing run gives an empty list.
        return run == null ? new ArrayList<>() : run.getFlowRuntimeStates().stream()
                .filter(state -> state.getTaskName() != null).collect(Collectors.toList());
    }
}
