package com.ralvibex.domain;

/**
 * An entity whose access is controlled by an access control list.
 */
public interface ProtectedEntity extends PathEntity {
}
