/*
 * Outcomes that a TestResult can record: failed, skipped or succeeded.
 */
package com.ralvibex.commander.api;

public enum TestOutcome
{
    FAILURE, SKIPPED, SUCCESS
    ;
}
