/*
 * Lists the two process sources: arguments and schedule.
 */
package com.ralvibex.commander.api;

public enum ProcessSource {
    arguments, schedule
}
