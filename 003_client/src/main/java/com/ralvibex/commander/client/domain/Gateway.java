/*
 * A gateway: named, audited entity with no members of its own.
 */
package com.ralvibex.commander.client.domain;

public interface Gateway
        extends Audited, Entity, Named {
}
