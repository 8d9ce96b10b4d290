package com.ralvibex.domain;

/**
 * What a schedule does about the times it should have fired while it could not: let them go, or
 * fire once as soon as it can.
 */
public enum MisfirePolicy {
    ignore,
    runOnce
}
