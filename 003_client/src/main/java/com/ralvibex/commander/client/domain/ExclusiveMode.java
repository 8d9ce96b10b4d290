/*
 * Exclusivity modes returned by JobStep.getExclusiveMode; none is the first constant, ordinal
 * zero.
 */
package com.ralvibex.commander.client.domain;

public enum ExclusiveMode {
    none,
    job,
    step,
    call
}
