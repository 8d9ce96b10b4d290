/*
 * A zone: named, audited entity with no members of its own.
 */
package com.ralvibex.commander.client.domain;

public interface Zone
        extends Audited, Entity, Named {
}
