/*
 * The two kinds of Outcome; SuccessWithResult always reports SUCCESS.
 */
package com.ralvibex.util;

public enum OutcomeType {
    SUCCESS, FAILURE
}
