/*
 * Five log levels in declaration order TRACE to ERROR; ordinal() and compareTo follow that order.
 */
package com.ralvibex.commander.client.domain;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
