/*
 * Status values for jobs and steps; compareTo follows this declaration order, with pending first.
 */
package com.ralvibex.commander.client.domain;

public enum JobStatus {
    pending,
    runnable,
    scheduled,
    running,
    completed
}
