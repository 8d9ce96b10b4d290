package com.ralvibex.query;

/**
 * How a filter compares an attribute with its value. "like" takes a pattern with "*" or "%"
 * wildcards, "in" a collection of values; "isNull" and "isNotNull" take no value.
 */
public enum Operator {
    equals, notEqual, lessThan, lessOrEqual, greaterThan, greaterOrEqual, isNull, isNotNull, like, in
}
