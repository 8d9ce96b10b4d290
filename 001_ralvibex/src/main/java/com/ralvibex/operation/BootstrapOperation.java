package com.ralvibex.operation;

/**
 * Marks the operations that may run while the server is still bootstrapping.
 */
public interface BootstrapOperation {
}
