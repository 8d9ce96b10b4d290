/*
 * Holds the graph text produced by GraphStateMachine.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(description = "The output of GraphStateMachine", unwrap = true)
public class GraphStateMachineResult {
    private final String m_graph;

    /**
     * The no-arg form yields an empty graph string, not null.
     */
    public GraphStateMachineResult() {
        m_graph = "";
    }

    public GraphStateMachineResult(String graph) {
        m_graph = graph;
    }

    @Infoset
    public String getGraph() {
        return m_graph;
    }
}
