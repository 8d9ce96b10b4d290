package com.ralvibex.domain;

/**
 * A step of an application or component process.
 */
public interface ProcessStep extends ParameterAttachable, ActualParameterContainer {
}
