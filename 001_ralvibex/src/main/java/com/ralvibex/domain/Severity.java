package com.ralvibex.domain;

/**
 * How much a log entry matters.
 */
public enum Severity {
    INFO, ERROR
}
