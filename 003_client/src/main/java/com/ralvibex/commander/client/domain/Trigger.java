/*
 * Four trigger kinds for transitions: manual, onCompletion, onEnter and onStart.
 */
package com.ralvibex.commander.client.domain;

public enum Trigger {
    manual, onCompletion, onEnter, onStart
}
