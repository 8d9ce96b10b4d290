package com.ralvibex.domain;

/**
 * A state of a workflow definition.
 */
public interface StateDefinition extends FormalParameterContainer, ParameterAttachable, ActualParameterContainer {
    /**
     * Whether a workflow may start in this state.
     */
    boolean isStartable();
}
