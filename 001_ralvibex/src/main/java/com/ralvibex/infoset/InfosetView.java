package com.ralvibex.infoset;

/**
 * A way of looking at the rendered objects; views are interfaces and combine by extending each
 * other.
 */
public interface InfosetView {
}
