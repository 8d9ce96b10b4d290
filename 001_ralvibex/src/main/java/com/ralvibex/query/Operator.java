package com.ralvibex.query;

/**
 * How a filter compares an attribute with its value.
 */
public enum Operator {
    equals, notEqual, lessThan, lessOrEqual, greaterThan, greaterOrEqual
}
