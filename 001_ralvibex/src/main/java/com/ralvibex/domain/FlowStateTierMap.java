package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * How many resources a process task's environment template gives one of its tiers.
 */
public interface FlowStateTierMap {
    @NotNull
    String getTierName();

    int getResourceCount();
}
