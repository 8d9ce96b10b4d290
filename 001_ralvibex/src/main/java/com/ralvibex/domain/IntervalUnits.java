package com.ralvibex.domain;

/**
 * The unit of a schedule's interval; a continuous schedule starts its next job as soon as the last
 * one has completed.
 */
public enum IntervalUnits {
    continuous,
    hours,
    minutes,
    seconds
}
