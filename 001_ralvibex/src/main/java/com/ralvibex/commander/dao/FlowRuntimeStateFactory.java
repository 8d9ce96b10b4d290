package com.ralvibex.commander.dao;

/**
 * Finds the states of running flows. The flows area gives its implementation.
 */
public interface FlowRuntimeStateFactory {
}
