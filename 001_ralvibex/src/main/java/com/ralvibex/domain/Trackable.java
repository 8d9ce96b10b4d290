package com.ralvibex.domain;

/**
 * An object whose changes are recorded while it is tracked; it takes the tracked flag of its
 * project.
 */
public interface Trackable {
    boolean isTracked();

    void setTracked(boolean tracked);
}
