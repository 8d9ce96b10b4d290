package com.ralvibex.commander.api;

/**
 * Arguments to get the property structure for a tree.
 */
public interface JobStepStructureArguments extends JobStepArguments, StructureArguments {
}
