package com.ralvibex.domain;

/**
 * How a session came about: a user's login, the server's setup, or the run of an object (such as a
 * job) that works for the users it was started by.
 */
public enum SessionType {
    interactive, setup, entity
}
