/*
 * Units for ProcedureStep.getTimeLimit(): hours, minutes or seconds.
 */
package com.ralvibex.commander.client.domain;

public enum TimeLimitUnits {
    hours, minutes, seconds
}
