package com.ralvibex.domain;

/**
 * A process of an application or component.
 */
public interface Process extends FormalParameterContainer {
}
