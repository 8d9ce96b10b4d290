/*
 * Priority levels in ascending declaration order, so compareTo ranks low below highest.
 */
package com.ralvibex.commander.client.domain;

public enum JobPriority {
    low,
    normal,
    high,
    highest
}
