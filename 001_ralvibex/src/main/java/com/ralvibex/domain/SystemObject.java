package com.ralvibex.domain;

/**
 * An object of the server itself, such as "server" or "projects", whose access list guards a
 * whole kind of work.
 */
public interface SystemObject extends ProtectedEntity, Named {
}
