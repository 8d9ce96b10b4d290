package com.ralvibex.domain;

/**
 * The events a job step's node in the state machine handles.
 */
public enum SMEventName {
    precondition
}
