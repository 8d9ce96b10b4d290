package com.ralvibex.service;

import com.ralvibex.util.Triggerable;

/**
 * Wakes the scheduler of steps to look again at what may run and what is past its deadline.
 */
public interface DeadlineTrigger extends Triggerable {
}
