package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.PrincipalType;

import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Completes the states of running flows by hand and tells who may complete them.
 */
public interface FlowRuntimeStateFactory {
    /**
     * Completes the active state, with an error when its "action" parameter says "reject", and the
     * run goes on from it.
     */
    void completeFlowRuntimeState(@NotNull Context<?> context, @NotNull FlowRuntimeState flowRuntimeState);

    /**
     * The approvers of the task the state runs, users and groups apart; empty when it has none.
     */
    @NotNull
    Map<PrincipalType, TreeSet<String>> getApprovers(@NotNull FlowRuntimeState flowRuntimeState);
}
