package com.ralvibex.domain;

/**
 * A state of a flow, taking parameters of its own.
 */
public interface FlowState extends FormalParameterContainer, ParameterAttachable {
}
