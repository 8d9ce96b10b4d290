/*
 * Four interval units; the names are lowercase, so text must match exactly for valueOf.
 */
package com.ralvibex.commander.client.domain;

public enum IntervalUnits {
    continuous,
    hours,
    minutes,
    seconds
}
