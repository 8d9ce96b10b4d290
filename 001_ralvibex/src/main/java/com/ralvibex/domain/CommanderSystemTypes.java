package com.ralvibex.domain;

/**
 * System objects of the commander's own work.
 */
public enum CommanderSystemTypes {
    artifacts, forceAbort, plugins, priority
}
