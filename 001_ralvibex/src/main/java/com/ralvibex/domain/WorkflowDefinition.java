package com.ralvibex.domain;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface WorkflowDefinition extends ProtectedEntity, Named {
    @NotNull
    Collection<StateDefinition> getStateDefinitions();
}
