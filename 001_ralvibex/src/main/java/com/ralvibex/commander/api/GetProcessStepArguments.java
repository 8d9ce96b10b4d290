package com.ralvibex.commander.api;

/**
 * Joins the process-step arguments with the application revision arguments and adds nothing of its
 * own.
 */
public interface GetProcessStepArguments extends ApplicationRevisionArguments, ProcessStepArguments {
}
