package com.ralvibex.service;

import com.ralvibex.util.Triggerable;

/**
 * Wakes the step scheduler to look again at the steps past their deadline.
 */
public interface DeadlineTrigger extends Triggerable {
}
