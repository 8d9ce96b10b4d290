package com.ralvibex.domain;

/**
 * A transition between state definitions, with the parameters it passes.
 */
public interface TransitionDefinition extends ActualParameterContainer {
}
