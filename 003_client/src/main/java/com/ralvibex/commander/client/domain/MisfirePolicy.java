/*
 * Two constants, ignore and runOnce, returned by Schedule.getMisfirePolicy().
 */
package com.ralvibex.commander.client.domain;

public enum MisfirePolicy {
    ignore, runOnce
}
