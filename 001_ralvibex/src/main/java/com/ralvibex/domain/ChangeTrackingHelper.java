package com.ralvibex.domain;

/**
 * Helps record the changes of tracked objects.
 */
public interface ChangeTrackingHelper {
}
