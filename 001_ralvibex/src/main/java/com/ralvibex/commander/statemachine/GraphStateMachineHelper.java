/*
 * Builds DOT text for a job's state machine in one pass over its states. Each state adds a node
 * line and then one edge line per dependent. Node ids come from node(), so the same step gets the
 * same id whether it is being declared or used as an edge end. The result is closed with a brace
 * only after every state has been written.
 */
package com.ralvibex.commander.statemachine;

import com.ralvibex.commander.dao.JobStateMachineFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.SMState;
import com.ralvibex.domain.StateMachine;

import org.jetbrains.annotations.NotNull;

/**
 * Draws a job's state machine as a DOT graph: a node per step, with its status, and an edge from
 * each node to those that wait on it.
 */
public class GraphStateMachineHelper {
    @NotNull
    public String graphStateMachine(@NotNull Dao dao, @NotNull JobStateMachineFactory factory,
                                    @NotNull StateMachine stateMachine) {
        // The digraph is named after the state machine's id, written in double quotes.
        StringBuilder graph = new StringBuilder("digraph \"").append(stateMachine.getId()).append("\" {\n");
        for (SMState state : stateMachine.getStates()) {
            JobStep step = state.getJobStep();
            // The label is the step's name, with each double quote escaped as \" so the DOT string
            // stays closed, then a DOT line break (\n) and the status. A state without a step gets
            // an empty label, and a state not yet entered gets " (not entered)" after it. For
            // example, a pending, entered step named Build "x" is labelled Build \"x\"\npending.
            graph.append("  \"").append(node(state)).append("\" [label=\"")
                    .append(step == null ? "" : step.getName().replace("\"", "\\\"") + "\\n" + step.getStatus())
                    .append(state.isEntered() ? "" : " (not entered)").append("\"];\n");
            // Each edge points from this state to a dependent. A dependent's own node line is
            // written when the outer loop reaches that dependent's state.
            for (SMState dependent : state.getDependents()) {
                graph.append("  \"").append(node(state)).append("\" -> \"").append(node(dependent)).append("\";\n");
            }
        }
        return graph.append("}\n").toString();
    }

    @NotNull
    private static String node(@NotNull SMState state) {
        // States without a step all get the id "?", so DOT draws them as one shared node.
        return state.getJobStep() == null ? "?" : String.valueOf(state.getJobStep().getId());
    }
}
