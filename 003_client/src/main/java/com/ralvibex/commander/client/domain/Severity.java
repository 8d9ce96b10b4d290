/*
 * Same five constants as LogLevel, used by LogEntry.getSeverity(); the two enums are separate
 * types.
 */
package com.ralvibex.commander.client.domain;

public enum Severity {
    TRACE, DEBUG, INFO, WARN, ERROR
}
