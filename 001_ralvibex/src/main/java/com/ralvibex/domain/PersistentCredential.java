package com.ralvibex.domain;

/**
 * A credential stored in a project.
 */
public interface PersistentCredential extends ProtectedEntity, Named {
}
