package com.ralvibex.domain;

/**
 * What every job step has, made or not: its id.
 */
public interface BasicJobStepProperties extends Entity {
}
