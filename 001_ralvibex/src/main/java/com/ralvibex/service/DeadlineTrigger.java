package com.ralvibex.service;

import com.ralvibex.util.Triggerable;

/**
 * Work that waits for deadlines; triggering it makes it look at them again now.
 */
public interface DeadlineTrigger extends Triggerable {
}
