package com.ralvibex.domain;

/**
 * A licence the server stores.
 */
public interface LicenseEntity extends License, Entity {
}
