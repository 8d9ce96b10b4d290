package com.ralvibex.domain;

/**
 * A machine steps run on, through its agent.
 */
public interface Resource extends ProtectedEntity, Named {
}
