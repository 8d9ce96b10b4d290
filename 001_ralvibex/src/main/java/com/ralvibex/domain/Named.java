/*
 * Marks named domain entities, adding no members to Nameable.
 */
package com.ralvibex.domain;

import com.ralvibex.util.Nameable;

public interface Named extends Nameable {
}
