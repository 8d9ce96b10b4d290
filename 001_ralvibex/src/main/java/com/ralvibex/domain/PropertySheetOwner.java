package com.ralvibex.domain;

/**
 * An entity that owns property sheets: its own and the sheets nested in it.
 */
public interface PropertySheetOwner extends Entity {
}
