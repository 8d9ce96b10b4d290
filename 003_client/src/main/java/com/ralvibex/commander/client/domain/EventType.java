/*
 * Event kinds that EmailNotifier.getEventType can return, with lowercase-first constant names.
 */
package com.ralvibex.commander.client.domain;

public enum EventType {
    onCompletion,
    onEnter,
    onStart
}
