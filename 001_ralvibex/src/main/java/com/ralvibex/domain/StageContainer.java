package com.ralvibex.domain;

import com.ralvibex.util.Nameable;

/**
 * What holds stages: a pipeline, or a project for the stages of its own.
 */
public interface StageContainer extends ProtectedEntity, Nameable {
}
