package com.ralvibex.commander.api;

/**
 * Arguments to get the property structure for a tree.
 */
public interface JobStructureArguments extends JobArguments, PercentageArguments, StructureArguments {
}
